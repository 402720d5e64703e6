/*
 * Wraps an Android TextView in a UIView container that is placed by a CGRect. initWithFrame
 * creates both and must run before any setter. setText posts its change to the UI thread through
 * the delegate, while the other setters change the TextView directly on the calling thread.
 */
package pt.cec.guinchofw;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UITextView {
	GuinchoKit guinchoKit;
	public UIView cView;

	public pt.cec.guinchofw.CGRect frame;

	public TextView textViewArea;
	public RelativeLayout.LayoutParams textViewAreaParameters;
	public String textString;

	/**
	 * Alignment codes for setAlignment. CENTER_ALIGN centres only horizontally, while CENTER
	 * centres on both axes. Any other value leaves the gravity unchanged.
	 */
	public static final int CENTER_ALIGN = 0;
	public static final int RIGHT_ALIGN = 1;
	public static final int LEFT_ALIGN = 2;
	public static final int CENTER= 3;

	public UITextView(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;
	}

	public void initWithFrame(CGRect frame, String text) {
		this.frame = frame;

		cView = new UIView(guinchoKit);
		cView.initWithFrame(this.frame);
	
		textViewArea = new TextView(guinchoKit.appContext);
		textViewAreaParameters = new RelativeLayout.LayoutParams(
				(int) this.frame.sX, (int) this.frame.sY);
		textViewAreaParameters.topMargin = 0;
		textViewAreaParameters.leftMargin = 0;

		textViewArea.setText(text);
		cView.container.addView(textViewArea, textViewAreaParameters);

	}

	public void setText(final String string) {

		// The string is kept in a field and read only when the runnable runs, so after two quick
		// calls both runnables show the later string.
		this.textString = string;

		guinchoKit.delegate.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				textViewArea.setText(textString);

			}
		});

	}

	public void setFontSize(int size) {
		// The size is in raw pixels, not sp, so 20 draws 20 pixels whatever the density or the
		// user's font scale.
		textViewArea.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void setFontColor(int color) {
		textViewArea.setTextColor(color);
	}

	public void setBackgroundColor(int color) {
		cView.setBackground(color);
	}

	public void setAlignment(int align) {

		switch (align) {
		case CENTER_ALIGN:
			textViewArea.setGravity(Gravity.CENTER_HORIZONTAL);
			break;
			
		case CENTER:
			textViewArea.setGravity(Gravity.CENTER);
			break;
		case LEFT_ALIGN:
			textViewArea.setGravity(Gravity.LEFT);
			break;

		case RIGHT_ALIGN:
			textViewArea.setGravity(Gravity.RIGHT);
			break;

		}
	}

	public void setTypeface(Typeface typeface) {
		textViewArea.setTypeface(typeface);
	}

}
