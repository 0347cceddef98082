/*
 * Starts the client monitor, points SqliteDB at a .pgedb folder under the user's home directory,
 * sets UTF-8 file encoding and then boots the Spring context with scheduling enabled.
 */
package com.obranex.launcher;

import com.obranex.launcher.service.Monitor;
import com.obranex.lib.smith.sqlite.SqliteDB;

import java.io.File;

import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@Slf4j
@SpringBootApplication
@EnableScheduling
public class BootStrapApplication {

    /**
     * 主方法
     */
    public static void main(String[] args) {
        // 启动监控程序
        Monitor.monitorClientProcess(args);

        // Set before SpringApplication.run so beans using SqliteDB during startup find this
        // folder.
        SqliteDB.dir = new File(System.getProperty("user.home"), ".pgedb");

        System.setProperty("file.encoding", "UTF-8");
        SpringApplication.run(BootStrapApplication.class, args);
    }

}
