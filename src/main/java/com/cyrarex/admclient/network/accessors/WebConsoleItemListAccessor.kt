/*
 * Fetches the download status list from the print-status CGI with action_mode=All. The request
 * goes through setAuthCookie and is enqueued asynchronously. Transport failures are logged and
 * passed to exceptionHandler. A received response is routed by its status code inside the block
 * given to logOut.
 */
package com.cyrarex.admclient.network.accessors

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.cyrarex.admclient.network.interfaces.IDownloadItemListAccessorAsync
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response

class WebConsoleItemListAccessor : WebConsoleAccessorBase(), IDownloadItemListAccessorAsync  {
  val getListConnectionString : String by lazy {"${WebConsoleUrlManager().downloadMasterUrl}/dm_print_status.cgi"}

  override fun getItemList(
      resultHandler: (String) -> Unit,
      exceptionHandler: (IOException) -> Unit) {
    val httpUrlBuilder = HttpUrl.parse(getListConnectionString)!!.newBuilder()
        .addQueryParameter("action_mode", "All")

    val requestBuilder = Request.Builder()
        .url(httpUrlBuilder.build())

    this.setAuthCookie(requestBuilder){ builder ->
      client.newCall(builder.build()).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          Crashlytics.logException(e)
          exceptionHandler(e)
        }

        override fun onResponse(call: Call, response: Response) {
          val code = response.code()
          // The body may be null, and it is read before close because close releases it.
          val bodyText = response.body()?.string()
          response.close()

          logOut {
            // A non-2xx code becomes an IOException built from the response's text, e.g. a 404
            // goes to exceptionHandler.
            when (code) {
              in 200..299 -> {
                // A 2xx reply with no body reaches neither handler.
                if (bodyText != null){
                  Answers.getInstance().logCustom(CustomEvent("Method getItemList completed"))
                  resultHandler(bodyText)
                }
              }

              else -> exceptionHandler(IOException(response.toString()))
            }
          }
        }
      })
    }
  }
}
