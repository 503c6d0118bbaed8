package com.dormelor.citytaxit;

import app.model.Service2;

import java.util.TimerTask;

class CountdownTask extends TimerTask {

   final ServicioAceptado activity;
   final Service2 service;

   CountdownTask(ServicioAceptado activity, Service2 service) {
      this.activity = activity;
      this.service = service;
   }

   @Override
   public void run() {
      // Each timer tick is passed to the UI thread because CountdownTick changes activity state.
      activity.runOnUiThread(new CountdownTick(this));
   }
}
