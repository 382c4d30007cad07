// Stand-in for pl.droidsonroids.gif's GifDrawable (the served library needs its native decoder):
// a plain drawable that shows the GIF's first frame, decoded with BitmapFactory; no animation.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;

public class GifDrawable extends BitmapDrawable {

	public GifDrawable(String filePath) throws IOException {
		super(Resources.getSystem(), decode(filePath));
	}

	private static Bitmap decode(String filePath) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		if (bitmap == null) {
			throw new IOException("not an image: " + filePath);
		}
		return bitmap;
	}

	public boolean isRecycled() {
		return getBitmap().isRecycled();
	}

	public void recycle() {
		getBitmap().recycle();
	}
}
