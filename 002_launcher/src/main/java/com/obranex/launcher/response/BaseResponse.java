/*
 * Wraps a launcher API reply in a code, message and data envelope. Its factory methods fill in the
 * code and message so callers only supply data or an error text.
 */
package com.obranex.launcher.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 启动器接口统一返回体: code 200 为成功, 500 为失败
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class BaseResponse<T> {
    private Integer code;
    private String message;
    private T data;

    public static <T> BaseResponse<T> success() {
        // Delegates with null data, so the reply is code 200 with message "success" and no
        // payload.
        return success(null);
    }

    public static <T> BaseResponse<T> success(T data) {
        return BaseResponse.<T>builder().code(200).message("success").data(data).build();
    }

    public static <T> BaseResponse<T> fail() {
        return fail("fail");
    }

    public static <T> BaseResponse<T> fail(String message) {
        // Failures never carry data; the no-argument fail() uses the message "fail".
        return BaseResponse.<T>builder().code(500).message(message).build();
    }
}
