/*
 * Callback through which a menu dialog hands the chosen MenuItem to its fragment.
 */
package com.dordenex.happy.laugh.ui.menu;

import android.view.MenuItem;

public interface OnMenuItemClickListener {

	public void onMenuItemClick(MenuItem menuItem);
}
