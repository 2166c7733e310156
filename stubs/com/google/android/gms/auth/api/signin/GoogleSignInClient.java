// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in screen's intent, silent sign-in and sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    /** Status code: the app must sign in with the sign-in screen first. */
    static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Scope[] scopes = options.getScopeArray();
        String[] uris = new String[scopes.length];
        for (int i = 0; i < scopes.length; i++) uris[i] = scopes[i].getScopeUri();
        return new Intent(GoogleSignIn.SIGN_IN_ACTION).putExtra(GoogleSignIn.EXTRA_SCOPES, uris)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
    }

    /** Succeeds only when an earlier sign-in granted every scope that these options ask for. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (GoogleSignIn.hasPermissions(account, options.getScopeArray())) {
            return Tasks.forResult(new GoogleSignInAccount(account.getEmail(), account.getDisplayName(),
                    account.scopes, GoogleSignIn.idToken(options.serverClientId, account.getEmail())));
        }
        return Tasks.forException(new ApiException(SIGN_IN_REQUIRED));
    }

    public Task<Void> signOut() {
        GoogleSignIn.store(context).edit().clear().apply();
        return Tasks.forResult(null);
    }
}
