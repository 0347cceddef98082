/*
 * Carries a job's remaining retry count and remaining timeout retry count as nullable Integers,
 * which the no-argument constructor leaves null. The getters and setters apply no range checks, so
 * any value, negative included, is stored as given.
 */
package com.obranex.lib.smith.task.job.d;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JobExtraData {
    private static final Logger log = LoggerFactory.getLogger("JobExtraData");

    private Integer remainRetryTime;
    private Integer remainTimeOutRetryTime;

    public JobExtraData() {
    }

    public JobExtraData(Integer remainRetryTime, Integer remainTimeOutRetryTime) {
        this.remainRetryTime = remainRetryTime;
        this.remainTimeOutRetryTime = remainTimeOutRetryTime;
    }

    public Integer getRemainRetryTime() {
        return remainRetryTime;
    }

    public void setRemainRetryTime(Integer remainRetryTime) {
        this.remainRetryTime = remainRetryTime;
    }

    public Integer getRemainTimeOutRetryTime() {
        return remainTimeOutRetryTime;
    }

    public void setRemainTimeOutRetryTime(Integer remainTimeOutRetryTime) {
        this.remainTimeOutRetryTime = remainTimeOutRetryTime;
    }
}
