// Stand-in for pl.droidsonroids.gif's GifImageView (the served library needs its native decoder):
// a plain ImageView that shows whatever drawable it is given, e.g. a GifDrawable's first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

	public GifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
