/*
 * Maps stored language codes to display names and applies the saved language to a context's
 * resources and to the JVM default locale.
 */
@file:JvmName("LocaleUtilsKt")

package app.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import app.db.AppPreferences

/**
 * Any code not listed, including an empty or unknown one, is shown as English.
 */
fun getLanguageName(code: String): String = when (code) {
    "ar" -> "Arabic"
    "de" -> "German"
    "es" -> "Spanish"
    "fr" -> "French"
    "it" -> "Italian"
    "hi" -> "Hindi"
    "pt" -> "Portuguese"
    "tr" -> "Turkish"
    "el" -> "Greek"
    "ro" -> "Romanian"
    "pl" -> "Polish"
    "sv" -> "Swedish"
    else -> "English"
}
/**
 * Reads the language preference, defaulting to en, and writes that locale into both the given
 * context's and the application's resources. The context must not be null because of the !! below.
 */
fun applyLocale(context: Context?) {
    val languageCode = AppPreferences.preferences?.getString("language", "en") ?: "en"
    val res = context!!.resources
    val res_ = context.applicationContext.resources
    val locale = Locale(languageCode)
    Locale.setDefault(locale)
    val config = Configuration()
    config.locale = locale
    res.updateConfiguration(config, res.displayMetrics)
    res_.updateConfiguration(config, res.displayMetrics)
    val updatedConfig = res.configuration
    updatedConfig.setLocale(locale)
    context.applicationContext.createConfigurationContext(updatedConfig)
    context.createConfigurationContext(updatedConfig)
}
