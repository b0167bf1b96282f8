package fields;

/**
 * The attributes of an edit-text or colour-swatch settings row (CompoundEditText,
 * CompoundColorSwatch readAttributes): its id, preference key, label tag and text, second text,
 * indent flag, and the input type or key override. Fields are Object-typed; callers cast them.
 */
public final class EditSettings {
    public Object id;
    public Object key;
    public Object extra;
    public Object label;
    public Object text;
    public Object hint;
    public Object flag;
}
