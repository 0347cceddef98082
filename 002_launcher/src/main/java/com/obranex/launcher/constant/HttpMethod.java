package com.obranex.launcher.constant;

/**
 * 枚举类型，描述了HTTP请求中的方法。
 * <p>
 * 该枚举定义了常用的HTTP请求方法，包括GET、POST、PUT和DELETE。它可以用于处理HTTP请求中不同的方法类型。
 * 每个枚举值代表一种HTTP请求方法：
 * </p>
 * <ul>
 *   <li>GET：通常用于请求获取数据。</li>
 *   <li>POST：通常用于提交数据。</li>
 *   <li>PUT：通常用于更新数据。</li>
 *   <li>DELETE：通常用于删除数据。</li>
 * </ul>
 * <p>
 * 使用方式：
 * </p>
 * <pre>
 * HttpMethod method = HttpMethod.POST;
 * if (method == HttpMethod.POST) {
 *     // 处理POST请求
 * }
 * </pre>
 *
 */
public enum HttpMethod {
	/**
	 * LauncherRequestLine defaults to GET when no method is given, so renaming or removing GET
	 * breaks every annotation that relies on that default.
	 */
	GET, POST, PUT, DELETE;
}
