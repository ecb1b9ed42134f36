/*
 * Looks up four views of a SearchDialog inside a source view and assigns them to the dialog's
 * fields, and nulls those fields again on unbind. Construction must come before unbind, and unbind
 * may run only once per binding.
 */
package com.cyrarex.admclient;

import android.support.annotation.UiThread;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class SearchDialog_ViewBinding implements Unbinder {
  private SearchDialog target;

  @UiThread
  public SearchDialog_ViewBinding(SearchDialog target) {
    // Uses the dialog window's decor view as the root, so the window must already hold its content
    // view for the lookups below to find their ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchDialog_ViewBinding(SearchDialog target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted string
    // names the field in that error.
    target.searchProgressBar = Utils.findRequiredViewAsType(source, R.id.search_progress_bar, "field 'searchProgressBar'", RelativeLayout.class);
    target.searchResultList = Utils.findRequiredViewAsType(source, R.id.search_result_list, "field 'searchResultList'", ListView.class);
    target.searchErrorMessage = Utils.findRequiredViewAsType(source, R.id.search_error_message, "field 'searchErrorMessage'", TextView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SearchView.class);
  }

  @Override
  public void unbind() {
    SearchDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind call fail at the check above.
    this.target = null;

    target.searchProgressBar = null;
    target.searchResultList = null;
    target.searchErrorMessage = null;
    target.searchView = null;
  }
}
