package top.dorlavel.wrench.design.framework.tree;

/**
 * @description 策略路由:节点通过get选出下一个节点,router执行它
 */
public abstract class AbstractStrategyRouter<T, D, R> implements StrategyHandler<T, D, R> {

    /**
     * Picks the next node; null means this node is a leaf.
     */
    public abstract StrategyHandler<T, D, R> get(T requestParameter, D dynamicContext) throws Exception;

    /**
     * Runs the node chosen by get; with no next node the result is null.
     */
    public R router(T requestParameter, D dynamicContext) throws Exception {
        StrategyHandler<T, D, R> strategyHandler = get(requestParameter, dynamicContext);
        // router does not catch exceptions. A null result may mean no node was chosen as well as a
        // null answer.
        return strategyHandler == null ? null : strategyHandler.apply(requestParameter, dynamicContext);
    }
}
