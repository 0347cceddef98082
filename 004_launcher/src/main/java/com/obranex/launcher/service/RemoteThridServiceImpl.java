/*
 * Fetches a resource descriptor from the remote resource service using only the request's name and
 * version, then converts it to a response through the mapper.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.mapper.RemoteThirdMapper;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.request.ResourceOssRequest;
import com.obranex.launcher.response.ResourceOssResponse;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class RemoteThridServiceImpl implements RemoteThridService {

    @Resource
    private RemoteResourceService remoteResourceService;

    @Resource
    private RemoteThirdMapper mapper;

    @Override
    public ResourceOssResponse resourceOss(ResourceOssRequest request) {
        return mapper.map(remoteResourceService.getResourceOss(request.getName(), request.getVersion()));
    }
}
