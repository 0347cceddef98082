/*
 * Last link of the singleton-style test chain. Instead of calling next, it logs its inputs and
 * returns a LogicSingletonRes marked successful, with the DynamicContext field as its resultStr.
 */
package top.dorlavel.wrench.design.framework.service.link.singleton.logic;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.link.singleton.AbstractLogicLink;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonReq;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonRes;
import top.dorlavel.wrench.design.framework.service.link.singleton.factory.DefaultTestRuleLogicFactory;

/**
 * @description 最后一个节点进行返回
 */

@Service
public class TestSingletonRuleLogic03 extends AbstractLogicLink<LogicSingletonReq, DefaultTestRuleLogicFactory.DynamicContext, LogicSingletonRes> {
    private static final Logger log = LoggerFactory.getLogger(TestSingletonRuleLogic03.class);

    @Override
    public LogicSingletonRes apply(LogicSingletonReq requestParameter, DefaultTestRuleLogicFactory.DynamicContext dynamicContext) throws Exception {
        log.info("抽象单例链-链路03-执行链路逻辑-入参: {},上下文: {}", requestParameter, dynamicContext);
        // After TestSingletonRuleLogic02 has run on the same context, resultStr holds that link's
        // success message. With no earlier write it is null, yet the result flag stays true.
        return LogicSingletonRes.builder().result(true).resultStr(dynamicContext.getField()).build();
    }
}
