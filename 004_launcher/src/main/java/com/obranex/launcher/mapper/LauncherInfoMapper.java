/*
 * MapStruct contract, built as a Spring bean, for LauncherInfo records. It maps the record to the
 * response, and the request to the record with environment renamed to env. Unmapped properties are
 * ignored.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.request.LauncherInfoRequest;
import com.obranex.launcher.response.LauncherInfoResponse;
import com.obranex.launcher.sqlite.LauncherInfo;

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
public interface LauncherInfoMapper {

    LauncherInfoResponse map(LauncherInfo launcherInfo);

    /**
     * The request calls it environment and the record calls it env. The response side needs no
     * rename because both use env.
     */
    @Mapping(
            source = "environment",
            target = "env"
    )
    LauncherInfo map(LauncherInfoRequest request);
}
