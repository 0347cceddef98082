/*
 * MapStruct contract, built as a Spring bean, that turns an editor version result from a remote
 * call into the server editor version response. It renames two properties.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.dto.EditorVersionInfoResultDto;
import com.obranex.launcher.response.ServerEditorVersionResponse;

import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;

@Mapper(componentModel = "spring")
public interface CommonConfigMapper {

    @Mappings({
            // editorVersion becomes version, and rnLink becomes link. Other matching names copy as
            // they are.
            @Mapping(source = "editorVersion", target = "version"),
            @Mapping(source = "rnLink", target = "link")
    })
    ServerEditorVersionResponse map(EditorVersionInfoResultDto resultDto);
}
