/*
 * Maps each project status to a fixed integer code, which getCode returns.
 */
package com.obranex.launcher.constant;

/**
 * 项目状态
 */
public enum EditorProjectStatusEnum {

	NORMAL(1),
	NOT_SHOW(2);

	private final int code;

	EditorProjectStatusEnum(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
