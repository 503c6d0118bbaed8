// Stand-in for the Mapbox common library's MapboxSDKCommon, SystemInformation and Platform that
// com.mapbox.common.MapboxSDKCommonInitializer builds: plain, they hold what they are given.
package com.mapbox.common

import android.content.Context

class MapboxSDKCommon(context: Context) {
    init {
        Companion.context = context.applicationContext
    }

    companion object {
        lateinit var context: Context
    }
}

enum class Platform { ANDROID }

class SystemInformation(
    val platform: Platform,
    val platformName: String,
    val platformVersion: String,
    val applicationName: String,
    val packageName: String,
    val applicationVersion: String,
    val deviceName: String,
    val cacheFolder: String,
    val isPhysicalDevice: Boolean,
    val accessToken: String?,
    val certificateFolder: String
)
