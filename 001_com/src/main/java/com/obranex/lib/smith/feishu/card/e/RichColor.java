/*
 * Names the colour tokens a card accepts. Each constant holds the lowercase string that is written
 * out in its place. Constants are still looked up by their Java name, while toString and the
 * public name field give the token. So code that writes a colour through either of them emits
 * strings like "blue-500" rather than "BLUE_500".
 */
package com.obranex.lib.smith.feishu.card.e;

/**
 * Constants are grouped by hue: an unsuffixed base token followed by numbered shades. The Java
 * name and the token do not always share a word, so search by the token string when matching a
 * value taken from card JSON.
 */
public enum RichColor {
    /**
     * Only white has a bg- prefixed form; no other hue offers such a token here.
     */
    BG_WHITE("bg-white"),
    WHITE("white"),
    /**
     * Blue is the one hue with a shade every 50 from 50 to 900. Most others skip steps such as 150
     * and 250, so BLUE_150 exists but GREEN_150 does not.
     */
    BLUE("blue"),
    BLUE_50("blue-50"),
    BLUE_100("blue-100"),
    BLUE_150("blue-150"),
    BLUE_200("blue-200"),
    BLUE_250("blue-250"),
    BLUE_300("blue-300"),
    BLUE_350("blue-350"),
    BLUE_400("blue-400"),
    BLUE_450("blue-450"),
    BLUE_500("blue-500"),
    BLUE_550("blue-550"),
    BLUE_600("blue-600"),
    BLUE_650("blue-650"),
    BLUE_700("blue-700"),
    BLUE_750("blue-750"),
    BLUE_800("blue-800"),
    BLUE_850("blue-850"),
    BLUE_900("blue-900"),
    /**
     * From here on, the constant word and the token word differ for several hues; for example,
     * PINK maps to "carmine". The token is what gets written out.
     */
    PINK("carmine"),
    PINK_50("carmine-50"),
    PINK_100("carmine-100"),
    PINK_200("carmine-200"),
    PINK_300("carmine-300"),
    PINK_350("carmine-350"),
    PINK_400("carmine-400"),
    PINK_500("carmine-500"),
    PINK_600("carmine-600"),
    PINK_700("carmine-700"),
    PINK_800("carmine-800"),
    PINK_900("carmine-900"),
    GREEN("green"),
    GREEN_50("green-50"),
    GREEN_100("green-100"),
    GREEN_200("green-200"),
    GREEN_300("green-300"),
    GREEN_350("green-350"),
    GREEN_400("green-400"),
    GREEN_500("green-500"),
    GREEN_600("green-600"),
    GREEN_700("green-700"),
    GREEN_800("green-800"),
    GREEN_900("green-900"),
    BLUE2("indigo"),
    BLUE2_50("indigo-50"),
    BLUE2_100("indigo-100"),
    BLUE2_200("indigo-200"),
    BLUE2_300("indigo-300"),
    BLUE2_350("indigo-350"),
    BLUE2_400("indigo-400"),
    BLUE2_500("indigo-500"),
    BLUE2_600("indigo-600"),
    BLUE2_700("indigo-700"),
    BLUE2_800("indigo-800"),
    BLUE2_900("indigo-900"),
    GREEN_GREY("lime"),
    GREEN_GREY_50("lime-50"),
    GREEN_GREY_100("lime-100"),
    GREEN_GREY_200("lime-200"),
    GREEN_GREY_300("lime-300"),
    GREEN_GREY_350("lime-350"),
    GREEN_GREY_400("lime-400"),
    GREEN_GREY_500("lime-500"),
    GREEN_GREY_600("lime-600"),
    GREEN_GREY_700("lime-700"),
    GREEN_GREY_800("lime-800"),
    GREEN_GREY_900("lime-900"),
    /**
     * Grey has the widest range. It adds grey-00, grey-950 and grey-1000, which no other hue has,
     * and grey-650, which only blue shares.
     */
    GREY("grey"),
    GREY_00("grey-00"),
    GREY_50("grey-50"),
    GREY_100("grey-100"),
    GREY_200("grey-200"),
    GREY_300("grey-300"),
    GREY_350("grey-350"),
    GREY_400("grey-400"),
    GREY_500("grey-500"),
    GREY_600("grey-600"),
    GREY_650("grey-650"),
    GREY_700("grey-700"),
    GREY_800("grey-800"),
    GREY_900("grey-900"),
    GREY_950("grey-950"),
    GREY_1000("grey-1000"),
    ORANGE("orange"),
    ORANGE_50("orange-50"),
    ORANGE_100("orange-100"),
    ORANGE_200("orange-200"),
    ORANGE_300("orange-300"),
    ORANGE_350("orange-350"),
    ORANGE_400("orange-400"),
    ORANGE_500("orange-500"),
    ORANGE_600("orange-600"),
    ORANGE_700("orange-700"),
    ORANGE_800("orange-800"),
    ORANGE_900("orange-900"),
    PURPLE("purple"),
    PURPLE_50("purple-50"),
    PURPLE_100("purple-100"),
    PURPLE_200("purple-200"),
    PURPLE_300("purple-300"),
    PURPLE_350("purple-350"),
    PURPLE_400("purple-400"),
    PURPLE_500("purple-500"),
    PURPLE_600("purple-600"),
    PURPLE_700("purple-700"),
    PURPLE_800("purple-800"),
    PURPLE_900("purple-900"),
    RED("red"),
    RED_50("red-50"),
    RED_100("red-100"),
    RED_200("red-200"),
    RED_300("red-300"),
    RED_350("red-350"),
    RED_400("red-400"),
    RED_500("red-500"),
    RED_600("red-600"),
    RED_700("red-700"),
    RED_800("red-800"),
    RED_900("red-900"),
    SUNFLOWER("sunflower"),
    SUNFLOWER_50("sunflower-50"),
    SUNFLOWER_100("sunflower-100"),
    SUNFLOWER_200("sunflower-200"),
    SUNFLOWER_300("sunflower-300"),
    SUNFLOWER_350("sunflower-350"),
    SUNFLOWER_400("sunflower-400"),
    SUNFLOWER_500("sunflower-500"),
    SUNFLOWER_600("sunflower-600"),
    SUNFLOWER_700("sunflower-700"),
    SUNFLOWER_800("sunflower-800"),
    SUNFLOWER_900("sunflower-900"),
    /**
     * 蓝绿
     */
    BLUE_GREEN("turquoise"),
    BLUE_GREEN_50("turquoise-50"),
    BLUE_GREEN_100("turquoise-100"),
    BLUE_GREEN_200("turquoise-200"),
    BLUE_GREEN_300("turquoise-300"),
    BLUE_GREEN_350("turquoise-350"),
    BLUE_GREEN_400("turquoise-400"),
    BLUE_GREEN_500("turquoise-500"),
    BLUE_GREEN_600("turquoise-600"),
    BLUE_GREEN_700("turquoise-700"),
    BLUE_GREEN_800("turquoise-800"),
    BLUE_GREEN_900("turquoise-900"),
    RED2("violet"),
    RED2_50("violet-50"),
    RED2_100("violet-100"),
    RED2_200("violet-200"),
    RED2_300("violet-300"),
    RED2_350("violet-350"),
    RED2_400("violet-400"),
    RED2_500("violet-500"),
    RED2_600("violet-600"),
    RED2_700("violet-700"),
    RED2_800("violet-800"),
    RED2_900("violet-900"),
    SKY_BLUE("wathet"),
    SKY_BLUE_50("wathet-50"),
    SKY_BLUE_100("wathet-100"),
    SKY_BLUE_200("wathet-200"),
    SKY_BLUE_300("wathet-300"),
    SKY_BLUE_350("wathet-350"),
    SKY_BLUE_400("wathet-400"),
    SKY_BLUE_500("wathet-500"),
    SKY_BLUE_600("wathet-600"),
    SKY_BLUE_700("wathet-700"),
    SKY_BLUE_800("wathet-800"),
    SKY_BLUE_900("wathet-900"),
    YELLOW("yellow"),
    YELLOW_50("yellow-50"),
    YELLOW_100("yellow-100"),
    YELLOW_200("yellow-200"),
    YELLOW_300("yellow-300"),
    YELLOW_350("yellow-350"),
    YELLOW_400("yellow-400"),
    YELLOW_500("yellow-500"),
    YELLOW_600("yellow-600"),
    YELLOW_700("yellow-700"),
    YELLOW_800("yellow-800"),
    YELLOW_900("yellow-900");

    /**
     * Token string written out for this colour. It is separate from the built-in name() method, so
     * RED_500.name is "red-500" while RED_500.name() is "RED_500".
     */
    public final String name;

    RichColor(String name) {
        this.name = name;
    }

    /**
     * Returns the token, so string concatenation and toString-based serializers emit "red-500"
     * instead of the constant name. valueOf still expects the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
