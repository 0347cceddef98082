/*
 * First handler of the prototype-style rule chain test. It logs the request and context, seeds the
 * shared DynamicContext field with "ce", and returns null instead of a result. A later handler
 * such as TestPrototypeRuleLogic02 builds on that seeded value.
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
public class TestPrototypeRuleLogic01 implements ILogicHandler<LogicPrototypeReq, DefaultProtoTestRuleLogicFactory.DynamicContext, LogicPrototypeRes> {
    private static final Logger log = LoggerFactory.getLogger(TestPrototypeRuleLogic01.class);

    @Override
    public LogicPrototypeRes apply(LogicPrototypeReq requestParameter, DefaultProtoTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象多例链-链路01-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        // This overwrites any earlier value, so the field restarts from "ce" on each run through
        // this handler.
        dynamicContext.setField("ce");
        return null;
    }
}
