package cec.cfloat;

import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIImageView;
import pt.cec.guinchofw.UIViewController;

class gWelcomeScreen extends UIViewController {

    AppData appData;
    GuinchoKit guinchoKit;

    UIImageView monitorIconImageView;
    UIImageView settingsImageView;
    UIImageView funImageView;
    UIImageView infoLogoImageView;
    UIImageView alarmLogoImageView;
    UIImageView funButtonImageView;

    gWelcomeScreen(GuinchoKit subClassesGuinchoKit, AppData subClassesAppData) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
    }

    void viewDidLoad() {
    }

    void monitoring() {
    }

    void settings() {
    }

    void funOptionsScreen() {
    }

    void showInfo() {
    }

    void goAlarms() {
    }

    void fun() {
    }

    void removeFun() {
    }
}
