package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Helpers for the user tab, the settings and the toolbar extras: the server's data, menus, animations. */
public abstract class ServerAppTest extends AppTest {

    /**
     * Questionizer.onCreate hands the database to Manager before AppTest starts Manager anew, which
     * leaves the new Manager without it: it is handed over again, as the app's start does.
     */
    @Before
    public void databaseAsTheAppStartHandsIt() {
        Manager.getManager().setDatabase(FirebaseDatabase.getInstance());
    }

    /** FileProvider keeps the roots of the first test's app for the process; each test's app gets its own. */
    @Before
    public void fileProviderRootsOfThisApp() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** The value the database holds at path, read as the app reads it (null when there is none). */
    public static Object read(String path) {
        AtomicReference<DataSnapshot> snapshot = new AtomicReference<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                snapshot.set(data);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        waitFor(() -> snapshot.get() != null);
        return snapshot.get().getValue();
    }

    /** Data the server's operator puts there. */
    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    /**
     * Plays a Lottie button's animation to its end, where the app acts. Robolectric leaves every window
     * marked as not shown to the user, which holds Lottie's animations back: the button's window is
     * marked shown while the animation plays (not longer: each frame of a shown window is drawn).
     */
    public static void play(View lottie) {
        play(lottie, lottie);
    }

    /** Taps a view that plays the Lottie animation lottie. */
    public static void play(View tap, View lottie) {
        Object window = lottie.getRootView().getParent();
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        click(tap);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !((LottieAnimationView) lottie).isAnimating();
        });
        ReflectionHelpers.callInstanceMethod(window, "dispatchAppVisibility", ClassParameter.from(boolean.class, false));
        idle();
    }

    /** Taps an entry of the toolbar's overflow menu, which must be offered. */
    public static void menu(Activity main, int id) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(id) != null);
        assertTrue("menu entry not offered", toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** The message of the latest popup (PopupDialog or PopupDialogLottie). */
    public static String message() {
        return ((TextView) dialog().findViewById(R.id.lb_info)).getText().toString();
    }

    /** Taps the popup's accept button. */
    public static void accept() {
        click(dialog().findViewById(R.id.bt_aceptar));
    }
}
