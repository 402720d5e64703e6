/*
 * Runs a disclaimer screen in stages on top of GuinchoKit layout helpers. initDisclaimerView sizes
 * the view to the container, picks phone or tablet drawables and places a background, a disclaimer
 * image and an info icon. It wires taps to the later stages, so it must run first. Tapping the
 * info icon overlays appData's info view. Tapping the disclaimer swaps the content for a web page
 * from the app assets and an accept button, and accepting stores a preference and hides the
 * screen.
 */
package cec.cfloat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIView;

class gDisclaimerScreen extends UIView {

    CGRect viewFrame;
    AppData appData;

    //references to UIView, respective images and image views
    UIImage cFloatBackgroundImage;
    UIImageView cFloatBackgroundImageView;

    UIImage cFloatLogoImage;
    UIImageView cFloatLogoImageView;

    UIImage disclaimerImage;
    UIImageView disclaimerImageView;

    UIImage infoLogoImage;
    UIImageView infoLogoImageView;

    UIImage acceptImage;
    UIImageView acceptImageView;

    /**
     * Held as a field so the WebChromeClient callback in tapDisclaimer can dismiss the dialog it
     * opened.
     */
    ProgressDialog webViewSpinner;

    /**
     * Drawable resource ids chosen in initDisclaimerView by device type and read again by the tap
     * handlers, so the handlers rely on that method having run.
     */
    int cFloatBackgroundFile;
    int cFloatLogoFile;
    int disclaimerFile;
    int infoLogoFile;
    int acceptFile;
    int backgroundDisclaimer;

    GuinchoKit guinchoKit;

    /**
     * Only stores the shared AppData and GuinchoKit; nothing is laid out until initDisclaimerView
     * is called.
     */
    gDisclaimerScreen(AppData subClassesAppData, GuinchoKit subClassesGuinchoKit) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;

    }

    void initDisclaimerView(CGRect containerFrame, UIView parentView) {

        // Copies the container's position and size into a new frame rather than keeping the
        // caller's object, then adds this view to the parent in pixel units.
        this.frame = new CGRect();
        this.frame.CGRectMake(containerFrame.pX, containerFrame.pY,
                containerFrame.sX, containerFrame.sY);
        guinchoKit.addUIViewToScreen(this, parentView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,
                this.frame.pX, this.frame.pY, this.frame.sX, this.frame.sY,
                guinchoKit.G_NIL_FRAME);
                    /*background images*/

        if (guinchoKit.isPhone) {

            // The phone and tablet branches differ only in the tapped-state background and the
            // accept button; the other three ids are the same in both.
            backgroundDisclaimer = R.drawable.background_disclaimer;
            cFloatBackgroundFile = R.drawable.cfloat_background_2x;
            disclaimerFile =R.drawable.disclaimer_2x;
            infoLogoFile = R.drawable.icons_info_2x;
            acceptFile = R.drawable.accept_button;

        } else {
            backgroundDisclaimer = R.drawable.background_disclaimer_tablet;
            cFloatBackgroundFile = R.drawable.cfloat_background_2x;
            disclaimerFile = R.drawable.disclaimer_2x;
            infoLogoFile = R.drawable.icons_info_2x;
            acceptFile = R.drawable.accept_button_tablet;
        }

        this.cFloatBackgroundImage = new UIImage(guinchoKit);
        this.cFloatBackgroundImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(cFloatBackgroundFile,
                this.cFloatBackgroundImage, this.cFloatBackgroundImageView,
                this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_TOP, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);

        /*entering the disclaimer image*/
        this.disclaimerImage = new UIImage(guinchoKit);
        this.disclaimerImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(disclaimerFile,
                this.disclaimerImage, this.disclaimerImageView,
                this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, 0.4, -1,
                guinchoKit.G_NIL_FRAME);

        // Position fractions for the info icon, which is right aligned; the tablet sits nearer the
        // edge (0.95, 0.04) than the phone (0.9, 0.07).
        double infoLogoX,
                infoLogoY;
        if (guinchoKit.isPhone) {
            infoLogoX = 0.9;
            infoLogoY = 0.07;
        } else {
            infoLogoX = 0.95;
            infoLogoY = 0.04;
        }
        // horizontalMargin is shared state on guinchoKit that addImageToScreen reads, so it is set
        // only around the info icon call and reset to 0 at once so later layouts don't inherit the
        // 0.2 margin.
        guinchoKit.horizontalMargin = 0.2f;

        this.infoLogoImage = new UIImage(guinchoKit);
        this.infoLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(infoLogoFile,
                this.infoLogoImage, this.infoLogoImageView,
                this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, infoLogoX, infoLogoY, -1,
                guinchoKit.G_NIL_FRAME);

        guinchoKit.horizontalMargin = 0;

        // Listeners are attached to the inner Android views of the image views, which exist once
        // addImageToScreen has run.
        this.infoLogoImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapInfoDisclaimer();
            }
        });

        this.disclaimerImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tapDisclaimer();
            }
        });


    }

    private void tapInfoDisclaimer () {

        // show the info view on top of this screen
        try {

            // The info view is removed before being added again because an Android view that
            // already has a parent cannot be added a second time; this lets repeated taps reuse
            // the same view.
            super.container.removeView(appData.gInfoView.container);
            super.container.addView(appData.gInfoView.container);
            appData.gInfoView.show();
            super.container.bringChildToFront(appData.gInfoView.container);
            appData.setInitToutches(false);

        } catch (Exception e) {
            // Any failure here, such as a missing info view, is only logged under an empty tag and
            // the screen stays as it was.
            Log.e("", String.valueOf(e));
        }

    }

    private void tapDisclaimer () {

       // Clears everything built by initDisclaimerView, so the background fields are rebuilt below
       // with the tapped-state drawable.
       super.container.removeAllViews();
       super.container.setBackgroundColor(Color.WHITE);

       cFloatBackgroundImage = new UIImage(guinchoKit);
       cFloatBackgroundImageView = new UIImageView(guinchoKit);

      guinchoKit.addImageToScreen(this.backgroundDisclaimer,
               this.cFloatBackgroundImage, this.cFloatBackgroundImageView,
               this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_TOP, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);

        this.cFloatBackgroundImageView.imageView.setBackgroundColor(Color.WHITE);

        // Turns the status bar black while the disclaimer text is shown; tapEndDisclaimer sets it
        // to a blue again.
        appData.delegate.changeStatusBarColorTo(Color.BLACK);

        webViewSpinner = new ProgressDialog(appData.delegate);
        webViewSpinner.setTitle("Disclaimer");
        webViewSpinner.setMessage("Loading...");
        webViewSpinner.show();

        // Insets the web frame by 2% of the width on each side, starting at 12% of the height and
        // taking 77% of it. On a 1000x2000 screen that gives x 20, y 240, width 960, height 1540.
        CGRect frame = new CGRect();
        frame.CGRectMake(guinchoKit.screenWidth*0.02,guinchoKit.screenHeight*0.12,
                guinchoKit.screenWidth - guinchoKit.screenWidth*0.04, guinchoKit.screenHeight*0.77);
        final UIView webFrameView = new UIView(guinchoKit);
        webFrameView.initWithFrame(frame);

        final GWebView mWebView = new GWebView(appData.delegate);
        // The web view is 1.2 times as tall as its frame, so with the example above it is 1848
        // pixels high inside a 1540 pixel frame.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)webFrameView.frame.sX, (int)(webFrameView.frame.sY*1.2));
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        mWebView.setLayoutParams(layoutParams);
        mWebView.loadUrl("file:///android_asset/disclosure.html");
        mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        webFrameView.container.addView(mWebView);
        this.cFloatBackgroundImageView.cView.addUIView(webFrameView);

        // The dialog is dismissed only when the reported progress reaches exactly 100.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100) webViewSpinner.dismiss();
            }
        });


        // On phones the accept button goes in the background's view at the pixel y just below the
        // web frame (240 + 1540 = 1780 in the example). On tablets it is anchored to the bottom of
        // this screen instead.
        if (guinchoKit.isPhone) {
            acceptImage = new UIImage(guinchoKit);
            acceptImageView = new UIImageView(guinchoKit);
            guinchoKit.addImageToScreen(this.acceptFile,
                    acceptImage, acceptImageView,
                    this.cFloatBackgroundImageView.cView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, (webFrameView.frame.pY + webFrameView.frame.sY), 1, -1, guinchoKit.G_NIL_FRAME);
        } else {
            acceptImage = new UIImage(guinchoKit);
            acceptImageView = new UIImageView(guinchoKit);
            guinchoKit.addImageToScreen(this.acceptFile,
                    acceptImage, acceptImageView,
                    this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);
        }


        acceptImageView.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                tapEndDisclaimer();
            }
        });


    }

    private void tapEndDisclaimer () {

         final SharedPreferences.Editor editSharedPreferences;
         // Writes the string "FIRST TIME" under "showDisclaimer" in the private "cFloatEntry"
         // preferences. apply queues the write without waiting for it to reach disk.
         SharedPreferences sharedPreferences = appData.delegate.getSharedPreferences("cFloatEntry",
         Context.MODE_PRIVATE);

        editSharedPreferences = sharedPreferences.edit();
        editSharedPreferences.putString("showDisclaimer", "FIRST TIME");
        editSharedPreferences.apply();
        // The screen is hidden rather than removed, so its views stay in the hierarchy.
        super.container.setVisibility(View.INVISIBLE);
        appData.delegate.changeStatusBarColorTo(Color.rgb(0,174,239));

    }


}
