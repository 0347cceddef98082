/*
 * A node of the strategy tree, applied to a request and shared context.
 */
package top.dorlavel.wrench.design.framework.tree;

/**
 * @description 策略树节点的处理
 */
public interface StrategyHandler<T, D, R> {

    R apply(T requestParameter, D dynamicContext) throws Exception;

}
