/*
 * Marker interface for page indicators, adding nothing beyond ViewPager's page change callbacks.
 */
package com.dordenex.ui.widget;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

}
