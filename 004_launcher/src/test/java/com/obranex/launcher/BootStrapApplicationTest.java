/*
 * Checks what the launcher leaves behind after starting in this JVM. This covers the held
 * single-instance lock, the port file, and the runtime config built from TAI and the local
 * hardware. It also covers the start events posted to STUB and the status row served by
 * /application.
 */
package com.obranex.launcher;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.alibaba.fastjson.JSONObject;
import com.obranex.launcher.configuration.ResourceRuntimeConfig;
import com.obranex.launcher.constant.RuntimeConfigTypeEnum;

import java.nio.channels.FileChannel;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;

/**
 * Start-up: single instance, port file, runtime config and start events against the stand-in.
 */
class BootStrapApplicationTest extends LauncherTestBase {

    @Resource
    private ResourceRuntimeConfig resourceRuntimeConfig;

    @Test
    void startsAgainstTheStandIn() throws Exception {
        // one instance: this process holds ~/file.lock; the port it listens on is in ~/server_config.toml
        try (FileChannel lock = FileChannel.open(HOME.resolve("file.lock"), StandardOpenOption.WRITE)) {
            // Within one JVM, tryLock on a region this JVM already locks throws
            // OverlappingFileLockException instead of returning null. The exception therefore
            // shows that the running application holds file.lock.
            assertThatThrownBy(lock::tryLock).isInstanceOf(OverlappingFileLockException.class);
        }
        assertThat(new String(Files.readAllBytes(HOME.resolve("server_config.toml")), StandardCharsets.UTF_8).trim())
                .isEqualTo("port = " + PORT);
        assertThat(TomcatPortCustomizer.PORT).isEqualTo(PORT);

        // ResourceRuntimeConfig: crush limits and the official link from TAI, this machine's hardware
        ResourceRuntimeConfig.ResourceRuntimeInfo crush = resourceRuntimeConfig.getConfig().get(RuntimeConfigTypeEnum.CRUSH);
        // The crush limits, 4 GB of memory and one CPU name, are the values the launcher read from
        // TAI.
        assertThat(crush.getMemory()).isEqualTo(4);
        assertThat(crush.getCpu()).containsExactly("Intel(R) Celeron(R) CPU N3050");
        assertThat(resourceRuntimeConfig.getOfficialLink()).isEqualTo(STUB.url() + "/community/oversea");
        ResourceRuntimeConfig.ResourceRuntimeInfo local = resourceRuntimeConfig.getConfig().get(RuntimeConfigTypeEnum.LOCAL);
        // The LOCAL entry comes from this machine, so only its shape is checked: one non-blank CPU
        // name and a positive memory figure.
        assertThat(local.getCpu()).singleElement().asString().isNotBlank();
        assertThat(local.getMemory()).isPositive();

        // ServerStartRunner: studio_server_start for both app keys, then the application status row
        for (String appKey : new String[]{"cDEwMDM4", "cDEwMDQ1"}) {
            assertThat(STUB.received).anySatisfy(request -> assertThat(request)
                    .startsWith("POST /" + appKey + "/log_main ").contains("\"studio_server_start\""));
        }
        JSONObject ping = JSONObject.parseObject(get("/ping").body());
        assertThat(ping.getInteger("code")).isEqualTo(200);
        JSONObject status = JSONObject.parseObject(get("/application").body()).getJSONObject("data");
        assertThat(status.getString("distribution")).isEqualTo("oversea");
        assertThat(status.getString("environment")).isEqualTo("test");
        assertThat(status.getString("link")).isEqualTo(STUB.url() + "/community/oversea");
        assertThat(status.getString("configResultType")).isEqualTo("recommended");
    }
}
