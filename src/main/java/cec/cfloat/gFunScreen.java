/*
 * Shows the cFun screen: the pool background and title from gWelcomeScreen.addPoolAndTitle, with
 * the cFun logo centred in the view it returns. viewDidLoad sets the logo width to 0.45 of the
 * parent on a phone and 0.30 on a tablet. The back button returns to the welcome screen.
 */
package cec.cfloat;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

class gFunScreen extends UIViewController {

    AppData appData;
    GuinchoKit guinchoKit;

    gFunScreen(GuinchoKit subClassesGuinchoKit, AppData subClassesAppData) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
    }

    void viewDidLoad() {

        if (guinchoKit.isPhone)
            gInitPortrait(0.45);

        if (guinchoKit.isTablet)
            gInitPortrait(0.30);
    }

    // Phone and tablet share the layout, the tablet with a smaller image
    private void gInitPortrait(double imageWidth) {

        // The returned view is the parent the logo is centred in.
        UIView floatingView = gWelcomeScreen.addPoolAndTitle(cView, appData, guinchoKit, "cFun");

        // add image with the cFun logo
        guinchoKit.addImageToScreen(R.drawable.cfun_2x, new UIImage(guinchoKit), new UIImageView(guinchoKit), floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, imageWidth, -1, guinchoKit.G_NIL_FRAME);
    }

    void backButtonTouched() {

        appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN, AppData.FUN_SCREEN);
    }
}
