/*
 * Builds the cookie login as a form POST to the login URL. The stored login and password are sent
 * Base64-encoded with NO_WRAP, so the values contain no line breaks. The form also carries fixed
 * flag and directurl fields.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import android.util.Base64

import com.cyrarex.admclient.storage.PreferenceAccessor

import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Request

class PostRequestCookieAuthManager : CookieAuthManagerBase() {
    override fun buildAuthRequest(): Request {
        val requestData = FormBody.Builder()
                .add("flag", "")
                .add("login_username", Base64.encodeToString(
                        PreferenceAccessor.getInstance().login.toByteArray()
                        , Base64.NO_WRAP))
                .add("login_passwd", Base64.encodeToString(
                        PreferenceAccessor.getInstance().password.toByteArray()
                        , Base64.NO_WRAP))
                .add("directurl", "/downloadmaster/task.asp")
                .build()
        // Parsing the login URL throws through !! if the base URL from preferences is not valid
        // HTTP.
        return Request.Builder()
                .url(HttpUrl.parse(logInUrlString)!!.newBuilder().build())
                .post(requestData)
                .build()
    }
}
