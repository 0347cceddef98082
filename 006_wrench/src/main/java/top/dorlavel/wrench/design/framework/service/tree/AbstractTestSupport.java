package top.dorlavel.wrench.design.framework.service.tree;

import top.dorlavel.wrench.design.framework.service.tree.factory.DefaultTreeTestFactory;
import top.dorlavel.wrench.design.framework.tree.AbstractStrategyRouter;

/**
 * @description 模拟抽象的超类
 */
public abstract class AbstractTestSupport<T, D, R> extends AbstractStrategyRouter<T, DefaultTreeTestFactory.DynamicContext, R> {
}
