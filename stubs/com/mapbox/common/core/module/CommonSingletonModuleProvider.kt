// Stand-in for the Mapbox common library's module provider that MapboxSDKCommonInitializer calls:
// its loader only records the native library names (none is loaded here), its logger writes to
// android.util.Log and keeps the lines.
package com.mapbox.common.core.module

import android.util.Log

object CommonSingletonModuleProvider {
    val loaderInstance = LibraryLoader()
    val loggerInstance = Logger()

    class LibraryLoader {
        val loaded = mutableListOf<String>()

        fun load(name: String) {
            loaded += name
        }
    }

    class Logger {
        val lines = mutableListOf<String>()

        fun info(tag: logger.Analytics, message: logger.LogMessage) {
            lines += tag.tag + ": " + message.message
            Log.i(tag.tag, message.message)
        }
    }
}
