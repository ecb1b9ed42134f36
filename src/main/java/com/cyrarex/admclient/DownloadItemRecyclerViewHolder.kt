/*
 * Caches the views of one download row in a RecyclerView: name, percentage, speeds, volume,
 * summary, status, time, a circle image, a menu button and a ProgressWheel spinner. ButterKnife
 * resolves every field by its ID once, when the holder is constructed, so later reads need no view
 * lookups.
 */
package com.cyrarex.admclient

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.pnikosis.materialishprogress.ProgressWheel

class DownloadItemRecyclerViewHolder(var view: View) : RecyclerView.ViewHolder(view) {

    @BindView(R.id.download_item_name)lateinit var nameHolder: TextView
    @BindView(R.id.download_item_percentage)lateinit var percentageHolder: TextView
    @BindView(R.id.download_item_down_speed) lateinit var downSpeedHolder: TextView
    @BindView(R.id.download_item_up_speed) lateinit var upSpeedHolder: TextView
    @BindView(R.id.download_item_volume) lateinit var volumeHolder: TextView
    @BindView(R.id.download_item_summary) lateinit var summaryHolder: TextView
    @BindView(R.id.download_item_circle) lateinit var circleHolder: ImageView
    @BindView(R.id.download_item_menu_button) lateinit var menuButtonHolder: ImageButton
    @BindView(R.id.pw_spinner) lateinit var progress: ProgressWheel
    @BindView(R.id.download_item_time_on) lateinit var timeOnHolder: TextView
    @BindView(R.id.download_item_status) lateinit var statusHolder: TextView

    init {
        // This must run in init because each field is lateinit, and reading one before binding
        // throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, this.view)
    }

}
