/*
 * Stand-in for the Google credential provider of Play services, which is not on this device. Named
 * by the host manifest; answers a Google-id request from DeviceAccounts: the first account it may
 * offer (with filter-by-authorized-accounts, only those that signed in before), or
 * NoCredentialException; a closed sheet is GetCredentialCancellationException.
 */
package standin;

import android.content.Context;
import android.net.Uri;
import android.os.CancellationSignal;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class CredentialProviderStandIn implements CredentialProvider {
    static final String TAG = "CredentialProvider";

    public CredentialProviderStandIn(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        return DeviceAccounts.credentialSupport;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        // The cancellation signal is ignored, and only the first Google option in the request gets
        // an answer. No sheet is shown: the first offered account is chosen at once, where
        // Google's provider lets the user pick.
        for (CredentialOption option : request.getCredentialOptions()) {
            String audience;
            boolean filter = false;
            if (option instanceof GetGoogleIdOption) {
                audience = ((GetGoogleIdOption) option).getServerClientId();
                filter = ((GetGoogleIdOption) option).getFilterByAuthorizedAccounts();
            } else if (option instanceof GetSignInWithGoogleOption) {
                audience = ((GetSignInWithGoogleOption) option).getServerClientId();
            } else {
                continue;
            }
            List<DeviceAccounts.Account> offered = new ArrayList<>();
            synchronized (DeviceAccounts.class) {
                for (DeviceAccounts.Account account : DeviceAccounts.accounts) {
                    if (!filter || DeviceAccounts.authorized.contains(account.id)) {
                        offered.add(account);
                    }
                }
            }
            Log.i(TAG, "getCredential filterByAuthorizedAccounts=" + filter + " offers " + offered.size());
            if (offered.isEmpty()) {
                executor.execute(() -> callback.onError(new NoCredentialException("no Google account to offer")));
            } else if (DeviceAccounts.userClosesSheet) {
                executor.execute(() -> callback.onError(new GetCredentialCancellationException("the user closed the sheet")));
            } else {
                DeviceAccounts.Account account = offered.get(0);
                DeviceAccounts.authorized.add(account.id);
                GoogleIdTokenCredential credential = new GoogleIdTokenCredential.Builder().setId(account.email)
                        .setIdToken(DeviceAccounts.idToken(account, audience)).setDisplayName(account.displayName)
                        .setProfilePictureUri(account.photoUrl == null ? null : Uri.parse(account.photoUrl)).build();
                executor.execute(() -> callback.onResult(new GetCredentialResponse(credential)));
            }
            return;
        }
        executor.execute(() -> callback.onError(new NoCredentialException("no Google option in the request")));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("this provider only signs in")));
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        Log.i(TAG, "clearCredentialState");
        executor.execute(() -> callback.onResult(null));
    }
}
