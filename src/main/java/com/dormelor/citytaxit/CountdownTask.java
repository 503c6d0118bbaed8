/*
 * Timer task that, each time it fires, hands a new CountdownTick to the activity's UI thread, so
 * countdown state is changed only there.
 */
package com.dormelor.citytaxit;

import app.model.TaxiService;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

   final ServicioAceptado activity;
   final TaxiService service;

   CountdownTask(ServicioAceptado activity, TaxiService service) {
      this.activity = activity;
      this.service = service;
   }

   @Override
   public void run() {
      activity.runOnUiThread(new CountdownTick(this));
   }
}
