/*
 * Builds one alarm row in a settings list and reacts to taps on it. initWithNewAlarm stores the
 * alarm's data and frame. createUI then draws a one-pixel white top line, the icon, the name label
 * and, for type 1 only, a state circle. A tap on a type 1 row flips the unsaved tempAlarmIsOn flag
 * and redraws the circle. A tap on any other type asks appData.currentOptionScreen to send the
 * gateway test message. The settings option screen sets tempAlarmIsOn when its alarm page opens
 * and reads it back on OK.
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

class gAlarm extends UIView {

	AppData appData;
	GuinchoKit guinchoKit;

	UITextView nameLabel;
	UIImageView iconImageView;
	private UIImage iconImage;
	UIImageView stateImageView;

	String name;
	int alarmId;
	int iconName;
	int alarmType;
	Boolean alarmIsOn;
	/**
	 * This is the state shown and toggled on screen until OK. Taps leave alarmIsOn unchanged.
	 */
	Boolean tempAlarmIsOn;

	gAlarm(GuinchoKit _guinchoKit){
		super(_guinchoKit);
		guinchoKit = _guinchoKit;
	}

	void initWithNewAlarm(String _name, int _alarmId, CGRect frame, AppData _appData, int _iconName, int _alarmType) {

		name = _name;
		alarmId = _alarmId;
		appData = _appData;
		iconName = _iconName;
		alarmType = _alarmType;
		alarmIsOn = false;
		tempAlarmIsOn = false;

		// Set before createUI, which sizes the top line and the name label from frame.
		super.frame = frame;

		createUI();
	}

	private void createUI() {

		CGRect rectTopLine = new CGRect();
		// The line is inset 10 pixels on each side. A 400-pixel-wide row gives a line starting at
		// x 10, 380 pixels wide and 1 pixel high.
		rectTopLine.CGRectMake(10,0,this.frame.sX - 20,1);
		UIView whiteTopLine = new UIView(guinchoKit);
		guinchoKit.addUIViewToScreen(whiteTopLine, this, GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS,GuinchoKit.G_PIXELS, rectTopLine.pX, rectTopLine.pY, rectTopLine.sX, rectTopLine.sY, guinchoKit.G_NIL_FRAME);
		whiteTopLine.setBackground(Color.WHITE);

		iconImage =  new UIImage(guinchoKit);
		iconImageView =  new UIImageView(guinchoKit);
		// horizontalMargin is shared GuinchoKit state read during placement. It is reset to 0
		// right after, so later placements are not shifted.
		guinchoKit.horizontalMargin = 0.2f;
		guinchoKit.addImageToScreen(iconName, iconImage, iconImageView, this, GuinchoKit.G_LEFT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1 , (float) -1, 0.7,guinchoKit.G_NIL_FRAME);
		guinchoKit.horizontalMargin = 0.0f;

		nameLabel = new UITextView(guinchoKit);
		// The label starts 14 pixels right of the icon's right edge. It is 60% of the row's width
		// and the full row height.
		guinchoKit.addTextViewToScreen(name, nameLabel, this, GuinchoKit.G_ABSOLUTE, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, iconImageView.frame.pX+iconImageView.frame.sX + 14, -1, frame.sX * 0.6, frame.sY, guinchoKit.G_NIL_FRAME,UITextView.RIGHT_ALIGN,0);
		nameLabel.setTypeface(appData.avenirNextRegular);
		nameLabel.setFontColor(Color.WHITE);
		nameLabel.setFontSize(appData.cSettingsOptionFontSize);
		nameLabel.textViewArea.setGravity(Gravity.CENTER_VERTICAL);

		// type 1 switches on and off, type 2 is the sound test
		if (alarmType == 1) {
			stateImageView = new UIImageView(guinchoKit);
			guinchoKit.horizontalMargin = 0.376f;
			guinchoKit.addImageToScreen(R.drawable.icons_validation_circle_2x, new UIImage(guinchoKit), stateImageView, this, GuinchoKit.G_RIGHT_ALIGNED, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT_Y, 0, -1, -1, 0.4, guinchoKit.G_NIL_FRAME);
			guinchoKit.horizontalMargin = 0.0f;
		}

		// The listener is on the row's container, so a tap anywhere on the row counts.
		container.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapAlarm();
			}
		});
	}

	private void tapAlarm() {
		if (alarmType == 1) {
			// Only the temporary flag changes here; the settings screen's OK copies it into
			// AppData.
			tempAlarmIsOn = !tempAlarmIsOn;
			showAlarmState();
		} else {
			appData.currentOptionScreen.sendMessageToGw();
		}
	}

	void showAlarmState() {
		if (alarmType == 1) {
			// Blue circle for on, empty circle for off. Other types have no stateImageView, so the
			// type check is needed before touching it.
			stateImageView.imageView.setImageResource(tempAlarmIsOn ? R.drawable.icons_validation_circle_blue_2x : R.drawable.icons_validation_circle_2x);
		}
	}
}
