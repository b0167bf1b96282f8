package com.evvaro.meteogram;

/**
 * The attributes of a text settings row (CompoundTextView.readAttributes): its id, preference key,
 * title text and tag, value tag, default text, indent flag and whether it takes the expanded
 * layout. Fields are Object-typed; callers cast them.
 */
public final class TextSettings {
    public Object id;
    public Object key;
    public Object tag;
    public Object title;
    public Object valueTag;
    public Object defaultText;
    public Object padded;
    public Object expanded;
}
