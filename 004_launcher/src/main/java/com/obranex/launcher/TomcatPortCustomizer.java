/*
 * Picks the embedded Tomcat port at startup: the configured server.port if nothing listens on it,
 * otherwise a free port from 8000 to 10000. Availability comes from parsing netstat output on
 * Windows and lsof output elsewhere, run through CmdTools. The chosen port is kept in the static
 * PORT and, when a home-directory lock file is obtained, written as "port" to server_config.toml.
 */
package com.obranex.launcher;

import com.obranex.launcher.service.CmdTools;
import com.obranex.launcher.service.FileService;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.server.WebServerFactoryCustomizer;
import org.springframework.stereotype.Component;
import org.springframework.util.SocketUtils;

@Slf4j
@Component
public class TomcatPortCustomizer implements WebServerFactoryCustomizer<TomcatServletWebServerFactory> {
    private static final Logger logger = LoggerFactory.getLogger(TomcatPortCustomizer.class);
    private static final FileService fs = new FileService();

    /**
     * Holds the port Tomcat was actually given; it is 0 until customize has run.
     */
    public static int PORT;

    @Value("${server.port:8080}")
    private volatile Integer webPort;

    @Override
    public void customize(TomcatServletWebServerFactory factory) {
        // 首先，获取文件锁
        boolean locked = fs.LockFile(Paths.get(System.getProperty("user.home"), "file.lock").toString());
        String port_file = Paths.get(System.getProperty("user.home"), "server_config.toml").toString();

        Map<String, Object> map = new HashMap<>();
        // 检查目标端口是否可用，如果不可用，则随机分配一个可用的端口
        if (isPortAvailable(webPort)) {
            factory.setPort(webPort);
            PORT = webPort;

            map.put("port", webPort);
            if (locked) {
                // 写入端口到文件
                fs.writeToml(port_file, map);
            }
        } else {
            // With the configured port busy, SocketUtils returns a random free port in this range,
            // and that value goes to both PORT and the file.
            int randomPort = SocketUtils.findAvailableTcpPort(8000, 10000);
            logger.warn("Port {} is already in use, switch to port {}.", webPort, randomPort);
            factory.setPort(randomPort);
            PORT = randomPort;

            map.put("port", randomPort);
        }

        if (locked) {
            // 写入端口到文件
            fs.writeToml(port_file, map);
        }
    }

    // 判断端口是否可用
    public static boolean isPortAvailable(int port) {
        // Any OS name containing "win" takes the netstat path; every other system, not only macOS,
        // uses lsof.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            // Windows
            return portValidOnWindows(port);
        } else {
            // macOS
            return portValidOnMac(port);
        }
    }

    public static boolean portValidOnWindows(int port) {
        String command = "cmd /c netstat -ano | findstr " + port;
        String output = CmdTools.executeCommand(command);
        String[] results = output.split("\n");

        for (String result : results) {
            String[] columns = result.toLowerCase().split("\\s+");
            log.info("{}", Arrays.toString(columns));
            // Empty output splits into one empty string, which lands here and counts as free.
            if (columns.length <= 1) {
                // 要检查的端口不在列表中
                return true;
            }

            String ipPort = columns[2];
            String status = columns[4];

            // Lines where the port shows up only in the remote address or PID are skipped; the
            // first local-address match decides.
            if (ipPort.contains(":" + port)) {
                return !status.contains("listening");
            }
        }

        return true;
    }

    public static boolean portValidOnMac(int port) {
        String command = "lsof -P -n -i :" + port;
        String output = CmdTools.executeCommand(command);
        // No lsof output means no socket uses the port; otherwise only a listening socket makes it
        // busy.
        if ("".equals(output)) {
            return true;
        }
        return !output.contains("(LISTEN)");
    }

}
