/*
 * Joins the three singleton rule links once, at construction, into 01 -> 02 -> 03, and hands out
 * the head link to every caller. The next pointers live in the link beans themselves, so all
 * callers share the one chain. The nested DynamicContext is the context type passed along the
 * links.
 */
package top.dorlavel.wrench.design.framework.service.link.singleton.factory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.link.singleton.AbstractLogicLink;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonReq;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonRes;
import top.dorlavel.wrench.design.framework.service.link.singleton.logic.TestSingletonRuleLogic01;
import top.dorlavel.wrench.design.framework.service.link.singleton.logic.TestSingletonRuleLogic02;
import top.dorlavel.wrench.design.framework.service.link.singleton.logic.TestSingletonRuleLogic03;

/**
 * @description 单例链工厂:把三个单例节点串成 01 -> 02 -> 03
 */
@Service
public class DefaultTestRuleLogicFactory {

    /**
     * Head of the chain; the rest is reached through each link's next pointer.
     */
    private final AbstractLogicLink<LogicSingletonReq, DynamicContext, LogicSingletonRes> logicLink;

    /**
     * The links are singletons holding their own next pointer, so the chain is wired once here.
     */
    public DefaultTestRuleLogicFactory(TestSingletonRuleLogic01 logic01, TestSingletonRuleLogic02 logic02, TestSingletonRuleLogic03 logic03) {
        // appendNext returns its argument, so the second call links 02 to 03, not 01 to 03.
        logic01.appendNext(logic02).appendNext(logic03);
        this.logicLink = logic01;
    }

    /**
     * The same head link for every call; appending to any of these links elsewhere changes the
     * chain for all callers.
     */
    public AbstractLogicLink<LogicSingletonReq, DynamicContext, LogicSingletonRes> openLogicLink() {
        return logicLink;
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
         * Per-call state that each link can read and set, since it is passed along to the next
         * link.
         */
        private String field;
    }
}
