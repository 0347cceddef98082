/*
 * Middle handler of the prototype-style test chain. It logs its inputs, appends "-ces" to the
 * DynamicContext field left by an earlier handler, and returns null, which leaves the result to a
 * later handler.
 */
package top.dorlavel.wrench.design.framework.service.link.prototype.logic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.link.prototype.handler.ILogicHandler;
import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeReq;
import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeRes;
import top.dorlavel.wrench.design.framework.service.link.prototype.factory.DefaultProtoTestRuleLogicFactory;

@Service
public class TestPrototypeRuleLogic02 implements ILogicHandler<LogicPrototypeReq, DefaultProtoTestRuleLogicFactory.DynamicContext, LogicPrototypeRes> {
    private static final Logger log = LoggerFactory.getLogger(TestPrototypeRuleLogic02.class);

    @Override
    public LogicPrototypeRes apply(LogicPrototypeReq requestParameter, DefaultProtoTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象多例链-链路02-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        // This is plain string concatenation, so "ce" becomes "ce-ces". A field that is still null
        // becomes "null-ces" rather than throwing.
        dynamicContext.setField(dynamicContext.getField() + "-ces");
        return null;
    }
}
