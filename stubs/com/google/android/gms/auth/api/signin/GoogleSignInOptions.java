// Stand-in for Google Sign-In's GoogleSignInOptions: the scopes that a sign-in asks for, and the server client id
// that an ID token is requested for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the requested scopes in insertion order without duplicates, plus the server client id; a
 * Builder starts from existing options and adds to them.
 */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN =
            new GoogleSignInOptions(Collections.singleton(new Scope("profile")), null);

    private final Set<Scope> scopes;
    final String serverClientId;

    private GoogleSignInOptions(Set<Scope> scopes, String serverClientId) {
        this.scopes = scopes;
        this.serverClientId = serverClientId;
    }

    public Scope[] getScopeArray() {
        return scopes.toArray(new Scope[0]);
    }

    public static final class Builder {
        private final Set<Scope> scopes;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            scopes = new LinkedHashSet<>(options.scopes);
            serverClientId = options.serverClientId;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            scopes.add(new Scope("email"));
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... more) {
            scopes.add(scope);
            scopes.addAll(Arrays.asList(more));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(scopes, serverClientId);
        }
    }
}
