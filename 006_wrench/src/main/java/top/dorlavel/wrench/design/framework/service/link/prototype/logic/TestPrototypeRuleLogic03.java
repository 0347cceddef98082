/*
 * Final handler of the prototype-style test chain. It logs its inputs and turns the DynamicContext
 * field into a LogicPrototypeRes marked successful, so the response carries whatever the earlier
 * handlers wrote.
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
public class TestPrototypeRuleLogic03 implements ILogicHandler<LogicPrototypeReq, DefaultProtoTestRuleLogicFactory.DynamicContext, LogicPrototypeRes> {

    private static final Logger log = LoggerFactory.getLogger(TestPrototypeRuleLogic03.class);

    @Override
    public LogicPrototypeRes apply(LogicPrototypeReq requestParameter, DefaultProtoTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象多例链-链路03-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        String field = dynamicContext.getField();
        // If TestPrototypeRuleLogic01 and 02 ran earlier on the same context, resultStr is
        // "ce-ces". The result flag is true even when the field is null.
        return LogicPrototypeRes.builder().result(true).resultStr(field).build();
    }
}
