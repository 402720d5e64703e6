/*
 * Builds the welcome screen over the pool background: a title, three large centred icons stacked
 * at fixed fractions of the height and two small icons in the bottom corners, with white labels
 * under most of them. viewDidLoad picks the icon width from the device kind and then switches the
 * welcome touch handling on in AppData; the other methods are the actions those touches lead to.
 * Most actions hand over to another screen through appData.delegate.changeToNewScreen, naming this
 * screen as the origin. funOptionsScreen and removeFun form a pair: the first hides floatingView,
 * lays funView over it and moves touch handling to the overlay, and the second undoes each of
 * those steps.
 */
package cec.cfloat;

import android.graphics.Color;
import android.view.ViewGroup;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

class gWelcomeScreen extends UIViewController {

    /**
     * Shared app state: screen texts, fonts, font sizes, the touch switches and the delegate that
     * changes screens.
     */
    AppData appData;
    GuinchoKit guinchoKit;
    // Floating
    private UIView floatingView, funView;

    UIImageView monitorIconImageView;
    UIImageView settingsImageView;
    UIImageView funImageView;
    UIImageView infoLogoImageView;
    UIImageView alarmLogoImageView;
    UIImageView funButtonImageView;

    /**
     * The kit goes to the UIViewController superclass as well; the field copy is the one this
     * class's own layout calls use.
     */
    gWelcomeScreen(GuinchoKit subClassesGuinchoKit, AppData subClassesAppData) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
    }

    /**
     * The icon width is a fraction of the parent's width, 0.21 on a phone and 0.12 on a tablet;
     * welcome touches are switched on only after the icons have been built.
     */
    void viewDidLoad() {

        if (guinchoKit.isPhone)
            gInitPortrait(0.21);

        if (guinchoKit.isTablet)
            gInitPortrait(0.12);

        appData.setWelcomeToutches(true);
    }

    // Phone and tablet share the layout, the tablet with smaller icons
    private void gInitPortrait(double iconWidth) {

        // floatingView must exist before any addLabel call, because every label is placed in it
        // and sized from its height.
        floatingView = addPoolAndTitle(cView, appData, guinchoKit, appData.welcomeScreenTitle);

        // The y values 0.22, 0.45 and 0.66 are fractions of floatingView's height, so the three
        // icons keep the same relative places on any screen size.
        monitorIconImageView = addImage(R.drawable.monitoring_2x, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, 0.22, iconWidth);
        // A label is placed from its icon's frame, so the icon has to be added, and its frame set,
        // before its label.
        addLabel(appData.welcomeScreenMonitoring, monitorIconImageView);
        settingsImageView = addImage(R.drawable.settings_2x, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, 0.45, iconWidth);
        addLabel(appData.welcomeScreenSettings, settingsImageView);
        funImageView = addImage(R.drawable.cfun_2x, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, 0.66, iconWidth);

        // add the alarm and info logos to the bottom corners
        guinchoKit.horizontalMargin = 0.20f;
        // horizontalMargin is shared kit state read by the left and right aligned placements; it
        // is 0.20 only around these two icons, each a third of the main icon width, e.g. 0.21 / 3
        // = 0.07 of the parent on a phone.
        alarmLogoImageView = addImage(R.drawable.icons_alarms_2x, floatingView, GuinchoKit.G_LEFT_ALIGNED, 0.85, iconWidth / 3);
        infoLogoImageView = addImage(R.drawable.icons_info_2x, floatingView, GuinchoKit.G_RIGHT_ALIGNED, 0.85, iconWidth / 3);
        addLabel(appData.welcomeScreenInfo, infoLogoImageView);
        // Reset to zero so later layouts made with this kit, such as the fun overlay, are not
        // inset.
        guinchoKit.horizontalMargin = 0.0f;
    }

    // pool background and a floating view with the title on top, for the welcome and cFun screens
    static UIView addPoolAndTitle(UIView cView, AppData appData, GuinchoKit guinchoKit, String title) {

        // Static, so another screen can build the same background and title; it uses only its
        // arguments, none of this screen's fields.
        cView.setBackground(Color.WHITE);
        // The pool layer goes into cView before floatingView is added, so it lies under the title
        // and icons.
        new CPoolLayerView(appData, guinchoKit).poolViewlayerPhone(cView);

        // add floating view area
        UIView floatingView = new UIView(guinchoKit);
        // floatingView covers the whole of cView: origin 0, 0 and size 1.0 by 1.0 of the parent.
        guinchoKit.addUIViewToScreen(floatingView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        UITextView titleLabel = new UITextView(guinchoKit);
        // The title is centred at 8% of floatingView's height, as wide as the screen and 8% of
        // that height tall, which needs floatingView.frame set by the call above.
        guinchoKit.addTextViewToScreen(title, titleLabel, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, 0.08, guinchoKit.screenWidth, floatingView.frame.sY * 0.08, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.titleScreenFontSize);
        return floatingView;
    }

    /**
     * Only the width is given as a fraction of the parent; xAlign picks centred, left or right
     * placement and pY the vertical place as a fraction of the parent's height.
     */
    private UIImageView addImage(int file, UIView parentView, int xAlign, double pY, double width) {

        UIImageView imageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(file, new UIImage(guinchoKit), imageView, parentView, xAlign, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, pY, width, -1, guinchoKit.G_NIL_FRAME);
        return imageView;
    }

    // label centred below an image
    private void addLabel(String text, UIImageView imageView) {

        UITextView label = new UITextView(guinchoKit);
        // G_BOUNDING_BOX_CENTERED with imageView.frame centres the label across the icon; its y is
        // the icon's bottom edge, pY plus sY, and it is half the screen wide and 5% of
        // floatingView tall. Labels go into floatingView whatever the icon's parent is.
        guinchoKit.addTextViewToScreen(text, label, floatingView, GuinchoKit.G_BOUNDING_BOX_CENTERED, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, imageView.frame.pY + imageView.frame.sY, guinchoKit.screenWidth * 0.5, floatingView.frame.sY * 0.05, imageView.frame, UITextView.CENTER_ALIGN, 0);
        label.setTypeface(appData.avenirNextRegular);
        label.setFontColor(Color.WHITE);
        label.setFontSize(appData.welcomeScreenFontSize);
    }

    void monitoring() {

        appData.delegate.changeToNewScreen(AppData.MONITORING_SCREEN, AppData.WELCOME_SCREEN);
    }

    void settings() {

        // This flag is the only difference from goAlarms, which opens the same screen with it set
        // to true.
        appData.alarmPressedFromWelcomeScreen = false;
        appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN, AppData.WELCOME_SCREEN);
    }

    void funOptionsScreen() {

        // floatingView is made transparent rather than removed, so removeFun can show it again
        // with setAlpha(1).
        floatingView.container.setAlpha(0);
        funView = new UIView(guinchoKit);
        // The overlay covers the whole of cView, with the fun button centred at 0.45 of its height
        // and 0.56 of its width.
        guinchoKit.addUIViewToScreen(funView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);
        funButtonImageView = addImage(R.drawable.cfun_button, funView, GuinchoKit.G_CENTERED_ON_PARENT, 0.45, 0.56);
        // Touch handling moves from the welcome icons to the overlay; removeFun sets both flags
        // back the other way.
        appData.setWelcomeToutches(false);
        appData.setWelcomecFunToutches(true);
    }

    void showInfo() {

        // gInfoView is shared through AppData and may still sit in another screen's view; Android
        // lets a view have only one parent, so addView would throw unless it is detached first.
        if (appData.gInfoView.container.getParent() != null)
            ((ViewGroup) appData.gInfoView.container.getParent()).removeView(appData.gInfoView.container);

        floatingView.container.addView(appData.gInfoView.container);
        appData.gInfoView.show();
        // Brought to the front so it draws over the icons already in floatingView.
        floatingView.container.bringChildToFront(appData.gInfoView.container);
        appData.setWelcomeToutches(false);
    }

    void goAlarms() {

        appData.alarmPressedFromWelcomeScreen = true;
        appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN, AppData.WELCOME_SCREEN);
    }

    void fun() {

        appData.delegate.changeToNewScreen(AppData.FUN_SCREEN, AppData.WELCOME_SCREEN);
    }

    // Back key: closes the cFun overlay, if one is open
    void removeFun() {

        // With no overlay open nothing changes, so a second call does nothing.
        if (funView == null)
            return;

        appData.setWelcomecFunToutches(false);
        cView.container.removeView(funView.container);
        // Cleared so the next call returns early and funOptionsScreen builds a new overlay.
        funView = null;
        floatingView.container.setAlpha(1);
        appData.setWelcomeToutches(true);
    }
}
