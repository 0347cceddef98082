package com.obranex.launcher.constant;

/**
 * Token类型枚举类
 * 用于定义不同类型的Token
 */
public enum TokenTypeEnum {

	/**
	 * 编辑器Token
	 * 用于编辑器相关的所有操作
	 */
	EDITOR("editor"),

	/**
	 * 游戏Token
	 * 用于启动器相关的所有操作
	 */
	GAME("player"),

	/**
	 * P12 Token
	 * 用于p12相关所有操作
	 */
	P12("p12"),

	/**
	 * 通用Token
	 * 用于通用操作
	 */
	UNIVERSAL("universal")
	;

	/**
	 * The type string, not the constant name, is the wire value; GAME maps to "player", so the two
	 * must not be treated as interchangeable.
	 */
	private final String type;

	TokenTypeEnum(final String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
