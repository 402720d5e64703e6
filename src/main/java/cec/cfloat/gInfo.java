/*
 * Builds and runs an info screen: a pool-graphics layer, a title, a fixed description, a version
 * line and a disclaimer button, all placed through GuinchoKit layout helpers. The owner constructs
 * it with a frame, calls createInfoView once to build the hidden view tree, then toggles it with
 * show and hide. showInfo lays a white disclaimer panel over the screen, loading a bundled HTML
 * page in a web view while a progress dialog is shown, and tapEndDisclaimer removes that panel.
 * Each state change is copied into AppData flags and touch switches, so other screens can tell
 * which view has input.
 */
package cec.cfloat;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

/**
 * Root view of the info screen; it starts invisible and holds infoView, which in turn holds every
 * other child built here.
 */
class gInfo extends UIView {

    private GuinchoKit guinchoKit;
    private AppData appData;

    private UIView infoView;
    private UIView floatingView;
    /**
     * Frame passed to the constructor; it reaches the inherited frame only when createInfoView
     * runs.
     */
    private CGRect tempFrame;

    private UITextView infoTextView;
    private UITextView versionLabel;

    private CPoolLayerView poolLayerView;

    private String textString;
    private String versionString;

    /**
     * Drawable resource ids, chosen in createInfoView before any image that uses them is added.
     */
    private int cFloatLogoFile;
    private UIImage cFloatLogoImage;
    private UIImageView cFloatLogoImageView;

    int infoLogoFile;
    UIImage infoLogoImage;
    UIImageView infoLogoImageView;

    UITextView titleLabel;

    int backDisclaimerFile;
    UIImage backDisclaimerImage;
    UIImageView backDisclaimerImageView;

    int cFloatBackgroundFile;
    UIImage cFloatBackgroundImage;
    UIImageView cFloatBackgroundImageView;

    /**
     * Resource id for the disclaimer panel's background image, used only by showInfo.
     */
    int backgroundDisclaimer;

    /**
     * disclaimerView is assigned only in showInfo, so it stays null until the disclaimer has been
     * opened once.
     */
    UIView backDisclaimerFrontView, backFrontView, disclaimerView;

    /**
     * Dialog shown while the disclaimer page loads; the web view's progress callback dismisses it.
     */
    ProgressDialog webViewSpinner;

    /**
     * Stores its collaborators and the frame but builds no child views; createInfoView must be
     * called before show, showInfo or hide.
     */
    gInfo(AppData app_Data, GuinchoKit gKit, CGRect tmpFrame) {

        super(gKit);
        guinchoKit = gKit;
        appData = app_Data;
        tempFrame = tmpFrame;
    }

    void createInfoView() {

        // The layouts below size their text from frame.sX and frame.sY, so the frame has to be set
        // before gInitPhone or gInitTablet runs.
        frame = tempFrame;

        // Both retina branches pick the same resources, so the choice depends only on phone versus
        // tablet; the logo is the same 2x file in all four cases.
        if(guinchoKit.isRetina) {

            if(guinchoKit.isPhone) {

                backDisclaimerFile = R.drawable.back_button_black;
                cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                infoLogoFile = R.drawable.disclaimer_button;
                backgroundDisclaimer = R.drawable.background_disclaimer;
            }
            else { // isTablet

                backDisclaimerFile = R.drawable.back_button_black_2x;
                cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                infoLogoFile = R.drawable.disclaimer_button_tablet;
                backgroundDisclaimer = R.drawable.background_disclaimer_tablet;
            }
        }
        else { // isNotRetina

            if(guinchoKit.isPhone) {

                backDisclaimerFile = R.drawable.back_button_black;
                cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                infoLogoFile = R.drawable.disclaimer_button;
                backgroundDisclaimer = R.drawable.background_disclaimer;

            }
            else { // isTablet

                backDisclaimerFile = R.drawable.back_button_black_2x;
                cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                infoLogoFile = R.drawable.disclaimer_button_tablet;
                backgroundDisclaimer = R.drawable.background_disclaimer_tablet;
            }
        }

        // infoView fills this view and is the parent of the pool layer, the floating content and
        // the disclaimer panel.
        infoView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(infoView, this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, -1.0, 1.0, -1.0, guinchoKit.G_NIL_FRAME);

        // isPhone and isTablet are tested separately; if neither is set, no content is built and
        // infoView stays empty.
        if (guinchoKit.isPhone) gInitPhone();
        if (guinchoKit.isTablet) gInitTablet();

        // The tree is built hidden and appears only when show() is called.
        setVisibility(View.INVISIBLE);
    }

    private void gInitPhone() {

        if (guinchoKit.isPortrait) gInitPhonePortrait();
        else gInitPhoneLandscape();
    }

    private void gInitTablet() {

        if(guinchoKit.isPortrait) gInitTabletPortrait();
        else gInitTabletLandscape();
    }

    /**
     * Pool layer first, then a floating view covering all of infoView, holding title, description,
     * version and disclaimer button.
     */
    private void gInitPhonePortrait() {

        poolLayerView = new  CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(infoView);

        poolLayerView.cFloatBackgroundImageView.imageView.setVisibility(View.VISIBLE);

        startDisplayLink();

        floatingView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView, infoView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        // this is the info title
        titleLabel = new UITextView(guinchoKit);
        // Title is centred, 5% of screen height from the top, 90% of screen width wide; on a
        // 1080x1920 screen that gives y = 96 and width = 972.
        guinchoKit.addTextViewToScreen("Info", titleLabel, floatingView,
                GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                -1.0, 0.05*guinchoKit.screenHeight, guinchoKit.screenWidth-0.10*guinchoKit.screenWidth, 0.15*guinchoKit.screenHeight,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);

        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);
        // Margins are reset after each placement so that they do not shift the next one.
        guinchoKit.horizontalMargin = 0.0f;
        guinchoKit.verticalMargin = 0.0f;

        textString = "This cFloat App is part of the cFloat product\n"+"www.poolmonitor.example\n\n"+
                "cFloat is an advanced system designed\n"+
                "to monitor your pool and your home.\n\n"+
                "The cFloat Buoy and the cFloat\n"+
                "Gateway collect key information from\n"+
                "the pool and the surrounding environment.\n" +
                "The data that is stored in the\n" +
                "cloud, is accessible through this cFloat App.";

        infoTextView = new UITextView(guinchoKit);
        // Description spans the full frame width, from 15% to 75% of the frame height; a
        // 1000-unit-high frame puts it at y = 150 with height 600.
        guinchoKit.addTextViewToScreen(textString, infoTextView, floatingView,
                GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                0, 0.15*frame.sY, frame.sX, 0.60*frame.sY,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        infoTextView.setTypeface(appData.avenirNextUltraLight);
        infoTextView.setFontColor(Color.WHITE);
        infoTextView.setFontSize(appData.cSystemScreenFontSize);
        guinchoKit.horizontalMargin = 0.0f;
        guinchoKit.verticalMargin = 0.0f;

        // The version and build are joined into one line, e.g. version 1.2 with build 34 gives
        // "Version 1.2 (34)".
        versionString = "Version "+appData.appVersion+" ("+appData.appBuild+")";

        versionLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(versionString, versionLabel, floatingView,
                GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                0, 0.70*frame.sY, frame.sX, 0.20*frame.sY,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        versionLabel.setTypeface(appData.avenirNextUltraLight);
        versionLabel.setFontColor(Color.WHITE);
        versionLabel.setFontSize(appData.cSystemScreenFontSize);
        // The horizontal margin is set to 0.5 only for the disclaimer button placement and reset
        // to 0 straight after.
        guinchoKit.horizontalMargin = 0.5f;

        // this is the cfloat disclaimer button
        infoLogoImage = new UIImage(guinchoKit);
        infoLogoImageView = new UIImageView(guinchoKit);
        // The phone button is anchored to the bottom and drawn at scale 1.4 in proportion to the
        // parent; the tablet version uses 1.0.
        guinchoKit.addImageToScreen(infoLogoFile, infoLogoImage, infoLogoImageView, floatingView,
                GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, -1.0, 1.4, -1.0, guinchoKit.G_NIL_FRAME);

        guinchoKit.horizontalMargin = 0.0f;

        // Enables input for the info screen as soon as its content exists.
        appData.setInfoToutches(true);
    }

    /**
     * Landscape uses the same layout as portrait.
     */
    private void gInitPhoneLandscape() { gInitPhonePortrait(); }

    /**
     * Same layout as the phone version, including the phone pool layer, apart from the 0.5 margin
     * and the button scale of 1.0.
     */
    private void gInitTabletPortrait() {

        poolLayerView = new  CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(infoView);

        poolLayerView.cFloatBackgroundImageView.imageView.setVisibility(View.VISIBLE);

        startDisplayLink();

        floatingView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView, infoView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        // this is the info title
        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen("Info", titleLabel, floatingView,
                GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                -1.0, 0.05*guinchoKit.screenHeight, guinchoKit.screenWidth-0.10*guinchoKit.screenWidth, 0.15*guinchoKit.screenHeight,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);

        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);
        guinchoKit.horizontalMargin = 0.0f;
        guinchoKit.verticalMargin = 0.0f;

        textString = "This cFloat App is part of the cFloat product\n"+"www.poolmonitor.example\n\n"+
                "cFloat is an advanced system designed\n"+
                "to monitor your pool and your home.\n\n"+
                "The cFloat Buoy and the cFloat\n"+
                "Gateway collect key information from\n"+
                "the pool and the surrounding environment.\n" +
                "The data that is stored in the\n" +
                "cloud, is accessible through this cFloat App.";

        infoTextView = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(textString, infoTextView, floatingView,
                GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                0, 0.15*frame.sY, frame.sX, 0.60*frame.sY,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        infoTextView.setTypeface(appData.avenirNextUltraLight);
        infoTextView.setFontColor(Color.WHITE);
        infoTextView.setFontSize(appData.cSystemScreenFontSize);
        guinchoKit.horizontalMargin = 0.0f;
        guinchoKit.verticalMargin = 0.0f;

        versionString = "Version "+appData.appVersion+" ("+appData.appBuild+")";

        versionLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(versionString, versionLabel, floatingView,
                GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                0, 0.70*frame.sY, frame.sX, 0.20*frame.sY,
                guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        versionLabel.setTypeface(appData.avenirNextUltraLight);
        versionLabel.setFontColor(Color.WHITE);
        versionLabel.setFontSize(appData.cSystemScreenFontSize);

        // this is the cfloat disclaimer button
        infoLogoImage = new UIImage(guinchoKit);
        infoLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(infoLogoFile, infoLogoImage, infoLogoImageView, floatingView,
                GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, -1.0, 1.0, -1.0, guinchoKit.G_NIL_FRAME);

        guinchoKit.horizontalMargin = 0.0f;

        appData.setInfoToutches(true);
    }

    /**
     * Landscape on tablet also uses the portrait layout.
     */
    private void gInitTabletLandscape() { gInitTabletPortrait(); }

    /**
     * Opens the disclaimer panel over infoView; each call builds a new panel and web view without
     * reusing earlier ones.
     */
    void showInfo() {

        // Marks the disclaimer as open until tapEndDisclaimer clears the flag.
        appData.isInInfoViewDisclaimer=true;

        disclaimerView=new UIView(guinchoKit);
        // The panel covers all of infoView and gets a white background, so the info content
        // beneath is hidden.
        guinchoKit.addUIViewToScreen(disclaimerView, infoView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, 0.0, 1.0,
                1.0, guinchoKit.G_NIL_FRAME);

        disclaimerView.container.setBackgroundColor(Color.WHITE);

        cFloatBackgroundImage = new UIImage(guinchoKit);
        cFloatBackgroundImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(backgroundDisclaimer, cFloatBackgroundImage, cFloatBackgroundImageView, disclaimerView,
                GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_TOP, GuinchoKit.G_PROPORTIONAL_TO_PARENT,
                0, -1.0, 1.0, -1.0, guinchoKit.G_NIL_FRAME);

        cFloatBackgroundImageView.imageView.setBackgroundColor(Color.RED);
        appData.delegate.changeStatusBarColorTo(Color.BLACK);

        // The dialog is shown before the page starts loading so that it is visible during the
        // whole load.
        webViewSpinner = new ProgressDialog(appData.delegate);
        webViewSpinner.setTitle("Disclaimer");
        webViewSpinner.setMessage("Loading...");
        webViewSpinner.show();

        CGRect rect = new CGRect();
        // Web area inset 2% on each side and starting 12% down; on 1080x1920 this is x = 21.6, y =
        // 230.4, width = 1036.8, height = 1689.6.
        rect.CGRectMake(0.02*guinchoKit.screenWidth, 0.12*guinchoKit.screenHeight,
                guinchoKit.screenWidth-0.04*guinchoKit.screenWidth, 0.88*guinchoKit.screenHeight);

        // create webView
        UIView webFrameView = new UIView(guinchoKit);
        webFrameView.initWithFrame(rect);

        GWebView webView= new GWebView(appData.delegate);
        // Layout width is the frame width and layout height is 1.2 times the frame height, both
        // cut down to int (e.g. 1689.6 * 1.2 = 2027.52 becomes 2027).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)webFrameView.frame.sX, (int)(webFrameView.frame.sY*1.2));
        params.leftMargin=0;
        params.topMargin=0;

        webView.setLayoutParams(params);
        webView.loadUrl("file:///android_asset/disclosure.html");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webFrameView.container.addView(webView);
        // The web view sits in webFrameView, which is attached to the background image's container
        // and so lies above the white panel.
        cFloatBackgroundImageView.cView.addUIView(webFrameView);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The dialog is closed only when loading reports 100 percent; any lower progress
                // value leaves it open.
                if (progress == 100) webViewSpinner.dismiss();
            }
        });
    }

    /**
     * Makes the info screen visible and records it in AppData so that input goes to it.
     */
    void show() {

        appData.isInInfoView=true;
        appData.setInfoToutches(true);
        setVisibility(View.VISIBLE);
    }

    /**
     * Must follow showInfo, because disclaimerView is only assigned there; it detaches the panel
     * and clears the disclaimer flag.
     */
    void tapEndDisclaimer() {

        infoView.container.removeView(disclaimerView.container);
        appData.isInInfoViewDisclaimer=false;
    }

    /**
     * Disables info input, hides the view, then gives touches back to the login or welcome screen,
     * whichever AppData says is current; any other screen gets no touches back.
     */
    void hide(){

        appData.setInfoToutches(false);
        appData.isInInfoView=false;
        setVisibility(View.INVISIBLE);
        if(appData.currentMainScreen==AppData.LOGIN_SCREEN) appData.setInitToutches(true);
        if(appData.currentMainScreen==AppData.WELCOME_SCREEN) appData.setWelcomeToutches(true);
    }

    /**
     * The close action does nothing beyond hide().
     */
    void closeButton() { hide(); }

    private void startDisplayLink() {
    }
}
