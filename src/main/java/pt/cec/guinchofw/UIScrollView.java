/*
 * Wraps either a vertical ScrollView or a HorizontalScrollView, chosen by direction. Each method
 * switches on direction so that it acts only on the container that exists. BOTH_SCROLLING uses
 * only the vertical ScrollView. A direction outside 1 to 3 matches no case, so those methods do
 * nothing, and initWithFrame only builds the layout params. The layout params place the container
 * inside a RelativeLayout parent through margins taken from the frame.
 */
package pt.cec.guinchofw;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class UIScrollView {
    GuinchoKit guinchoKit;
    public RelativeLayout.LayoutParams containerParameters;
    public CGRect frame;
    /**
     * Direction codes. The switches and UIView.addUIScrollView compare against these values.
     */
    public final static int HORIZONTAL_SCROLL= 1;
    public final static int VERTICAL_SCROLL= 2;
    public final static int BOTH_SCROLLING= 3;
    public ScrollView container_v;
    public HorizontalScrollView container_h;
    public int direction;

    /**
     * Leaves guinchoKit and both containers null and direction at 0, so no switch case matches.
     */
    public UIScrollView () { 
    	
    }
    /**
     * The default direction is vertical, and only container_v is created.
     */
    public UIScrollView (GuinchoKit guinchoKit) {
        this.guinchoKit = guinchoKit;
        direction = VERTICAL_SCROLL;
        container_v = new ScrollView(this.guinchoKit.appContext);
    }
    public UIScrollView (GuinchoKit guinchoKit, int direction) {
        this.guinchoKit = guinchoKit;
        this.direction = direction;
        switch (this.direction) {
            case HORIZONTAL_SCROLL:
                container_h =  new HorizontalScrollView(this.guinchoKit.appContext);
                break;
            case VERTICAL_SCROLL:
                container_v  = new ScrollView (this.guinchoKit.appContext);
                break;
            case BOTH_SCROLLING:
                container_v = new ScrollView (this.guinchoKit.appContext);
                break;
            }
    }

    /**
     * Must run before setFrame, which edits containerParameters in place. The frame's position
     * becomes the left and top margins, and its size becomes the width and height, each truncated
     * to int.
     */
    public void initWithFrame (CGRect frame) {
        this.frame = frame;
        containerParameters = new RelativeLayout.LayoutParams ((int) this.frame.sX,(int)this.frame.sY);
        containerParameters.leftMargin = (int) this.frame.pX;
        containerParameters.topMargin = (int) this.frame.pY;
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.setLayoutParams(containerParameters);
                break;
            case VERTICAL_SCROLL:
                container_v.setLayoutParams(containerParameters);
                break;
            case BOTH_SCROLLING:
                container_v.setLayoutParams(containerParameters);
                break;
        }
    }
    /**
     * Unlike UIView.setFrame, this applies the params directly on the calling thread, so call it
     * from the UI thread.
     */
    public void setFrame (CGRect frame) {
        this.frame = frame;
        containerParameters.topMargin = (int) this.frame.pY;
        containerParameters.leftMargin = (int) this.frame.pX;
        containerParameters.width = (int) this.frame.sX;
        containerParameters.height = (int) this.frame.sY;
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.setLayoutParams(containerParameters);
                break;
            case VERTICAL_SCROLL:
                container_v.setLayoutParams(containerParameters);
                break;
            case BOTH_SCROLLING:
                container_v.setLayoutParams(containerParameters);
                break;
        }
    }
    public void hide () {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.setVisibility(View.INVISIBLE);
                break;
            case VERTICAL_SCROLL:
                container_v.setVisibility(View.INVISIBLE);
                break;
            case BOTH_SCROLLING:
                container_v.setVisibility(View.INVISIBLE);
                break;
        }
    }
    public void show () {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.setVisibility(View.VISIBLE);
                break;
            case VERTICAL_SCROLL:
                container_v.setVisibility(View.VISIBLE);
                break;
            case BOTH_SCROLLING:
                container_v.setVisibility(View.VISIBLE);
                break;
        }
    }
    public void setBackground (int color) {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.setBackgroundColor(color);
                break;
            case VERTICAL_SCROLL:
                container_v.setBackgroundColor(color);
                break;
            case BOTH_SCROLLING:
                container_v.setBackgroundColor(color);
                break;
        }
    }
    /**
     * A ScrollView or HorizontalScrollView accepts one direct child, so a second addView or
     * addUIView call on the same instance throws IllegalStateException. To hold several children,
     * put them in one UIView and add that.
     */
    public void addView (UIImageView view) {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.addView(view.cView.container, view.cView.containerParameters);;
                break;
            case VERTICAL_SCROLL:
                container_v.addView(view.cView.container, view.cView.containerParameters);;
                break;
            case BOTH_SCROLLING:
                container_v.addView(view.cView.container, view.cView.containerParameters);;
                break;
        }
    }
    public void addView (UITextView view) {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.addView(view.cView.container, view.cView.containerParameters);;
                break;
            case VERTICAL_SCROLL:
                container_v.addView(view.cView.container, view.cView.containerParameters);;
                break;
            case BOTH_SCROLLING:
                container_v.addView(view.cView.container, view.cView.containerParameters);;
                break;
        }
    }
    /**
     * Adds the UIView's container using the params the view stored in its own initWithFrame, so
     * that method must have run first.
     */
    public void addUIView (UIView view) {
        switch (direction) {
            case HORIZONTAL_SCROLL:
                container_h.addView(view.container, view.containerParameters);;
                break;
            case VERTICAL_SCROLL:
                container_v.addView(view.container, view.containerParameters);;
                break;
            case BOTH_SCROLLING:
                container_v.addView(view.container, view.containerParameters);;
                break;
        }
    }


}
