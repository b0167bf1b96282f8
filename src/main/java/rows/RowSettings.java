package rows;

/**
 * The attributes of a plain settings row (CompoundRow.readAttributes): its id, preference key and
 * the layout it inflates (-1 for none). kind and the byte only tell the constructor apart.
 */
public final class RowSettings {
    public final int kind;
    public Object id;
    public Object tag;
    public int layoutResId;

    public RowSettings(int kind, byte unused) {
        this.kind = kind;
    }
}
