/*
 * Sends DM_CTRL control commands to the apply CGI. sendCommand targets one task by task_id with
 * download_type BT, and sendGroupCommand targets all tasks with download_type ALL. Both leave the
 * request and the handler to sendBasicCommand.
 */
package com.cyrarex.admclient.network.accessors

import com.cyrarex.admclient.network.interfaces.ICommandAccessorAsync
import okhttp3.HttpUrl

class WebConsoleCommandAccessor : WebConsoleAccessorBase(), ICommandAccessorAsync {
  val sendCommandUrlString : String by lazy { "${WebConsoleUrlManager().downloadMasterUrl}/dm_apply.cgi" }

  override fun sendCommand(command: String, targetId: String, handler: (Boolean) -> Unit) {
    val httpUrlBuilder = HttpUrl.parse(sendCommandUrlString)!!.newBuilder()
        .addQueryParameter("action_mode", "DM_CTRL")
        .addQueryParameter("dm_ctrl", command)
        .addQueryParameter("task_id", targetId)
        .addQueryParameter("download_type", "BT")

    sendBasicCommand(httpUrlBuilder.build(), handler)
  }

  /**
   * Unlike sendCommand, this sends no task_id, and it uses download_type ALL in place of BT.
   */
  override fun sendGroupCommand(command: String, handler: (Boolean) -> Unit) {
    val httpUrlBuilder = HttpUrl.parse(sendCommandUrlString)!!.newBuilder()
        .addQueryParameter("action_mode", "DM_CTRL")
        .addQueryParameter("dm_ctrl", command)
        .addQueryParameter("download_type", "ALL")

    sendBasicCommand(httpUrlBuilder.build(), handler)
  }
}
