// Stand-in for Google Sign-In's GoogleSignIn: no account until the user picks one on the sign-in screen
// (a test plays that with pickAccount); the signed-in account is kept in the app's preferences until sign-out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {
    static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final String EXTRA_EMAIL = "email";
    private static final String EXTRA_NAME = "displayName";
    /** Status code: the user left the sign-in screen without picking an account. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context.getApplicationContext(), options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = store(context);
        String email = sp.getString(EXTRA_EMAIL, null);
        if (email == null) return null;
        Set<String> scopes = sp.getStringSet(EXTRA_SCOPES, new HashSet<>());
        return new GoogleSignInAccount(email, sp.getString(EXTRA_NAME, ""), scopes.toArray(new String[0]), null);
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        return account != null && account.grants(scopes);
    }

    /**
     * The user's choice on the sign-in screen that signInIntent opened: the account is signed in with the
     * scopes asked for, and the returned intent is the screen's result data.
     */
    public static Intent pickAccount(Context context, Intent signInIntent, String email, String displayName) {
        String[] scopes = signInIntent.getStringArrayExtra(EXTRA_SCOPES);
        Set<String> granted = new HashSet<>();
        for (String scope : scopes) granted.add(scope);
        store(context).edit().putString(EXTRA_EMAIL, email).putString(EXTRA_NAME, displayName)
                .putStringSet(EXTRA_SCOPES, granted).apply();
        return new Intent().putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_NAME, displayName)
                .putExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_ID_TOKEN, idToken(signInIntent.getStringExtra(EXTRA_SERVER_CLIENT_ID), email));
    }

    /**
     * The ID token for the app's server when the sign-in requested one, else null: a JWT naming the server
     * client id (aud) and the account's email, unsigned here since there is no Google key.
     */
    static String idToken(String serverClientId, String email) {
        if (serverClientId == null) return null;
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String header = "{\"alg\":\"none\"}";
        String payload = "{\"aud\":" + JSONObject.quote(serverClientId) + ",\"email\":" + JSONObject.quote(email) + "}";
        return base64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** The account in the sign-in screen's result data, or an ApiException when the user backed out. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME), data.getStringArrayExtra(EXTRA_SCOPES),
                data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
