/*
 * Told when a highlight row's selection turns on or off.
 */
package com.evvaro.meteogram;

public interface SelectionListener {

	void onSelected(HighlightViewHolder viewHolder, boolean selected);

}
