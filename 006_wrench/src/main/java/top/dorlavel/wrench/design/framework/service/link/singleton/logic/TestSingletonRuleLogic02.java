/*
 * Middle link of the singleton-style test chain. It logs its inputs, records a success message in
 * the DynamicContext field, and then returns the result of the inherited next call.
 */
package top.dorlavel.wrench.design.framework.service.link.singleton.logic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.link.singleton.AbstractLogicLink;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonReq;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonRes;
import top.dorlavel.wrench.design.framework.service.link.singleton.factory.DefaultTestRuleLogicFactory;

@Service
public class TestSingletonRuleLogic02 extends AbstractLogicLink<LogicSingletonReq, DefaultTestRuleLogicFactory.DynamicContext, LogicSingletonRes> {
    private static final Logger log = LoggerFactory.getLogger(TestSingletonRuleLogic02.class);

    @Override
    public LogicSingletonRes apply(LogicSingletonReq requestParameter, DefaultTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象单例链-链路02-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        // The field is set before next is called, so a later link such as TestSingletonRuleLogic03
        // can read it when it builds its response.
        dynamicContext.setField("链路执行成功");
        return next(requestParameter, dynamicContext);
    }
}
