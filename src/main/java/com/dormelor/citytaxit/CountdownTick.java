/*
 * Runs one countdown step on the UI thread; it counts up while a countdown is running, and
 * otherwise ends the countdown and clears the service.
 */
package com.dormelor.citytaxit;

class CountdownTick implements Runnable {

   final CountdownTask task;

   CountdownTick(CountdownTask task) {
      this.task = task;
   }

   @Override
   public void run() {
      // A value of 11 passes and becomes 12, and the next tick fails the check and ends the
      // countdown; while a service is being taken, the count holds but does not end.
      if (task.activity.isCountingDown() && task.activity.getCountdownValue() <= 11) {
         if (!task.activity.isTakingService()) {
            task.activity.setCountdownValue(task.activity.getCountdownValue() + 1);
            task.activity.refreshCountdown(task.activity.getCountdownValue());
         }
      } else {
         task.activity.setCountingDown(false);
         task.activity.setCountdownValue(0);
         task.activity.cancelCountdown();
         task.activity.clearService(task.service);
      }
   }
}
