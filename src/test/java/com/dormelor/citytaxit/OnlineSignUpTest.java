/*
 * Tests OnlineSignUp, which loads a sign-up page in a WebView with a URL built from device data,
 * the "phone" extra and the last location fix. Loading depends on the camera permission. When it
 * is already granted the page loads at once; otherwise the permission is requested and the page
 * loads only after a granted result. Latitude and longitude stay empty unless fine location is
 * granted and a fix exists.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class OnlineSignUpTest {
    /**
     * Passes the phone extra and idles the main looper, so work posted during setup has run before
     * the test asserts.
     */
    private OnlineSignUp open() {
        Intent intent = new Intent().putExtra("phone", "+57 3001234567");
        OnlineSignUp screen = Robolectric.buildActivity(OnlineSignUp.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private String loadedUrl(OnlineSignUp screen) {
        return shadowOf((WebView) screen.findViewById(ResourceIds.webView)).getLastLoadedUrl();
    }

    @Test
    public void loadsTheSignUpPageWithTheDeviceDataAndPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OnlineSignUp screen = open();
        String url = loadedUrl(screen);
        assertTrue(url, url.startsWith("https://vinculation.example?device_id="));
        // The phone is form-encoded, with "+" as %2B and the space as "+"; the position is empty
        // because location was not granted.
        assertTrue(url, url.contains("&phone=%2B57+3001234567&latitude=&longitude="));
        // The so value is "Android" followed by a space, encoded as "+".
        assertTrue(url, url.contains("&so=Android+"));
    }

    @Test
    public void sendsTheLastFixWhenLocationIsGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        String url = loadedUrl(open());
        // Location is granted but no fix exists yet, so both values stay empty.
        assertTrue(url, url.endsWith("&latitude=&longitude="));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(4.65);
        fix.setLongitude(-74.05);
        // The simulated fix becomes the last known location, which the next screen reads into
        // latitude=4.65 and longitude=-74.05.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        url = loadedUrl(open());
        assertTrue(url, url.endsWith("&latitude=4.65&longitude=-74.05"));
    }

    @Test
    public void waitsForTheCameraPermissionBeforeLoading() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OnlineSignUp screen = open();
        WebView webView = screen.findViewById(ResourceIds.webView);
        // Without the camera permission the screen requests it and loads nothing.
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // A granted CAMERA result is what triggers the load.
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://vinculation.example?"));
    }
}
