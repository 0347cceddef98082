/*
 * Chooses an event package name from a distribution string and the current OS. Each constant holds
 * a predicate, and packageName returns the value of a constant whose predicate accepts the input.
 */
package com.obranex.launcher.constant;

import com.sun.jna.Platform;

import java.util.function.Predicate;
import java.util.stream.Stream;

public enum EventPackageEnum {

    /**
     * pge for win
     */
    PGE_WIN(
            distribution -> DistributionEnum.isOversea(distribution)
                    && !Platform.isMac(),
            "com.socialplay.pge"
    ),

    /**
     * pge for mac
     */
    PGE_MAC(
            distribution -> DistributionEnum.isOversea(distribution)
                    && Platform.isMac(),
            "com.socialplay.pge.mac"
    ),

    /**
     * koudai
     */
    KOU_DAI(
            DistributionEnum::isDomestic,
            "com.socialplay.koudai"
    )

    ;

    private final Predicate<String> predicate;

    private final String value;

    /**
     * Unlike DistributionEnum.parse there is no default: "oversea" on a non-Mac host selects
     * PGE_WIN, while "abc" matches no predicate and throws IllegalArgumentException.
     */
    private static EventPackageEnum from(String distribution) {
        return Stream.of(EventPackageEnum.values())
                .filter(p -> p.predicate.test(distribution))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException("Invalid distribution: " + distribution));
    }

    public static String packageName(String distribution) {
        return from(distribution).value;
    }

    EventPackageEnum(final Predicate<String> predicate, final String value) {
        this.predicate = predicate;
        this.value = value;
    }
}
