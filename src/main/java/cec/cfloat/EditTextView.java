/*
 * Puts an Android EditText inside a GuinchoKit UIView built from a CGRect, giving screens an
 * editable text field. Call initWithFrame before any setter, because editText is null until then.
 * setTypeface stores the font so that setInputType can apply it again after the input type
 * changes.
 */
package cec.cfloat;

import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.RelativeLayout;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIView;

class EditTextView {

    GuinchoKit guinchoKit;
    UIView cView;

    CGRect frame;

    EditText editText;
    RelativeLayout.LayoutParams editTextParameters;
    Typeface typeface;

    EditTextView(GuinchoKit guinchoKit) {
        this.guinchoKit = guinchoKit;
    }

    void initWithFrame(CGRect frame, String text) {
        this.frame = frame;

        cView = new UIView(guinchoKit);
        cView.initWithFrame(this.frame);

        editText = new EditText(guinchoKit.appContext);
        // frame.sX and frame.sY are cut to int and become the field's width and height, with zero
        // margins placing it at the container's top-left.
        editTextParameters = new RelativeLayout.LayoutParams(
                (int) this.frame.sX, (int) this.frame.sY);
        editTextParameters.topMargin = 0;
        editTextParameters.leftMargin = 0;

        editText.setText(text);
        cView.container.addView(editText, editTextParameters);
    }

    // Android falls back to a monospace font for password types: keep the chosen one
    void setInputType(int type) {
        editText.setInputType(type);
        if (typeface != null)
            editText.setTypeface(typeface);
    }

    void setTextColor(int color) {
        editText.setTextColor(color);
    }

    void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        editText.setTypeface(typeface);
    }
}
