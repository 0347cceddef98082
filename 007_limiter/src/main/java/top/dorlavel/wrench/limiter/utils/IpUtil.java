package top.dorlavel.wrench.limiter.utils;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class IpUtil {

    /**
     * The address of the current request's client; "unknown" outside a request, so the limiter
     * key is never null.
     */
    public static String getClientIp() {
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (attributes instanceof ServletRequestAttributes) {
            // This is the address of the socket peer. No forwarded header is read, so behind a
            // proxy it is the proxy's address.
            return ((ServletRequestAttributes) attributes).getRequest().getRemoteAddr();
        }
        return "unknown";
    }

}
