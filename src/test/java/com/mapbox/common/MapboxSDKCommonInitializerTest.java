/*
 * Checks that androidx.startup, through its content provider, runs the Mapbox common initializer:
 * the "mapbox-common" library is recorded as loaded, the logger holds the loaded line, and the
 * system information reports the app's package.
 */
package com.mapbox.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.startup.InitializationProvider;

import com.mapbox.common.core.module.CommonSingletonModuleProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapboxSDKCommonInitializerTest {
    @Test
    public void androidxStartupRunsTheInitializer() throws Exception {
        // The authority is the app package plus ".androidx-startup", the one
        // InitializationProvider is registered under; creating it runs the initializers.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.dormelor.citytaxit.androidx-startup");
        assertTrue(CommonSingletonModuleProvider.INSTANCE.getLoaderInstance().getLoaded().contains("mapbox-common"));
        assertTrue(CommonSingletonModuleProvider.INSTANCE.getLoggerInstance().getLines().contains("MapboxCommonSDK: Loaded"));
        assertEquals("com.dormelor.citytaxit", MapboxSDKCommonInitializer.createSystemInformation().getPackageName());
    }
}
