/*
 * Runs its handlers in list order and returns the first non-null result, or null when every
 * handler returns null or the list is empty. Since it is an ILogicHandler itself, one chain can be
 * placed as a step inside another.
 */
package top.dorlavel.wrench.design.framework.link.prototype;

import java.util.List;

import top.dorlavel.wrench.design.framework.link.prototype.handler.ILogicHandler;

/**
 * @description 多例责任链:每次调用新建一条链,按顺序执行处理器,直到某个处理器返回结果
 */
public class LogicHandlerChain<T, D, R> implements ILogicHandler<T, D, R> {

    private final List<ILogicHandler<T, D, R>> handlers;

    public LogicHandlerChain(List<ILogicHandler<T, D, R>> handlers) {
        this.handlers = handlers;
    }

    @Override
    public R apply(T requestParameter, D dynamicContext) throws Exception {
        for (ILogicHandler<T, D, R> handler : handlers) {
            R result = handler.apply(requestParameter, dynamicContext);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
