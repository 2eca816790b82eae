package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as Android would under Robolectric: from the launcher, by taps on its views. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Android starts the manifest's content providers with the app, Robolectric does not: the one that
     * initialises the Facebook SDK is brought up here. And the app's singletons outlive a test in
     * Robolectric's class loader: each test starts them anew.
     */
    @Before
    public void startLikeAndroid() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.renravex.questionizer.FacebookInitProvider");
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
    }

    /** Runs the main looper until the condition holds; the app works in threads that post back to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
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
