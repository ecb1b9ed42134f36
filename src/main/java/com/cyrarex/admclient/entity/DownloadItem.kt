package com.cyrarex.admclient.entity

/**
 * One download of the router's Download Master. The constructor takes the values in the order of
 * the storage table's columns; percentage is a fraction, so 0.456 is 46%.
 */
class DownloadItem(
        val id: String,
        val name: String,
        val percentage: Float,
        val volume: String,
        val status: String,
        val type: String,
        val timeOnLine: String,
        val upSpeed: String,
        val downSpeed: String,
        val seeds: String,
        val addInfo: String)
