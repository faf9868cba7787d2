/*
 * Checks, under Robolectric, how plural categories are picked for each language tag and how the
 * cache applies update streams from the server. The helpers build an update as JSON text, feed it
 * through a JsonStreamReader, and return whether the cache took it. The cache tests cover three
 * cases: a language name that climbs out of the app folder is dropped while the other languages in
 * the same update still apply, a group is replaced only by a higher version, and one bad entry
 * rejects its whole group.
 */
package com.sydalio.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sydalio.android.util.JsonStreamReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the library rests on: plural categories, language stores kept inside the app's folder, and
 * group versions.
 */
@RunWith(RobolectricTestRunner.class)
public class SydalioRulesTest {

    /**
     * Sets the static DeviceInfo.languageTag before any lookup, so every lookup reads that tag;
     * the tag is not restored afterwards.
     */
    private static Sydalio.PluralRule[] rules(String languageTag, int... quantities) {
        DeviceInfo.languageTag = languageTag;
        Sydalio.PluralRule[] rules = new Sydalio.PluralRule[quantities.length];
        for (int i = 0; i < quantities.length; i++) {
            rules[i] = Sydalio.getPluralRuleForQuantity(quantities[i]);
        }
        return rules;
    }

    @Test
    public void pluralCategoriesDependOnTheLanguage() {
        Sydalio.PluralRule zero = Sydalio.PluralRule.Zero, one = Sydalio.PluralRule.One, two = Sydalio.PluralRule.Two,
                few = Sydalio.PluralRule.Few, many = Sydalio.PluralRule.Many, other = Sydalio.PluralRule.Other;
        // In English only 1 is One; 0 and 2 are both Other.
        assertArrayEquals(new Sydalio.PluralRule[] {other, one, other}, rules("en-GB", 0, 1, 2));
        // French puts 0 in One together with 1.
        assertArrayEquals(new Sydalio.PluralRule[] {one, one, other}, rules("fr", 0, 1, 2));
        // In Russian 21 ends in 1 and so is One like 1, while 12 is Many rather than Few.
        assertArrayEquals(new Sydalio.PluralRule[] {one, few, many, many, one}, rules("ru", 1, 3, 5, 12, 21));
        assertArrayEquals(new Sydalio.PluralRule[] {zero, one, two, few, many, other}, rules("ar", 0, 1, 2, 5, 11, 100));
        // Japanese has a single category, so every quantity is Other.
        assertArrayEquals(new Sydalio.PluralRule[] {other, other}, rules("ja", 1, 2));
    }

    private static boolean apply(SydalioCache cache, String update) throws IOException {
        return cache.parseServerStream(new JsonStreamReader(new StringReader(update)));
    }

    /**
     * For example, group("de", 5, "ok", "Gut") gives
     * "de":{"main":{"version":5,"entries":{"ok":{"v":"Gut"}}}}, which callers wrap in
     * {"__v":n,"data":{...}}.
     */
    private static String group(String language, int version, String key, String value) {
        return "\"" + language + "\":{\"main\":{\"version\":" + version + ",\"entries\":{\"" + key + "\":{\"v\":\"" + value + "\"}}}}";
    }

    @Test
    public void aLanguageThatWouldLeaveTheAppFolderIsRefused() throws IOException {
        SydalioCache cache = new SydalioCache(RuntimeEnvironment.getApplication());
        // The update still reports success even though one of its languages is refused.
        assertTrue(apply(cache, "{\"__v\":2,\"data\":{" + group("../../evil", 5, "ok", "Evil") + "," + group("de", 5, "ok", "Gut") + "}}"));
        // No store file is written two folders above appDir.
        assertFalse(new File(cache.appDir, "../../evil.sqlite").exists());
        assertFalse(cache.hasLanguage("../../evil"));
        assertEquals("Gut", cache.getEntry("ok", "de").value);
    }

    @Test
    public void aNewerGroupVersionReplacesAnOlderOneOnly() throws IOException {
        SydalioCache cache = new SydalioCache(RuntimeEnvironment.getApplication());
        // A new cache already holds "Jawohl", before any update arrives.
        assertEquals("Jawohl", cache.getEntry("ok", "de").value);
        // Version 1 does not replace what is stored, so an equal version is ignored.
        assertTrue(apply(cache, "{\"__v\":2,\"data\":{" + group("de", 1, "ok", "Same version") + "}}"));
        assertEquals("Jawohl", cache.getEntry("ok", "de").value);
        assertTrue(apply(cache, "{\"__v\":3,\"data\":{" + group("de", 2, "ok", "Newer") + "}}"));
        assertEquals("Newer", cache.getEntry("ok", "de").value);
        // A rising "__v" does not help here: group version 1 is below the stored 2 and is ignored.
        assertTrue(apply(cache, "{\"__v\":4,\"data\":{" + group("de", 1, "ok", "Older") + "}}"));
        assertEquals("Newer", cache.getEntry("ok", "de").value);
    }

    @Test
    public void aMalformedEntryLeavesItsGroupAsItWas() throws IOException {
        SydalioCache cache = new SydalioCache(RuntimeEnvironment.getApplication());
        // The "ok" entry is well formed, but "cancel" is a bare string instead of an object, so
        // the parse returns false.
        assertFalse(apply(cache, "{\"__v\":2,\"data\":{\"de\":{\"main\":{\"version\":5,\"entries\":{\"ok\":{\"v\":\"Half\"},\"cancel\":\"Bad\"}}}}}"));
        // "Half" never lands, which shows that entries are not applied one at a time.
        assertEquals("Jawohl", cache.getEntry("ok", "de").value);
    }
}
