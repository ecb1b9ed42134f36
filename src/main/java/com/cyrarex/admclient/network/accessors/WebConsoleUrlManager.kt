/*
 * Derives the web console URLs and the Basic auth header from stored preferences. Each value is
 * computed once per instance on first use, so a new instance is needed to pick up changed
 * settings.
 */
package com.cyrarex.admclient.network.accessors

import android.util.Base64

import com.cyrarex.admclient.storage.PreferenceAccessor

class WebConsoleUrlManager {
    private val preferences: PreferenceAccessor
        get() = PreferenceAccessor.getInstance()

    val baseUrl by lazy {
        if(preferences.useHttps()) {
            "https://"
        } else {
            "http://"
        } + preferences.webServerAddress + ":" + preferences.webServerPort
    }

    val downloadMasterUrl by lazy { StringBuilder().apply {
        append(baseUrl)
        if (preferences.isPathPostfixEnabled){
            append("/downloadmaster")
        }
    }.toString()}

    val basicAuthString by lazy {
        StringBuilder().apply {
            append("Basic ")
            // trim removes the trailing newline that Base64.DEFAULT appends.
            append(Base64.encodeToString("${preferences.login}:${preferences.password}".toByteArray(),
                    Base64.DEFAULT).trim())
        }.toString()
    }
}
