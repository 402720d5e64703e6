/*
 * Builds a root UIView that covers the full screen from the origin, using the width and height
 * held in the kit. Those fields must therefore be filled, for example by checkDevice, before this
 * is constructed.
 */
package pt.cec.guinchofw;

public class UIViewController {
	GuinchoKit guinchoKit;
	public UIView cView;

	public UIViewController(GuinchoKit guinchoKit) {
		this.guinchoKit = guinchoKit;

		cView = new UIView(this.guinchoKit);
		CGRect sreenFrame = new CGRect();
		
		int screenSx = guinchoKit.screenWidth;
		int screenSy = guinchoKit.screenHeight;
		
		sreenFrame.CGRectMake(0, 0, screenSx, screenSy);
		cView.initWithFrame(sreenFrame);

	}
}
