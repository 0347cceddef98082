/*
 * Holds shared, prebuilt JSONBeans replies and their serialized text, so handlers can return a
 * fixed success or failure string without building one per call. Each String constant is computed
 * once, when the interface is initialised, from toString of its matching JSONBeans, so it carries
 * class names as toString writes them.
 */
package com.zw.common.json;

/**
 * JSON响应码常量
 */
public interface JSONString {
	
	JSONBeans _REPONSE_SUCCESS = new JSONBeans(JSONBeans.SUCCESS, "操作成功");
	
	/**
	 * A bare String argument selects the message constructor, so this and the other
	 * single-argument replies get code 2.
	 */
	JSONBeans _REPONSE_FAILURE = new JSONBeans("操作失败");
	
	JSONBeans _REPONSE_ERROR = new JSONBeans("错误数据");
	
	JSONBeans _REPONSE_YES = new JSONBeans(JSONBeans.SUCCESS, "YES");
	
	JSONBeans _REPONSE_NO = new JSONBeans("NO");
	
	JSONBeans _REPONSE_EXISTS = new JSONBeans("已存在该数据");
	
	JSONBeans _REPONSE_EMPTY = new JSONBeans("无查询数据");
	
	JSONBeans _REPONSE_INPUT_ERROR = new JSONBeans("传入参数错误");
	
	JSONBeans _REPONSE_USED = new JSONBeans("资源正在使用中，请稍后重试");
	
	JSONBeans _REPONSE_PASSWORD = new JSONBeans("用户名或密码错误");
	
	static final String REPONSE_SUCCESS = JSONString._REPONSE_SUCCESS.toString();
	
	static final String REPONSE_FAILURE = JSONString._REPONSE_FAILURE.toString();
	
	static final String REPONSE_ERROR = JSONString._REPONSE_ERROR.toString();
	
	static final String REPONSE_YES = JSONString._REPONSE_YES.toString();
	
	static final String REPONSE_NO = JSONString._REPONSE_NO.toString();
	
	static final String REPONSE_EXISTS = JSONString._REPONSE_EXISTS.toString();
	
	static final String REPONSE_EMPTY = JSONString._REPONSE_EMPTY.toString();
	
	static final String REPONSE_INPUT_ERROR = JSONString._REPONSE_INPUT_ERROR.toString();
	
	static final String REPONSE_USED = JSONString._REPONSE_USED.toString();
	
	static final String REPONSE_PASSWORD = JSONString._REPONSE_PASSWORD.toString();
	
}
