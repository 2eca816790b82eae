/*
 * Application class that starts Firebase, the database handed to Manager, and the Facebook SDK at
 * launch. It exposes itself through the static app field for code that has no Context. It also
 * holds in-memory session state: the FirebaseAuth handle, a password and two access flags.
 * setPassword stores a password and clears access, and isPassword then grants full access on a
 * match. logout clears both flags and signs out of Firebase, Google and Facebook.
 */
package com.renravex.questionizer;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

public class Questionizer extends Application {

    private FirebaseAuth mAuth;

    public static Questionizer app;
    private boolean access_full = false;
    private boolean buttonAccess = false;
    private String password;

    public void onCreate(){
        super.onCreate();
        // Set first so code run during the steps below, and afterwards, can reach the application
        // through Questionizer.app.
        app = Questionizer.this;

        // Each step is guarded on its own, so one failure does not skip the later steps.
        // mAuth may still be null if Firebase itself fails to start.
        try {
            FirebaseApp.initializeApp(Questionizer.this);
        } catch (Exception e){}
        try {
            mAuth = FirebaseAuth.getInstance();
            // Makes Firebase Auth use the app's locale for messages it sends, such as verification
            // emails.
            mAuth.useAppLanguage();
        } catch (Exception e){}
        try {
            Manager.getManager().setDatabase(FirebaseDatabase.getInstance());
        } catch (Exception e){}
        try {
            FacebookSdk.fullyInitialize();
            AppEventsLogger.activateApp(this);
        } catch (Exception e){}

    }

    public FirebaseAuth getmAuth() {
        return mAuth;
    }

    public void setmAuth(FirebaseAuth mAuth) {
        this.mAuth = mAuth;
    }

    public boolean isPassword(String pass){
        if (password != null){
            if (password.length() > 3) {
                // Example: stored "abcd" with pass "abcd" gives true, while stored "abc" gives
                // false for any pass; a wrong attempt also revokes access granted earlier.
                access_full = password.equals(pass);
            } else {
                access_full = false;
            }
        } else {
            access_full = false;
        }

        return access_full;
    }

    public void logout(){
        try {
            // Flags are cleared before any sign-out call, so they end false even if a sign-out
            // below throws.
            access_full = false;
            buttonAccess = false;
            mAuth.signOut();

            // CERRAR SESIÓN GOOGLE
            try {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build();

                GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(Questionizer.app, gso);
                mGoogleSignInClient.silentSignIn();
                mGoogleSignInClient.signOut();
            } catch (Exception e){
            }

            LoginManager.getInstance().logOut();

        } catch (Exception e){}
    }

    public void setPassword(String password) {
        this.password = password;
        // A new password revokes full access until isPassword matches it again.
        access_full = false;

        try{
            // Refreshes downloaded data only when Manager already has a server download object.
            if (Manager.getManager().getServerDownload() != null){
                Manager.getManager().getServerDownload().updateData();
            }
        } catch (Exception e){}
    }

    public boolean isAccess_full() {
        return access_full;
    }

    public boolean isButtonAccess() {
        return buttonAccess;
    }

    public void setButtonAccess(boolean buttonAccess) {
        this.buttonAccess = buttonAccess;
    }

    public Context getContext() {
        return Questionizer.this;
    }
}
