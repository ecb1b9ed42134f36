/*
 * Sets the app's locale from the language setting; activities call it first thing in onCreate.
 */
package com.cyrarex.admclient.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import com.cyrarex.admclient.storage.PreferenceAccessor
import java.util.Locale

object LanguageHelper {

    /**
     * Applies the language setting (the system's language when it is unset) to the context's
     * resources, so text built from them afterwards is in that language.
     */
    @JvmStatic
    fun setLanguage(context: Context) {
        val language = PreferenceAccessor.getInstance(context).language
        @Suppress("DEPRECATION")
        val locale = if (language.isEmpty()) Resources.getSystem().configuration.locale else Locale(language)
        // Also sets the JVM default, which formatting without an explicit locale uses.
        Locale.setDefault(locale)
        // A copy, so only the locale differs from the current configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        @Suppress("DEPRECATION")
        context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
    }
}
