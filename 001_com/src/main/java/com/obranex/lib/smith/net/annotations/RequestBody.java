/*
 * Runtime annotation for a type, field or method that carries a fastjson property naming strategy
 * and a text encoding for a request body.
 */
package com.obranex.lib.smith.net.annotations;

import com.alibaba.fastjson.PropertyNamingStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestBody {
    // The default is a marker meaning "look for @NamingStrategy instead".
    PropertyNamingStrategy naming() default PropertyNamingStrategy.NeverUseThisValueExceptDefaultValue;

    // UTF_8 is the default and the only constant, mapped to StandardCharsets.UTF_8.
    Encoding encoding() default Encoding.UTF_8;

    enum Encoding {
        UTF_8(StandardCharsets.UTF_8);

        public final Charset charset;

        Encoding(Charset charset) {
            this.charset = charset;
        }
    }
}
