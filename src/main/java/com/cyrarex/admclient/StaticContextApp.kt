/*
 * Starts Crashlytics through Fabric when the application is created, and exposes the application
 * object as a static context.
 */
package com.cyrarex.admclient

import android.app.Application
import android.content.Context

import com.crashlytics.android.Crashlytics

import io.fabric.sdk.android.Fabric

class StaticContextApp : Application() {
    companion object {
        @JvmStatic
        lateinit var context: Context
            private set
    }

    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics())
        // Reading context before onCreate has run throws, since the lateinit property is still
        // unset.
        context = this
    }
}
