package com.evvaro.meteogram;

import java.util.List;

/**
 * A settings row's view. bindOptions hands it the row's holder and the keys its value affects, so
 * that a change refilters the rows.
 */
public interface CompoundControl {
    void bindOptions(ItemViewHolder holder, List affects);
}
