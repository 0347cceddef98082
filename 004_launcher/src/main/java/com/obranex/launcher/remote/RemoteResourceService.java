package com.obranex.launcher.remote;

import com.obranex.launcher.annotation.RemoteBody;
import com.obranex.launcher.annotation.RemoteClient;
import com.obranex.launcher.annotation.RemoteParam;
import com.obranex.launcher.annotation.RemoteRequestLine;
import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.EditorTemplateDto;
import com.obranex.launcher.dto.EditorTemplateResultDto;
import com.obranex.launcher.dto.EditorVersionInfoResultDto;
import com.obranex.launcher.dto.I18nPackageResultDto;
import com.obranex.launcher.dto.LauncherVersionDto;
import com.obranex.launcher.response.LauncherVersionResponse;
import com.obranex.launcher.dto.ResourceOssResultDto;
import com.obranex.launcher.dto.ResourcePackageVersionResultDto;
import com.obranex.launcher.dto.ResourceVersionResultDto;

import java.util.List;

import org.springframework.http.HttpMethod;

/**
 * @Description: 资源中台
 */
@RemoteClient(key = "resourceManage")
public interface RemoteResourceService {

    /**
     * 获取启动器版本信息
     *
     * @param request
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.POST, url = "mw/hotfix/common/api/versionDistribute")
    BaseResultDto<LauncherVersionResponse> launcherVersion(@RemoteBody LauncherVersionDto request);

    /**
     * 获取编辑器模版信息
     *
     * @param request
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.POST, url = "resource/game/template/editor/listScroll")
    BaseResultDto<EditorTemplateResultDto> editorTemplates(@RemoteBody EditorTemplateDto request);

    /**
     * 根据资源标识获取资源包
     *
     * @param resourceKey
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "resource/Shipping/ListVersions")
    ResourcePackageVersionResultDto allResourcePackages(@RemoteParam String resourceKey);

    /**
     * 获取资源信息
     *
     * @param resourceKey
     * @param version
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "resource/Shipping/Res")
    ResourceOssResultDto getResourceOss(@RemoteParam String resourceKey, @RemoteParam String version);

    /**
     * 获取资源包最新版本信息
     *
     * @param resourceKey
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "resource/Shipping/GetVersion")
    ResourceVersionResultDto getResourceVersion(@RemoteParam String resourceKey);

    /**
     * 获取编辑器引擎版本列表
     *
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "common-conf/api/v1/editor-version/listEditorVersion")
    BaseResultDto<List<EditorVersionInfoResultDto>> getEditorList();

    /**
     * 获取启动器语言包
     *
     * @return
     */
    @RemoteRequestLine(method = HttpMethod.GET, url = "unify-kv/api/v1/multi-Language/getLauncherLanguage")
    BaseResultDto<I18nPackageResultDto> i18nPackage();

}
