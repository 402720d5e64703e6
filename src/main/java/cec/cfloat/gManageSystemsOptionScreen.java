/*
 * Builds a page over a given view for renaming one system. It reuses the open settings option
 * screen's createPage and createField, so appData.currentOptionScreen must be set first. The save
 * button writes the field's text into the system at index systemId and leaves through
 * appData.manageScreenBackButton.
 */
package cec.cfloat;

import android.text.InputType;
import android.view.View;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIView;

// The page of one system in Manage Systems: its name, to change
class gManageSystemsOptionScreen extends UIView {
    AppData appData;
    GuinchoKit guinchoKit;

    int systemId;
    EditTextView nameTextField;
    UIImageView saveImageView;

    gManageSystemsOptionScreen(AppData appData, GuinchoKit guinchoKit) {
        super(guinchoKit);
        this.guinchoKit = guinchoKit;
        this.appData = appData;
    }

    void initManageSystemScreen(String systemName, int systemId, UIView backFrontView) {
        this.systemId = systemId;

        // The page fills backFrontView, starting from its top-left corner.
        guinchoKit.addUIViewToScreen(this, backFrontView, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, GuinchoKit.G_PIXELS, 0, 0, backFrontView.frame.sX, backFrontView.frame.sY, guinchoKit.G_NIL_FRAME);

        UIView content = appData.currentOptionScreen.createPage(this, systemName);
        nameTextField = appData.currentOptionScreen.createField(content, systemName);
        // createField makes the field numeric, so it is switched back to plain text to allow a
        // name.
        nameTextField.setInputType(InputType.TYPE_CLASS_TEXT);

        saveImageView = new UIImageView(guinchoKit);
        guinchoKit.addImageToScreen(R.drawable.save_button, new UIImage(guinchoKit), saveImageView, this, GuinchoKit.G_CENTERED_ON_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_PROPORTIONAL_TO_PARENT, -1, 0.8, 0.56, -1, guinchoKit.G_NIL_FRAME);
        saveImageView.imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveTap();
            }
        });
    }

    private void saveTap() {
        // systemId is used as a list index, so it must be a valid index into listOfSystems.
        appData.listOfSystems.get(systemId).setNameLabel(nameTextField.editText.getText().toString());
        appData.manageScreenBackButton();
    }
}
