/*
 * Cookie-based login for the web console, with subclasses supplying the login request. tryInit
 * sends that request asynchronously and keeps the Set-Cookie header of a 2xx reply as the session
 * cookie. The cookie belongs to this instance and is reused by later tryInit calls without
 * contacting the server. setAuthCookie attaches it to outgoing requests. logOut clears it only
 * when the logout page answers with 307.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.cyrarex.admclient.network.accessors.WebConsoleAccessorBase
import com.cyrarex.admclient.network.accessors.WebConsoleUrlManager

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

abstract class CookieAuthManagerBase : IAuthManager {
    /**
     * Null until a login succeeds and again after a successful logout; setAuthCookie needs it to
     * be set.
     */
    private var authCookie : String? = null

    /**
     * Lazy, so the base URL is read from preferences once per instance, the first time a login
     * request is built.
     */
    protected val logInUrlString by lazy { WebConsoleUrlManager().baseUrl + "/check.asp" }
    private val logOutUrlString by lazy { WebConsoleUrlManager().baseUrl + "/Logout.asp" }

    override fun tryInit(handler: (Boolean) -> Unit) {
        authCookie.let {
            // A cookie that is already held ends the call here without any request.
            if (!it.isNullOrEmpty()){
                handler(true)
                return
            }
        }

        val request = this.buildAuthRequest()

        WebConsoleAccessorBase.client.newCall(request).enqueue(object : Callback{
            override fun onFailure(call: Call, e: IOException) {
                handler(false)
            }

            override fun onResponse(call: Call, response: Response) {
                val code: Int = response.code()
                // Any status from 200 to 299 counts, but only when a Set-Cookie header is present;
                // otherwise the handler gets false.
                if (code in 200..299) {
                    val authCookieString = response.header("Set-Cookie")
                    if (authCookieString != null) {
                        authCookie = authCookieString
                        android.util.Log.w("Auth","Auth cookie accepted")
                        response.close()
                        handler(true)
                        return
                    }
                }
                response.close()
                handler(false)
            }
        })
    }

    abstract fun buildAuthRequest() : Request

    override fun setAuthCookie(builder: Request.Builder): Request.Builder {
        // The !! throws if this is called before tryInit has succeeded, while authCookie is still
        // null.
        return builder.header("Cookie", authCookie!!)
    }

    override fun logOut(handler: (Boolean) -> Unit) {
        if(authCookie.isNullOrEmpty()) {
            handler(false)
            return
        } else {
            Answers.getInstance().logCustom(CustomEvent("Run on Cookie auth"))
        }

        val requestBuilder = Request.Builder().url(logOutUrlString)
        requestBuilder.let { setAuthCookie(it) }

        // A copy of the client with redirects disabled lets the 307 reply reach onResponse instead
        // of being followed.
        WebConsoleAccessorBase.client.newBuilder().followRedirects(false).build().newCall(requestBuilder.build()).enqueue(object: Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                Crashlytics.logException(e)
                handler(false)
            }

            override fun onResponse(call: Call?, response: Response) {
                val code: Int = response.code()
                response.close()
                if (code == 307) { //Response code for successful session close
                    authCookie = null
                    android.util.Log.w("Auth","Auth cookie revoked")
                    handler(true)
                } else {
                    handler(false)
                }
            }
        })
    }
}
