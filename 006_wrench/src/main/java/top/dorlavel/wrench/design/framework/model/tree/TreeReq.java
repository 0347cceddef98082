package top.dorlavel.wrench.design.framework.model.tree;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 树形结构设计模式入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TreeReq {

    /**
     * 是否构建树
     */
    private Boolean switchControl = false;
}
