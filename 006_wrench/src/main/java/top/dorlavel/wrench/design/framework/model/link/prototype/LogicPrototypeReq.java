package top.dorlavel.wrench.design.framework.model.link.prototype;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 原型设计模式入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LogicPrototypeReq {

    /**
     * 是否对象传递
     * 0：浅拷贝
     * 1：深拷贝
     */
    private Boolean switchControl = false;
}
