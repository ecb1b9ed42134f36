/*
 * Authenticates by putting an Authorization header built from the stored login and password on
 * each request. It needs no session, so tryInit and logOut report success at once.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.cyrarex.admclient.network.accessors.WebConsoleUrlManager

import okhttp3.Request

class BasicAuthManager : IAuthManager {
    override fun tryInit(handler: (Boolean) -> Unit) {
        handler(true)
    }

    override fun setAuthCookie(builder: Request.Builder): Request.Builder {
        // A fresh WebConsoleUrlManager is created on every call, so the header reflects the
        // current preferences.
        return builder.header("Authorization", WebConsoleUrlManager().basicAuthString)
    }

    override fun logOut(handler: (Boolean) -> Unit) {
        Answers.getInstance().logCustom(CustomEvent("Run on Basic auth"))
        handler(true)
    }
}
