package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Helpers for the user tab, the settings and the toolbar extras: the server's data, menus, animations. */
public abstract class ServerAppTest extends AppTest {

    /** The value the database holds at path, read as the app reads it (null when there is none). */
    public static Object read(String path) {
        return db(path).getValue();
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
