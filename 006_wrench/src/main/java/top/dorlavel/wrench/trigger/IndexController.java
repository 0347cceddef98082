/*
 * Exposes GET endpoints under /index that return fixed success text, each guarded by rate-limiter
 * annotations that differ in key, key strategy, algorithm and fallback target.
 */
package top.dorlavel.wrench.trigger;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import top.dorlavel.wrench.limiter.annotation.IpRateLimiter;
import top.dorlavel.wrench.limiter.annotation.KeyRateLimiter;
import top.dorlavel.wrench.limiter.enums.AlgorithmStrategyEnum;
import top.dorlavel.wrench.limiter.enums.KeyStrategyEnum;

@RestController
@RequestMapping("/index")
public class IndexController {

    /**
     * Fixed key test, ten permits per second with the leaky bucket algorithm; fallbackMethod names
     * test below.
     */
    @KeyRateLimiter(key = "test", permitsPerSecond = 10, algorithmStrategy = AlgorithmStrategyEnum.LEAKY_BUCKET, fallbackMethod = "test")
    @GetMapping("/get")
    public String index() {
        return "获取成功";
    }

    /**
     * Both limiters stacked on one endpoint, each with all default settings.
     */
    @IpRateLimiter
    @KeyRateLimiter
    @GetMapping("/get2")
    public String index2() {
        return "获取成功";
    }

    /**
     * With the SPEL key strategy the key is the expression #userId, which names this method's
     * userId parameter.
     */
    @KeyRateLimiter(key = "#userId", keyStrategy = KeyStrategyEnum.SPEL)
    @GetMapping("/get3/{userId}")
    public String index3(@PathVariable("userId") String userId) {
        return userId + "获取成功";
    }

    @IpRateLimiter(fallbackMethod = "test")
    @GetMapping("/get5")
    public String index5() {
        return "获取成功";
    }

    /**
     * fallbackBean points at ExceBean, whose test method shares its name with the one below.
     */
    @IpRateLimiter(fallbackBean = ExceBean.class, fallbackMethod = "test")
    @GetMapping("/get6")
    public String index6() {
        return "获取成功";
    }

    /**
     * Plain method named by fallbackMethod on /get and /get5; it returns fixed text.
     */
    public String test() {
        return "限流了";
    }
}
