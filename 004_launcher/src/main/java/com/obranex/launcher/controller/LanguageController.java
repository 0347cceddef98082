/*
 * Serves the launcher's language mappings from LanguageService as a success-wrapped list on GET
 * languages.
 */
package com.obranex.launcher.controller;

import com.obranex.launcher.response.BaseResponse;
import com.obranex.launcher.response.LangugageMappingResponse;
import com.obranex.launcher.service.LanguageService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * LanguageController.
 */
@RestController
public class LanguageController {

    @Resource
    private LanguageService languageService;

    /**
     * 国际化.
     */
    @GetMapping("languages")
    BaseResponse<List<LangugageMappingResponse>> languageMappings() {
        // Takes no parameters, so the service alone decides which mappings are returned.
        return BaseResponse.success(languageService.languageMappings());
    }
}
