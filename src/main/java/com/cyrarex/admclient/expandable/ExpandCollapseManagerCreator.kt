/*
 * Chooses the expand/collapse strategy from the stored display mode, returning a new manager
 * instance on every call.
 */
package com.cyrarex.admclient.expandable

import android.content.Context
import com.cyrarex.admclient.storage.PreferenceAccessor

object ExpandCollapseManagerCreator {

    // display mode 2: fully expanded, 3: smart expand, anything else: compact
    @JvmStatic
    fun createActual(context: Context): IExpandCollapseManager = when (PreferenceAccessor.getInstance(context).getDisplayMode()) {
        2 -> FullViewExpandCollapseManager()
        3 -> SmartExpandCollapseManager()
        else -> CompactExpandCollapseManager()
    }
}
