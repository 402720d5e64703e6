/*
 * Reads the pixel size of a drawable resource without loading its pixels, by decoding with
 * inJustDecodeBounds. It stores outWidth and outHeight as the size of a new CGRect whose position
 * is left at its defaults.
 */
package pt.cec.guinchofw;

import android.graphics.BitmapFactory;

public class UIImage {
	public int width, height;
	public int imageId;
	GuinchoKit guinchoKit;
	public pt.cec.guinchofw.CGRect frame;

	public UIImage(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;
	}

	public void init(int imageId) {
		this.imageId = imageId;
		// discover image size
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(guinchoKit.appContext
				.getResources(), imageId, options);
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;

		frame = new CGRect();
		frame.sX = outWidth;
		frame.sY = outHeight;

	}
}
