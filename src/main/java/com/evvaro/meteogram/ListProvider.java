/*
 * Supplies options for a row, null by default, and can bind a holder.
 */
package com.evvaro.meteogram;

import java.util.List;

public interface ListProvider {

	default List getOptions() {
		return null;
	}

	default void bindTo(ItemViewHolder holder) {
	}

}
