/*
 * Holds one key strategy instance per enum value, filled after injection, and hands out the
 * instance for a requested value.
 */
package top.dorlavel.wrench.limiter.strategy.key;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import top.dorlavel.wrench.limiter.enums.KeyStrategyEnum;
import top.dorlavel.wrench.limiter.strategy.key.impl.CommonKeyStrategy;
import top.dorlavel.wrench.limiter.strategy.key.impl.SpelKeyStrategy;

public class RateLimiterKeyStrategyContext {

    private final Map<KeyStrategyEnum, RateLimiterKeyStrategy> keyGroup = new ConcurrentHashMap<>();

    @PostConstruct
    public void init() {
        // Registration runs via PostConstruct; a lookup made before it finds nothing and returns
        // null.
        keyGroup.put(KeyStrategyEnum.COMMON, new CommonKeyStrategy());
        keyGroup.put(KeyStrategyEnum.SPEL, new SpelKeyStrategy());
    }

    public RateLimiterKeyStrategy getKeyStrategy(KeyStrategyEnum keyStrategy) {
        RateLimiterKeyStrategy strategy = keyGroup.get(keyStrategy);
        // Enum values with no registered instance get the COMMON strategy rather than null.
        return null == strategy ? keyGroup.get(KeyStrategyEnum.COMMON) : strategy;
    }


}
