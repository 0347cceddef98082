/*
 * Exposes the application status over HTTP: a GET reads it, a POST with a body updates it, and a
 * separate POST asks the service to run its scheduled job. Each handler delegates to
 * ApplicationStatusService and wraps the result in a success BaseResponse; exceptions from the
 * service propagate to Spring.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.service.ApplicationStatusService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * ApplicationStatusController.
 */
@RestController
public class ApplicationStatusController {

    @Resource
    private ApplicationStatusService applicationStatusService;

    /**
     * 获取应用程序状态.
     */
    @GetMapping("application")
    public BaseResponse<ApplicationStatusResponse> applicationStatus() {
        return BaseResponse.success(applicationStatusService.applicationStatus());
    }

    /**
     * 更新应用程序状态.
     */
    @PostMapping("application")
    public BaseResponse<ApplicationStatusResponse> applicationStatus(@RequestBody ApplicationStatusRequest request) {
        // Shares the "application" path with the GET handler; Spring picks this overload by HTTP
        // method and binds the JSON body to the request.
        return BaseResponse.success(applicationStatusService.applicationStatus(request));
    }

    /**
     * 定时任务请求
     */
    @PostMapping("run/job")
    public BaseResponse<Void> allowRunJob() {
        applicationStatusService.runJob();
        return BaseResponse.success();
    }

}
