package top.dorlavel.wrench.design.framework.link.singleton;

/**
 * @description 单例责任链:每个节点持有下一个节点,一组单例Bean组成一条链
 */
public abstract class AbstractLogicLink<T, D, R> {

    /**
     * There is one next pointer per instance. Because links are shared singletons, appending to a
     * link rewires every chain that uses it.
     */
    private AbstractLogicLink<T, D, R> next;

    /**
     * Sets the link that follows this one and returns it, so a chain reads a.appendNext(b).appendNext(c).
     */
    public AbstractLogicLink<T, D, R> appendNext(AbstractLogicLink<T, D, R> next) {
        this.next = next;
        return next;
    }

    public abstract R apply(T requestParameter, D dynamicContext) throws Exception;

    /**
     * Hands the request on to the next link; with none left the chain ends with null.
     */
    protected R next(T requestParameter, D dynamicContext) throws Exception {
        // The end of the chain yields null, not an exception.
        return next == null ? null : next.apply(requestParameter, dynamicContext);
    }
}
