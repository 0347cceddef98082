package com.obranex.lib.smith.log.field;

import lombok.Data;

/**
 * One dynamic field of a log record: a name registered on the log server and its value.
 */
@Data
public abstract class Field {
    private final String key;
}
