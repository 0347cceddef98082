/*
 * Dynamic log field holding an int value; equality compares both key and value.
 */
package com.obranex.lib.smith.log.field;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class NumberField extends Field {
    private final int value;

    public NumberField(String key, int value) {
        super(key);
        this.value = value;
    }
}
