/*
 * Keeps one application-status row per configured distribution. The request form upserts that row
 * from a mapped request and pushes a non-blank environment into the refresh config. It then
 * rereads the row and returns it with the session id, link and runtime-config result added. The
 * no-argument form returns the stored row. If no row exists yet, it builds a default request from
 * configuration and the latest editor and game versions, and passes it through the upsert path.
 * runJob only sets the job config's ready flag.
 */
package com.obranex.launcher.service;

import com.obranex.launcher.configuration.ApplicationStatusConfiguration;
import com.obranex.launcher.configuration.JobConfig;
import com.obranex.launcher.configuration.RefreshConfig;
import com.obranex.launcher.constant.ResourceTypeEnum;
import com.obranex.launcher.mapper.ApplicationStatusMapper;
import com.obranex.launcher.repository.ApplicationStatusRepository;
import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;
import com.obranex.launcher.response.LauncherInfoResponse;
import com.obranex.launcher.sqlite.ApplicationStatus;
import com.obranex.launcher.util.LocalDateTimeUtil;
import com.obranex.launcher.util.SessionIdUtil;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class ApplicationStatusServiceImpl implements ApplicationStatusService {
  @Resource private RefreshConfig refreshConfig;
  @Resource private JobConfig jobConfig;
  @Resource private ApplicationStatusConfiguration configuration;
  @Resource private ApplicationStatusRepository repository;
  @Resource private ApplicationStatusMapper mapper;
  @Resource private LauncherInfoService launcherInfoService;
  @Resource private ResourceRuntimeConfigService resourceRuntimeConfigService;

  @Override
  public void runJob() {
    // Runs nothing itself; it only marks the job config as ready.
    jobConfig.setReady(true);
  }

  @Override
  public ApplicationStatusResponse applicationStatus(ApplicationStatusRequest request) {
    // The lookup key is the configured distribution, not the request's, so the row matched is
    // always the one for this server's configuration.
    ApplicationStatus where = ApplicationStatus.builder().distribution(configuration.getDistribution()).build();
    ApplicationStatus entity = repository.selectOne(where);
    ApplicationStatus setter = mapper.map(request);
    if (Objects.nonNull(entity)) {
      setter.setUpdateTime(LocalDateTimeUtil.now());
      // Only the update time is stamped on this path; the create time is set only when a row is
      // first inserted.
      repository.update(setter, entity);
    } else {
      setter.setCreateTime(LocalDateTimeUtil.now());
      setter.setUpdateTime(LocalDateTimeUtil.now());
      repository.insert(setter);
    }
    // A blank or missing environment leaves the refresh config's env as it was.
    if (StringUtils.isNotBlank(setter.getEnvironment())) {
      refreshConfig.setEnv(setter.getEnvironment());
    }
    // The row is read back rather than returning the setter, so the response reflects what was
    // actually stored; if the row still cannot be found, wrapper throws.
    return wrapper(repository.selectOne(where));
  }
  
  private ApplicationStatusResponse wrapper(ApplicationStatus current) {
    // An absent row raises a bare RuntimeException with no message; otherwise the mapped response
    // is enriched from the session id util and the runtime config service.
    return Optional.ofNullable(current)
      .map(it -> {
        ApplicationStatusResponse response = mapper.map(current);
        response.setSession(SessionIdUtil.serverSessionId());
        response.setLink(resourceRuntimeConfigService.link());
        response.setConfigResultType(resourceRuntimeConfigService.getRuntimeConfigResult());
        return response;
      })
      .orElseThrow(RuntimeException::new);
  }
  
  @Override
  public ApplicationStatusResponse applicationStatus() {
    ApplicationStatus where = ApplicationStatus.builder().distribution(configuration.getDistribution()).build();
    ApplicationStatus entity = repository.selectOne(where);
    // First-run path: with no stored row, defaults come from configuration, and the newest editor
    // and game versions come from the launcher info service.
    if (Objects.isNull(entity)) {
      LauncherInfoResponse editorResponse = launcherInfoService.lastVersion(LauncherInfoRequest.builder()
          .environment(configuration.getEnvironment())
          .distribution(configuration.getDistribution())
          .type(ResourceTypeEnum.EDITOR.getOldName())
          .build()
      );
      LauncherInfoResponse gameResponse = launcherInfoService.lastVersion(LauncherInfoRequest.builder()
          .environment(configuration.getEnvironment())
          .distribution(configuration.getDistribution())
          .type(ResourceTypeEnum.GAME.getOldName())
          .build()
      );
      ApplicationStatusRequest request = new ApplicationStatusRequest();
      request.setDistribution(configuration.getDistribution());
      request.setEnvironment(configuration.getEnvironment());
      request.setEnableCheckConfig("ENABLE");
      request.setLanguage(configuration.getLanguage());
      request.setRole("customer");
      // A null lookup result becomes an empty version string rather than null.
      request.setEditorVersion(Optional.ofNullable(editorResponse).map(LauncherInfoResponse::getVersion).orElse(""));
      request.setGameParkVersion(Optional.ofNullable(gameResponse).map(LauncherInfoResponse::getVersion).orElse(""));
      // Delegating inserts the row, so later calls take the plain wrap path below.
      return applicationStatus(request);
    }
    return wrapper(entity);
  }

}
