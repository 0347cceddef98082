/*
 * Lists the available versions of a named resource package from the remote service, wrapping each
 * version in a response object.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.dto.ResourcePackageVersionResultDto;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.request.ResourceShippingVersionRequest;
import com.obranex.launcher.response.ResourceShippingVersionResponse;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ResourceShippingServiceImpl implements ResourceShippingService {

    @Resource
    private RemoteResourceService remoteResourceService;

    @Override
    public List<ResourceShippingVersionResponse> versions(ResourceShippingVersionRequest request) {
        // A null request or a missing or blank name throws IllegalArgumentException before any
        // remote call is made.
        String name = Optional.ofNullable(request)
                .map(ResourceShippingVersionRequest::getName)
                .filter(StringUtils::isNotBlank)
                .orElseThrow(IllegalArgumentException::new);
        ResourcePackageVersionResultDto resultDto = remoteResourceService.allResourcePackages(name);

        // A null result or null version list yields an empty list instead of an error; each
        // version is passed to the response constructor in the order the remote service returned
        // them.
        return Optional.ofNullable(resultDto)
                .map(ResourcePackageVersionResultDto::getVersions)
                .orElseGet(Collections::emptyList)
                .stream()
                .map(ResourceShippingVersionResponse::new)
                .collect(Collectors.toList());
    }
}
