/*
 * Holds a RecyclerView header row and uses ButterKnife, when the holder is built, to bind the
 * filter-enabled LinearLayout found in that row's view.
 */
package com.cyrarex.admclient

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import butterknife.BindView
import butterknife.ButterKnife

class DownloadItemListHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @BindView(R.id.filter_enabled_layout) lateinit var filterEnabledLayout: LinearLayout

    init {
        ButterKnife.bind(this, itemView)
    }
}
