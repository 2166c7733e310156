// Stand-in for Google Sign-In's GoogleSignInAccount: the account that the user picked, with the scopes granted to it.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    final String[] scopes;
    private final String idToken;

    GoogleSignInAccount(String email, String displayName, String[] scopes, String idToken) {
        this.email = email;
        this.displayName = displayName;
        this.scopes = scopes;
        this.idToken = idToken;
    }

    boolean grants(Scope[] wanted) {
        Set<String> granted = new HashSet<>(Arrays.asList(scopes));
        for (Scope scope : wanted) {
            if (!granted.contains(scope.getScopeUri())) return false;
        }
        return true;
    }

    /** A stable id made from the email address. */
    public String getId() {
        return Long.toString(email.hashCode() & 0xffffffffL);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Null when the sign-in requested no ID token. */
    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        // Always null in this stub; the real account gives the profile photo's URL when it has
        // one.
        return null;
    }

    public Account getAccount() {
        return new Account(email, "com.google");
    }

    /** No server auth code was requested. */
    public String getServerAuthCode() {
        return null;
    }

    public String getFamilyName() {
        int space = displayName.lastIndexOf(' ');
        return space < 0 ? null : displayName.substring(space + 1);
    }
}
