/*
 * One step of a prototype chain, given the request and shared context.
 */
package top.dorlavel.wrench.design.framework.link.prototype.handler;

/**
 * @description 多例责任链的处理器:返回null表示继续执行下一个处理器,非null则结束链路
 */
public interface ILogicHandler<T, D, R> {

    R apply(T requestParameter, D dynamicContext) throws Exception;

}
