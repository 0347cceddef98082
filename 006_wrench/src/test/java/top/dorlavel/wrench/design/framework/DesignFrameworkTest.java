package top.dorlavel.wrench.design.framework;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import top.dorlavel.wrench.design.framework.link.prototype.LogicHandlerChain;
import top.dorlavel.wrench.design.framework.link.prototype.handler.ILogicHandler;
import top.dorlavel.wrench.design.framework.model.link.singleton.LogicSingletonReq;
import top.dorlavel.wrench.design.framework.model.tree.TreeReq;
import top.dorlavel.wrench.design.framework.service.link.singleton.factory.DefaultTestRuleLogicFactory;
import top.dorlavel.wrench.design.framework.service.link.singleton.logic.TestSingletonRuleLogic01;
import top.dorlavel.wrench.design.framework.service.tree.factory.DefaultTreeTestFactory;
import top.dorlavel.wrench.design.framework.service.tree.node.EndNode;

class DesignFrameworkTest {

    @Test
    void prototypeChainStopsAtTheFirstAnswerAndGivesNullWhenNoneAnswers() throws Exception {
        ILogicHandler<String, StringBuilder, String> pass = (req, ctx) -> { ctx.append("p"); return null; };
        ILogicHandler<String, StringBuilder, String> answer = (req, ctx) -> req + ctx;
        ILogicHandler<String, StringBuilder, String> unreached = (req, ctx) -> { throw new AssertionError(); };
        List<ILogicHandler<String, StringBuilder, String>> handlers = Arrays.asList(pass, answer, unreached);
        assertThat(new LogicHandlerChain<>(handlers).apply("r", new StringBuilder())).isEqualTo("rp");
        assertThat(new LogicHandlerChain<>(Arrays.asList(pass, pass)).apply("r", new StringBuilder())).isNull();
    }

    @Test
    void linkWithoutNextAndLeafNodeEndWithNull() throws Exception {
        assertThat(new TestSingletonRuleLogic01().apply(new LogicSingletonReq(), new DefaultTestRuleLogicFactory.DynamicContext())).isNull();
        assertThat(new EndNode().router(new TreeReq(), new DefaultTreeTestFactory.DynamicContext())).isNull();
    }
}
