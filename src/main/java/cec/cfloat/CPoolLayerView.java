/*
 * Puts the pool background image at the top of a given parent view. The constructor keeps the
 * shared AppData and GuinchoKit. Each poolViewlayerPhone call creates a new image and image view
 * and passes them, with the drawable id, to GuinchoKit.addImageToScreen.
 */
package cec.cfloat;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImage;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIView;

class CPoolLayerView {

    AppData appData;
    GuinchoKit guinchoKit;

    UIImage cFloatBackgroundImage;
    UIImageView cFloatBackgroundImageView;

    int cFloatBackgroundFile;

    CPoolLayerView(AppData subClassesAppData, GuinchoKit subClassesGuinchoKit) {
        appData = subClassesAppData;
        guinchoKit = subClassesGuinchoKit;
    }

    void poolViewlayerPhone(UIView parentView) {

        cFloatBackgroundFile = R.drawable.cfloat_background_2x;

        cFloatBackgroundImage = new UIImage(guinchoKit);
        cFloatBackgroundImageView = new UIImageView(guinchoKit);
        // The fields keep only the last image placed. The width is set proportional to the parent.
        guinchoKit.addImageToScreen(cFloatBackgroundFile,
                cFloatBackgroundImage, cFloatBackgroundImageView,
                parentView, GuinchoKit.G_PROPORTIONAL_TO_PARENT, GuinchoKit.G_ANCHORED_TO_TOP, GuinchoKit.G_PROPORTIONAL_TO_PARENT, 0, -1, 1, -1, guinchoKit.G_NIL_FRAME);
    }
}
