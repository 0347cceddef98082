/*
 * Fetches the editor version list from the remote resource service and turns each entry into a
 * ServerEditorVersionResponse through the mapper, so callers get a plain list rather than the
 * wrapped remote result.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.EditorVersionInfoResultDto;
import com.obranex.launcher.mapper.CommonConfigMapper;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.response.ServerEditorVersionResponse;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CommonConfigServiceImpl implements CommonConfigService {

    @Resource
    private RemoteResourceService remoteResourceService;

    @Resource
    private CommonConfigMapper mapper;

    @Override
    public List<ServerEditorVersionResponse> editorVersionList() {
        BaseResultDto<List<EditorVersionInfoResultDto>> resultDto = remoteResourceService.getEditorList();
        // A null result, or a result whose data is null, falls through to an empty list, so the
        // caller gets an empty list instead of a NullPointerException.
        return Optional.ofNullable(resultDto)
                        .map(BaseResultDto::getData)
                        .orElseGet(Collections::emptyList)
                        .stream()
                        .map(mapper::map)
                        .collect(Collectors.toList());
    }

}
