/*
 * Enumerates two key strategies, each carrying a lowercase string type name.
 */
package top.dorlavel.wrench.limiter.enums;

public enum KeyStrategyEnum {
    COMMON("common"),
    SPEL("spel");
    private final String type;

    KeyStrategyEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
