/*
 * Shows the image URLs from the "urls" intent extra in a staggered grid with even margins on all
 * sides. A tap opens PhotosViewPagerActivity with the tapped position and the same URLs.
 */
package com.dordenex.happy.laugh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dordenex.ui.widget.StaggeredGridView;
import com.dordenex.ui.widget.staggeredgrid.StaggeredAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class WaterfallActivity extends BasicActivity {

	private String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterfall);
		if (getSupportActionBar() != null) // the app's themes have none
			getSupportActionBar().hide();
		// The same array feeds both the adapter and the click handler, so the grid positions match
		// the indexes passed on.
		urls = getIntent().getStringArrayExtra("urls");
		StaggeredGridView mGridView = (StaggeredGridView) findViewById(R.id.staggeredGridView1);
		int margin = getResources().getDimensionPixelSize(
				R.dimen.staggered_margin);
		mGridView.setItemMargin(margin); // set the GridView margin
		mGridView.setPadding(margin, 0, margin, 0); // have the margin on the
													// sides as well
		StaggeredAdapter adapter = new StaggeredAdapter(this, R.id.imageView1,
				urls);
		mGridView.setAdapter(adapter);
		// Refreshes the grid right after the adapter is set.
		adapter.notifyDataSetChanged();
		mGridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {
				Intent intent = new Intent(WaterfallActivity.this,
						PhotosViewPagerActivity.class);
				intent.putExtra("position", position);
				// The array is copied into an ArrayList because putStringArrayListExtra takes that
				// type.
				intent.putStringArrayListExtra("urls", new ArrayList<String>(Arrays.asList(urls)));
				startActivity(intent);
			}
		});
	}
}
