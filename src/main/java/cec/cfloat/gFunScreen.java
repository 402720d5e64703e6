package cec.cfloat;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIViewController;

class gFunScreen extends UIViewController {

    AppData appData;
    GuinchoKit guinchoKit;

    gFunScreen(GuinchoKit subClassesGuinchoKit, AppData subClassesAppData) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
    }

    void viewDidLoad() {
    }

    void backButtonTouched() {
    }
}
