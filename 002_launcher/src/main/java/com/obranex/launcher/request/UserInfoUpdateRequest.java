/*
 * A Lombok data class wrapping two UserInfoRequest objects, with a builder for setting both sides
 * at once.
 */
package com.obranex.launcher.request;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户信息更新请求: original 为查询条件, target 为更新内容
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class UserInfoUpdateRequest {
    private UserInfoRequest original;
    private UserInfoRequest target;
}
