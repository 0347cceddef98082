/*
 * Entry link of the singleton-style rule chain test. It logs the request and context, changes
 * nothing, and returns whatever the inherited next call produces for the same request and context.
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
public class TestSingletonRuleLogic01 extends AbstractLogicLink<LogicSingletonReq, DefaultTestRuleLogicFactory.DynamicContext, LogicSingletonRes> {
    private static final Logger log = LoggerFactory.getLogger(TestSingletonRuleLogic01.class);

    @Override
    public LogicSingletonRes apply(LogicSingletonReq requestParameter, DefaultTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象单例链-链路01-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        // Passing the same context object on lets later links, such as TestSingletonRuleLogic02,
        // write values that the last link then reads.
        return next(requestParameter, dynamicContext);
    }
}
