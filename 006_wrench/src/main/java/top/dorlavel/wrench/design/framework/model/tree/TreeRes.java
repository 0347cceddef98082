package top.dorlavel.wrench.design.framework.model.tree;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 树形结构设计模式出参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TreeRes {

    /**
     * 操作结果
     */
    private Boolean result;

    /**
     * 操作结果描述
     */
    private String resultStr;
}
