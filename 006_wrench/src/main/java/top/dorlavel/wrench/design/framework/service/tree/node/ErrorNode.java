/*
 * Leaf of the rule decision tree test, reached when SwitchNode sees switchControl set to true.
 * apply ignores the request and context and returns a TreeRes with result false and a fixed error
 * message. get names no next handler.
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
 * @description 错误节点，用于控制流程异常中断
 */

@Service
public class ErrorNode extends AbstractTestSupport<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> {

    private static final Logger log = LoggerFactory.getLogger(ErrorNode.class);

    @Override
    public TreeRes apply(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        // The false result flag is what separates this response from EndNode's, whose result is
        // always true.
        TreeRes res = TreeRes.builder().result(false).resultStr("节点错误").build();
        log.info("抽象规则决策树-错误节点-返回错误值:{}", res);
        return res;
    }

    @Override
    public StrategyHandler<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> get(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        // There is no successor, so this node ends the path just as EndNode does.
        log.info("抽象规则决策树-错误节点流转-无下一节点");
        return null;
    }
}
