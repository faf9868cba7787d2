package com.sydalio.android;

import android.content.Context;
import android.content.res.Resources;

import java.util.List;

/**
 * The library's entry points: set up the translation cache, update it from the service, and hand
 * out Resources whose strings come from it.
 */
public final class Sydalio {

    /**
     * The plural categories a quantity falls into.
     */
    public enum PluralRule {
        Zero, One, Two, Few, Many, Other
    }

    /**
     * One wrapper only; a call with a different base replaces it.
     */
    private static LocalizedResources resources;

    /**
     * Reads the device facts and the bundled settings into the translation cache.
     */
    public static void init(Context context) {
        SydalioManager.getInstance().init(context);
    }

    /**
     * Updates every group of every language from the service; a context that is a SydalioCallback
     * hears when it is done.
     */
    public static void update(Context context) {
        SydalioManager.getInstance().update(null, null, context instanceof SydalioCallback ? (SydalioCallback) context : null);
    }

    public static void update(List<String> groups, List<String> languages, SydalioCallback callback) {
        SydalioManager.getInstance().update(groups, languages, callback);
    }

    /**
     * The same Resources for the same base, made once: its strings come from the cache where it
     * holds them.
     */
    public static Resources getResources(Resources base) {
        // Compared by identity, so a distinct Resources object gets a new wrapper even if it is
        // equal.
        if (resources == null || resources.base != base) {
            resources = new LocalizedResources(base);
        }
        return resources;
    }

    /**
     * Follows a change of the device locale.
     */
    public static void updateLocaleSettings() {
        if (resources != null) {
            // The wrapper copied the base's configuration when built; this brings it up to the
            // base's current one.
            resources.updateConfiguration(resources.base.getConfiguration(), resources.base.getDisplayMetrics());
        }
        SydalioManager.getInstance().updateLanguage();
    }

    public static PluralRule getPluralRuleForQuantity(int quantity) {
        return PluralRules.pluralRuleForDefaultLocale(quantity);
    }

    /**
     * Looks each string up in the cache by its resource name, plurals as name#category; the base
     * gives what the cache does not hold and everything else.
     */
    private static final class LocalizedResources extends Resources {

        final Resources base;

        LocalizedResources(Resources base) {
            // Shares the base's assets, metrics and configuration, so everything not overridden
            // resolves as the base would.
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
            this.base = base;
        }

        private String cached(int id, String suffix) {
            String key = base.getResourceEntryName(id);
            // Ignored names never reach the cache and always come from the base.
            return DeviceInfo.isIgnored(key) ? null : SydalioManager.getInstance().lookup(key + suffix);
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String text = cached(id, "");
            return text != null ? text : base.getText(id);
        }

        @Override
        public CharSequence getQuantityText(int id, int quantity) throws NotFoundException {
            // For example, resource "apples" with a quantity whose rule is Few is looked up as
            // apples#few.
            String text = cached(id, "#" + SydalioManager.getInstance().pluralForms.get(getPluralRuleForQuantity(quantity)));
            return text != null ? text : base.getQuantityText(id, quantity);
        }
    }
}
