package com.obranex.launcher.dto;

import java.util.LinkedHashMap;

/**
 * 资源包最新版本信息, 原样返回给客户端
 */
public class ResourceVersionResultDto extends LinkedHashMap<String, Object> {
}
