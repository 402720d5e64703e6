/*
 * Builds one row of a settings list: a white top line, a bottom line that starts hidden, an icon
 * on the left, a name label, a right-hand option label, and, depending on the arguments, a log-out
 * button and an edit icon. The row is constructed with only the kit, and nothing is drawn until
 * initWithNewOption stores its arguments and frame and calls createUI. createUI picks the phone or
 * tablet layout, and each landscape variant reuses its portrait one. Taps on the edit icon or the
 * row call back into appData.settingsScreenView, and the owning screen can later change the option
 * text or show the bottom line.
 */
package cec.cfloat;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UITextView;
import pt.cec.guinchofw.UIView;

class cSettingsOption extends UIView {

	/**
	 * Supplies the typeface, font sizes and localization, and holds the settings screen that
	 * receives this row's taps.
	 */
	AppData appData;
	GuinchoKit guinchoKit;
	CLocalization cLocalization;

	private UITextView nameLabel;
	private String nameString;
	private UITextView optionLabel;
	private String optionString;
	
	private  UIView whiteTopLine;
	private  UIView whiteBottomLine;

	private UIImageView iconImageView;
	private UIImage iconImage;
	
	/**
	 * Drawable resource id for the edit icon, chosen in createUI before any layout runs.
	 */
	private int selectEditFile;
	private UIImageView selectEditImageView;
	private UIImage selectEditImage;
	
	/**
	 * Drawable resource id for the log-out button, chosen in createUI before any layout runs.
	 */
	private int logOutFile;
	private UIImageView logOutImageView;
	private UIImage logOutImage;
	
	/**
	 * Text placed in the option label when the row is built; setLabelText changes the label later
	 * but not this field.
	 */
	private String currentOptionSelected;
	private int iconFile;

	String name;
	/**
	 * Compared with AppData.SETTINGS_ACCOUNT_SCREEN to decide whether the log-out button is added.
	 */
	int optionId;
	/**
	 * Boxed flags that the layout code compares with ==, which unboxes them, so a null
	 * _withOptionLabel throws at the visibility check.
	 */
	private Boolean editable;
	private Boolean withOptionLabel;
	
	/**
	 * Only stores the kit; initWithNewOption must run before any other method, since they all
	 * dereference views or appData built there.
	 */
	cSettingsOption(GuinchoKit _guinchoKit){
		super(_guinchoKit);
		guinchoKit = _guinchoKit;
	}

	/**
	 * _appData must be non-null because its localization is read straight away, and every layout
	 * step uses its fonts.
	 */
	void initWithNewOption(String _name, String _currentOptionSelected , int _optionId, Boolean _withOptionLabel, CGRect frame,
			AppData _appData, int _iconFile,boolean _editable) {

		name = _name;
		currentOptionSelected = _currentOptionSelected;
		optionId = _optionId;
		appData = _appData;
		withOptionLabel = _withOptionLabel;
		iconFile = _iconFile;
		editable = _editable;
		
		// The layout code measures every child from this.frame (sX, sY), so the frame has to be
		// set before createUI runs.
		super.frame = frame;
		cLocalization = appData.cLocalization;
		
		createUI();
	}

	private void createUI() {

		if (guinchoKit.isRetina) {
			selectEditFile = R.drawable.icons_edit_2x;
			logOutFile = R.drawable.log_out_button_2x;
		} else {
			selectEditFile = R.drawable.icons_edit_2x;
			logOutFile = R.drawable.log_out_button_2x;
		}

		// isPhone and isTablet are checked separately, so if neither is set no child views are
		// built.
		if(guinchoKit.isPhone==true)
			gInitPhone();

		if(guinchoKit.isTablet==true)
			gInitTablet();
	}

	void gInitPhone(){

		if(guinchoKit.isPortrait==true)
			gInitPhonePortrait();
		else
			gInitPhoneLandscape();

	}

	void gInitTablet(){

		if(guinchoKit.isPortrait==true)
			gInitTabletPortrait();
		else
			gInitTabletLandscape();

	}

	void gInitPhonePortrait(){
		
		// Inset 10 px on each side: for a 320 px wide row the line is drawn at x=10 and is 300 px
		// wide and 1 px high.
		CGRect rectTopLine = new CGRect();
		rectTopLine.CGRectMake(10,0,this.frame.sX - 20,1);
		whiteTopLine = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(whiteTopLine, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, rectTopLine.pX, rectTopLine.pY, rectTopLine.sX, rectTopLine.sY, guinchoKit.G_NIL_FRAME);
		whiteTopLine.setBackground(Color.WHITE);
		
		CGRect rectBottomLine = new CGRect();
		// Placed on the row's last pixel row (y = sY - 1) with the same inset as the top line.
		rectBottomLine.CGRectMake(10,this.frame.sY - 1,this.frame.sX - 20,1);
		whiteBottomLine = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(whiteBottomLine, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, rectBottomLine.pX, rectBottomLine.pY, rectBottomLine.sX, rectBottomLine.sY, guinchoKit.G_NIL_FRAME);
		whiteBottomLine.setBackground(Color.WHITE);
		// Starts invisible; the owning screen shows it through whiteBottomLineSetHidden(false).
		whiteBottomLine.setVisibility(View.INVISIBLE);

		iconImage =  new UIImage(guinchoKit);
		iconImageView =  new UIImageView(guinchoKit);
		// horizontalMargin and verticalMargin are fields on the shared kit that the next add call
		// reads, so each placement sets them just before the call and resets verticalMargin after.
		guinchoKit.horizontalMargin = 0.2f;
		guinchoKit.addImageToScreen(iconFile, iconImage, iconImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1 , (float) -1, 0.7,guinchoKit.G_NIL_FRAME);
		guinchoKit.verticalMargin = 0.0f;

		nameString = name;
		nameLabel = new UITextView(guinchoKit);
		// The x position is read from iconImageView.frame, so the icon must be placed first; the
		// label starts 14 px past the icon's right edge and is 55% of the row wide.
		guinchoKit.addTextViewToScreen(nameString, nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, iconImageView.frame.pX+iconImageView.frame.sX + 14, -1, frame.sX * 0.55, frame.sY, guinchoKit.G_NIL_FRAME,UITextView.RIGHT_ALIGN,0);
		nameLabel.setTypeface(appData.avenirNextRegular);
		nameLabel.setFontColor(Color.WHITE);
		nameLabel.setFontSize(appData.cSettingsOptionFontSize);
		nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

		optionString = currentOptionSelected;
		guinchoKit.horizontalMargin = 0.5f;
		optionLabel = new UITextView(guinchoKit);
		// Right-aligned and 40% of the row wide: a 400 px row gives a 160 px label.
		guinchoKit.addTextViewToScreen(optionString, optionLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, (double) 0, -1, frame.sX * 0.4, frame.sY, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
		optionLabel.setTypeface(appData.avenirNextRegular);
		optionLabel.setFontColor(Color.WHITE);
		optionLabel.setFontSize(appData.cSettingsOptionFontSize);
		// Text sits at the right end of the label, 30 px in from its edge, and centred vertically.
		optionLabel.textViewArea.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		optionLabel.textViewArea.setPadding(0,0,30,0);
		
		// Only the account row gets the log-out button, and tapping it goes to logOutTap.
		if(optionId==AppData.SETTINGS_ACCOUNT_SCREEN){
		
			logOutImage =  new UIImage(guinchoKit);
			logOutImageView =  new UIImageView(guinchoKit);
			guinchoKit.horizontalMargin = (float) 0.376;
			guinchoKit.addImageToScreen(logOutFile, logOutImage, logOutImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, (double) 0, -1 , (float) -1, 0.25,guinchoKit.G_NIL_FRAME);
			guinchoKit.verticalMargin = 0.0f;

			logOutImageView.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					logOutTap();
				}
			});
		}

		if(editable==true){
			
			selectEditImage =  new UIImage(guinchoKit);
			selectEditImageView =  new UIImageView(guinchoKit);
			guinchoKit.horizontalMargin = (float) 0.376;
			guinchoKit.addImageToScreen(selectEditFile, selectEditImage, selectEditImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, (double) 0, -1 , (float) -1, 0.4,guinchoKit.G_NIL_FRAME);
			guinchoKit.verticalMargin = 0.0f;
			
		}
			
		// The option label is always created and only hidden here, so setLabelText still works on
		// rows shown without it.
		if(withOptionLabel==false)
			optionLabel.textViewArea.setVisibility(View.INVISIBLE);
		else
			optionLabel.textViewArea.setVisibility(View.VISIBLE);
		
		// Must follow the edit icon's creation because setSettingsOptionToutches attaches a
		// listener to selectEditImageView.
		if(editable==true){
			
			setSettingsOptionToutches(true);
		}
	}
	
	/**
	 * Landscape phones use the portrait layout unchanged.
	 */
	void gInitPhoneLandscape(){
		
		gInitPhonePortrait();
		
	}
	
	
	void gInitTabletPortrait(){
		
		CGRect rectTopLine = new CGRect();
		// Tablet lines start at x=60 and are sX - 70 wide, so they end 10 px before the right
		// edge: a 700 px row gives a 630 px line.
		rectTopLine.CGRectMake(60,0,this.frame.sX - 50 - 20,1);
		whiteTopLine = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(whiteTopLine, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, rectTopLine.pX, rectTopLine.pY, rectTopLine.sX, rectTopLine.sY, guinchoKit.G_NIL_FRAME);
		whiteTopLine.setBackground(Color.WHITE);
		
		CGRect rectBottomLine = new CGRect();
		rectBottomLine.CGRectMake(60,this.frame.sY - 1,this.frame.sX - 50 - 20,1);
		whiteBottomLine = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(whiteBottomLine, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, rectBottomLine.pX, rectBottomLine.pY, rectBottomLine.sX, rectBottomLine.sY, guinchoKit.G_NIL_FRAME);
		whiteBottomLine.setBackground(Color.WHITE);
		whiteBottomLine.setVisibility(View.INVISIBLE);

		iconImage =  new UIImage(guinchoKit);
		iconImageView =  new UIImageView(guinchoKit);
		guinchoKit.horizontalMargin = 1;
		guinchoKit.addImageToScreen(iconFile, iconImage, iconImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1 , (float) -1, 0.6,guinchoKit.G_NIL_FRAME);
		guinchoKit.verticalMargin = 0.0f;

		nameString = name;
		nameLabel = new UITextView(guinchoKit);
		// Reset to 0 because the icon placement just before this left the shared margin at 1.
		guinchoKit.horizontalMargin = 0;
		guinchoKit.addTextViewToScreen(nameString, nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, iconImageView.frame.pX+iconImageView.frame.sX + 30, -1, frame.sX * 0.55, frame.sY, guinchoKit.G_NIL_FRAME,UITextView.RIGHT_ALIGN,0);
		nameLabel.setTypeface(appData.avenirNextRegular);
		nameLabel.setFontColor(Color.WHITE);
		// The tablet labels take appData.cSystemScreenFontSize, whereas the phone layout uses
		// cSettingsOptionFontSize.
		nameLabel.setFontSize(appData.cSystemScreenFontSize);
		nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

		optionString = currentOptionSelected;

		// Editable rows give the option label twice the margin (0.752) that the edit icon placed
		// below gets (0.376).
		if(editable==true)
			guinchoKit.horizontalMargin = (float) 0.752;
		else
			guinchoKit.horizontalMargin = (float) 0.376;
		
		optionLabel = new UITextView(guinchoKit);
		guinchoKit.addTextViewToScreen(optionString, optionLabel, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, (double) 0, -1, frame.sX * 0.4, frame.sY, guinchoKit.G_NIL_FRAME,UITextView.CENTER_ALIGN,0);
		optionLabel.setTypeface(appData.avenirNextRegular);
		optionLabel.setFontColor(Color.WHITE);
		optionLabel.setFontSize(appData.cSystemScreenFontSize);
		optionLabel.textViewArea.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		optionLabel.textViewArea.setPadding(0,0,30,0);

		if(optionId==AppData.SETTINGS_ACCOUNT_SCREEN){
			
			logOutImage =  new UIImage(guinchoKit);
			logOutImageView =  new UIImageView(guinchoKit);
			guinchoKit.horizontalMargin = (float) 0.376;
			guinchoKit.addImageToScreen(logOutFile, logOutImage, logOutImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, (double) 0, -1 , (float) -1, 0.25,guinchoKit.G_NIL_FRAME);
			guinchoKit.verticalMargin = 0.0f;

			logOutImageView.imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					logOutTap();
				}
			});
		}
		
		if(editable==true){
			
			selectEditImage =  new UIImage(guinchoKit);
			selectEditImageView =  new UIImageView(guinchoKit);
			guinchoKit.horizontalMargin = (float) 0.376;
			guinchoKit.addImageToScreen(selectEditFile, selectEditImage, selectEditImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, (double) 0, -1 , (float) -1, 0.4,guinchoKit.G_NIL_FRAME);
			guinchoKit.verticalMargin = 0.0f;
			
		}
		if(withOptionLabel==false)
			optionLabel.textViewArea.setVisibility(View.INVISIBLE);
		else
			optionLabel.textViewArea.setVisibility(View.VISIBLE);

		if(editable==true){
			
			setSettingsOptionToutches(true);
		}
				
	}
	
	/**
	 * Landscape tablets use the portrait layout unchanged.
	 */
	void gInitTabletLandscape(){
		
		gInitTabletPortrait();

	}
	
	/**
	 * Asks the settings screen held in appData to start logging off.
	 */
	private void logOutTap(){
		
		appData.settingsScreenView.appGoingLogOff();
	}
	
	/**
	 * Hands this row to the settings screen, so the screen can tell which option was tapped.
	 */
	void goAndSelect(){

		appData.settingsScreenView.didSelectAnOption(this);

	}
	
	/**
	 * Replaces the text shown in the option label, even while that label is invisible.
	 */
	void setLabelText(String txtLabel){
		
		optionLabel.textViewArea.setText(txtLabel);
		
	}
	
	/**
	 * true hides the bottom line and false shows it; this acts on the line's container, not on the
	 * view that createUI made invisible.
	 */
	void whiteBottomLineSetHidden(Boolean set){
		
		if(set==true)
			whiteBottomLine.container.setVisibility(View.INVISIBLE);
		else
			whiteBottomLine.container.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * true attaches the same select handler to both the edit icon and the whole row, and false
	 * removes both listeners; on rows that are not editable neither call changes anything.
	 */
	void setSettingsOptionToutches(Boolean set){
		
		if(set==true){
		
			if(editable==true){	
				selectEditImageView.imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						goAndSelect();
					}
				});
		
				container.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v)
					{
						goAndSelect();
					}
				});
			}
		}
		else
		{
			if(editable==true){
				selectEditImageView.imageView.setOnClickListener(null);
				container.setOnClickListener(null);
			}
		}	
	}
}
