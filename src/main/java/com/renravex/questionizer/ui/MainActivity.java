/*
 * Main screen of the app. It hosts a navigation controller whose three destinations (exam home,
 * user, tools) are tracked by `position` and driven by the bottom bar, the back key and
 * setFragment. Theme colors from Manager are applied to the toolbar, bottom bar, system bars and
 * add button in onCreate. They are applied again through update, which starts an UpdateColors
 * thread that posts setUpdateMain to the UI thread. checkDarkMode calls update on every resume.
 * Interstitial ads follow setTypeAd, loadAD, showAD in that order. Small counter files under the
 * external files directory decide which menu taps load an ad.
 */
package com.renravex.questionizer.ui;

import android.Manifest;
import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renravex.questionizer.DownloadServerData;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.PopupMessages;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.exam.ExamFragment;
import com.renravex.questionizer.ui.tools.HistoryView;
import com.renravex.questionizer.ui.tools.RecordView;
import com.renravex.questionizer.ui.tools.ServerDownload;
import com.renravex.questionizer.ui.tools.ToolsFragment;
import com.renravex.questionizer.ui.user.UserFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class MainActivity extends AppCompatActivity {

    /**
     * Points to this same instance once onCreate has run. Inner classes use it to reach the window
     * and runOnUiThread.
     */
    private MainActivity mainActivity;
    /**
     * Starts true. loadAD sets it to false when it requests an ad, and the close listener sets it
     * back to true. showAD sets it to true on every path where no ad is shown. Callers read it
     * through isShowResult.
     */
    private boolean showResult = true;
    /**
     * Stays null until setTypeAd succeeds. loadAD and showAD check for null first, and checkLoad
     * relies on its catch block instead.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Request codes passed to ActivityCompat.requestPermissions and matched again in
     * onRequestPermissionsResult. Code 3 there is handled separately and is not declared here.
     */
    private final int READ_EXTERNAL_STORAGE = 1;
    private final int WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Holds the last isLoaded value that checkLoad read on the UI thread. It is left unchanged
     * when that read throws.
     */
    private boolean revisando;

    /**
     * Parent layout into which setToolbar inflates the dark or light toolbar layout, removing the
     * previous toolbar.
     */
    private CollapsingToolbarLayout col;
    /**
     * Replaced on every setToolbar call, so any reference to the old toolbar becomes detached from
     * the screen after a theme refresh.
     */
    private Toolbar toolbar;
    private FloatingActionButton fab_add;
    /**
     * Icon of the first item in the toolbar menu. Each onCreateOptionsMenu call stores it again,
     * and setUpdateMain recolors it with the button color.
     */
    private Drawable drawable;
    /**
     * Set together with position by setFragment. setUpdate casts it to ExamFragment, UserFragment
     * or ToolsFragment according to position, so both must describe the same screen.
     */
    private Fragment fragment;
    /**
     * 0 = exam home, 1 = user, 2 = tools. The bottom bar listener, onBackPressed, setToolbar,
     * setUpdate and the show/hide choice for the add button all rely on this mapping. Changing it
     * means changing all of them.
     */
    private int position;
    private NavController navController;
    private BottomNavigationView bottomNavigationView;

    /**
     * The first UpdateColors run finds this false, sets it, and skips the 200 ms wait. Every later
     * run sleeps before recoloring.
     */
    private boolean action = false;//la primera actualización de colores no espera
    /**
     * Latest color-update thread. update interrupts it if it is still alive before starting a new
     * one. An interrupt during the sleep is swallowed, so the interrupted run still goes on to
     * setUpdateMain.
     */
    private Thread hilo;

    /**
     * Initializes the Mobile Ads SDK with an empty completion listener. It then creates the
     * interstitial with one of two fixed ad unit ids, chosen by isButtonAccess. Any exception is
     * ignored, which leaves mInterstitialAd null if this is the first call, so later ad calls do
     * nothing.
     */
    public void setTypeAd() {
         try {

             MobileAds.initialize(this, new OnInitializationCompleteListener() {
                 @Override
                 public void onInitializationComplete(InitializationStatus initializationStatus) {
                 }
             });


             if (Questionizer.app.isButtonAccess()) {
                 mInterstitialAd = new InterstitialAd(this);
                 mInterstitialAd.setAdUnitId("ca-app-pub-3940256099942544/1033173712");
             } else {
                 mInterstitialAd = new InterstitialAd(this);
                 mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
             }
         } catch (Exception e) {
         }
    }

    /**
     * Requests a new interstitial only when isButtonAccess is false. showResult drops to false
     * before the request, so anyone polling isShowResult waits until the ad is closed or until
     * showAD finds nothing to show. The close listener is attached after loadAd, and it only sets
     * the flag back to true.
     */
    public void loadAD() {
        if (mInterstitialAd != null) {
            try {
                if (!Questionizer.app.isButtonAccess()) {
                    showResult = false;

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mInterstitialAd.loadAd(adRequest);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            showResult = true;
                        }
                    });
                }
            } catch (Exception e) {
            }

        }

    }

    /**
     * Reads the loaded state on the UI thread and stores it in revisando. A null ad throws inside
     * the runnable and is ignored, which keeps the previous value.
     */
    public void checkLoad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    revisando = mInterstitialAd.isLoaded();
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Shows the ad only when one exists, isButtonAccess is false and the ad reports it is loaded.
     * In that case the display is recorded through DownloadServerData.setAD, and showResult stays
     * false until onAdClosed. The three other branches set showResult to true so waiting callers
     * can continue. An exception leaves showResult as it was.
     */
    public void showAD() {
        if (mInterstitialAd != null) {
            try {
                if (!Questionizer.app.isButtonAccess()) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        new DownloadServerData().setAD();
                    } else {
                        showResult = true;
                    }
                } else {
                    showResult = true;
                }
            } catch (Exception e) {
            }
        } else {
            showResult = true;
        }
    }

    public boolean isShowResult() {
        return showResult;
    }

    /**
     * Stores the screen that just became visible. Position 0 slides the add button in, and any
     * other value slides it out.
     */
    public void setFragment(Fragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;

        if (position == 0) {
            showViews();
        } else {
            hideViews();
        }
    }


    /**
     * Runs on a new thread. It reads temp_user.txt, and the last line that parses as an integer
     * ends up in ver. Unparsable lines are skipped, and an empty file leaves ver at 0. The token
     * is fetched and the user inserted when the file is missing, or when ver differs from the
     * value set just before the check. For example, a file holding "1" skips the fetch, while "0"
     * triggers it.
     */
    public void getToken() {
        new Thread(new Runnable() {
            int ver = 0;

            public void run() {
                try {
                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_user.txt");
                    if (file.exists()) {
                        BufferedReader lector = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                        String texto;
                        while ((texto = lector.readLine()) != null) {
                            try {
                                ver = Integer.parseInt(texto);
                            } catch (Exception e) {
                            }
                        }
                        lector.close();

                        // Set to 1 before the comparison below, so the stored file value is
                        // compared against what this call put into Manager.
                        Manager.getManager().setValor_user_server(1);

                        if (ver != Manager.getManager().getValor_user_server()) {
                            // getToken completes asynchronously, so the callback runs after this
                            // thread has ended. On success the token is stored in Manager. If
                            // someone is signed in, the user is also inserted on the server with
                            // uid, email and that token. A failed task does nothing.
                            FirebaseMessaging.getInstance().getToken()
                                    .addOnCompleteListener(new OnCompleteListener<String>() {
                                        @Override
                                        public void onComplete(@NonNull Task<String> task) {
                                            if (task.isSuccessful()) {
                                                Manager.getManager().setToken(task.getResult());
                                                if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                                                    new DownloadServerData().insertUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), Manager.getManager().getToken());
                                                }
                                            }
                                        }
                                    });
                        }
                    } else {
                        // With no temp_user.txt at all, the token is always fetched and sent. The
                        // same callback runs as in the branch above.
                        FirebaseMessaging.getInstance().getToken()
                                .addOnCompleteListener(new OnCompleteListener<String>() {
                                    @Override
                                    public void onComplete(@NonNull Task<String> task) {
                                        if (task.isSuccessful()) {
                                            Manager.getManager().setToken(task.getResult());
                                            if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                                                new DownloadServerData().insertUser(Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail(), Manager.getManager().getToken());
                                            }
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }


    /**
     * On the user or tools destination, back navigates to home with the action that matches
     * position instead of popping the stack. If position does not match (for example 0 while on
     * user), nothing navigates. Any other destination uses the default behavior. The title is
     * reset to the exam title in every case, including when the default back closes the activity.
     */
    @Override
    public void onBackPressed() {

        int id = navController.getCurrentDestination().getId();
        if (id == R.id.nav_user || id == R.id.nav_config) {
            if (position == 1) {
                navController.navigate(R.id.action_nav_users_to_nav_home);
            } else if (position == 2) {
                navController.navigate(R.id.action_nav_tools_to_nav_home);
            }
        } else {
            super.onBackPressed();
        }
        if (toolbar != null) {
            toolbar.setTitle(Questionizer.app.getResources().getString(R.string.examen));
        }
    }


    /**
     * Registers this instance with Manager before anything else, so code reaching the activity
     * through getMainActivity finds it. All setup shares one try block, so an exception at any
     * step silently skips every step after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            Manager.getManager().setMainActivity(this);
            mainActivity = this;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);

            col = findViewById(R.id.toolbar_layout);
            toolbar = findViewById(R.id.toolbar);

            // The lookup only works after setContentView, because the nav host fragment comes from
            // that layout.
            navController = Navigation.findNavController(mainActivity, R.id.nav_host_fragment);

            bottomNavigationView = findViewById(R.id.bottom_nav);

            bottomNavigationView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

            // ColorStateList picks the first row whose states match. A checked or focused item
            // gets the text color, and any other enabled item gets the button color.
            int[][] myList = new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{android.R.attr.state_focused},
                    new int[]{android.R.attr.state_enabled}
            };

            int[] myColor = new int[]{
                    Manager.getManager().getTema().getTexto(),
                    Manager.getManager().getTema().getTexto(),
                    Manager.getManager().getTema().getBotones()
            };

            ColorStateList colorStates = new ColorStateList(myList, myColor);

            bottomNavigationView.setItemTextColor(colorStates);
            bottomNavigationView.setItemIconTintList(colorStates);

            // Status and navigation bar colors use the same principal theme color as the bottom
            // bar.
            mainActivity.getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            mainActivity.getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

            // This wiring is replaced at the listener set below.
            // setOnNavigationItemSelectedListener overrides the one NavigationUI installs, so
            // bottom-bar taps navigate only through the explicit actions there.
            NavigationUI.setupWithNavController(bottomNavigationView, navController);

            // onCreate runs on the UI thread, so runOnUiThread inside setToolbar executes right
            // away. The new toolbar therefore exists before the coloring lines below run.
            setToolbar();


            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            toolbar.setSubtitleTextColor(Manager.getManager().getTema().getTexto());
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());

            // mutate keeps the color filter from spreading to other users of the same drawable
            // constant state.
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.mutate();
                navigationIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            Drawable overflowIcon = toolbar.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.mutate();
                overflowIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            fab_add = findViewById(R.id.fab_add);
            fab_add.setBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

            // A new drawable from the constant state, mutated before tinting, gives the add button
            // its own copy. Other uses of R.drawable.add keep their colors.
            Drawable drawable = getDrawable(R.drawable.add).getConstantState().newDrawable();
            drawable.mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            fab_add.setImageDrawable(drawable);

            // Navigation is chosen by the current position, because each action id names a fixed
            // source and target. Tapping the item already shown matches no branch and only resets
            // the title. Nothing navigates while toolbar is null. Returning true marks the tapped
            // item as selected even when an exception was swallowed.
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.nav_config:
                                if (toolbar != null) {
                                    toolbar.setTitle(Questionizer.app.getResources().getString(R.string.tools));
                                    if (position == 0) {
                                        navController.navigate(R.id.action_nav_home_to_nav_tools);
                                    } else if (position == 1) {
                                        navController.navigate(R.id.action_nav_users_to_nav_tools);
                                    }
                                }
                                break;
                            case R.id.nav_home:
                                if (toolbar != null) {
                                    toolbar.setTitle(Questionizer.app.getResources().getString(R.string.examen));
                                    if (position == 1) {
                                        navController.navigate(R.id.action_nav_users_to_nav_home);
                                    } else if (position == 2) {
                                        navController.navigate(R.id.action_nav_tools_to_nav_home);
                                    }
                                }
                                break;
                            case R.id.nav_user:
                                if (toolbar != null) {
                                    toolbar.setTitle(Questionizer.app.getResources().getString(R.string.user));
                                    if (position == 0) {
                                        navController.navigate(R.id.action_nav_home_to_nav_users);
                                    } else if (position == 2) {
                                        navController.navigate(R.id.action_nav_tools_to_nav_users);
                                    }
                                }
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                    return true;
                }
            });

            // The add button opens the new-exam flow in PopupMessages, and any error is ignored.
            fab_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Manager.getManager().getPopupMessages().addExamen();
                    } catch (Exception ignored) {
                    }
                }
            });

            // Permission checks run on a separate thread. The system permission dialogs appear
            // through requestPermissions, and their results come back in
            // onRequestPermissionsResult.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        revisarPermisos();
                    } catch (Exception ignored) {
                    }
                }
            }).start();

            // Starts the first theme pass. On API 29 and above it goes through a worker thread.
            // Below that it calls update directly.
            checkDarkMode();

            // Server access for the signed-in uid is requested off the UI thread. It is skipped
            // when nobody is signed in.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadServerData downloadServerData = new DownloadServerData();

                        if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                            downloadServerData.accessUser(Questionizer.app.getmAuth().getCurrentUser().getUid());
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

            // Starts the push-token registration thread.
            getToken();


            // Any extras at all trigger an exam download from the "data" extra. If that extra is
            // absent, the value passed is null. The second argument to downloadExamLink is always
            // null here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (getIntent().getExtras() != null) {
                            String exam = getIntent().getStringExtra("data");
                            Manager.getManager().downloadExamLink(exam, null);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();


        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Runs on every resume, so a system dark/light switch made while the app was in the background
     * is applied when the user returns.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        checkDarkMode();
    }

    /**
     * On API 29 and above, it masks uiMode with UI_MODE_NIGHT_MASK on a worker thread and stores
     * the result in Manager. Then, on the UI thread, it starts a color update and forwards the
     * flag to ToolsFragment if that fragment is current. An undefined night mode matches neither
     * case and changes nothing. Older versions go straight to update without touching the dark
     * flag.
     */
    public void checkDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int nightModeFlags =
                                getResources().getConfiguration().uiMode &
                                        Configuration.UI_MODE_NIGHT_MASK;
                        switch (nightModeFlags) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                        if (fragment instanceof ToolsFragment) {
                                            ((ToolsFragment) fragment).setDark(true);
                                        }
                                    }
                                });
                                break;

                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                        if (fragment instanceof ToolsFragment) {
                                            ((ToolsFragment) fragment).setDark(false);
                                        }
                                    }
                                });
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

        } else {
            update();
        }
    }

    /**
     * Body of each color-update thread started by update. After the optional 200 ms wait it hands
     * off to setUpdateMain. If an exception escapes, it calls update, which starts a fresh thread.
     */
    public class UpdateColors implements Runnable {

        @Override
        public void run() {
            try {
                if (action) {
                    try {
                        Thread.sleep(200);
                    } catch (Exception ignored) {
                    }
                } else {
                    action = true;
                }
                setUpdateMain();
            } catch (Exception e) {
                update();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        return navController.navigateUp();
    }

    /**
     * The toolbar layout is chosen by the theme's dark_mode flag, not by the system night mode.
     * inflate with a parent attaches the layout to col and returns col itself. The old toolbar is
     * removed before the id lookup, so the lookup can only find the newly inflated one.
     */
    public void setToolbar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Manager.getManager().getTema().isDark_mode()) {
                        View child = getLayoutInflater().inflate(R.layout.black, col);
                        if (toolbar != null) {
                            col.removeView(toolbar);
                        }
                        toolbar = child.findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                    } else {
                        View child = getLayoutInflater().inflate(R.layout.white, col);
                        if (toolbar != null) {
                            col.removeView(toolbar);
                        }
                        toolbar = child.findViewById(R.id.toolbar);
                        setSupportActionBar(toolbar);
                    }
                    // Calls the menu builder directly with null, because that method always works
                    // on the toolbar's own menu and ignores its argument.
                    onCreateOptionsMenu(null);
                    col.setTitleEnabled(false);//el título lo muestra el toolbar

                    // The title follows position. Any value outside 0..2 leaves whatever title the
                    // inflated toolbar has.
                    switch (position) {
                        case 0:
                            toolbar.setTitle(Questionizer.app.getResources().getString(R.string.examen));
                            break;
                        case 1:
                            toolbar.setTitle(Questionizer.app.getResources().getString(R.string.user));
                            break;
                        case 2:
                            toolbar.setTitle(Questionizer.app.getResources().getString(R.string.tools));
                            break;
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    /**
     * Reapplies every themed color in one UI-thread pass. setToolbar runs first and executes
     * immediately on this thread, so the bar, icon and title colors below land on the new toolbar
     * rather than the removed one. The fragment refreshes next, then the add button is recolored
     * and slid in or out for the current position.
     */
    public void setUpdateMain() {

        try {
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        setToolbar();//definimos el toolbar

                        bottomNavigationView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

                        int[][] myList = new int[][]{
                                new int[]{android.R.attr.state_checked},
                                new int[]{android.R.attr.state_focused},
                                new int[]{android.R.attr.state_enabled}
                        };

                        int[] myColor = new int[]{
                                Manager.getManager().getTema().getTexto(),
                                Manager.getManager().getTema().getTexto(),
                                Manager.getManager().getTema().getBotones()
                        };

                        ColorStateList colorStates = new ColorStateList(myList, myColor);

                        bottomNavigationView.setItemTextColor(colorStates);
                        bottomNavigationView.setItemIconTintList(colorStates);


                        mainActivity.getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
                        mainActivity.getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());


                        toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        toolbar.setSubtitleTextColor(Manager.getManager().getTema().getTexto());
                        toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());

                        onCreateOptionsMenu(null);

                        // This is the first-menu-item icon stored by the last onCreateOptionsMenu.
                        // It is null only if that item has no icon.
                        if (drawable != null) {
                            drawable.mutate();
                            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }


                        Drawable navigationIcon = toolbar.getNavigationIcon();
                        if (navigationIcon != null) {
                            navigationIcon.mutate();
                            navigationIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }

                        Drawable overflowIcon = toolbar.getOverflowIcon();
                        if (overflowIcon != null) {
                            overflowIcon.mutate();
                            overflowIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }

                        // Skipped before any fragment has reported itself, because setUpdate casts
                        // fragment without a null check.
                        if (fragment != null) {
                            setUpdate();
                        }

                        fab_add.setBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                        //cambiamos el icono del botón
                        Drawable drawableTemp = getDrawable(R.drawable.add).getConstantState().newDrawable();
                        drawableTemp.mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                        fab_add.setImageDrawable(drawableTemp);

                        if (position == 0) {
                            showViews();
                        } else {
                            hideViews();
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

        } catch (Exception ignored) {
        }

    }

    /**
     * Animates the button down by its height plus 220 px and turns it 90 degrees.
     * ViewPropertyAnimator starts on its own, and a null button (before onCreate finds it) is
     * skipped.
     */
    public void hideViews() {

        if (fab_add != null) {
            fab_add.animate().translationY(fab_add.getHeight() + 220).rotation(90).setInterpolator(new AccelerateInterpolator(2));
        }
    }

    /**
     * Returns the button to its resting offset. Rotation -90 is absolute, so the button flips in
     * the opposite direction to hideViews.
     */
    public void showViews() {
        if (fab_add != null) {
            fab_add.animate().translationY(0).rotation(-90).setInterpolator(new DecelerateInterpolator(2));
        }
    }

    /**
     * Ignores the menu argument and rebuilds the toolbar's own menu, clearing it first so repeated
     * calls never duplicate items. It also sets up the two animated action views and styles the
     * eight listed items. setToolbar and setUpdateMain both call it with null.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.main);

        // Item 0 is whatever comes first in R.menu.main. Its icon is kept in the drawable field
        // for later recoloring.
        drawable = toolbar.getMenu().getItem(0).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }

        LottieAnimationView lottie_findfile;


        // The find-exam and download items use action views that share the view id
        // watch_animation. The lookup therefore starts from each item's own action view.
        lottie_findfile = toolbar.getMenu().findItem(R.id.mp_findexam).getActionView().findViewById(R.id.watch_animation);
        lottie_findfile.setAnimation(R.raw.findfile);

        // The KeyPath "**" matches every layer. A SRC color filter replaces every layer's color
        // with the button color, so the animation follows the theme.
        KeyPath keyPath = new KeyPath("**");
        LottieValueCallback findfileColorCallback = new LottieValueCallback<>(
                new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottie_findfile.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                findfileColorCallback
        );
        // Progress 1.0 shows the final frame while idle. Each tap replays the animation from the
        // start at the speed Manager supplies.
        lottie_findfile.setProgress(1.0f);
        lottie_findfile.setSpeed(Manager.getManager().getAnimation());
        lottie_findfile.setRenderMode(RenderMode.SOFTWARE);


        // The action runs in onAnimationEnd, so it fires only after the tapped animation finishes.
        // A slower animation speed delays it.
        lottie_findfile.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Online and signed in opens the exam-link dialog. Online but signed out does
                // nothing. Offline shows the no-internet popup.
                if (Manager.getManager().isInternetConnection()) {
                    if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                        DialogMainActivity.getInstance().downloadExamLink();
                    }
                } else {
                    Context activity = Manager.getManager().getMainActivity();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getResources().getString(R.string.no_internet), R.raw.wifi, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                    popup.buttonAccept(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        lottie_findfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lottie_findfile.playAnimation();

            }
        });

        LottieAnimationView lottie_cloud;

        // Same setup as the find-exam view: shared KeyPath, button-colored filter, final frame at
        // rest, action after the animation ends.
        lottie_cloud = toolbar.getMenu().findItem(R.id.mp_download_exam).getActionView().findViewById(R.id.watch_animation);
        lottie_cloud.setAnimation(R.raw.cloud);


        LottieValueCallback cloudColorCallback = new LottieValueCallback<>(
                new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottie_cloud.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                cloudColorCallback
        );
        lottie_cloud.setProgress(1.0f);
        lottie_cloud.setSpeed(Manager.getManager().getAnimation());
        lottie_cloud.setRenderMode(RenderMode.SOFTWARE);


        lottie_cloud.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The whole handler is wrapped so that an error never escapes the animator
                // callback. Signed-out users return before any counter or navigation work.
                try {
                    if (Manager.getManager().isInternetConnection()) {

                        if (Questionizer.app.getmAuth().getCurrentUser() == null) {
                            return;
                        }

                        // Any ServerDownload screen already registered in Manager is finished
                        // before a new one is started below.
                        if (Manager.getManager().getServerDownload() != null) {
                            Manager.getManager().getServerDownload().finish();
                        }


                        // Download-tap counter for ads, kept in temp_server.txt. The last line
                        // that parses as an integer wins. A value below 2 is incremented and
                        // written back. Any other value writes 0 while conta_descargas keeps the old
                        // value. An ad is loaded only when the new value is 1, so from a fresh
                        // file the cycle runs 0→1 (ad), 1→2, 2→0, 0→1 (ad): one load in every
                        // three taps.
                        int conta_descargas = 0;
                        try {

                            // The counter and ad loading apply only when isButtonAccess is false.
                            if (!Questionizer.app.isButtonAccess()) {
                                File archivo_server = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_server.txt");
                                if (archivo_server.exists()) {
                                    BufferedReader lector = new BufferedReader(new InputStreamReader(new FileInputStream(archivo_server), StandardCharsets.UTF_8));
                                    String texto;
                                    while ((texto = lector.readLine()) != null) {
                                        try {

                                            conta_descargas = Integer.parseInt(texto);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    lector.close();

                                    if (conta_descargas < 2) {
                                        conta_descargas++;
                                        OutputStreamWriter crear_ADS2 = new OutputStreamWriter(new FileOutputStream(archivo_server), StandardCharsets.UTF_8);
                                        crear_ADS2.write(conta_descargas + "\n");
                                        crear_ADS2.flush();
                                        crear_ADS2.close();
                                    } else {
                                        OutputStreamWriter crear_ADS2 = new OutputStreamWriter(new FileOutputStream(archivo_server), StandardCharsets.UTF_8);
                                        crear_ADS2.write("0" + "\n");
                                        crear_ADS2.flush();
                                        crear_ADS2.close();
                                    }
                                    if (conta_descargas == 1) {

                                        Manager.getManager().getMainActivity().loadAD();

                                    }
                                } else {
                                    // When the file does not exist, this tap only creates it
                                    // holding 0 and loads no ad. The first ad therefore comes on
                                    // the second tap, and every third tap after that.
                                    OutputStreamWriter crear_ADS = new OutputStreamWriter(new FileOutputStream(archivo_server), StandardCharsets.UTF_8);
                                    crear_ADS.write("0\n");
                                    crear_ADS.flush();
                                    crear_ADS.close();
                                }
                            }
                        } catch (Exception e) {
                        }


                        // ServerDownload opens whatever happened with the counter, because counter
                        // errors are caught above.
                        Intent i = new Intent(Manager.getManager().getMainActivity(), ServerDownload.class);
                        Manager.getManager().getMainActivity().transition(i);
                    } else {
                        Context activity = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(activity, activity.getResources().getString(R.string.download_exam), activity.getResources().getString(R.string.no_internet), R.raw.wifi, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        lottie_cloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lottie_cloud.playAnimation();
            }
        });


        // Gives each of these overflow items a themed icon drawn inside its title text.
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_show_info));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_log));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_exam_history));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_plantilla));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_suggestions));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_admin_data));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_access));
        menuIconWithText(toolbar.getMenu().findItem(R.id.mp_access_exit));

        return true;
    }


    /**
     * Visibility rules: exit shows only with full access; access shows only with button access and
     * no full access; admin data shows only with both. For example, button access without full
     * access shows only the access item, and full access without button access shows only the exit
     * item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (Questionizer.app.isAccess_full()) {
            toolbar.getMenu().findItem(R.id.mp_access_exit).setVisible(true);

        } else {
            toolbar.getMenu().findItem(R.id.mp_access_exit).setVisible(false);

        }


        if (Questionizer.app.isButtonAccess() && !Questionizer.app.isAccess_full()) {
            toolbar.getMenu().findItem(R.id.mp_access).setVisible(true);
        } else {
            toolbar.getMenu().findItem(R.id.mp_access).setVisible(false);
        }


        if (Questionizer.app.isButtonAccess() && Questionizer.app.isAccess_full()) {
            toolbar.getMenu().findItem(R.id.mp_admin_data).setVisible(true);

        } else {
            toolbar.getMenu().findItem(R.id.mp_admin_data).setVisible(false);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Prefixes four spaces to the title and colors the whole text: the span end is title length
     * plus 4, which is the full string. An ImageSpan then draws the 60x60 icon over the first
     * space. The icon itself is not mutated before the filter is applied.
     */
    private void menuIconWithText(MenuItem item) {
        Drawable drawable = item.getIcon();
        drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, 60, 60);
        SpannableString sb = new SpannableString("    " + item.getTitle());
        sb.setSpan(new ForegroundColorSpan(Manager.getManager().getTema().getTexto()), 0, item.getTitle().length() + 4, 0);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(sb);
    }

    /**
     * Every item id except history falls through to the super call at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.mp_admin_data:
                PopupMessages popupMessages = new PopupMessages();
                popupMessages.datosServer();
                break;


            // With full access on, it calls isPassword with "0" and then shows the closed-account
            // dialog. It calls buttonCancel(false) on that dialog. With full access off, the item
            // does nothing.
            case R.id.mp_access_exit:
                if (Questionizer.app.isAccess_full()) {
                    Questionizer.app.isPassword("0");


                    Context activity = Manager.getManager().getMainActivity();
                    PopupDialog popup = PopupDialog.getInstance();
                    popup.showMessage(activity, "Acceso Administrativo", "Cuenta cerrada.", activity.getDrawable(R.drawable.user), activity.getResources().getString(R.string.accept), activity.getResources().getString(R.string.no));
                    popup.buttonCancel(false);
                }

                break;

            case R.id.mp_access:
                Manager.getManager().getPopupMessages().getAccessFull();
                break;


            // The template download needs a connection. Offline, the no-internet popup appears
            // instead.
            case R.id.mp_plantilla:

                if (Manager.getManager().isInternetConnection()) {
                    Manager.getManager().getPopupMessages().downloadPlantilla();
                } else {
                    Context activity = Manager.getManager().getMainActivity();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getResources().getString(R.string.no_internet), R.raw.wifi, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                    popup.buttonAccept(false);
                }

                break;


            case R.id.mp_show_info:

                Manager.getManager().getPopupMessages().showInfo();

                break;

            // Runs only when the records list is non-empty. When isButtonAccess is false,
            // temp_registry.txt alternates: a stored 1 becomes 0 with no ad, and any other value
            // becomes 1 and loads an ad. A missing file is created with 0 and loads no ad. Trace
            // from no file: 0, then 1 with ad, then 0, then 1 with ad. RecordView then opens with
            // extra "delete" set to 2.
            case R.id.mp_log:

                try {
                    if (Manager.getManager().loadRegistro().size() > 0) {
                        try {
                            if (!Questionizer.app.isButtonAccess()) {

                                int ver_ad = 0;
                                File archivo_ad = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_registry.txt");
                                if (archivo_ad.exists()) {
                                    BufferedReader lector_ad = new BufferedReader(new InputStreamReader(new FileInputStream(archivo_ad), StandardCharsets.UTF_8));
                                    String texto_ad;
                                    while ((texto_ad = lector_ad.readLine()) != null) {
                                        try {
                                            ver_ad = Integer.parseInt(texto_ad);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    lector_ad.close();
                                    if (ver_ad == 1) {
                                        OutputStreamWriter crear_ad = new OutputStreamWriter(new FileOutputStream(archivo_ad), StandardCharsets.UTF_8);
                                        crear_ad.write(ver_ad - 1 + "\n");
                                        crear_ad.flush();
                                        crear_ad.close();
                                    } else {
                                        OutputStreamWriter crear_ad = new OutputStreamWriter(new FileOutputStream(archivo_ad), StandardCharsets.UTF_8);
                                        crear_ad.write("1\n");
                                        crear_ad.flush();
                                        crear_ad.close();
                                        Manager.getManager().getMainActivity().loadAD();
                                    }
                                } else {
                                    OutputStreamWriter crear_add = new OutputStreamWriter(new FileOutputStream(archivo_ad), StandardCharsets.UTF_8);
                                    crear_add.write("0\n");
                                    crear_add.flush();
                                    crear_add.close();
                                }
                            }
                        } catch (Exception ignored) {
                        }


                        Intent i = new Intent(Manager.getManager().getMainActivity(), RecordView.class);
                        i.putExtra("delete", 2);
                        Manager.getManager().getMainActivity().transition(i);
                    } else {
                        Context activity = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getResources().getString(R.string.no_registry), R.raw.info, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    }
                } catch (Exception ignored) {
                }

                break;


            // History exists when the history folder lists at least one entry. When isButtonAccess
            // is false, temp_history.txt alternates in the opposite phase to the record counter: a
            // stored 1 becomes 0 and loads an ad, any other value becomes 1. A missing file is
            // created with 0 and also loads an ad. Trace from no file: 0 with ad, then 1, then 0
            // with ad.
            case R.id.mp_exam_history:

                try {
                    File folder = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/history/");
                    // If the history folder does not exist, listFiles returns null and the
                    // no-history message is shown.
                    if (folder.listFiles() != null && folder.listFiles().length > 0) {

                        try {
                            if (!Questionizer.app.isButtonAccess()) {
                                int ver_h = 0;
                                File archivo_h = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_history.txt");
                                if (archivo_h.exists()) {
                                    BufferedReader lector_h = new BufferedReader(new InputStreamReader(new FileInputStream(archivo_h), StandardCharsets.UTF_8));
                                    String texto_h;
                                    while ((texto_h = lector_h.readLine()) != null) {
                                        try {
                                            ver_h = Integer.parseInt(texto_h);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    lector_h.close();
                                    if (ver_h == 1) {
                                        OutputStreamWriter crear_h = new OutputStreamWriter(new FileOutputStream(archivo_h), StandardCharsets.UTF_8);
                                        crear_h.write(ver_h - 1 + "\n");
                                        crear_h.flush();
                                        crear_h.close();
                                        Manager.getManager().getMainActivity().loadAD();
                                    } else {
                                        OutputStreamWriter crear_h = new OutputStreamWriter(new FileOutputStream(archivo_h), StandardCharsets.UTF_8);
                                        crear_h.write("1\n");
                                        crear_h.flush();
                                        crear_h.close();
                                    }
                                } else {
                                    OutputStreamWriter crear_h = new OutputStreamWriter(new FileOutputStream(archivo_h), StandardCharsets.UTF_8);
                                    crear_h.write("0\n");
                                    crear_h.flush();
                                    crear_h.close();
                                    Manager.getManager().getMainActivity().loadAD();
                                }
                            }
                        } catch (Exception ignored) {
                        }


                        Intent i = new Intent(Manager.getManager().getMainActivity(), HistoryView.class);
                        Manager.getManager().getMainActivity().transition(i);
                    } else {
                        Context activity = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getResources().getString(R.string.no_history_item), R.raw.info, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    }

                } catch (Exception ignored) {
                }
                // Returns true directly, so this item never reaches the super call.
                return true;


            // Sending suggestions needs a connection. Offline, the no-internet popup appears with
            // the download title.
            case R.id.mp_suggestions:


                try {
                    if (Manager.getManager().isInternetConnection()) {
                        Manager.getManager().getPopupMessages().sendSuggestions();
                    } else {
                        Context activity = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(activity, activity.getResources().getString(R.string.download_exam), activity.getResources().getString(R.string.no_internet), R.raw.wifi, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    }
                } catch (Exception ignored) {
                }
                break;
        }

        // Items handled above still pass through to the superclass. Its return value becomes the
        // result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts an information popup with the given text to the UI thread, so worker threads can call
     * it. It calls buttonCancel(false) on the popup, and errors are ignored.
     */
    public void Mensaje(final String aviso) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Context activity = Manager.getManager().getMainActivity();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(activity, activity.getResources().getString(R.string.information), aviso, R.raw.info, activity.getResources().getString(R.string.accept), activity.getResources().getString(R.string.no));
                    popup.buttonCancel(false);
                } catch (Exception ignored) {
                }
            }
        });


    }

    /**
     * Refreshes the current fragment only after setFragment has supplied one.
     */
    public void updateFragment() {
        if (fragment != null) {
            setUpdate();
        }
    }

    /**
     * A result for code 2 (write) matches neither branch and ends the chain. A denied read result
     * also stops here without asking for write.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 3 re-runs both checks, and a granted read request goes on to check write.
        // Each check requests again any permission still denied.
        if (requestCode == 3) {
            checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        } else if (requestCode == READ_EXTERNAL_STORAGE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Returns true only when the permission is already granted. When it is denied, the request is
     * sent and false returns at once, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission, int ID_REQUEST) {
        int value = ContextCompat.checkSelfPermission(this, permission);

        if (value == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, ID_REQUEST);
            return false;
        }

        return true;
    }

    /**
     * Write is checked only when read is already granted. With read denied, only read is requested
     * now, and a granted read result then leads onRequestPermissionsResult to check write.
     */
    public boolean revisarPermisos() {
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
            return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }

        return false;
    }

    /**
     * Casts fragment according to position, so a fragment that does not match its position throws
     * ClassCastException. Positions outside 0..2 do nothing.
     */
    public void setUpdate() {
        switch (position) {
            case 0:
                ((ExamFragment) fragment).update();
                break;
            case 1:
                ((UserFragment) fragment).update();
                break;
            case 2:
                ((ToolsFragment) fragment).update();
                break;
        }
    }

    public void update() {//actualiza los colores del tema desde un hilo de ejecución
        // Interrupting only cuts short the 200 ms sleep. The old run still goes on to recolor, so
        // two passes can be queued on the UI thread.
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }
        hilo = new Thread(new UpdateColors());
        hilo.start();
    }

    /**
     * Closes the singleton dialogs, cancels any pending achievement and interrupts the color
     * thread. All steps share one try, so a failure in an early step skips the later ones.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            PopupDialog.getInstance().close();

            PopupDialogLottie.getInstance().close();

            HelpTypeDialog.getInstance().close();

            DialogMainActivity.getInstance().close();

            Manager.getManager().getAchievementsManager().cancelAchievement();

            if (hilo != null && hilo.isAlive()) {
                hilo.interrupt();
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * Starts the given intent with the left-slide enter and exit transitions. Menu actions open
     * their screens through this method.
     */
    public void transition(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
    }

    /**
     * Turns spaces into %20, copies the link to the clipboard and shows it in a popup. The link
     * replaces every ";" in the link_exam string. For example, "Mi examen" becomes "Mi%20examen".
     * A clipboard failure skips the popup as well, because both share one try.
     */
    public void showExamData(String exam) {
        try {
            String link = exam.replace(" ", "%20");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("activity_exam", link);
            clipboard.setPrimaryClip(clip);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    Context activity = MainActivity.this;
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getString(R.string.link_exam).replace(";", link), R.raw.link, activity.getResources().getString(R.string.accept), activity.getResources().getString(R.string.no));
                    popup.buttonCancel(false);

                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies and shows the link together with the password on two labeled lines. Unlike the
     * one-argument version, the clipboard step has its own try, so the popup still appears if
     * copying fails.
     */
    public void showExamData(String exam, String password) {

        try {
            String link = exam.replace(" ", "%20");
            try {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("activity_exam", Questionizer.app.getString(R.string.exam) + ": " + link + "\n" + Questionizer.app.getString(R.string.password) + ": " + password);
                clipboard.setPrimaryClip(clip);
            } catch (Exception ignored) {
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context activity = MainActivity.this;
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getString(R.string.link_exam).replace(";", Questionizer.app.getString(R.string.exam) + ": " + link + "\n" + Questionizer.app.getString(R.string.password) + ": " + password), R.raw.link, activity.getResources().getString(R.string.accept), activity.getResources().getString(R.string.no));
                    popup.buttonCancel(false);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the professor-disabled notice with the disable icon and calls buttonAccept(false) on
     * the dialog. It runs on the caller's thread without runOnUiThread.
     */
    public void showExamDisabled() {
        Context activity = Manager.getManager().getMainActivity();
        PopupDialog popup = PopupDialog.getInstance();
        popup.showMessage(activity, activity.getResources().getString(R.string.information), activity.getResources().getString(R.string.profesor_disable), activity.getDrawable(R.drawable.disable), activity.getResources().getString(R.string.cancel), activity.getResources().getString(R.string.accept));
        popup.buttonAccept(false);
    }
}
