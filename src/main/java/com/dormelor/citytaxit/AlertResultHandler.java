package com.dormelor.citytaxit;

class AlertResultHandler implements Runnable {

    final PendingAlertTask task;

    AlertResultHandler(PendingAlertTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        int currentCode = Principal.getAlertStatus(task.principal);
        // 204 vibrates for 2000 ms and 401 stops. Any other code retries with the same title and
        // message.
        if (currentCode == 204) {
            Principal.getPrefs(task.principal).vibrate(2000, Principal.getContext(task.principal));
        } else if (currentCode != 401) {
                Principal.retryPendingAlert(task.principal, task.title, task.message);
        }
    }
}
