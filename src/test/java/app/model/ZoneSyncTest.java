/*
 * Checks that a batch in which one zone fails to parse throws JSONException and does not mark its
 * updated_at as loaded. A second call with a valid batch under the same updated_at therefore still
 * stores the zone and the date.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.content.Context;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZoneSyncTest {

    @Test
    public void aZoneThatFailsToParseLeavesTheNextSyncToReload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // nothing answers there: only the calls below store zones
        ZoneSync sync = new ZoneSync(context, "http://127.0.0.1:1/zones/centro");
        String zone = "{\"_id\":\"z1\",\"domain_id\":\"centro\",\"name\":\"Norte\",\"zone_data\":{\"coordinates\":"
                + "[[[-74.10,4.70],[-74.00,4.70],[-74.00,4.60],[-74.10,4.60]]]}}";
        try {
            // The second zone has only an _id, so parsing the batch throws before the date can be
            // recorded.
            sync.parseZones("{\"updated_at\":\"d2\",\"zones\":[" + zone + ",{\"_id\":\"z2\"}]}");
            fail();
        } catch (JSONException expected) {
        }
        // The returned text is what parseZones gives when it decides to save the new zones.
        assertEquals("Son diferentes guardamos", sync.parseZones("{\"updated_at\":\"d2\",\"zones\":[" + zone + "]}"));
        // The point 4.65, -74.05 falls within the stored square's ranges 4.60..4.70 and
        // -74.10..-74.00, so a zone is found.
        assertNotNull(new AppHelper().findZone(context, "4.65", "-74.05"));
        assertEquals("d2", new AppHelper().getPreference(context, "zones_date"));
    }
}
