/*
 * Implements a dynamic-proxy handler that turns calls on an annotated interface into REST calls
 * through RestTemplate. invoke reads the method's RemoteRequestLine for the path and HTTP method,
 * and fetches the base URL from EnvService under this handler's key. It then gathers headers,
 * query and path values and a body from the annotated parameters. GET and POST go through get and
 * post, which fill $-marked path segments via variableUrl and turn the JSON reply into the
 * method's generic return type via parseResponse. A ResourceAccessException hands the request to
 * RequestTimeoutPublisher, and the call then returns null.
 */
package com.obranex.launcher.handler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obranex.launcher.annotation.RemoteBody;
import com.obranex.launcher.annotation.RemoteHeader;
import com.obranex.launcher.annotation.RemoteParam;
import com.obranex.launcher.annotation.RemotePathVariable;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.publisher.RequestTimeoutPublisher;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.util.JsonUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.StringUtils;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

@Data
@AllArgsConstructor
public class RemoteInvocationHandler implements InvocationHandler {

    private static final Logger log = LoggerFactory.getLogger(RemoteInvocationHandler.class);

    private final RestTemplate restTemplate;

    private final EnvService envService;

    private final RequestTimeoutPublisher publisher;

    private final String key;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // The base URL is looked up anew on every call under this handler's key rather than stored
        // at construction.
        String domain = envService.getValue(key);

        RemoteRequestLine annotation = method.getAnnotation(RemoteRequestLine.class);

        String url = domain + "/" + annotation.url();
        HttpMethod requestMethod = annotation.method();
        // The full generic type, e.g. List<User> rather than List, is kept so parseResponse can
        // rebuild it.
        Type returnType = method.getGenericReturnType();

        log.debug("method: {}, args: {}", method.getName(), args);

        HttpHeaders headers = headers(method.getParameters(), args);
        // One map holds both RemoteParam and RemotePathVariable values, so a GET later appends
        // every entry as a query parameter, path variables included.
        Map<String, Object> parameters = parameters(method.getParameters(), args);
        Object result = null;
        try {
            if (HttpMethod.GET.equals(requestMethod)) {
                result = get(url, headers, parameters, returnType);
            } else if (HttpMethod.POST.equals(requestMethod)) {
                Object body = body(method.getParameters(), args);
                result = post(url, headers, parameters, body, returnType);
            } else {
                // Only ResourceAccessException is caught below, so this exception for non-GET,
                // non-POST methods reaches the caller.
                throw new RuntimeException("Unsupported request method: " + requestMethod);
            }
        } catch(ResourceAccessException resourceAccessException) {
            // The request is published with the URL it would have used, plus method, headers and
            // body, and result stays null. The body is recomputed and is null when no parameter
            // carries RemoteBody.
            publisher.publishRequestTimeout(HttpMethod.GET.equals(requestMethod) ? queryUrl(url, parameters) : variableUrl(url, parameters), requestMethod, headers, body(method.getParameters(), args));
        }

        return result;
    }

    private HttpHeaders headers(Parameter[] parameters, Object[] args) {

        HttpHeaders httpHeaders = new HttpHeaders();
        // Every request is marked as JSON, even a GET that has no body.
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            RemoteHeader remoteHeader = parameter.getAnnotation(RemoteHeader.class);
            int finalI = i;
            Optional.ofNullable(remoteHeader)
                .map(RemoteHeader::name)
                .ifPresent(headerName -> {
                    // A blank annotation name falls back to the Java parameter name, which is the
                    // declared name only when compiled with -parameters, otherwise arg0, arg1 and
                    // so on. set replaces earlier values, so with duplicate names the later
                    // parameter wins.
                    httpHeaders.set(StringUtils.hasText(headerName) ? headerName : parameter.getName(), args[finalI].toString());
                });
        }

        return httpHeaders;
    }

    private Object body(Parameter[] parameters, Object[] args) {
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            RemoteBody annotation = parameter.getAnnotation(RemoteBody.class);
            if (Objects.nonNull(annotation)) {
                // Only the first RemoteBody parameter is used; null is returned when there is
                // none.
                return args[i];
            }
        }

        return null;
    }

    private Map<String, Object> parameters(Parameter[] parameters, Object[] args) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];
            RemoteParam annotation = parameter.getAnnotation(RemoteParam.class);
            RemotePathVariable pathVariable = parameter.getAnnotation(RemotePathVariable.class);
            Object arg = args[i];

            Optional.ofNullable(annotation)
                .ifPresent(item -> {
                    params.put(StringUtils.hasText(item.name()) ? item.name() : parameter.getName(), arg);
                });
            Optional.ofNullable(pathVariable)
                .ifPresent(item -> {
                    // Path variables are always keyed by the Java parameter name, which must match
                    // the URL placeholder, e.g. a parameter id for ${id}.
                    params.put(parameter.getName(), arg);
                });
        }

        return params;
    }

    private <T> T get(String url, HttpHeaders headers, Map<String, Object> params, Type type) {
        HttpEntity<String> httpEntity = new HttpEntity<>(headers);

        ResponseEntity<String> responseEntity =
            restTemplate.exchange(
                queryUrl(url, params),
                HttpMethod.GET,
                httpEntity,
                String.class
            );

        return parseResponse(type, responseEntity.getBody());
    }

    private String queryUrl(String url, Map<String, Object> params) {
        String parsePathUrl = variableUrl(url, params);
        // fromHttpUrl accepts only http or https URLs, so the base URL from EnvService must carry
        // one of those schemes.
        UriComponentsBuilder uriComponentsBuilder = UriComponentsBuilder.fromHttpUrl(parsePathUrl);

        params.forEach(uriComponentsBuilder::queryParam);
        return uriComponentsBuilder.toUriString();
    }

    private <T> T post(String url, HttpHeaders headers, Map<String, Object> params, Object body, Type type) {
        HttpEntity<Object> httpEntity = new HttpEntity<>(body, headers);

        // params are also passed as URI variables, so RestTemplate expands any {name} placeholders
        // that variableUrl left in place.
        ResponseEntity<String> responseEntity = restTemplate.exchange(
            variableUrl(url, params),
            HttpMethod.POST,
            httpEntity,
            String.class,
            params
        );

        return parseResponse(type, responseEntity.getBody());
    }

    private String variableUrl(String url, Map<String, Object> params) {
        String[] split = url.split("/");

        return Stream.of(split)
            .map(eachPath -> {
                if (eachPath.contains("$")) {
                    // $, { and } are stripped and the rest is the key, so each such segment needs
                    // a matching entry in params.
                    return params.get(eachPath.replace("$", "")
                        .replace("{", "")
                        .replace("}", "")).toString();
                }

                return eachPath;
            })
            .collect(Collectors.joining("/"));
    }

    private <T> T parseResponse(Type type, String responseJson) {
        // A method declared void has the type name "void", so nothing is parsed for it.
        if ("void".equals(type.getTypeName())) {
            return null;
        }

        try {
            // Overriding getType makes the JSON be read into the method's actual generic return
            // type instead of the erased T.
            return JsonUtil.parse(responseJson, new TypeReference<T>() {
                @Override
                public Type getType() {
                    return type;
                }
            });
        } catch (Exception e) {
            // A parse failure is logged with the raw body and becomes a null result rather than an
            // exception.
            log.info("Response parsing error: {}", responseJson);
            return null;
        }
    }

}
