/*
 * Tries a list of auth managers in order and reports the first one whose asynchronous tryInit
 * succeeds. Each attempt starts only from the previous manager's callback, so the managers never
 * run in parallel. The default order is GET cookie login, then POST cookie login, then Basic auth,
 * which always succeeds. If every manager fails, the handler receives null.
 */
package com.cyrarex.admclient.network.accessors.AuthManagers

class AuthManagerDispatcher(
        managers : List<IAuthManager>) {
    private val authManagerSequence : List<IAuthManager> = managers

    constructor()
            : this(
                    listOf(
                            GetRequestCookieAuthManager(),
                            PostRequestCookieAuthManager(),
                            BasicAuthManager()
                    ))

    fun initAuthManager(handler : (IAuthManager?) -> Unit) {
        tryNextAuthManager(handler, 0)
    }

    private fun tryNextAuthManager(handler : (IAuthManager?) -> Unit, position : Int) {
        val currentAuthManager = authManagerSequence[position]
        currentAuthManager.tryInit {
            isSucceed ->
            if (isSucceed) {
                handler(currentAuthManager)
            } else {
                val newPosition = position + 1
                // Reaching the list size means every manager has been tried.
                if (authManagerSequence.size == newPosition) {
                    handler(null)
                } else {
                    tryNextAuthManager(handler, newPosition)
                }
            }
        }
    }
}
