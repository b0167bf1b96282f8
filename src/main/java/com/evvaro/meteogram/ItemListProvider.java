/*
 * Supplies a list of options. Kind 0 builds, on each call, a one-item list holding a
 * VisibilityCondition of kind 4 made from this provider. Any other kind returns the stored value
 * cast to List.
 */
package com.evvaro.meteogram;

import java.util.Collections;
import java.util.List;

public final class ItemListProvider implements ListProvider {
    public final int kind;
    public final Object value;

    public ItemListProvider(Object value, int kind) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final List getOptions() {
        switch (this.kind) {
            case 0:
                return Collections.singletonList(new VisibilityCondition(this, 4));
            default:
                return (List) this.value;
        }
    }

    /**
     * Wraps one condition with kind 1, so getOptions returns that one-item list.
     */
    public ItemListProvider(Condition condition) {
        this.kind = 1;
        this.value = Collections.singletonList(condition);
    }
}
