/*
 * Spring configuration bean exposing a list of editor project save directories through a Lombok
 * getter.
 */
package com.obranex.launcher.configuration;

import java.util.List;

import lombok.Getter;
import org.springframework.context.annotation.Configuration;

@Getter
@Configuration
public class EditorProjectConfig {

    private List<String> editorProjectSaveDirs;
}
