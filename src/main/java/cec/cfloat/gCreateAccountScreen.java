/*
 * Builds the account-creation screen and runs its sign-up check against the server. viewDidLoad
 * picks button drawables and lays out name, email, password and confirm fields with two register
 * buttons on a full-size floating view. When a button is tapped, a worker thread runs
 * goAndRegister, which either sets one outcome flag or reads the server reply through
 * connectionDidFinishLoading. The worker then posts FINISHED_CREATE_ACCOUNT_SERVICE to handler,
 * which shows the matching alert or opens the setup view, and clears every flag. The setup view
 * and the floating view swap by alpha and child order, and appData keeps the touch state for
 * whichever is in front.
 */
package cec.cfloat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

/**
 * A UIViewController whose inherited cView is the root every layout method attaches to; nothing is
 * built until viewDidLoad runs.
 */
class gCreateAccountScreen extends UIViewController {
    /**
     * Java runs field initializers right after the super constructor, so cView must already be set
     * by UIViewController's constructor; keyboardSize registers its layout listener on this view.
     */
    View root=cView.container;
    private GuinchoKit guinchoKit;
    private EditTextView nameTextField;
    private EditTextView eMailTextField;
    private EditTextView passwordTextField;
    private EditTextView confirmPasswordTextField;
    private UIView floatingView;
    /**
     * Drawable id of the normal register button, shown while the soft keyboard is closed.
     */
    private int currentRegisterFile;
    private UIImage currentRegisterImage;
    UIImageView currentRegisterImageView;
    /**
     * Drawable id of the faded register button, which keyboardSize shows and moves above the
     * keyboard while it is open.
     */
    private int registerFile;
    private UIImage registerImage;
    UIImageView registerImageView;
    /**
     * Set to P_VERIFY_ACCOUNT just before goAndRegister; connectionDidFinishLoading only parses
     * lines in that mode and then resets it to P_NOT_PARSING.
     */
    private int currentParsingMode;
    private CPoolLayerView poolLayerView;
    /**
     * Filled in viewDidLoad; goAndRegister counts how many distinct entries occur in the text,
     * using String.contains, not how many times each occurs.
     */
    private ArrayList<String> passwordSymbols= new ArrayList<>();
    private ArrayList<String> passwordDigits= new ArrayList<>();
    private ArrayList<String> emailSymbols= new ArrayList<>();
    private AppData appData;
    /**
     * The six outcome flags below are written on the worker thread by goAndRegister and
     * connectionDidFinishLoading, then read and reset to false by handler on the thread that owns
     * it.
     */
    private Boolean userAlreadyExist=false;
    private Boolean userWrong=false;
    private Boolean passwordWrong=false;
    private Boolean passwordsNotMatch=false;
    private Boolean noConnectionWithServer=false;
    private Boolean nameEmpty=false;
    private int startSetupLogoFile;
    private UIImage startSetupImage;
    UIImageView startSetupImageView;
    SpannableString editTextSpan;
    String editTextString;
    UITextView titleLabel;
    private UITextView welcomeLabel;
    private String welcomeString;
    /**
     * Reply body split into lines; cleared before each read, and connectionDidFinishLoading looks
     * only at index 0.
     */
    ArrayList<String> lines=new ArrayList<>();
    UIView setupView;
    /**
     * Example: "abc_1234" has length 8 and contains "_" and digits, so it passes the password
     * format check; "abc_123" fails on length.
     */
    private static final int MIN_PASSWORD_LENGTH=8;
    ProgressDialog loadingSpinner;
    /**
     * Value stored under the "service" key of each message; handler ignores messages carrying any
     * other value.
     */
    static final int FINISHED_CREATE_ACCOUNT_SERVICE=1000;
    /**
     * Reused for each field: every new frame takes its y from the bottom of the previous field
     * plus a spacing.
     */
    private CGRect tempFrame;
    InputMethodManager imm;
    private CLocalization cLocalization;

    /**
     * Only stores the kit and appData and caches the localization table; the views are created
     * later by viewDidLoad.
     */
    gCreateAccountScreen(GuinchoKit guinchoKit, AppData appData) {
        super(guinchoKit);
        this.guinchoKit=guinchoKit;
        this.appData=appData;
        cLocalization=this.appData.cLocalization;
    }

    /**
     * Must run before touchesBegan or keyboardSize, because it creates the image views they
     * reference. The isPhone and isTablet flags are tested independently, so if neither is set no
     * views are built.
     */
    void viewDidLoad() {
        // Each list feeds a String.contains test in goAndRegister, so the order of entries has no
        // effect on the result.
        passwordSymbols.add("!");
        passwordSymbols.add("_");
        passwordSymbols.add("-");
        passwordDigits.add("0");
        passwordDigits.add("1");
        passwordDigits.add("2");
        passwordDigits.add("3");
        passwordDigits.add("4");
        passwordDigits.add("5");
        passwordDigits.add("6");
        passwordDigits.add("7");
        passwordDigits.add("8");
        passwordDigits.add("9");
        emailSymbols.add("@");
        emailSymbols.add(".");
        // Each retina branch picks the same drawables as its non-retina counterpart; only the
        // phone/tablet split changes the faded button drawable.
        if(guinchoKit.isRetina){
            if(guinchoKit.isPhone){
                startSetupLogoFile= R.drawable.setup_2x;
                startSetupLogoFile= R.drawable.setup_2x;
                currentRegisterFile=R.drawable.register_button;
                registerFile=R.drawable.register_faded_button;
            }else{
                startSetupLogoFile=R.drawable.setup_2x;
                startSetupLogoFile= R.drawable.setup_2x;
                currentRegisterFile=R.drawable.register_button;
                registerFile=R.drawable.register_faded_button_tablet;
            }
        }else{
            if(guinchoKit.isPhone){
                startSetupLogoFile= R.drawable.setup_2x;
                startSetupLogoFile= R.drawable.setup_2x;
                currentRegisterFile=R.drawable.register_button;
                registerFile=R.drawable.register_faded_button;
            }else{
                startSetupLogoFile=R.drawable.setup_2x;
                startSetupLogoFile= R.drawable.setup_2x;
                currentRegisterFile=R.drawable.register_button;
                registerFile=R.drawable.register_faded_button_tablet;
            }
        }
        if(guinchoKit.isPhone){
            gInitPhone();
        }
        if(guinchoKit.isTablet){
            gInitTablet();
        }
    }

    /**
     * Portrait builds the screen; landscape only writes a log line.
     */
    private void gInitPhone(){
        if (guinchoKit.isPortrait) {
            gInitPhonePortrait();

        }else{
            gInitPhoneLandscape();
        }
    }

    private void gInitTablet() {
        if (guinchoKit.isPortrait) {
            gInitTabletPortrait();
        } else {
            gInitTabletLandscape();
        }
    }

    /**
     * Builds the phone layout in order: background pool layer, floating view, title, four stacked
     * fields, both register images, click listeners, then a posted step that focuses the name
     * field. The listeners are attached only after both images exist.
     */
    private void gInitPhonePortrait(){
        cView.setBackground(Color.WHITE);
        poolLayerView=new CPoolLayerView(appData,guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);
        startDisplayLink();
        floatingView=new UIView(guinchoKit);
        // The floating view fills cView (origin 0,0, scale 1 by 1), and every control goes inside
        // it, so submergeFloatingView can hide them all with one alpha change.
        guinchoKit.addUIViewToScreen(floatingView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, 0, 1, 1,guinchoKit.G_NIL_FRAME);

        titleLabel=new UITextView(guinchoKit);
        // Title text is centered on the parent, 5% of screen height from the top and 90% of screen
        // width wide.
        guinchoKit.addTextViewToScreen("Create an account", titleLabel, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,-1,guinchoKit.screenHeight*0.05,guinchoKit.screenWidth-(guinchoKit.screenWidth*0.1),guinchoKit.screenHeight*0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        // Vertical gap between fields; for example, a 2000 px tall screen gives 60 px.
        double mediumSpace=guinchoKit.screenHeight*0.03;

        tempFrame=new CGRect();
        // x = width/2 - 0.6*width/2 = 0.2*width, which centers a box 60% wide; for width 1080 that
        // is x 216 and width 648. The height is 5.5% of the floating view.
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),guinchoKit.screenHeight*0.14,floatingView.frame.sX*0.6, floatingView.frame.sY*0.055);
        editTextString="Name";
        editTextSpan=new SpannableString(editTextString);
        // The hint is drawn at 90% of the field's text size.
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTextField=new EditTextView(guinchoKit);
        nameTextField.initWithFrame(tempFrame, "");
        nameTextField.editText.setTypeface(appData.avenirNextRegular);
        // The visible-password variation combined with no suggestions gives unmasked text input
        // without autocomplete.
        nameTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        nameTextField.editText.setGravity(Gravity.CENTER);
        nameTextField.editText.setTextColor(Color.BLACK);
        nameTextField.editText.setHint(editTextSpan);
        nameTextField.editText.setHintTextColor(Color.LTGRAY);
        // Each field gets its own GradientDrawable with a white fill and corner radius 10.
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(Color.WHITE);
        nameTextField.editText.setBackground(bgShape);

        // The name field uses the length-capping filter instead of the whitespace-stripping one,
        // so names may contain spaces.
        nameTextField.editText.setFilters(new InputFilter[] {filterName});

        floatingView.addUIView(nameTextField.cView);

        tempFrame=new CGRect();
        // y = name field top + its height + mediumSpace; the width and height are copied, which
        // relies on initWithFrame having filled nameTextField.frame.
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),nameTextField.frame.pY +nameTextField.frame.sY+mediumSpace,nameTextField.frame.sX, nameTextField.frame.sY);
        editTextString="Email";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eMailTextField=new EditTextView(guinchoKit);
        eMailTextField.initWithFrame(tempFrame, "");
        eMailTextField.editText.setTypeface(appData.avenirNextRegular);
        eMailTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        eMailTextField.editText.setGravity(Gravity.CENTER);
        eMailTextField.editText.setTextColor(Color.BLACK);
        eMailTextField.editText.setHint(editTextSpan);
        eMailTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape1 = new GradientDrawable();
        bgShape1.setCornerRadius(10);
        bgShape1.setColor(Color.WHITE);
        eMailTextField.editText.setBackground(bgShape1);
        // Whitespace is removed as the user types, so an email can never contain spaces.
        eMailTextField.editText.setFilters(new InputFilter[] {filter});
        floatingView.addUIView(eMailTextField.cView);

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),eMailTextField.frame.pY+eMailTextField.frame.sY+mediumSpace,eMailTextField.frame.sX, eMailTextField.frame.sY);
        editTextString="Password";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordTextField=new EditTextView(guinchoKit);
        passwordTextField.initWithFrame(tempFrame, "");
        passwordTextField.editText.setTypeface(appData.avenirNextRegular);
        // Password variation masks the typed characters.
        passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextField.editText.setGravity(Gravity.CENTER);
        passwordTextField.editText.setTextColor(Color.BLACK);
        passwordTextField.editText.setHint(editTextSpan);
        passwordTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape2 = new GradientDrawable();
        bgShape2.setCornerRadius(10);
        bgShape2.setColor(Color.WHITE);
        passwordTextField.editText.setBackground(bgShape2);
        // The same whitespace filter applies to both password fields, so spaces can never be part
        // of a password or its confirmation.
        passwordTextField.editText.setFilters(new InputFilter[] {filter});

        floatingView.addUIView(passwordTextField.cView);

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),passwordTextField.frame.pY +passwordTextField.frame.sY+mediumSpace,passwordTextField.frame.sX, passwordTextField.frame.sY);
        editTextString="Confirm Password";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmPasswordTextField=new EditTextView(guinchoKit);
        confirmPasswordTextField.initWithFrame(tempFrame, "");
        confirmPasswordTextField.editText.setTypeface(appData.avenirNextRegular);
        confirmPasswordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordTextField.editText.setGravity(Gravity.CENTER);
        confirmPasswordTextField.editText.setTextColor(Color.BLACK);
        confirmPasswordTextField.editText.setHint(editTextSpan);
        confirmPasswordTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape3 = new GradientDrawable();
        bgShape3.setCornerRadius(10);
        bgShape3.setColor(Color.WHITE);
        confirmPasswordTextField.editText.setBackground(bgShape3);
        confirmPasswordTextField.editText.setFilters(new InputFilter[] {filter});

        floatingView.addUIView(confirmPasswordTextField.cView);

        currentRegisterImage=new UIImage(guinchoKit);
        currentRegisterImageView=new UIImageView(guinchoKit);
        // The normal register button lives in floatingView and is hidden along with it; phone and
        // tablet pass different sizing numbers here.
        guinchoKit.addImageToScreen(currentRegisterFile,currentRegisterImage,currentRegisterImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,0.8,0.56,-1,guinchoKit.G_NIL_FRAME);

        registerImage=new UIImage(guinchoKit);
        registerImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(registerFile,registerImage,registerImageView, floatingView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,-1,1.4,-1,guinchoKit.G_NIL_FRAME);
        // Starts hidden; keyboardSize swaps it with the normal button when it detects an open
        // keyboard.
        registerImageView.imageView.setVisibility(View.INVISIBLE);

        // Attaches the tap handlers to both register images; it must follow their creation, since
        // it dereferences both views.
        touchesBegan(true);

        // Posting defers the focus request until the field is attached to the window, so
        // requestFocusFromTouch and showSoftInput act on a live view.
        nameTextField.editText.post(new Runnable() {
            @Override
            public void run() {
                nameTextField.editText.requestFocusFromTouch();
                InputMethodManager keyboard = (InputMethodManager)
                        appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(nameTextField.editText, 0);
                // Installed after the keyboard request, so the layout change caused by the
                // keyboard opening reaches the new listener. Each call adds another listener to
                // the same view tree.
                keyboardSize();
            }

        });

    }

    // Swaps to the faded register button and moves it above the soft keyboard while the keyboard is shown.
    private void keyboardSize(){
        // The window is captured once; its decor view gives the area left visible by the keyboard
        // on every layout pass.
        final Window mRootWindow = appData.delegate.getWindow();
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The height of the whole root view, compared below with the bottom edge of the
                // visible frame.
                final int displayHeight = root.getRootView().getHeight();

                final Rect visibleArea = new Rect();
                final View decorView = mRootWindow.getDecorView();
                decorView.getWindowVisibleDisplayFrame(visibleArea);

                // Height covered at the bottom of the screen. Example: a 2340 px root whose
                // visible frame ends at 1500 gives 840, which is read as an open keyboard. A
                // result of 0, or one equal to navigationBarSize, counts as closed.
                int realHeight = displayHeight - visibleArea.bottom;
                // Both branches of this dpi test run the same steps.
                if(guinchoKit.xDpi > 440){
                    if(realHeight>0 && realHeight!=appData.navigationBarSize){
                        currentRegisterImageView.imageView.setVisibility(View.INVISIBLE);
                        registerImageView.imageView.setVisibility(View.VISIBLE);
                        // Only a height equal to or larger than the stored
                        // appData.keyboardHeightPosition moves the button, so the stored value
                        // only grows and a smaller keyboard keeps the earlier position.
                        if(realHeight>=appData.keyboardHeightPosition) {
                            appData.keyboardHeightPosition = realHeight;
                            if (guinchoKit.isPhone) {
                                if (appData.hasSoftNavigation) {
                                    CGRect tempFrame1 = new CGRect();
                                    // y = screenHeight - keyboard - button height + navigation
                                    // bar; for example, 2000 - 800 - 200 + 100 = 1100. The bar is
                                    // added back because realHeight includes it. The phone frame
                                    // height is 70% of the button's current height.
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY + appData.navigationBarSize, registerImageView.frame.sX, registerImageView.frame.sY*0.7);
                                    registerImageView.cView.setFrame(tempFrame1);
                                } else {
                                    CGRect tempFrame1 = new CGRect();
                                    // Without soft navigation nothing is added back; with the
                                    // numbers above y = 2000 - 800 - 200 = 1000.
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY, registerImageView.frame.sX, registerImageView.frame.sY*0.7);
                                    registerImageView.cView.setFrame(tempFrame1);
                                }
                            } else {
                                if (appData.hasSoftNavigation) {
                                    CGRect tempFrame1 = new CGRect();
                                    // The tablet frame keeps the button's full height; only the
                                    // phone branches scale it to 70%.
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY + appData.navigationBarSize, registerImageView.frame.sX, registerImageView.frame.sY);
                                    registerImageView.cView.setFrame(tempFrame1);
                                } else {
                                    CGRect tempFrame1 = new CGRect();
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY, registerImageView.frame.sX, registerImageView.frame.sY);
                                    registerImageView.cView.setFrame(tempFrame1);
                                }
                            }
                        }
                    }else{
                        // Keyboard closed: show the normal button and hide the faded one.
                        currentRegisterImageView.imageView.setVisibility(View.VISIBLE);
                        registerImageView.imageView.setVisibility(View.INVISIBLE);
                    }
                }else{
                    if(realHeight>0 && realHeight!=appData.navigationBarSize){
                        currentRegisterImageView.imageView.setVisibility(View.INVISIBLE);
                        registerImageView.imageView.setVisibility(View.VISIBLE);
                        if(realHeight>=appData.keyboardHeightPosition) {
                            appData.keyboardHeightPosition = realHeight;
                            if (guinchoKit.isPhone) {
                                if (appData.hasSoftNavigation) {
                                    CGRect tempFrame1 = new CGRect();
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY + appData.navigationBarSize, registerImageView.frame.sX, registerImageView.frame.sY*0.7);
                                    registerImageView.cView.setFrame(tempFrame1);
                                } else {
                                    CGRect tempFrame1 = new CGRect();
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY, registerImageView.frame.sX, registerImageView.frame.sY*0.7);
                                    registerImageView.cView.setFrame(tempFrame1);
                                }
                            } else {
                                if (appData.hasSoftNavigation) {
                                    CGRect tempFrame1 = new CGRect();
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY + appData.navigationBarSize, registerImageView.frame.sX, registerImageView.frame.sY);
                                    registerImageView.cView.setFrame(tempFrame1);
                                } else {
                                    CGRect tempFrame1 = new CGRect();
                                    tempFrame1.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - registerImageView.frame.sY, registerImageView.frame.sX, registerImageView.frame.sY);
                                    registerImageView.cView.setFrame(tempFrame1);
                                }
                            }
                        }
                    }else{
                        currentRegisterImageView.imageView.setVisibility(View.VISIBLE);
                        registerImageView.imageView.setVisibility(View.INVISIBLE);
                    }
                }


            }
        });
    }

    /**
     * Only writes a log line, so no fields, buttons or listeners exist in this orientation.
     */
    private void gInitPhoneLandscape(){
        appData.log("gInitPhoneLandscape!");
    }

    /**
     * Same build sequence as gInitPhonePortrait, with tablet numbers: 4% spacing, first field at
     * 15% of screen height and 5% tall, and different register image sizes.
     */
    private void gInitTabletPortrait(){
        appData.log("gInitTabletPortrait!");
        cView.setBackground(Color.WHITE);
        poolLayerView=new CPoolLayerView(appData,guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);
        startDisplayLink();
        floatingView=new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, 0, 1, 1,guinchoKit.G_NIL_FRAME);
        titleLabel=new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen("Create an account", titleLabel, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,-1,guinchoKit.screenHeight*0.05,guinchoKit.screenWidth-(guinchoKit.screenWidth*0.1),guinchoKit.screenHeight*0.15, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        // Wider gap than on phones; a 2000 px tall screen gives 80 px.
        double mediumSpace=guinchoKit.screenHeight*0.04;

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),guinchoKit.screenHeight*0.15,floatingView.frame.sX*0.6, floatingView.frame.sY*0.05);
        editTextString="Name";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        nameTextField=new EditTextView(guinchoKit);
        nameTextField.initWithFrame(tempFrame, "");
        nameTextField.editText.setTypeface(appData.avenirNextRegular);
        nameTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        nameTextField.editText.setGravity(Gravity.CENTER);
        nameTextField.editText.setTextColor(Color.BLACK);
        nameTextField.editText.setHint(editTextSpan);
        nameTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape = new GradientDrawable();
        bgShape.setCornerRadius(10);
        bgShape.setColor(Color.WHITE);
        nameTextField.editText.setBackground(bgShape);
        nameTextField.editText.setFilters(new InputFilter[] {filterName});

        floatingView.addUIView(nameTextField.cView);

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),nameTextField.frame.pY +nameTextField.frame.sY+mediumSpace,nameTextField.frame.sX, nameTextField.frame.sY);
        editTextString="Email";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        eMailTextField=new EditTextView(guinchoKit);
        eMailTextField.initWithFrame(tempFrame, "");
        eMailTextField.editText.setTypeface(appData.avenirNextRegular);
        eMailTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        eMailTextField.editText.setGravity(Gravity.CENTER);
        eMailTextField.editText.setTextColor(Color.BLACK);
        eMailTextField.editText.setHint(editTextSpan);
        eMailTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape1 = new GradientDrawable();
        bgShape1.setCornerRadius(10);
        bgShape1.setColor(Color.WHITE);
        eMailTextField.editText.setBackground(bgShape1);
        eMailTextField.editText.setFilters(new InputFilter[] {filter});

        floatingView.addUIView(eMailTextField.cView);

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),eMailTextField.frame.pY+eMailTextField.frame.sY+mediumSpace,eMailTextField.frame.sX, eMailTextField.frame.sY);
        editTextString="Password";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordTextField=new EditTextView(guinchoKit);
        passwordTextField.initWithFrame(tempFrame, "");
        passwordTextField.editText.setTypeface(appData.avenirNextRegular);
        passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextField.editText.setGravity(Gravity.CENTER);
        passwordTextField.editText.setTextColor(Color.BLACK);
        passwordTextField.editText.setHint(editTextSpan);
        passwordTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape2 = new GradientDrawable();
        bgShape2.setCornerRadius(10);
        bgShape2.setColor(Color.WHITE);
        passwordTextField.editText.setBackground(bgShape2);
        passwordTextField.editText.setFilters(new InputFilter[] {filter});

        floatingView.addUIView(passwordTextField.cView);

        tempFrame=new CGRect();
        tempFrame.CGRectMake((floatingView.frame.sX/2)- ((floatingView.frame.sX*0.6)/2),passwordTextField.frame.pY +passwordTextField.frame.sY+mediumSpace,passwordTextField.frame.sX, passwordTextField.frame.sY);
        editTextString="Confirm Password";
        editTextSpan=new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.90f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        confirmPasswordTextField=new EditTextView(guinchoKit);
        confirmPasswordTextField.initWithFrame(tempFrame, "");
        confirmPasswordTextField.editText.setTypeface(appData.avenirNextRegular);
        confirmPasswordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordTextField.editText.setGravity(Gravity.CENTER);
        confirmPasswordTextField.editText.setTextColor(Color.BLACK);
        confirmPasswordTextField.editText.setHint(editTextSpan);
        confirmPasswordTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable bgShape3 = new GradientDrawable();
        bgShape3.setCornerRadius(10);
        bgShape3.setColor(Color.WHITE);
        confirmPasswordTextField.editText.setBackground(bgShape3);
        confirmPasswordTextField.editText.setFilters(new InputFilter[] {filter});

        floatingView.addUIView(confirmPasswordTextField.cView);

        currentRegisterImage=new UIImage(guinchoKit);
        currentRegisterImageView=new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(currentRegisterFile,currentRegisterImage,currentRegisterImageView, floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,0.8,0.40,-1,guinchoKit.G_NIL_FRAME);

        registerImage=new UIImage(guinchoKit);
        registerImageView=new UIImageView(guinchoKit);
        // On tablets the faded button is placed in pixels at x 0 with scale 1, instead of the
        // phone's proportional placement at 1.4.
        guinchoKit.addImageToScreen(registerFile,registerImage,registerImageView, floatingView, GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,-1,1,-1,guinchoKit.G_NIL_FRAME);
        registerImageView.imageView.setVisibility(View.INVISIBLE);
        touchesBegan(true);
        nameTextField.editText.post(new Runnable() {
            @Override
            public void run() {
                nameTextField.editText.requestFocusFromTouch();
                InputMethodManager keyboard = (InputMethodManager)
                        appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(nameTextField.editText, 0);
                keyboardSize();
            }

        });

    }

    private void gInitTabletLandscape(){
        appData.log("gInitTabletLandscape!");
    }

    /**
     * Every step is null-checked, so a missing activity, window or focused view makes this do
     * nothing. Otherwise it hides the keyboard using the focused view's window token.
     */
    private static void hideKeyboardFunction(Activity activity) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                View currentFocus = window.getCurrentFocus();
                if (currentFocus != null) {
                    InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (keyboard != null) {
                        keyboard.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                    }
                }
            }
        }
    }


    /**
     * Requests the login screen from the delegate, passing CREATE_ACCOUNT_SCREEN as the second
     * argument.
     */
    void goHome(){
        appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.CREATE_ACCOUNT_SCREEN);
    }

    /**
     * true installs the same tap behaviour on both register images; false removes both listeners.
     */
    void touchesBegan(Boolean t){
        if(t){
            currentRegisterImageView.imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // A new non-cancelable spinner on each tap; every branch of handler dismisses
                    // it, which is the only way it closes.
                    loadingSpinner=new ProgressDialog(appData.delegate);
                    loadingSpinner.setTitle("Create Account");
                    loadingSpinner.setMessage("Creating, please wait...");
                    loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingSpinner.setCancelable(false);
                    loadingSpinner.show();
                    // The request runs off the main thread; on Android, opening an
                    // HttpsURLConnection on the main thread throws NetworkOnMainThreadException.
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                // Must be set before goAndRegister so that
                                // connectionDidFinishLoading parses the reply.
                                currentParsingMode = AppData.P_VERIFY_ACCOUNT;
                                goAndRegister();
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("service", FINISHED_CREATE_ACCOUNT_SERVICE);
                                message.setData(bundle);
                                // Sent after every return path of goAndRegister, including
                                // validation failures, so handler always runs and dismisses the
                                // spinner.
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                // Any exception maps to the no-connection alert: an IOException, a
                                // ClassCastException for a non-HTTPS URL, or an
                                // IndexOutOfBoundsException from an empty reply read at
                                // lines.get(0).
                                noConnectionWithServer = true;
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("service", FINISHED_CREATE_ACCOUNT_SERVICE);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                Log.d("MYTAG", "Exception --->" + e);
                            }
                        }

                    };
                    Thread mythread = new Thread(runnable);
                    mythread.start();
                }
            });
            // Same as the listener above, for the faded button shown while the keyboard is open.
            registerImageView.imageView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    loadingSpinner=new ProgressDialog(appData.delegate);
                    loadingSpinner.setTitle("Create Account");
                    loadingSpinner.setMessage("Creating, please wait...");
                    loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    loadingSpinner.setCancelable(false);
                    loadingSpinner.show();
                    Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                currentParsingMode = AppData.P_VERIFY_ACCOUNT;
                                goAndRegister();
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("service", FINISHED_CREATE_ACCOUNT_SERVICE);
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                noConnectionWithServer = true;
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putInt("service", FINISHED_CREATE_ACCOUNT_SERVICE);
                                message.setData(bundle);
                                handler.sendMessage(message);
                                Log.d("MYTAG", "Exception --->" + e);
                            }
                        }

                    };
                    Thread mythread = new Thread(runnable);
                    mythread.start();
                }
            });
        }else{
            currentRegisterImageView.imageView.setOnClickListener(null);
            registerImageView.imageView.setOnClickListener(null);
        }
    }

    /**
     * Checks input in a fixed order: empty name, password format, email format, then password
     * match. The first failure sets its flag and returns, so one run sets at most one validation
     * flag. Example: "secret_12" has one symbol and two digits and is 9 long, so it passes;
     * "password1" has no symbol and sets passwordWrong.
     */
    private void goAndRegister() throws IOException {
        String name=nameTextField.editText.getText().toString();
        String pass=passwordTextField.editText.getText().toString();
        String confirmPass=confirmPasswordTextField.editText.getText().toString();
        String user=eMailTextField.editText.getText().toString();
        int symbolCount=0;
        // Only an empty name is rejected here; since the name filter keeps spaces, a name made
        // only of spaces passes.
        if (name.length()==0) {
            nameEmpty=true;
            return;
        }else{
            int i;
            int j;
            // The password needs at least one symbol and one digit
            for (i=0;i<passwordSymbols.size();i++){
                if (pass.contains(passwordSymbols.get(i))){
                    symbolCount++;
                }
            }
            int digitCount=0;
            for (j=0;j<passwordDigits.size();j++){
                if (pass.contains(passwordDigits.get(j))){
                    digitCount++;
                }
            }
            // An empty confirmation is caught here, so it shows the password-format alert rather
            // than the mismatch alert.
            if(symbolCount==0 ||digitCount==0 || pass.length()<MIN_PASSWORD_LENGTH||pass.equals("")||confirmPass.equals("")){
                passwordWrong=true;
                return;
            }else{
                int k;
                int emailSymbolCount=0;
                // The email passes if it contains "@" or "." or both; for example "a.b" passes and
                // "ab" sets userWrong.
                for (k=0;k<emailSymbols.size();k++){
                    if (user.contains(emailSymbols.get(k))){
                        emailSymbolCount++;
                    }
                }
                if(emailSymbolCount==0 || user.equals("")){
                    userWrong=true;
                    return;
                }else{
                    // Only reached after all format checks pass, so passwordsNotMatch is never
                    // combined with another flag.
                    if (pass.equals(confirmPass)){
                        // Only the email is URL-encoded; the device model name is appended as is.
                        // Name and password are not sent in this request.
                        String registerString = appData.mainServer +":"+appData.portNumber+ "/" + appData.servletName + "/main?s=1013" + "&user=" + URLEncoder.encode(user, "UTF-8") +"&d=" +appData.currentDeviceModelName ;
                        StringBuilder sb = new StringBuilder();
                        URL url = new URL(registerString);
                        appData.trustEveryone();
                        // The cast requires the URL to use HTTPS; otherwise a ClassCastException
                        // reaches the worker's catch block.
                        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();

                        // getResponseCode sends the request; any status other than 200 sets
                        // noConnectionWithServer.
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 8192);
                            // Cleared before reading so that index 0 holds the first line of this
                            // reply.
                            lines.clear();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                                lines.add(line);
                            }
                            reader.close();
                            this.connectionDidFinishLoading();
                            noConnectionWithServer=false;
                        }else {
                            Log.d("MYTAG", "Connection NOT OK");
                            noConnectionWithServer=true;
                        }
                    }else {
                        passwordsNotMatch=true;
                        return;
                    }

                }
            }
        }
    }
    /**
     * Runs on the worker thread. A first line of "NOK" marks the email as taken; "OK" copies name,
     * email and password into appData for the screens that follow.
     */
    private void connectionDidFinishLoading() {
        if(currentParsingMode==AppData.P_VERIFY_ACCOUNT){
            String s=lines.get(0);
            if(s.equals("NOK")){
                userAlreadyExist=true;
            }else if(s.equals("OK")){
                userAlreadyExist=false;
                // Field text is read again here, from the worker thread, instead of being passed
                // in from goAndRegister.
                appData.currentCreateAccountName = nameTextField.editText.getText().toString();
                appData.currentCreateAccountUser = eMailTextField.editText.getText().toString();
                appData.currentCreateAccountPass = passwordTextField.editText.getText().toString();
            }else{
                noConnectionWithServer=true;
            }
        }
        currentParsingMode=AppData.P_NOT_PARSING;
    }
    /**
     * A Handler built with no Looper argument binds to the thread that creates this controller, so
     * alerts and view changes run there. Flags are checked in this priority order: nameEmpty,
     * passwordWrong, userWrong, noConnectionWithServer, userAlreadyExist, passwordsNotMatch, then
     * success.
     */
    Handler handler=new Handler(){
        public void handleMessage(Message msg) {
            int result = msg.getData().getInt("service");

            if (result == FINISHED_CREATE_ACCOUNT_SERVICE){
               // Every branch clears all six flags, so the next tap starts from a clean state
               // whichever alert was shown.
               if(nameEmpty){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Warning", cLocalization.L_MANAGE_SYSTEMS_EMPTY_USERNAME);
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else if(passwordWrong){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Warning", cLocalization.L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT);
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else if(userWrong){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Warning", "Email address is not correct.");
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else if(noConnectionWithServer){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Error", "No connection with service.\nPlease try again later.");
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else if (userAlreadyExist){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Users", "This user name already exists.");
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else if(passwordsNotMatch){
                   loadingSpinner.dismiss();
                   presentAlertMessage("Warning", "Passwords do not match.");
                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   return;
               }else {
                   // On success the keyboard is hidden using the root container's window token,
                   // before the setup view covers the fields.
                   imm = (InputMethodManager) appData.delegate.getSystemService(Context.INPUT_METHOD_SERVICE);
                   imm.hideSoftInputFromWindow(cView.container.getWindowToken(), 0);
                   loadingSpinner.dismiss();
                   startSetupScreen();

                   passwordWrong = false;
                   noConnectionWithServer = false;
                   userAlreadyExist = false;
                   userWrong = false;
                   passwordsNotMatch = false;
                   nameEmpty = false;
                   // The stored reply is dropped once it has been used.
                   if(lines.size()>0){
                      lines.clear();
                   }
               }
            }
        }
    };

    /**
     * Alpha 0 hides the fields without removing them, so setupBack can show them again by
     * restoring alpha.
     */
    private void submergeFloatingView() {
        floatingView.container.setAlpha(0);
    }

    /**
     * Reuses setupView if an earlier call built it (for example after setupBack). Otherwise it
     * builds a welcome label and logo; phone and tablet differ only in the logo width, 0.45 or
     * 0.35.
     */
    private void startSetupScreen() {
        submergeFloatingView();
        if (setupView != null) {
            setupView.container.setAlpha(1);
            // Brought to the front so that it draws over the floating view.
            cView.container.bringChildToFront(setupView.container);
            appData.setCreateSetupToutches(true);
            appData.setInfoToutches(false);
        } else {
            if(guinchoKit.isPhone) {
                setupView = new UIView(guinchoKit);
                guinchoKit.addUIViewToScreen(setupView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, 0, 1, 1, guinchoKit.G_NIL_FRAME);
                welcomeString = cLocalization.L_CREATE_ACCOUNT_WELCOME;
                welcomeLabel = new UITextView(guinchoKit);
                guinchoKit.addTextViewToScreen(welcomeString, welcomeLabel, setupView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0.18, guinchoKit.screenWidth, guinchoKit.screenHeight * 0.1, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                welcomeLabel.setTypeface(appData.avenirNextUltraLight);
                welcomeLabel.setFontColor(Color.WHITE);
                welcomeLabel.setFontSize(appData.actionFontSize);
                startSetupImage = new UIImage(guinchoKit);
                startSetupImageView = new UIImageView(guinchoKit);
                guinchoKit.addImageToScreen(startSetupLogoFile, startSetupImage, startSetupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, 0.45, -1, guinchoKit.G_NIL_FRAME);
                // Sets a margin on the shared kit, so the change also applies to anything the kit
                // lays out afterwards.
                guinchoKit.verticalMargin=0;
                appData.setCreateSetupToutches(true);
            }else{
                setupView = new UIView(guinchoKit);
                guinchoKit.addUIViewToScreen(setupView, cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, 0, 1, 1, guinchoKit.G_NIL_FRAME);
                welcomeString = cLocalization.L_CREATE_ACCOUNT_WELCOME;
                welcomeLabel = new UITextView(guinchoKit);
                guinchoKit.addTextViewToScreen(welcomeString, welcomeLabel, setupView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0.18, guinchoKit.screenWidth, guinchoKit.screenHeight * 0.1, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
                welcomeLabel.setTypeface(appData.avenirNextUltraLight);
                welcomeLabel.setFontColor(Color.WHITE);
                welcomeLabel.setFontSize(appData.actionFontSize);
                startSetupImage = new UIImage(guinchoKit);
                startSetupImageView = new UIImageView(guinchoKit);
                guinchoKit.addImageToScreen(startSetupLogoFile, startSetupImage, startSetupImageView, setupView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, -1, 0.35, -1, guinchoKit.G_NIL_FRAME);
                guinchoKit.verticalMargin=0;
                appData.setCreateSetupToutches(true);
            }

        }
    }

    /**
     * typeOfSystemAdding is set before the screen change so the value is in place when the SETUP
     * screen starts.
     */
    void setupTap(){
        appData.typeOfSystemAdding=AppData.ADDING_SYSTEM_FROM_CREATE;
        appData.delegate.changeToNewScreen(AppData.SETUP, AppData.CREATE_ACCOUNT_SCREEN);
    }


    /**
     * A View may have only one parent, and addView on an attached view throws
     * IllegalStateException, so gInfoView is detached from any current parent first. Any other
     * exception is logged and the info view stays as it was.
     */
    void showSetupInfo(){
        if(appData.gInfoView.container.getParent()!=null){
            removeSetupParents(appData.gInfoView);
        }
        try{
            setupView.container.removeView(appData.gInfoView.container);
            setupView.container.addView(appData.gInfoView.container);
            appData.gInfoView.show();
            setupView.container.bringChildToFront(appData.gInfoView.container);
            appData.setCreateSetupToutches(false);
        }catch (Exception ex){
            Log.e("",String.valueOf(ex));

        }
    }

    /**
     * Called only when the parent is non-null; the removal through setupView afterwards has no
     * effect if the view is already detached.
     */
    private void removeSetupParents(gInfo vi) {
        ViewGroup parent=(ViewGroup)vi.container.getParent();
        parent.removeView(vi.container);
        setupView.container.removeView(vi.container);
    }

    /**
     * Same attach-and-raise pattern as showSetupInfo, with floatingView as the host; it calls
     * setInitToutches(false) instead of setCreateSetupToutches(false).
     */
    private void showMainInfo(){
        try{
            floatingView.container.removeView(appData.gInfoView.container);
            floatingView.container.addView(appData.gInfoView.container);
            appData.gInfoView.show();
            floatingView.container.bringChildToFront(appData.gInfoView.container);
            appData.setInitToutches(false);
        }catch (Exception ex){
            Log.e("",String.valueOf(ex));

        }
    }

    /**
     * Reverses startSetupScreen: switches touch state, hides setupView, moves it behind its
     * siblings and makes the floating view visible again.
     */
    void setupBack() {
        appData.setCreateSetupToutches(false);
        appData.setInfoToutches(true);
        setupView.container.setAlpha(0);
        sendViewToBack(setupView.container);
        floatingView.container.setAlpha(1);
    }

    /**
     * Removing the child and re-adding it at index 0 makes it the first child drawn, so every
     * later sibling draws over it; an unattached view is left as is.
     */
    private static void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

    private void startDisplayLink(){
    }


    // Drops all whitespace from the typed text
    InputFilter filter = new InputFilter(){

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
            // The kept characters are copied into a new String; returning it replaces the inserted
            // range, so pasting "a b\tc" inserts "abc" and pure whitespace inserts nothing.
            String noSpaceStr = "";

            for (int i = start; i < end; i++) {

                if(!Character.isWhitespace(source.charAt(i))){
                    noSpaceStr += source.charAt(i);

                }

            }
            return noSpaceStr;
        }
    };
    // Blocks further input once the name has reached 40 characters
    InputFilter filterName = new InputFilter(){

        @Override
        public CharSequence filter(CharSequence source, int start,
                                   int end, Spanned dest, int dstart, int dend) {
                // Once the field holds 40 or more characters, every insertion is rejected.
                if(nameTextField.editText.getText().length()>39){
                    return "";
                }else{
                    // Keeps at most 40 - current length + replaced length characters; for example,
                    // with 38 characters present, nothing selected and 5 pasted, min(5, 2) keeps
                    // 2.
                    return source.subSequence(start, Math.min(end, start+40-dest.length()+(dend-dstart)));
                }

        }
    };

    /**
     * Builds a dialog with one neutral "OK" button that only dismisses it; handler calls this on
     * its own thread.
     */
    private void presentAlertMessage(String titleMessage, String messageText) {
        AlertDialog alertDialog = new AlertDialog.Builder(appData.delegate).create();
        alertDialog.setTitle(titleMessage);
        alertDialog.setMessage(messageText);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }
}
