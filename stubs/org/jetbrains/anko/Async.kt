// Stand-in for Anko's async helpers (not served by any registry here): a small working replacement
// with only the members this project calls (doAsync and uiThread).
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** What a doAsync task runs in: holds the receiver weakly so a pending task does not keep it alive. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

// Daemon threads, so a background task never keeps the process (or a test JVM) alive.
private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-async").apply { isDaemon = true }
}

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * Runs [task] on a background thread. An exception thrown by the task is printed, not rethrown.
 * The returned Future completes when the task has finished (it does not wait for uiThread blocks).
 */
fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit(Callable<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    })
}

/**
 * Posts [f] to the main looper. Returns false (and posts nothing) when the receiver is already
 * gone; the receiver is looked up again when the block runs and the block is skipped if it has
 * been collected by then.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (weakRef.get() == null) return false
    // This stub always posts, even when called from the main thread, so the block waits for the
    // main looper's next turn; Anko runs it at once in that case.
    mainHandler.post {
        val receiver = weakRef.get()
        if (receiver != null) f(receiver)
    }
    return true
}
