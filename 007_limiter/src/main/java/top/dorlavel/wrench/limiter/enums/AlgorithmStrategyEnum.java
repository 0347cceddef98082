/*
 * Selects which bucket algorithm a limiter uses; each constant maps to its own strategy class.
 */
package top.dorlavel.wrench.limiter.enums;

/**
 * 限流算法类型:令牌桶与漏桶
 */
public enum AlgorithmStrategyEnum {
    TOKEN_BUCKET,
    LEAKY_BUCKET
}
