/*
 * Spring bean that implements ApplicationStatusMapper by copying each property by hand. A null
 * input gives null. The request-to-entity direction fills a new mutable entity through setters,
 * and the entity-to-response direction goes through the response's builder.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;
import com.obranex.launcher.sqlite.ApplicationStatus;

import org.springframework.stereotype.Component;

@Component
public class ApplicationStatusMapperImpl implements ApplicationStatusMapper{

    @Override
    public ApplicationStatus map(ApplicationStatusRequest request) {
        if ( request == null ) {
            return null;
        }

        ApplicationStatus applicationStatus = new ApplicationStatus();

        // The request's version is stored as launcherVersion, and every other property keeps its
        // own name.
        applicationStatus.setLauncherVersion( request.getVersion() );
        applicationStatus.setRole( request.getRole() );
        applicationStatus.setDistribution( request.getDistribution() );
        applicationStatus.setEnvironment( request.getEnvironment() );
        applicationStatus.setLanguage( request.getLanguage() );
        applicationStatus.setGameParkVersion( request.getGameParkVersion() );
        applicationStatus.setEditorVersion( request.getEditorVersion() );
        // Fields that are not set here, such as any id or timestamp the entity may have, keep the
        // values from the no-argument constructor.
        applicationStatus.setEnableCheckConfig( request.getEnableCheckConfig() );

        return applicationStatus;
    }

    @Override
    public ApplicationStatusResponse map(ApplicationStatus entity) {
        if ( entity == null ) {
            return null;
        }

        // The response is immutable-style and is built in one pass. Its version comes back from
        // launcherVersion, which undoes the rename made in the other direction.
        ApplicationStatusResponse.ApplicationStatusResponseBuilder applicationStatusResponse = ApplicationStatusResponse.builder();

        applicationStatusResponse.version( entity.getLauncherVersion() );
        applicationStatusResponse.distribution( entity.getDistribution() );
        applicationStatusResponse.environment( entity.getEnvironment() );
        applicationStatusResponse.role( entity.getRole() );
        applicationStatusResponse.language( entity.getLanguage() );
        applicationStatusResponse.editorVersion( entity.getEditorVersion() );
        applicationStatusResponse.gameParkVersion( entity.getGameParkVersion() );
        applicationStatusResponse.enableCheckConfig( entity.getEnableCheckConfig() );

        return applicationStatusResponse.build();
    }
}
