package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

/** Runs the app as Android would under Robolectric: from the launcher, by taps on its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * The app's singletons outlive a test in Robolectric's class loader: each test starts them anew. And
     * Android starts the manifest's content providers (the one that initialises the Facebook SDK) before
     * the application's onCreate, Robolectric not at all: so the provider comes up here and onCreate runs
     * again after it, on the fresh singletons; FileProvider's cache would keep an earlier test's folders. The
     * user once granted the storage permission the app asks for.
     */
    @Before
    public void startLikeAndroid() throws Exception {
        threadsBefore = Thread.getAllStackTraces().keySet();
        for (String name : new String[]{"Manager", "ui.DialogMainActivity", "ui.PopupDialogLottie", "ui.PopupDialog",
                "ui.HelpTypeDialog", "ui.review.QuestionReviewPopup", "ui.Internet_Connection"}) {
            Class<?> type = Class.forName("com.renravex.questionizer." + name);
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    field.set(null, constructor.newInstance());
                }
            }
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.renravex.questionizer.FacebookInitProvider");
        RuntimeEnvironment.getApplication().onCreate();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private Set<Thread> threadsBefore;

    /**
     * The app's own threads (new Thread(...)) go on after a test and would post into the next one: the app
     * finishes its work first, then its windows are hidden, so that none of them draws into the next test.
     */
    @After
    public void finishLikeAndroid() {
        awaitAppThreads();
        for (Object root : ReflectionHelpers.<List<?>>getField(WindowManagerGlobal.getInstance(), "mRoots")) {
            ((ViewRootImpl) root).dispatchAppVisibility(false);
        }
        idle();
    }

    /** Waits until the threads the app started have ended, and runs what they posted to the main looper. */
    public void awaitAppThreads() {
        waitFor(() -> {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.isAlive() && thread.getName().startsWith("Thread-") && !threadsBefore.contains(thread)) return false;
            }
            return true;
        });
        idle();
    }

    /**
     * Runs the main looper until the condition holds; the app works in threads that post back to it. The
     * clock of the app stands still meanwhile, so the wait is bounded by rounds of real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", round < 1000);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A node of the database, read back as the app reads it. */
    public static DataSnapshot db(String path) {
        DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> read[0] != null);
        return read[0];
    }

    /**
     * Like waitFor, with the device's clock running on (animations, countdowns, delayed posts). It gives up
     * after 30 s of the device's clock and 20 s of real time, as the app's threads run in real time.
     */
    public static void until(BooleanSupplier condition) {
        Instant end = Instant.now().plusSeconds(20);
        for (int round = 0; ; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", round < 300 || Instant.now().isBefore(end));
            Thread.yield();
        }
    }

    /**
     * Plays a Lottie button's animation to its end, where the app acts. Robolectric leaves every window
     * marked as not shown to the user, which holds Lottie's animations back: the button's window is
     * marked shown while the animation plays (not longer: each frame of a shown window is drawn).
     */
    public static void play(View lottie) {
        assertTrue("the animation did not end", play(lottie, lottie));
    }

    /** Taps a view that plays the Lottie animation lottie; false when it was gone or stopped before its end. */
    public static boolean play(View tap, View lottie) {
        LottieAnimationView animation = (LottieAnimationView) lottie;
        boolean[] ended = {false};
        Object window = lottie.getRootView().getParent();
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        waitFor(() -> animation.getComposition() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        animation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                ended[0] = true;
            }
        });
        if (tap.isShown()) click(tap);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !animation.isAnimating();
        });
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, false));
        idle();
        return ended[0];
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher activity, started by the launcher intent of the manifest. */
    public static Activity launch() {
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Turns the phone: Android rebuilds the activity from its saved state; returns the new one. */
    public static Activity turn(Activity activity) {
        activity.recreate();
        idle();
        return ReflectionHelpers.<ActivityController<?>>getField(shadowOf(activity), "controller").get();
    }

    /** The activity that from started, brought up as Android would; waits for it to be asked for. */
    public static Activity next(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
        return launch(intent[0]);
    }

    /** Signs up through the login screen's dialog; returns the MainActivity it opens. */
    public static Activity signUp(Activity logIn, String email, String password) {
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_logup));
        View form = dialog().findViewById(R.id.layout_data);
        type(form, R.id.txt_user, email);
        type(form, R.id.txt_pass, password);
        type(form, R.id.txt_pass_confirm, password);
        click(dialog().findViewById(R.id.bt_save));
        return next(logIn);
    }

    /** Starts the app with a new account already signed in: LogIn goes straight to MainActivity. */
    public static Activity startSignedIn(String email) {
        Task<AuthResult> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        waitFor(task::isComplete);
        return next(launch());
    }

    /** Creates an exam through the home tab's add button; returns the EditExam screen it opens. */
    public static Activity createExam(Activity main, String name) {
        click(main.findViewById(R.id.fab_add));
        type(dialog().findViewById(R.id.bt_save).getRootView(), R.id.txt_name_exam, name);
        click(dialog().findViewById(R.id.bt_save));
        return next(main);
    }

    public static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    public static void click(View view) {
        assertTrue("not shown: " + view, view.isShown());
        view.performClick();
        idle();
    }

    /** The showing dialog that holds the view, whatever else (an achievement) shows over it. */
    public static Dialog dialogWith(int id) {
        idle();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) return dialogs.get(i);
        }
        return null;
    }

    public static Dialog dialog() {
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a user sees in a window, in screen order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
