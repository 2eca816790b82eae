/*
 * Runs the app's sign-in screen: onCreate asks Google Play for an update, and when the check fails
 * or finds no update of the requested type it starts hiloStart. hiloStart reads any Firebase
 * dynamic link, then either sends an already signed-in user straight to MainActivity or reveals
 * the login form and themes it through checkDarkMode and update. The form's buttons open a dialog
 * built by loginUser. In that dialog the user can sign in or register with email and password,
 * request a password reset, or hand off to Google or Facebook sign-in, whose results return
 * through onActivityResult and the Facebook callback. Each successful sign-in from the dialog
 * cancels it, starts MainActivity with the stored deep-link path as the "data" extra when one
 * exists, and finishes this activity. Colors throughout come from Manager.getManager().getTema().
 */
package com.renravex.questionizer.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.InfoLogIn;
import com.renravex.questionizer.ui.MainActivity;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Its state is filled at different times: the screen views in onCreate and in hiloStart's
 * listeners, the dialog views and sign-in clients in loginUser. The methods that touch
 * progressBar_login, linearLayout, alertDialog or callbackManager rely on loginUser having built
 * the dialog first.
 */
public class LogIn extends AppCompatActivity {
    /**
     * Assigned only when the login form is revealed, together with tab, and read by update to
     * install the pager adapter and its tab strip.
     */
    private ViewPager2 mPager2;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private PagerAdapterLogin mPagerAdapter;
    /**
     * Rebuilt by update on each call with nine InfoLogIn pages, so a list passed through setLista
     * is replaced the next time update runs.
     */
    private ArrayList<InfoLogIn> lista;
    private TabLayout tab;
    /**
     * Built in onCreate but started only from checkUpdates' completion listener. Its body only
     * registers the dynamic-link listeners.
     */
    private Thread hiloStart;
    /**
     * The form container, hidden in onCreate and shown once no signed-in user is found.
     * data_progress is the loading area that is hidden at that same moment.
     */
    private LinearLayout data;
    private LinearLayout data_progress;
    /**
     * The Facebook button inside the sign-in dialog. callbackManager receives the forwarded
     * activity results for it.
     */
    private LoginButton loginButton;
    private CallbackManager callbackManager;
    /**
     * Path of the incoming dynamic link, or empty when none was read. Every navigation after
     * sign-in adds it as the "data" extra only when its length is above zero.
     */
    private String download = "";
    /**
     * Request codes handed to startUpdateFlowForResult for the immediate and flexible update
     * flows.
     */
    private int UPDATEINMEDIATE = 250;
    private int UPDATEFLEXIBLE = 350;
    //********************************** Google **************************************
    private SignInButton signInButton;
    /**
     * Built in loginUser with an ID-token request, so the account it returns can be turned into a
     * Firebase credential in handleSignInResult.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code for the Google sign-in intent. onActivityResult matches it to tell that result
     * apart from Facebook's.
     */
    private int RC_SIGN_IN = 46546;
    /**
     * The dialog's form area. It is swapped with progressBar_login while a sign-in request is in
     * flight and restored when the request fails or is cancelled.
     */
    LinearLayout linearLayout;
    /**
     * The dialog currently shown by loginUser. Success paths cancel it before leaving the screen,
     * and bt_cancel closes it.
     */
    private AlertDialog alertDialog;
    private ProgressBar circularProgressbar;
    ProgressBar progressBar_login;
    private Button bt_login;
    private Button bt_logup;
    private TextView lb_appname;
    private TextView lb_policy;
    private TextView lb_policy_link;


    /**
     * Replaces the page list, but update assigns a fresh list before building the adapter, so this
     * value is not what the pager shows after update runs.
     */
    public void setLista(ArrayList<InfoLogIn> lista) {
        this.lista = lista;
    }

    /**
     * Queries Play Core for update information and, depending on type, starts an in-app update
     * flow. Type 1 asks for an immediate update and type 2 for a flexible one. hiloStart is
     * started only when the query fails or the requested kind of update is not both available and
     * allowed. Example: type 1 with an update available but only FLEXIBLE allowed falls into the
     * last else and starts hiloStart.
     */
    public void checkUpdates(int type) {
        try {
            // Built from the application's base context. Any exception thrown while setting up the
            // query is caught below, and nothing is started in that case.
            final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(Questionizer.app.getBaseContext());
            com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnCompleteListener(new com.google.android.play.core.tasks.OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(@NonNull com.google.android.play.core.tasks.Task<AppUpdateInfo> task) {
                    // An unsuccessful query goes to the outer else, so the app still proceeds to
                    // the login flow when the update service cannot be reached.
                    if (task.isSuccessful()) {
                        if (type == 1 && task.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && task.getResult().isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                // Launches the full-screen update flow with this activity as its
                                // host. Its outcome arrives in onActivityResult with request code
                                // 250, and hiloStart is not started on this path.
                                appUpdateManager.startUpdateFlowForResult(task.getResult(), AppUpdateType.IMMEDIATE, LogIn.this, UPDATEINMEDIATE);//AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
                            } catch (IntentSender.SendIntentException e) {
                                // If the flow cannot be launched, the exception is only printed,
                                // and hiloStart is not started here either.
                                e.printStackTrace();
                            }
                        } else if (type == 2 && task.getResult().updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && task.getResult().isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(task.getResult(), AppUpdateType.FLEXIBLE, LogIn.this, UPDATEFLEXIBLE);//AppUpdateInfo appUpdateInfo, int appUpdateType, Activity activity, int requestCode)
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Reached when no update is available or the requested type is not
                            // allowed, so the screen continues to the dynamic-link check.
                            hiloStart.start();
                        }
                    } else {
                        hiloStart.start();
                    }
                }
            });
        } catch (Exception error) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Manager.getManager().setLogIn();
        setContentView(R.layout.activity_log_in);
        // Reads the system night mode into Manager before the theme colors below are applied. It
        // does not call update.
        checkDarkMode2();
        ((CardView) findViewById(R.id.general_card)).setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        circularProgressbar = findViewById(R.id.circularProgressbar);
        data = findViewById(R.id.data);
        data_progress = findViewById(R.id.data_progress);
        // Tints the loading spinner with the theme's button color. SRC_IN keeps the drawable's
        // shape and replaces its color.
        circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);
        // The form stays hidden until hiloStart's listener knows whether a user is already signed
        // in.
        data.setVisibility(View.GONE);
        lb_appname = findViewById(R.id.lb_appname);
        lb_appname.setTextColor(Manager.getManager().getTema().getTexto());
        if (Manager.getManager().getTema().isDark_mode()) {
            lb_appname.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        } else {
            lb_appname.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        // Only registers listeners; the dynamic-link lookup itself is asynchronous, and its
        // results come back in the callbacks below.
        hiloStart = new Thread(new Runnable() {
            @Override
            public void run() {
                // These listeners run on the main thread and stay registered while this activity
                // is stopped, so a result that arrives after onStop is still delivered; once the
                // activity is finishing they do nothing.
                FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        if (isFinishing()) return;
                        // pendingDynamicLinkData is null when the app was not opened from a
                        // dynamic link, so deepLink stays null and download stays empty.
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            // Only the path part of the link is kept. For a link whose path is
                            // /abc, download becomes "/abc".
                            download = deepLink.getPath();
                        }
                        // An already signed-in user skips the form entirely and is forwarded with
                        // the link path, if any.
                        if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                            Intent intent = new Intent(LogIn.this, MainActivity.class);
                            if (deepLink != null) {
                                intent.putExtra("data", download);
                            }
                            startActivity(intent);
                            finish();
                        } else {
                            // No user is signed in: the form is revealed and its views are looked
                            // up and wired here, on the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    data.setVisibility(View.VISIBLE);
                                    data_progress.setVisibility(View.GONE);
                                    lb_appname = findViewById(R.id.lb_appname);
                                    lb_policy = findViewById(R.id.lb_policy);
                                    lb_policy_link = findViewById(R.id.lb_policy_link);
                                    bt_login = findViewById(R.id.bt_login);
                                    bt_logup = findViewById(R.id.bt_logup);
                                    // Takes the policy text from resources and underlines it from
                                    // index 0 to its full length, so the whole label reads as a
                                    // link.
                                    SpannableString content = new SpannableString(Questionizer.app.getString(R.string.policy));
                                    content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                    lb_policy_link.setText(content);
                                    lb_policy_link.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Every ';' in the address is replaced by the
                                            // R.string.code resource text, and the result is
                                            // opened in a browser.
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/;/Home/QuestionizerPolicy".replace(";", Questionizer.app.getString(R.string.code))));
                                            startActivity(browserIntent);
                                        }
                                    });
                                    bt_login.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // false selects the sign-in variant of the dialog, and
                                            // bt_logup passes true for the registration variant.
                                            loginUser(false);
                                        }
                                    });
                                    bt_logup.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            loginUser(true);
                                        }
                                    });
                                    // mPager2 and tab must be assigned before checkDarkMode,
                                    // because it ends in update, which installs the adapter and
                                    // tab strip on these two views.
                                    mPager2 = findViewById(R.id.pager);
                                    tab = findViewById(R.id.tab);
                                    checkDarkMode();
                                }
                            });
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // When the link lookup fails, the same decision is made as on success, but
                        // no "data" extra is added since no link was read.
                        if (isFinishing()) return;
                        try {
                            // Exceptions from this branch are caught and ignored, and the form
                            // then stays hidden behind the loading area.
                            if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                                Intent intent = new Intent(LogIn.this, MainActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The same form setup as in the success listener, minus
                                        // the lb_appname lookup, which was already done in
                                        // onCreate.
                                        data.setVisibility(View.VISIBLE);
                                        data_progress.setVisibility(View.GONE);
                                        lb_policy = findViewById(R.id.lb_policy);
                                        lb_policy_link = findViewById(R.id.lb_policy_link);
                                        bt_login = findViewById(R.id.bt_login);
                                        bt_logup = findViewById(R.id.bt_logup);
                                        SpannableString content = new SpannableString(Questionizer.app.getString(R.string.policy));
                                        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                                        lb_policy_link.setText(content);
                                        lb_policy_link.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy-site.example/;/Home/QuestionizerPolicy".replace(";", Questionizer.app.getString(R.string.code))));
                                                startActivity(browserIntent);
                                            }
                                        });
                                        bt_login.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginUser(false);
                                            }
                                        });
                                        bt_logup.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                loginUser(true);
                                            }
                                        });
                                        // These assignments must also come before checkDarkMode,
                                        // for the same reason as on the success path.
                                        mPager2 = findViewById(R.id.pager);
                                        tab = findViewById(R.id.tab);
                                        checkDarkMode();
                                    }
                                });
                            }
                        } catch (Exception error) {
                        }
                    }
                });
            }
        });
        // Starts the chain: the update query's completion listener starts hiloStart when no update
        // flow is launched.
        checkUpdates(1);
    }

    /**
     * Reapplies theme colors to the window, the card, the form buttons and the labels, then builds
     * a new pager adapter. It runs on the UI thread, so it can be called from checkDarkMode's
     * background thread.
     */
    public void update() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ((CardView) findViewById(R.id.general_card)).setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                    // Status bar and navigation bar both take the theme's principal color.
                    getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
                    getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
                    // The two branches differ only for the buttons. Dark mode gives them the
                    // secondary background with button-colored text; light mode gives them the
                    // button-colored background with text-colored text. The labels get the same
                    // colors in both.
                    if (Manager.getManager().getTema().isDark_mode()) {
                        bt_login.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC_ATOP);
                        bt_logup.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC_ATOP);
                        bt_login.setTextColor(Manager.getManager().getTema().getBotones());
                        bt_logup.setTextColor(Manager.getManager().getTema().getBotones());
                        lb_appname.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        lb_appname.setTextColor(Manager.getManager().getTema().getTexto());
                        lb_policy.setTextColor(Manager.getManager().getTema().getTexto());
                        lb_policy_link.setTextColor(Manager.getManager().getTema().getTexto());
                    } else {
                        bt_login.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        bt_logup.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        bt_login.setTextColor(Manager.getManager().getTema().getTexto());
                        bt_logup.setTextColor(Manager.getManager().getTema().getTexto());
                        lb_appname.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        lb_appname.setTextColor(Manager.getManager().getTema().getTexto());
                        lb_policy.setTextColor(Manager.getManager().getTema().getTexto());
                        lb_policy_link.setTextColor(Manager.getManager().getTema().getTexto());
                    }
                    // A fresh list of nine pages is made on each call, each pairing a resized
                    // drawable with a description string.
                    lista = new ArrayList<>();
                    // When R.string.code is "es-ES", the _es drawables are used; infologin1 and
                    // infologin6 are shared by both branches. The two help pages use help0_es and
                    // help1_es here, against help1 and help2 in the other branch.
                    if (Questionizer.app.getString(R.string.code).equals("es-ES")) {
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin0_es)), Questionizer.app.getString(R.string.infologin0)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin2_es)), Questionizer.app.getString(R.string.infologin2)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin3_es)), Questionizer.app.getString(R.string.infologin3)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin4_es)), Questionizer.app.getString(R.string.infologin4)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin1)), Questionizer.app.getString(R.string.infologin1)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help0_es)), Questionizer.app.getString(R.string.download_link_example)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help1_es)), Questionizer.app.getString(R.string.download_example)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin5_es)), Questionizer.app.getString(R.string.infologin5)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin6)), Questionizer.app.getString(R.string.infologin6)));
                    } else {
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin0)), Questionizer.app.getString(R.string.infologin0)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin2)), Questionizer.app.getString(R.string.infologin2)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin3)), Questionizer.app.getString(R.string.infologin3)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin4)), Questionizer.app.getString(R.string.infologin4)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin1)), Questionizer.app.getString(R.string.infologin1)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help1)), Questionizer.app.getString(R.string.download_link_example)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help2)), Questionizer.app.getString(R.string.download_example)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin5)), Questionizer.app.getString(R.string.infologin5)));
                        lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin6)), Questionizer.app.getString(R.string.infologin6)));
                    }
                    // A new adapter is installed each time, and the pager is reset to the first
                    // page.
                    mPagerAdapter = new PagerAdapterLogin(LogIn.this);
                    mPagerAdapter.setLista(lista);
                    mPager2.setAdapter(mPagerAdapter);
                    mPager2.setCurrentItem(0);
                    // Links the tab strip to the pager with one tab per page. The strategy sets no
                    // text or icon, so the tabs stay blank.
                    new TabLayoutMediator(tab, mPager2,
                            new TabLayoutMediator.TabConfigurationStrategy() {
                                @Override
                                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                                }
                            }).attach();
                } catch (Exception error) {
                }
            }
        });
    }

    /**
     * On Android 10 (API Q) and later, copies the system night-mode setting into Manager on a
     * separate thread. On older versions it does nothing.
     */
    public void checkDarkMode2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Masking uiMode leaves only the night bits. UI_MODE_NIGHT_UNDEFINED
                        // matches neither case, so Manager's dark flag is left as it was.
                        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                break;
                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                break;
                        }
                    } catch (Exception error) {
                    }
                }
            });
            hilo.start();
        }
    }

    /**
     * Same night-mode read as checkDarkMode2, but it always ends in update. On API Q and later
     * that happens after the flag is set, on the background thread; below API Q update is called
     * directly.
     */
    public void checkDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Thread hilo = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                break;
                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                break;
                        }
                    } catch (Exception error) {
                    }
                    // Called after the switch, whether or not the read threw, so the form is
                    // themed even when the configuration could not be read.
                    update();
                }
            });
            hilo.start();
        } else {
            update();
        }
    }

    /**
     * Builds and shows the sign-in dialog. isLogup switches it to registration: a different title
     * and save-button text, a visible confirm-password card and a hidden change-password link. It
     * also builds the Google client and a new Facebook CallbackManager, so a later
     * onActivityResult forwards to the callback registered here.
     */
    public void loginUser(boolean isLogup) {
        try {
            // R.style.alert_dialog is used both as the dialog theme here and, below, as the window
            // animation style.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.alert_dialog);
            TextView title = new TextView(this);
            if (isLogup) {
                title.setText(Questionizer.app.getString(R.string.checkin));
            } else {
                title.setText(Questionizer.app.getString(R.string.login));
            }
            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Manager.getManager().getTema().getTexto());
            title.setTextSize(20);
            alertDialogBuilder.setCustomTitle(title);
            // Back presses and outside touches do not dismiss the dialog. Only bt_cancel or a
            // successful sign-in closes it.
            alertDialogBuilder.setCancelable(false);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.popup_login, null);
            linearLayout = promptView.findViewById(R.id.layout_data);
            progressBar_login = promptView.findViewById(R.id.circularProgressbar);
            progressBar_login.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);
            // The spinner starts hidden. Each request below swaps it with linearLayout and swaps
            // them back on failure.
            progressBar_login.setVisibility(View.GONE);
            ((ImageView) promptView.findViewById(R.id.img_email)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) promptView.findViewById(R.id.img_pass)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            ((ImageView) promptView.findViewById(R.id.img_pass_confirm)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            TextView bt_changepass = promptView.findViewById(R.id.lb_changepass);
            bt_changepass.setTextColor(Manager.getManager().getTema().getBotones());
            TextInputEditText txt_user = promptView.findViewById(R.id.txt_user);
            bt_changepass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (txt_user.getText().toString().trim().length() > 5) {
                        // Stored in Manager first; the confirm handler below reads the address
                        // back from there rather than from the field.
                        Manager.getManager().setEmail(txt_user.getText().toString().trim());
                        Context context = LogIn.this;
                        PopupDialog popup = PopupDialog.getInstance();
                        popup.showMessage(context, context.getResources().getString(R.string.user), context.getResources().getString(R.string.send_email), context.getDrawable(R.drawable.send), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                        popup.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Closes the confirmation before the request. The popups below
                                // reuse the instance from getInstance to show the outcome.
                                popup.close();
                                Questionizer.app.getmAuth().sendPasswordResetEmail(Manager.getManager().getEmail()).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull com.google.android.gms.tasks.Task<Void> task) {
                                        if (task.isSuccessful()) {
                                            Context context = LogIn.this;
                                            PopupDialog popup = PopupDialog.getInstance();
                                            popup.showMessage(context, context.getResources().getString(R.string.user), context.getResources().getString(R.string.sent_email), context.getDrawable(R.drawable.send), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                            popup.buttonAccept(false);
                                        } else {
                                            Context context = LogIn.this;
                                            PopupDialog popup = PopupDialog.getInstance();
                                            popup.showMessage(context, context.getResources().getString(R.string.user), context.getResources().getString(R.string.user_dont_exist), context.getDrawable(R.drawable.send), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                            popup.buttonAccept(false);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        Context context = LogIn.this;
                        PopupDialog popup = PopupDialog.getInstance();
                        popup.showMessage(context, context.getResources().getString(R.string.user), context.getResources().getString(R.string.most_write_email), context.getDrawable(R.drawable.send), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.cancel));
                        popup.buttonAccept(false);
                    }
                }
            });
            // The change-password link is hidden when registering and shown only for sign-in.
            if (isLogup) {
                bt_changepass.setVisibility(View.GONE);
            }
            TextInputEditText txt_pass = promptView.findViewById(R.id.txt_pass);
            TextInputEditText txt_pass_confirm = promptView.findViewById(R.id.txt_pass_confirm);
            Button bt_save = promptView.findViewById(R.id.bt_save);
            Button bt_cancel = promptView.findViewById(R.id.bt_cancel);
            TextInputLayout textInputLayout = promptView.findViewById(R.id.field_user);
            textInputLayout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            textInputLayout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            TextInputLayout textInputLayout2 = promptView.findViewById(R.id.field_pass);
            textInputLayout2.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            textInputLayout2.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            TextInputLayout textInputLayout3 = promptView.findViewById(R.id.field_pass_confirm);
            textInputLayout3.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            textInputLayout3.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            textInputLayout2.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            textInputLayout3.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            // The password fields' underline takes the button color; the two password layouts' end
            // icons take the text color.
            txt_pass.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            txt_pass_confirm.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            txt_user.setTextColor(Manager.getManager().getTema().getTexto());
            txt_user.setHintTextColor(Manager.getManager().getTema().getTexto());
            txt_user.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            txt_pass.setTextColor(Manager.getManager().getTema().getTexto());
            txt_pass.setHintTextColor(Manager.getManager().getTema().getTexto());
            txt_pass.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            txt_pass_confirm.setTextColor(Manager.getManager().getTema().getTexto());
            txt_pass_confirm.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            txt_pass_confirm.setHintTextColor(Manager.getManager().getTema().getTexto());
            // Dark mode uses the principal color for the input cards and the secondary color for
            // the title and dialog background. Light mode uses white for both cards and
            // background, with the title on the principal color.
            if (Manager.getManager().getTema().isDark_mode()) {
                title.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                ((CardView) promptView.findViewById(R.id.cv_email)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) promptView.findViewById(R.id.cv_pass)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) promptView.findViewById(R.id.cv_pass_confirm)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                promptView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                bt_save.setTextColor(Manager.getManager().getTema().getBotones());
                bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            } else {
                ((CardView) promptView.findViewById(R.id.cv_email)).setCardBackgroundColor(Color.WHITE);
                ((CardView) promptView.findViewById(R.id.cv_pass)).setCardBackgroundColor(Color.WHITE);
                ((CardView) promptView.findViewById(R.id.cv_pass_confirm)).setCardBackgroundColor(Color.WHITE);
                title.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                promptView.setBackgroundColor(Color.WHITE);
                bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                bt_save.setTextColor(Manager.getManager().getTema().getTexto());
                bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
            }
            alertDialogBuilder.setView(promptView);
            alertDialog = alertDialogBuilder.create();
            // The window animations are set after create and before show, so the first appearance
            // already uses them.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            alertDialog.show();
            // requestIdToken with the web client id makes the returned account carry an ID token,
            // which handleSignInResult needs to build a Firebase credential.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(Questionizer.app.getString(R.string.default_web_client_id)).requestEmail().build();
            mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
            signInButton = promptView.findViewById(R.id.google);
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                    // The result comes back to onActivityResult under RC_SIGN_IN.
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
            loginButton = promptView.findViewById(R.id.login_button);
            // Requests the email and public_profile permissions from Facebook login.
            loginButton.setPermissions(Arrays.asList("email", "public_profile"));
            // A new CallbackManager is made for each dialog and replaces the field, so
            // onActivityResult forwards to the callback registered below for the latest dialog.
            callbackManager = CallbackManager.Factory.create();
            loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Hands the access token to getUserDetailsFromFB, which completes the Firebase
                    // sign-in.
                    getUserDetailsFromFB(loginResult);
                }

                @Override
                public void onCancel() {
                    // onActivityResult hid the form before this callback ran, so a cancelled
                    // Facebook login has to bring it back.
                    progressBar_login.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(FacebookException exception) {
                    Mensaje(Questionizer.app.getString(R.string.login_error));
                    progressBar_login.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            });
            if (isLogup) {
                bt_save.setText(Questionizer.app.getString(R.string.checkin));
                ((CardView) promptView.findViewById(R.id.cv_pass_confirm)).setVisibility(View.VISIBLE);
            } else {
                bt_save.setText(Questionizer.app.getString(R.string.login));
                ((CardView) promptView.findViewById(R.id.cv_pass_confirm)).setVisibility(View.GONE);
            }
            bt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no connection a popup is shown and nothing is sent. The buttons stay
                    // enabled because they have not yet been disabled at this point.
                    if (!Manager.getManager().isInternetConnection()) {
                        Context context = LogIn.this;
                        PopupDialog popup = PopupDialog.getInstance();
                        popup.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), context.getDrawable(R.drawable.wifi), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                        return;
                    }
                    // The user field needs only to be non-empty after trimming, but the password
                    // needs more than five characters. For example, "12345" gets invalid_pass and
                    // "123456" proceeds.
                    if (txt_user.getText().toString().trim().length() > 0) {
                        if (txt_pass.getText().toString().trim().length() > 5) {
                            // Both buttons are disabled so that no second request or cancel can
                            // happen while this one runs. Every failure path below enables them
                            // again.
                            bt_save.setEnabled(false);
                            bt_cancel.setEnabled(false);
                            try {
                                if (isLogup) {
                                    // The confirmation must also be longer than five characters
                                    // and equal the password after trimming. "abc123" and "abc123
                                    // " match; a short or different confirmation gets the
                                    // pass_match message.
                                    if (txt_pass_confirm.getText().toString().trim().length() > 5) {
                                        if (txt_pass_confirm.getText().toString().trim().equals(txt_pass.getText().toString().trim())) {
                                            progressBar_login.setVisibility(View.VISIBLE);
                                            linearLayout.setVisibility(View.GONE);
                                            // Both values are trimmed before being sent, so
                                            // surrounding spaces never become part of the stored
                                            // password. Passing the activity makes this listener
                                            // activity-scoped, and the Tasks API removes it when
                                            // the activity stops.
                                            Questionizer.app.getmAuth().createUserWithEmailAndPassword(txt_user.getText().toString().trim(), txt_pass.getText().toString().trim()).addOnCompleteListener(LogIn.this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                                                @Override
                                                public void onComplete(@NonNull com.google.android.gms.tasks.Task<AuthResult> task) {
                                                    if (task.isSuccessful()) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The dialog is closed before navigating.
                                                                alertDialog.cancel();
                                                                Intent intent = new Intent(LogIn.this, MainActivity.class);
                                                                // download holds the link path captured in
                                                                // hiloStart's listener, so a link that opened the
                                                                // app survives the sign-in.
                                                                if (download.length() > 0) {
                                                                    intent.putExtra("data", download);
                                                                }
                                                                startActivity(intent);
                                                                overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
                                                                // Runs after startActivity but before finish. After
                                                                // a successful create, the current user is the new
                                                                // account. The third argument is true, as on the
                                                                // Google and Facebook paths, and false for an email
                                                                // sign-in.
                                                                Manager.getManager().setUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), true);
                                                                finish();
                                                            }
                                                        });
                                                    } else {
                                                        // Any failure, not only an existing account, shows
                                                        // the user_exist message and returns the form.
                                                        Mensaje(Questionizer.app.getString(R.string.user_exist));
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                bt_save.setEnabled(true);
                                                                bt_cancel.setEnabled(true);
                                                                progressBar_login.setVisibility(View.GONE);
                                                                linearLayout.setVisibility(View.VISIBLE);
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } else {
                                            // Mismatched passwords only re-enable the buttons; the
                                            // spinner was never shown, so the form is still
                                            // visible.
                                            Mensaje(Questionizer.app.getString(R.string.pass_match));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    bt_save.setEnabled(true);
                                                    bt_cancel.setEnabled(true);
                                                }
                                            });
                                        }
                                    } else {
                                        Mensaje(Questionizer.app.getString(R.string.pass_match));
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bt_save.setEnabled(true);
                                                bt_cancel.setEnabled(true);
                                            }
                                        });
                                    }
                                } else {
                                    // Email sign-in goes straight to the request, with no
                                    // confirm-field checks.
                                    progressBar_login.setVisibility(View.VISIBLE);
                                    linearLayout.setVisibility(View.GONE);
                                    Questionizer.app.getmAuth().signInWithEmailAndPassword(txt_user.getText().toString().trim(), txt_pass.getText().toString().trim()).addOnCompleteListener(LogIn.this, new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull com.google.android.gms.tasks.Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        alertDialog.cancel();
                                                        Intent intent = new Intent(LogIn.this, MainActivity.class);
                                                        if (download.length() > 0) {
                                                            intent.putExtra("data", download);
                                                        }
                                                        startActivity(intent);
                                                        overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
                                                        Manager.getManager().setUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), false);
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                // Any failure shows the invalid_data message, then
                                                // re-enables the buttons and returns the form.
                                                Mensaje(Questionizer.app.getString(R.string.invalid_data));
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        bt_save.setEnabled(true);
                                                        bt_cancel.setEnabled(true);
                                                        progressBar_login.setVisibility(View.GONE);
                                                        linearLayout.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } catch (Exception error) {
                                // Catches exceptions thrown while starting either request, and
                                // restores the dialog to its editable state.
                                Mensaje(Questionizer.app.getString(R.string.invalid_data));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bt_save.setEnabled(true);
                                        bt_cancel.setEnabled(true);
                                        progressBar_login.setVisibility(View.GONE);
                                        linearLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                        } else {
                            // Reached when the trimmed password has five characters or fewer.
                            Mensaje(Questionizer.app.getString(R.string.invalid_pass));
                        }
                    } else {
                        Mensaje(Questionizer.app.getString(R.string.invalid_data));
                    }
                }
            });
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling only closes the dialog. The screen behind it stays on the form.
                    alertDialog.cancel();
                }
            });
        } catch (Exception error) {
        }
    }

    /**
     * Shows an information popup with the given text. Posting through runOnUiThread lets the
     * background threads and listeners above call it directly.
     */
    public void Mensaje(String Mensaje) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = LogIn.this;
                PopupDialogLottie popup = PopupDialogLottie.getInstance();
                // Uses the R.raw.info animation, with the accept label as the confirm button and
                // the no label as the cancel button.
                popup.showMessage(context, context.getResources().getString(R.string.information), Mensaje, R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                popup.buttonCancel(false);
            }
        });

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies theme colors and rebuilds the pager after state restoration.
        update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // The form is hidden for every result before the request code is checked. The Facebook
            // callback and the Google failure branch restore it.
            progressBar_login.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
            // Forwarded for every request code so that the Facebook SDK can pick out its own
            // result and fire the callback registered in loginUser.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_SIGN_IN) {
                // A failed or cancelled Google sign-in goes to the else branch, which shows
                // login_error and brings the form back.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                if (result.isSuccess()) {
                    result.getSignInAccount();
                    handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                } else {
                    Mensaje(Questionizer.app.getString(R.string.login_error));
                    progressBar_login.setVisibility(View.GONE);
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception error) {

        }
    }

    /**
     * Turns the signed-in Google account into a Firebase credential and signs in with it, then
     * leaves for MainActivity on success.
     */
    private void handleSignInResult(com.google.android.gms.tasks.Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult with ApiException.class throws that exception when the Google task failed.
            // The outer catch ignores it, and no Firebase sign-in is attempted.
            GoogleSignInAccount signInAccount = completedTask.getResult(ApiException.class);
            // Only the ID token is used; the access-token argument is null.
            AuthCredential credential = GoogleAuthProvider.getCredential(signInAccount.getIdToken(), null);
            Questionizer.app.getmAuth().signInWithCredential(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                            try {
                                // Records the user in Manager before navigating, with the third
                                // argument true.
                                Manager.getManager().setUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), true);
                                Intent intent = new Intent(LogIn.this, MainActivity.class);
                                if (download.length() > 0) {
                                    intent.putExtra("data", download);
                                }
                                // Cancelling the dialog has its own try, so if that step throws,
                                // the navigation below still happens.
                                try {
                                    alertDialog.cancel();
                                } catch (Exception error) {
                                }
                                startActivity(intent);
                                overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
                                finish();
                            } catch (Exception error) {
                            }
                        }
                    } else {
                        // The Firebase sign-in failed: show login_error and return the form that
                        // onActivityResult hid.
                        Mensaje(Questionizer.app.getString(R.string.login_error));
                        progressBar_login.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception error) {
        }
    }

    /**
     * Exchanges the Facebook access token for a Firebase credential, then takes the same success
     * path as the Google sign-in. On failure, the login_error message is shown and the form comes back.
     */
    public void getUserDetailsFromFB(LoginResult loginResult) {
        try {
            // The Facebook access token string becomes the Firebase credential.
            AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
            Questionizer.app.getmAuth().signInWithCredential(credential).addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull com.google.android.gms.tasks.Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        // Nothing happens when the sign-in succeeds but no current user is
                        // available.
                        if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                            try {

                                // Same order as on the Google path: the user is recorded, the
                                // dialog is cancelled, then MainActivity starts with the link path
                                // if one was stored.
                                Manager.getManager().setUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), true);
                                Intent intent = new Intent(LogIn.this, MainActivity.class);
                                if (download.length() > 0) {
                                    intent.putExtra("data", download);
                                }
                                try {
                                    alertDialog.cancel();
                                } catch (Exception error) {
                                }
                                startActivity(intent);
                                overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
                                finish();
                            } catch (Exception error) {
                            }

                        }
                    } else {
                        // Errors are reported from this listener, which runs on the main thread,
                        // so the form views can be changed directly.
                        Mensaje(Questionizer.app.getString(R.string.login_error));
                        progressBar_login.setVisibility(View.GONE);
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception error) {
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the instances returned by getInstance, which were shown with this activity as
        // their context, before the activity is torn down.
        PopupDialog popup = PopupDialog.getInstance();
        popup.close();
        PopupDialogLottie popup2 = PopupDialogLottie.getInstance();
        popup2.close();
        super.onDestroy();
    }
}
