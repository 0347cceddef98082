/*
 * Component whose test method returns fixed text; IndexController names it as a fallbackBean.
 */
package top.dorlavel.wrench.trigger;

import org.springframework.stereotype.Component;

@Component
public class ExceBean {
    public String test() {
        return "异常";
    }
}
