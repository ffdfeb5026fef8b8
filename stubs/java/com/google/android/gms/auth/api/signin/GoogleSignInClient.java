package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (play-services-auth, a sign-in service, which keeps a plain
 * stand-in here), with only the members the app calls. No account is ever signed in: a silent
 * sign-in fails with SIGN_IN_REQUIRED, and the sign-in intent names the Google sign-in screen,
 * which no app here answers.
 */
public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /** The intent of the Google sign-in screen; its result goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /** Signs in the account last used without a screen; fails, as no account is signed in. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /** Forgets the signed-in account; there is none, so it completes at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
