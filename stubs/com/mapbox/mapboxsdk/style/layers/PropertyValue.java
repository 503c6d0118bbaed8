// Stand-in for the Mapbox Maps SDK v9 layer property value (a renderer's type), as
// expression/Expression uses it: the type only, which an expression literal may not be.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
}
