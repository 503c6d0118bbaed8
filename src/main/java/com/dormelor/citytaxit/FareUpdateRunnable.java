package com.dormelor.citytaxit;

import app.res.StringIds;

import org.json.JSONObject;

/**
 * Posted to the main thread after the recalculation request returns. It carries the activity and
 * the chosen destination.
 */
class FareUpdateRunnable implements Runnable {
    final SelectDestination this$0;
    final String val$address;
    final String val$lat;
    final String val$lng;

    FareUpdateRunnable(final SelectDestination this$0, final String val$address, final String val$lat, final String val$lng) {
        this.this$0 = this$0;
        this.val$address = val$address;
        this.val$lat = val$lat;
        this.val$lng = val$lng;
    }

    @Override
    public void run() {
        // The progress dialog is dismissed first, before any outcome is handled.
        this.this$0.dismissProgress();
        // Reads the pair stored by handleRecalcResponse: [0] response body, [1] status code.
        final String response = (String)SelectDestination.getResponse(this.this$0)[0];
        final int responseCode = (int)SelectDestination.getResponse(this.this$0)[1];
        try {
            // Only 200 counts as success. A 200 body without newFare, currencyCode or
            // currencySymbol throws and shows the same error dialog as a non-200 status.
            if (responseCode == 200) {
                final JSONObject json = new JSONObject(response);
                final String newFare = json.getString("newFare"), currencyCode = json.getString("currencyCode"), currencySymbol = json.getString("currencySymbol");
                SelectDestination.launchAcceptedService(this.this$0, newFare, currencyCode, this.val$address, this.val$lat, this.val$lng);
            }
            else {
                SelectDestination.getSession(this.this$0).showSimpleDialog(this.this$0.getString(StringIds.dialog_title), this.this$0.getString( StringIds.error_message), this.this$0.getString(StringIds.dialog_ok), SelectDestination.getContext(this.this$0));
            }
        }
        catch (Exception e) {
            SelectDestination.getSession(this.this$0).showSimpleDialog(this.this$0.getString(StringIds.dialog_title), this.this$0.getString(StringIds.error_message), this.this$0.getString(StringIds.dialog_ok), SelectDestination.getContext(this.this$0));
        }
    }
}
