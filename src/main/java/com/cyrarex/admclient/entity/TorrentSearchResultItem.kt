/*
 * One search hit; uri parses href once, with spaces encoded.
 */
package com.cyrarex.admclient.entity

import android.net.Uri

class TorrentSearchResultItem(var title: String, var size: String, var seeds: String, var href: String) {

    val uri: Uri by lazy {
        Uri.parse(href.replace(" ", "%20"))
    }
}
