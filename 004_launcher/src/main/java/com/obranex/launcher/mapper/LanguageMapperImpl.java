/*
 * Spring bean that implements LanguageMapper, copying key, zh and en into a new response. A null
 * entry gives null.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.I18nPackageResultDto;
import com.obranex.launcher.response.LangugageMappingResponse;

import org.springframework.stereotype.Component;

@Component
public class LanguageMapperImpl implements LanguageMapper {

    @Override
    public LangugageMappingResponse map(I18nPackageResultDto.Mapping mapping) {
        if ( mapping == null ) {
            return null;
        }

        LangugageMappingResponse langugageMappingResponse = new LangugageMappingResponse();

        // Only these three properties are copied, with the same names on both sides.
        langugageMappingResponse.setKey( mapping.getKey() );
        langugageMappingResponse.setZh( mapping.getZh() );
        langugageMappingResponse.setEn( mapping.getEn() );

        return langugageMappingResponse;
    }
}
