/*
 * Lets a list adapter accept a header view handed to it by its hosting list.
 */
package com.dordenex.ui.widget.fadingactionbar.view;

import android.view.View;

public interface IRecyclerHeader {
    void addHeaderView(View v);
}
