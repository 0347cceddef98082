package com.obranex.launcher.dto;

import java.util.LinkedHashMap;

/**
 * 模版游戏信息, 原样返回给客户端
 */
public class TemplateGameInfoDto extends LinkedHashMap<String, Object> {
}
