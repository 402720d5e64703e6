/*
 * Runs the login screen. It has a start layer of logo and button images, a sign-in form built on
 * first use, an info overlay, a forgot-password screen, and automatic login with stored
 * credentials. viewDidLoad picks the path: with no stored credentials, or after a logout, it lays
 * out the start layer for phone or tablet; otherwise it sends a login request at once. Every move
 * between layers sets appData.currentLoginScreen together with the Init, Login and Info touch
 * flags. Manual sign-in and auto-login both pass credentials to a new URLService.
 * goToWelcomeScreen hides the keyboard, starts a per-system firmware check that alternates buoy
 * and gateway, and changes screen.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

/**
 * Screen controller built on UIViewController. cView comes from the superclass and is usable right
 * after the super call, and its container is the Android view that every layer here is added to.
 */
class gLoginScreen extends UIViewController {

    /**
     * Set once in the constructor to cView.container. keyboardSize measures this view's root
     * height and registers its layout listener on it.
     */
    View root;
    AlertDialog alertDialog;
    /**
     * Together with checkCounter, this is the cursor for the firmware check chain: true means the
     * next checkNext moves to the next system index and checks it as a buoy, false means it checks
     * the same index as a gateway.
     */
    private Boolean isBuoy;
    private int checkCounter;
    UITextView titleLabel, forgotPasswordLabel;
    /**
     * tempFrame is reused: it is overwritten for the email field and then for the password field,
     * so it holds only the last frame built.
     */
    CGRect tempFrame, forgotPasswordFrame;
    EditTextView eMailTextField, passwordTextField;
    InputMethodManager imm;
    /**
     * A new instance is created on every viewDidLoad path, including auto-login, so the pool layer
     * sits under cView whichever branch runs.
     */
    private CPoolLayerView poolLayerView;
    // Floating
    private UIView floatingView;
    private UIImage cFloatLogoImage, infoLogoImage;
    private UIImageView cFloatLogoImageView;
    UIImageView infoLogoImageView;
    /**
     * Drawable resource ids chosen in viewDidLoad. They must be set before gInitPhone or
     * gInitTablet run, because the image calls read them.
     */
    private int cFloatLogoFile, infoLogoFile;
    // Start
    UIImage createAccountImage, recoverSystemImage, signInImage, currentSignInImage;
    private UIImage signInFadedImage;
    private UIView loginView;
    UIImageView createAccountImageView, recoverSystemImageView, signInImageView,
            currentSignInImageView, signInFadedImageView;
    /**
     * Resource ids for the start-layer buttons and the sign-in image on the form;
     * currentSignInFile uses the same drawable as signInFile.
     */
    int createAccountFile, recoverSystemFile, signInFile, currentSignInFile;
    /**
     * The only resource id that changes with device class: phones get the plain faded button,
     * other devices the tablet drawable.
     */
    private int signInFadedFile;
    /**
     * One filter instance, built in the constructor and set on both the email and password fields.
     */
    InputFilter filter;
    String editTextString, forgotPasswordString;
    SpannableString editTextSpan;
    URLService urlService;
    GuinchoKit guinchoKit;
    AppData appData;
    CLocalization cLocalization;
    /**
     * Created anew on each goForgotPassword call and taken out of loginView by
     * removeForgotPassword.
     */
    gForgotPasswordScreen forgotPasswordView;

    gLoginScreen(GuinchoKit guinchoKit_, AppData appData_) {

        super(guinchoKit_);

        guinchoKit = guinchoKit_;
        appData = appData_;

        cLocalization = appData.cLocalization;

        // The root is captured here, before any view is built, so keyboardSize can use it later
        // without touching cView again.
        root = cView.container;

        // FILTER - Below is the code to only accept certain type of CharSequences
        // At the moment, no whitespace is allowed in the text fields

        filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // Rebuilds the inserted text one char at a time, keeping only non-whitespace
                // chars. For example, typing or pasting "a b\t" inserts "ab". A lone space becomes
                // "" and inserts nothing. The result is a plain String, so any spans in the source
                // are dropped.
                String filtered = "";

                for (int i = start; i < end; i++) {

                    char currentChar = source.charAt(i);

                    // Character.isWhitespace also matches tabs and line breaks, so pasted
                    // multi-line text is joined into one word.
                    if (!Character.isWhitespace(currentChar)) {

                        filtered += currentChar;

                    }
                }

                return filtered;
            }
        };
    }

    /**
     * Entry point, and it is also called again by the Menu button in presentErrorMessage. The
     * manual branch builds the start layer. The other branch skips the UI and goes straight to
     * auto-login with the stored credentials.
     */
    void viewDidLoad() {

        // Manual path only when both stored values are empty, or the user logged out. If only one
        // is empty, for example a saved login with an empty password, the else branch still tries
        // auto-login.
        if ((appData.lastSucessfullLogin.equals("") && appData.lastSucessfullPass.equals(""))
                || appData.userDidLogout) {

            // Clears the forgot-password state left over from an earlier visit, so the screen
            // starts on the start layer.
            appData.isInForgotPasswordView = false;
            // check the device type

            if (guinchoKit.isRetina) {

                // The retina and non-retina branches assign the same drawables. Inside each, only
                // signInFadedFile depends on whether the device is a phone.
                if (guinchoKit.isPhone) {

                    cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                    infoLogoFile = R.drawable.icons_info_2x;
                    createAccountFile = R.drawable.create_an_account_button;
                    recoverSystemFile = R.drawable.recover_system_button;
                    signInFile = R.drawable.sign_in_button;
                    currentSignInFile = R.drawable.sign_in_button;
                    signInFadedFile = R.drawable.sign_in_faded_button;
                } else {

                    cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                    infoLogoFile = R.drawable.icons_info_2x;
                    createAccountFile = R.drawable.create_an_account_button;
                    recoverSystemFile = R.drawable.recover_system_button;
                    signInFile = R.drawable.sign_in_button;
                    currentSignInFile = R.drawable.sign_in_button;
                    signInFadedFile = R.drawable.sign_in_faded_button_tablet;
                }
            } else {

                if (guinchoKit.isPhone) {

                    cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                    infoLogoFile = R.drawable.icons_info_2x;
                    createAccountFile = R.drawable.create_an_account_button;
                    recoverSystemFile = R.drawable.recover_system_button;
                    signInFile = R.drawable.sign_in_button;
                    currentSignInFile = R.drawable.sign_in_button;
                    signInFadedFile = R.drawable.sign_in_faded_button;
                } else {

                    cFloatLogoFile = R.drawable.cfloat_logo_white_2x;
                    infoLogoFile = R.drawable.icons_info_2x;
                    createAccountFile = R.drawable.create_an_account_button;
                    recoverSystemFile = R.drawable.recover_system_button;
                    signInFile = R.drawable.sign_in_button;
                    currentSignInFile = R.drawable.sign_in_button;
                    signInFadedFile = R.drawable.sign_in_faded_button_tablet;
                }
            }

            // Phone and tablet are tested separately, so the layout built depends on which of the
            // kit's two flags is set.
            if (guinchoKit.isPhone)
                gInitPhone();

            if (guinchoKit.isTablet)
                gInitTablet();

        } else {

            // Auto-login branch: the pool layer is placed on cView before the waiting screen is
            // started on that same view in goingForAutoLogin.
            poolLayerView = new CPoolLayerView(appData, guinchoKit);
            poolLayerView.poolViewlayerPhone(cView);
            // appInAutoLogin is read later by goToWelcomeScreen to choose the monitoring screen.
            // Clearing userDidLogout makes a failed request take presentErrorMessage's Retry/Menu
            // dialog branch.
            appData.appInAutoLogin = true;
            appData.userDidLogout = false;
            goingForAutoLogin();
        }
    }

    /**
     * Orientation dispatch. The landscape variants call the portrait builders, so both
     * orientations get the same layout.
     */
    private void gInitPhone() {

        if (guinchoKit.isPortrait)
            gInitPhonePortrait();
        else
            gInitPhoneLandscape();
    }

    private void gInitTablet() {

        if (guinchoKit.isPortrait)
            gInitTabletPortrait();
        else
            gInitTabletLandscape();
    }

    /**
     * Builds the phone start layer. The order matters: the pool layer goes on cView first, then
     * floatingView fills cView above it, and every logo and button image is added to floatingView,
     * so submergeFloatingView can hide them all at once.
     */
    private void gInitPhonePortrait() {

        cView.setBackground(Color.WHITE);

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);
        // Start Display Link
        startDisplayLink();

        // add floating view area
        floatingView = new UIView(guinchoKit);
        // Pixel placement at 0,0 with proportional size 1.0 by 1.0 makes floatingView cover all of
        // cView.
        guinchoKit.addUIViewToScreen(floatingView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        // add image with cfloat logo
        cFloatLogoImage = new UIImage(guinchoKit);
        cFloatLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(cFloatLogoFile, cFloatLogoImage, cFloatLogoImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.20, 0.80, -1, guinchoKit.G_NIL_FRAME);

        // add image with create account button
        createAccountImage = new UIImage(guinchoKit);
        createAccountImageView = new UIImageView(guinchoKit);
        // The three buttons share their parameters except the first fraction, which steps 0.62,
        // 0.71, 0.80. The second fraction is 0.56 here and 0.40 in the tablet builder.
        guinchoKit.addImageToScreen(createAccountFile, createAccountImage, createAccountImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.62, 0.56, -1, guinchoKit.G_NIL_FRAME);

        // add image with recover system button
        recoverSystemImage = new UIImage(guinchoKit);
        recoverSystemImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(recoverSystemFile, recoverSystemImage, recoverSystemImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.71, 0.56, -1, guinchoKit.G_NIL_FRAME);

        // add image with sign in button
        signInImage = new UIImage(guinchoKit);
        signInImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(signInFile, signInImage, signInImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.80, 0.56, -1, guinchoKit.G_NIL_FRAME);

        // add image with info logo
        guinchoKit.horizontalMargin = 0.20f;
        infoLogoImage = new UIImage(guinchoKit);
        infoLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(infoLogoFile, infoLogoImage, infoLogoImageView, floatingView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.90, 0.07, -1, guinchoKit.G_NIL_FRAME);
        // horizontalMargin is shared kit state. It is set to 0.20 just before the right-aligned
        // info image and put back to 0.0 right after, so it only surrounds that one call.
        guinchoKit.horizontalMargin = 0.0f;

        // Enables start-layer touches. goAndLogin and showInfo turn this flag off, and goHome
        // turns it back on.
        appData.setInitToutches(true);

        imm = (InputMethodManager) appData.delegate.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any soft keyboard still open for this window, for example one left over from the
        // form after logout.
        imm.hideSoftInputFromWindow(cView.container.getWindowToken(), 0);

    }

    /**
     * Landscape phones reuse the portrait layout unchanged.
     */
    private void gInitPhoneLandscape() {

        gInitPhonePortrait();
    }

    /**
     * Same steps as the phone builder. The differences are the button fraction 0.40 in place of
     * 0.56, and the info image at 0.95 and 0.04 instead of 0.90 and 0.07.
     */
    private void gInitTabletPortrait() {

        cView.setBackground(Color.WHITE);

        poolLayerView = new CPoolLayerView(appData, guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);
        // Start Display Link
        startDisplayLink();

        //add floating view
        floatingView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

        // add image with cfloat logo
        cFloatLogoImage = new UIImage(guinchoKit);
        cFloatLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(cFloatLogoFile, cFloatLogoImage, cFloatLogoImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.20, 0.80, -1, guinchoKit.G_NIL_FRAME);

        // add image with create account button
        createAccountImage = new UIImage(guinchoKit);
        createAccountImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(createAccountFile, createAccountImage, createAccountImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.62, 0.40, -1, guinchoKit.G_NIL_FRAME);

        // add image with recover system button
        recoverSystemImage = new UIImage(guinchoKit);
        recoverSystemImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(recoverSystemFile, recoverSystemImage, recoverSystemImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.71, 0.40, -1, guinchoKit.G_NIL_FRAME);

        // add image with sign in button
        signInImage = new UIImage(guinchoKit);
        signInImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(signInFile, signInImage, signInImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.80, 0.40, -1, guinchoKit.G_NIL_FRAME);

        // add image with info logo
        guinchoKit.horizontalMargin = 0.20f;
        infoLogoImage = new UIImage(guinchoKit);
        infoLogoImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(infoLogoFile, infoLogoImage, infoLogoImageView, floatingView, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.95, 0.04, -1, guinchoKit.G_NIL_FRAME);
        guinchoKit.horizontalMargin = 0.0f;

        appData.setInitToutches(true);

        imm = (InputMethodManager) appData.delegate.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cView.container.getWindowToken(), 0);
    }

    private void gInitTabletLandscape() {

        // Landscape tablets reuse the portrait tablet layout.
        gInitTabletPortrait();
    }

    private void startDisplayLink() {

        return;
    }

    /**
     * Shows the info overlay as the top child of floatingView and turns off start-layer touches
     * while it is shown.
     */
    void showInfo() {

        // On Android, adding a view that already has a parent throws IllegalStateException, so the
        // overlay is detached from wherever it is first.
        if (appData.gInfoView.container.getParent() != null)
            removeParents(appData.gInfoView);

        try {

            // removeView does nothing when the overlay is not a child, so it is safe to call
            // before addView even after the detach above.
            floatingView.container.removeView(appData.gInfoView.container);
            floatingView.container.addView(appData.gInfoView.container);

            appData.gInfoView.show();
            // Brings the overlay to the front so it draws over the logo and buttons added earlier.
            floatingView.container.bringChildToFront(appData.gInfoView.container);
            appData.setInitToutches(false);
        } catch (Exception exception) {
            // Any exception is logged with an empty tag and then ignored. The overlay may be left
            // half shown, and the touch flag unchanged.
            Log.e("", String.valueOf(exception));
        }
    }

    /**
     * Precondition: the caller has checked that the parent is not null, and the parent must be a
     * ViewGroup for the cast to work.
     */
    private void removeParents(gInfo gInfoView) {

        ((ViewGroup) (gInfoView.container.getParent())).removeView(gInfoView.container);
        floatingView.container.removeView(gInfoView.container);
    }

    /**
     * Makes sure the app's folder exists on external storage, then closes the info overlay and
     * opens the sign-in form.
     */
    void newLoginWithAccount() {

        // Create all directories folders
        File cFloatFolder;

        // The path is the external storage root plus the platform separator and the folder name.
        cFloatFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "cFloat");

        // mkdirs runs only when the folder is missing, and it also creates any missing parent
        // folders.
        if (!cFloatFolder.exists()) {

            cFloatFolder.mkdirs();
        }

        // Removes the info overlay if it is present. The call does nothing if the overlay was
        // never opened.
        floatingView.container.removeView(appData.gInfoView.container);
        goAndLogin();
    }

    /**
     * Closes the info overlay, keeps the screen on, and hands over to the create-account screen.
     */
    void createAccount() {

        floatingView.container.removeView(appData.gInfoView.container);
        appData.delegate.keepScreenOn();
        // LOGIN_SCREEN is passed as the second argument, as in every screen change this class
        // makes.
        appData.delegate.changeToNewScreen(AppData.CREATE_ACCOUNT_SCREEN, AppData.LOGIN_SCREEN);
    }

    private void submergeFloatingView() {

        // Only the alpha changes. floatingView stays in the hierarchy, which is why goHome can
        // bring it back by setting alpha to 1.
        floatingView.container.setAlpha(0.0f);
    }

    /**
     * Shows the sign-in form. The first call builds loginView and its fields; later calls only
     * reveal the existing form and focus the email field again.
     */
    private void goAndLogin() {

        appData.currentLoginScreen = AppData.LOGIN_SCREEN_2;

        submergeFloatingView();

        // loginView is null only before the first build. goHome hides the form but keeps it, so
        // this branch reuses it with its typed text.
        if (loginView != null) {

            loginView.container.setAlpha(1.0f);
            cView.container.bringChildToFront(loginView.container);

            // The touch flags switch together: login on, start layer and info off, matching
            // currentLoginScreen set above.
            appData.setLoginToutches(true);

            appData.setInitToutches(false);
            appData.setInfoToutches(false);

            // The focus and keyboard request is posted to the field's message queue, so it runs
            // after the current work, once the view is attached and can take focus.
            eMailTextField.editText.post(new Runnable() {

                @Override
                public void run() {

                    eMailTextField.editText.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(eMailTextField.editText, 0);
                }
            });

        } else {

            // Other touches are turned off first. Login touches are turned on only once the whole
            // form has been built.
            appData.setInitToutches(false);
            appData.setInfoToutches(false);

            // Phone and tablet forms differ only in the email height (0.055 or 0.05 of loginView
            // height), the password hint, the sign-in image fraction, and the faded image
            // parameters.
            if (guinchoKit.isPhone) {

                loginView = new UIView(guinchoKit);
                // loginView is created with the same full-parent parameters as floatingView, so
                // the two cover the same area.
                guinchoKit.addUIViewToScreen(loginView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

                titleLabel = new UITextView(guinchoKit);
                // Title frame: 5% down the screen, 15% of screen height tall, and 90% of screen
                // width wide. For example, 1080 wide gives 972.
                guinchoKit.addTextViewToScreen("Sign in", titleLabel, loginView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - (guinchoKit.screenWidth * 0.10), guinchoKit.screenHeight * 0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                titleLabel.setTypeface(appData.avenirNextRegular);
                titleLabel.setFontColor(Color.WHITE);
                titleLabel.setFontSize(appData.createAccountFontSize);

                // Vertical gap between the two fields, 3% of screen height. For example, 1920 tall
                // gives 57.6.
                double mediumSpace = guinchoKit.screenHeight * 0.03;

                // ADD EDIT TEXT FIELD FOR EMAIL
                tempFrame = new CGRect();
                // x = sX/2 - 0.6*sX/2 = 0.2*sX, so the field is centred. For example, sX 1080
                // gives x 216 and width 648. y is 14% of screen height (268.8 on 1920), and the
                // height is 5.5% of loginView height.
                tempFrame.CGRectMake((loginView.frame.sX / 2) - (loginView.frame.sX * 0.6) / 2,
                        guinchoKit.screenHeight * 0.14,
                        loginView.frame.sX * 0.60,
                        (loginView.frame.sY * 0.055));

                editTextString = "Email";

                // The hint shrinks to 90% of the text size across its whole length.
                editTextSpan = new SpannableString(editTextString);
                editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                eMailTextField = new EditTextView(guinchoKit);
                // Pre-filled with the last stored login, so after a logout the email field already
                // holds the previous account.
                eMailTextField.initWithFrame(tempFrame, appData.lastSucessfullLogin);
                eMailTextField.editText.setTypeface(appData.avenirNextRegular);
                // These flags ask the keyboard for visible plain text with no suggestions.
                eMailTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eMailTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                eMailTextField.editText.setTextColor(Color.BLACK);
                eMailTextField.editText.setHint(editTextSpan);
                eMailTextField.editText.setHintTextColor(Color.LTGRAY);

                // White rounded background; GradientDrawable takes the corner radius in pixels.
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(10);
                shape.setColor(Color.WHITE);

                eMailTextField.editText.setBackground(shape);
                // Typed or pasted whitespace is stripped before it reaches the field.
                eMailTextField.editText.setFilters(new InputFilter[]{filter});

                loginView.addUIView(eMailTextField.cView);

                // ADD EDIT TEXT FIELD FOR PASSWORD
                tempFrame = new CGRect();
                // Built from the email frame, so it must come after it. y = email bottom + gap.
                // For example, 268.8 + 105.6 + 57.6 = 432 on a 1920 by 1920 view. The width and
                // height copy the email field's.
                tempFrame.CGRectMake((floatingView.frame.sX / 2) - (floatingView.frame.sX * 0.6) / 2,
                        eMailTextField.frame.pY + eMailTextField.frame.sY + mediumSpace,
                        eMailTextField.frame.sX,
                        eMailTextField.frame.sY);

                editTextString = "Password";

                editTextSpan = new SpannableString(editTextString);
                editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                passwordTextField = new EditTextView(guinchoKit);
                // Pre-filled with the last stored password.
                passwordTextField.initWithFrame(tempFrame, appData.lastSucessfullPass);
                passwordTextField.editText.setTypeface(appData.avenirNextRegular);
                passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                passwordTextField.editText.setTextColor(Color.BLACK);
                passwordTextField.editText.setHint(editTextSpan);
                passwordTextField.editText.setHintTextColor(Color.LTGRAY);

                GradientDrawable shape_retina = new GradientDrawable();
                shape_retina.setCornerRadius(10);
                shape_retina.setColor(Color.WHITE);

                passwordTextField.editText.setBackground(shape_retina);
                passwordTextField.editText.setFilters(new InputFilter[]{filter});

                loginView.addUIView(passwordTextField.cView);

                forgotPasswordString = cLocalization.L_FORGOT_PASSWORD;
                forgotPasswordLabel = new UITextView(guinchoKit);
                // Full-width label placed 12 pixels below the password field, with a height of 5%
                // of loginView height. It reads the password frame, so it must come after that
                // field.
                guinchoKit.addTextViewToScreen(forgotPasswordString, forgotPasswordLabel, loginView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, passwordTextField.frame.pY + passwordTextField.frame.sY + 12.0, loginView.frame.sX, loginView.frame.sY * 0.05, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                forgotPasswordLabel.setTypeface(appData.avenirNextRegular);
                forgotPasswordLabel.setFontColor(Color.WHITE);
                forgotPasswordLabel.setFontSize(appData.createAccountFontSize);

                currentSignInImage = new UIImage(guinchoKit);
                currentSignInImageView = new UIImageView(guinchoKit);
                // Uses the same parameters as the start-layer sign-in image, so the form's button
                // sits where the start layer's was.
                guinchoKit.addImageToScreen(currentSignInFile, currentSignInImage, currentSignInImageView, loginView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.80, 0.56, -1, guinchoKit.G_NIL_FRAME);

                // add image with faded sign in button
                signInFadedImage = new UIImage(guinchoKit);
                signInFadedImageView = new UIImageView(guinchoKit);
                // The faded copy is anchored to the bottom and starts hidden. keyboardSize swaps
                // it with the normal sign-in image and moves it while the keyboard is open.
                guinchoKit.addImageToScreen(signInFadedFile, signInFadedImage, signInFadedImageView, loginView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, -1, 1.4, -1, guinchoKit.G_NIL_FRAME);
                signInFadedImageView.imageView.setVisibility(View.INVISIBLE);

                // Login touches are turned on only now that every form view exists.
                appData.setLoginToutches(true);

                // Focuses the email field, opens the keyboard, then registers the layout listener.
                // keyboardSize is called only on this first-build path, so it is registered once
                // for each loginView built.
                eMailTextField.editText.post(new Runnable() {

                    @Override
                    public void run() {

                        eMailTextField.editText.requestFocusFromTouch();
                        InputMethodManager imm = (InputMethodManager) appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.showSoftInput(eMailTextField.editText, 0);

                        keyboardSize();
                    }
                });

            } else {

                // Tablet form: same order of steps as the phone form, with the differences listed
                // above.
                loginView = new UIView(guinchoKit);
                guinchoKit.addUIViewToScreen(loginView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, 0.0, 1.0, 1.0, guinchoKit.G_NIL_FRAME);

                titleLabel = new UITextView(guinchoKit);
                guinchoKit.addTextViewToScreen("Sign in", titleLabel, loginView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, guinchoKit.screenHeight * 0.05, guinchoKit.screenWidth - (guinchoKit.screenWidth * 0.10), guinchoKit.screenHeight * 0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                titleLabel.setTypeface(appData.avenirNextRegular);
                titleLabel.setFontColor(Color.WHITE);
                titleLabel.setFontSize(appData.createAccountFontSize);

                double mediumSpace = guinchoKit.screenHeight * 0.03;

                // ADD EDIT TEXT FIELD FOR EMAIL
                tempFrame = new CGRect();
                // Same centring as the phone form. Only the height changes, to 5% of loginView
                // height.
                tempFrame.CGRectMake((loginView.frame.sX / 2) - (loginView.frame.sX * 0.6) / 2,
                        guinchoKit.screenHeight * 0.14,
                        loginView.frame.sX * 0.60,
                        (loginView.frame.sY * 0.05));

                editTextString = "Email";

                editTextSpan = new SpannableString(editTextString);
                editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                eMailTextField = new EditTextView(guinchoKit);
                eMailTextField.initWithFrame(tempFrame, appData.lastSucessfullLogin);
                eMailTextField.editText.setTypeface(appData.avenirNextRegular);
                eMailTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                        | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                eMailTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                eMailTextField.editText.setTextColor(Color.BLACK);
                eMailTextField.editText.setHint(editTextSpan);
                eMailTextField.editText.setHintTextColor(Color.LTGRAY);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(10);
                shape.setColor(Color.WHITE);
                eMailTextField.editText.setBackground(shape);
                eMailTextField.editText.setFilters(new InputFilter[]{filter});

                loginView.addUIView(eMailTextField.cView);

                // ADD EDIT TEXT FIELD FOR PASSWORD
                tempFrame = new CGRect();
                tempFrame.CGRectMake((floatingView.frame.sX / 2) - (floatingView.frame.sX * 0.6) / 2,
                        eMailTextField.frame.pY + eMailTextField.frame.sY + mediumSpace,
                        eMailTextField.frame.sX,
                        eMailTextField.frame.sY);

                editTextString = "Password";

                editTextSpan = new SpannableString(editTextString);
                editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                passwordTextField = new EditTextView(guinchoKit);
                passwordTextField.initWithFrame(tempFrame, appData.lastSucessfullPass);
                passwordTextField.editText.setTypeface(appData.avenirNextRegular);
                passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                passwordTextField.editText.setTextColor(Color.BLACK);
                // The tablet password hint is a plain lowercase string, with no size span.
                passwordTextField.editText.setHint("password");
                passwordTextField.editText.setHintTextColor(Color.LTGRAY);

                GradientDrawable shape_retina = new GradientDrawable();
                shape_retina.setCornerRadius(10);
                shape_retina.setColor(Color.WHITE);

                passwordTextField.editText.setBackground(shape_retina);
                passwordTextField.editText.setFilters(new InputFilter[]{filter});

                loginView.addUIView(passwordTextField.cView);

                forgotPasswordString = cLocalization.L_FORGOT_PASSWORD;
                forgotPasswordLabel = new UITextView(guinchoKit);
                guinchoKit.addTextViewToScreen(forgotPasswordString, forgotPasswordLabel, loginView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, passwordTextField.frame.pY + passwordTextField.frame.sY + 12.0, loginView.frame.sX, loginView.frame.sY * 0.05, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                forgotPasswordLabel.setTypeface(appData.avenirNextRegular);
                forgotPasswordLabel.setFontColor(Color.WHITE);
                forgotPasswordLabel.setFontSize(appData.createAccountFontSize);

                currentSignInImage = new UIImage(guinchoKit);
                currentSignInImageView = new UIImageView(guinchoKit);
                // The tablet sign-in image uses fraction 0.40, matching the tablet start layer.
                guinchoKit.addImageToScreen(currentSignInFile, currentSignInImage, currentSignInImageView, loginView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.80, 0.40, -1, guinchoKit.G_NIL_FRAME);

                // add image with faded sign in button
                signInFadedImage = new UIImage(guinchoKit);
                signInFadedImageView = new UIImageView(guinchoKit);
                // The tablet faded image is placed in pixels with a fraction of 1.0, where the
                // phone form uses a proportional placement with 1.4.
                guinchoKit.addImageToScreen(signInFadedFile, signInFadedImage, signInFadedImageView, loginView, GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0, -1, 1.0, -1, guinchoKit.G_NIL_FRAME);
                signInFadedImageView.imageView.setVisibility(View.INVISIBLE);

                appData.setLoginToutches(true);

                eMailTextField.editText.post(new Runnable() {

                    @Override
                    public void run() {

                        eMailTextField.editText.requestFocusFromTouch();
                        InputMethodManager imm = (InputMethodManager) appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        imm.showSoftInput(eMailTextField.editText, 0);

                        keyboardSize();
                    }
                });
            }
        }
    }

    /**
     * Adds a global-layout listener to the root view's tree observer. It runs on every layout
     * pass, measures how much of the window is covered, and treats that area as the keyboard.
     */
    private void keyboardSize() {

        // The window is captured once as a final local so the listener can read its visible frame
        // on each pass.
        final Window mRootWindow = appData.delegate.getWindow();

        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                                                 @Override
                                                                 public void onGlobalLayout() {

                                                                     int heightDiff = root.getRootView().getHeight();

                                                                     Rect rect = new Rect();
                                                                     // returns the visible bounds
                                                                     mRootWindow.getDecorView().getWindowVisibleDisplayFrame(rect);

                                                                     // Hidden height = root view height - bottom of the
                                                                     // visible frame. For example, 1920 - 1100 = 820. A
                                                                     // result of 0, or one equal to the navigation bar
                                                                     // size, counts as keyboard down.
                                                                     heightDiff = heightDiff - rect.bottom;

                                                                     // Splits on a density of 440. The lower-density
                                                                     // branch below applies the same steps and formulas.
                                                                     if (guinchoKit.xDpi > 440) {

                                                                         // any hidden area other than the navigation bar is taken as the keyboard
                                                                         if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

                                                                             // keyboard is up
                                                                             currentSignInImageView.imageView.setVisibility(View.INVISIBLE);
                                                                             signInFadedImageView.imageView.setVisibility(View.VISIBLE);

                                                                             // keyboardHeightPosition only ever grows: the image
                                                                             // moves when the new hidden height is equal to or
                                                                             // above the stored one. A shorter keyboard keeps the
                                                                             // stored height and the old position.
                                                                             if (heightDiff >= appData.keyboardHeightPosition) {

                                                                                 appData.keyboardHeightPosition = heightDiff;

                                                                                 if (guinchoKit.isPhone) {

                                                                                     if (appData.hasSoftNavigation) {

                                                                                         CGRect frame = new CGRect();
                                                                                         // y = screenHeight - keyboard - image height + nav
                                                                                         // bar. For example, 1920 - 820 - 200 + 126 = 1026.
                                                                                         // The width is kept, and the height becomes 70% of
                                                                                         // the current height (140 here).
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.70);
                                                                                         signInFadedImageView.cView.setFrame(frame);

                                                                                     } else {

                                                                                         // put new position on keyboard - keep the originals sX
                                                                                         CGRect frame = new CGRect();
                                                                                         // Without soft navigation the nav bar term is
                                                                                         // dropped: 1920 - 820 - 200 = 900.
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.70);
                                                                                         signInFadedImageView.cView.setFrame(frame);
                                                                                     }

                                                                                 } else {

                                                                                     if (appData.hasSoftNavigation) {

                                                                                         // put new position on keyboard - keep the originals sX
                                                                                         CGRect frame = new CGRect();
                                                                                         // On tablets the same y formula applies, but the
                                                                                         // image keeps its full height.
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
                                                                                         signInFadedImageView.cView.setFrame(frame);
                                                                                     } else {

                                                                                         // put new position on keyboard - keep the originals sX
                                                                                         CGRect frame = new CGRect();
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
                                                                                         signInFadedImageView.cView.setFrame(frame);
                                                                                     }
                                                                                 }
                                                                             }

                                                                         } else {
                                                                             // keyboard is down
                                                                             currentSignInImageView.imageView.setVisibility(View.VISIBLE);
                                                                             signInFadedImageView.imageView.setVisibility(View.INVISIBLE);
                                                                         }

                                                                     } else {     // LOWER DENSITIES

                                                                         // any hidden area other than the navigation bar is taken as the keyboard
                                                                         if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

                                                                             // keyboard is up
                                                                             currentSignInImageView.imageView.setVisibility(View.INVISIBLE);
                                                                             signInFadedImageView.imageView.setVisibility(View.VISIBLE);

                                                                             if (heightDiff >= appData.keyboardHeightPosition) {

                                                                                 appData.keyboardHeightPosition = heightDiff;

                                                                                 // Same phone and tablet frame formulas as in the
                                                                                 // high-density branch above.
                                                                                 if (guinchoKit.isPhone) {

                                                                                     // put new position on keyboard - keep the originals sX
                                                                                     if (appData.hasSoftNavigation) {

                                                                                         CGRect frame = new CGRect();
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.70);
                                                                                         signInFadedImageView.cView.setFrame(frame);

                                                                                     } else {

                                                                                         // put new position on keyboard - keep the originals sX
                                                                                         CGRect frame = new CGRect();
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.70);
                                                                                         signInFadedImageView.cView.setFrame(frame);
                                                                                     }

                                                                                 } else {

                                                                                     if (appData.hasSoftNavigation) {

                                                                                         CGRect frame = new CGRect();
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
                                                                                         signInFadedImageView.cView.setFrame(frame);

                                                                                     } else {

                                                                                         CGRect frame = new CGRect();
                                                                                         frame.CGRectMake(0.0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
                                                                                         signInFadedImageView.cView.setFrame(frame);
                                                                                     }
                                                                                 }
                                                                             }
                                                                         } else {
                                                                             // keyboard is down
                                                                             currentSignInImageView.imageView.setVisibility(View.VISIBLE);
                                                                             signInFadedImageView.imageView.setVisibility(View.INVISIBLE);
                                                                         }
                                                                     }

                                                                 }
                                                             }
        );

    }

    /**
     * Auto-login: shows the waiting screen, makes the stored credentials current, and sends the
     * login request.
     */
    private void goingForAutoLogin() {

        appData.startWaitingScreenOnView(cView, guinchoKit, "Login");

        // currentUser and currentPassword are shared through appData, the same fields signInButton
        // fills from the form.
        appData.currentUser = appData.lastSucessfullLogin;
        appData.currentPassword = appData.lastSucessfullPass;

        urlService = new URLService(guinchoKit, appData);
        // A new URLService is built on every attempt. createClassHandler runs before the request
        // is created, the same order signInButton uses.
        urlService.createClassHandler();
        urlService.createNewURLServiceFor(AppData.LOGIN_SCREEN, appData.currentUser, appData.currentPassword);
    }

    void presentErrorMessage() {


        // This is the negation of viewDidLoad's manual-path test, so only an auto-login failure
        // gets the Retry/Menu dialog.
        if ((!(appData.lastSucessfullLogin.equals("")) || !(appData.lastSucessfullPass.equals("")))
                && !appData.userDidLogout) {

            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(appData.delegate);

            alertBuilder.setTitle("Error");
            // setCancelable(false) keeps the dialog open on the back key, so the user must choose
            // Retry or Menu.
            alertBuilder.setMessage("Connection Failed. \nPlease check your internet connection.").setCancelable(false).setPositiveButton("Retry",
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {

                            // The current waiting screen is ended before goingForAutoLogin starts
                            // a new one on the same view.
                            appData.endWaitingScreenOnView(cView);
                            goingForAutoLogin();

                            dialog.dismiss();
                        }

                    });
            alertBuilder.setNegativeButton("Menu", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {

                    appData.endWaitingScreenOnView(cView);
                    // Marking a logout makes viewDidLoad take its manual branch and build the
                    // start layer instead of retrying.
                    appData.userDidLogout = true;
                    viewDidLoad();

                }
            });

            AlertDialog alert = alertBuilder.create();
            alert.show();

        } else {

            // Manual sign-in failure: a plain alert is shown and the waiting screen is ended,
            // leaving the form as it was.
            presentAlertMessage("Error", "Could not connect");
            appData.endWaitingScreenOnView(cView);
        }
    }

    /**
     * Opens the forgot-password screen over the form, with login touches off and the state set to
     * LOGIN_SCREEN_3.
     */
    void goForgotPassword() {

        // disable login screen touches
        appData.setLoginToutches(false);
        appData.currentLoginScreen = AppData.LOGIN_SCREEN_3;
        appData.isInForgotPasswordView = true;

        forgotPasswordFrame = new CGRect();
        // The frame covers the whole screen, starting at the origin.
        forgotPasswordFrame.CGRectMake(0.0, 0.0, guinchoKit.screenWidth, guinchoKit.screenHeight);
        // anim window
        forgotPasswordView = new gForgotPasswordScreen(appData, guinchoKit);
        // loginView is passed in, and removeForgotPassword later takes the screen's container out
        // of loginView's container.
        forgotPasswordView.initForgotPasswordScreen(forgotPasswordFrame, loginView);
    }

    /**
     * Undoes goForgotPassword: login touches back on, state back to LOGIN_SCREEN_2, and the
     * forgot-password view removed from loginView.
     */
    void removeForgotPassword() {

        // enable login screen touches
        appData.setLoginToutches(true);
        appData.currentLoginScreen = AppData.LOGIN_SCREEN_2;
        appData.isInForgotPasswordView = false;
        loginView.container.removeView(forgotPasswordView.container);
    }

    /**
     * Goes back from the form to the start layer. The form is hidden and sent to the back but
     * kept, so goAndLogin can show it again.
     */
    void goHome() {

        appData.currentLoginScreen = AppData.LOGIN_SCREEN_1;

        appData.setLoginToutches(false);
        appData.setInitToutches(true);
        appData.setInfoToutches(false);

        loginView.container.setAlpha(0.0f);
        // Moved behind floatingView so the start layer draws on top once its alpha is restored.
        sendViewToBack(loginView.container);
        floatingView.container.setAlpha(1.0f);
    }

    void signInButton() {

        appData.startWaitingScreenOnView(cView, guinchoKit, "Login");

        // The text is read at tap time and has already passed through the whitespace filter.
        String email = eMailTextField.editText.getText().toString();
        String password = passwordTextField.editText.getText().toString();

        appData.currentUser = email;
        appData.currentPassword = password;

        urlService = new URLService(guinchoKit, appData);
        urlService.createClassHandler();
        urlService.createNewURLServiceFor(AppData.LOGIN_SCREEN, email, password);
    }

    /**
     * Alternation trace: after goToWelcomeScreen sets true and -1, the calls go to index 0 as
     * buoy, then 0 as gateway, then 1 as buoy, and so on. Each index is checked as a buoy and then
     * as a gateway.
     */
    void checkNext() {

        if (isBuoy) { //buoy

            checkCounter++;
            checkSystemsFw(checkCounter, AppData.BUOY);
            isBuoy = false;

        } else { //pool

            checkSystemsFw(checkCounter, AppData.GATEWAY);
            isBuoy = true;
        }
    }

    /**
     * Starts one firmware version check for the system at index, on a new thread, using a new
     * cUrlRequest bound to this screen.
     */
    private void checkSystemsFw(final int index, final int type_) { //verificar se existe um firmware novo para o Sistema com o ID_SYSTEM

        final cUrlRequest auxRequest = new cUrlRequest();
        auxRequest.initWithAppData(appData, this);

        // Bounds check: an empty list gives size-1 = -1, so nothing starts. An index equal to the
        // size also starts nothing, which ends the chain.
        if (index <= appData.listOfSystems.size() - 1) {

            // The current system is stored in appData on the calling thread before the thread
            // starts; the task reads its DBsystemID from there.
            appData.currentFwUpgradeSystem = appData.listOfSystems.get(index);

            Runnable checkTask = new Runnable() {
                public void run() {
                    try {

                        auxRequest.checkLastVersion(type_, appData.currentFwUpgradeSystem.DBsystemID);

                    } catch (Exception exception) {

                        // Exceptions in the check are logged and not rethrown, and checkNext is
                        // not called from here.
                        Log.d("MYTAG", "Exception 3--->" + exception);
                    }
                }
            };
            // The check runs on its own thread so the caller returns at once.
            Thread checkThread = new Thread(checkTask);
            checkThread.start();
        }
    }

    void presentAlertMessage(String title, String message) {

        // A local dialog, separate from the alertDialog field, which stays untouched.
        AlertDialog alertDialog = new AlertDialog.Builder(appData.delegate).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // One neutral OK button that just dismisses the dialog.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Moves a view behind its siblings. A view with no parent is left as it is.
     */
    private static void sendViewToBack(final View child) {

        final ViewGroup parent = (ViewGroup) child.getParent();

        if (null != parent) {

            parent.removeView(child);
            // Re-adding at index 0 puts the child first in drawing order, underneath every
            // sibling.
            parent.addView(child, 0);
        }
    }

    /**
     * Hides the keyboard, starts the firmware check chain, then leaves this screen.
     */
    void goToWelcomeScreen() {

        imm = (InputMethodManager) appData.delegate.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(cView.container.getWindowToken(), 0);

        // After sucessfull login, find for newer changes
        isBuoy = true;
        // Starting at -1 makes the first checkNext raise the counter to 0, the first system.
        checkCounter = -1; // start the routine from start
        checkNext();

        // Auto-login goes to the monitoring screen and clears the flag; a manual sign-in goes to
        // the welcome screen.
        if (appData.appInAutoLogin) {

            appData.appInAutoLogin = false;
            appData.delegate.changeToNewScreen(AppData.MONITORING_SCREEN, AppData.LOGIN_SCREEN);

        } else {

            appData.delegate.changeToNewScreen(AppData.WELCOME_SCREEN, AppData.LOGIN_SCREEN);
        }

    }

    void goToReconfigureScreen() {

        appData.delegate.changeToNewScreen(AppData.RECONFIGURE_SCREEN, AppData.LOGIN_SCREEN);
    }
}
