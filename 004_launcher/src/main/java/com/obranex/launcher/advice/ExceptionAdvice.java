/*
 * Turns any exception escaping a @RestController into a BaseResponse whose code field is 500,
 * logging the full stack trace first.
 */
package com.obranex.launcher.advice;

import com.obranex.launcher.response.BaseResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@ControllerAdvice(annotations = RestController.class)
public class ExceptionAdvice {

    @ExceptionHandler(value = Exception.class)
    @ResponseBody
    public BaseResponse<?> exceptionHandler(final Exception exception) {
        log.error("Exception occurred", exception);
        // A null or empty exception message is replaced by the reason phrase "Internal Server
        // Error", so the response always carries some text.
        String message = StringUtils.isEmpty(exception.getMessage()) ? HttpStatus.INTERNAL_SERVER_ERROR.getReasonPhrase() : exception.getMessage();

        return BaseResponse.builder()
                .code(HttpStatus.INTERNAL_SERVER_ERROR.value())
                .message(message)
                .build();
    }

}
