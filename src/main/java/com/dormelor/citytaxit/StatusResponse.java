package com.dormelor.citytaxit;

class StatusResponse implements Runnable {

   final StatusRequest request;

   StatusResponse(StatusRequest request) {
      this.request = request;
   }

   @Override
   public void run() {
      // 204 calls vibrate, 401 does nothing, and any other status shows the alert with this
      // request's title and message.
      if (request.activity.getStatusCode() == 204) {
         request.activity.getPreferences().vibrate(2000, request.activity.getContext());
      } else if (request.activity.getStatusCode() != 401) {
         request.activity.triggerAlert(request.title, request.message);
      }
   }
}
