/*
 * Entry node of the rule decision tree test. apply logs and returns the inherited router's result
 * for the same request and context. get always names the injected SwitchNode as the next handler,
 * so the switch decides between the error path and the business path.
 */
package top.dorlavel.wrench.design.framework.service.tree.node;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.model.tree.TreeReq;
import top.dorlavel.wrench.design.framework.model.tree.TreeRes;
import top.dorlavel.wrench.design.framework.service.tree.AbstractTestSupport;
import top.dorlavel.wrench.design.framework.service.tree.factory.DefaultTreeTestFactory;
import top.dorlavel.wrench.design.framework.tree.StrategyHandler;

/**
 * @description 根节点
 */

@Service
public class RootNode extends AbstractTestSupport<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> {
    private static final Logger log = LoggerFactory.getLogger(RootNode.class);
    /**
     * This is set once through the constructor and never changed, so get returns the same instance
     * for every request.
     */
    private final SwitchNode switchNode;
    @Override
    public TreeRes apply(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-根节点执行逻辑");
        return router(requestParameter, dynamicContext);
    }

    @Override
    public StrategyHandler<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> get(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-根节点流转-下一节点-开关节点:{}", switchNode);
        return switchNode;
    }

    public RootNode(SwitchNode switchNode) {
        this.switchNode = switchNode;
    }
}
