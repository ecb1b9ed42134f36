/*
 * Looks up eleven child views of a download row in the given source view. Each is stored, cast to
 * its expected widget type, in the matching field of the row's view holder, and unbind later nulls
 * every one of those fields. findRequiredViewAsType fails when an id is absent or the view has
 * another type, so the row layout must contain all these ids with these widget types.
 */
package com.cyrarex.admclient;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pnikosis.materialishprogress.ProgressWheel;

public final class DownloadItemRecyclerViewHolder_ViewBinding implements Unbinder {
  private DownloadItemRecyclerViewHolder target;

  @UiThread
  public DownloadItemRecyclerViewHolder_ViewBinding(DownloadItemRecyclerViewHolder target,
      View source) {
    // The target is the only state kept; unbind uses it to reach the same holder and also to tell
    // whether the bindings are still live.
    this.target = target;

    target.circleHolder = Utils.findRequiredViewAsType(source, R.id.download_item_circle, "field 'circleHolder'", ImageView.class);
    target.volumeHolder = Utils.findRequiredViewAsType(source, R.id.download_item_volume, "field 'volumeHolder'", TextView.class);
    target.timeOnHolder = Utils.findRequiredViewAsType(source, R.id.download_item_time_on, "field 'timeOnHolder'", TextView.class);
    target.statusHolder = Utils.findRequiredViewAsType(source, R.id.download_item_status, "field 'statusHolder'", TextView.class);
    target.menuButtonHolder = Utils.findRequiredViewAsType(source, R.id.download_item_menu_button, "field 'menuButtonHolder'", ImageButton.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.pw_spinner, "field 'progress'", ProgressWheel.class);
    target.downSpeedHolder = Utils.findRequiredViewAsType(source, R.id.download_item_down_speed, "field 'downSpeedHolder'", TextView.class);
    target.nameHolder = Utils.findRequiredViewAsType(source, R.id.download_item_name, "field 'nameHolder'", TextView.class);
    target.upSpeedHolder = Utils.findRequiredViewAsType(source, R.id.download_item_up_speed, "field 'upSpeedHolder'", TextView.class);
    target.percentageHolder = Utils.findRequiredViewAsType(source, R.id.download_item_percentage, "field 'percentageHolder'", TextView.class);
    target.summaryHolder = Utils.findRequiredViewAsType(source, R.id.download_item_summary, "field 'summaryHolder'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadItemRecyclerViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind call hit the exception above,
    // so the fields are released only once.
    this.target = null;

    target.circleHolder = null;
    target.volumeHolder = null;
    target.timeOnHolder = null;
    target.statusHolder = null;
    target.menuButtonHolder = null;
    target.progress = null;
    target.downSpeedHolder = null;
    target.nameHolder = null;
    target.upSpeedHolder = null;
    target.percentageHolder = null;
    target.summaryHolder = null;
  }
}
