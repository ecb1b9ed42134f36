/*
 * Sends torrent files and download links to the download master web console. sendFileAsync posts
 * the file as a multipart form to the upload CGI and maps the reply to a SendFileResult. A
 * NeedSelectFiles result carries the reply body, and confirmDownloadAsync sends a file name and
 * download type to that same upload URL. sendLink and confirmDownloadAsync pass their built URL
 * and handler to sendBasicCommand.
 */
package com.cyrarex.admclient.network.accessors

import android.net.Uri
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import com.cyrarex.admclient.StaticContextApp
import com.cyrarex.admclient.entity.SendFileResult
import com.cyrarex.admclient.network.accessors.AuthManagers.IAuthManager
import com.cyrarex.admclient.network.interfaces.IAddDownloadAccessorAsync
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class WebConsoleAddDownloadAccessor(authManager: IAuthManager? = null) : WebConsoleAccessorBase(authManager), IAddDownloadAccessorAsync {
  /**
   * Lazy, so this instance reads the URL from a new WebConsoleUrlManager once, on first use, and
   * keeps it afterwards.
   */
  val uploadUrlString : String by lazy {"${WebConsoleUrlManager().downloadMasterUrl}/dm_uploadbt.cgi"}
  val sendLinkUrlString : String by lazy { "${WebConsoleUrlManager().downloadMasterUrl}/dm_apply.cgi" }

  override fun sendFileAsync(
      uri: Uri,
      fileName: String,
      handler: (SendFileResult) -> Unit) {
    val requestBuilder = Request.Builder().url(uploadUrlString)

    this.setAuthCookie(requestBuilder) { builder ->
      val requestBody = MultipartBody.Builder()
          .setType(MultipartBody.FORM)

          .addFormDataPart("file",
              fileName,
              RequestBody.create(
                  MediaType.parse(
                      "application/x-bittorrent"),
                  StaticContextApp.context.contentResolver.openInputStream(uri).use {
                    // The whole file is read into memory before the request is built, and use
                    // closes the stream even if reading throws.
                    it.readBytes()
                  }))
          .build()

      val request = builder.post(requestBody).build()

      client.newCall(request).enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) {
          Crashlytics.logException(e)
          handler(SendFileResult(SendFileResult.SendFileResultEnum.Error))
        }

        override fun onResponse(call: Call, response: Response) {
          val code = response.code()
          // The body is read into a string before close is called, and the !! throws if OkHttp
          // gives no body.
          val responseBodyString = response.body()!!.string()
          response.close()
          Answers.getInstance().logCustom(CustomEvent("Method sendFileAsync completed"))

          // A body containing the success marker yields NeedSelectFiles with the body attached,
          // and this branch never calls logOut.
          if (responseBodyString.contains("BT_ACK_SUCESS"))
            handler(SendFileResult(SendFileResult.SendFileResultEnum.NeedSelectFiles,
                responseBodyString))
          else
            logOut {
              // Inside the logOut block, an ACK_FAIL body means Error whatever the status.
              // Otherwise the status code decides, e.g. 200 gives Succeed and 401 gives Error.
              if (responseBodyString.contains("ACK_FAIL"))
                handler(SendFileResult(SendFileResult.SendFileResultEnum.Error))
              else
                handler(SendFileResult(
                    when (code) {
                      in 200..299 -> SendFileResult.SendFileResultEnum.Succeed
                      else -> SendFileResult.SendFileResultEnum.Error
                    }
                ))
            }
        }
      })
    }
  }

  override fun confirmDownloadAsync(fileName: String, argument: String, handler: (Boolean) -> Unit) {
    // fileName is added with addEncodedQueryParameter, so it must already be percent-encoded;
    // OkHttp encodes argument itself.
    val httpUrlBuilder = HttpUrl.parse(uploadUrlString)!!.newBuilder()
        .addEncodedQueryParameter("filename", fileName)
        .addQueryParameter("download_type", argument)

    this.sendBasicCommand(httpUrlBuilder.build(), handler)
  }

  override fun sendLink(link: String, handler: (Boolean) -> Unit) {
    // The link is decoded first because addQueryParameter encodes it again, so an input of a%20b
    // is sent encoded once instead of as a%2520b.
    val httpUrlBuilder = HttpUrl.parse(sendLinkUrlString)!!.newBuilder()
        .addQueryParameter("action_mode", "DM_ADD")
        .addQueryParameter("download_type", "5")
        .addQueryParameter("again", "no")
        .addQueryParameter("usb_dm_url", Uri.decode(link))

    this.sendBasicCommand(httpUrlBuilder.build(), handler)
  }
}
