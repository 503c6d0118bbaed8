package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
public class OnlineSignUpTest {
    private OnlineSignUp open() {
        Intent intent = new Intent().putExtra("phone", "+57 3001234567");
        OnlineSignUp screen = Robolectric.buildActivity(OnlineSignUp.class, intent).setup().get();
        // Play services connects the location client on its own thread and reads the app's meta-data
        // there once for the process: let it finish while this test's app is installed.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("GoogleApiHandler")) shadowOf(looper).idle();
        }
        return screen;
    }

    @Test
    public void loadsTheSignUpPageWithTheDeviceDataAndPhone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        OnlineSignUp screen = open();
        String url = shadowOf((WebView) screen.findViewById(ResourceIds.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://vinculation.example?device_id="));
        assertTrue(url, url.contains("&phone=%2B57+3001234567&latitude=&longitude="));
        assertTrue(url, url.contains("&so=Android+"));
    }

    @Test
    public void waitsForTheCameraPermissionBeforeLoading() {
        OnlineSignUp screen = open();
        WebView webView = screen.findViewById(ResourceIds.webView);
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(webView).getLastLoadedUrl());
        screen.onRequestPermissionsResult(1001, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://vinculation.example?"));
    }
}
