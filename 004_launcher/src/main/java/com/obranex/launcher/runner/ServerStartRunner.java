/*
 * Runs once when this Spring bean has been built. It logs the version and local IP, then reports a
 * server-start tracking event under every app key. It then stores the current distribution and
 * environment as the application status and logs the stored result. Any exception in these steps
 * is logged and swallowed, so startup carries on.
 */
package com.obranex.launcher.runner;

import com.obranex.launcher.config.VersionInfoConfig;
import com.obranex.launcher.constant.EventTrackAppKeyEnum;
import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.request.EventTrackRequest;
import com.obranex.launcher.service.ApplicationStatusService;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.service.EventTrackService;
import com.obranex.launcher.util.NetworkUtil;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ServerStartRunner {
  private static final Logger log = LoggerFactory.getLogger(ServerStartRunner.class);
  @Resource
  private EventTrackService eventTrackService;
  @Resource
  private ApplicationStatusService applicationStatusService;
  @Resource
  private EnvService envService;

  @PostConstruct
  public void run() {
    try {
      log.info("[NOTICE] version info : {}", VersionInfoConfig.message());
      log.info("[NOTICE] ip address : {}", NetworkUtil.ipAddress());
      // One immutable map is shared as the data of every tracking request built below.
      Map<String, String> startEvent = Collections.singletonMap("kind", "studio_server_start");
      // The stream runs in parallel, so reports for different app keys go out in no fixed order,
      // but forEach returns only after all of them have been issued.
      Stream.of(EventTrackAppKeyEnum.values())
          .parallel()
          .map(EventTrackAppKeyEnum::getAppKey)
          .map(appKey -> EventTrackRequest.builder().appKey(appKey).data(startEvent).build())
          .forEach(eventTrackService::report);
      log.info("Server Web and IoC container has started");
      ApplicationStatusRequest request = ApplicationStatusRequest.builder()
          .distribution(envService.getDistribution())
          .environment(envService.getEnv())
          .build();
      // The argument is evaluated even when debug logging is off, so this call always upserts the
      // status row.
      log.debug("current application status: {}", applicationStatusService.applicationStatus(request));
    } catch (Exception e) {
      log.error("log error", e);
    }
  }
}
