/*
 * Runs a five-step recovery flow: sign in over HTTPS, pick one of the returned systems, enter a
 * Wi-Fi name and password for it, join the system's own network, then send the settings over a
 * socket and poll until internet access is back before a URLService call. currentStep chooses the
 * builder that createViewFromStep runs after it empties floatingView. nextTap, backTap and the
 * non-private entry points move currentStep. Sign-in and socket results reach the handler as
 * service codes, and the handler updates the UI. Parsed systems stay in shared lists between
 * steps.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIScrollView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;
import pt.cec.guinchofw.UIViewController;

/**
 * Keeps every step's widgets and inputs in shared fields instead of per-step objects. Each
 * createStepN reassigns titleLabel, infoLabel, nextImageView and the like, so any method reading
 * them sees only the widgets of the step built most recently.
 */
class gReconfigureScreen extends UIViewController{

    /**
     * Container of the controller's cView, read when the field initialisers run right after
     * super(guinchoKit). Both keyboard listeners attach to its ViewTreeObserver and measure its
     * root view.
     */
    View  root = cView.container;
    private GuinchoKit guinchoKit;
    private AppData appData;
    private CLocalization cLocalization;

    /**
     * Whitespace-stripping filter built in the constructor and attached only to the step 1 email
     * and password fields.
     */
    InputFilter filter;
    /**
     * Receives results from the sign-in worker thread and from the gateway send, keyed by the int
     * stored under "service" in the message Bundle. It is built with no Looper argument, so
     * handleMessage runs on the looper of the thread that constructs this screen, and that is
     * where alerts and view changes are made.
     */
    Handler handler;
    /**
     * currentStep holds STEP1 to STEP5 and moves by one through nextTap, backTap,
     * advanceToNextStep, cancelTap and goToFinishStep. createViewFromStep builds the screen from
     * it.
     */
    int currentStep,currentTextField;
    int currentMessageType;
    int messageCount;
    int errorCount;
    /**
     * currentSysIDSize is the number of decimal digits of the chosen system's DBsystemID and is
     * used as its length prefix in the gateway message; for example, 1234 gives 4. currentSystemID
     * and currentDBSystemID are copied from the system that nextTap picks automatically.
     */
    int currentSysIDSize,currentDBSystemID,currentSystemID;
    String infoString;
    /**
     * Drawable resource ids picked per device class in viewDidLoad and read when each step creates
     * its buttons. The waiting-dots timer also rewrites dotImageFile.
     */
    int cancelFile, backFile, nextFile, dotImageFile,currentSignInFile;
    private int signInFadedFile;
    String titleString,userID,DBSystemID,systemName,linesRead;
    String ssidText, ssidPassText;
    CGRect systemFrame;
    /**
     * isInSystemList is true only while the overlay from createListOfSystems is up. waitingDots
     * must stay true for startWaitingDots to keep rescheduling itself, and it is cleared when
     * sending to the gateway fails.
     */
    Boolean isInSystemList, waitingDots, finished;
    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;   // the current step's keyboard listener

    /**
     * System that the remaining steps work on. nextTap sets it when the response has one system,
     * and advanceToNextStep sets it otherwise. It must be set before step 2 is built, because
     * steps 2 to 4 read its name and DBsystemID.
     */
    cSystem currentSystem;

    /**
     * Systems built from the sign-in response, in response order. The handler only appends, so
     * without the clears in backFromSystemList and backTap a later sign-in would add duplicates.
     */
    ArrayList<cSystem> listOfSystems = new ArrayList<cSystem>();
    /**
     * Raw strings parsed from the same response, appended on each sign-in and cleared together
     * with listOfSystems.
     */
    ArrayList<String> savedIPAdress = new ArrayList<String>();
    ArrayList<String> savedSystemName = new ArrayList<String>();
    ArrayList<String> savedDBSystemID = new ArrayList<String>();

    String editTextString;
    int numberOfIPAdress,numberOfSystems;
    SpannableString editTextSpan;
    /**
     * Response lines of the sign-in request. signTAP appends them on the worker thread and then
     * posts FINISH_LOGIN_SERVICE; the handler reads them by index and clears them.
     */
    ArrayList<String> lines = new ArrayList<String>();
    /**
     * Selects the next loading-dot frame, 1, 2 or 3, and advances on each timer tick.
     */
    int dotImageValue;

    /**
     * Socket created for each gateway send in sendInitTestToGw and closed in
     * didFinishedToSendMessage.
     */
    cSocket messageSocket;

    private CPoolLayerView poolLayerView;
    private UIView floatingView;
    UITextView titleLabel;
    EditTextView ssidTextField, ssidPassTextField;
    UIImage nextImage;
    UIImageView nextImageView;
    UITextView infoLabel;
    UIImage dotImage;
    UIImageView dotImageView;
    String usernameText,passwordText;
    UITextView showPasswordLabel;
    private UIImage signInFadedImage;
    UIImageView signInFadedImageView;
    UIImage currentSignInImage;
    UIImageView currentSignInImageView;
    UIImage showPasswordImage;
    UIImageView showPasswordImageView;
    int showPasswordImageFile;
    Boolean showPasswordField;
    String showPasswordString;
    EditTextView usernameTextField,passwordTextField;

    UIImage backImage;
    UIImageView backImageView;
    UIView backFrontView;
    UIImage cancelImage;

    UIImageView cancelImageView;

    /**
     * Values stored under the "service" key of the handler's message bundle, telling it which
     * result arrived.
     */
    private static final int FINISH_LOGIN_SERVICE = 1000;
    private static final int FINISH_SOCKET_CONNECTION = 1001;
    private static final int SERVICE_GOT_ERROR = 1002;

	/**
	 * Step numbers that createViewFromStep maps to builders, in this order: sign in, Wi-Fi
	 * credentials, join the system network, send and wait, done.
	 */
	private static final int STEP1 = 1;
    private static final int STEP2 = 2;
    private static final int STEP3 = 3;
    private static final int STEP4 = 4;
    private static final int STEP5 = 5;

    /**
     * Faded Next button shown in place of nextImageView while the keyboard is open;
     * nextKeyboardSize moves it above the keyboard.
     */
    private int nextFadedFile;
    private UIImage nextFadedImage;
    UIImageView nextFadedImageView;

    // system List
    private UIView contentSystemsScrollView;
    /**
     * Size in pixels of the scrollable content inside the system list: one menu row height per
     * system, by the full screen width.
     */
    private double scrollHeight;
    private double scrollWidth;
    private UIScrollView systemsScrollView;
    private UIView systemView;
    CGRect tempFrame;

    /**
     * Stores the shared kit and app data and builds the input filter and the result handler. No
     * views are made until viewDidLoad runs.
     */
    gReconfigureScreen(GuinchoKit guinchoKit, AppData appData ) {
        super(guinchoKit);

        this.guinchoKit = guinchoKit;
        this.appData = appData;
        cLocalization = this.appData.cLocalization;

        // strips whitespace from typed input
        filter = new InputFilter() {
            // Returns only the non-whitespace characters of the typed or pasted range, and they
            // replace that range. Pasting " ab c" inserts "abc", and a single space keystroke
            // inserts nothing.
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String returnValue = "";
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (!Character.isWhitespace(c)) {
                        returnValue = returnValue+c;
                    }

                }

                return returnValue;
            }
        };

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Every sender puts its result code under "service". A message without that key
                // reads 0, falls to default and does nothing.
                Bundle bundle = msg.getData();
                int service = bundle.getInt("service");
                switch (service) {
                    case FINISH_LOGIN_SERVICE:
                        // An empty body from a 200 response is handled like a rejected sign-in: an
                        // alert is shown and the waiting screen is removed.
                        if (lines.size() == 0){
                            presentAlertMessage("Warning","Invalid login.");
                            appData.endWaitingScreenOnView(floatingView);
                        }
                        else {
                            linesRead = lines.get(0);
                            
                            if (linesRead.equals("-1")){
                                //wrong user
                                presentAlertMessage("Warning","Invalid login.");
                                appData.endWaitingScreenOnView(floatingView);
                            }
                            else{
                                userID = linesRead;
                                
                                linesRead = lines.get(1);
                                // A non-numeric count line makes Integer.parseInt throw
                                // NumberFormatException, and a body shorter than its counts makes
                                // lines.get throw IndexOutOfBoundsException.
                                numberOfIPAdress = Integer.parseInt(linesRead);
                                int k=1;
                                for (int i=0;i<numberOfIPAdress;i++){
                                    k++;
                                    linesRead = lines.get(k);
                                    savedIPAdress.add(linesRead);
                                }
                                k++;
                                linesRead = lines.get(k);
                                numberOfSystems = Integer.parseInt(linesRead);

								// With zero systems the flow stops at step 1 with an alert, and
								// the sign-in form stays on screen.
								if (numberOfSystems==0){
									presentAlertMessage("Warning","Number Of systems: 0.");
									appData.endWaitingScreenOnView(floatingView);
								}
								else{
									systemFrame = new CGRect();
									// Starting frame for every parsed system: 50 px left of the
									// screen edge, 50 px wider than the screen and one menu row
									// high.
									systemFrame.CGRectMake(-50,0, guinchoKit.screenWidth+50, guinchoKit.convertCmToPixels(appData.menusHeigth));

									for (int i=0;i<numberOfSystems;i++){
										k++;
										linesRead = lines.get(k);
										systemName = linesRead;
										savedSystemName.add(systemName);

										k++;
										linesRead = lines.get(k);
										DBSystemID = linesRead;
										savedDBSystemID.add(DBSystemID);

										// Each system gets its position in listOfSystems at
										// creation as its index, and its DB id from the parsed DB
										// id line.
										cSystem system = new cSystem(guinchoKit);
										system.initWithNewSystem(systemName, listOfSystems.size(),systemFrame,appData);
										system.changeDBsystemID(Integer.parseInt(DBSystemID));
										listOfSystems.add(system);
									}

									// Moves k from the last DB id line to the first id/type pair.
									k++;
									for (int i=0;i<numberOfSystems;i++){
										cSystem system = listOfSystems.get(i);
										linesRead = lines.get(k);
										int tempSystemID = Integer.parseInt(linesRead);
										k++;
										linesRead = lines.get(k);
										int tempSystemType = Integer.parseInt(linesRead);
										// The type is applied only when the id in the pair matches
										// the system at the same index, so the pairs must come in
										// the same order as the systems. A mismatched pair leaves
										// that system's type unchanged.
										if (system.DBsystemID == tempSystemID){
											system.type = tempSystemType;
										}
										k++;
									}
									appData.endWaitingScreenOnView(floatingView);
									// Continues the flow as if Next were tapped on step 1: a
									// single system goes straight to step 2, and several open the
									// list.
									nextTap();
								}
							}
							// Empties the shared buffer so the next sign-in attempt parses from
							// index 0 again. The empty-response branch has nothing to clear.
							if (lines.size()>0){
								lines.clear();
							}
						}
                        break;
                    case FINISH_SOCKET_CONNECTION:
                        // The gateway accepted the settings, so the long wait before polling for
                        // internet access starts.
                        initTimer();
                        break;
                    case SERVICE_GOT_ERROR: {
                        // Comes from a non-200 sign-in response or from any exception thrown out
                        // of signTAP on the worker thread.
                        presentAlertMessage("Warning","Cannot connect to the server.");
                        appData.endWaitingScreenOnView(floatingView);
                    }
                    break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Resets the step, dot and list state and picks drawables for the device. It then builds the
     * phone or tablet layout, which in turn builds step 1.
     */
    void viewDidLoad()
    {
        currentStep = STEP1;
        dotImageValue = 1;
        waitingDots = false;
        isInSystemList = false;


        // Retina and non-retina devices get the same files. Phones and tablets differ only in the
        // faded Sign In and Next buttons.
        if(guinchoKit.isRetina){
            if (guinchoKit.isPhone){
                backFile = R.drawable.back_button_2x;
                currentSignInFile = R.drawable.sign_in_button;
                nextFile = R.drawable.next_button;
                cancelFile = R.drawable.cancel_loading_button;
                dotImageFile = R.drawable.loading_dot1;
                signInFadedFile = R.drawable.sign_in_faded_button;
                nextFadedFile = R.drawable.next_faded_button;
            }
            else{
                //tablet
                backFile = R.drawable.back_button_2x;
                currentSignInFile = R.drawable.sign_in_button;
                nextFile = R.drawable.next_button;
                cancelFile = R.drawable.cancel_loading_button;
                dotImageFile = R.drawable.loading_dot1;
                signInFadedFile = R.drawable.sign_in_faded_button_tablet;
                nextFadedFile = R.drawable.next_faded_button_tablet;
            }
        }
        else{
            if (guinchoKit.isPhone){
                backFile = R.drawable.back_button_2x;
                currentSignInFile = R.drawable.sign_in_button;
                nextFile = R.drawable.next_button;
                cancelFile = R.drawable.cancel_loading_button;
                dotImageFile = R.drawable.loading_dot1;
                signInFadedFile = R.drawable.sign_in_faded_button;
                nextFadedFile = R.drawable.next_faded_button;
            }
            else{
                //tablet
                backFile = R.drawable.back_button_2x;
                currentSignInFile = R.drawable.sign_in_button;
                nextFile = R.drawable.next_button;
                cancelFile = R.drawable.cancel_loading_button;
                dotImageFile = R.drawable.loading_dot1;
                signInFadedFile = R.drawable.sign_in_faded_button_tablet;
                nextFadedFile = R.drawable.next_faded_button_tablet;
            }
        }


        // Both layout paths end in the same setup, so phone and tablet differ only in values
        // chosen later inside each step builder.
        if (guinchoKit.isPhone){
            gInitPhone();
        }

        if (guinchoKit.isTablet){
            gInitTablet();
        }
    }

    private void gInitPhone(){
        if (guinchoKit.isPortrait){
            gInitPhonePortrait();
        }
        else{
            gInitPhoneLandscape();
        }
    }

    private void gInitTablet(){
        if (guinchoKit.isPortrait){
            gInitTabletPortrait();
        }
        else{
            gInitTabletLandscape();
        }
    }

    /**
     * Builds the background pool layer on cView, then floatingView stretched over all of cView
     * (proportional size 1 by 1) to hold the current step's widgets, then the first step.
     */
    private void gInitPhonePortrait(){
        poolLayerView = new CPoolLayerView(appData,guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        floatingView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView,cView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,0,1,1, guinchoKit.G_NIL_FRAME);

        createViewFromStep(currentStep);
    }

    /**
     * Orientation does not change the layout: landscape builds exactly what portrait builds.
     */
    private void gInitPhoneLandscape(){
        gInitPhonePortrait();
    }

    /**
     * Same construction as the phone path, including the phone pool layer.
     */
    private void gInitTabletPortrait(){
        poolLayerView = new CPoolLayerView(appData,guinchoKit);
        poolLayerView.poolViewlayerPhone(cView);

        floatingView = new UIView(guinchoKit);
        guinchoKit.addUIViewToScreen(floatingView,cView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,0,1,1, guinchoKit.G_NIL_FRAME);

        createViewFromStep(currentStep);
    }

    private void gInitTabletLandscape(){
        gInitTabletPortrait();
    }

    /**
     * Clears floatingView before building, so the previous step's widgets never linger. An unknown
     * step number leaves it empty.
     */
    private void createViewFromStep(int step){
        removeAllChildViews(floatingView.container);

        switch (step){
            case STEP1:
                createStep1();
                break;
            case STEP2:
                createStep2();
                break;
            case STEP3:
                createStep3();
                break;
            case STEP4:
                createStep4();
                break;
            case STEP5:
                createStep5();
                break;
            default:
                break;
        }
    }

	/**
	 * Opens a scrollable list of the user's systems as a full-size overlay inside floatingView, on
	 * top of the current step, without changing currentStep. advanceToNextStep or
	 * backFromSystemList removes it.
	 */
	private void createListOfSystems(){
		isInSystemList = true;
		systemView = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(systemView,floatingView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,0,1,1, guinchoKit.G_NIL_FRAME);

		// A second pool layer draws the background inside the overlay, so the step underneath is
		// covered.
		poolLayerView = new CPoolLayerView(appData,guinchoKit);
		poolLayerView.poolViewlayerPhone(systemView);

		guinchoKit.adjustForStatusBar = true;
		titleString = cLocalization.L_SYSTEM_SELECT;

		titleLabel = new UITextView(guinchoKit);
		guinchoKit.addTextViewToScreen(titleString,titleLabel,systemView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
		titleLabel.setTypeface(appData.avenirNextRegular);
		titleLabel.setFontColor(Color.WHITE);
		titleLabel.setFontSize(appData.createAccountFontSize);

		// Gap from the top to the list, in pixels: 1.55 cm when guinchoKit.xDpi is above 400, 2.5
		// cm otherwise.
		double scrollPY;
		if (guinchoKit.xDpi > 400) {
			scrollPY = guinchoKit.convertCmToPixels(1.55f);
		}
		else{
			scrollPY = guinchoKit.convertCmToPixels(2.5f);
		}

		// verticalMargin is a kit-wide setting, raised only while the scroll view is added and
		// reset to 0 right after, so it affects only that call.
		guinchoKit.verticalMargin = 1.7f;
		systemsScrollView = new UIScrollView(guinchoKit);
		guinchoKit.addUIScrollViewToScreen(systemsScrollView,systemView,GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ABSOLUTE,GuinchoKit.G_PROPORTIONAL_TO_PARENT_STRETCH, 0, scrollPY, 1, 0.9,guinchoKit.G_NIL_FRAME,0);
		systemsScrollView.container_v.setVerticalScrollBarEnabled(false);
		systemsScrollView.container_v.setOverScrollMode(View.OVER_SCROLL_NEVER);

		guinchoKit.verticalMargin = 0;

		// For example, three systems with 120 px rows give 360 px of content.
		scrollHeight = listOfSystems.size() * guinchoKit.convertCmToPixels(appData.menusHeigth);
		scrollWidth = guinchoKit.screenWidth;
		CGRect frameRect = new CGRect();
		frameRect.CGRectMake(0,0,scrollWidth,scrollHeight);

		contentSystemsScrollView = new UIView(guinchoKit);
		contentSystemsScrollView.initWithFrame(frameRect);
		systemsScrollView.addUIView(contentSystemsScrollView);

		cSystem tempSystem;

		// all View are visible as subview of the contentScrollView
		int tempSystemPY = 0;
		// Stacks the rows top to bottom, with each pY equal to the sum of the heights above it;
		// with 120 px rows the systems sit at 0, 120 and 240.
		for (int i = 0; i<listOfSystems.size(); i++)
		{
			tempSystem = listOfSystems.get(i);
			CGRect temp = tempSystem.frame;
			temp.pY = tempSystemPY;
			tempSystem.frame = temp;

			tempSystemPY = (int) (tempSystemPY + tempSystem.frame.sY);
			// add white line to last system
			if (i == listOfSystems.size()-1)
				tempSystem.whiteBottomLineSetHidden(false);

			// The same system objects are placed again each time the list opens, so a row still
			// attached from an earlier opening is detached before it is added here.
			if (tempSystem.container.getParent() != null)
			{
				removeSystemParents(tempSystem);
			}

			// Systems of type 2, as set from the sign-in response, are shown without the buoy
			// icon.
			if (tempSystem.type == 2){

				tempSystem.hideBuoyIcon();
			}

			guinchoKit.addUIViewToScreen(tempSystem,contentSystemsScrollView,GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, tempSystem.frame.pX, tempSystem.frame.pY, tempSystem.frame.sX, tempSystem.frame.sY,guinchoKit.G_NIL_FRAME);
			// Touch handling is turned on for each row after it is placed.
			tempSystem.setSystemTouches(true);

		}
	}


    /**
     * Step 1 builds email and password fields, a Sign In button and a faded copy of it that
     * appears above the keyboard. Both buttons run the same sign-in.
     */
    private void createStep1(){
        isInSystemList = false;

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen("System Recovery",titleLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        double ssidFieldSpacing = (guinchoKit.screenHeight * 0.03);
        double ssidFieldPX;
        double ssidFieldPY;
        double ssidFieldSX;
        double ssidFieldSY;

        if (guinchoKit.isPhone) {
            // Fields are 60 % of floatingView's width and centred, so pX = sX/2 − 0.3·sX = 0.2·sX;
            // a 1080 px wide view gives pX 216 and width 648. The height is 5.5 % of the view on
            // phones and 5 % on tablets.
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = (guinchoKit.screenHeight * 0.14);
            ssidFieldSX = floatingView.frame.sX * 0.6;
            ssidFieldSY = floatingView.frame.sY * 0.055;
        }
        else{
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = (guinchoKit.screenHeight * 0.14);
            ssidFieldSX = floatingView.frame.sX * 0.6;
            ssidFieldSY = floatingView.frame.sY * 0.05;
        }

        CGRect usernameFrame = new CGRect();
        usernameFrame.CGRectMake(ssidFieldPX,ssidFieldPY,ssidFieldSX,ssidFieldSY);
        
        // The hint text is drawn at 90 % of the field's text size through a RelativeSizeSpan over
        // the whole string.
        editTextString = "Email";
        editTextSpan = new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        usernameTextField = new EditTextView(guinchoKit);
        usernameTextField.initWithFrame(usernameFrame, "");
        usernameTextField.editText.setTypeface(appData.avenirNextRegular);
        // The visible-password variation plus NO_SUGGESTIONS shows the text unmasked with
        // suggestions turned off.
        usernameTextField.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        usernameTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        usernameTextField.editText.setTextColor(Color.BLACK);
        usernameTextField.editText.setHint(editTextSpan);
        usernameTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(10.0f);
        myGrad.setColor(Color.WHITE);
        usernameTextField.editText.setBackground(myGrad);

        // Whitespace is filtered as it is entered, so typed or pasted spaces never reach the field
        // that signTAP reads.
        usernameTextField.editText.setFilters(new InputFilter[] { filter });

        floatingView.addUIView(usernameTextField.cView);

        if (guinchoKit.isPhone) {
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            // The password field copies the email field's x, width and height and sits one
            // spacing, 3 % of screen height, below it.
            ssidFieldPY = usernameTextField.frame.pY + usernameTextField.frame.sY + ssidFieldSpacing;
            ssidFieldSX = usernameTextField.frame.sX;
            ssidFieldSY = usernameTextField.frame.sY;
        }
        else{
            //tablet
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = usernameTextField.frame.pY + usernameTextField.frame.sY + ssidFieldSpacing;
            ssidFieldSX = usernameTextField.frame.sX;
            ssidFieldSY = usernameTextField.frame.sY;
        }

        CGRect passwordFrame = new CGRect();
        passwordFrame.CGRectMake(ssidFieldPX,ssidFieldPY,ssidFieldSX,ssidFieldSY);

        editTextString = "Password";
        editTextSpan = new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        passwordTextField = new EditTextView(guinchoKit);
        passwordTextField.initWithFrame(passwordFrame, "");
        passwordTextField.editText.setTypeface(appData.avenirNextRegular);
        passwordTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        passwordTextField.editText.setTextColor(Color.BLACK);
        passwordTextField.editText.setHint(editTextSpan);
        passwordTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable passGrad = new GradientDrawable();
        passGrad.setCornerRadius(10.0f);
        passGrad.setColor(Color.WHITE);
        passwordTextField.editText.setBackground(passGrad);

        passwordTextField.editText.setFilters(new InputFilter[] { filter });

        floatingView.addUIView(passwordTextField.cView);

        // The centred Sign In button is scaled to 0.56 on phones and 0.4 on tablets, with the same
        // 0.8 vertical value on both.
        double backSignInScale;
        double signIndSpacingCm;
        if (guinchoKit.isPhone){
            backSignInScale = 0.56;
            signIndSpacingCm = 0.8;

        }
        else{
            //tablet
            backSignInScale = 0.4;
            signIndSpacingCm = 0.8;
        }

        currentSignInImage = new UIImage(guinchoKit);
        currentSignInImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(currentSignInFile, currentSignInImage, currentSignInImageView,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,signIndSpacingCm,backSignInScale,-1, guinchoKit.G_NIL_FRAME);

        currentSignInImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The waiting screen goes up on the UI thread before the worker starts, and every
                // result path in the handler removes it again.
                appData.startWaitingScreenOnView(floatingView,guinchoKit,"System Recovery");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // signTAP does blocking network I/O, so it runs on a new thread,
                            // because Android rejects network calls on the main thread. Its
                            // results come back through the handler.
                            signTAP();
                        }
                        catch (Exception e) {
                            // Any exception from the request becomes SERVICE_GOT_ERROR, so the
                            // handler shows the alert on its own thread.
                            Log.d("MYTAG", "Exception --->" + e);
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("service", SERVICE_GOT_ERROR);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        });

        double signInFadedScale;
        if (guinchoKit.isPhone){
            signInFadedScale = 1.4;

        }
        else{
            signInFadedScale = 1;
        }

        signInFadedImage = new UIImage(guinchoKit);
        signInFadedImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(signInFadedFile, signInFadedImage, signInFadedImageView,floatingView,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_ANCHORED_TO_BOTTOM,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,-1,signInFadedScale,-1, guinchoKit.G_NIL_FRAME);
        // Hidden at first; loginKeyboardSize swaps it with the normal button while the keyboard is
        // open.
        signInFadedImageView.imageView.setVisibility(View.INVISIBLE);

        signInFadedImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appData.startWaitingScreenOnView(floatingView,guinchoKit,"System Recovery");

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            signTAP();
                        }
                        catch (Exception e) {
                            Log.d("MYTAG", "Exception --->" + e);
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            b.putInt("service", SERVICE_GOT_ERROR);
                            msg.setData(b);
                            handler.sendMessage(msg);
                        }
                    }
                };

                Thread thread = new Thread(runnable);
                thread.start();
            }
        });

        // Posted to the field so it runs later on the UI thread. It focuses the email field, opens
        // the soft keyboard and only then installs this step's keyboard listener.
        usernameTextField.editText.post(new Runnable() { // start it in the UI thread
            public void run() {
                usernameTextField.editText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(usernameTextField.editText, 0);
                loginKeyboardSize();
            }
        });
    }

    /**
     * Step 2 builds the name and password fields for the Wi-Fi network to give the system, a
     * show-password toggle, an info text and Next buttons. nextTap reads and checks the values.
     */
    private void createStep2(){
        isInSystemList = false;
        // Starts false so the switch call below leaves the password masked and the flag true.
        showPasswordField = false;

        guinchoKit.adjustForStatusBar = true;
        titleString = currentSystem.name;

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(titleString,titleLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        double ssidFieldSpacing = (guinchoKit.screenHeight * 0.03);
        double ssidFieldPX;
        double ssidFieldPY;
        double ssidFieldSX;
        double ssidFieldSY;

        if (guinchoKit.isPhone) {
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = (guinchoKit.screenHeight * 0.14);
            ssidFieldSX = floatingView.frame.sX * 0.6;
            ssidFieldSY = floatingView.frame.sY * 0.055;
        }
        else{
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = (guinchoKit.screenHeight * 0.14);
            ssidFieldSX = floatingView.frame.sX * 0.6;
            ssidFieldSY = floatingView.frame.sY * 0.05;
        }

        CGRect ssidFrame = new CGRect();
        ssidFrame.CGRectMake(ssidFieldPX,ssidFieldPY,ssidFieldSX,ssidFieldSY);
        
        editTextString = "Network SSID";
        editTextSpan = new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssidTextField = new EditTextView(guinchoKit);
        ssidTextField.initWithFrame(ssidFrame, "");
        ssidTextField.editText.setTypeface(appData.avenirNextRegular);
        ssidTextField.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        ssidTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        ssidTextField.editText.setTextColor(Color.BLACK);
        ssidTextField.editText.setHint(editTextSpan);
        ssidTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setCornerRadius(10.0f);
        myGrad.setColor(Color.WHITE);
        ssidTextField.editText.setBackground(myGrad);

        // Unlike the step 1 fields, these have no whitespace filter, so spaces in the network name
        // or password are kept.
        floatingView.addUIView(ssidTextField.cView);

        if (guinchoKit.isPhone) {
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = ssidTextField.frame.pY + ssidTextField.frame.sY + ssidFieldSpacing;
            ssidFieldSX = ssidTextField.frame.sX;
            ssidFieldSY = ssidTextField.frame.sY;
        }
        else{
            //tablet
            ssidFieldPX = (floatingView.frame.sX / 2) - ((floatingView.frame.sX * 0.6) / 2);
            ssidFieldPY = ssidTextField.frame.pY + ssidTextField.frame.sY + ssidFieldSpacing;
            ssidFieldSX = ssidTextField.frame.sX;
            ssidFieldSY = ssidTextField.frame.sY;
        }

        CGRect passwordFrame = new CGRect();
        passwordFrame.CGRectMake(ssidFieldPX,ssidFieldPY,ssidFieldSX,ssidFieldSY);

        editTextString = "Password";
        editTextSpan = new SpannableString(editTextString);
        editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0, editTextString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssidPassTextField = new EditTextView(guinchoKit);
        ssidPassTextField.initWithFrame(passwordFrame, "");
        ssidPassTextField.editText.setTypeface(appData.avenirNextRegular);
        ssidPassTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        ssidPassTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        ssidPassTextField.editText.setTextColor(Color.BLACK);
        ssidPassTextField.editText.setHint(editTextSpan);
        ssidPassTextField.editText.setHintTextColor(Color.LTGRAY);
        GradientDrawable passGrad = new GradientDrawable();
        passGrad.setCornerRadius(10.0f);
        passGrad.setColor(Color.WHITE);
        ssidPassTextField.editText.setBackground(passGrad);

        floatingView.addUIView(ssidPassTextField.cView);

        double backNextScale;
        double nextSpacingCm;
        if (guinchoKit.isPhone){
            backNextScale = 0.56;
            nextSpacingCm = 0.8;

        }
        else{
            //tablet
            backNextScale = 0.4;
            nextSpacingCm = 0.8;
        }

        nextImage = new UIImage(guinchoKit);
        nextImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(nextFile, nextImage, nextImageView,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,nextSpacingCm,backNextScale,-1, guinchoKit.G_NIL_FRAME);

        showPasswordImageFile = R.drawable.show_password_white_empty;

        // The icon sits at the password field's x, 30 % down the view, with its width given as 7 %
        // of the parent on phones and 5 % on tablets.
        if(guinchoKit.isPhone){
            ssidFieldPX = ssidPassTextField.frame.pX;
            ssidFieldPY = floatingView.frame.sY * 0.3;
            ssidFieldSX = 0.07;
            ssidFieldSY = -1;
        }
        else{
            ssidFieldPX = ssidPassTextField.frame.pX;
            ssidFieldPY = floatingView.frame.sY * 0.3;
            ssidFieldSX = 0.05;
            ssidFieldSY = -1;
        }

        showPasswordImage = new UIImage(guinchoKit);
        showPasswordImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(showPasswordImageFile, showPasswordImage, showPasswordImageView,floatingView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,ssidFieldPX,ssidFieldPY,ssidFieldSX,ssidFieldSY, guinchoKit.G_NIL_FRAME);

        if(guinchoKit.isPhone){
            ssidFieldPX = showPasswordImageView.frame.pX + showPasswordImageView.frame.sX + (guinchoKit.screenWidth * 0.05);
            // The label starts a small gap to the right of the icon and 10 px higher than it.
            ssidFieldPY = showPasswordImageView.frame.pY-10;
            ssidFieldSX = floatingView.frame.sX * 0.5;
            ssidFieldSY = floatingView.frame.sY * 0.04;
        }
        else{
            ssidFieldPX = showPasswordImageView.frame.pX + showPasswordImageView.frame.sX + (guinchoKit.screenWidth * 0.02);
            ssidFieldPY = showPasswordImageView.frame.pY-10;
            ssidFieldSX = floatingView.frame.sX * 0.6;
            ssidFieldSY = floatingView.frame.sY * 0.04;
        }

        showPasswordLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen("Show Password",showPasswordLabel,floatingView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,ssidFieldPX,ssidFieldPY, ssidFieldSX, ssidFieldSY, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        showPasswordLabel.setTypeface(appData.avenirNextRegular);
        showPasswordLabel.setFontColor(Color.WHITE);
        showPasswordLabel.setFontSize(appData.createAccountFontSize);
        showPasswordLabel.textViewArea.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);

        // Trace: showPasswordField is false here, so this call masks the password, shows the empty
        // icon and sets the flag true. The first tap on the icon then unmasks it.
        switchShowPasswordFieldSecurityEntry();

        // The info text goes 5 % of screen height below the Show Password label and spans 90 % of
        // the screen width.
        String editTextinputText = cLocalization.L_SYSTEM_RECOVERY_INFO;

        infoLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(editTextinputText,infoLabel,floatingView,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,(guinchoKit.screenWidth * 0.05), (showPasswordLabel.frame.pY + showPasswordLabel.frame.sY + (guinchoKit.screenHeight * 0.05)), 0.9 * guinchoKit.screenWidth, guinchoKit.screenHeight * 0.3, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        infoLabel.setTypeface(appData.avenirNextRegular);
        infoLabel.setFontColor(Color.WHITE);
        infoLabel.setFontSize(appData.createAccountFontSize);
        infoLabel.textViewArea.setGravity(Gravity.CENTER);

        double nextFadedScale;
        if (guinchoKit.isPhone){
            nextFadedScale = 1.4;

        }
        else{
            nextFadedScale = 1;
        }

        nextFadedImage = new UIImage(guinchoKit);
        nextFadedImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(nextFadedFile, nextFadedImage, nextFadedImageView,floatingView,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_ANCHORED_TO_BOTTOM,GuinchoKit.G_PROPORTIONAL_TO_PARENT,0,-1,nextFadedScale,-1, guinchoKit.G_NIL_FRAME);
        nextFadedImageView.imageView.setVisibility(View.INVISIBLE);

        // The faded and normal Next buttons both call nextTap, so whichever one the keyboard
        // listener shows has the same effect.
        nextFadedImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               
                nextTap();
            }
        });

        nextImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextTap();
            }
        });

        showPasswordImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switchShowPasswordFieldSecurityEntry();
            }
        });

        // Same deferred focus as step 1, on the network name field, with the Next keyboard
        // listener.
        ssidTextField.editText.post(new Runnable() { // start it in the UI thread
            public void run() {
                ssidTextField.editText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) appData.delegate.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(ssidTextField.editText, 0);
                nextKeyboardSize();
            }
        });

    }

    /**
     * Step 3 tells the user which network to join; Next then checks the phone's current SSID
     * against that name.
     */
    private void createStep3(){
        isInSystemList = false;
        guinchoKit.adjustForStatusBar = true;
        titleString = currentSystem.name;

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(titleString,titleLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        // The network name is the fixed prefix plus the DB id, the same value nextTap compares
        // against in step 3.
        infoString = "Please go to your device settings and connect to cFloatSys_" + currentSystem.DBsystemID + " Wifi network.";

        infoLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(infoString,infoLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,guinchoKit.screenHeight*0.2,guinchoKit.screenWidth*0.7, guinchoKit.screenHeight * 0.3, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        infoLabel.setTypeface(appData.avenirNextRegular);
        infoLabel.setFontColor(Color.WHITE);
        infoLabel.setFontSize(appData.createAccountFontSize);

        double backNextScale;
        double nextSpacingCm;
        if (guinchoKit.isPhone){
            backNextScale = 0.56;
            nextSpacingCm = 0.8;

        }
        else{
            //tablet
            backNextScale = 0.4;
            nextSpacingCm = 0.8;
        }

        nextImage = new UIImage(guinchoKit);
        nextImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(nextFile, nextImage, nextImageView,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,nextSpacingCm,backNextScale,-1, guinchoKit.G_NIL_FRAME);

        nextImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                nextTap();
            }
        });
    }

    /**
     * Step 4 shows progress text and animated dots, then starts sending the Wi-Fi settings to the
     * system's gateway.
     */
    private void createStep4(){
        isInSystemList = false;
        guinchoKit.adjustForStatusBar = true;
        titleString = currentSystem.name;

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(titleString,titleLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,(guinchoKit.screenHeight*0.05), guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight*0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        infoString = "Finalizing setup. It can\ntake up to 2 minutes.";

        infoLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(infoString,infoLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,guinchoKit.screenHeight*0.2,guinchoKit.screenWidth*0.7, guinchoKit.screenHeight * 0.3, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        infoLabel.setTypeface(appData.avenirNextRegular);
        infoLabel.setFontColor(Color.WHITE);
        infoLabel.setFontSize(appData.createAccountFontSize);

        double scaleDots;
        double dotSpacingCm;
        if (guinchoKit.isPhone){
            scaleDots = 0.6;
            // The dots are placed in pixels at 55 % of screen height on phones and 50 % on
            // tablets.
            dotSpacingCm = guinchoKit.screenHeight * 0.55;
        }
        else{
            scaleDots = 0.5;
            dotSpacingCm = guinchoKit.screenHeight * 0.5;
        }

        dotImage = new UIImage(guinchoKit);
        dotImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(dotImageFile, dotImage, dotImageView,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,dotSpacingCm,scaleDots,-1, guinchoKit.G_NIL_FRAME);

        // The flag must be true before startWaitingDots, which checks it on every restart.
        waitingDots = true;
        startWaitingDots();
		testGwCommunication();
    }

    /**
     * Step 5 shows the success text and a Next button that leaves this screen.
     */
    private void createStep5(){

        guinchoKit.adjustForStatusBar = true;
        titleString = "The system was successfully configured.";

        titleLabel = new UITextView(guinchoKit);
        guinchoKit.addTextViewToScreen(titleString,titleLabel,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, -1,guinchoKit.screenHeight*0.2,guinchoKit.screenWidth-(guinchoKit.screenWidth * 0.1), (guinchoKit.screenHeight *0.15), guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
        titleLabel.setTypeface(appData.avenirNextRegular);
        titleLabel.setFontColor(Color.WHITE);
        titleLabel.setFontSize(appData.createAccountFontSize);

        double backNextScale;
        double nextSpacingCm;
        if (guinchoKit.isPhone){
            backNextScale = 0.56;
            nextSpacingCm = 0.8;

        }
        else{
            //tablet
            backNextScale = 0.4;
            nextSpacingCm = 0.8;
        }

        nextImage = new UIImage(guinchoKit);
        nextImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(nextFile, nextImage, nextImageView,floatingView,GuinchoKit.G_CENTERED_ON_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,GuinchoKit.G_PROPORTIONAL_TO_PARENT,-1,nextSpacingCm,backNextScale,-1, guinchoKit.G_NIL_FRAME);

        nextImageView.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishTap();
            }
        });
    }

    /**
     * Shows one dot frame per second while waitingDots is true. Each one-second timer advances the
     * frame and, when it finishes, calls this method again, which stops the loop once the flag is
     * false.
     */
    private void startWaitingDots(){
        if (waitingDots){
            CountDownTimer waitTimer = new CountDownTimer(1000,1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // Frames cycle 1, 2, 3, 1: value 1 shows dot1 and moves to 2, 2 shows dot2 and
                    // moves to 3, and 3 shows dot3 and moves back to 1. Any other value shows dot1
                    // without changing the counter.
                    switch (dotImageValue){
                        case 1:
                            dotImageFile = R.drawable.loading_dot1;
                            dotImageValue = 2;
                            break;
                        case 2:
                            dotImageFile = R.drawable.loading_dot2;
                            dotImageValue = 3;
                        break;
                        case 3:
                            dotImageFile = R.drawable.loading_dot3;
                            dotImageValue = 1;
                            break;
                        default:
                            dotImageFile = R.drawable.loading_dot1;
                            break;
                    }

                    dotImageView.imageView.setImageResource(dotImageFile);
                }

                @Override
                public void onFinish() {
                    startWaitingDots();
                }
            }.start();
        }
    }

    /**
     * Takes the chosen system, removes the list overlay and moves currentStep from 1 to 2 before
     * building that step.
     */
    void advanceToNextStep(cSystem currentSystem){
        floatingView.container.removeView(systemView.container);
        this.currentSystem = currentSystem;
        currentStep++;
        createViewFromStep(currentStep);
    }

    /**
     * Toggles the step 2 password field. When the flag is true it unmasks the text, shows the
     * checked icon and clears the flag; when false it masks the text, shows the empty icon and
     * sets the flag. The flag therefore means the next tap will unmask.
     */
    private void switchShowPasswordFieldSecurityEntry(){
        if (showPasswordField){
            showPasswordImageView.imageView.setImageResource(R.drawable.show_password_white_ok);
            ssidPassTextField.editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            showPasswordField = false;
        }
        else{
            showPasswordImageView.imageView.setImageResource(R.drawable.show_password_white_empty);
            ssidPassTextField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordField = true;
        }
    }

    /**
     * Leaves this screen through the delegate, passing the login-screen constant and this screen's
     * constant.
     */
    private void finishTap(){
        appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN,AppData.RECONFIGURE_SCREEN);
    }

    /**
     * Used after a failed gateway send: currentStep drops from 4 to 3 and the step 3 view is
     * rebuilt.
     */
    private void cancelTap(){
        currentStep--;
        createViewFromStep(STEP3);
    }

    /**
     * Advances from the current step after that step's checks; other steps ignore it.
     */
    private void nextTap(){
        switch (currentStep){
            case STEP1:
		        // A single system is chosen without showing a list. With more, the list overlay
		        // opens, and a pick continues through advanceToNextStep.
		        if (listOfSystems.size()==1){
			        //add only one system
			        currentSystem = listOfSystems.get(0);
			        currentSystemID = currentSystem.systemId;
			        currentDBSystemID = currentSystem.DBsystemID;

			        currentStep++;
			        createViewFromStep(currentStep);
		        }
		        else{
			        createListOfSystems();
		        }
                break;
            case STEP2: {
                // Reads both fields as they stand when Next is tapped; sendInitTestToGw later uses
                // these stored copies.
                ssidText = ssidTextField.editText.getText().toString();
                ssidPassText = ssidPassTextField.editText.getText().toString();

				// The network name is checked first, then the password. Either empty string shows
				// an alert and keeps step 2 on screen.
				if (ssidText.equals("")) {
                    presentAlertMessage("Warning","Please insert NetworkID.");
				}
				else if (ssidPassText.equals("")) {
                    presentAlertMessage("Warning","Please insert Password.");
				}
				else{
                    currentStep++;
                    createViewFromStep(currentStep);
				}
			}
            break;
            case STEP3:
                // Asks the delegate to check the Wi-Fi parameters, then compares
                // appData.currentSSID with the expected name.
                appData.delegate.checkWifiParameters();
                String wifiNetworkID = "cFloatSys_"+ currentSystem.DBsystemID;
                // Double quotes are removed, as in the quoted form Android gives SSIDs, so
                // "\"cFloatSys_42\"" becomes cFloatSys_42; the stripped value is written back to
                // appData.
                appData.currentSSID = appData.currentSSID.replace("\"","");
                if (appData.currentSSID.equals(wifiNetworkID)){
                    currentStep++;
                    createViewFromStep(currentStep);
                }
                else{
                    //ask the user to connect to the system wifi network
                    presentAlertMessage("Warning","Please connect to " + wifiNetworkID + " wifi network and wait until the connection was successfully.\nPress next.");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Goes back one step from step 2 or 3; other steps ignore it.
     */
    void backTap(){
        switch (currentStep){
		    case STEP2:
			    // With one system the list never appeared, so going back returns to the sign-in
			    // form and clears all parsed data, and a new sign-in is needed.
			    if (listOfSystems.size()==1){
					// only one system - back login
				    if (listOfSystems.size()>0){
					    listOfSystems.clear();
				    }
				    if (savedIPAdress.size()>0){
					    savedIPAdress.clear();
				    }
				    if (savedSystemName.size()>0){
					    savedSystemName.clear();
				    }
				    if (savedDBSystemID.size()>0){
					    savedDBSystemID.clear();
				    }
                    currentStep--;
				    createViewFromStep(currentStep);
			    }
			    else{
                    // With several systems, step 1 is rebuilt and the list overlay is reopened on
                    // top of it, keeping the parsed systems.
                    currentStep--;
				    createViewFromStep(currentStep);

				    // more than one systems
				    createListOfSystems();
			    }
			    break;
		    case STEP3:
                currentStep--;
			    createViewFromStep(currentStep);
			    break;
            default:
                break;
        }
    }


    /**
     * After the gateway accepted the settings, waits 70 seconds with no work per tick, then clears
     * appData.isConnectedToInternet and starts polling.
     */
    private void initTimer(){
        CountDownTimer initTim = new CountDownTimer(70000,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                appData.isConnectedToInternet = false;
                testInternetConnection();
            }
        }.start();
    }

    /**
     * Polls every 2 seconds while appData.isConnectedToInternet is false. Once it is true, starts
     * a URLService call for this screen with the system's DB id as text and
     * appData.currentCreateAccountPass. Each retry starts a new two-second timer.
     */
    private void testInternetConnection(){
        appData.delegate.checkWifiParameters();
        // Decimal text of the id; for example, 42 becomes "42".
        String systemString = String.format(Locale.getDefault(),"%d", currentSystem.DBsystemID);
        if (appData.isConnectedToInternet){
            URLService service = new URLService(guinchoKit, appData);
            service.createClassHandler();
            service.createNewURLServiceFor(AppData.RECONFIGURE_SCREEN, systemString, appData.currentCreateAccountPass);
        }
        else{
            CountDownTimer countDownTimer = new CountDownTimer(2000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    testInternetConnection();
                }
            }.start();
        }
    }

    /**
     * Entry point that moves one step on, from step 4 to the success step.
     */
    void goToFinishStep(){
        currentStep++;
        createViewFromStep(currentStep);
    }

	/**
	 * Signs in with the step 1 values on the calling worker thread. It sends an HTTPS POST whose
	 * URL carries the user and device data and whose body carries the password, then collects the
	 * reply's lines into lines for the handler.
	 */
	private void signTAP() throws IOException {
		usernameText = usernameTextField.editText.getText().toString();
		passwordText = passwordTextField.editText.getText().toString();

		// Only the username is URL-encoded here; for example, "a+b" is sent as "a%2Bb". The device
		// model name and token are appended as they are.
		String urlFinalString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1022&user=" + URLEncoder.encode(usernameText, "UTF-8") + "&d=" + appData.currentDeviceModelName  + "&token=" + appData.currentToken;
		StringBuilder responseOutput = new StringBuilder();
		URL urlSend = new URL(urlFinalString);
		DataOutputStream printout;
        HttpsURLConnection connection = (HttpsURLConnection) urlSend.openConnection();
        try {
            // A TLS context initialised with nulls uses the platform's default key and trust
            // managers. A failure while creating it is rethrown as IOException, so the caller
            // reports SERVICE_GOT_ERROR.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
        catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");

		printout = new DataOutputStream(connection.getOutputStream());
		try {
			// The body is the URL-encoded password after a leading &. URL-encoding keeps it ASCII,
			// so writeBytes, which keeps only the low byte of each char, loses nothing.
			String urlParameters = "&password=" + URLEncoder.encode(passwordText, "UTF-8");

			printout.writeBytes (urlParameters);
			printout.flush();
			printout.close();
		}
		catch (Exception e){
			// A write failure is only logged; the request still goes on to connect and read the
			// response code.
			Log.d("MYTAG","Exception->" + e);
		}

		connection.connect();

		// Only status 200 counts as a reply: its lines are appended to lines without their line
		// breaks, and the handler is told to parse them. Any other status sends SERVICE_GOT_ERROR.
		if(connection.getResponseCode()==200)
		{
			BufferedReader br = new BufferedReader(new InputStreamReader((connection.getInputStream())), 8192);
			String line = null;
			while ((line = br.readLine()) != null) {
				responseOutput.append(line);
				lines.add(line);
			}

			br.close();

			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("service", FINISH_LOGIN_SERVICE);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		else{
			Log.d("MYTAG","Connection NOT OK");
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("service", SERVICE_GOT_ERROR);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Closing the list overlay without a choice discards all parsed sign-in data and removes the
	 * overlay, leaving step 1 underneath.
	 */
	void backFromSystemList(){
		isInSystemList = false;
		if (listOfSystems.size()>0){
			listOfSystems.clear();
		}
		if (savedIPAdress.size()>0){
			savedIPAdress.clear();
		}
		if (savedSystemName.size()>0){
			savedSystemName.clear();
		}
		if (savedDBSystemID.size()>0){
			savedDBSystemID.clear();
		}

		floatingView.container.removeView(systemView.container);
	}

	/**
	 * Makes the same screen change as finishTap.
	 */
	void goHome(){
		appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN,AppData.RECONFIGURE_SCREEN);

	}

	// socket connection
	private void testGwCommunication(){
		// Only prepares the socket through initSocket and sendInitTestToGw; the send itself begins
		// in startSendInitToGw.
		initSocket();
	}

	private void initSocket(){
		sendInitTestToGw();
	}

	/**
	 * Builds the settings message and a socket of type SOCKET_CONNECT_MINI_AP for it, then starts
	 * the socket's network setup.
	 */
	private void sendInitTestToGw(){
		currentSysIDSize = String.valueOf(currentSystem.DBsystemID).length();
		// Each variable field is preceded by its length. Network "Home", password "abc123" and DB
		// id 42 give "::7:4:Home:6:abc123:2:42:", followed by the current user and ":***". The
		// lengths are Java char counts.
		String message = "::7:" + ssidText.length() + ":" + ssidText + ":"  + ssidPassText.length() + ":" + ssidPassText + ":"  + currentSysIDSize + ":" + currentSystem.DBsystemID + ":" + appData.currentUser + ":***";
		currentMessageType = 6;
		messageSocket = new cSocket();
		messageSocket.initWithAppData(appData,message, this);
		messageSocket.type = AppData.SOCKET_CONNECT_MINI_AP;
		messageSocket.initNetworkCommunication();
	}

	/**
	 * Resets the counters and asks the prepared socket to send; messageSocket must already exist
	 * from sendInitTestToGw.
	 */
	void startSendInitToGw(){
		messageCount = 0;
		errorCount = 0;
		messageSocket.startSendToMCU();
	}

	/**
	 * Receives the send result, and the socket is closed in both cases. Both outcomes go through
	 * the handler, so the UI work happens on the handler's thread whatever thread calls this.
	 */
	void didFinishedToSendMessage(Boolean sentToMCU, String messageForFireman){
		currentMessageType = 0;
		messageSocket.closeSockets();
		if (sentToMCU){
			Message msg = new Message();
			Bundle b = new Bundle();
			b.putInt("service", FINISH_SOCKET_CONNECTION);
			msg.setData(b);
			handler.sendMessage(msg);
		}
		else{
			// the gateway was not reached: back to step 3 to try again
			handler.post(new Runnable() {
				public void run() {
					presentAlertMessage("Error", "Cannot connect to Gateway, please try again..");
					// Stops the dot loop at its next restart, then returns to step 3 so the user
					// can rejoin the network and press Next again.
					waitingDots = false;
					cancelTap();
				}
			});
		}
	}

	/**
	 * Detaches a system row from its current parent so it can be added again to the new list
	 * content view.
	 */
	private void removeSystemParents(cSystem system)
	{
		ViewGroup systemPar = (ViewGroup) system.container.getParent();
		systemPar.removeView(system.container);
		contentSystemsScrollView.container.removeView(system.container);
	}

	/**
	 * Removes every descendant of rootView depth-first, walking children from the last index down
	 * so that removals do not shift the indexes still to visit.
	 */
	private void removeAllChildViews(ViewGroup rootView) {
		for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
			View view = rootView.getChildAt(i);
			if (view instanceof ViewGroup) {
				// An AdapterView is removed whole without touching its children, since AdapterView
				// does not support removeView on them. The method then returns, so children at
				// lower indexes of the same parent stay attached.
				if (view instanceof AdapterView) {
					rootView.removeView(view);
					return;
				}
				removeAllChildViews((ViewGroup) view);
				rootView.removeView(view);
			} else {
				rootView.removeView(view);
			}
		}
	}

	/**
	 * Installs the step 2 keyboard listener. While the soft keyboard is open, the normal Next
	 * button is hidden and the faded one is shown and moved to sit on top of the keyboard.
	 */
	private void nextKeyboardSize() {

		final Window mRootWindow = appData.delegate.getWindow();

		// Drops the previous step's listener first, so only one keyboard listener is attached to
		// root at a time.
		root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener =
				new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout(){


						// Keyboard height is the root view's height minus the bottom of the
						// window's visible frame. A value of zero or exactly the navigation bar
						// height counts as the keyboard being closed.
						int rootHeight = root.getRootView().getHeight();
						
						Rect r = new Rect();
						mRootWindow.getDecorView().getWindowVisibleDisplayFrame(r);
						
						int heightDiff = (rootHeight - r.bottom);
						
						
						// Both density branches, above 440 and at or below it, apply the same
						// rules.
						if (guinchoKit.xDpi > 440){
							if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

								nextImageView.imageView.setVisibility(View.INVISIBLE);
								nextFadedImageView.imageView.setVisibility(View.VISIBLE);

								// appData.keyboardHeightPosition only grows, so the button moves
								// only when the keyboard is at least as tall as the tallest one
								// seen so far.
								if (heightDiff >= appData.keyboardHeightPosition){
									appData.keyboardHeightPosition = heightDiff;
									if (guinchoKit.isPhone){

										if (appData.hasSoftNavigation){
											//soft navigation
											CGRect tempFrame = new CGRect();
											// Button top = screen height − keyboard height −
											// button height, plus the navigation bar with soft
											// navigation; for example, 1920 − 800 − 200 + 96 =
											// 1016. Phones also shrink the height to 70 %.
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY + appData.navigationBarSize, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY * 0.7);
											nextFadedImageView.cView.setFrame(tempFrame);

										}
										else{
											//hard navigation
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY * 0.7);
											nextFadedImageView.cView.setFrame(tempFrame);
										}
									}
									else{
										//tablet
										if (appData.hasSoftNavigation){
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY + appData.navigationBarSize, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY);
											nextFadedImageView.cView.setFrame(tempFrame);
										}
										else{
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY);
											nextFadedImageView.cView.setFrame(tempFrame);
										}
									}
								}
							}
							else{
								//keyboard not open
								nextImageView.imageView.setVisibility(View.VISIBLE);
								nextFadedImageView.imageView.setVisibility(View.INVISIBLE);
							}
						}
                        else{
                            if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

								nextImageView.imageView.setVisibility(View.INVISIBLE);
								nextFadedImageView.imageView.setVisibility(View.VISIBLE);


								if (heightDiff >= appData.keyboardHeightPosition){
									appData.keyboardHeightPosition = heightDiff;

									if (guinchoKit.isPhone){
                                        if (appData.hasSoftNavigation){
                                            //soft navigation
                                            CGRect tempFrame = new CGRect();
                                            tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY + appData.navigationBarSize, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY * 0.7);
                                            nextFadedImageView.cView.setFrame(tempFrame);

                                        }
                                        else{
                                            //hard navigation
                                            CGRect tempFrame = new CGRect();
                                            tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY * 0.7);
                                            nextFadedImageView.cView.setFrame(tempFrame);
                                        }
                                    }
									else{
                                        if (appData.hasSoftNavigation){
                                            CGRect tempFrame = new CGRect();
                                            tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY + appData.navigationBarSize, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY);
                                            nextFadedImageView.cView.setFrame(tempFrame);
                                        }
                                        else{
                                            CGRect tempFrame = new CGRect();
                                            tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - nextFadedImageView.frame.sY, nextFadedImageView.frame.sX, nextFadedImageView.frame.sY);
                                            nextFadedImageView.cView.setFrame(tempFrame);
                                        }
									}
								}
							}
							else{
								//keyboard not open
                                nextImageView.imageView.setVisibility(View.VISIBLE);
                                nextFadedImageView.imageView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
				);
	}

	/**
	 * Same logic as nextKeyboardSize, applied to step 1: it swaps the Sign In button with its
	 * faded copy and moves the copy above the keyboard.
	 */
	private void loginKeyboardSize() {

		final Window mRootWindow = appData.delegate.getWindow();

		root.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
		root.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener =
				new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout(){


						int rootHeight = root.getRootView().getHeight();

						Rect r = new Rect();
						mRootWindow.getDecorView().getWindowVisibleDisplayFrame(r);

						int heightDiff = (rootHeight - r.bottom);


						if (guinchoKit.xDpi > 440){
							if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

								currentSignInImageView.imageView.setVisibility(View.INVISIBLE);
								signInFadedImageView.imageView.setVisibility(View.VISIBLE);

								if (heightDiff >= appData.keyboardHeightPosition){
									appData.keyboardHeightPosition = heightDiff;
									if (guinchoKit.isPhone){

										if (appData.hasSoftNavigation){
											//soft navigation
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.7);
											signInFadedImageView.cView.setFrame(tempFrame);

										}
										else{
											//hard navigation
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.7);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
									}
									else{
										//tablet
										if (appData.hasSoftNavigation){
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
										else{
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
									}
								}
							}
							else{
								//keyboard not open

								currentSignInImageView.imageView.setVisibility(View.VISIBLE);
								signInFadedImageView.imageView.setVisibility(View.INVISIBLE);
							}
						}
						else{
							if (heightDiff > 0 && heightDiff != appData.navigationBarSize) {

								currentSignInImageView.imageView.setVisibility(View.INVISIBLE);
								signInFadedImageView.imageView.setVisibility(View.VISIBLE);


								if (heightDiff >= appData.keyboardHeightPosition){
									appData.keyboardHeightPosition = heightDiff;

									if (guinchoKit.isPhone){
										if (appData.hasSoftNavigation){
											//soft navigation
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.7);
											signInFadedImageView.cView.setFrame(tempFrame);

										}
										else{
											//hard navigation
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY * 0.7);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
									}
									else{
										if (appData.hasSoftNavigation){
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY + appData.navigationBarSize, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
										else{
											CGRect tempFrame = new CGRect();
											tempFrame.CGRectMake(0, guinchoKit.screenHeight - appData.keyboardHeightPosition - signInFadedImageView.frame.sY, signInFadedImageView.frame.sX, signInFadedImageView.frame.sY);
											signInFadedImageView.cView.setFrame(tempFrame);
										}
									}
								}
							}
							else{
								//keyboard not open
								currentSignInImageView.imageView.setVisibility(View.VISIBLE);
								signInFadedImageView.imageView.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
		);
	}

	/**
	 * Shows a dialog on appData.delegate with a single OK button that dismisses it. It must run on
	 * the UI thread, so every caller here runs it from the handler or from a click.
	 */
	void presentAlertMessage(String titleString, String messageString){
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(appData.delegate).create();
		alertDialog.setTitle(titleString);
		alertDialog.setMessage(messageString);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		alertDialog.show();

	}


}
