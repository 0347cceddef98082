/*
 * MapStruct contract, built as a Spring bean, that turns one I18nPackageResultDto.Mapping entry
 * into a LangugageMappingResponse.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.I18nPackageResultDto;
import com.obranex.launcher.response.LangugageMappingResponse;

import org.mapstruct.Mapper;

@Mapper(
        componentModel = "spring"
)
public interface LanguageMapper {
    LangugageMappingResponse map(I18nPackageResultDto.Mapping mapping);
}
