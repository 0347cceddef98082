/*
 * Leaf of the rule decision tree test. apply turns the DynamicContext field into a successful
 * TreeRes, and get names no next handler. It is reached from TestNode, which writes the field
 * before routing, so on the normal path the response carries TestNode's message.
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
 * @description 末尾节点组装数据
 */

@Service
public class EndNode extends AbstractTestSupport<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> {
    private static final Logger log = LoggerFactory.getLogger(EndNode.class);
    @Override
    public TreeRes apply(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象规则决策树-末尾节点-返回值组装");
        // Result is true on the normal path; resultStr carries the field TestNode set, or
        // null if this node is reached without TestNode.
        return TreeRes.builder().result(true).resultStr(dynamicContext.getField()).build();
    }

    @Override
    public StrategyHandler<TreeReq, DefaultTreeTestFactory.DynamicContext, TreeRes> get(TreeReq requestParameter, DefaultTreeTestFactory.DynamicContext dynamicContext) throws Exception {
        // get reports no successor by returning null. apply here does not call router, so nothing
        // in this class calls this method.
        log.info("抽象规则决策树-末尾节点流转-无下一节点");
        return null;
    }
}
