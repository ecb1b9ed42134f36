/*
 * Sends commands to the router's web console. setAuthCookie finds or makes an auth manager and
 * adds its cookie, the request goes out on the shared OkHttpClient, and logOut then ends the login
 * unless the manager is an external wrapper. The manager is kept between setAuthCookie and logOut,
 * so the two run as a pair around each request.
 */
package com.cyrarex.admclient.network.accessors

import com.crashlytics.android.Crashlytics
import com.cyrarex.admclient.network.accessors.AuthManagers.AuthManagerDispatcher
import com.cyrarex.admclient.network.accessors.AuthManagers.ExternalManagedAuthManagerWrapper
import com.cyrarex.admclient.network.accessors.AuthManagers.IAuthManager
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Each request logs in, is sent and logs out. An owner that sends several requests on one login
 * hands in an ExternalManagedAuthManagerWrapper, whose logOut keeps the login until forceLogOut.
 */
abstract class WebConsoleAccessorBase(private var authManager: IAuthManager? = null) {
    companion object {
        @JvmStatic
        val client: OkHttpClient = OkHttpClient()
    }

    fun setAuthCookie(builder: Request.Builder, handler: (Request.Builder) -> Unit) {
        // A manager from the constructor or an earlier call is used at once, and the handler runs
        // synchronously.
        authManager?.let {
            handler(it.setAuthCookie(builder))
            return
        }
        AuthManagerDispatcher().initAuthManager { manager ->
            authManager = manager
            // With no manager to be had, the request goes on without a cookie; either way the
            // handler runs once.
            handler(manager?.setAuthCookie(builder) ?: builder)
        }
    }

    fun logOut(handler: (Boolean) -> Unit) {
        val manager = authManager ?: return handler(false)
        // Cleared before logOut, so the next request logs in afresh; an external wrapper stays for
        // its owner's other requests.
        if (manager !is ExternalManagedAuthManagerWrapper) authManager = null
        manager.logOut(handler)
    }

    fun sendBasicCommand(url: HttpUrl, handler: (Boolean) -> Unit) {
        setAuthCookie(Request.Builder().url(url)) { builder ->
            client.newCall(builder.build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Crashlytics.logException(e)
                    // A call that got no response at all reports false to the handler.
                    handler(false)
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code()
                    // Closed before logOut so the connection is released before the log-out
                    // request.
                    response.close()
                    // Example: 204 counts as success, while 302 or 401 count as failure; the
                    // handler gets the result only once logOut has answered.
                    logOut { handler(code in 200..299) }
                }
            })
        }
    }
}
