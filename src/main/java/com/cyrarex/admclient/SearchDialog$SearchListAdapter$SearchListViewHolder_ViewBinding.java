/*
 * Looks up the title and summary text views of one search result row and stores them in the row
 * holder's fields, then clears those fields on unbind.
 */
package com.cyrarex.admclient;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class SearchDialog$SearchListAdapter$SearchListViewHolder_ViewBinding implements Unbinder {
    private SearchDialog.SearchListAdapter.SearchListViewHolder target;

    @UiThread
    public SearchDialog$SearchListAdapter$SearchListViewHolder_ViewBinding(SearchDialog.SearchListAdapter.SearchListViewHolder target, View source) {
        this.target = target;

        // Fails with an exception if the row layout lacks this id or the view is not a TextView;
        // the quoted string names the field in that message.
        target.titleTextView = Utils.findRequiredViewAsType(source, R.id.search_item_title, "field 'titleTextView'", TextView.class);
        target.summaryTextView = Utils.findRequiredViewAsType(source, R.id.search_item_summary, "field 'summaryTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchDialog.SearchListAdapter.SearchListViewHolder target = this.target;
        // A second unbind fails loudly, because the first one already nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.titleTextView = null;
        target.summaryTextView = null;
    }
}
