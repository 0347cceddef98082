/*
 * Branch point of the rule decision tree test. apply logs and returns the inherited router's
 * result. get reads switchControl from the request to pick the next handler: ErrorNode when it is
 * true, TestNode otherwise. Both successors are injected through the constructor and kept in final
 * fields.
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
 * @description 开关节点，路由的入口
 */

@Service
public class SwitchNode extends AbstractTestSupport<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> {

    private static final Logger log = LoggerFactory.getLogger(SwitchNode.class);

    private final TestNode testNode;

    private final ErrorNode errorNode;

    @Override
    public TreeRes apply(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-开关节点路由节点");
        return router(requestParameter, dynamicContext);
    }

    @Override
    public StrategyHandler<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> get(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        Boolean switchControl = requestParameter.getSwitchControl();
        // Boolean.TRUE.equals treats null the same as false. A request with no switchControl
        // therefore goes to TestNode instead of failing on unboxing, and only an explicit true
        // selects ErrorNode.
        if(Boolean.TRUE.equals(switchControl)) {
            log.info("抽象规则决策树-开关节点流转-下一节点-错误节点:{}", errorNode);
            return errorNode;
        }
        log.info("抽象规则决策树-开关节点流转-下一节点-测试业务节点:{}", testNode);
        return testNode;
    }

    public SwitchNode(TestNode testNode, ErrorNode errorNode) {
        this.testNode = testNode;
        this.errorNode = errorNode;
    }
}
