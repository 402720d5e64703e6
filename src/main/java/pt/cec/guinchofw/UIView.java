/*
 * Holds a RelativeLayout container that is placed in its parent through margins and a size taken
 * from a CGRect, each truncated to int. The other wrapper classes each own one of these and are
 * nested through addView, which passes the child's stored layout params to the parent container.
 */
package pt.cec.guinchofw;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class UIView {
	GuinchoKit guinchoKit;

	public RelativeLayout container;
	public RelativeLayout.LayoutParams containerParameters;
	
	public FrameLayout.LayoutParams scrollContainerParameters;
	public CGRect frame;

	public UIView(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;
		container = new RelativeLayout(this.guinchoKit.appContext);
	}
	
	/**
	 * Must run before setFrame, and before this view is added to a parent, because both read
	 * containerParameters.
	 */
	public void initWithFrame(CGRect frame) {
		this.frame = frame;
		containerParameters = new RelativeLayout.LayoutParams(
				(int) this.frame.sX, (int) this.frame.sY);
		containerParameters.leftMargin = (int) this.frame.pX;
		containerParameters.topMargin = (int) this.frame.pY;
		container.setLayoutParams(containerParameters);
	}
	
	
	/**
	 * Edits the same params object, so the fields change at once. The layout is reapplied later,
	 * on the UI thread.
	 */
	public void setFrame(CGRect frame) {
		this.frame = frame;
		containerParameters.topMargin = (int) this.frame.pY;
		containerParameters.leftMargin = (int) this.frame.pX;
		containerParameters.width = (int) this.frame.sX;
		containerParameters.height = (int) this.frame.sY;

		guinchoKit.delegate.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				container.setLayoutParams(containerParameters);

			}
		});

	}

	/**
	 * Builds FrameLayout params, the type a ScrollView child uses since ScrollView extends
	 * FrameLayout. containerParameters is left unchanged.
	 */
	public void setScrollFrame(CGRect frame) {
		this.frame = frame;
		scrollContainerParameters = new FrameLayout.LayoutParams(
				(int) this.frame.sX, (int) this.frame.sY);
		scrollContainerParameters.topMargin = (int) this.frame.pY;
		scrollContainerParameters.leftMargin = (int) this.frame.pX;
		scrollContainerParameters.width = (int) this.frame.sX;
		scrollContainerParameters.height = (int) this.frame.sY;

		guinchoKit.delegate.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				container.setLayoutParams(scrollContainerParameters);

			}
		});

	}

	public void setBackground(int color) {
		container.setBackgroundColor(color);
	}

	public void addView(UIImageView view) {
		container.addView(view.cView.container, view.cView.containerParameters);
	}

	public void addView(UITextView view) {
		container.addView(view.cView.container, view.cView.containerParameters);
	}

	public void addUIView(UIView view) {
		container.addView(view.container, view.containerParameters);
	}

	public void addView (UIScrollView view) {
		addUIScrollView(view);
	}
	/**
	 * BOTH_SCROLLING adds the vertical container, like VERTICAL_SCROLL. A direction outside the
	 * three codes adds nothing.
	 */
	public void addUIScrollView (UIScrollView view) { 
		if (view.direction == UIScrollView.VERTICAL_SCROLL || view.direction == UIScrollView.BOTH_SCROLLING){
			container.addView(view.container_v, view.containerParameters);
		}
			
		if (view.direction == UIScrollView.HORIZONTAL_SCROLL) {
			container.addView(view.container_h, view.containerParameters);
		}
	}
	
	public void setVisibility (int visibility) {
		container.setVisibility(visibility);
	}
	
}
