package top.dorlavel.wrench.design.framework.model.link.singleton;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 单例设计模式入参
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class LogicSingletonReq {

    /**
     * 是否加锁
     * 0：不加锁
     * 1：加锁
     */
    private Boolean switchControl = false;
}
