package com.obranex.lib.smith.gitlab;

import com.alibaba.fastjson.JSON;
import com.obranex.lib.smith.net.Request;
import com.obranex.lib.smith.net.Response;
import com.obranex.lib.smith.net.annotations.RequestHeader;
import com.obranex.lib.smith.net.annotations.RequestParam;
import com.obranex.lib.smith.net.annotations.RequestUrl;

import java.util.LinkedList;
import java.util.List;

/**
 * Base of the GitLab REST v4 clients. The server address (for example http://127.0.0.1:8929) comes
 * from the system property gitlab.url and the access token from gitlab.token.
 */
public class GitlabClient {
    public static final String URL_PROPERTY = "gitlab.url";
    public static final String TOKEN_PROPERTY = "gitlab.token";

    /**
     * One API call; subclasses give the path after api/v4/.
     */
    public static abstract class Base extends Request {
        protected abstract String urlPath();

        @RequestUrl
        public String url() {
            // Read on every call, so a later change to the property takes effect. If it is unset,
            // the call fails at once with IllegalStateException.
            String server = System.getProperty(URL_PROPERTY);
            if (server == null) {
                throw new IllegalStateException("system property " + URL_PROPERTY + " is not set");
            }
            return String.format("%s/api/v4/%s", server, urlPath());
        }

        @RequestHeader("PRIVATE-TOKEN")
        public String token() {
            // Null when the property is unset; nothing is checked here.
            return System.getProperty(TOKEN_PROPERTY);
        }
    }

    public static abstract class BaseJson extends Base {
        @RequestHeader("Content-Type")
        public String contentType = "application/json; charset=utf-8";
    }

    /**
     * A list call, sent with the page number and page size.
     */
    public static abstract class BasePaged extends Base {
        @RequestParam("page")
        public int page = 1;
        @RequestParam("per_page")
        public int perPage = 20;
    }

    /**
     * Requests page after page until an empty or failed page, or the last of X-Total-Pages.
     */
    protected <T> List<T> pages(BasePaged api, Class<T> cls) {
        List<T> result = new LinkedList<>();
        // Overwrites page on the caller's request object; afterwards it holds the last page asked
        // for.
        for (api.page = 1; ; api.page++) {
            Response response = api.execute();
            // Any 2xx code passes, e.g. 204 / 100 = 2.
            if (response.code / 100 != 2) {
                break;
            }
            List<T> list = JSON.parseArray(response.body().toString(), cls);
            if (list == null || list.isEmpty()) {
                break;
            }
            result.addAll(list);
            // Integer.MAX_VALUE is passed as the fallback for this header.
            if (api.page >= response.header().get("X-Total-Pages", Integer.MAX_VALUE)) {
                break;
            }
        }
        return result;
    }
}
