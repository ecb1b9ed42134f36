/*
 * Contract for a login scheme: asynchronous init, adding credentials to a request builder, and
 * asynchronous logout.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import okhttp3.Request

interface IAuthManager {
    fun tryInit(handler: (Boolean) -> Unit)
    fun setAuthCookie(builder: Request.Builder) : Request.Builder
    fun logOut(handler: (Boolean) -> Unit)
}
