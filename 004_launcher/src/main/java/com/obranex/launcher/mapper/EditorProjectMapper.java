/*
 * MapStruct contract, built as a Spring bean, that maps editor project entities and requests to
 * and from the response. Unmapped properties are ignored. The BaseEditorProject overload also
 * turns the modification time into text.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.bo.BaseEditorProject;
import com.obranex.launcher.entity.EditorProject;
import com.obranex.launcher.request.EditorProjectRequest;
import com.obranex.launcher.response.EditorProjectResponse;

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
public interface EditorProjectMapper {

    EditorProjectResponse map(EditorProject editorProject);

    EditorProject map(EditorProjectRequest request);

    /**
     * The date-time is written as text with the pattern year-month-day hour:minute:second, down to
     * seconds.
     */
    @Mapping(source = "modifiedDateTime", target = "modifiedDateTime", dateFormat = "yyyy-MM-dd HH:mm:ss")
    EditorProjectResponse map(BaseEditorProject editorProject);
}
