// Mapbox Maps SDK v9 stand-in (a renderer): plain replacement under the real names that lets the code run.
// Symbols are kept in creation order; each one is shown as a plain clickable child view of the
// MapView (its text field as content description), whose click goes to the click listeners.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.view.View;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.List;

public final class SymbolManager {
    private final MapView mapView;
    private final List<Symbol> symbols = new ArrayList<>();
    private final List<OnSymbolClickListener> clickListeners = new ArrayList<>();
    private long nextId;
    private Boolean iconAllowOverlap;
    private Boolean textAllowOverlap;

    public SymbolManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapView = mapView;
    }

    public Symbol create(SymbolOptions options) {
        final Symbol symbol = new Symbol(nextId++, options);
        symbols.add(symbol);
        View view = new View(mapView.getContext());
        view.setContentDescription(options.textField);
        view.setTag(this);
        view.setOnClickListener(v -> {
            for (OnSymbolClickListener listener : new ArrayList<>(clickListeners)) {
                if (listener.onAnnotationClick(symbol)) {
                    return;
                }
            }
        });
        mapView.addView(view);
        return symbol;
    }

    /** Takes this manager's symbols off the map and drops its click listeners. */
    public void onDestroy() {
        for (int i = mapView.getChildCount() - 1; i >= 0; i--) {
            if (mapView.getChildAt(i).getTag() == this) {
                mapView.removeViewAt(i);
            }
        }
        symbols.clear();
        clickListeners.clear();
    }

    public void addClickListener(OnSymbolClickListener listener) {
        clickListeners.add(listener);
    }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
    }

    public void setTextAllowOverlap(Boolean value) {
        textAllowOverlap = value;
    }
}
