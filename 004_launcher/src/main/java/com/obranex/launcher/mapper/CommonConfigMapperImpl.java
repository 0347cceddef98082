/*
 * Spring bean that implements CommonConfigMapper by copying properties into a new
 * ServerEditorVersionResponse. A null DTO gives null.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.EditorVersionInfoResultDto;
import com.obranex.launcher.response.ServerEditorVersionResponse;

import org.springframework.stereotype.Component;

@Component
public class CommonConfigMapperImpl implements CommonConfigMapper {

    @Override
    public ServerEditorVersionResponse map(EditorVersionInfoResultDto resultDto) {
        if ( resultDto == null ) {
            return null;
        }

        ServerEditorVersionResponse serverEditorVersionResponse = new ServerEditorVersionResponse();

        // editorVersion is renamed to version, and rnLink to link, on the response.
        serverEditorVersionResponse.setVersion( resultDto.getEditorVersion() );
        serverEditorVersionResponse.setLink( resultDto.getRnLink() );
        // label and remark keep their names. No other DTO property reaches the response.
        serverEditorVersionResponse.setLabel( resultDto.getLabel() );
        serverEditorVersionResponse.setRemark( resultDto.getRemark() );

        return serverEditorVersionResponse;
    }
}
