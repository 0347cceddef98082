/*
 * Hands out the injected root node as the strategy tree's entry handler and defines the context
 * type passed down the tree.
 */
package top.dorlavel.wrench.design.framework.service.tree.factory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.stereotype.Service;

import top.dorlavel.wrench.design.framework.model.tree.TreeReq;
import top.dorlavel.wrench.design.framework.model.tree.TreeRes;
import top.dorlavel.wrench.design.framework.service.tree.node.RootNode;
import top.dorlavel.wrench.design.framework.tree.StrategyHandler;

/**
 * @description 策略树工厂:从根节点进入
 */
@Service
public class DefaultTreeTestFactory {

    private final RootNode rootNode;

    public DefaultTreeTestFactory(RootNode rootNode) {
        this.rootNode = rootNode;
    }

    /**
     * Always the same root bean; callers make their own DynamicContext for each call.
     */
    public StrategyHandler<TreeReq, DynamicContext, TreeRes> strategyHandler() {
        return rootNode;
    }

    /**
     * 树的上下文
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class DynamicContext {
        /**
         * Mutable through Lombok setters, so a node can leave a value for the nodes after it.
         */
        private String field;
    }
}
