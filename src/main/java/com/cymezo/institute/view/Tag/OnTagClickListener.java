/*
 * Callback with the layout and the tapped tag's index in its list.
 */
package com.cymezo.institute.view.Tag;

public interface OnTagClickListener {
	void onItemClick(FlowTagLayout parent, int position);
}
