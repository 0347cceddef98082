/*
 * Builds and sends one HTTP request whose settings come from annotations on a class, its fields
 * and its no-argument methods, then runs it over HttpURLConnection. The setReflect* entry points
 * read each annotated element and fill the shared RequestInfo. Single settings keep the first
 * usable value found, while headers and params gather into sets of values under each key. execute0
 * assembles the final URL from url, or from protocol/domain/path, plus the encoded params, sends
 * the headers and optional body, and wraps the connection in a Response that runs the collected
 * handlers. execute repeats execute0 on redirect statuses while the redirect budget lasts.
 */
package com.obranex.lib.smith.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.PropertyNamingStrategy;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.obranex.lib.smith.easy.EasyString;
import com.obranex.lib.smith.feishu.NamingStrategy;
import com.obranex.lib.smith.net.annotations.FollowRedirects;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestConnectTimeout;
import com.obranex.lib.smith.net.annotations.RequestDomain;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestPath;
import com.obranex.lib.smith.net.annotations.RequestProtocol;
import com.obranex.lib.smith.net.annotations.RequestReadTimeout;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.JsonStd;
import com.obranex.lib.smith.utils.Reflector;
import com.obranex.lib.smith.utils.VarOp;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestImpl {
    private static final Logger log = LoggerFactory.getLogger(RequestImpl.class.getSimpleName());
    /**
     * All request state lives here; its index is derived from this object's hash code, so log
     * lines tagged <index> belong to one request.
     */
    final RequestInfo info = new RequestInfo(this);
    /**
     * Filled by setResponseHandler in the order methods are visited and passed to each Response
     * that execute0 builds, including the ones built for redirects.
     */
    List<ResponseHandler.Builder> responseHandlerBuilders = new LinkedList<>();

    RequestImpl() {
    }

    /**
     * Emits url alone when it is set; otherwise it emits protocol, domain and path. body is only
     * filled by execute0, so before execution the JSON has no body even when bodyStr is set.
     * Timeouts are always written, possibly as null.
     */
    public JSONObject toJson() {
        return VarOp.apply(new JSONObject(), json -> {
            json.put("method", info.method);
            if (EasyString.isEmpty(info.url)) {
                json.put("protocol", info.protocol);
                json.put("domain", info.domain);
                json.put("path", info.path);
            } else {
                json.put("url", info.url);
            }
            if (info.body != null) {
                json.put("body", new String(info.body, StandardCharsets.UTF_8));
            }
            if (!info.headers.isEmpty()) json.put("headers", info.headers);
            if (!info.params.isEmpty()) json.put("params", info.params);
            json.put("connect_timeout", info.connectTimeout);
            json.put("read_timeout", info.readTimeout);
        });
    }

    public String toPrettyString() {
        return JSON.toJSONString(toJson(), SerializerFeature.PrettyFormat);
    }

    /**
     * Only domain and protocol are checked when no url is set; path and method are not required.
     * For example, domain "h" with an empty protocol gives false, while any non-empty url gives
     * true.
     */
    public boolean isComplete() {
        if (EasyString.isEmpty(info.url)) {
            if (EasyString.isEmpty(info.domain)) {
                return false;
            }
            if (EasyString.isEmpty(info.protocol)) {
                return false;
            }
        }
        return true;
    }

    /**
     * These small interfaces let lambdas throw the checked reflection and encoding exceptions that
     * java.util.function types cannot.
     */
    private interface IReflectGetValue<T> {
        T get() throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException;
    }

    private interface IHandle<FROM, TO> {
        TO handle(FROM from) throws UnsupportedEncodingException;
    }

    private interface IObjStatus<T> {
        boolean ready(T o);
    }

    private interface IAnnotationValueGet<A extends Annotation, R> {
        R get(A a);
    }

    // Keeps an already set value; otherwise, if the annotation is present, takes the member's value,
    // falling back to the annotation's own value.
    private static <A extends Annotation, R, AE extends AnnotatedElement> R get(
            R v, AE ae, IReflectGetValue<R> getValue, Class<A> cls, IObjStatus<R> check, IAnnotationValueGet<A, R> getAnnValue
    ) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // check decides what counts as already set: a non-empty string, a positive long or a
        // non-null boolean. Returning early here means the first element that supplies a usable
        // value wins, and later elements cannot override it.
        if (check.ready(v)) {
            return v;
        }
        A a = ae.getAnnotation(cls);
        if (a == null) {
            return v;
        }
        // The member is read only when it carries the annotation, so unannotated fields and
        // methods are never read or invoked.
        v = getValue.get();
        if (check.ready(v)) {
            return v;
        }
        // For example, a field marked @RequestDomain("h") whose value is null yields "h".
        return getAnnValue.get(a);
    }

    private static <A extends Annotation, AE extends AnnotatedElement> void put(
            Class<A> cls, AE ae, String k, IAnnotationValueGet<A, String> getK, IReflectGetValue<Object> getV, IHandle<Object, String> handle, Map<String, Set<String>> dict
    ) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        A a = ae.getAnnotation(cls);
        if (a == null) {
            return;
        }
        Object v = getV.get();
        if (v == null) {
            return;
        }
        String key = getK.get(a);
        if (key.isEmpty()) {
            key = k;
        }
        String text = handle.handle(v);
        if (!dict.containsKey(key)) {
            dict.put(key, new LinkedHashSet<>());
        }
        dict.get(key).add(text);
    }

    /**
     * The same getter feeds all four lookups, but each lookup reads it only when its own
     * annotation is present. Once a url is known, protocol, domain and path are no longer
     * collected.
     */
    private void setUrl(AnnotatedElement ae, IReflectGetValue<String> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        info.url = get(info.url, ae, getValue, RequestUrl.class, EasyString::notEmpty, RequestUrl::value);
        if (EasyString.isEmpty(info.url)) {
            // Protocol and method are taken from the name of the enum constant held by the
            // annotation.
            info.protocol = get(info.protocol, ae, getValue, RequestProtocol.class, EasyString::notEmpty, v -> v.value().name);
            info.domain = get(info.domain, ae, getValue, RequestDomain.class, EasyString::notEmpty, RequestDomain::value);
            info.path = get(info.path, ae, getValue, RequestPath.class, EasyString::notEmpty, RequestPath::value);
        }
    }

    private void setMethod(AnnotatedElement ae, IReflectGetValue<String> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        info.method = get(info.method, ae, getValue, RequestMethod.class, EasyString::notEmpty, v -> v.value().name);
    }

    private void setConnectTimeout(AnnotatedElement ae, IReflectGetValue<Long> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // Only the annotation's own value is converted to milliseconds, for example 5 with a
        // SECONDS unit gives 5000; a Long read from the member is stored as it is.
        info.connectTimeout = get(info.connectTimeout, ae, getValue, RequestConnectTimeout.class, v -> (v != null && v > 0), v -> v.unit().toMillis(v.value()));
    }

    private void setReadTimeout(AnnotatedElement ae, IReflectGetValue<Long> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        info.readTimeout = get(info.readTimeout, ae, getValue, RequestReadTimeout.class, v -> (v != null && v > 0), v -> v.unit().toMillis(v.value()));
    }

    private void setHeader(AnnotatedElement ae, String k, IReflectGetValue<Object> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // Header values become text through String.valueOf, so any object type is accepted.
        put(RequestHeader.class, ae, k, RequestHeader::value, getValue, String::valueOf, info.headers);
    }

    private void setFollowRedirects(AnnotatedElement ae, IReflectGetValue<Boolean> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        info.followRedirects = get(info.followRedirects, ae, getValue, FollowRedirects.class, Objects::nonNull, FollowRedirects::value);
    }

    private void setParam(AnnotatedElement ae, String k, IReflectGetValue<Object> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // Values are URL-encoded as UTF-8 here, so execute0 appends them unchanged; keys are not
        // encoded. For example, "a b" becomes "a+b".
        put(RequestParam.class, ae, k, RequestParam::value, getValue,
                v -> URLEncoder.encode(v.toString(), StandardCharsets.UTF_8.name()),
                info.params);
    }

    private void setBody(Object obj, AnnotatedElement ae, IReflectGetValue<Object> getValue) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        if (info.body != null) {
            return;
        }
        RequestBody body = ae.getAnnotation(RequestBody.class);
        if (body == null) {
            return;
        }
        Object v = getValue.get();
        String log_info = null;
        if (v instanceof String) {
            info.bodyStr = (String) v;
        } else if (v != null) {
            // When @RequestBody leaves naming at its default, the strategy is searched for on the
            // value's class and its superclasses, then on the member itself, then on the owning
            // object's class. If none is found, a null naming is passed to JsonStd.
            if (body.naming() == PropertyNamingStrategy.NeverUseThisValueExceptDefaultValue) {
                NamingStrategy naming = Reflector.Annotation.findFirst(v.getClass(), NamingStrategy.class, Class::getSuperclass);
                if (naming != null) {
                    log_info = String.format("find by value type: %s", naming.value());
                } else if ((naming = ae.getAnnotation(NamingStrategy.class)) != null) {
                    log_info = String.format("find by field: %s", naming.value());
                } else if ((naming = Reflector.Annotation.findFirst(obj.getClass(), NamingStrategy.class)) != null) {
                    log_info = String.format("find by it self: %s", naming.value());
                } else {
                    log_info = "not found";
                }
                info.bodyStr = JsonStd.toString(v, naming);
            } else {
                log_info = String.format("find by @RequestBody: %s", body.naming());
                info.bodyStr = JsonStd.toString(v, body.naming());
            }
            log.debug("<{}> request body naming {}", info.index, log_info);
        }
        // The encoding is recorded even when the value is null; execute0 uses it only when bodyStr
        // is non-empty.
        info.bodyEncoding = body.encoding().charset;
    }

    private void setResponseHandler(Object obj, Method m) {
        ResponseHandle ann = m.getAnnotation(ResponseHandle.class);
        if (ann == null) {
            return;
        }
        this.responseHandlerBuilders.add(new ResponseHandler.Builder(obj, m, ann));
    }

    void setReflectMethod(Object obj, Method m) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        setResponseHandler(obj, m);
        // Only methods without parameters can be invoked to supply values. A method that carries
        // several annotations is invoked once for each of them.
        if (m.getParameterCount() > 0) {
            return;
        }
        // toString is called on the result directly, so a method annotated with a string setting
        // must return non-null.
        IReflectGetValue<String> sGet = () -> m.invoke(obj).toString();

        setUrl(m, sGet);
        setMethod(m, sGet);

        // An annotated timeout method must return a Long, otherwise the cast throws
        // ClassCastException.
        IReflectGetValue<Long> lGet = () -> (Long) m.invoke(obj);

        setConnectTimeout(m, lGet);
        setReadTimeout(m, lGet);

        IReflectGetValue<Object> oGet = () -> m.invoke(obj);

        setHeader(m, m.getName(), oGet);
        setParam(m, m.getName(), oGet);
        setBody(obj, m, oGet);

        IReflectGetValue<Boolean> bGet = () -> (Boolean) m.invoke(obj);

        setFollowRedirects(m, bGet);
    }

    void setReflectField(Object obj, Field f) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // A null field maps to null here, so get falls back to the annotation's own value.
        IReflectGetValue<String> sGet = () -> Objects.toString(f.get(obj), null);

        setUrl(f, sGet);
        setMethod(f, sGet);

        // Timeout fields must hold a Long, since the value is cast.
        IReflectGetValue<Long> lGet = () -> (Long) f.get(obj);

        setConnectTimeout(f, lGet);
        setReadTimeout(f, lGet);

        IReflectGetValue<Boolean> bGet = () -> (Boolean) f.get(obj);

        setFollowRedirects(f, bGet);

        IReflectGetValue<Object> oGet = () -> f.get(obj);

        setHeader(f, f.getName(), oGet);
        setParam(f, f.getName(), oGet);
        setBody(obj, f, oGet);
    }

    void setReflectClass(Class<?> c) throws InvocationTargetException, IllegalAccessException, UnsupportedEncodingException {
        // A class has no value of its own, so every getter returns null and only the annotation
        // values apply; headers, params and body are never taken from the class.
        IReflectGetValue<String> sGet = () -> null;

        setUrl(c, sGet);
        setMethod(c, sGet);
        setFollowRedirects(c, () -> null);
        setConnectTimeout(c, () -> null);
        setReadTimeout(c, () -> null);
    }

    public Response execute() throws IOException {
        // HttpURLConnection is also told to follow redirects, so only statuses it hands back reach
        // the check below.
        Response resp = execute0();
        // redirect statuses, excluding 304 Not Modified and the unused 306
        if (info.isFollowRedirects() && resp.code >= 300 && resp.code <= 307 && resp.code != 306 && resp.code != 304) {
            // The check runs before the decrement, so redirects are followed while maxRedirects is
            // at least zero: a start of 10 allows 11 follow-ups before this error is logged.
            if (info.maxRedirects < 0) {
                log.error("The maximum number of redirects has been exhausted");
                return resp;
            }
            String header = resp.header().get("Location");
            if (header != null) {
                // Location replaces url as given, and execute0 appends the params to it again on
                // the next attempt.
                info.url = header;
                log.debug("<{}> redirect to: {}", info.index, header);
                info.maxRedirects--;
                return execute();
            }
        }
        return resp;
    }

    public Response execute0() throws IOException {
        // Refuses to run on the one thread id registered in Request.
        if (Request.IS_SET_NO_EXECUTE_THREAD_ID) {
            Thread thread = Thread.currentThread();
            if (thread.getId() == Request.NO_EXECUTE_THREAD_ID) {
                String info = String.format("you can not execute request on [%s: %d]", thread.getName(), thread.getId());
                throw new RuntimeException(info);
            }
        }
        if (EasyString.isEmpty(info.url)) {
            info.url = String.format("%s://%s/%s", info.protocol, info.domain, (info.path == null ? "" : info.path));
        }

        info.urlBuilder = new StringBuilder(info.url.length() + 64);
        info.urlBuilder.append(info.url).append(info.url.contains("?") ? '&' : '?');
        for (Map.Entry<String, Set<String>> me : info.params.entrySet()) {
            for (String v : me.getValue()) {
                info.urlBuilder.append(me.getKey()).append('=').append(v).append('&');
            }
        }
        // drops the trailing '&', or the '?' (or '&') added when there are no params
        info.urlBuilder.setLength(info.urlBuilder.length() - 1);

        log.debug("<{}> [{}] {}", info.index, info.method, info.urlBuilder);
        URL url = new URL(info.urlBuilder.toString());
        AutoHosts.push(url.getHost());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Timeouts are applied only when positive; otherwise the connection keeps its defaults.
        if (info.connectTimeout != null && info.connectTimeout > 0) {
            connection.setConnectTimeout(info.connectTimeout.intValue());
            log.debug("<{}> set connect timeout {}", info.index, info.connectTimeout);
        }
        if (info.readTimeout != null && info.readTimeout > 0) {
            connection.setReadTimeout(info.readTimeout.intValue());
            log.debug("<{}> set read timeout {}", info.index, info.readTimeout);
        }
        log.debug("<{}> set follow redirects {}", info.index, info.isFollowRedirects());
        connection.setInstanceFollowRedirects(info.isFollowRedirects());
        connection.setRequestMethod(info.method);
        for (Map.Entry<String, Set<String>> me : info.headers.entrySet()) {
            String k = me.getKey();
            Set<String> vs = me.getValue();
            for (String v : vs) {
                // Values are added rather than set, so several values for one key are all sent.
                connection.addRequestProperty(k, v);
            }
            log.debug("<{}> headers: {} = {}", info.index, k, vs);
        }
        connection.setDoInput(true);
        // The body bytes are encoded here, from bodyStr with bodyEncoding. Opening the output
        // stream connects implicitly; without a body, connect() is called explicitly.
        if (EasyString.notEmpty(info.bodyStr)) {
            info.body = info.bodyStr.getBytes(info.bodyEncoding);
            log.debug("<{}> body: {}", info.index, info.bodyStr);
            connection.setDoOutput(true);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(info.body);
                output.flush();
            }
        } else {
            connection.setDoOutput(false);
            connection.connect();
        }

        // Any status outside 200–399 is logged as an error together with the URL, headers and
        // body, and then the registered response handlers run through handle().
        return VarOp.apply(new Response(this, info.index, responseHandlerBuilders, connection), response -> {
            if (response.code >= 200 && response.code < 400) {
                log.debug("<{}> response: {} {}", info.index, response.code, response.message);
            } else {
                log.error("<{}> response: {} {}", info.index, response.code, response.message);
                log.error("<{}> [{}] url: {}", info.index, info.method, info.urlBuilder);
                log.error("<{}> headers: {}", info.index, info.headers);
                if (EasyString.notEmpty(info.bodyStr)) {
                    log.error("<{}> body: {}", info.index, info.bodyStr);
                }
            }
            response.handle();
        });
    }
}
