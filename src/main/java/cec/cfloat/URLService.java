/*
 * Runs the app's HTTPS requests to a measurement server on background threads and turns the
 * line-based text replies into shared AppData state. createNewURLServiceFor uses the screen code
 * to choose a flow, either login or a gateway-communication check. Each worker thread fills the
 * shared lines list from the reply and calls connectionDidFinishLoading, which parses according to
 * currentParsingMode. The worker then posts a Message whose "service" integer is handled by the
 * Handler from createClassHandler. A successful login goes on to a sensor-type parameter update
 * and then a token save, while a gateway check is retried on a 10-second timer until a retry limit
 * is reached. createClassHandler must run before any flow starts, because every worker sends its
 * result through handler.
 */
package cec.cfloat;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import pt.cec.guinchofw.CGRect;
import pt.cec.guinchofw.GuinchoKit;

class URLService {

    /**
     * Gives the screen width and the cm-to-pixel conversion used to size the frames of systems and
     * sensors during login parsing.
     */
    GuinchoKit guinchoKit;
    /**
     * First line of the latest gateway-check reply. The handler compares it with "NOK" to decide
     * whether to retry, and any other text counts as success.
     */
    String serviceResponse;
    /**
     * Assigned only by createClassHandler. Every worker thread posts its outcome here, so it must
     * be set before any request starts.
     */
    Handler handler;
    /**
     * Login user name. The gateway check also sends it as the systemID query value.
     */
    private String username;
    String password;

    /**
     * Chooses which reply layout connectionDidFinishLoading parses. Each worker sets it just
     * before its request, and an invalid login resets it to P_NOT_PARSING.
     */
    private int currentParsingMode;
    /**
     * Screen code from the last createNewURLServiceFor call. The handler reads it to decide which
     * screen reacts to a result.
     */
    private int screenView;
    /**
     * Set to false by the login, parameter and token workers before they start, and set to true by
     * parsing once a reply has been handled. The handler reads it only for FINISH_LOGIN and
     * FINISH_TOKEN.
     */
    private Boolean finished;

    /**
     * These values travel under the "service" key of each Message and are the cases of the
     * handler's switch.
     */
    private final static int FINISH_LOGIN = 1000;
    private final static int FINISH_TOKEN = 1001;
    private final static int GOT_ERROR = 1002;
    private final static int COMMUNICATION_GOT_ERROR = 1003;
    private final static int FINISH_P_GATEWAY_COMMUNUCATION = 1004;
    private final static int FINISH_RECONFIGURE_GATEWAY_COMMUNICATION = 1005;
    private final static int FINISH_P_UPDATE_PARAMETERS = 1006;

    /**
     * Body of the latest reply, one entry per line. Every request clears it and refills it before
     * parsing, so each reply overwrites the previous one.
     */
    ArrayList<String> lines = new ArrayList<>();
    /**
     * Number of failed or "NOK" gateway checks in the current flow. The handler increments it, and
     * once it passes 12 the flow gives up.
     */
    int gatewayCommunicationCount;

    AppData appData;

    /**
     * Stores the toolkit and the app data only. handler stays unset until createClassHandler is
     * called.
     */
    URLService(GuinchoKit GK, AppData appDataX) {
        appData = appDataX;
        guinchoKit = GK;
    }

    /**
     * Stores the screen code and the credentials, then starts one worker thread for the chosen
     * flow. Screen codes not listed in the switch start nothing. The call returns at once, and
     * results arrive later as handler messages.
     */
    void createNewURLServiceFor(int screenViewX, String usernameX, String passwordX) {
        screenView = screenViewX;
        username = usernameX;
        password = passwordX;

        Runnable runnable;

        switch (screenView) {
            // Screen code 1 and SETUP share the login flow.
            case 1:
            case AppData.SETUP:

                runnable = new Runnable() {
                    public void run() {
                        // Attaches a Looper to this new thread. loop() is never called here, so
                        // this only lets code that needs a Looper on the current thread be
                        // constructed while the reply is parsed.
                        Looper.prepare();
                        try {
                            // Cleared before the request, so a true value left from an earlier run
                            // cannot be taken as success.
                            finished = false;
                            currentParsingMode = AppData.P_LOGIN;
                            initLoginService();
                        } catch (Exception e) {

                            // Any failure lands here: a non-200 status (thrown as IOException), a
                            // network error, or a parse error such as NumberFormatException. It is
                            // reported as GOT_ERROR in place of FINISH_LOGIN.
                            Message loginEx = new Message();
                            Bundle data = new Bundle();
                            data.putInt("service", GOT_ERROR);
                            loginEx.setData(data);
                            handler.sendMessage(loginEx);

                            Log.d("MYTAG", "Exception in URLService --->" + e);
                        }
                    }
                };
                new Thread(runnable).start();

                break;

            // Gateway check during setup. Unlike the other flows, this thread does not prepare a
            // Looper or reset finished.
            case AppData.SETUP_CHECK_GATEWAY_COMMUNICATION:

                // Reset so that the retry limit applies afresh to each new check.
                gatewayCommunicationCount = 0;
                runnable = new Runnable() {
                    public void run() {

                        try {

                            // The mode must be set before the request so that
                            // connectionDidFinishLoading stores the first reply line in
                            // serviceResponse.
                            currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                            checkForGatewayCommunication();

                        } catch (Exception e) {

                            Log.d("MYTAG", "Exception --->" + e);

                            // Failures are reported as COMMUNICATION_GOT_ERROR, which the handler
                            // counts toward the retry limit and may retry.
                            Message gatewayex = new Message();
                            Bundle data = new Bundle();
                            data.putInt("service", COMMUNICATION_GOT_ERROR);
                            gatewayex.setData(data);
                            handler.sendMessage(gatewayex);
                        }
                    }
                };
                new Thread(runnable).start();

                break;

            case AppData.LOGIN_SCREEN:
            case AppData.RECONFIGURE_SCREEN:

                // The two shared cases split here: the login screen runs the login flow, and the
                // reconfigure screen runs the gateway check.
                if (screenView == AppData.LOGIN_SCREEN) {

                    runnable = new Runnable() {
                        public void run() {
                            Looper.prepare();
                            try {
                                finished = false;
                                currentParsingMode = AppData.P_LOGIN;
                                initLoginService();
                            } catch (Exception e) {

                                Message loginEx = new Message();
                                Bundle data = new Bundle();
                                data.putInt("service", GOT_ERROR);
                                loginEx.setData(data);
                                handler.sendMessage(loginEx);

                                Log.d("MYTAG", "Exception in URLService 1 --->" + e);
                            }
                        }
                    };
                    new Thread(runnable).start();

                } else {

                    // Fresh retry count for the reconfigure check. Its replies are reported as
                    // FINISH_RECONFIGURE_GATEWAY_COMMUNICATION.
                    gatewayCommunicationCount = 0;

                    runnable = new Runnable() {
                        public void run() {
                            Looper.prepare();
                            try {
                                finished = false;
                                currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                                checkForGatewayCommunication();
                            } catch (Exception e) {

                                Message gatewayex = new Message();
                                Bundle data = new Bundle();
                                data.putInt("service", COMMUNICATION_GOT_ERROR);
                                gatewayex.setData(data);
                                handler.sendMessage(gatewayex);

                                Log.d("MYTAG", "Exception in URLService --->" + e);
                            }
                        }
                    };
                    new Thread(runnable).start();
                }

                break;
            default:
                break;
        }
    }


    /**
     * POSTs the password of the account being created, with username as the systemID, and stores
     * the first reply line in serviceResponse. On a 200 status it posts a completion message
     * chosen by screenView. Any other status throws IOException, which every caller turns into
     * COMMUNICATION_GOT_ERROR.
     */
    private void checkForGatewayCommunication() throws IOException {
        URL setURL = null;
        int responseCode;
        DataOutputStream dos;
        HttpsURLConnection conn;
        BufferedReader br;
        String response;
        StringBuilder sb = new StringBuilder();

        // This request uses a fixed servlet path, while the other requests build the path from
        // appData.servletName.
        String searchURLString = appData.mainServer + ":" + appData.portNumber + "/cFloatMeasurementServer/main?s=1024&systemID=" + username;
        setURL = new URL(searchURLString);

        appData.trustEveryone();

        conn = (HttpsURLConnection) setURL.openConnection();
        // Output must be enabled before getOutputStream can be used to write the form body.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        // getOutputStream opens the connection, so the body is written before any status is read.
        dos = new DataOutputStream(conn.getOutputStream());
        // If writing the body fails, the error is only logged. The request still continues, and
        // the status code then decides the outcome.
        try {

            // The password is URL-encoded as UTF-8 so that characters such as "&" or "+" cannot
            // split or change the form field. For example, "a&b" is sent as "a%26b".
            dos.writeBytes("&password=" + URLEncoder.encode(appData.currentCreateAccountPass, "UTF-8"));
            dos.flush();
            dos.close();

        } catch (Exception e) {
            Log.d("MYTAG", "Exception->" + e);
        }
        // The connection is already open from getOutputStream, and connect() has no effect on a
        // connection that is already open.
        conn.connect();

        // Reads the HTTP status, which finishes sending the request if it has not been sent yet.
        responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK) {

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
            // Clears the previous reply so that its lines are not read ahead of this reply's
            // lines.
            if (lines.size() > 0) lines.clear();
            while ((response = br.readLine()) != null) {
                sb.append(response);
                lines.add(response);
            }
            br.close();

            // Parsing happens before the message is posted, so serviceResponse is ready when the
            // handler reads it. An empty reply makes lines.get(0) throw, and the caller reports
            // that as an error.
            connectionDidFinishLoading();

            // Only the reconfigure and setup-check screens get a completion message. For any other
            // screenView the check ends silently.
            switch (screenView) {
                case AppData.RECONFIGURE_SCREEN:

                    Message messageReconf = new Message();
                    Bundle dataR = new Bundle();
                    dataR.putInt("service", FINISH_RECONFIGURE_GATEWAY_COMMUNICATION);
                    messageReconf.setData(dataR);
                    handler.sendMessage(messageReconf);
                    break;
                case AppData.SETUP_CHECK_GATEWAY_COMMUNICATION:
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putInt("service", FINISH_P_GATEWAY_COMMUNUCATION);
                    message.setData(data);
                    handler.sendMessage(message);
                    break;
                default:
                    break;
            }
        } else {
            Log.d("MYTAG", "Connection NOT OK");
            throw new IOException("Connection NOT OK");
        }
    }

    /**
     * Starts the second step of the login chain on a new thread. A failure posts GOT_ERROR, which
     * stops the chain, and the handler shows that error only on the login screen.
     */
    private void updateSensorTypeParameterService() {
        Runnable runnable = new Runnable() {
            public void run() {

                try {
                    finished = false;
                    currentParsingMode = AppData.P_UPDATE_PARAMETERS;
                    updateSensorTypeParameters();

                } catch (Exception e) {

                    Log.d("MYTAG", "Exception 1--->" + e);

                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putInt("service", GOT_ERROR);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Asks for sensor-type calibration parameters for the first system in listOfSystems, so login
     * parsing must have added at least one system first. On a 200 status it parses the reply and
     * posts FINISH_P_UPDATE_PARAMETERS, which the handler answers by starting the token save.
     */
    private void updateSensorTypeParameters() throws IOException {
        URL setURL = null;
        int responseCode;
        HttpsURLConnection conn;
        cSystem system;

        BufferedReader br;
        String response;
        StringBuilder sb = new StringBuilder();

        system = appData.listOfSystems.get(0);
        String searchURLString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1030&userID=" + appData.currentUserID +
                "&systemID=" + system.DBsystemID;
        setURL = new URL(searchURLString);

        appData.trustEveryone();

        conn = (HttpsURLConnection) setURL.openConnection();
        // No output is enabled, so HttpURLConnection sends a GET. getResponseCode opens the
        // connection and sends the request.
        responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK) {

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
            if (lines.size() > 0) lines.clear();
            while ((response = br.readLine()) != null) {
                sb.append(response);
                lines.add(response);
            }
            br.close();

            connectionDidFinishLoading();

            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("service", FINISH_P_UPDATE_PARAMETERS);
            message.setData(data);
            handler.sendMessage(message);
        } else throw new IOException("Connection NOT OK");
    }

    /**
     * Third step of the login chain. A failure still posts FINISH_TOKEN, but finished was set to
     * false first, so the handler shows the "No connection with service" alert instead of moving
     * on.
     */
    private void checkToSaveTokenService() {
        Runnable runnable = new Runnable() {
            public void run() {

                try {

                    finished = false;
                    currentParsingMode = AppData.P_SAVE_TOKEN;
                    checkToSaveToken();

                } catch (Exception e) {

                    Log.d("MYTAG", "Exception 1--->" + e);

                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putInt("service", FINISH_TOKEN);
                    message.setData(data);
                    handler.sendMessage(message);
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Sends the user ID, token and device model name in the query string. The reply body is read,
     * but P_SAVE_TOKEN parsing only sets finished, so any 200 reply counts as success.
     */
    private void checkToSaveToken() throws IOException {
        URL setURL = null;
        int responseCode;
        HttpsURLConnection conn;
        BufferedReader br;
        String response;
        StringBuilder sb = new StringBuilder();

        String searchURLString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1019&userID=" + appData.currentUserID + "&token="
                + appData.currentToken + "&d=" + appData.currentDeviceModelName;
        setURL = new URL(searchURLString);

        appData.trustEveryone();

        conn = (HttpsURLConnection) setURL.openConnection();
        responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK) {

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);
            if (lines.size() > 0) lines.clear();
            while ((response = br.readLine()) != null) {
                sb.append(response);
                lines.add(response);
            }
            br.close();

            connectionDidFinishLoading();

            // change status
            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("service", FINISH_TOKEN);
            message.setData(data);
            handler.sendMessage(message);
        } else throw new IOException("Connection NOT OK");
    }

    /**
     * Logs in by POSTing the password, with the user name and device model name in the query
     * string. On a 200 status it parses the whole account layout into appData and posts
     * FINISH_LOGIN. A non-200 status throws, and the caller turns that into GOT_ERROR.
     */
    private void initLoginService() throws IOException {

        URL setURL = null;
        int responseCode;
        DataOutputStream dos;
        HttpsURLConnection conn;
        BufferedReader br;
        String response;
        StringBuilder sb = new StringBuilder();

        // The user name is URL-encoded as UTF-8. The device model name is appended without
        // encoding.
        String searchURLString = appData.mainServer + ":" + appData.portNumber + "/" + appData.servletName + "/main?s=1021&user=" + URLEncoder.encode(username, "UTF-8") + "&d=" + appData.currentDeviceModelName;
        setURL = new URL(searchURLString);

        appData.trustEveryone();

        conn = (HttpsURLConnection) setURL.openConnection();
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");

        dos = new DataOutputStream(conn.getOutputStream());
        try {

            dos.writeBytes("&password=" + URLEncoder.encode(password, "UTF-8"));
            dos.flush();
            dos.close();

        } catch (Exception e) {
            Log.d("MYTAG", "Exception->" + e);
        }
        conn.connect();

        responseCode = conn.getResponseCode();

        if (responseCode == HttpsURLConnection.HTTP_OK) {

            br = new BufferedReader(new InputStreamReader(conn.getInputStream()), 8192);

            if (lines.size() > 0) lines.clear();
            while ((response = br.readLine()) != null) {
                sb.append(response);
                lines.add(response);
            }
            br.close();

            // Sets finished to true only if the first reply line is a user ID other than -1 and
            // every later section parses.
            connectionDidFinishLoading();

            // change status
            Message message = new Message();
            Bundle data = new Bundle();
            data.putInt("service", FINISH_LOGIN);
            message.setData(data);
            handler.sendMessage(message);
        } else throw new IOException("Connection NOT OK");
    }

    /**
     * Parses lines according to currentParsingMode. A login reply fills user, server, sensor-type,
     * system and sensor data. The other modes store serviceResponse, update sensor-type
     * parameters, or only set finished. Exceptions from a malformed reply are not caught here, so
     * they reach the worker's catch.
     */
    private void connectionDidFinishLoading() {

        // Login layout is the user ID, the server count and the servers, then the sensor types in
        // 4-line groups. Next comes the system count, and each system has a name, DB ID and sensor
        // count followed by 3 lines per sensor. After that come the system-count entries of
        // ID/activity pairs, then 5-line option groups, then ID/latitude/longitude triples.
        if (currentParsingMode == AppData.P_LOGIN) {// login response

            // A reply that is not numeric here throws NumberFormatException, which the login
            // worker reports as GOT_ERROR.
            appData.currentUserID = Integer.parseInt(lines.get(0));

            if (appData.currentUserID == -1) {
                // Invalid Login
                currentParsingMode = AppData.P_NOT_PARSING;
                // An invalid login leaves finished false, so the handler shows "Invalid Login" on
                // the login screen.
                finished = false;
            } else {

                // Fixed line strides of the login layout: 1 line per step, 4 per sensor type and 3
                // per sensor. systemPartialSize is not used by this method.
                final int serverCountPosition = 1;
                final int sensorChangingPageSize = 1;
                final int systemPartialSize = 2;
                final int sensorPartialTypeSize = 4;
                final int sensorPartialSize = 3;

                int pos = 2;

                // Properties
                int countServers = Integer.parseInt(lines.get(serverCountPosition));
                for (int i = pos; i < (pos + countServers); i++) appData.workingServer = lines.get(i);

                pos += countServers;
                int countSensorTypes = Integer.parseInt(lines.get(pos));
                pos += sensorChangingPageSize;

                // Sensor Types
                for (int t = 0; t < countSensorTypes; t++) {

                    String sensorTypeID = lines.get(pos);
                    String sensorTypeName = lines.get(pos + 1);
                    String unit = lines.get(pos + 2);
                    String visibleGraph = lines.get(pos + 3);

                    cSensorType tempSensorType;
                    tempSensorType = new cSensorType(sensorTypeName, sensorTypeID, unit, Integer.parseInt(visibleGraph));
                    // Types are appended to the existing list, which is not cleared here.
                    appData.listOfSensorTypes.add(tempSensorType);

                    pos += sensorPartialTypeSize;
                }

                // Systems
                int countSystems = Integer.parseInt(lines.get(pos));
                pos += sensorChangingPageSize;

                // One frame shared by every system. It starts 50 px left of the screen edge, is 50
                // px wider than the screen, and its height is menusHeigth converted from cm to
                // pixels.
                CGRect tempFrame = new CGRect();
                tempFrame.CGRectMake(-50.0, 0.0,
                        guinchoKit.screenWidth + 50, guinchoKit.convertCmToPixels(appData.menusHeigth));

                for (int s = 0; s < countSystems; s++) {

                    String name = lines.get(pos);
                    pos += sensorChangingPageSize;
                    int DBsystemID = Integer.parseInt(lines.get(pos));
                    pos += sensorChangingPageSize;

                    cSystem system = new cSystem(guinchoKit);
                    // The index passed is listOfSystems' size before this system is added, which
                    // is the position it will take in the list.
                    system.initWithNewSystem(name, appData.listOfSystems.size(), tempFrame, appData);
                    system.changeDBsystemID(DBsystemID);

                    // add defaults to system

                    appData.delegate.readDefaultsFromSystem(system.DBsystemID);

                    system.isMetric = appData.isMetric;
                    // RTCheck
                    system.activityDetectedRead = appData.activityDetectedRead;
                    system.buoyOutOfWaterRead = appData.buoyOutOfWaterRead;

                    system.createSystemAlarms();

                    // The system is added before its sensors are parsed, and the sensors are then
                    // attached through the system reference.
                    appData.listOfSystems.add(system);

                    //Sensors
                    int countSensors = Integer.parseInt(lines.get(pos));
                    pos += sensorChangingPageSize;

                    CGRect tempFrameSensor = new CGRect();
                    tempFrameSensor.CGRectMake(0.0, 0.0,
                            guinchoKit.screenWidth, guinchoKit.convertCmToPixels(appData.menusHeigth));

                    int counter = 0;
                    int forCount;

                    // The loop steps by 3 up to countSensors*3, so it runs once per sensor. For
                    // example, 4 sensors give k = 0, 3, 6, 9, and pos also moves 3 lines each
                    // time.
                    forCount = countSensors * sensorPartialSize;

                    for (int k = 0; k < forCount; k += sensorPartialSize) {

                        String sensorId = lines.get(pos);
                        String sensorType = lines.get(pos + 1);
                        String sensorOrigin = lines.get(pos + 2);

                        cSensor sensor = new cSensor(guinchoKit);
                        // The origin line must be an integer. A value of 1 later puts the sensor
                        // in the buoy group in orderSensors.
                        sensor.initWithNewSensor(sensorId, sensorType, Integer.parseInt(sensorOrigin), tempFrameSensor, appData, counter);
                        counter++;

                        sensor.initParameters();

                        // add sensor calibrations to sensor
                        appData.delegate.readSensorFromDefaults(sensor);
                        sensor.getLastMeasure();

                        system.listOfSensors.add(sensor);

                        pos += sensorPartialSize;
                    }

                    // Runs once all of this system's sensors are added, so the buoy/gateway counts
                    // cover the whole list.
                    orderSensors(system);
                }

                // RTCheck
                for (int t = 0; t < countSystems; t++) {

                    // In this section the system is found by its DB ID through the delegate, not
                    // by position. Activity flag 1 becomes true, and any other number becomes
                    // false.
                    int bdsystemID = Integer.parseInt(lines.get(pos));
                    cSystem systemAux = appData.delegate.getcSystemBySystemID(bdsystemID);
                    pos += sensorChangingPageSize;

                    int activityDetectedx = Integer.parseInt(lines.get(pos));
                    if (activityDetectedx == 1) systemAux.activityDetectedRead = true;
                    else systemAux.activityDetectedRead = false;

                    // RTCheck Save to defaults
                    appData.delegate.saveToDefaults(AppData.SAVE_ACTIVITY_DETECTED, systemAux.DBsystemID);

                    pos += sensorChangingPageSize;
                }

                // System Options
                for (int t = 0; t < countSystems; t++) {

                    // Options are matched to systems by position t, but they are applied only if
                    // the DB ID read matches. createSystemOptions runs for every system whether or
                    // not the ID matched.
                    cSystem systemAux = appData.listOfSystems.get(t);

                    int bdsystemID = Integer.parseInt(lines.get(pos));
                    pos += sensorChangingPageSize;

                    int type = Integer.parseInt(lines.get(pos));
                    pos += sensorChangingPageSize;

                    // appData's pool area, water volume and salt flag are overwritten on every
                    // pass, so afterwards they hold the values of the last system in the reply.
                    appData.poolAreaRead = lines.get(pos);
                    pos += sensorChangingPageSize;

                    appData.waterVolumeRead = lines.get(pos);
                    pos += sensorChangingPageSize;

                    int isSaltx = Integer.parseInt(lines.get(pos));
                    // The salt flag is read as an integer: 1 means salt, and any other number
                    // means not salt.
                    if (isSaltx == 1) appData.isSalt = true;
                    else appData.isSalt = false;

                    if (systemAux.DBsystemID == bdsystemID) {

                        systemAux.type = type;
                        systemAux.waterVolumeRead = appData.waterVolumeRead;
                        systemAux.poolAreaRead = appData.poolAreaRead;
                        systemAux.isSalt = appData.isSalt;
                    }

                    // Steps past the salt line to the next system's ID.
                    pos += sensorChangingPageSize;

                    systemAux.createSystemOptions();
                }

                // Location
                for (int t = 0; t < countSystems; t++) {

                    cSystem systemAux = appData.listOfSystems.get(t);

                    // The ID is read only to advance pos. Latitude and longitude go to the system
                    // at the same position, as text without parsing.
                    int bdsystemID = Integer.parseInt(lines.get(pos));
                    pos += sensorChangingPageSize;

                    systemAux.latitude = lines.get(pos);
                    pos += sensorChangingPageSize;

                    systemAux.longitude = lines.get(pos);
                    pos += sensorChangingPageSize;
                }

                // Reached only after every section has parsed. An exception before this point
                // leaves finished false and propagates.
                finished = true;
            }
        } else {

            switch (currentParsingMode) {

                // The body of a token reply is not examined.
                case AppData.P_SAVE_TOKEN: //FINISHED_TOKEN

                    finished = true;
                    break;
                case AppData.P_GATEWAY_COMMUNUCATION: //FINISH_PARSE_GATEWAY_COMMUNUCATION

                    // Only the first line is kept. finished is not changed in this mode.
                    serviceResponse = lines.get(0);

                    break;
                case AppData.P_UPDATE_PARAMETERS: ///FINISHED_PARSE_UPDATE_PARAMETERS

                    String response = lines.get(0);
                    String name, codename, unit;
                    double pL00, pL05, pL10, pL95, pL90, pL100, Amplitude, Squash;
                    int IID;

                    if (response.equals("OK")) {

                        int pos = 1;
                        int countSensorTypeCalibration = Integer.parseInt(lines.get(pos));

                        pos++;

                        for (int g = 0; g < countSensorTypeCalibration; g++) {

                            IID = Integer.parseInt(lines.get(pos));
                            pos++;
                            name = lines.get(pos);
                            pos++;
                            unit = lines.get(pos);
                            pos++;
                            codename = lines.get(pos);
                            pos++;
                            // The value is discarded, but pos still moves past it, and a line that
                            // is not an integer still throws here.
                            Integer.parseInt(lines.get(pos));
                            pos++;

                            pL00 = Double.parseDouble(lines.get(pos));
                            pos++;
                            pL05 = Double.parseDouble(lines.get(pos));
                            pos++;
                            pL10 = Double.parseDouble(lines.get(pos));
                            pos++;

                            pL95 = Double.parseDouble(lines.get(pos));
                            pos++;
                            pL90 = Double.parseDouble(lines.get(pos));
                            pos++;
                            pL100 = Double.parseDouble(lines.get(pos));
                            pos++;

                            Amplitude = Double.parseDouble(lines.get(pos));
                            pos++;
                            Squash = Double.parseDouble(lines.get(pos));
                            pos++;

                            cSensorType sensorType;

                            // Linear search over the sensor types. Only the first type with a
                            // matching ID is updated. An ID with no match is skipped after its 13
                            // lines are read.
                            for (int p = 0; p < appData.listOfSensorTypes.size(); p++) {

                                sensorType = appData.listOfSensorTypes.get(p);

                                if (sensorType.iSensorTypeID == IID) {

                                    // The arguments are passed in the order they were read, with
                                    // the 95 value before the 90 value.
                                    sensorType.updateParametersWithTypicalMinScaleImperial(pL00, pL05, pL10, pL95, pL90, pL100, Amplitude, Squash);
                                    break;

                                }
                            }
                        }
                    }

                    // Set even when the first line is not "OK", so a refused update still lets the
                    // login chain go on to the token save.
                    finished = true;
                    break;
            }
        }

    }

    /**
     * Regroups the system's sensors so that those with origin 1 (buoy) come first and all others
     * (gateway) follow, keeping their relative order, then renumbers sensorIndex to each sensor's
     * new position. For example, origins [2,1,1,3] become [1,1,2,3], with firstGatewaySensorIndex
     * 2, two buoy sensors and two gateway sensors.
     */
    private void orderSensors(cSystem system) {

        ArrayList<cSensor> listOfBuoySensors = new ArrayList<>();
        ArrayList<cSensor> listOfGatewaySensors = new ArrayList<>();

        int contSensor;
        cSensor sensor;
        for (contSensor = 0; contSensor < system.listOfSensors.size(); contSensor++) {
            sensor = system.listOfSensors.get(contSensor);
            if (sensor.sensorOrigin == 1) listOfBuoySensors.add(sensor);
            else listOfGatewaySensors.add(sensor);
        }

        // Clearing is safe here because the two temporary lists still hold every sensor reference.
        if (system.listOfSensors.size() > 0) system.listOfSensors.clear();
        system.listOfSensors.addAll(listOfBuoySensors);
        system.listOfSensors.addAll(listOfGatewaySensors);

        // Gateway sensors start right after the buoy sensors, so their first index equals the
        // number of buoy sensors.
        system.firstGatewaySensorIndex = listOfBuoySensors.size();
        system.numberOfBuoySensors = listOfBuoySensors.size();
        system.numberOfGatewaySensors = listOfGatewaySensors.size();

        for (contSensor = 0; contSensor < system.listOfSensors.size(); contSensor++) {
            sensor = system.listOfSensors.get(contSensor);
            sensor.sensorIndex = contSensor;
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the calling thread, so this should run on the
     * main thread. Worker messages are then handled there, which lets the screen calls below run
     * on that thread.
     */
    void createClassHandler() {

        handler = new Handler() {
            public void handleMessage(Message msg) {

                // The value is read from the "service" key of the message Bundle. If the key is
                // missing, getInt returns 0, which matches no case.
                int action = msg.getData().getInt("service");
                CountDownTimer newTimer;

                switch (action) {

                    case FINISH_LOGIN:
                        // On a valid login, the login screen goes on to the parameter update, and
                        // SETUP goes straight to the success screen. On an invalid login, only the
                        // login screen reacts.
                        if (finished) {

                            if (screenView == AppData.LOGIN_SCREEN) updateSensorTypeParameterService();
                            if (screenView == AppData.SETUP) appData.setupScreenView.goToSucessfullyScreen();

                        } else {

                            if (screenView == AppData.LOGIN_SCREEN) {
                                // process login screen view
                                appData.endWaitingScreenOnView(appData.loginScreenView.cView);
                                appData.loginScreenView.presentAlertMessage("Login", "Invalid Login.");

                                // When the login was automatic, the user is marked as logged out
                                // and the login view reloads, so the user is not stuck retrying
                                // automatically.
                                if (appData.appInAutoLogin) {
                                    appData.userDidLogout = true;
                                    //Update options auto login.
                                    appData.loginScreenView.viewDidLoad();
                                }
                            }
                        }

                        break;
                    case FINISH_P_UPDATE_PARAMETERS:

                        // Continues the login chain. The token save posts FINISH_TOKEN whether it
                        // succeeds or fails.
                        checkToSaveTokenService();
                        break;
                    case FINISH_TOKEN:

                        // True only if the token request returned 200 and was parsed. A request
                        // that throws leaves it false and leads to the alert below.
                        if (finished) {

                            // finish processing login screen view
                            appData.endWaitingScreenOnView(appData.loginScreenView.cView);

                            // store login data
                            SharedPreferences dataToSave = appData.delegate.getSharedPreferences("cFloatEntry", 0);
                            SharedPreferences.Editor editor = dataToSave.edit();
                            editor.putString("lastLoggedUser", appData.currentUser);
                            editor.apply();
                            appData.lastSucessfullLogin = appData.currentUser;

                            editor.putString("lastLoggedPass", appData.currentPassword);
                            // apply writes the editor's pending changes asynchronously. Because
                            // the same editor is used, this second call also carries the user
                            // name.
                            editor.apply();
                            appData.lastSucessfullPass = appData.currentPassword;

                            appData.loginScreenView.goToWelcomeScreen();

                        } else {
                            appData.endWaitingScreenOnView(appData.loginScreenView.cView);
                            appData.loginScreenView.presentAlertMessage("Login", "No connection with service.\nPlease try again later.");
                        }

                        break;
                    case GOT_ERROR:
                        // Errors are shown only on the login screen. On SETUP nothing is
                        // displayed.
                        if (screenView == AppData.LOGIN_SCREEN)
                            appData.loginScreenView.presentErrorMessage();
                        break;
                    case FINISH_RECONFIGURE_GATEWAY_COMMUNICATION:

                        // Only the exact text "NOK" triggers a retry, and any other first line
                        // finishes the reconfigure step. Starting from 0, the first 12 "NOK"
                        // replies each schedule a retry, and the 13th shows the error and returns
                        // to the login screen.
                        if (serviceResponse.equals("NOK")) {

                            gatewayCommunicationCount++;

                            if (gatewayCommunicationCount > 12) {

                                appData.reconfigureScreenView.presentAlertMessage("Error", "Could not reconfigure system.");
                                appData.reconfigureScreenView.waitingDots = false;
                                appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.RECONFIGURE_SCREEN);

                            } else {

                                // Waits 10,000 ms and ignores the 1,000 ms ticks. It is created
                                // here on the handler's thread, and when it finishes it starts the
                                // next check on a new worker thread.
                                newTimer = new CountDownTimer(10000, 1000) {

                                    public void onFinish() {

                                        Runnable runnable = new Runnable() {
                                            public void run() {

                                                try {

                                                    // The mode is set again because another request may
                                                    // have changed the shared mode in the meantime.
                                                    currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                                                    checkForGatewayCommunication();

                                                } catch (Exception e) {

                                                    Log.d("MYTAG", "Exception --->" + e);
                                                    Message gatewayex = new Message();
                                                    Bundle data = new Bundle();
                                                    data.putInt("service", COMMUNICATION_GOT_ERROR);
                                                    gatewayex.setData(data);
                                                    handler.sendMessage(gatewayex);
                                                }
                                            }
                                        };
                                        new Thread(runnable).start();

                                    }

                                    public void onTick(long millisUntilFinished) {
                                    }
                                };
                                newTimer.start();

                            }
                        } else {

                            appData.reconfigureScreenView.waitingDots = false;
                            appData.reconfigureScreenView.goToFinishStep();

                        }

                        break;
                    case COMMUNICATION_GOT_ERROR:

                        // Only the setup-check and reconfigure screens retry after a communication
                        // error. For any other screen code the error is ignored.
                        switch (screenView) {

                            case AppData.SETUP_CHECK_GATEWAY_COMMUNICATION:

                                // Errors and "NOK" replies share one counter, so together they
                                // count toward the limit of 12.
                                gatewayCommunicationCount++;
                                if (gatewayCommunicationCount > 12) {

                                    appData.setupScreenView.presentAlertMessage("Error", "Could not create system.");
                                    appData.setupScreenView.waitingDots = false;
                                    appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETUP);

                                } else {

                                    newTimer = new CountDownTimer(10000, 1000) {

                                        public void onFinish() {

                                            Runnable runnable = new Runnable() {
                                                public void run() {

                                                    try {

                                                        currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                                                        checkForGatewayCommunication();

                                                    } catch (Exception e) {

                                                        Log.d("MYTAG", "Exception --->" + e);
                                                        Message gatewayex = new Message();
                                                        Bundle data = new Bundle();
                                                        data.putInt("service", COMMUNICATION_GOT_ERROR);
                                                        gatewayex.setData(data);
                                                        handler.sendMessage(gatewayex);
                                                    }
                                                }
                                            };
                                            new Thread(runnable).start();

                                        }

                                        public void onTick(long millisUntilFinished) {
                                        }
                                    };
                                    newTimer.start();

                                }
                                break;
                            case AppData.RECONFIGURE_SCREEN:
                                gatewayCommunicationCount++;

                                if (gatewayCommunicationCount > 12) {

                                    appData.reconfigureScreenView.presentAlertMessage("Error", "Could not reconfigure system.");
                                    appData.reconfigureScreenView.waitingDots = false;
                                    appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.RECONFIGURE_SCREEN);

                                } else {

                                    newTimer = new CountDownTimer(10000, 1000) {

                                        public void onFinish() {

                                            Runnable runnable = new Runnable() {
                                                public void run() {

                                                    try {

                                                        currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                                                        checkForGatewayCommunication();

                                                    } catch (Exception e) {

                                                        Log.d("MYTAG", "Exception --->" + e);
                                                        Message gatewayex = new Message();
                                                        Bundle data = new Bundle();
                                                        data.putInt("service", COMMUNICATION_GOT_ERROR);
                                                        gatewayex.setData(data);
                                                        handler.sendMessage(gatewayex);
                                                    }
                                                }
                                            };
                                            new Thread(runnable).start();

                                        }

                                        public void onTick(long millisUntilFinished) {
                                        }
                                    };
                                    newTimer.start();

                                }

                                break;
                        }


                        break;
                    case FINISH_P_GATEWAY_COMMUNUCATION:

                        // An empty reply cannot reach this point, because parsing it would throw
                        // and post COMMUNICATION_GOT_ERROR instead.
                        if (serviceResponse.equals("NOK")) {

                            gatewayCommunicationCount++;

                            if (gatewayCommunicationCount > 12) {

                                // After the limit, where the user is sent depends on whether the
                                // system was being added during account creation or from settings.
                                // Any other typeOfSystemAdding value leaves the screen as it is.
                                switch (appData.typeOfSystemAdding) {
                                    case AppData.ADDING_SYSTEM_FROM_CREATE:
                                        appData.setupScreenView.presentAlertMessage("Error", "Could not create system.");
                                        appData.setupScreenView.waitingDots = false;
                                        appData.delegate.changeToNewScreen(AppData.LOGIN_SCREEN, AppData.SETUP);
                                        break;
                                    case AppData.ADDING_SYSTEM_FROM_SETTINGS:
                                        appData.setupScreenView.presentAlertMessage("Error", "Could add system.");
                                        appData.setupScreenView.waitingDots = false;
                                        // Flags the settings screen that it was reached from setup
                                        // before switching to it.
                                        appData.cameFromSetup = true;
                                        appData.delegate.changeToNewScreen(AppData.SETTINGS_SCREEN, AppData.SETUP);
                                        break;
                                }

                            } else {

                                newTimer = new CountDownTimer(10000, 1000) {

                                    public void onFinish() {

                                        Runnable runnable = new Runnable() {
                                            public void run() {

                                                try {

                                                    currentParsingMode = AppData.P_GATEWAY_COMMUNUCATION;
                                                    checkForGatewayCommunication();

                                                } catch (Exception e) {

                                                    Log.d("MYTAG", "Exception --->" + e);
                                                    Message gatewayex = new Message();
                                                    Bundle data = new Bundle();
                                                    data.putInt("service", COMMUNICATION_GOT_ERROR);
                                                    gatewayex.setData(data);
                                                    handler.sendMessage(gatewayex);
                                                }
                                            }
                                        };
                                        new Thread(runnable).start();

                                    }

                                    public void onTick(long millisUntilFinished) {
                                    }
                                };
                                newTimer.start();
                            }

                        } else {
                        // Any reply other than "NOK" means the gateway answered. The waiting dots
                        // stop, and the next step depends on how the system was being added.
                        appData.setupScreenView.waitingDots = false;

                            switch (appData.typeOfSystemAdding) {
                                case AppData.ADDING_SYSTEM_FROM_CREATE:
                                    appData.setupScreenView.callCreateNewAccountToDB();
                                    break;
                                case AppData.ADDING_SYSTEM_FROM_SETTINGS:
                                    appData.setupScreenView.callcreateAnotherSystem();
                                    break;
                            }
                        }

                        break;
                }

            }
        };
    }
}
