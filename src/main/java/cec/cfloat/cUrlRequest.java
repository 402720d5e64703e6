/*
 * Asks the server for the latest firmware of a gateway or buoy and records whether the equipment
 * needs an update and which file to fetch. One of the three initWithAppData overloads must run
 * first: it stores appData, picks the screen to notify and creates a Handler bound to the calling
 * thread's Looper. checkLastVersion then makes a blocking HTTPS request, parses the line-based
 * reply and posts FINISHED_SERVICE to that handler. On its own thread the handler copies the
 * result into appData.currentFwUpgradeSystem and calls checkNext on the screen, or shows an alert
 * when no reply was parsed.
 */
package cec.cfloat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

class cUrlRequest {
    /**
     * Set false when a request starts and true only after a reply is parsed. The handler reads it
     * to choose between success and the alert, then resets it to false.
     */
    Boolean finished;
    AppData appData;
    gLoginScreen delegate;
    gSettingsOptionScreen delegate2;
    gSettingsScreen delegateSettingsScreen;
    int currentEquipmentType;
    int currentParsingMode;
    String lastVersion;
    String currentVersion;      // versao actual carregada no equipamento
    String updateStatus;
    Boolean gwNeedsUpdate=false;
    Boolean buoyNeedsUpdate=false;
    String gwNewFilename;
    String buoyNewFilename;
    Handler handler;

    void initWithAppData(AppData appDataIn,gLoginScreen loginScreen) {
        appData=appDataIn;
        delegate=loginScreen;
        // new Handler() binds to the Looper of the calling thread, so this must be called on a
        // thread that has one, normally the main thread, where checkNext and the alert then run.
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int service=msg.getData().getInt("service");
                if(service==FINISHED_SERVICE) {
                    if(finished) {
                        compareVersions();
                        delegate.checkNext();
                    } else {
                        presentAlertMessage("MYTAG","No connection with service.\nPlease try again later.");
                    }
                    finished=false;
                }
            }
        };
    }

    /**
     * Works like the login-screen overload but reports to an option screen. Each overload sets
     * only its own delegate, so the handler calls the screen that was passed in.
     */
    void initWithAppData(AppData appDataIn,gSettingsOptionScreen optionScreen) {
        appData=appDataIn;
        delegate2=optionScreen;
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int service=msg.getData().getInt("service");
                if(service==FINISHED_SERVICE) {
                    if(finished) {
                        compareVersions();
                        delegate2.checkNext();
                    } else {
                        presentAlertMessage("MYTAG","No connection with service.\nPlease try again later.");
                    }
                    finished=false;
                }
            }
        };
    }

    void initWithAppData(AppData appDataIn,gSettingsScreen settingsScreen) {
        appData=appDataIn;
        delegateSettingsScreen=settingsScreen;
        handler=new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int service=msg.getData().getInt("service");
                if(service==FINISHED_SERVICE) {
                    if(finished) {
                        compareVersions();
                        delegateSettingsScreen.checkNext();
                    } else {
                        presentAlertMessage("MYTAG","No connection with service.\nPlease try again later.");
                    }
                    finished=false;
                }
            }
        };
    }

    /**
     * Blocking call that must run off the main thread. A non-OK status still posts
     * FINISHED_SERVICE with finished false, which makes the handler show the alert. An IOException
     * from the connection propagates and nothing is posted.
     */
    void checkLastVersion(int eqType,int systemID) throws IOException {
        currentEquipmentType=eqType;
        String urlString=String.format(Locale.getDefault(),appData.mainServer+":"+appData.portNumber+"/"+appData.servletName+
                "/main"+"?s=1009&user="+appData.currentUserID+"&password="+
                "&systemID="+systemID+"&token="+appData.currentToken+"&eqType="+eqType);
        finished=false;
        StringBuilder sb = new StringBuilder();
        URL url = new URL(urlString);
        HttpsURLConnection cUrlConnection = (HttpsURLConnection)url.openConnection();
        if (cUrlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            currentParsingMode=AppData.P_CHECK_VERSIONS;
            BufferedReader br = new BufferedReader(new InputStreamReader(cUrlConnection.getInputStream()), 8192);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
                // lines is not cleared here. connectionDidFinishLoading clears it after parsing,
                // so each completed call leaves it empty for the next.
                lines.add(line);
            }
            br.close();
            connectionDidFinishLoading();
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putInt("service",FINISHED_SERVICE);
            msg.setData(data);
            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.d("MYTAG","Exception -> "+e);
            }
        } else {
            Log.d("MYTAG","Connection NOT OK");
            Message msg=new Message();
            Bundle data=new Bundle();
            data.putInt("service",FINISHED_SERVICE);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    private void connectionDidFinishLoading() {
        if(currentParsingMode== AppData.P_CHECK_VERSIONS) {
            lastVersion=lines.get(0);
            if(lastVersion.equals("NOK")) {
                currentVersion = lines.get(1);
                switch (currentEquipmentType) {
                    case AppData.GATEWAY:
                        break;
                    case AppData.BUOY:
                        break;
                }
            }
            else {
                currentVersion = lines.get(1);
                updateStatus = lines.get(2);
                if (updateStatus.equals("UPDATE")) {
                    switch (currentEquipmentType) {
                        case AppData.GATEWAY:
                            gwNeedsUpdate = true;
                            break;
                        case AppData.BUOY:
                            buoyNeedsUpdate = true;
                            break;
                    }
                } else {
                    switch (currentEquipmentType) {
                        case AppData.GATEWAY:
                            gwNeedsUpdate = false;
                            break;
                        case AppData.BUOY:
                            buoyNeedsUpdate = false;
                            break;
                    }
                }
                if (updateStatus.equals("UPDATE")) {
                    String newFilename = lines.get(3);
                    switch (currentEquipmentType) {
                        case AppData.GATEWAY:
                            gwNewFilename = newFilename;
                            break;
                        case AppData.BUOY:
                            buoyNewFilename = newFilename;
                            break;
                    }
                }
            }
            switch (currentEquipmentType) {
                case AppData.GATEWAY:
                    break;
                case AppData.BUOY:
                    break;
            }
        }
        if(lines.size()>0) lines.clear();
        currentParsingMode= AppData.P_NOT_PARSING;
        finished=true;
    }

    /**
     * Returns the file name for the equipment type checked last. It is null if no UPDATE reply has
     * been seen for that type, and an empty string for a type that is neither gateway nor buoy.
     */
    String getFileName() {
        String fileName="";
        switch(currentEquipmentType) {
            case AppData.GATEWAY:
                fileName=gwNewFilename;
                break;
            case AppData.BUOY:
                fileName=buoyNewFilename;
                break;
        }
        return fileName;
    }

    String getLastVersion() {
        return lastVersion;
    }

    /**
     * Copies the flag and version for the type checked last into appData.currentFwUpgradeSystem,
     * which must be set before the handler runs.
     */
    private void compareVersions() {
        switch(currentEquipmentType) {
            case AppData.GATEWAY:
                appData.currentFwUpgradeSystem.needsGwUpgrade=gwNeedsUpdate;
                appData.currentFwUpgradeSystem.currentGatewayFwVersion=currentVersion;
                if(gwNeedsUpdate) {
                }
                else {
                }
                break;
            case AppData.BUOY:
                appData.currentFwUpgradeSystem.needsBuoyUpgrade=buoyNeedsUpdate;
                appData.currentFwUpgradeSystem.currentBuoyFwVersion=currentVersion;
                if(buoyNeedsUpdate) {
                }
                else {
                }
                break;
        }
    }

    /**
     * Uses appData.delegate as the dialog's context; the single OK button only dismisses it.
     */
    private void presentAlertMessage(String title,String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(appData.delegate).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
        alertDialog.show();
    }

    /**
     * Value stored under the service key of each message this class posts; the handlers ignore any
     * other value.
     */
    static final int FINISHED_SERVICE=1000;

    ArrayList<String> lines=new ArrayList<>();
}
