/*
 * Lists resource shipping versions by passing the request to ResourceShippingService and wrapping
 * the list in a success response.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.request.ResourceShippingVersionRequest;
import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.ResourceShippingVersionResponse;
import com.obranex.launcher.service.ResourceShippingService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ResourceShippingController {

    @Resource
    private ResourceShippingService resourceShippingService;

    @GetMapping("resource/shipping/versions")
    public BaseResponse<List<ResourceShippingVersionResponse>> versions(ResourceShippingVersionRequest request) {
        // With no @RequestBody, the request object is bound from the query parameters of the GET
        // call.
        return BaseResponse.success(resourceShippingService.versions(request));
    }
}
