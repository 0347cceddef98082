/*
 * MapStruct contract, built as a Spring bean, that converts ApplicationStatusRequest to the
 * ApplicationStatus entity and the entity to ApplicationStatusResponse. Properties with no
 * counterpart are ignored without warnings.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.request.ApplicationStatusRequest;
import com.obranex.launcher.response.ApplicationStatusResponse;
import com.obranex.launcher.sqlite.ApplicationStatus;

import org.mapstruct.Mapper;
import org.mapstruct.MapperConfig;
import org.mapstruct.Mapping;
import org.mapstruct.ReportingPolicy;

@Mapper(
        componentModel = "spring"
)
@MapperConfig(
        unmappedSourcePolicy = ReportingPolicy.IGNORE,
        unmappedTargetPolicy = ReportingPolicy.IGNORE
)
public interface ApplicationStatusMapper {

    /**
     * The request's version fills the entity's launcherVersion, and the next method maps it back
     * to version.
     */
    @Mapping(source = "version", target = "launcherVersion")
    ApplicationStatus map(ApplicationStatusRequest request);

    @Mapping(source = "launcherVersion", target = "version")
    ApplicationStatusResponse map(ApplicationStatus entity);

}
