/*
 * Turns on Spring WebSocket support and registers a `ServerEndpointExporter`, which hands
 * `@ServerEndpoint` beans such as the `/communication` endpoint to the standard WebSocket
 * container.
 */
package com.obranex.launcher.websocket;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@Configuration
@EnableWebSocket
public class WebSocketConfig {
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
