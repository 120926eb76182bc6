/*
 * Stand-in for the Google Sign-In screen of Play services, which is not on this device: answers the
 * sign-in intent the activity started with the device's first account (RESULT_OK), or
 * RESULT_CANCELED when there is none or the user closes the sheet.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import org.robolectric.shadows.ShadowActivity;

import java.util.HashSet;

public final class GoogleSignInStandIn {

    private GoogleSignInStandIn() {
    }

    public static void answer(Activity activity) {
        String serverClientId = activity.getString(activity.getResources()
                .getIdentifier("google_server_client_id", "string", activity.getPackageName()));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        DeviceAccounts.Account account;
        synchronized (DeviceAccounts.class) {
            account = DeviceAccounts.accounts.isEmpty() ? null : DeviceAccounts.accounts.get(0);
        }
        if (account == null || DeviceAccounts.userClosesSheet) {
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            return;
        }
        DeviceAccounts.authorized.add(account.id);
        GoogleSignInAccount signedIn = GoogleSignInAccount.zaa(account.id, DeviceAccounts.idToken(account, serverClientId),
                account.email, account.displayName, null, null, account.photoUrl == null ? null : Uri.parse(account.photoUrl),
                System.currentTimeMillis() / 1000 + 3600, account.id, new HashSet<Scope>());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", signedIn));
    }
}
