/*
 * Checks containsPoint on a zone given as six corners. A point in each arm is inside, while a
 * point in the missing quarter and points beyond the left and top edges are outside.
 */
package app.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class ZoneTest {

    @Test
    public void holdsThePointsInsideItsPolygonOnly() {
        // an L: the square 0..2 x 0..2 without its upper right quarter
        Zone zone = new Zone("z1", "centro", "L");
        zone.setCoordinates(new ArrayList<>(Arrays.asList(new Coordinates("0", "0"), new Coordinates("0", "2"),
                new Coordinates("1", "2"), new Coordinates("1", "1"), new Coordinates("2", "1"), new Coordinates("2", "0"))));
        assertTrue(zone.containsPoint("0.5", "1.5"));
        assertTrue(zone.containsPoint("1.5", "0.5"));
        // The point 1.5, 1.5 lies in the removed upper-right quarter.
        assertFalse(zone.containsPoint("1.5", "1.5"));
        assertFalse(zone.containsPoint("-0.5", "0.5"));
        // The point 0.5, 2.5 lies just above the top edge at y = 2.
        assertFalse(zone.containsPoint("0.5", "2.5"));
    }
}
