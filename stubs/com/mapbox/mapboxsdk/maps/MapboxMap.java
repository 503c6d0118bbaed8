// Mapbox Maps SDK v9 stand-in (a renderer): plain replacement under the real names that lets the code run.
// The camera is a plain position; each camera change calls the idle listeners on the main thread.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the camera as a plain position, which moveCamera replaces at once, and keeps the polylines
 * in a list. Style loads and camera-idle calls are posted to the main looper, and nothing is
 * drawn, unlike the SDK's rendered map.
 */
public final class MapboxMap {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;

    MapboxMap() {
    }

    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style loaded = new Style(uri);
        handler.post(() -> {
            style = loaded;
            if (callback != null) {
                callback.onStyleLoaded(loaded);
            }
        });
    }

    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.getCameraPosition(cameraPosition);
        handler.post(() -> {
            for (OnCameraIdleListener listener : new ArrayList<>(idleListeners)) {
                listener.onCameraIdle();
            }
        });
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.remove(listener);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = options.getPolyline();
        polylines.add(polyline);
        return polyline;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    /** Removes the polylines (the map's own annotations). */
    public void clear() {
        polylines.clear();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }
}
