/*
 * Keeps only the limit and type of a JobConfigData, copied at construction.
 */
package com.obranex.lib.smith.task.job.d;

/*
    消费配置
 */
public class JobConsumeConfig {
    public int limit;
    public String type;

    public JobConsumeConfig(JobConfigData config) {
        this.limit = config.limit;
        this.type = config.type;
    }
}
