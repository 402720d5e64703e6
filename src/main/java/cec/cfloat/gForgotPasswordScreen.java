/*
 * Builds and runs a password reset screen in which the user types an email and taps a send button
 * to ask the server for a reset. initForgotPasswordScreen lays out the views and opens the soft
 * keyboard. It then calls keyboardSize, whose layout listener swaps the send button for a faded
 * copy placed above the keyboard. sendTap checks the typed text and starts a worker thread that
 * runs processResetPassword and connectionDidFinishLoading. That thread fills lines, serviceResult
 * and finished, then posts a message that the handler, on the thread that built the screen, turns
 * into an alert.
 */
package cec.cfloat;

import android.app.AlertDialog;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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

class gForgotPasswordScreen extends UIView {
	/**
	 * Value sent under the "service" key in every Bundle the worker thread posts; the handler only
	 * acts on messages carrying it.
	 */
	final static int FINISH_RESET_PASSWORD = 1000;
	AppData appData;
	GuinchoKit guinchoKit;
	/**
	 * viewFrame keeps the caller's frame, and tempFrame is rebuilt to hold the email field's
	 * frame.
	 */
	CGRect viewFrame, tempFrame;
	
	UIImage cFloatBackgroundImage;
	UIImageView cFloatBackgroundImageView;
	
	UIImage sendImage;
	UIImageView sendImageView;

	/**
	 * Faded send button, shown in place of the normal one while the keyboard is up; tapping it
	 * also calls sendTap.
	 */
	private UIImage sendFadedImage;
	UIImageView sendFadedImageView;
	
	UIView backFrontView, statusBarView;

	EditTextView emailTextField;

	UITextView infoLabel, titleLabel;

	String infoText, editTextString, titleText;

	int cFloatBackgroundFile, sendFile;
	private int sendFadedFile;
	InputMethodManager imm;

	/**
	 * Field initializer taken from the inherited container view; keyboardSize watches its layout
	 * and measures its root view.
	 */
	View root = container;
	/**
	 * Receives the worker thread's completion message so the alert is shown on the thread that
	 * created the handler.
	 */
	Handler handler;
	/**
	 * Written by the worker thread on every path before the message is posted: true after a
	 * readable HTTP 200 reply, false on a non-200 status or an exception.
	 */
	private Boolean finished;
	/**
	 * Markers for the minimal email check in sendTap; filled by initForgotPasswordScreen, not at
	 * construction.
	 */
	private ArrayList<String> emailSymbols = new ArrayList<String>();	
	/**
	 * Response lines appended by processResetPassword; the handler empties it after each reply so
	 * the next request starts at index 0.
	 */
	ArrayList<String> lines = new ArrayList<String>();
	/**
	 * serviceResult holds the first response line, and eMailContent holds the text read from the
	 * field when send is tapped.
	 */
	String eMailTextViewString, serviceResult, eMailContent;
	SpannableString editTextSpan;
	InputFilter filter;
	
	//----------------------------------------
	gForgotPasswordScreen(AppData appData, GuinchoKit guinchoKit) {
		super(guinchoKit);
		this.guinchoKit = guinchoKit;
		this.appData = appData;
		
		// A no-argument Handler binds to the Looper of the thread running this constructor, so
		// handleMessage runs there and not on the worker thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int service = msg.getData().getInt("service");
				
				if (service == FINISH_RESET_PASSWORD) {
					// A first response line other than exactly "OK" or "NOK" matches neither check
					// below, so no dialog appears for it.
					if (finished) {
						// Reset completed with success
						if (serviceResult.equals("OK")) {
							presentAlertMessage("Password Reset",
									"Please check your email inbox and follow the instructions to reset your cFloat password");
						} // if OK

						// Reset did not complete with success
						if (serviceResult.equals("NOK")) {
							presentAlertMessage("Password Reset", 
									"Could not complete the request.\nPlease try again later.");
						} // if NOK
					} else {
						// Connection was not made
						presentAlertMessage("Password Reset", 
								"Could not complete the request.\nPlease try again later.");
					} // if finished
				}
					
				// Clear the response lines to allow future verifications
				if (lines.size() > 0) {
					// Runs after every message, so a later request does not read a stale first
					// line from lines.get(0).
					lines.clear();
				} // if
		    } // handleMessage
		};
	} // gForgotPasswordScreen
	
	
	//---------------------------------------------------------------------------------------------
	//-----------------------------   INIT Forgot Password screen ---------------------------------
	//---------------------------------------------------------------------------------------------
	void initForgotPasswordScreen(CGRect viewFrame, UIView backFrontView) {
		double emailFieldY, emailFieldWidth, editLabelHeight;
		
		// The frame is copied into a new CGRect below, so this screen's frame does not share the
		// caller's object.
		this.viewFrame = viewFrame;
	
		frame = new CGRect();
		frame.CGRectMake(this.viewFrame.pX, this.viewFrame.pY, this.viewFrame.sX, this.viewFrame.sY);
	
		// Each call appends again, so a second init leaves duplicates; sendTap only tests for a
		// zero count, so duplicates do not change the result.
		emailSymbols.add("@");
		emailSymbols.add(".");

		// Places this view inside backFrontView in pixel units, using the frame just built.
		guinchoKit.addUIViewToScreen(this, backFrontView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, frame.pX,
				frame.pY, frame.sX, frame.sY, guinchoKit.G_NIL_FRAME);

		// Define image files
		if (guinchoKit.isPhone) {
			// Phone and tablet use the same background and send images; only the faded button's
			// drawable differs.
			cFloatBackgroundFile = R.drawable.cfloat_background_2x;
			sendFile = R.drawable.send_button;
			sendFadedFile = R.drawable.send_faded_button;

		} else {
			cFloatBackgroundFile = R.drawable.cfloat_background_2x;
			sendFile = R.drawable.send_button;
			sendFadedFile = R.drawable.send_faded_button_tablet;

		} // if is Phone

		
		// EditText filters
		filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				String filtered = "";
				for (int i = start; i < end; i++) {
					char character = source.charAt(i);

					if (!Character.isWhitespace(character)) {
						filtered += character;
					} // if
				} // for
				// Always returns a String, never null, so the framework always replaces the source
				// text with this filtered copy.
				return filtered;
			}
		};
		
		// Cleared on each init so that no address from an earlier use stays in the field for
		// sendTap.
		eMailContent = "";
		
		// Add the cFloat background Image
		cFloatBackgroundImage = new UIImage(guinchoKit);
		cFloatBackgroundImageView = new UIImageView(guinchoKit);

		// Background is scaled to the parent's width and anchored to the top; the -1 arguments let
		// the kit pick the values that are not given.
		guinchoKit.addImageToScreen(cFloatBackgroundFile, cFloatBackgroundImage,
				cFloatBackgroundImageView, this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_TOP, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1,
				guinchoKit.G_NIL_FRAME);

		statusBarView = new UIView(guinchoKit);
		// Full-width strip across the top, as tall as the status bar, painted in the app's blue.
		guinchoKit.addUIViewToScreen(statusBarView, this, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0,
				guinchoKit.screenWidth, guinchoKit.statusBarHeight, guinchoKit.G_NIL_FRAME);
		statusBarView.setBackground(Color.rgb(0, 174, 239)); // cFloat blue.
		
		
		//-----------------------------------------------------
		//----------- Add forgotten password info -------------
		//-----------------------------------------------------
		infoText = appData.cLocalization.L_FORGOT_INFO;

		// Position and width are defined and text is adjusted to it
		infoLabel = new UITextView(guinchoKit);
		// Info text is inset by 5% of the screen width on each side (90% wide) and 18% of the
		// screen height tall, with its top at 0.20 of the parent.
		guinchoKit.addTextViewToScreen(infoText, infoLabel, this, GuinchoKit.G_PIXELS, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PIXELS,
		GuinchoKit.G_PIXELS, 0.05 * guinchoKit.screenWidth, 
		0.20, // Top margin
		guinchoKit.screenWidth - 0.1 * guinchoKit.screenWidth, 
		(0.18) * guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);

		// Define the label's parameters
		infoLabel.setTypeface(appData.avenirNextRegular);
		infoLabel.setFontColor(Color.WHITE);
		infoLabel.setFontSize(appData.cSettingsOptionFontSize);
		
		// Create email text field.
		// It is horizontally centered and 60% of the container width.
		// The container top is 0.35 * container height,
		// The height is: (0.055 * container height) or, for tablet
		// (0.05 * container height).
		double emailFieldX;

		if (guinchoKit.isPhone) {
			// Centres a field 60% wide. With frame.sX 1000 and sY 2000, x = 500 - 300 = 200, width
			// 600 and y 700, and the height is 110 on a phone or 100 on a tablet.
			emailFieldX = frame.sX / 2 - (frame.sX * 0.60) / 2;
			emailFieldY = frame.sY * 0.35;
			emailFieldWidth = (frame.sX * 0.60);
			editLabelHeight = frame.sY * 0.055;
		} else {
			emailFieldX = frame.sX / 2 - (frame.sX * 0.60) / 2;
			emailFieldY = frame.sY * 0.35;
			emailFieldWidth = (frame.sX * 0.60);
			editLabelHeight = frame.sY * 0.05;
		} // if

		tempFrame = new CGRect();
		tempFrame.CGRectMake(emailFieldX, emailFieldY, emailFieldWidth,
				editLabelHeight);
		// The hint is drawn at 90% of the field's text size through the RelativeSizeSpan set on
		// the whole string.
		editTextString = "Email";

		editTextSpan = new SpannableString(editTextString);

		editTextSpan.setSpan(new RelativeSizeSpan(0.9f), 0,
				editTextString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		emailTextField = new EditTextView(guinchoKit);
		emailTextField.initWithFrame(tempFrame, eMailTextViewString);
		emailTextField.editText.setTypeface(appData.avenirNextRegular);
		// The visible-password variation shows the typed characters in clear, and with the
		// no-suggestions flag it keeps the keyboard from offering word completions for the
		// address.
		emailTextField.editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
				| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		emailTextField.editText.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		emailTextField.editText.setTextColor(Color.BLACK);
		emailTextField.editText.setHint(editTextSpan);
		emailTextField.editText.setHintTextColor(Color.LTGRAY);

		// White background with rounded corners of radius 10 px, which replaces the EditText's
		// default background.
		GradientDrawable newDrawable = new GradientDrawable();
		newDrawable.setCornerRadius(10);
		newDrawable.setColor(Color.WHITE);
		emailTextField.editText.setBackground(newDrawable);
		// This replaces any filters already on the EditText, so the whitespace filter is the only
		// one active.
		emailTextField.editText.setFilters(new InputFilter[] { filter });
		// The field's container view is added as a child of this screen, so it is drawn above the
		// background added earlier.
		addUIView(emailTextField.cView);

		// ---------------------------------------------------------
		// -------------- Add the title label ----------------------
		// ---------------------------------------------------------
		titleText = appData.cLocalization.L_FORGOT_TITLE;

		titleLabel = new UITextView(guinchoKit);
		// Title is centred horizontally at 5% of the screen height, with the same 90% width as the
		// info text.
		guinchoKit.addTextViewToScreen(titleText, titleLabel,
				this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, -1, guinchoKit.screenHeight * 0.05,
				guinchoKit.screenWidth - 0.1 * guinchoKit.screenWidth,
				0.15 * guinchoKit.screenHeight, guinchoKit.G_NIL_FRAME, UITextView.CENTER_ALIGN, 0);

		// Define the label's parameters
		titleLabel.setTypeface(appData.avenirNextRegular);
		titleLabel.setFontColor(Color.WHITE);
		titleLabel.setFontSize(this.appData.createAccountFontSize);

		//------------------------------------------------------------ 
		//--------------   Add send button  --------------------------
		//------------------------------------------------------------
		double buttonWidth;
		if (guinchoKit.isPhone) {
			// Fractions of the parent width for the send button: 0.56 on phones and 0.40 on
			// tablets.
			buttonWidth = 0.56;
		} else {
			buttonWidth = 0.40;
		} // if

		// Add the button
		sendImage = new UIImage(guinchoKit);
		sendImageView = new UIImageView(guinchoKit);
		
		// Send button is centred horizontally, with its top at 0.8 of the parent's height.
		guinchoKit.addImageToScreen(sendFile, sendImage,
				sendImageView, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.8, buttonWidth, -1,
				guinchoKit.G_NIL_FRAME);

		// Both the normal and the faded button call sendTap, so the request can be sent from
		// either button.
		sendImageView.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTap();
			}
		});

		// Add the faded button
		if (guinchoKit.isPhone) {
			sendFadedImage = new UIImage(guinchoKit);
			sendFadedImageView = new UIImageView(guinchoKit);
			guinchoKit.addImageToScreen(sendFadedFile, sendFadedImage,
			sendFadedImageView, this, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1.4, -1, guinchoKit.G_NIL_FRAME);
			// Starts hidden; keyboardSize makes it visible and moves it once a keyboard height is
			// detected.
			sendFadedImageView.imageView.setVisibility(View.INVISIBLE);
		} else {
			sendFadedImage = new UIImage(guinchoKit);
			sendFadedImageView = new UIImageView(guinchoKit);
			guinchoKit.addImageToScreen(sendFadedFile, sendFadedImage,
			sendFadedImageView, this, GuinchoKit.G_PIXELS, GuinchoKit.G_ANCHORED_TO_BOTTOM, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);
			sendFadedImageView.imageView.setVisibility(View.INVISIBLE);	
		} // if

		// The faded button gets the same tap handler, so it still sends while the keyboard is
		// shown.
		sendFadedImageView.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTap();
			}
		});

		// -----------------------------------------------------
		// ----------------- Show it!!! ------------------------
		// Open virtual keyboard when showing screen with cursor
		// on the email EditText view
		emailTextField.editText.post(new Runnable() {
			@Override
			public void run() {
				// Posted to the view's queue so focus and showSoftInput run after the field is
				// attached and laid out.
				emailTextField.editText.requestFocusFromTouch();
				InputMethodManager lManager = (InputMethodManager) appData.delegate
						.getApplicationContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				lManager.showSoftInput(emailTextField.editText, 0);

				// The listener is only registered here, once the keyboard has been requested, so
				// its first layout passes can see the keyboard.
				keyboardSize();
			} // run
		});
	} // initForgotPasswordScreen

	
	//------------------------------------------------------------
	//------------------- Calculate keyboard size ----------------
	//------------------------------------------------------------
	private void keyboardSize() {
		// Needed by the listener to read the visible display frame of the decor view.
		final Window mRootWindow = this.appData.delegate.getWindow();

		// Calculate the number of pixels taken by the keyboard.
		root.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Keyboard estimate is the root view height minus the bottom of the
						// visible frame. For example, 1920 - 1120 gives 800 px hidden.
						int heightDiff = root.getRootView().getHeight();
						Rect r = new Rect();
						mRootWindow.getDecorView().getWindowVisibleDisplayFrame(
								r);
						heightDiff -= r.bottom;

						// Horizontal density above 440 DPI
						if (guinchoKit.xDpi > 440) {
							// Zero, or a value equal to the navigation bar size, is taken to mean
							// no keyboard is up, and the else branch restores the normal button.
							if (heightDiff > 0
								&& heightDiff != appData.navigationBarSize) {
								sendImageView.imageView.setVisibility(View.INVISIBLE);
								sendFadedImageView.imageView.setVisibility(View.VISIBLE);
	
								// keyboardHeightPosition lives in appData and only grows, so the
								// button moves only when a keyboard at least as tall as any seen
								// before appears.
								if (heightDiff >= appData.keyboardHeightPosition) {
									appData.keyboardHeightPosition = heightDiff;
	
									// ---------------------------------------------------------------
									// ----- Phone --------
									if (guinchoKit.isPhone) {
	
										// ------------------------
										if (appData.hasSoftNavigation) {
											// Places the faded button just above the keyboard.
											// With screenHeight 1920, keyboard 800 and a button
											// 200 tall, y = 920, or 1064 with a 144 px soft
											// navigation bar added back; phones draw it at 70% of
											// its height.
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY + appData.navigationBarSize,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY * 0.7);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} else {
											// Same placement without soft navigation, so no
											// navigation bar height is added back: y =
											// screenHeight - keyboard - button height.
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY * 0.7);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} // if - Navigation bar
										// ------------------------
	
									} else { // Tablet
	
										// ------------------------
										if (appData.hasSoftNavigation) {
											// Tablet frames keep the button's full height instead
											// of the phone's 70%.
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY + appData.navigationBarSize,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} else {
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} // if - Navigation bar
										// ------------------------
	
									} // endif - Phone
								} // endif
							} else {
								// No keyboard detected: the normal button comes back and the faded
								// one is hidden, but the stored keyboard height is kept.
								sendImageView.imageView.setVisibility(View.VISIBLE);
								sendFadedImageView.imageView.setVisibility(View.INVISIBLE);
							} // if
						} else {
							// Displays at or below 440 horizontal DPI follow the same show, hide
							// and place rules as the branch above.
							if (heightDiff > 0
									&& heightDiff != appData.navigationBarSize) {
								sendImageView.imageView.setVisibility(View.INVISIBLE);
								sendFadedImageView.imageView.setVisibility(View.VISIBLE);

								if (heightDiff >= appData.keyboardHeightPosition) {
									appData.keyboardHeightPosition = heightDiff;

									// ---------------------------------------------------------------
									// ----- Phone --------
									if (guinchoKit.isPhone) {

										// ------------------------
										if (appData.hasSoftNavigation) {
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY + appData.navigationBarSize,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY * 0.7);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} else {
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY * 0.7);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} // if - Navigation bar
										// ------------------------

									} else { // Tablet
										// ------------------------
										if (appData.hasSoftNavigation) {
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY + appData.navigationBarSize,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} else {
											CGRect buttonFrame = new CGRect();
											buttonFrame
													.CGRectMake(
															0,
															guinchoKit.screenHeight
																	- appData.keyboardHeightPosition
																	- sendFadedImageView.frame.sY,
															sendFadedImageView.frame.sX,
															sendFadedImageView.frame.sY);
											sendFadedImageView.cView
													.setFrame(buttonFrame);
										} // if - Navigation bar
										// ------------------------
									} // endif - Phone
								} // endif
							} else {
								sendImageView.imageView.setVisibility(View.VISIBLE);
								sendFadedImageView.imageView.setVisibility(View.INVISIBLE);
							} // if
						} // if
					} // onGlobalLayout
				}); // OnGlobalLayoutListener()
	} // keyboardSize

	
	//------------------------------------------------------------------
	//---------------------------- ---- Send icon tap ------------------
	//------------------------------------------------------------------
	private void sendTap() {
		// Read on the UI thread before the worker starts; processResetPassword then uses this
		// field from the other thread.
		eMailContent = emailTextField.editText.getText().toString();

		// Verify if the e-mail has an "@" or a "."
		int isFoundCounter = 0;
		// Counts how many of the markers occur. "abc" gives 0 and is rejected, while "a.b" gives 1
		// and is sent, because only a count of zero is refused.
		for (int i = 0; i < emailSymbols.size(); i++) {
			if (eMailContent.contains(emailSymbols.get(i))) {
				isFoundCounter = isFoundCounter + 1;
			} // if
		} // for

		// Rejected input only shows a dismissible alert; nothing is sent and the text stays in the
		// field.
		if (isFoundCounter == 0) {
			// Present alert and return to editing the e-mail account
			AlertDialog dialog = new AlertDialog.Builder(appData.delegate)
					.create();
			dialog.setTitle("Password Reset");
			dialog
					.setMessage(appData.cLocalization.L_MANAGE_SYSTEMS_EMAIL_WRONG_FORMAT);
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} else {
			// Valid e-mail account provided - establish connection
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// Any exception, including IOException from the connection or an empty reply
					// in connectionDidFinishLoading, ends in the catch below.
					try {
						processResetPassword();
					} catch (Exception e) {
						Log.d("MYTAG", "Exception --->" + e);

						// Let the main Thread report the failure
						finished = false;
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putInt("service", FINISH_RESET_PASSWORD);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				} // run
			}; // runnable

			// Performing the method's run() in a new Thread
			Thread mythread = new Thread(runnable);
			// Network access happens off the thread that calls sendTap; each tap starts a new
			// thread.
			mythread.start();
		} // endif - e-mail account verification
	} // sendTap
	
	
	//---------------------------------------------------------------
	// ------------------- Process password reset ------------------
	//---------------------------------------------------------------
	private void processResetPassword() throws IOException {
		String urlString, responseLine;

		HttpsURLConnection urlConnection = null;
		BufferedReader reader = null;

		// The address is URL-encoded as UTF-8, so for example "@" is sent as "%40" and "+" as
		// "%2B".
		urlString = appData.mainServer + ":" + appData.portNumber
				+ "/processReset/main?s=8210&user=" + URLEncoder.encode(eMailContent, "UTF-8");

		StringBuilder stringBuilder = new StringBuilder();

		URL url = new URL(urlString);

		// Accept the server certificate
		appData.trustEveryone();

		// The cast assumes mainServer gives an https URL; any other scheme would make
		// openConnection return a different type and the cast fails.
		urlConnection = (HttpsURLConnection) url.openConnection();

		// getResponseCode is what sends the request; a network failure here throws and is handled
		// by the caller's catch.
		if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			reader = new BufferedReader(new InputStreamReader(urlConnection
					.getInputStream()),8192);

			// Each line is also added to lines, which is what connectionDidFinishLoading reads;
			// stringBuilder is only appended to here.
			while ((responseLine = reader.readLine()) != null) {
				stringBuilder.append(responseLine);
				lines.add(responseLine);
			} // while

			reader.close();

			// -------------------------------------------------------------------
			// ---------------- Connection finished loading Response
			// -------------------
			// -------------------------------------------------------------------
			connectionDidFinishLoading();

			// Invoke handler to connect back to the main Thread
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("service", FINISH_RESET_PASSWORD);
			msg.setData(data);
			// Posted only after connectionDidFinishLoading has set serviceResult and finished, so
			// the handler reads both as set.
			handler.sendMessage(msg);

		} else {
			// Non-200 status: no body is read, and the handler shows the generic failure alert.
			finished = false;
			Log.d("MYTAG", "Connection NOT OK");

			// Let the main Thread report the failure
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putInt("service", FINISH_RESET_PASSWORD);
			msg.setData(data);
			handler.sendMessage(msg);
		} // if
	} // processResetPassword


	//---------------------------------------------------------------
	// ---------- Connection finished loading Response ----------
	//---------------------------------------------------------------
	private void connectionDidFinishLoading() {
		// Do not change the case of the return strings. They are context
		// delicate.
		serviceResult = lines.get(0);

		// Only reached when lines.get(0) succeeded; an empty reply throws before this line, so
		// finished stays unset here and the caller's catch sets it to false.
		finished = true;
	} // connectionDidFinishLoading

	/**
	 * Shared by every reply outcome: builds a dialog on appData.delegate with one neutral "OK"
	 * button that only dismisses it.
	 */
	private void presentAlertMessage(String title, String message) {
		AlertDialog dialog = new AlertDialog.Builder(appData.delegate).create();
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
				} // onClick
		});
		dialog.show();
	} // presentAlertMessage
	
} // class gForgotPasswordScreen
