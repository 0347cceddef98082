/*
 * Pre-serialized FindMeJson replies, built once when the interface is initialised. Success entries
 * put their word in rdata under code 000000. The others carry only rcode and rdesc, since null
 * fields are left out, e.g. {"rcode":"200000","rdesc":"参数错误"}.
 */
package com.zw.common.result;

public interface FindMeConst {

	static final String _SUCCESS = new FindMeJson("success").toString();

	static final String _YES = new FindMeJson("YES").toString();

	static final String _DATA_ERROR = new FindMeJson("100000", "数据错误").toString();

	static final String _PASSWORD = new FindMeJson("100001", "用户名或密码错误").toString();
	
	static final String _INPUT_ERROR = new FindMeJson("200000", "参数错误").toString();
	
	static final String _INPUT_EMPTY = new FindMeJson("200001", "参数不能为空").toString();
	
	static final String _INPUT_VALIDATE = new FindMeJson("200002", "参数校验失败").toString();

	static final String _FAILURE = new FindMeJson("800000", "操作失败").toString();

	static final String _EXISTS = new FindMeJson("800001", "数据已存在").toString();

	static final String _EMPTY = new FindMeJson("800002", "无查询数据").toString();
	
	static final String _PATH_ERROR = new FindMeJson("900004", "无请求地址").toString();
	
}
