/*
 * Wraps an Android ImageView in a UIView container that is sized and placed by a CGRect.
 * initWithFrame creates cView and imageView, so it must run before setImage or before the view is
 * added to a parent. modeXY chooses between stretching the image to the frame and drawing it
 * through a matrix scaled by inverse density.
 */
package pt.cec.guinchofw;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class UIImageView {
	GuinchoKit guinchoKit;
	public UIView cView;
	public pt.cec.guinchofw.CGRect frame;
	public int image;
	public int width, height;
	public int onclickAction = -1;
	public boolean modeXY = true;
	public Drawable imageDrawable;

	public String clickTag;

	public ImageView imageView;
	public Matrix layerMatrix;

	public RelativeLayout.LayoutParams imageViewParameters;

	public static boolean inSettings;

	public UIImageView(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;
	}

	public void initWithFrame(CGRect frame, int image) {
		this.frame = frame;
		this.image = image;

		// The frame's sizes are truncated to int, so 99.9 becomes 99.
		height = (int) this.frame.sY;
		width = (int) this.frame.sX;

		cView = new UIView(guinchoKit);
		cView.initWithFrame(this.frame);

		imageView = new ImageView(guinchoKit.appContext);
		imageViewParameters = new RelativeLayout.LayoutParams(
				(int) this.frame.sX, (int) this.frame.sY);
		imageViewParameters.topMargin = 0;
		imageViewParameters.leftMargin = 0;

		// modeXY is read only here, so it must be set before initWithFrame to take effect.
		if (modeXY) {
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(this.image);
			cView.container.addView(imageView, imageViewParameters);
		} else {

			imageView.setScaleType(ImageView.ScaleType.MATRIX);
			cView.container.addView(imageView, imageViewParameters);
			imageView.setImageResource(this.image);
			layerMatrix = new Matrix();
			// For example, a density multiplier of 2.0 gives a matrix scale of 0.5, so the
			// drawable is drawn at half its loaded size.
			float inverseDensity = 1 / guinchoKit.densityMultiplier;
			layerMatrix.postScale(inverseDensity, inverseDensity);
			imageView.setImageMatrix(layerMatrix);
		}

	}
	public void setImage (int imageId) {
		// This forces FIT_XY whatever modeXY was. It loads the drawable through the delegate's
		// resources rather than appContext.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageDrawable = guinchoKit.delegate.getResources().getDrawable(imageId);		
		imageView.setImageDrawable(imageDrawable);
	}
	
	 /**
	  * Decodes a resource, and after each OutOfMemoryError retries with inSampleSize raised by
	  * one, up to 32. It returns null if every attempt fails.
	  */
	 private static Bitmap decodeResource (final Resources resources, final int resourceId) { 
	        final BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inSampleSize = 1;
	        Bitmap bitmap = null;

	        // Loop and keep trying until not out of memory or we tried everything
	        while (options.inSampleSize <= 32) {
	            try {
	                bitmap = BitmapFactory.decodeResource(resources, resourceId, options);
	                Log.d ("", "Decoded successfully for sampleSize " + options.inSampleSize);
	                break;
	            } catch (OutOfMemoryError outOfMemoryError) {
	                // If an OutOfMemoryError occurred, we continue with the loop and next inSampleSize
	                Log.e("", "outOfMemoryError while reading file for sampleSize " + options.inSampleSize
	                        + " retrying with higher value");
	                options.inSampleSize++;
	            }
	        }
	        return bitmap;
	    }
	

}
