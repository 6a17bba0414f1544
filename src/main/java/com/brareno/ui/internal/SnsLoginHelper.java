/*
 * Starts social-network login screens for a given SnsService and routes their results to follow-up
 * screens. openSnsLogin and openSnsLoginEx pick a login activity class for the service and start
 * it for a result, passing the service name as the "SNS" extra. handleActivityResult must then be
 * called from the caller's onActivityResult. For the two request codes it checks, it reads an
 * "SNS" extra from the returned intent and opens either a post screen or a friend screen through
 * UIHelper.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public class SnsLoginHelper {
    ////////////////////////////////////////////////////
    //// handle result
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity act, SnsLoginListener listener) {
        // Returns true for either checked request code even when the result is not OK or no
        // service comes back, so the caller treats the result as consumed; any other code returns
        // false.
        boolean handled = false;
        if (requestCode == 1123403 ||
                requestCode == 1123401) {
            if (resultCode == Activity.RESULT_OK) {
                SnsService svc = null;
                // A result with no extras bundle leaves svc null, and no follow-up screen opens.
                if (data.getExtras() != null) {
                    svc = (SnsService) data.getExtras().get("SNS");
                }
                if (svc != null) {
                    switch (requestCode) {
                        case 1123401:
                            UIHelper.openSnsPost(act, svc, listener);
                            break;
                        case 1123403:
                            UIHelper.openSnsFriend(act, svc, listener);
                            break;
                    }
                }
            }
            handled = true;
        }
        return handled;
    }



    /**
     * KAIXIN and WEIBO share one login screen; a service not matched by the switch leaves clazz
     * null, and nothing is started.
     */
    public static void openSnsLogin(Activity act, SnsService svc, int reqCode) {
        Class clazz = null;
        switch (svc) {
            case FB:
                clazz = PPFbLogin.class;
                break;
            case TWT:
                clazz = PPTwtLogin.class;
                break;
            case KAIXIN:
            case WEIBO:
                clazz = PPChineseSnsLogin.class;
                break;
        }

        if (clazz != null) {
            Intent intent = new Intent(act, clazz);
            intent.putExtra("SNS", svc.name());
            act.startActivityForResult(intent, reqCode);
        }
    }
    /**
     * Only FB and TWT start a screen here; unlike openSnsLogin, the intent also carries
     * "SNS_LOGIN_REGISTER" set to "login".
     */
    public static void openSnsLoginEx(Activity act, SnsService svc, int reqCode) {
        Class clazz = null;
        switch (svc) {
            case FB:
                clazz = PPFbLogin.class;
                break;
            case TWT:
                clazz = PPTwtLogin.class;
                break;
        }

        if (clazz != null) {
            Intent intent = new Intent(act, clazz);
            intent.putExtra("SNS", svc.name());
            intent.putExtra("SNS_LOGIN_REGISTER", "login");
            act.startActivityForResult(intent, reqCode);
        }
    }
}
