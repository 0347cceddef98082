/*
 * Point-in-time view of one consumed job: its data, when it was consumed, and whether and since
 * when it has been running. clone copies the data and dates, and runningTime stays null until the
 * job runs.
 */
package com.obranex.lib.smith.task.job.ctx;

import com.obranex.lib.smith.task.job.d.JobData;

import java.util.Date;

public class JobInfo {
    public JobData data;
    public Date consumeTime;
    public boolean isRunning;
    public Date runningTime;

    @Override
    public JobInfo clone() {
        JobInfo info = new JobInfo();
        info.data = data.copy();
        info.consumeTime = (Date) consumeTime.clone();
        info.isRunning = isRunning;
        if (runningTime != null) {
            info.runningTime = (Date) runningTime.clone();
        }
        return info;
    }
}
