package com.obranex.launcher.request;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

/**
 * 编辑器模版请求参数
 *
 */
@ToString
@Builder
@Data
public class EditorTemplateRequest {

	/**
	 * 编辑器版本
	 */
	private String editorVersion;

	/**
	 * 上一页最后一个模版id
	 */
	private Integer lastId;

	/**
	 * 分页size
	 */
	private Integer size;

}
