package cec.cfloat;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;
import pt.cec.guinchofw.UIView;

class gSettingsOptionScreen extends UIView {

    AppData appData;
    GuinchoKit guinchoKit;

    gSettingsOptionScreen(AppData subClassesAppData, GuinchoKit subClassesGuinchoKit, CGRect containerFrame) {
        super(subClassesGuinchoKit);
        guinchoKit = subClassesGuinchoKit;
        appData = subClassesAppData;
        this.frame = containerFrame;
    }

    void initView(cSettingsOption selectedOption) {
    }

    void backButton() {
    }

    void createManageSystemOptionScreen(String systemName, int systemId) {
    }

    void removeManageSystemOptionScreen() {
    }

    void removeNotificationsAddOptionScreen() {
    }

    void didGoBackFromNotificationAction() {
    }

    void addNotification(cSensor sensor) {
    }

    void editNotification(gNotification notification, double value, Boolean lessThan, CGRect position) {
    }

    void selectNotification(int index) {
    }

    void deleteNotification(int index) {
    }

    void didAskToAddNotification(gNotification notification) {
    }

    void didAskToEditNotification(gNotification notification) {
    }

    void checkNext() {
    }

    void startSendInitToGw() {
    }

    void stopSendInitToGw() {
    }

    void didFinishedToSendMessage(Boolean ok, String reply) {
    }

    void finishedTimer() {
    }
}
