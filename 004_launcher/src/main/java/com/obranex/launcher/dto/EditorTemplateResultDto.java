package com.obranex.launcher.dto;

import java.util.LinkedHashMap;

/**
 * 编辑器模版列表 (listScroll 的 data), 原样返回给客户端
 */
public class EditorTemplateResultDto extends LinkedHashMap<String, Object> {
}
