package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Helpers for the user tab, the settings and the toolbar extras: the server's data, menus, animations. */
public abstract class ServerAppTest extends AppTest {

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

    /** The object Storage holds at path, read as the app reads objects (null when there is none). */
    public static byte[] object(String path) {
        Task<byte[]> task = FirebaseStorage.getInstance().getReference().child(path).getBytes(1 << 24);
        waitFor(task::isComplete);
        return task.isSuccessful() ? task.getResult() : null;
    }

    /** An object the server's operator puts into Storage. */
    public static void upload(String path, String content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload");
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        waitFor(FirebaseStorage.getInstance().getReference().child(path).putFile(Uri.fromFile(file), null)::isComplete);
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

    /**
     * Plays the Lottie action of a toolbar entry. Each colour update builds the toolbar's menu anew, which
     * stops an animation under way: the user taps the new one again.
     */
    public static void playMenu(Activity main, int id) {
        waitFor(() -> {
            View lottie = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(id).getActionView().findViewById(R.id.watch_animation);
            return lottie.isShown() && play(lottie, lottie);
        });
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
