// Mapbox Maps SDK v9 stand-in (a renderer): plain replacement under the real names that lets the code run.
package com.mapbox.mapboxsdk.camera;

public interface CameraUpdate {
    /** The camera position this update leads to from the current one. */
    CameraPosition getCameraPosition(CameraPosition current);
}
