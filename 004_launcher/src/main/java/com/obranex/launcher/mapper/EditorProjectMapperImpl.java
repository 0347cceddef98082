/*
 * Spring bean that implements EditorProjectMapper by copying properties by hand, and gives null
 * for a null input. Both project-to-response overloads use the response builder. Only the
 * BaseEditorProject overload sets version and a formatted modifiedDateTime, so an EditorProject
 * maps to a response with just name and path.
 */
package com.obranex.launcher.mapper;

import com.obranex.launcher.bo.BaseEditorProject;
import com.obranex.launcher.entity.EditorProject;
import com.obranex.launcher.request.EditorProjectRequest;
import com.obranex.launcher.response.EditorProjectResponse;

import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Component;

/**
 * EditorProjectMapperImpl
 */

@Component
public class EditorProjectMapperImpl implements EditorProjectMapper {

    /**
     * DateTimeFormatter is immutable and thread-safe, so one instance is shared by every call on
     * this singleton bean.
     */
    private final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    @Override
    public EditorProjectResponse map(EditorProject editorProject) {
        if ( editorProject == null ) {
            return null;
        }

        EditorProjectResponse.EditorProjectResponseBuilder editorProjectResponse = EditorProjectResponse.builder();

        // Only name and path are copied from EditorProject. version and modifiedDateTime stay
        // unset on the response.
        editorProjectResponse.name( editorProject.getName() );
        editorProjectResponse.path( editorProject.getPath() );

        return editorProjectResponse.build();
    }

    @Override
    public EditorProject map(EditorProjectRequest request) {
        if ( request == null ) {
            return null;
        }

        EditorProject editorProject = new EditorProject();

        // Only name and path move from the request into the new entity.
        editorProject.setName( request.getName() );
        editorProject.setPath( request.getPath() );

        return editorProject;
    }

    @Override
    public EditorProjectResponse map(BaseEditorProject editorProject) {
        if ( editorProject == null ) {
            return null;
        }

        EditorProjectResponse.EditorProjectResponseBuilder editorProjectResponse = EditorProjectResponse.builder();

        // A null time leaves modifiedDateTime unset rather than formatting it. Formatting needs a
        // value that has both date and time fields, and throws otherwise.
        if ( editorProject.getModifiedDateTime() != null ) {
            editorProjectResponse.modifiedDateTime( dateTimeFormatter.format( editorProject.getModifiedDateTime() ) );
        }
        editorProjectResponse.name( editorProject.getName() );
        editorProjectResponse.path( editorProject.getPath() );
        editorProjectResponse.version( editorProject.getVersion() );

        return editorProjectResponse.build();
    }
}
