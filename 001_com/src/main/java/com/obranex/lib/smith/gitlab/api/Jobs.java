/*
 * Lists and cancels CI jobs of a GitLab project. listByStatus fetches every page for one scope
 * value. listInTime pages by hand and keeps jobs whose start time lies less than time milliseconds
 * before now. It stops after several pages that hold jobs outside that window, or on the last
 * page. cancelJob reduces cancelJobRaw's response to whether the status was 201.
 */
package com.obranex.lib.smith.gitlab.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.gitlab.GitlabClient;
import com.obranex.lib.smith.gitlab.dto.GitlabJob;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.utils.TimeView;

import java.time.Instant;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class Jobs extends GitlabClient {

    public List<GitlabJob> listByStatus(int project, String status) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {

            @RequestParam
            public final String scope = status;

            @Override
            protected String urlPath() {
                return String.format("projects/%d/jobs", project);
            }
        }


        return pages(new API(), GitlabJob.class);
    }

    /**
     * 列出在 time 时间内的任务者
     *
     * @param project 项目
     * @param time    时间范围
     * @return 任务列表
     */
    public List<GitlabJob> listInTime(int project, long now, long time) {
        @RequestMethod(RequestMethod.Type.GET)
        class API extends BasePaged {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/jobs", project);
            }
        }

        API api = new API();
        // Page size and page number are set on the API object directly, and the page is changed on
        // each loop, so the one instance is reused for every page.
        api.perPage = 100;
        int page = 1;
        List<GitlabJob> result = new LinkedList<>();
        int completeCount = 0;
        while (true) {
            api.page = page;
            boolean isComplete = false;  // 当超过 time 就不带再次执行，避免运行无效页码
            Response response = api.execute();
            JSONArray arr = response.body().toJsonArray();
            // An empty page means there are no more jobs, so the loop ends before logging.
            if (arr.isEmpty()) {
                break;
            }

            log.info("listInTime project({}) now [{}] in <{}>, arr size: {}, page[{}]",
                    project,
                    new Date(now), TimeView.EN.from(time),
                    arr.size(), page
            );

            for (int i = 0; i < arr.size(); i++) {
                String jsonStr = arr.getString(i);
                GitlabJob job  = JSON.parseObject(jsonStr, GitlabJob.class);
                // Jobs without a start time are skipped and never touch the counters.
                if (EasyString.notEmpty(job.startedAt)) {
                    try {
                        // started_at is a UTC instant such as "2023-01-01T02:03:04.000Z". Example:
                        // now minus the start equals 3,600,000, so with time 7,200,000 the job is
                        // kept.
                        long delta = now - Instant.parse(job.startedAt).toEpochMilli();
                        if (delta < time) {
                            result.add(job);
                        } else {
                            // A job outside the window does not stop the page; later jobs on the
                            // same page are still checked and may be kept.
                            isComplete = true;
                        }
                    } catch (Throwable e) {
                        log.error("listInTime error, startAt = {}", job.startedAt, e);
                        // An unparsable start time counts toward the stop limit, as a page with an
                        // out-of-window job does.
                        ++completeCount;
                    }
                }
            }

            if (isComplete) {
                ++completeCount;
            }

            // Stops once completeCount passes 3, for example after four pages that each hold an
            // out-of-window job. It also stops when page reaches X-Total-Pages, with the current
            // page given as that header's fallback.
            if (completeCount > 3 || page >= response.header().get("X-Total-Pages", page)) {
                break;
            }

            // 检测下一页
            ++page;
        }

        log.info("listInTime project({}) total {}", project, result.size());
        return result;
    }

    public Response cancelJobRaw(int project, long jobId) {

        @RequestMethod(RequestMethod.Type.POST)
        class API extends BaseJson {
            @Override
            protected String urlPath() {
                return String.format("projects/%d/jobs/%d/cancel", project, jobId);
            }
        }
        return new API().execute();
    }

    public boolean cancelJob(int project, long jobId) {
        Response response = cancelJobRaw(project, jobId);
        // Only 201 counts as a successful cancel; any other status gives false.
        return response.code == 201;
    }

}
