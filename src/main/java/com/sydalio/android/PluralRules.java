/*
 * Maps an integer count to a Sydalio.PluralRule category (Zero, One, Two, Few, Many or Other),
 * chosen by a language tag. A dispatcher compares the tag against an ordered chain of
 * language-code prefixes and passes the number to one per-language rule method. Each rule method
 * is a stateless switch on the number itself or on its last one or two digits, taken with % 10 and
 * % 100. The only outside state read is DeviceInfo.languageTag. Tags that match no prefix get the
 * One-for-1, Other-otherwise mapping of finnishRule.
 */
package com.sydalio.android;

/**
 * Every method is static. pluralRuleForDefaultLocale is the only one that is not private, so code
 * elsewhere in the package reaches the rules only through it.
 */
public final class PluralRules {

    /**
     * Returns Other whatever the count, 1 included, for the tags routed here (the zh-Hans,
     * zh-Hant, id, ja, ko, ms, th, tr and vi branches).
     */
    private static Sydalio.PluralRule fallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Picks the plural rule for the current language
    static Sydalio.PluralRule pluralRuleForDefaultLocale(int number) {
        // The shared tag is read again on every call and nothing is cached, so a new
        // DeviceInfo.languageTag value applies from the next call on.
        String languageTag = DeviceInfo.languageTag;

        // Branches are tested top to bottom with case-sensitive startsWith, and the first match
        // wins. For example, "en-GB" hits the "en" branch and "crh" hits the "cr" branch. "zh-HK"
        // and "zh-TW" match neither zh branch and fall through to the final else, as does an
        // upper-case tag such as "EN".
        if (languageTag.startsWith("ar"))
            return arabicRule(number);
        else if (languageTag.startsWith("ca"))
            return catalanRule(number);
        else if (languageTag.startsWith("zh-Hans"))
            return fallbackRule();
        else if (languageTag.startsWith("zh-Hant"))
            return fallbackRule();
        else if (languageTag.startsWith("cr"))
            return creeRule(number);
        else if (languageTag.startsWith("cs"))
            return czechRule(number);
        else if (languageTag.startsWith("da"))
            return danishRule(number);
        else if (languageTag.startsWith("nl"))
            return dutchRule(number);
        else if (languageTag.startsWith("en"))
            return finnishRule(number);
        else if (languageTag.startsWith("fr"))
            return frenchRule(number);
        else if (languageTag.startsWith("de"))
            return finnishRule(number);
        else if (languageTag.startsWith("fi"))
            return finnishRule(number);
        else if (languageTag.startsWith("el"))
            return finnishRule(number);
        else if (languageTag.startsWith("he"))
            return hebrewRule(number);
        else if (languageTag.startsWith("hu"))
            return hungarianRule(number);
        else if (languageTag.startsWith("id"))
            return fallbackRule();
        else if (languageTag.startsWith("it"))
            return italianRule(number);
        else if (languageTag.startsWith("ja"))
            return fallbackRule();
        else if (languageTag.startsWith("ko"))
            return fallbackRule();
        else if (languageTag.startsWith("lv"))
            return latvianRule(number);
        else if (languageTag.startsWith("ms"))
            return fallbackRule();
        else if (languageTag.startsWith("nb"))
            return norwegianRule(number);
        else if (languageTag.startsWith("nn"))
            return norwegianRule(number);
        else if (languageTag.startsWith("pl"))
            return polishRule(number);
        else if (languageTag.startsWith("pt"))
            return portugueseRule(number);
        else if (languageTag.startsWith("ro"))
            return romanianRule(number);
        else if (languageTag.startsWith("ru"))
            return russianRule(number);
        else if (languageTag.startsWith("es"))
            return spanishRule(number);
        else if (languageTag.startsWith("sk"))
            return slovakRule(number);
        else if (languageTag.startsWith("sv"))
            return swedishRule(number);
        else if (languageTag.startsWith("th"))
            return fallbackRule();
        else if (languageTag.startsWith("tr"))
            return fallbackRule();
        else if (languageTag.startsWith("uk"))
            return ukrainianRule(number);
        else if (languageTag.startsWith("vi"))
            return fallbackRule();
        else
            return finnishRule(number);
    }

    /**
     * Walks the same prefix chain, in the same order and to the same rule methods, as
     * pluralRuleForDefaultLocale, but takes the tag as a parameter. A prefix added to or changed
     * in one chain has to be repeated in the other, or the two return different rules for that
     * tag.
     */
    private static Sydalio.PluralRule pluralRuleForLanguage(int number, String languageTag) {
        // A null languageTag throws NullPointerException here, before any branch is tried.
        if (languageTag.startsWith("ar"))
            return arabicRule(number);
        else if (languageTag.startsWith("ca"))
            return catalanRule(number);
        else if (languageTag.startsWith("zh-Hans"))
            return fallbackRule();
        else if (languageTag.startsWith("zh-Hant"))
            return fallbackRule();
        else if (languageTag.startsWith("cr"))
            return creeRule(number);
        else if (languageTag.startsWith("cs"))
            return czechRule(number);
        else if (languageTag.startsWith("da"))
            return danishRule(number);
        else if (languageTag.startsWith("nl"))
            return dutchRule(number);
        else if (languageTag.startsWith("en"))
            return finnishRule(number);
        else if (languageTag.startsWith("fr"))
            return frenchRule(number);
        else if (languageTag.startsWith("de"))
            return finnishRule(number);
        else if (languageTag.startsWith("fi"))
            return finnishRule(number);
        else if (languageTag.startsWith("el"))
            return finnishRule(number);
        else if (languageTag.startsWith("he"))
            return hebrewRule(number);
        else if (languageTag.startsWith("hu"))
            return hungarianRule(number);
        else if (languageTag.startsWith("id"))
            return fallbackRule();
        else if (languageTag.startsWith("it"))
            return italianRule(number);
        else if (languageTag.startsWith("ja"))
            return fallbackRule();
        else if (languageTag.startsWith("ko"))
            return fallbackRule();
        else if (languageTag.startsWith("lv"))
            return latvianRule(number);
        else if (languageTag.startsWith("ms"))
            return fallbackRule();
        else if (languageTag.startsWith("nb"))
            return norwegianRule(number);
        else if (languageTag.startsWith("nn"))
            return norwegianRule(number);
        else if (languageTag.startsWith("pl"))
            return polishRule(number);
        else if (languageTag.startsWith("pt"))
            return portugueseRule(number);
        else if (languageTag.startsWith("ro"))
            return romanianRule(number);
        else if (languageTag.startsWith("ru"))
            return russianRule(number);
        else if (languageTag.startsWith("es"))
            return spanishRule(number);
        else if (languageTag.startsWith("sk"))
            return slovakRule(number);
        else if (languageTag.startsWith("sv"))
            return swedishRule(number);
        else if (languageTag.startsWith("th"))
            return fallbackRule();
        else if (languageTag.startsWith("tr"))
            return fallbackRule();
        else if (languageTag.startsWith("uk"))
            return ukrainianRule(number);
        else if (languageTag.startsWith("vi"))
            return fallbackRule();
        else
            return finnishRule(number);
    }

    // Several rules have unused fallbacks that always return Other
    private static Sydalio.PluralRule arabicFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Arabic rules
    private static Sydalio.PluralRule arabicRule(int number) {

        Sydalio.PluralRule val;

        // The exact values 0, 1 and 2 are matched on the whole number first. Only larger or
        // negative numbers reach the two-digit test in the default branch.
        switch (number) {
            case 0:
                val = Sydalio.PluralRule.Zero;
                break;
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            case 2:
                val = Sydalio.PluralRule.Two;
                break;
            default:
                // Java's % keeps the sign of the dividend, so a negative count gives a remainder
                // of zero or below and ends up as Other.
                int n = number % 100;
                // Worked examples: 103 gives n = 3, so Few. 111 gives n = 11, so Many. 100 gives 0
                // and 102 gives 2, both Other, because the exact 0 and 2 cases already lie behind
                // the switch.
                val = n >= 3 && n <= 10 ? Sydalio.PluralRule.Few : n >= 11 ? Sydalio.PluralRule.Many : Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule catalanFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Catalan Rules
    private static Sydalio.PluralRule catalanRule(int number) {

        Sydalio.PluralRule val;
        // Only exactly 1 gives One, so 0, 21 and negative counts all give Other.
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule creeFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Cree rules
    private static Sydalio.PluralRule creeRule(int number) {

        // For example, 112 gives lastDigit = 2 and lastTwoDigits = 12.
        int lastDigit = number % 10;
        int lastTwoDigits = number % 100;

        // This method can return only One, Few or Many, never Other. Any last digit other than 1
        // to 4, including 0, gives Many. A negative count has a negative last digit and also lands
        // in the default branch.
        switch (lastDigit) {

            case 1:
                // A last digit of 1 gives One unless the count ends in 11: 21 gives One and 111
                // gives Many.
                switch (lastTwoDigits) {
                    case 11:
                        return Sydalio.PluralRule.Many;
                    default:
                        return Sydalio.PluralRule.One;
                }

            case 2:
            case 3:
            case 4:
                // The teens 12 to 14 override the Few that their last digit would give: 23 gives
                // Few and 113 gives Many.
                switch (lastTwoDigits) {
                    case 12:
                    case 13:
                    case 14:
                        return Sydalio.PluralRule.Many;
                    default:
                        return Sydalio.PluralRule.Few;
                }

            default:
                return Sydalio.PluralRule.Many;
        }
    }

    private static Sydalio.PluralRule czechFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Czech Rules
    private static Sydalio.PluralRule czechRule(int number) {

        Sydalio.PluralRule val;

        // The match is on the whole number and not on its digits, so only 2, 3 and 4 give Few. 22
        // and 104 give Other.
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            case 2:
            case 3:
            case 4:
                val = Sydalio.PluralRule.Few;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule finnishFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Finnish, English, German & Greek Rules
    private static Sydalio.PluralRule finnishRule(int number) {

        Sydalio.PluralRule val;
        // Shared by the en, de, fi and el branches and by the catch-all else of both dispatchers.
        // The rule is One for exactly 1 and Other for everything else. The local val is assigned
        // in each branch, and Java's definite-assignment check rejects any new case that leaves it
        // unset.
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule frenchFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // French Rules
    private static Sydalio.PluralRule frenchRule(int number) {

        Sydalio.PluralRule val;
        // Both 0 and 1 give One here. Every other count, 2 and up or negative, gives Other.
        switch (number) {
            case 0:
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule hungarianFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Hungarian Rules
    private static Sydalio.PluralRule hungarianRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    private static Sydalio.PluralRule italianFallbackRule()
    {
        return Sydalio.PluralRule.Other;
    }

    // Italian Rules
    private static Sydalio.PluralRule italianRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Portuguese Rules
    private static Sydalio.PluralRule portugueseRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Spanish Rules
    private static Sydalio.PluralRule spanishRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Swedish Rules
    private static Sydalio.PluralRule swedishRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Hebrew Rule
    private static Sydalio.PluralRule hebrewRule(int number) {

        // n is computed before the switch but is read only in its default branch.
        int n = number % 10;

        // Exact matches come first: 1 gives One, 2 gives Two, and 3 through 10 give Other, even
        // though 10 is a multiple of ten.
        switch (number) {

            case 1:
                return Sydalio.PluralRule.One;

            case 2:
                return Sydalio.PluralRule.Two;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return Sydalio.PluralRule.Other;

            default:
                // Only counts outside 1 to 10 get here. A multiple of ten gives Many, so 0, 20 and
                // -20 give Many, while 21 and 11 give Other.
                switch (n) {

                    case 0:
                        return Sydalio.PluralRule.Many;

                    default:
                        return Sydalio.PluralRule.Other;
                }
        }
    }

    // Norwegian Rules
    private static Sydalio.PluralRule norwegianRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Danish
    private static Sydalio.PluralRule danishRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Latvian Rules
    private static Sydalio.PluralRule latvianRule(int number) {

        Sydalio.PluralRule val;

        int lastDigit = number % 10;
        int lastTwoDigits = number % 100;

        // 0 is tested before the digit switch, so 0 gives Zero rather than the Many that its last
        // digit 0 would give. This method returns only Zero, One or Many.
        if (number == 0) {
            val = Sydalio.PluralRule.Zero;
        }
        else if ( number == 1) {
            val = Sydalio.PluralRule.One;
        }
        else {
            // For counts other than 0 and 1: a last digit of 1 gives One unless the count ends in
            // 11, so 21 gives One and 111 gives Many. Every other last digit, as in 10 or 25,
            // gives Many.
            switch (lastDigit) {
                case 1:
                    switch (lastTwoDigits) {
                        case 11:
                            val = Sydalio.PluralRule.Many;
                            break;
                        default:
                            val = Sydalio.PluralRule.One;
                            break;
                    }
                    break;
                default:
                    val = Sydalio.PluralRule.Many;
                    break;
            }
        }
        return val;
    }

    // Dutch Rules
    private static Sydalio.PluralRule dutchRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    /**
     * Gives exactly the same results as finnishRule: One for 1 and Other for every other count.
     */
    private static Sydalio.PluralRule oneOrOtherRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Polish Rules
    private static Sydalio.PluralRule polishRule(int number) {

        int lastDigit = number % 10;
        int lastTwoDigits = number % 100;

        Sydalio.PluralRule val;

        // 1 is matched on the whole number, so 21, 31 and 101 fall to the digit switch and give
        // Many. This method never returns Other.
        if (number == 1) {
            val = Sydalio.PluralRule.One;
        }

        else {
            switch (lastDigit) {
                case 2:
                case 3:
                case 4:
                    // A last digit of 2 to 4 gives Few unless the last two digits are 12 to 14: 22
                    // gives Few and 112 gives Many.
                    switch (lastTwoDigits) {
                        case 12:
                        case 13:
                        case 14:
                            val = Sydalio.PluralRule.Many;
                            break;
                        default:
                            val = Sydalio.PluralRule.Few;
                            break;
                    }
                    break;
                default:
                    val = Sydalio.PluralRule.Many;
                    break;
            }
        }
        return val;
    }

    /**
     * Gives the same One-for-1, Other-otherwise result as finnishRule.
     */
    private static Sydalio.PluralRule singularOrOtherRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Romanian Rules
    private static Sydalio.PluralRule romanianRule(int number) {

        Sydalio.PluralRule val;
        // n is the last two digits. It is read only for counts other than 0 and 1, and Java's %
        // keeps a negative count's sign, which gives Other.
        int n  = number % 100;

        switch (number) {
            case 0:
                val = Sydalio.PluralRule.Few;
                break;
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                // The test n > 1 leaves out a remainder of 1 as well as 0. So 101 and 100 give
                // Other, 102 and 119 give Few, and 120 gives Other.
                val = n > 1 && n <= 19 ? Sydalio.PluralRule.Few : Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    // Russian Rules
    private static Sydalio.PluralRule russianRule(int number) {

        Sydalio.PluralRule val;

        // For example, 112 gives lastDigit = 2 and lastTwoDigits = 12.
        int lastDigit = number % 10;
        int lastTwoDigits = number % 100;

        // The teens 11 to 14 are checked before the last digit, so 111 gives Many even though it
        // ends in 1. This method returns only One, Few or Many.
        switch (lastTwoDigits) {
            case 11:
            case 12:
            case 13:
            case 14:
                val = Sydalio.PluralRule.Many;
                break;
            default:
                // Worked examples: 21 gives One, 22 gives Few, 25 and 0 give Many, and -1 also
                // gives Many because its last digit is -1.
                switch (lastDigit) {
                    case 1:
                        val = Sydalio.PluralRule.One;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        val = Sydalio.PluralRule.Few;
                        break;
                    default:
                        val = Sydalio.PluralRule.Many;
                        break;
                }
                break;
        }
        return val;
    }

    // Slovak Rules
    private static Sydalio.PluralRule slovakRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            case 2:
            case 3:
            case 4:
                val = Sydalio.PluralRule.Few;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    /**
     * Same mapping as finnishRule: One for exactly 1 and Other for everything else.
     */
    private static Sydalio.PluralRule simpleOneOrOtherRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    /**
     * Same mapping as finnishRule: One for exactly 1 and Other for everything else.
     */
    private static Sydalio.PluralRule basicOneOrOtherRule(int number) {

        Sydalio.PluralRule val;
        switch (number) {
            case 1:
                val = Sydalio.PluralRule.One;
                break;
            default:
                val = Sydalio.PluralRule.Other;
                break;
        }
        return val;
    }

    /**
     * Gives the same result as russianRule for every count. Teens ending in 11 to 14 give Many,
     * then a last digit of 1 gives One, 2 to 4 give Few, and anything else gives Many.
     */
    private static Sydalio.PluralRule ukrainianRule(int number) {

        Sydalio.PluralRule val;
        int lastDigit = number % 10;
        int lastTwoDigits = number % 100;

        // Because the teen check runs first, 12 gives Many while 22 gives Few, and 11 gives Many
        // while 21 gives One.
        switch (lastTwoDigits) {
            case 11:
            case 12:
            case 13:
            case 14:
                val = Sydalio.PluralRule.Many;
                break;
            default:
                switch (lastDigit) {
                    case 1:
                        val = Sydalio.PluralRule.One;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        val = Sydalio.PluralRule.Few;
                        break;
                    default:
                        val =  Sydalio.PluralRule.Many;
                        break;
                }
                break;
        }
        return val;
    }

}
