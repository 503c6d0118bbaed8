// Stand-in for the Mapbox common library's module provider that MapboxSDKCommonInitializer calls:
// its loader only records the native library names (none is loaded here); its logger is the
// Mapbox base logger stand-in.
package com.mapbox.common.core.module

import com.mapbox.base.common.logger.Logger

object CommonSingletonModuleProvider {
    val loaderInstance = LibraryLoader()
    val loggerInstance = Logger()

    class LibraryLoader {
        val loaded = mutableListOf<String>()

        fun load(name: String) {
            loaded += name
        }
    }
}
