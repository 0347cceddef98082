/*
 * Builds the launcher's language mappings, preferring the remote i18n package and falling back to
 * a JSON file on disk. languageMappings fetches the remote list and passes it through applyRule,
 * which renames keys using the config rules chosen by the current distribution. On success it
 * writes the result to the file at config.languageFilePath() via cached. If the fetch fails or
 * yields nothing, localCachedLanguageMappings parses that same file, so the last good remote list
 * serves as the offline copy. Each mapping is finally converted to a response by the mapper.
 */
package com.obranex.launcher.service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.obranex.launcher.configuration.ApplicationStatusConfiguration;
import com.obranex.launcher.configuration.LanguageConfig;
import com.obranex.launcher.dto.BaseResultDto;
import com.obranex.launcher.dto.I18nPackageResultDto;
import com.obranex.launcher.mapper.LanguageMapper;
import com.obranex.launcher.remote.RemoteResourceService;
import com.obranex.launcher.response.LangugageMappingResponse;
import com.obranex.launcher.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class LanguageServiceImpl implements LanguageService {

    private static final Logger log = LoggerFactory.getLogger(LanguageServiceImpl.class);

    @Resource
    private RemoteResourceService remoteResourceService;

    @Resource
    private LanguageMapper mapper;

    @Resource
    private LanguageConfig config;

    @Resource
    private ApplicationStatusConfiguration applicationStatusConfiguration;

    @Override
    public List<LangugageMappingResponse> languageMappings() {
        // Any exception in the remote call, including a null result or null data, is logged and
        // leaves this list empty, which routes to the local file below.
        List<I18nPackageResultDto.Mapping> languageMappings = new ArrayList<>();
        try {
            BaseResultDto<I18nPackageResultDto> i18nPackageResultDtoBaseResultDto = remoteResourceService.i18nPackage();
            I18nPackageResultDto data = i18nPackageResultDtoBaseResultDto.getData();
            languageMappings.addAll(applyRule(data.getList()));
        } catch (Exception e) {
            log.error("language mapping error", e);
        }

        // An empty remote list is handled the same as a failure, so an empty remote package never
        // overwrites the cached file.
        if (languageMappings.isEmpty()) {
            languageMappings.addAll(localCachedLanguageMappings(config.languageFilePath()));
            log.info("load local languages: {}", config.languageFilePath());
        } else {
            // Only non-empty remote results are written back, keeping the file as the last good
            // copy.
            cached(languageMappings);
            log.info("cached languages: {}", config.languageFilePath());
        }

        return languageMappings.stream().map(mapper::map).collect(Collectors.toList());
    }

    /**
     * Renames mapping keys according to the configured rules for the current distribution.
     */
    private List<I18nPackageResultDto.Mapping> applyRule(List<I18nPackageResultDto.Mapping> origin) {
        // The lookup is built once per call; keys without a rule are kept as the same object,
        // while renamed ones are copied so the incoming mapping is left unmodified.
        Map<String, String> sourceToTargetKeyMap = sourceToTargetRuleMappings();
        List<I18nPackageResultDto.Mapping> newMappings = new ArrayList<>();

        for (I18nPackageResultDto.Mapping mapping : origin) {
            if (sourceToTargetKeyMap.containsKey(mapping.getKey())) {
                String newKey = sourceToTargetKeyMap.get(mapping.getKey());
                newMappings.add(targetMapping(mapping, newKey));
            } else {
                newMappings.add(mapping);
            }
        }

        return newMappings;
    }

    /**
     * Inverts config.getMappings(), keyed by target key with an inner map from distribution to
     * source key, into a source-to-target map for the current distribution; e.g. target "en" ->
     * {"a": "en_US"} with distribution "a" yields "en_US" -> "en". Blank or absent source keys are
     * skipped, and if two targets name the same source key, the later one in iteration order wins.
     */
    private Map<String, String> sourceToTargetRuleMappings() {
        Map<String, Map<String, String>> ruleMappings = config.getMappings();

        Map<String, String> sourceToTargetKeyMap = new HashMap<>();
        for (Map.Entry<String, Map<String, String>> entry : ruleMappings.entrySet()) {
            String targetKey = entry.getKey();
            Map<String, String> regionMap = entry.getValue();
            String sourceKey = regionMap.get(applicationStatusConfiguration.getDistribution());

            if (StringUtils.isNotBlank(sourceKey)) {
                sourceToTargetKeyMap.put(sourceKey, targetKey);
            }
        }

        return sourceToTargetKeyMap;
    }

    /**
     * Spring BeanUtils copies every matching property into a fresh Mapping, then only the key is
     * replaced.
     */
    private I18nPackageResultDto.Mapping targetMapping(I18nPackageResultDto.Mapping original, String newKey) {
        I18nPackageResultDto.Mapping target = new I18nPackageResultDto.Mapping();
        BeanUtils.copyProperties(original, target);
        target.setKey(newKey);
        return target;
    }

    /**
     * Returns an empty list on any read or parse failure, such as a missing file, in which case
     * languageMappings also returns an empty list.
     */
    public List<I18nPackageResultDto.Mapping> localCachedLanguageMappings(String path) {
        try {
            return JsonUtil.parse(FileUtils.getFile(path),
                    new TypeReference<List<I18nPackageResultDto.Mapping>>() {
                    });
        } catch (Exception e) {
            log.error("parse local languages error", e);
        }

        return Collections.emptyList();
    }

    /**
     * Overwrites the file at the configured path, which is the same path
     * localCachedLanguageMappings reads.
     */
    public void cached(List<I18nPackageResultDto.Mapping> languageMappings) {
        JsonUtil.stringify(languageMappings, FileUtils.getFile(config.languageFilePath()));
    }
}
