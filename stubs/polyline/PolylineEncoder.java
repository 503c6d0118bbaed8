// Replacement for the maps utilities' polyline encoder: hands on to mapbox-sdk-geojson's
// PolylineUtils (precision 5, the Google encoded-polyline format).
package polyline;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;

import java.util.ArrayList;
import java.util.List;

public final class PolylineEncoder {
    public static String encode(List<LatLng> path) {
        List<Point> points = new ArrayList<>();
        for (LatLng latLng : path) {
            points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
        }
        return PolylineUtils.encode(points, 5);
    }
}
