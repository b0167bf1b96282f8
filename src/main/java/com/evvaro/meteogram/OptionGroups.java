package com.evvaro.meteogram;

/**
 * The chart font catalogue of Settings2: a group (OptionCategory) holds its font families
 * (OptionEntry), each with the weights it comes in. Fields are Object-typed like the app's other
 * holders; callers cast them.
 */
public final class OptionGroups {

    public static final class OptionCategory {
        public final int kind;
        /** The group's name, e.g. "Roboto". */
        public final Object primary;
        /** The group's families, an OptionEntry[]. */
        public final Object secondary;

        public OptionCategory(int kind, String name, OptionEntry[] families) {
            this.kind = kind;
            this.primary = name;
            this.secondary = families;
        }
    }

    public static final class OptionEntry {
        public final int kind;
        /** The family's id, e.g. "roboto-slab". */
        public final Object key;
        /** The family's name as stored in chartFontFamily, e.g. "Roboto Slab". */
        public final Object value;
        /** The weights, a String[] such as {"400", "400i", "700"}. */
        public final Object styles;

        public OptionEntry(String key, String value, String[] styles, int kind) {
            this.kind = kind;
            this.key = key;
            this.value = value;
            this.styles = styles;
        }
    }
}
