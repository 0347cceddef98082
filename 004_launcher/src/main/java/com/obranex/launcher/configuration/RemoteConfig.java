/*
 * Builds the HTTP client for outbound remote calls and exposes each remote service interface as a
 * bean backed by a JDK dynamic proxy. The RestTemplate carries the logging interceptor and the
 * configured timeouts. Every proxy hands its method calls to a RemoteInvocationHandler, which gets
 * that RestTemplate, the environment service, the timeout publisher and the key from the
 * interface's RemoteClient annotation. getService reads these beans from the application context
 * captured through the Aware callback.
 */
package com.obranex.launcher.configuration;

import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.handler.RemoteInvocationHandler;
import com.obranex.launcher.interceptor.CustomRemoteLoggingInterceptor;
import com.obranex.launcher.publisher.RequestTimeoutPublisher;
import com.obranex.launcher.remote.RemoteEditorGatewayService;
import com.obranex.launcher.remote.RemoteEventTrackService;
import com.obranex.launcher.remote.RemoteLogStoreService;
import com.obranex.launcher.remote.RemotePlayerService;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.remote.RemoteRuntimeConfigService;
import com.obranex.launcher.service.EnvService;

import java.lang.reflect.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;

import javax.annotation.Resource;
import javax.net.ssl.SSLContext;

import lombok.Data;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContexts;
import org.springframework.beans.BeansException;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
@ConfigurationProperties(prefix = "remote")
@Data
public class RemoteConfig implements ApplicationContextAware {

    /**
     * Read timeout in milliseconds, bound from the remote prefix by relaxed binding (for example
     * remote.read-timeout). The default 3000 becomes a three-second Duration in restTemplate.
     */
    private long readTimeout = 3000L;

    /**
     * Connect timeout in milliseconds, bound the same way and also defaulting to 3000.
     */
    private long connectTimeout = 3000L;

    @Resource
    private CustomRemoteLoggingInterceptor loggingInterceptor;

    /**
     * Set by setApplicationContext; getService needs it to be present before any proxy bean is
     * built.
     */
    private ApplicationContext context;

    @Bean
    public RestTemplate restTemplate() throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        // Builds the TLS context from the runtime's default key and trust material.
        SSLContext sslContext = SSLContexts.createDefault();
        SSLConnectionSocketFactory csf = new SSLConnectionSocketFactory(sslContext);

        CloseableHttpClient httpClient = HttpClients.custom().setSSLSocketFactory(csf).build();

        // The factory wraps the customised Apache client, so the RestTemplate sends its requests
        // through that client.
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();

        requestFactory.setHttpClient(httpClient);
        // The builder applies both timeouts to the supplied factory. The supplier returns the same
        // factory instance on every call, so all requests share one Apache client.
        return new RestTemplateBuilder()
                .interceptors(loggingInterceptor)
                .setReadTimeout(Duration.ofMillis(readTimeout))
                .setConnectTimeout(Duration.ofMillis(connectTimeout))
                .requestFactory(() -> requestFactory).build();
    }

    /**
     * Each service bean is a proxy that implements exactly the requested interface, which is why
     * the cast holds.
     */
    @Bean
    public RemoteLogStoreService remoteLogStoreService() {
        return (RemoteLogStoreService) getService(RemoteLogStoreService.class);
    }

    @Bean
    public RemoteEventTrackService remoteEventTrackService() {
        return (RemoteEventTrackService) getService(RemoteEventTrackService.class);
    }

    @Bean
    public RemoteResourceService remoteResourceService() {
        return (RemoteResourceService) getService(RemoteResourceService.class);
    }

    @Bean
    public RemoteRuntimeConfigService remoteRuntimeConfigService() {
        return (RemoteRuntimeConfigService) getService(RemoteRuntimeConfigService.class);
    }

    @Bean
    public RemotePlayerService remotePlayerService() {
        return (RemotePlayerService) getService(RemotePlayerService.class);
    }

    @Bean
    public RemoteEditorGatewayService remoteEditorGatewayService() {
        return (RemoteEditorGatewayService) getService(RemoteEditorGatewayService.class);
    }

    /**
     * Creates a proxy implementing only interfaceClass, loaded by that interface's class loader.
     * The interface must carry RemoteClient, otherwise remoteClient is null and key() throws. The
     * collaborators are looked up by type, so exactly one RestTemplate, EnvService and
     * RequestTimeoutPublisher bean must be resolvable.
     */
    private Object getService(Class<?> interfaceClass) {
        RemoteClient remoteClient = interfaceClass.getAnnotation(RemoteClient.class);
        return Proxy.newProxyInstance(
                interfaceClass.getClassLoader(),
                new Class[]{interfaceClass},
                new RemoteInvocationHandler(context.getBean(RestTemplate.class), context.getBean(EnvService.class), context.getBean(RequestTimeoutPublisher.class), remoteClient.key())
        );
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.context = applicationContext;
    }
}
