/*
 * Schedules and runs a one-off job that calls SyncService.performSync. schedule asks JobScheduler
 * to run it between 1 and 60 seconds from now. onStartJob runs the sync and reports the work as
 * done.
 */
package com.misaza.strategy.tower.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

public class SyncServiceJbS extends JobService {
    public static void schedule(Context context) {
        ComponentName componentName = new ComponentName(context, SyncServiceJbS.class);
        // The fixed id 8888 means scheduling again replaces any pending job with that id instead
        // of adding another.
        JobInfo info = new JobInfo.Builder(8888, componentName)
                .setMinimumLatency(1000)
                .setOverrideDeadline(60 * 1000)
                .build();
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(info);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        SyncService.performSync(this);
        // false tells the system the work is finished when this returns; performSync runs on the
        // main thread that calls onStartJob.
        return false;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        // false means a stopped job is not rescheduled.
        return false;
    }
}
