package com.dormelor.citytaxit;

class QueryResultHandler implements Runnable {

    final PendingQueryTask task;

    QueryResultHandler(PendingQueryTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int currentCode = Principal.getActiveId(task.principal);
        // 204 vibrates for 2000 ms and 401 stops. Any other code retries with the same label and
        // code.
        if (currentCode == 204) {
            Principal.getPrefs(task.principal).vibrate(2000, Principal.getContext(task.principal));
        } else if (currentCode != 401) {
                Principal.retryPendingQuery(task.principal, task.label, task.code);
        }
    }
}
