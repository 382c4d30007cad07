package com.dordenex.happy.laugh;

import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;

/**
 * The main screen.
 */
public class MainActivity extends BasicActivity {

	public CoordinatorLayout mCoordinatorLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);
	}
}
