/*
 * Builds the cookie login as a GET request to the login URL, with the stored login and password as
 * query parameters.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import com.cyrarex.admclient.storage.PreferenceAccessor

import okhttp3.HttpUrl
import okhttp3.Request

class GetRequestCookieAuthManager : CookieAuthManagerBase() {
    override fun buildAuthRequest(): Request {
        // The !! throws if the base URL from preferences does not parse as an HTTP URL.
        val url = HttpUrl.parse(logInUrlString)!!.newBuilder()
                .addQueryParameter("login_username", PreferenceAccessor.getInstance().login)
                .addQueryParameter("login_passwd", PreferenceAccessor.getInstance().password)
                .build()
        return Request.Builder().url(url).build()
    }
}
