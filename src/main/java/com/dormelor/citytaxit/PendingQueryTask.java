package com.dormelor.citytaxit;

class PendingQueryTask implements Runnable {

    final Principal principal;
    final String payload;
    final String label;
    final String code;

    PendingQueryTask(Principal principal, String payload, String label, String code) {
        this.principal = principal;
        this.payload = payload;
        this.label = label;
        this.code = code;
    }

    @Override
    public void run() {
        // The result code is stored on the principal and read back by QueryResultHandler once it
        // is posted to the principal's handler.
        int result = Principal.getPrefs(principal).uploadPhoto(payload, "", Principal.getContext(principal), label, code);
        Principal.setActiveId(principal, result);
        Principal.getHandler(principal).post(new QueryResultHandler(this));
    }
}
