/*
 * Runs off the UI thread: it makes the upload call with an empty second argument, stores the
 * returned status on the activity, then posts a StatusResponse through the activity's handler to
 * act on that status.
 */
package com.dormelor.citytaxit;

class StatusRequest implements Runnable {

   final ServicioAceptado activity;
   final String url;
   final String title;
   final String message;

   StatusRequest(ServicioAceptado activity, String url, String title, String message) {
      this.activity = activity;
      this.url = url;
      this.title = title;
      this.message = message;
   }

   @Override
   public void run() {
      activity.setStatusCode(activity.getPreferences().uploadPhoto(url, "", activity.getContext(), title, message));
      activity.getHandler().post(new StatusResponse(this));
   }
}
