package com.obranex.launcher.constant;

/**
 * RemoteUrls.
 */
public final class RemoteUrls {

    /**
     * 构建版本分发
     * <p>request: json<p/>
     * <p>response: json</p>
     */
    public static final String VERSION_DISTRIBUTE = "mw/hotfix/common/api/versionDistribute";

    /**
     * 获取所有可下载的资源信息
     * <p>request: get parameters</p>
     * <p>response: json</p>
     */
    public static final String ALL_RESOURCE_PACKAGES = "resource/Shipping/ListVersions";

    /**
     * 获取每个资源下载所需要参数
     * <p>request: get parameters</p>
     * <p>response: json</p>
     * <p>third request</p>
     */
    public static final String RESOURCE_OSS = "resource/Shipping/Res";

    /**
     * 更新资源版本
     * <p>request: get parameters</p>
     * <p>response: json</p>
     */
    public static final String RESOURCE_VERSION = "resource/Shipping/GetVersion";

    /**
     * 查询资源包文件
     * <p>request: json</p>
     * <p>response: json</p>
     */
    public static final String EDITOR_TEMPLATES = "resource/game/template/editor/listScroll";

    /**
     * 日志
     * <p>request: json</p>
     * <p>response: void</p>
     */
    public static final String LOG_STORE = "launcher/log/store";

    /**
     * tai get resource.
     * <p>request: json</p>
     * <p>response: json</p>
     */
    public static final String TAI_GET_RESOURCE = "ttai/v1/item/get";

    /**
     * These are relative paths with no leading slash. Several are also this launcher's own routes
     * in ResourcesController, so editing one moves the local endpoint as well as the remote call.
     */
    public static final String LOG_LAUNCHER_VERSION = "launcher/log/version";

    /**
     * 根据token查用户信息
     */
    public static final String USER_INFO = "user/v2/base/info/query";

    /**
     * 编辑器版本列表
     */
    public static final String EDITOR_LIST = "common-conf/api/v1/editor-version/listEditorVersion";

    /**
     * 根据游戏id获取模版游戏id
     */
    public static final String TEMPLATE_GAME = "gameServer/scene/tempGame";

    /**
     * 国际化
     */
    public static final String INTERNATIONALITY_MAPPING = "unify-kv/api/v1/multi-Language/getLauncherLanguage";

    /**
     * Holds constants only. The throw blocks instantiation, reflection included.
     */
    private RemoteUrls() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
