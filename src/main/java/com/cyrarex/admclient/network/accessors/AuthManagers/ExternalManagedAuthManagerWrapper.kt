/*
 * Passes tryInit and cookie setup through to a wrapped manager, but its logOut reports success
 * without doing anything. The wrapped session ends only through forceLogOut, whose result is
 * ignored.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

import okhttp3.Request

class ExternalManagedAuthManagerWrapper(val internalManager: IAuthManager) : IAuthManager {
    override fun tryInit(handler: (Boolean) -> Unit) {
        internalManager.tryInit(handler)
    }

    override fun setAuthCookie(builder: Request.Builder): Request.Builder {
        return internalManager.setAuthCookie(builder)
    }

    override fun logOut(handler: (Boolean) -> Unit) {
        handler(true) //Calling of logOut will never be performed
    }

    fun forceLogOut() {
        internalManager.logOut {  }
    }
}
