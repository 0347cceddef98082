package top.dorlavel.wrench.design.framework.model.link.prototype;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 *原型设计模式出参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LogicPrototypeRes {

    /**
     * 操作结果
     */
    private Boolean result;

    /**
     * 操作结果描述
     */
    private String resultStr;
}
