/*
 * Manages stored launcher records, keyed by install path, through a repository, mapping between
 * request, entity and response types. saveOrUpdate inserts or updates by path and re-reads the
 * stored row. Deletion is soft: records are marked READY_TO_DELETE. The private list helper, used
 * by the public list and by delete, deletes from the repository any record whose path no longer
 * exists on disk and returns only those still present.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.constant.LauncherInfoStatusEnum;
import com.obranex.launcher.mapper.LauncherInfoMapper;
import com.obranex.launcher.repository.LauncherInfoRepository;
import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.LauncherInfoResponse;
import com.obranex.launcher.sqlite.LauncherInfo;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LauncherInfoServiceImpl implements LauncherInfoService {

    private static final Logger log = LoggerFactory.getLogger(LauncherInfoServiceImpl.class);

    @Resource
    private LauncherInfoRepository repository;

    @Resource
    private EnvService envService;

    @Resource
    private LauncherInfoMapper mapper;

    @Resource
    private FileService fileService;

    @Override
    public LauncherInfoResponse get(LauncherInfoRequest request) {
        return mapper.map(repository.selectOne(mapper.map(request)));
    }

    @Override
    public LauncherInfoResponse saveOrUpdate(LauncherInfoRequest request) {
        // Records are matched by path only; an existing record is updated with the request's
        // fields and its status set to NORMAL.
        LauncherInfo launcherInfo = repository.selectByPath(request.getPath());
        if (Optional.ofNullable(launcherInfo).isPresent()) {
            LauncherInfo setter = mapper.map(request);
            setter.setStatusCode(LauncherInfoStatusEnum.NORMAL.getCode());
            repository.update(setter, launcherInfo);
        } else {
            LauncherInfo entity = mapper.map(request);
            // On insert the distribution always comes from envService, and the environment falls
            // back to envService's value when the request leaves it blank.
            entity.setDistribution(envService.getDistribution());
            entity.setEnv(StringUtils.isBlank(request.getEnvironment()) ? envService.getEnv() : request.getEnvironment());
            entity.setStatusCode(LauncherInfoStatusEnum.NORMAL.getCode());
            repository.insert(entity);
        }

        // Re-reads by path so the response reflects what the repository stored.
        return mapper.map(repository.selectByPath(request.getPath()));
    }

    @Override
    public List<LauncherInfoResponse> list(LauncherInfoRequest request) {
        return list(mapper.map(request));
    }

    @Override
    public List<LauncherInfoResponse> delete(LauncherInfoRequest request) {
        // Marks every record matching the request as READY_TO_DELETE, then returns all records
        // carrying that status, not just this request's, after the path check.
        repository.update(LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.READY_TO_DELETE.getCode()).build(),
                mapper.map(request));

        LauncherInfo where = LauncherInfo.builder().statusCode(LauncherInfoStatusEnum.READY_TO_DELETE.getCode()).build();
        return list(where);
    }

    @Override
    public LauncherInfoResponse lastVersion(LauncherInfoRequest request) {
        List<LauncherInfo> launcherInfos = repository.selectAll(mapper.map(request));
        // Picks the record with the greatest version by the natural ordering of its version
        // values; returns null when nothing matches.
        return launcherInfos.stream().max(Comparator.comparing(LauncherInfo::getVersion)).map(mapper::map).orElse(null);
    }

    /**
     * Listing deletes records whose path fileService reports missing, so a read can shrink the
     * store; partitioningBy always supplies both the true and false lists, so neither get returns
     * null.
     */
    private List<LauncherInfoResponse> list(LauncherInfo where) {
        List<LauncherInfo> launcherInfos = repository.selectAll(where);

        Map<Boolean, List<LauncherInfo>> launcherInfoPartition = launcherInfos.stream()
                .collect(Collectors.partitioningBy(launcherInfo -> fileService.isExisted(launcherInfo.getPath())));

        List<LauncherInfo> needToDeleted = launcherInfoPartition.get(Boolean.FALSE);
        needToDeleted.forEach(repository::deleteOne);

        return launcherInfoPartition.get(Boolean.TRUE)
                .stream().map(mapper::map).collect(Collectors.toList());
    }
}
