/*
 * Startup initializer that builds MapboxSDKCommon from the application context, then loads the
 * "mapbox-common" library through the module loader and logs that it was loaded. The companion
 * builds a SystemInformation record from package metadata, Build fields, app directories and an
 * optional string resource holding the access token. It reads MapboxSDKCommon.context, so create
 * must have run before it is called. The initializer declares no dependencies, so startup can run
 * it without running other initializers first.
 */
package com.mapbox.common

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.startup.Initializer
import com.mapbox.base.common.logger.model.Message
import com.mapbox.base.common.logger.model.Tag
import com.mapbox.common.core.module.CommonSingletonModuleProvider
import java.util.Locale

class MapboxSDKCommonInitializer : Initializer<MapboxSDKCommon> {

    companion object {
        /**
         * True when any listed check matches; && binds tighter than ||, so BRAND and DEVICE must
         * both start with "generic" together, while every other test counts alone. Example: a
         * PRODUCT of "sdk_gphone64" contains "sdk" and yields true.
         */
        private fun isEmulator() =
            Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
                "generic"
            ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains(
                "ranchu"
            ) || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains(
                "Genymotion"
            ) || Build.PRODUCT.contains("sdk_google") || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains(
                "sdk"
            ) || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains("vbox86p") || Build.PRODUCT.contains(
                "emulator"
            ) || Build.PRODUCT.contains("simulator")

        // this code builds the systemInformation object, coming from the android SDK
        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun createSystemInformation(): SystemInformation {
            val context = MapboxSDKCommon.context
            // getPackageInfo throws NameNotFoundException, which the @Throws annotation declares
            // for Java callers.
            val packageInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)

            val androidVersion = Build.VERSION.SDK_INT
            val applicationName =
                context.packageManager.getApplicationLabel(packageInfo.applicationInfo!!)
                    .toString()
            val packageName =
                if (context.applicationInfo.packageName != null) context.applicationInfo.packageName else ""
            // Example: versionName "2.1" with versionCode 15 gives "2.1/15"; a null versionName
            // gives "".
            val applicationVersion =
                packageInfo.versionName?.let {
                    String.format(
                        Locale.US, "%s/%s",
                        packageInfo.versionName, packageInfo.versionCode
                    )
                } ?: run { "" }
            val deviceName =
                (Build.DEVICE ?: "") + " (" + (Build.MODEL ?: "") + ")"
            val isEmulator = isEmulator()
            val cacheFolder = context.filesDir.absolutePath
            // getIdentifier returns 0 when no string resource of that name exists in the package,
            // and the token is then null.
            val accessTokenResId =
                context.resources.getIdentifier(
                    "mapbox_access_token",
                    "string",
                    packageName
                )
            val accessToken =
                if (accessTokenResId != 0) context.resources.getString(accessTokenResId) else null
            val certificateFolder = context.cacheDir.absolutePath
            return SystemInformation(
                Platform.ANDROID,
                "Android",
                androidVersion.toString(),
                applicationName,
                packageName,
                applicationVersion,
                deviceName,
                cacheFolder,
                !isEmulator,
                accessToken,
                certificateFolder
            )
        }
    }

    /**
     * Creates any Objects that needs to be initialized at Application level.
     *
     * @param context application context to be used to access system services, if required.
     */
    override fun create(context: Context) =
        MapboxSDKCommon(context).also {
            // Runs inside also, after the instance is constructed; create still returns that
            // instance.
            CommonSingletonModuleProvider.loaderInstance.load(
                "mapbox-common"
            )
            CommonSingletonModuleProvider.loggerInstance.i(
                Tag("MapboxCommonSDK"),
                Message("Loaded")
            )
        }

    /**
     * An empty list means no other initializer has to run first.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()
}
