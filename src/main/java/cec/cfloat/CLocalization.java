/*
 * Holds the English text shown by the app's screens, one String field per message, so other
 * classes in the package read a label from a field instead of repeating a literal. Every field
 * stays null until init() runs, so an instance must be initialised before any of its text is used.
 * Calling init() again only writes the same values back.
 */
package cec.cfloat;

class CLocalization {

    String L_SYSTEM_SELECT;
    String L_FORGOT_PASSWORD;
    String L_FORGOT_TITLE;
    String L_FORGOT_INFO;
    String L_MANAGE_SYSTEMS_EMAIL_WRONG_FORMAT;
    String L_CREATE_ACCOUNT_WELCOME;
    String L_MANAGE_SYSTEMS_EMPTY_USERNAME;
    String L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT;
    String L_MANAGE_SYSTEMS_INSERT;
    String L_MANAGE_SYSTEMS_WARNING;
    String L_MANAGE_SYSTEMS_ERROR;
    String L_MANAGE_SYSTEMS_PASSWORD;
    String L_MANAGE_SYSTEMS_CONFIRM_PASSWORD;
    String L_MANAGE_SYSTEMS_PASSWORD_NOT_MATCH;
    String L_SET_CHART_DAY_PERIOD;
    String L_SET_CHART_WEEK_PERIOD;
    String L_SET_CHART_MONTH_PERIOD;
    String L_SET_CHART_SEASON_PERIOD;
    String L_SYSTEM_RECOVERY_INFO;

    /**
     * Sets every field listed above to its English text. No assignment reads another field, so
     * their order does not matter.
     */
    void init() {

        L_SYSTEM_SELECT = "Select a system";
        L_FORGOT_PASSWORD = "Forgot password?";
        L_FORGOT_TITLE = "Forgot password";
        // The \n splits the message into two lines wherever the text is shown with line breaks.
        L_FORGOT_INFO = "Enter the e-mail of your account.\nWe will send you a link to choose a new password.";
        L_MANAGE_SYSTEMS_EMAIL_WRONG_FORMAT = "The e-mail address is not in a valid format.";
        L_CREATE_ACCOUNT_WELCOME = "Welcome to cFloat!\nYour account is ready: let us set up your system.";
        L_MANAGE_SYSTEMS_EMPTY_USERNAME = "Please enter your name.";
        L_MANAGE_SYSTEMS_PASSWORD_WRONG_FORMAT = "The password must have at least 8 characters, with at least one number and one symbol.";
        L_MANAGE_SYSTEMS_INSERT = "Insert the admin password";
        L_MANAGE_SYSTEMS_WARNING = "Wrong password.";
        L_MANAGE_SYSTEMS_ERROR = "Too many wrong passwords.";
        L_MANAGE_SYSTEMS_PASSWORD = "New password";
        L_MANAGE_SYSTEMS_CONFIRM_PASSWORD = "Confirm password";
        L_MANAGE_SYSTEMS_PASSWORD_NOT_MATCH = "The passwords do not match.";
        L_SET_CHART_DAY_PERIOD = "Day";
        L_SET_CHART_WEEK_PERIOD = "Week";
        L_SET_CHART_MONTH_PERIOD = "Month";
        L_SET_CHART_SEASON_PERIOD = "Season";
        L_SYSTEM_RECOVERY_INFO = "Connect your phone to the cFloatSys Wi-Fi of your gateway, then enter the name and password of your home Wi-Fi.";
    }
}
