package com.obranex.launcher.constant;

/**
 * 编辑器type类型
 */
public enum EditorProjectTypeEnum {

	/**
	 * 不是编辑器项目
	 */
	NOT_PROJECT,
	/**
	 * 多人世界项目
	 */
	MULTI_SCENE_PROJECT,
	/**
	 * 单人插件项目
	 */
	SINGLE_SCENE_PROJECT

}
