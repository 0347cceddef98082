package top.dorlavel.wrench.design.framework.model.link.singleton;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单例设计模式出参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LogicSingletonRes {

    /**
     * 操作结果
     */
    private Boolean result;

    /**
     * 操作结果描述
     */
    private String resultStr;
}
