/*
 * Carries a set of string keys; the set holds each key once.
 */
package com.obranex.lib.smith.repo.asset.dto;

import java.util.Set;

public class OssCheckInfo {
    public Set<String> keys;
}
