/*
 * Lists two release editions, each with its update-notes link, a localized missing-files message
 * and a language tag. Static helpers map a free-form distribution string onto them.
 */
package com.obranex.launcher.constant;

import java.util.stream.Stream;

public enum DistributionEnum {

    /**
     * 海外版
     */
    OVERSEA("https://docs.product.example/UpdateLog.html",
            "No necessary startup files were found, please check client integrity.\n" +
                    "Close antivirus software and reinstall the client",
            "ENGLISH"),

    /**
     * 国内版
     */
    DOMESTIC("https://docs.product-cn.example/ReleaseNote/ReleaseNote.html",
            "没有找到启动必要文件，请检查客户端完全性。\n" +
                    "关闭杀毒软件重新安装客户端",
            "CHINESE");

    private final String updateLink;
    private final String necessaryMessage;

    private final String language;

    /**
     * Matches constant names ignoring case and falls back to OVERSEA for null or unknown input, so
     * "domestic" gives DOMESTIC and "abc" gives OVERSEA.
     */
    public static DistributionEnum parse(String distribution) {
        return Stream.of(DistributionEnum.values())
                .filter(v -> v.name().equalsIgnoreCase(distribution))
                .findAny()
                .orElse(DistributionEnum.OVERSEA);
    }

    /**
     * Unlike parse there is no fallback here: "abc" parses to OVERSEA yet returns false, and null
     * returns false since equalsIgnoreCase rejects it.
     */
    public static Boolean isOversea(String distribution) {
        return DistributionEnum.OVERSEA.toString().equalsIgnoreCase(distribution);
    }

    public static Boolean isDomestic(String distribution) {
        return DistributionEnum.DOMESTIC.toString().equalsIgnoreCase(distribution);
    }

    DistributionEnum(final String updateLink, final String necessaryMessage, final String language) {
        this.updateLink = updateLink;
        this.necessaryMessage = necessaryMessage;
        this.language = language;
    }

    public String getUpdateLink() {
        return updateLink;
    }

    public String getNecessaryMessage() {
        return necessaryMessage;
    }

    public String getLanguage() {
        return language;
    }
}
