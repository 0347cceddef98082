/*
 * Holds relative request paths as string constants, each written without a leading slash or host.
 * Every field is a static final String set from a literal, so each is a compile-time constant.
 * That lets it serve as an annotation value, such as the url of LauncherRequestLine. It is also
 * copied into each class that references it at build time, so a changed value reaches callers only
 * after they are rebuilt. INTERNATIONALITY_MAPPING and REMOTE_LANGUAGES hold the same path string.
 * Case is kept exactly as written, so the resource/Shipping paths and resource/shipping/versions
 * are distinct strings.
 */
package com.obranex.launcher.constant;

/**
 * 系统中常用的URL路径定义类。
 * <p>
 * 提供了常见请求路径的常量，避免硬编码路径。
 * 该类为工具类，不可实例化。
 * </p>
 *
 *
 * <p>使用方式：</p>
 * <pre>
 * String url = Urls.USER_INFO;
 * </pre>
 */
public final class Urls {

	/**
	 * 版本分发地址
	 */
	public static final String VERSION_DISTRIBUTE = "mw/hotfix/common/api/versionDistribute";

	/**
	 * 获取所有资源包的地址
	 */
	public static final String ALL_RESOURCE_PACKAGES = "resource/Shipping/ListVersions";

	/**
	 * 获取资源OSS客户端URL
	 */
	public static final String RESOURCE_OSS = "resource/Shipping/Res";

	/**
	 * 获取资源版本地址
	 */
	public static final String RESOURCE_VERSION = "resource/Shipping/GetVersion";

	/**
	 * 获取编辑器模板列表滚动地址
	 */
	public static final String EDITOR_TEMPLATES = "resource/game/template/editor/listScroll";


	/**
	 * 用户信息地址
	 */
	public static final String USER_INFO = "user/info";

	/**
	 * 远程获取编辑器列表
	 */
	public static final String EDITOR_LIST = "common-conf/api/v1/editor-version/listEditorVersion";

	/**
	 * 日志存储
	 */
	public static final String LOG_STORE = "launcher/log/store";

	/**
	 * TAI 获取资源
	 */
	public static final String TAI_GET_RESOURCE = "ttai/v1/item/get";

	/**
	 * 远程日志版本
	 */
	public static final String LOG_LAUNCHER_VERSION = "launcher/log/version";

	/**
	 * 远程创建模板游戏本
	 */
	public static final String TEMPLATE_GAME = "gameServer/scene/tempGame";


	/**
	 * 日志采集
	 */
	public static final String EVENT_TRACK = "post/eventTrac/message";

	/**
	 * 应用启动相关接口
	 */
	public static final String APPLICATION = "application";

	/**
	 * 国际化远程KV
	 */
	public static final String INTERNATIONALITY_MAPPING = "unify-kv/api/v1/multi-Language/getLauncherLanguage";

	/**
	 * 工作室 相关信息
	 */
	public static final String STUDIO = "studio";

	/**
	 * 停止服务地址
	 */
	public static final String SERVER_SHUTDOWN = "server/exit";

	/**
	 * 获取启动器信息（v1）
	 */
	public static final String V1_LAUNCHER_INFO = "v1/launcher/info";

	/**
	 * 获取启动器信息
	 */
	public static final String LAUNCHER_INFO = "launcher/info";

	/**
	 * AB 获取远程 FeatureFlag 开关
	 */
	public static final String FEATURE_FLAG_AB = "feature/v4/getConfig";

	/**
	 * 清理token
	 */
	public static final String TOKEN_INFO_CLEAR = "token/info/clear";

	/**
	 * 获取所有地址
	 */
	public static final String ALL_PATH_INFO = "launcher/path/info/all";

	/**
	 * 删除启动器包信息
	 */
	public static final String LAUNCHER_INFO_DELETE = "launcher/delete/info";

	/**
	 * 刷新 Token
	 */
	public static final String TOKEN_REFRESH = "token/info/refresh";

	/**
	 * 获取 Web 的存储目标
	 */
	public static final String WEB_STORAGE = "web/storage/info";

	/**
	 * 获取 Web Diff 版本
	 */
	public static final String WEB_VERSION_DIFF = "web/version/diff";

	/**
	 * 获取 Web 版本
	 */
	public static final String WEB_VERSION = "web/version";

	/**
	 * 定时任务
	 */
	public static final String RUN_JOB = "run/job";

	/**
	 * 获取启动器信息列表
	 */
	public static final String LAUNCHER_INFO_LIST = "launcher/info/all";

	/**
	 * 获取最新版本
	 */
	public static final String LATEST_VERSION = "launcher/latest/version";

	/**
	 * 获取语言相关
	 */
	public static final String LANGUAGES = "languages";

	/**
	 * 删除编辑器项目
	 */
	public static final String  EDITOR_PROJECT_DELETE = "editor/project/delete";

	/**
	 * 删除项目标签
	 */
	public static final String  EDITOR_PROJECT_TAG_DELETE = "editor/project/tagdelete";

	/**
	 * 获取编辑器项目信息列表
	 */
	public static final String EDITOR_PROJECT_LIST = "editor/project/list";

	/**
	 * 创建编辑器项目
	 */
	public static final String EDITOR_PROJECT_CREATE = "editor/project/create";

	/**
	 * 更新编辑器项目信息
	 */
	public static final String EDITOR_PROJECT_UPDATE = "editor/project/update";

	/**
	 * 导入编辑器项目
	 */
	public static final String EDITOR_PROJECT_IMPORT = "editor/project/import";

	/**
	 * 检查项目是否存在
	 */
    public static final String EDITOR_PROJECT_CHECK = "editor/project/check";

	/**
	 * [远程] 远程国际化
	 */
	public static final String REMOTE_LANGUAGES = "unify-kv/api/v1/multi-Language/getLauncherLanguage";


	/**
	 * 开发者信息
	 */
	public static final String DEVELOPER_INFO = "developer/info";

	/**
	 * 获取版本列表
	 */
	public static final String RESOURCE_SHIPPING_VERSIONS = "resource/shipping/versions";

	/**
	 * 私有构造函数，防止实例化该类。
	 */
	private Urls() {
		// The constructor throws rather than having an empty body, so even a reflective call made
		// after setAccessible fails, with this exception wrapped in InvocationTargetException.
		// Because the class is also final, no subclass can exist either. Every member is therefore
		// reached only through the class name.
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
