/*
 * Holds the top-level RelativeLayout, with an opaque white background, that UIViews are added to.
 * initialize must run before addView, which adds a view's container with that view's own layout
 * params.
 */
package pt.cec.guinchofw;

import android.widget.RelativeLayout;

public class cWindow {
	GuinchoKit guinchoKit;
	RelativeLayout mainContainer;

	cWindow(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;
	}

	public void initialize() {
		mainContainer = new RelativeLayout(guinchoKit.delegate);
		mainContainer.setBackgroundColor(0xffffffff);

	}

	public void addView(UIView view) {
		mainContainer.addView(view.container, view.containerParameters);
	}

}
