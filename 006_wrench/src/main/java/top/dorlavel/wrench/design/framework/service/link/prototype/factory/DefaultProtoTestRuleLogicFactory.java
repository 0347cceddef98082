/*
 * Gives out a chain of the three prototype rule handlers in the order 01, 02, 03, built anew on
 * each call, and defines the context type that travels through it. The handlers are injected once
 * and reused by every chain; only the chain object is new. Callers make a DynamicContext and pass
 * it to apply, and each handler gets that same instance.
 */
package top.dorlavel.wrench.design.framework.service.link.prototype.factory;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.link.prototype.LogicHandlerChain;
import top.dorlavel.wrench.design.framework.link.prototype.handler.ILogicHandler;
import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeReq;
import top.dorlavel.wrench.design.framework.model.link.prototype.LogicPrototypeRes;
import top.dorlavel.wrench.design.framework.service.link.prototype.logic.TestPrototypeRuleLogic01;
import top.dorlavel.wrench.design.framework.service.link.prototype.logic.TestPrototypeRuleLogic02;
import top.dorlavel.wrench.design.framework.service.link.prototype.logic.TestPrototypeRuleLogic03;

/**
 * @description 多例链工厂:每次调用新建一条 01 -> 02 -> 03 的链,处理器本身无状态
 */
@Service
public class DefaultProtoTestRuleLogicFactory {

    private final TestPrototypeRuleLogic01 logic01;
    private final TestPrototypeRuleLogic02 logic02;
    private final TestPrototypeRuleLogic03 logic03;

    public DefaultProtoTestRuleLogicFactory(TestPrototypeRuleLogic01 logic01, TestPrototypeRuleLogic02 logic02, TestPrototypeRuleLogic03 logic03) {
        this.logic01 = logic01;
        this.logic02 = logic02;
        this.logic03 = logic03;
    }

    public ILogicHandler<LogicPrototypeReq, DynamicContext, LogicPrototypeRes> openLogicLink() {
        // A new chain each call over the same three handler beans, in fixed order; Arrays.asList
        // gives a fixed-size list, so the chain's handlers cannot be added to.
        return new LogicHandlerChain<>(Arrays.asList(logic01, logic02, logic03));
    }

    /**
     * 链路上下文
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class DynamicContext {
        /**
         * Mutable through Lombok setters, so a handler can write a value that a later handler
         * reads within one call.
         */
        private String field;
    }
}
