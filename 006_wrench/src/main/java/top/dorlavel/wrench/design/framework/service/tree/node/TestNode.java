/*
 * Business node of the rule decision tree test. apply writes a result message into the shared
 * DynamicContext field and then returns the inherited router's result. get always names EndNode as
 * the next handler, and EndNode copies that field into the final TreeRes.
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
 * @description 链路测试节点
 */

@Service
public class TestNode extends AbstractTestSupport<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> {

    private static final Logger log = LoggerFactory.getLogger(TestNode.class);

    private final EndNode endNode;

    @Override
    public TreeRes apply(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-业务节点执行逻辑");
        // The field is written before router is called so that EndNode, reached after this node,
        // finds the message. If this line moved after router, EndNode would see whatever the field
        // held before.
        dynamicContext.setField("业务节点执行逻辑结果");
        return router(requestParameter, dynamicContext);
    }

    @Override
    public StrategyHandler<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> get(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-业务节点流转-下一节点-末尾节点:{}", endNode);
        return endNode;
    }

    public TestNode(EndNode endNode) {
        this.endNode = endNode;
    }
}
