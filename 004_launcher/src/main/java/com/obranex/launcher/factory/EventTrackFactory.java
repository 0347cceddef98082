/*
 * Builds tracking payloads by running three fill steps on one BaseEventTrackDto and then attaching
 * the caller's log data. Hardware and clock details come from SystemInfoUtil, package,
 * environment, version and channel from the status and environment services, and SSO token,
 * developer id, source and wallet from stored tokens, a remote gateway and the user info service.
 * The order matters: fillApplicationStatus blanks the source, and fillUserInfo, which runs after
 * it, may overwrite it.
 */
package com.obranex.launcher.factory;

import com.obranex.launcher.constant.EventPackageEnum;
import com.obranex.launcher.constant.TokenTypeEnum;
import com.obranex.launcher.dto.BaseEventTrackDto;
import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.DeveloperInfoResultDto;
import com.obranex.launcher.remote.RemoteEditorGatewayService;
import com.obranex.launcher.request.TokenInfoRequest;
import com.obranex.launcher.request.UserInfoRequest;
import com.obranex.launcher.request.Web3WalletRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;
import com.obranex.launcher.response.TokenInfoResponse;
import com.obranex.launcher.response.UserInfoResponse;
import com.obranex.launcher.response.Web3WalletAddressResponse;
import com.obranex.launcher.service.ApplicationStatusService;
import com.obranex.launcher.service.EnvService;
import com.obranex.launcher.service.TokenInfoService;
import com.obranex.launcher.service.UserInfoService;
import com.obranex.launcher.util.LocalDateTimeUtil;
import com.obranex.launcher.util.SystemInfoUtil;

import java.util.List;
import java.util.Optional;
import java.util.TimeZone;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class EventTrackFactory {

    private static final Logger log = LoggerFactory.getLogger(EventTrackFactory.class);

    @Resource
    private ApplicationStatusService applicationStatusService;

    @Resource
    private EnvService envService;

    @Resource
    private TokenInfoService tokenInfoService;

    @Resource
    private RemoteEditorGatewayService remoteEditorGatewayService;

    @Resource
    private UserInfoService userInfoService;

    /**
     * 构建埋点数据
     *
     * @param data 日志数据
     * @return 埋点数据
     */
    public BaseEventTrackDto<?> build(Object data) {
        // The payload is typed Object so any log data fits; the wildcard return hides that type
        // from callers.
        BaseEventTrackDto<Object> result = new BaseEventTrackDto<>();
        // 系统信息
        fillSystemInfo(result);
        // 应用状态
        fillApplicationStatus(result);
        // 用户信息
        fillUserInfo(result);
        result.setLog(data);
        return result;
    }

    /**
     * A UNIVERSAL token sets the SSO value, and an EDITOR token is exchanged at the remote gateway
     * for a developer id. The source and wallet lookups sit inside the loop, so they repeat for
     * every token whatever its type: with two tokens they run twice and the last result stays.
     * With no tokens, nothing is set here and source keeps the blank from fillApplicationStatus.
     */
    private void fillUserInfo(BaseEventTrackDto<Object> result) {
        TokenInfoRequest request = new TokenInfoRequest();
        List<TokenInfoResponse> tokenInfoResponses = tokenInfoService.list(request);
        if (CollectionUtils.isNotEmpty(tokenInfoResponses)) {
            tokenInfoResponses.forEach(tokenInfoResponse -> {
                String type = tokenInfoResponse.getType();
                // Each token needs a non-null type, since equals is called on it directly.
                if (type.equals(TokenTypeEnum.UNIVERSAL.getType())) {
                    result.setSso(tokenInfoResponse.getToken());
                } else if (type.equals(TokenTypeEnum.EDITOR.getType())) {
                    BaseResultDto<DeveloperInfoResultDto> baseResultDto
                            = remoteEditorGatewayService.getDeveloperInfo(tokenInfoResponse.getToken());
                    // A null response, data or developer id leaves userId unchanged instead of
                    // failing.
                    Optional.ofNullable(baseResultDto)
                            .map(BaseResultDto::getData)
                            .map(DeveloperInfoResultDto::getDeveloperId)
                            .ifPresent(result::setUserId);
                }

                // 用户来源
                UserInfoRequest userInfoRequest = UserInfoRequest.builder()
                        .distribution(envService.getDistribution())
                        .environment(envService.getEnv())
                        .build();
                UserInfoResponse userInfoResponse = userInfoService.get(userInfoRequest);
                // A missing response or source becomes the empty string; the wallet below follows
                // the same rule.
                result.setSource(Optional.ofNullable(userInfoResponse)
                        .map(UserInfoResponse::getSource)
                        .orElse(""));
                // 用户钱包地址
                Web3WalletAddressResponse web3WalletAddressResponse =
                        userInfoService.get(Web3WalletRequest.builder()
                                .distribution(envService.getDistribution())
                                .environment(envService.getEnv())
                                .build());
                result.setWallet(Optional.ofNullable(web3WalletAddressResponse)
                        .map(Web3WalletAddressResponse::getAddress)
                        .orElse(""));
            });
        }
    }

    /**
     * The status response is read without a null check, so the service must return one. The
     * distribution string is mapped to a package name through EventPackageEnum, while the channel
     * comes from EnvService.
     */
    private void fillApplicationStatus(BaseEventTrackDto<?> result) {
        ApplicationStatusResponse response = applicationStatusService.applicationStatus();
        String distribution = response.getDistribution();
        result.setPackageName(EventPackageEnum.packageName(distribution));
        result.setEnvironment(response.getEnvironment());
        result.setVersion(response.getVersion());
        result.setChannel(envService.getChannel());
        // Starts as blank; fillUserInfo replaces it when at least one token exists.
        result.setSource("");
        log.debug("fill application status: {}", result);
    }

    private void fillSystemInfo(BaseEventTrackDto<?> result) {
        result.setDevice(SystemInfoUtil.deviceId());
        result.setCpu(SystemInfoUtil.getCpuName());
        // GPU names are joined with commas, so two cards named A and B give "A,B".
        result.setGpu(String.join(",", SystemInfoUtil.getGraphicsCardName()));
        result.setMemory(SystemInfoUtil.memoryInfo());
        result.setMainBoard(SystemInfoUtil.boardInfo());
        result.setHardDisk(SystemInfoUtil.hardDiskInfo());
        result.setResolution(SystemInfoUtil.resolution());
        // The timestamp and the JVM default zone id are set together, so the receiver can read the
        // time in local terms.
        result.setTimestamp(LocalDateTimeUtil.nowTimestamp());
        result.setTimezone(TimeZone.getDefault().getID());
        log.debug("fill system info: {}", result);
    }
}
