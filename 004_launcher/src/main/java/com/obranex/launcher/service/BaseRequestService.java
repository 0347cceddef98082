/*
 * Wraps the internal HTTP request library for JSON calls. Each method declares a local Request
 * subclass whose annotations supply the HTTP method, URL, headers, body and response handlers. It
 * then executes that request and returns the first JSONObject result. POST retries up to three
 * times with no wait between attempts. GET also declares a failure handler that returns null.
 */
package com.obranex.launcher.service;

import com.alibaba.fastjson.JSONObject;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.annotations.RequestBody;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestMethod;
import com.obranex.lib.smith.net.annotations.RequestUrl;
import com.obranex.lib.smith.net.annotations.ResponseHandle;
import com.obranex.lib.smith.utils.a.RetryConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BaseRequestService {
  private static final Logger log = LoggerFactory.getLogger(BaseRequestService.class);

  public JSONObject PostRequest(String url, JSONObject body) {
    @RequestMethod(RequestMethod.Type.POST)
    @RetryConfig(waitTime = 0, count = 3)
    class Req extends Request {
      @RequestBody
      public final Object data = body;

      @RequestUrl
      public final String urlPath() {
        return url;
      }

      @RequestHeader("Content-Type")
      public final String contentType = "application/json";

      /**
       * Logs the target URL and the full response body at info level, then passes the body back
       * unchanged.
       */
      @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
      JSONObject on(JSONObject body) {
        log.info("request: {}", urlPath());
        log.info(JSONObject.toJSONString(body));
        return body;
      }
    }
    return new Req().execute().result(JSONObject.class).first();
  }

  public JSONObject GetRequest(String url) {
    @RequestMethod(RequestMethod.Type.GET)
    class Req extends Request {

      @RequestUrl
      public String urlPath() {
        return url;
      }

      /**
       * Logs the URL and the serialized response together in one info line.
       */
      @ResponseHandle(ResponseHandle.Type.SUCCEEDED)
      JSONObject on(JSONObject body) {
        log.info("{} response:\n {}", urlPath(), JSONObject.toJSONString(body));
        return body;
      }

      @ResponseHandle(ResponseHandle.Type.FAILED)
      public String fail(JSONObject body) {
        return null;
      }
    }
    return new Req().execute().result(JSONObject.class).first();
  }


}
