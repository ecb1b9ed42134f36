/*
 * Binds the header row's filter indicator layout into its view holder and clears it again on
 * unbind. The constructor must run first, and unbind works only once: a second call finds the
 * target already null and throws.
 */
package com.cyrarex.admclient;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public final class DownloadItemListHeaderViewHolder_ViewBinding implements Unbinder {
  private DownloadItemListHeaderViewHolder target;

  @UiThread
  public DownloadItemListHeaderViewHolder_ViewBinding(DownloadItemListHeaderViewHolder target,
      View source) {
    this.target = target;

    target.filterEnabledLayout = Utils.findRequiredViewAsType(source, R.id.filter_enabled_layout, "field 'filterEnabledLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    DownloadItemListHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterEnabledLayout = null;
  }
}
