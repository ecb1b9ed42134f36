/*
 * Shows a torrent's files as checkboxes, keeps each DownloadFileInfo's isSelected in step with its
 * box, and on OK passes the ids of the checked files, joined by '#', to the processor.
 */
package com.cyrarex.admclient

import android.app.Activity
import android.support.v7.app.AlertDialog
import com.cyrarex.admclient.entity.DownloadInfo

/**
 * Lets the user choose a torrent's files; on OK the chosen files' ids, joined by '#', reach the
 * processor in the form that download_type takes.
 */
object SelectFilesAlertDialogBuilder {

    interface IDialogResultProcessor {
        fun process(filesToDownload: String)
    }

    @JvmStatic
    fun build(activity: Activity, downloadInfo: DownloadInfo, processor: IDialogResultProcessor): AlertDialog {
        val files = downloadInfo.files
        return AlertDialog.Builder(activity)
                .setTitle(R.string.select_files_title)
                .setMultiChoiceItems(files.map { "${it.name} (${it.size})" }.toTypedArray(),
                        files.map { it.isSelected }.toBooleanArray()) { _, which, isChecked -> files[which].isSelected = isChecked }
                .setPositiveButton(R.string.basic_ok) { _, _ ->
                    processor.process(files.filter { it.isSelected }.joinToString("#") { it.id })
                }
                .setNegativeButton(R.string.basic_cancel, null)
                .show()
    }
}
