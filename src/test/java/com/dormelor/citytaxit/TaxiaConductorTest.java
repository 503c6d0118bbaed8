/*
 * Checks the application's process-wide crash handler, with the fare settings stored and a
 * TripMeter set as the taximeter service's calculator. StandIn.crash invokes the handler and turns
 * its exit into a return value, after which the test reads what the handler stored. The meter's
 * value and distance are saved only when the service state is finish; in another state the saved
 * value is set to 0. With no meter, the handler still ends the process.
 */
package com.dormelor.citytaxit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.AppHelper;
import app.model.TripMeter;
import servicios.NewTaximeterService;

@RunWith(RobolectricTestRunner.class)
public class TaxiaConductorTest {

    @Test
    public void aCrashSavesTheFareOnlyOfAFinishingService() {
        TaxiaConductor app = (TaxiaConductor) RuntimeEnvironment.getApplication();
        AppHelper prefs = new AppHelper();
        for (String key : new String[]{"costo_kilometro", "valor_inicial", "valor_por_tiempo_detenido", "tarifa_minima"}) {
            prefs.persistValue(app, key, "1000");
        }
        // The assertions below expect this meter to save a value of 12500.0 and a distance of 0.0.
        NewTaximeterService.calculator = new TripMeter(app, 0, 12500);
        prefs.persistValue(app, "state_service", "finish");
        StandIn.crash();
        assertEquals("12500.0", prefs.getPreference(app, "value_before_crash"));
        assertEquals("0.0", prefs.getPreference(app, "distance_before_crash"));

        prefs.persistValue(app, "state_service", "board");
        StandIn.crash();
        assertEquals("0", prefs.getPreference(app, "value_before_crash"));

        // no meter running: the handler still ends the process
        NewTaximeterService.calculator = null;
        prefs.persistValue(app, "state_service", "finish");
        assertTrue(StandIn.crash());
    }
}
