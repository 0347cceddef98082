/*
 * Dynamic log field holding a String value; equality compares both key and value.
 */
package com.obranex.lib.smith.log.field;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class StringField extends Field {
    private final String value;

    public StringField(String key, String value) {
        super(key);
        this.value = value;
    }
}
