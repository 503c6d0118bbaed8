/*
 * Runs on the main thread once the fare recalculation request has finished. It closes the progress
 * dialog and reads the reply that the activity stored. On a 200 status it parses the new fare and
 * currency and hands them, with the chosen destination, to the activity so it can relaunch the
 * accepted-service screen. Any other status, or a reply that fails to parse, shows a generic error
 * dialog.
 */
package com.dormelor.citytaxit;

import app.res.StringIds;

import org.json.JSONObject;

class FareUpdateRunnable implements Runnable {
    final SelectDestination activity;
    /**
     * The destination the user confirmed, passed through unchanged so the rebuilt service record
     * carries it.
     */
    final String address;
    final String lat;
    final String lng;

    FareUpdateRunnable(final SelectDestination activity, final String address, final String lat, final String lng) {
        this.activity = activity;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public void run() {
        this.activity.dismissProgress();
        // Reads the pair stored by performRecalcRequest: [0] response body, [1] status code.
        final String response = (String)SelectDestination.getResponse(this.activity)[0];
        final int responseCode = (int)SelectDestination.getResponse(this.activity)[1];
        try {
            // Only 200 counts as success; any other status, including other 2xx codes, goes to the
            // error dialog.
            if (responseCode == 200) {
                final JSONObject json = new JSONObject(response);
                // getString throws if a key is missing, which sends control to the catch and shows
                // the same error dialog as a bad status.
                final String newFare = json.getString("newFare"), currencyCode = json.getString("currencyCode"), currencySymbol = json.getString("currencySymbol");
                SelectDestination.launchAcceptedService(this.activity, newFare, currencyCode, this.address, this.lat, this.lng);
            }
            else {
                SelectDestination.getSession(this.activity).showSimpleDialog(this.activity.getString(StringIds.dialog_title), this.activity.getString( StringIds.error_message), this.activity.getString(StringIds.dialog_ok), SelectDestination.getContext(this.activity));
            }
        }
        catch (Exception e) {
            SelectDestination.getSession(this.activity).showSimpleDialog(this.activity.getString(StringIds.dialog_title), this.activity.getString(StringIds.error_message), this.activity.getString(StringIds.dialog_ok), SelectDestination.getContext(this.activity));
        }
    }
}
