/*
 * When the instance ID service reports a token refresh, this reads the current token from
 * FirebaseInstanceId and passes it to sendRegistrationToServer.
 */
package cec.cfloat.Notifications;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseIDService extends FirebaseInstanceIdService {

    private static final String TAG = "FirebaseIDService";

    /**
     * The Firebase service calls this whenever the token changes, so the token read inside
     * reflects the refresh.
     */
    @Override
    public void onTokenRefresh() {
        //Get updated InstanceID token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {}
}
