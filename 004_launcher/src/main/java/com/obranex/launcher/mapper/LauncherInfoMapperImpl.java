/*
 * Spring bean that implements LauncherInfoMapper with hand-written property copies, in both
 * directions. A null input gives null. The record-to-response direction copies tag and release
 * note. The request-to-record direction sets the record's env from the request's environment and
 * does not set tag.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.LauncherInfoResponse;
import com.obranex.launcher.sqlite.LauncherInfo;

import org.springframework.stereotype.Component;

@Component
public class LauncherInfoMapperImpl implements LauncherInfoMapper {

    @Override
    public LauncherInfoResponse map(LauncherInfo launcherInfo) {
        if ( launcherInfo == null ) {
            return null;
        }

        LauncherInfoResponse launcherInfoResponse = new LauncherInfoResponse();

        launcherInfoResponse.setDistribution( launcherInfo.getDistribution() );
        launcherInfoResponse.setEnv( launcherInfo.getEnv() );
        launcherInfoResponse.setPath( launcherInfo.getPath() );
        launcherInfoResponse.setType( launcherInfo.getType() );
        launcherInfoResponse.setVersion( launcherInfo.getVersion() );
        launcherInfoResponse.setTag( launcherInfo.getTag() );
        // The status code is set only when it is non-null, so a null code leaves whatever default
        // the response holds.
        if ( launcherInfo.getStatusCode() != null ) {
            launcherInfoResponse.setStatusCode( launcherInfo.getStatusCode() );
        }
        launcherInfoResponse.setVerifyCode( launcherInfo.getVerifyCode() );
        launcherInfoResponse.setReleaseNote( launcherInfo.getReleaseNote() );

        return launcherInfoResponse;
    }

    @Override
    public LauncherInfo map(LauncherInfoRequest request) {
        if ( request == null ) {
            return null;
        }

        LauncherInfo launcherInfo = new LauncherInfo();

        // environment on the request becomes env on the record.
        launcherInfo.setEnv( request.getEnvironment() );
        launcherInfo.setDistribution( request.getDistribution() );
        launcherInfo.setPath( request.getPath() );
        launcherInfo.setVersion( request.getVersion() );
        launcherInfo.setType( request.getType() );
        // The status code is copied without a null check, so a null from the request stays null on
        // the record.
        launcherInfo.setStatusCode( request.getStatusCode() );
        launcherInfo.setVerifyCode( request.getVerifyCode() );
        launcherInfo.setReleaseNote( request.getReleaseNote() );

        return launcherInfo;
    }
}
