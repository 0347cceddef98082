/*
 * MapStruct contract, built as a Spring bean, that maps a remote resource result, including its
 * nested shipping resource list, to ResourceOssResponse.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.ResourceOssResultDto;
import com.obranex.launcher.response.ResourceOssResponse;

import org.mapstruct.Mapper;
import org.mapstruct.ReportingPolicy;

@Mapper(
        componentModel = "spring",
        unmappedSourcePolicy = ReportingPolicy.IGNORE,
        typeConversionPolicy = ReportingPolicy.IGNORE
)
public interface RemoteThirdMapper {

    ResourceOssResponse map(ResourceOssResultDto dto);

}
