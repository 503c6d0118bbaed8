package com.dormelor.citytaxit;

class PendingAlertTask implements Runnable {

    final Principal principal;
    final String url;
    final String title;
    final String message;

    PendingAlertTask(Principal principal, String url, String title, String message) {
        this.principal = principal;
        this.url = url;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // The result code is stored on the principal and read back by AlertResultHandler once it
        // is posted to the principal's handler.
        int result = Principal.getPrefs(principal).uploadPhoto(url, "", Principal.getContext(principal), title, message);
        Principal.setAlertStatus(principal, result);
        Principal.getHandler(principal).post(new AlertResultHandler(this));
    }
}
