/*
 * Watchdog task for ActivityDataSyncTask: when its timer fires, it marks the owner stopped and
 * closes the owner's pipe, aborting any pending read.
 */
package unnamed;

import android.util.Log;

import java.util.TimerTask;

class StopGetActivitiesTask extends TimerTask {
    final ActivityDataSyncTask owner;

    StopGetActivitiesTask(ActivityDataSyncTask activityDataSyncTask) {
        this.owner = activityDataSyncTask;
    }


    public void JloLLIaPa() {
    }

    @Override
    public void run() {
        Log.d("HMBaseTask", "run StopGetActivities");
        owner.stopped = true;
        owner.closeStreams();
    }
}
