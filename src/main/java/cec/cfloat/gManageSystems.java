/*
 * Runs an admin password gate inside the manage-systems screen. A floating view asks for the admin
 * password and compares it with the value held in AppData. On success it either forces a password
 * change or shows an admin menu whose one button opens the reconfigure screen. viewDidLoad fills
 * the symbol and digit lists, picks drawable ids and builds the layout for the device class. Later
 * sub-screens are stacked as full-size children of one content view and switched by alpha,
 * visibility and z-order instead of being removed, while touchesBegan attaches or clears each
 * sub-screen's button listener as the flow moves on. Repeated wrong passwords end with a dialog
 * that returns to the login screen.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

class gManageSystems extends UIViewController {

    /**
     * Source of every localized label and dialog message here; dialog titles, button texts and
     * field hints are literals instead.
     */
    CLocalization cLocalization;
    private GuinchoKit guinchoKit;
    private AppData appData;
    /**
     * Full-size container for the password-entry sub-screen. It is hidden only by alpha 0, so it
     * stays in the hierarchy and saveAdminNewPasswordViewBack can show it again by restoring
     * alpha.
     */
    private UIView floatingView;
    String insertAdminPassString;
    /**
     * Built on the first successful login and reused afterwards; createAdminMenu tests it for null
     * to choose between building and reshowing.
     */
    private UIView adminMenuView;
    /**
     * Built lazily by createChangePassword the same way, and hidden again either by alpha or by
     * visibility depending on the exit path.
     */
    private UIView changeAdminPasswordView;
    CPoolLayerView poolLayerView;
    UITextView insertAdminPassLabel;
    private EditTextView insertAdminPassTextField;
    UIImage nextImage;
    UIImage resetWifiImage;
    UIImageView nextImageView;
    UIImageView resetWifiImageView;
    /**
     * Drawable resource ids set in viewDidLoad; they must be assigned before the gInit methods and
     * the sub-screen builders pass them to addImageToScreen.
     */
    int nextFile;
    int resetWifiFile;
    /**
     * Counts wrong-password dialogs closed with OK; it is reset only in viewDidLoad, so failures
     * add up for the life of this controller.
     */
    private int numberOfRetries;
    /**
     * The lockout test is strictly greater-than, so with 3 the lockout dialog first appears when
     * the fourth wrong-password dialog is closed.
     */
    private static final int MAX_NUBER_OF_RETRIES = 3;
    /**
     * Selectors understood only by touchesBegan; currentSubScreen uses AppData's MANAGE_*
     * constants instead.
     */
    private static final int START_SCREEN = 1;
    private static final int CHANGE_PASSWORD_SCREEN = 2;
    private static final int RESET_WIFI_SCREEN = 3;
    /**
     * Records the shown sub-screen as an AppData MANAGE_* value, written on entry to each
     * sub-screen.
     */
    int currentSubScreen;
    /**
     * Characters that count as special characters in checkIfPasswordsAreEqual; only these count,
     * so other punctuation such as '#' does not meet the symbol rule.
     */
    private ArrayList<String> passwordSymbols = new ArrayList();
    private ArrayList<String> passwordDigits = new ArrayList();
    String changePasswordString;
    UITextView changePasswordLabel;
    private EditTextView changePasswordTextField;
    String changePasswordConfirmString;
    UITextView changePasswordConfirmLabel;
    private EditTextView changePasswordConfirmTextField;
    UIImage saveImage;
    UIImageView saveImageView;
    int saveFile;
    /**
     * Applied with a less-than test, so a password of exactly 8 characters passes the length rule.
     */
    private static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * cLocalization is read from appData here, so appData must already carry its localization
     * object when this controller is constructed.
     */
    gManageSystems(GuinchoKit guinchoKit, AppData appData) {
        super(guinchoKit);
        this.guinchoKit = guinchoKit;
        this.appData = appData;
        this.cLocalization = this.appData.cLocalization;
    }

    /**
     * Order matters: the lists and drawable ids are set before the gInit calls because the
     * builders read nextFile and touchesBegan wires nextImageView at the end of the build.
     */
    void viewDidLoad() {
        this.numberOfRetries = 0;
        this.passwordSymbols.add("!");
        this.passwordSymbols.add("_");
        this.passwordDigits.add("0");
        this.passwordDigits.add("1");
        this.passwordDigits.add("2");
        this.passwordDigits.add("3");
        this.passwordDigits.add("4");
        this.passwordDigits.add("5");
        this.passwordDigits.add("6");
        this.passwordDigits.add("7");
        this.passwordDigits.add("8");
        this.passwordDigits.add("9");
        // Each of the four device branches assigns the same three drawable ids, so the chosen
        // images do not depend on the retina or phone flags.
        if(this.guinchoKit.isRetina) {
            if(this.guinchoKit.isPhone) {
                this.nextFile = R.drawable.next_button;
                this.saveFile = R.drawable.save_button;
                this.resetWifiFile = R.drawable.reset_wi_fi_button_2x;
            } else {
                this.nextFile = R.drawable.next_button;
                this.saveFile = R.drawable.save_button;
                this.resetWifiFile = R.drawable.reset_wi_fi_button_2x;
            }
        } else if(this.guinchoKit.isPhone) {
            this.nextFile = R.drawable.next_button;
            this.saveFile = R.drawable.save_button;
            this.resetWifiFile = R.drawable.reset_wi_fi_button_2x;
        } else {
            this.nextFile = R.drawable.next_button;
            this.saveFile = R.drawable.save_button;
            this.resetWifiFile = R.drawable.reset_wi_fi_button_2x;
        }

        // Phone and tablet are separate if tests, so the build that runs follows those two flags
        // alone; if neither is set, no sub-screen is built.
        if(this.guinchoKit.isPhone) {
            this.gInitPhone();
        }

        if(this.guinchoKit.isTablet) {
            this.gInitTablet();
        }

    }

    /**
     * Both landscape builders call the matching portrait builder, so orientation does not change
     * the layout.
     */
    private void gInitPhone() {
        if(this.guinchoKit.isPortrait) {
            this.gInitPhonePortrait();
        } else {
            this.gInitPhoneLandscape();
        }

    }

    private void gInitTablet() {
        if(this.guinchoKit.isPortrait) {
            this.gInitTabletPortrait();
        } else {
            this.gInitTabletLandscape();
        }

    }

    /**
     * Builds the start sub-screen. The label sits horizontally centred with its top at 0.3 of the
     * parent height, is one screen wide and is 5% of floatingView's height tall. The label must be
     * placed first because the text field frame is computed from its position and size.
     */
    private void gInitPhonePortrait() {
        this.poolLayerView = new CPoolLayerView(this.appData, this.guinchoKit);
        this.poolLayerView.poolViewlayerPhone(this.cView);
        this.startDisplayLink();
        this.floatingView = new UIView(this.guinchoKit);
        this.guinchoKit.addUIViewToScreen(this.floatingView, this.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0D, 0.0D, 1.0D, 1.0D, this.guinchoKit.G_NIL_FRAME);
        this.insertAdminPassString = this.cLocalization.L_MANAGE_SYSTEMS_INSERT;
        this.insertAdminPassLabel = new UITextView(this.guinchoKit);
        this.guinchoKit.addTextViewToScreen(this.insertAdminPassString, this.insertAdminPassLabel, this.floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0D, 0.3D, this.guinchoKit.screenWidth, this.floatingView.frame.sY * 0.05D, this.guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        this.insertAdminPassLabel.setTypeface(this.appData.avenirNextRegular);
        this.insertAdminPassLabel.setFontColor(Color.WHITE);
        this.insertAdminPassLabel.setFontSize(this.appData.createAccountFontSize);
        CGRect textFieldFrame = new CGRect();
        // The field is 60% of the screen wide and centred. For example, a 1080 px screen gives x =
        // 540 - 324 = 216 and width 648. Its top is 10 px below the label's bottom and its height
        // is 1.15 times the label's height.
        textFieldFrame.CGRectMake(this.guinchoKit.screenWidth / 2 - this.guinchoKit.screenWidth * 0.6D / 2.0D, 10.0D + (this.insertAdminPassLabel.frame.pY + this.insertAdminPassLabel.frame.sY), this.guinchoKit.screenWidth * 0.6D, this.insertAdminPassLabel.frame.sY * 1.15D);
        this.insertAdminPassTextField = new EditTextView(this.guinchoKit);
        this.insertAdminPassTextField.initWithFrame(textFieldFrame, "");
        this.insertAdminPassTextField.editText.setTypeface(this.appData.avenirNextRegular);
        this.insertAdminPassTextField.setInputType(129);
        this.insertAdminPassTextField.editText.setGravity(Gravity.CENTER);
        this.insertAdminPassTextField.editText.setTextColor(Color.BLACK);
        this.insertAdminPassTextField.editText.setHint("password");
        this.insertAdminPassTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable gd_2 = new GradientDrawable();
        gd_2.setCornerRadius(10.0F);
        gd_2.setColor(Color.WHITE);
        this.insertAdminPassTextField.editText.setBackground(gd_2);
        this.floatingView.addUIView(this.insertAdminPassTextField.cView);
        // The keyboard's Done action runs the same check as the Next button. Returning false
        // leaves the event unconsumed, so the keyboard's default Done handling still runs.
        this.insertAdminPassTextField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    gManageSystems.this.checkAdminPassword();
                }

                return false;
            }
        });
        this.nextImage = new UIImage(this.guinchoKit);
        this.nextImageView = new UIImageView(this.guinchoKit);
        // Next button horizontally centred, top at 0.8 of the parent height, width 0.56 of the
        // parent width.
        this.guinchoKit.addImageToScreen(this.nextFile, this.nextImage, this.nextImageView, this.floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0D, 0.8D, 0.56D, -1.0D, this.guinchoKit.G_NIL_FRAME);
        // Must follow the image view's creation because touchesBegan dereferences nextImageView to
        // attach the click handler.
        this.touchesBegan(START_SCREEN, true);
        this.currentSubScreen = AppData.MANAGE_START_SCREEN;
    }

    private void gInitPhoneLandscape() {
        this.gInitPhonePortrait();
    }

    /**
     * Builds the same start sub-screen as the phone builder, including the poolViewlayerPhone
     * background call, so phone and tablet layouts differ only through screen-dependent sizes.
     */
    private void gInitTabletPortrait() {
        this.poolLayerView = new CPoolLayerView(this.appData, this.guinchoKit);
        this.poolLayerView.poolViewlayerPhone(this.cView);
        this.startDisplayLink();
        this.floatingView = new UIView(this.guinchoKit);
        this.guinchoKit.addUIViewToScreen(this.floatingView, this.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0D, 0.0D, 1.0D, 1.0D, this.guinchoKit.G_NIL_FRAME);
        this.insertAdminPassString = this.cLocalization.L_MANAGE_SYSTEMS_INSERT;
        this.insertAdminPassLabel = new UITextView(this.guinchoKit);
        this.guinchoKit.addTextViewToScreen(this.insertAdminPassString, this.insertAdminPassLabel, this.floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0D, 0.3D, this.guinchoKit.screenWidth, this.floatingView.frame.sY * 0.05D, this.guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
        this.insertAdminPassLabel.setTypeface(this.appData.avenirNextRegular);
        this.insertAdminPassLabel.setFontColor(Color.WHITE);
        this.insertAdminPassLabel.setFontSize(this.appData.createAccountFontSize);
        CGRect textFieldFrame = new CGRect();
        textFieldFrame.CGRectMake(this.guinchoKit.screenWidth / 2 - this.guinchoKit.screenWidth * 0.6D / 2.0D, 10.0D + (this.insertAdminPassLabel.frame.pY + this.insertAdminPassLabel.frame.sY), this.guinchoKit.screenWidth * 0.6D, this.insertAdminPassLabel.frame.sY * 1.15D);
        this.insertAdminPassTextField = new EditTextView(this.guinchoKit);
        this.insertAdminPassTextField.initWithFrame(textFieldFrame, "");
        this.insertAdminPassTextField.editText.setTypeface(this.appData.avenirNextRegular);
        this.insertAdminPassTextField.setInputType(129);
        this.insertAdminPassTextField.editText.setGravity(Gravity.CENTER);
        this.insertAdminPassTextField.editText.setTextColor(Color.BLACK);
        this.insertAdminPassTextField.editText.setHint("password");
        this.insertAdminPassTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable gd_2 = new GradientDrawable();
        gd_2.setCornerRadius(10.0F);
        gd_2.setColor(Color.WHITE);
        this.insertAdminPassTextField.editText.setBackground(gd_2);
        this.floatingView.addUIView(this.insertAdminPassTextField.cView);
        this.insertAdminPassTextField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    gManageSystems.this.checkAdminPassword();
                }

                return false;
            }
        });
        this.nextImage = new UIImage(this.guinchoKit);
        this.nextImageView = new UIImageView(this.guinchoKit);
        this.guinchoKit.addImageToScreen(this.nextFile, this.nextImage, this.nextImageView, this.floatingView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0D, 0.8D, 0.56D, -1.0D, this.guinchoKit.G_NIL_FRAME);
        this.touchesBegan(START_SCREEN, true);
        this.currentSubScreen = AppData.MANAGE_START_SCREEN;
    }

    private void gInitTabletLandscape() {
        this.gInitTabletPortrait();
    }

    private void startDisplayLink() {
    }

    /**
     * onSelect true installs the click handler for the given sub-screen's button and false
     * replaces it with null. The button for that state must already exist or the call fails on a
     * null view. onSelect is a boxed Boolean, so passing null would throw when it is unboxed.
     */
    private void touchesBegan(int state, Boolean onSelect) {
        if(onSelect) {
            switch(state) {
                case START_SCREEN:
                    // Views hidden by alpha still receive taps in Android, so this listener is
                    // what makes the Next button active, and clearing it is what disables it.
                    this.nextImageView.imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            gManageSystems.this.checkAdminPassword();
                        }
                    });
                    break;
                case CHANGE_PASSWORD_SCREEN:
                    this.saveImageView.imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            gManageSystems.this.checkIfPasswordsAreEqual();
                        }
                    });
                    break;
                case RESET_WIFI_SCREEN:
                    this.resetWifiImageView.imageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Leaves for the reconfigure screen, passing this screen's id as the
                            // second argument.
                            gManageSystems.this.appData.delegate.changeToNewScreen(AppData.RECONFIGURE_SCREEN, AppData.MANAGE_SYSTEMS_SCREEN);
                        }
                    });
            }
        } else {
            switch(state) {
                case START_SCREEN:
                    this.nextImageView.imageView.setOnClickListener(null);
                    break;
                case CHANGE_PASSWORD_SCREEN:
                    this.saveImageView.imageView.setOnClickListener(null);
                    break;
                case RESET_WIFI_SCREEN:
                    this.resetWifiImageView.imageView.setOnClickListener(null);
            }
        }

    }

    /**
     * Asks the delegate to read the admin password before comparing, then compares
     * appData.adminPassword with the typed text exactly and case-sensitively.
     */
    private void checkAdminPassword() {
        this.appData.delegate.readAdminPassword();
        if(this.appData.adminPassword.equals(this.insertAdminPassTextField.editText.getText().toString())) {
            // The default password must be replaced before the admin menu is shown
            if(this.appData.adminPassword.equals("1234")) {
                // The start listener is detached before switching so taps on the invisible Next
                // button cannot rerun the check from the new sub-screen.
                this.touchesBegan(START_SCREEN, false);
                this.createChangePassword();
            } else {
                this.touchesBegan(START_SCREEN, false);
                this.createAdminMenu();
            }
        } else {
            // The dialog uses the delegate as its context. Dismissing it with back does not run
            // the OK listener, so such a dismissal is not counted as a retry.
            AlertDialog wrongPasswordDialog = (new AlertDialog.Builder(this.appData.delegate)).create();
            wrongPasswordDialog.setTitle("Warning");
            wrongPasswordDialog.setMessage(this.cLocalization.L_MANAGE_SYSTEMS_WARNING);
            wrongPasswordDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Clearing the field on OK makes the next attempt start from empty input.
                    gManageSystems.this.insertAdminPassTextField.editText.setText("");
                    ++gManageSystems.this.numberOfRetries;
                    // Worked example: the fourth OK raises numberOfRetries from 3 to 4, and 4 > 3
                    // opens the lockout dialog. Each later OK opens it again until the user
                    // leaves.
                    if(gManageSystems.this.numberOfRetries > MAX_NUBER_OF_RETRIES) {
                        AlertDialog tooManyRetriesDialog = (new AlertDialog.Builder(gManageSystems.this.appData.delegate)).create();
                        tooManyRetriesDialog.setTitle("MYTAG");
                        tooManyRetriesDialog.setMessage(gManageSystems.this.cLocalization.L_MANAGE_SYSTEMS_ERROR);
                        tooManyRetriesDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Lockout exits to the login screen, the same target as the back
                                // action.
                                gManageSystems.this.goHome();
                            }
                        });
                        tooManyRetriesDialog.show();
                    }

                }
            });
            wrongPasswordDialog.show();
        }

    }

    /**
     * Shows the admin menu after hiding the entry view. If the menu already exists it is made
     * opaque and raised above its siblings, because sub-screens added later would otherwise draw
     * over it. A new menu is added last and so is already on top.
     */
    private void createAdminMenu() {
        this.currentSubScreen = AppData.MANAGE_RESET_WIFI_SCREEN;
        this.submergeFloatingView();
        if(this.adminMenuView != null) {
            this.adminMenuView.container.setAlpha(1.0F);
            this.cView.container.bringChildToFront(this.adminMenuView.container);
            this.touchesBegan(RESET_WIFI_SCREEN, true);
        } else {
            this.adminMenuView = new UIView(this.guinchoKit);
            this.guinchoKit.addUIViewToScreen(this.adminMenuView, this.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0D, 0.0D, 1.0D, 1.0D, this.guinchoKit.G_NIL_FRAME);
            this.resetWifiImage = new UIImage(this.guinchoKit);
            this.resetWifiImageView = new UIImageView(this.guinchoKit);
            // Reset-Wi-Fi button centred on both axes, 45% of the parent width.
            this.guinchoKit.addImageToScreen(this.resetWifiFile, this.resetWifiImage, this.resetWifiImageView, this.adminMenuView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0D, -1.0D, 0.45D, -1.0D, this.guinchoKit.G_NIL_FRAME);
            this.touchesBegan(RESET_WIFI_SCREEN, true);
        }

    }

    /**
     * Only the alpha changes. The view keeps its place and size, and its button listener has to be
     * cleared separately through touchesBegan.
     */
    private void submergeFloatingView() {
        this.floatingView.container.setAlpha(0.0F);
    }

    /**
     * Reverses createChangePassword: it reactivates Next, deactivates Save, hides the change view
     * and moves it to index 0 so floatingView draws above it, then makes floatingView visible
     * again. The typed admin password is not cleared here.
     */
    void saveAdminNewPasswordViewBack() {
        this.touchesBegan(START_SCREEN, true);
        this.touchesBegan(CHANGE_PASSWORD_SCREEN, false);
        this.changeAdminPasswordView.container.setAlpha(0.0F);
        sendViewToBack(this.changeAdminPasswordView.container);
        this.floatingView.container.setAlpha(1.0F);
    }

    /**
     * Forces a new password when the stored one equals the default literal. Reuse and creation
     * follow the same pattern as createAdminMenu.
     */
    private void createChangePassword() {
        this.currentSubScreen = AppData.MANAGE_CHANGE_PASSWORD_SCREEN;
        this.submergeFloatingView();
        if(this.changeAdminPasswordView != null) {
            this.changeAdminPasswordView.container.setAlpha(1.0F);
            this.cView.container.bringChildToFront(this.changeAdminPasswordView.container);
            this.touchesBegan(CHANGE_PASSWORD_SCREEN, true);
        } else {
            this.changeAdminPasswordView = new UIView(this.guinchoKit);
            this.guinchoKit.addUIViewToScreen(this.changeAdminPasswordView, this.cView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0.0D, 0.0D, 1.0D, 1.0D, this.guinchoKit.G_NIL_FRAME);
            this.changePasswordString = this.cLocalization.L_MANAGE_SYSTEMS_PASSWORD;
            this.changePasswordLabel = new UITextView(this.guinchoKit);
            // The label height is taken from floatingView, which has the same full-screen frame as
            // this view, so it matches the start screen label.
            this.guinchoKit.addTextViewToScreen(this.changePasswordString, this.changePasswordLabel, this.changeAdminPasswordView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0D, 0.3D, this.guinchoKit.screenWidth, this.floatingView.frame.sY * 0.05D, this.guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
            this.changePasswordLabel.setTypeface(this.appData.avenirNextRegular);
            this.changePasswordLabel.setFontColor(Color.WHITE);
            this.changePasswordLabel.setFontSize(this.appData.createAccountFontSize);
            CGRect textFieldFrame = new CGRect();
            // Unlike the start screen, this field starts directly at the label's bottom with no 10
            // px gap.
            textFieldFrame.CGRectMake(this.guinchoKit.screenWidth / 2 - this.guinchoKit.screenWidth * 0.6D / 2.0D, this.changePasswordLabel.frame.sY + this.changePasswordLabel.frame.pY, this.guinchoKit.screenWidth * 0.6D, this.changePasswordLabel.frame.sY * 1.15D);
            this.changePasswordTextField = new EditTextView(this.guinchoKit);
            this.changePasswordTextField.initWithFrame(textFieldFrame, "");
            this.changePasswordTextField.editText.setTypeface(this.appData.avenirNextRegular);
            this.changePasswordTextField.setInputType(129);
            this.changePasswordTextField.editText.setGravity(Gravity.CENTER);
            this.changePasswordTextField.editText.setTextColor(Color.BLACK);
            this.changePasswordTextField.editText.setHint("password");
            this.changePasswordTextField.editText.setHintTextColor(Color.LTGRAY);
            GradientDrawable gd_2 = new GradientDrawable();
            gd_2.setCornerRadius(10.0F);
            gd_2.setColor(Color.WHITE);
            this.changePasswordTextField.editText.setBackground(gd_2);
            this.changeAdminPasswordView.addUIView(this.changePasswordTextField.cView);
            // Returns false without acting, so Done on either password field does not submit; only
            // the Save button does.
            this.changePasswordTextField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });
            this.changePasswordConfirmString = this.cLocalization.L_MANAGE_SYSTEMS_CONFIRM_PASSWORD;
            this.changePasswordConfirmLabel = new UITextView(this.guinchoKit);
            // Placed in pixels 10 px below the first field's bottom, so it must be created after
            // that field has its frame.
            this.guinchoKit.addTextViewToScreen(this.changePasswordConfirmString, this.changePasswordConfirmLabel, this.changeAdminPasswordView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1.0D, this.changePasswordTextField.frame.pY + this.changePasswordTextField.frame.sY + 10.0D, this.guinchoKit.screenWidth, this.floatingView.frame.sY * 0.05D, this.guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);
            this.changePasswordConfirmLabel.setTypeface(this.appData.avenirNextRegular);
            this.changePasswordConfirmLabel.setFontColor(Color.WHITE);
            this.changePasswordConfirmLabel.setFontSize(this.appData.createAccountFontSize);
            CGRect confirmTextFieldFrame = new CGRect();
            confirmTextFieldFrame.CGRectMake(this.guinchoKit.screenWidth / 2 - this.guinchoKit.screenWidth * 0.6D / 2.0D, this.changePasswordConfirmLabel.frame.pY + this.changePasswordConfirmLabel.frame.sY, this.guinchoKit.screenWidth * 0.6D, this.changePasswordConfirmLabel.frame.sY * 1.15D);
            this.changePasswordConfirmTextField = new EditTextView(this.guinchoKit);
            this.changePasswordConfirmTextField.initWithFrame(confirmTextFieldFrame, "");
            this.changePasswordConfirmTextField.editText.setTypeface(this.appData.avenirNextRegular);
            this.changePasswordConfirmTextField.setInputType(129);
            this.changePasswordConfirmTextField.editText.setGravity(Gravity.CENTER);
            this.changePasswordConfirmTextField.editText.setTextColor(Color.BLACK);
            this.changePasswordConfirmTextField.editText.setHint("confirm");
            this.changePasswordConfirmTextField.editText.setHintTextColor(Color.LTGRAY);
            GradientDrawable gd_21 = new GradientDrawable();
            gd_21.setCornerRadius(10.0F);
            gd_21.setColor(Color.WHITE);
            this.changePasswordConfirmTextField.editText.setBackground(gd_21);
            this.changeAdminPasswordView.addUIView(this.changePasswordConfirmTextField.cView);
            this.changePasswordConfirmTextField.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return false;
                }
            });
            this.saveImage = new UIImage(this.guinchoKit);
            this.saveImageView = new UIImageView(this.guinchoKit);
            this.guinchoKit.addImageToScreen(this.saveFile, this.saveImage, this.saveImageView, this.changeAdminPasswordView, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1.0D, 0.8D, 0.56D, -1.0D, this.guinchoKit.G_NIL_FRAME);
            // Save is wired only after saveImageView exists, which is the precondition
            // touchesBegan needs for CHANGE_PASSWORD_SCREEN.
            this.touchesBegan(CHANGE_PASSWORD_SCREEN, true);
        }

    }

    /**
     * Runs the format rules on the first field, then requires the confirm field to match it
     * exactly before storing. For example, "abc_1234" has one listed symbol, digits and 8
     * characters, so it passes and is saved if the confirm field matches. "abcdefg1" fails because
     * it has no listed symbol.
     */
    private void checkIfPasswordsAreEqual() {
        boolean hasDigit = false;
        int symbolCount = 0;
        String password = this.changePasswordTextField.editText.getText().toString();

        // The new password needs a special character, a digit and at least 8 characters
        for(int i = 0; i < this.passwordSymbols.size(); ++i) {
            if(password.contains(this.passwordSymbols.get(i))) {
                ++symbolCount;
            }
        }

        // The loop keeps scanning after a match; the flag only turns true, so the result is the
        // same.
        for(int j = 0; j < this.passwordDigits.size(); ++j) {
            if(password.contains(this.passwordDigits.get(j))) {
                hasDigit = true;
            }
        }

        // An empty first field already fails the length rule; the confirm-field test rejects an
        // empty confirmation with the format message instead of the mismatch message. The format
        // rules are checked on the first field only.
        if(symbolCount == 0 || !hasDigit || password.length() < MIN_PASSWORD_LENGTH || this.changePasswordTextField.editText.getText().toString().equals("") || this.changePasswordConfirmTextField.editText.getText().toString().equals("")) {
            AlertDialog wrongFormatDialog = (new AlertDialog.Builder(this.appData.delegate)).create();
            wrongFormatDialog.setTitle("Warning");
            wrongFormatDialog.setMessage(this.cLocalization.L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT);
            wrongFormatDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // On both failure dialogs OK clears both fields, so the user retypes the pair.
                    gManageSystems.this.changePasswordTextField.editText.setText("");
                    gManageSystems.this.changePasswordConfirmTextField.editText.setText("");
                }
            });
            wrongFormatDialog.show();
        } else if(this.changePasswordTextField.editText.getText().toString().equals(this.changePasswordConfirmTextField.editText.getText().toString())) {
            // The new value is written into appData first, and then the delegate is asked to save
            // it.
            this.appData.adminPassword = this.changePasswordTextField.editText.getText().toString();
            this.appData.delegate.saveAdminPassword();
            this.goToAdminViewFromSavePassword();
        } else {
            AlertDialog notMatchingDialog = (new AlertDialog.Builder(this.appData.delegate)).create();
            notMatchingDialog.setTitle("Warning");
            notMatchingDialog.setMessage(this.cLocalization.L_MANAGE_SYSTEMS_PASSWORD_NOT_MATCH);
            notMatchingDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    gManageSystems.this.changePasswordTextField.editText.setText("");
                    gManageSystems.this.changePasswordConfirmTextField.editText.setText("");
                }
            });
            notMatchingDialog.show();
        }

    }

    /**
     * Hides the change view with visibility instead of alpha, so it neither draws nor takes
     * touches. createAdminMenu then sets floatingView's alpha to 0, which it already has.
     */
    private void goToAdminViewFromSavePassword() {
        this.changeAdminPasswordView.container.setVisibility(View.INVISIBLE);
        this.touchesBegan(CHANGE_PASSWORD_SCREEN, false);
        this.createAdminMenu();
    }

    /**
     * Removing the view and re-adding it at index 0 puts it first in its parent's drawing order,
     * beneath its siblings. A view with no parent is left as it is.
     */
    private static void sendViewToBack(View view) {
        ViewGroup parent = (ViewGroup)view.getParent();
        if(null != parent) {
            parent.removeView(view);
            parent.addView(view, 0);
        }

    }

    /**
     * The back action leaves for the login screen instead of stepping back through the
     * sub-screens.
     */
    void setupBack() {
        this.goHome();
    }

    /**
     * Always targets the login screen and passes this screen's id as the second argument, as the
     * reconfigure navigation does.
     */
    void goHome() {
        this.appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.MANAGE_SYSTEMS_SCREEN);
    }
}
