/*
 * Checks the admin access flow against database nodes the test writes itself:
 * `access_users/<uid>/enable`, `access_full`, `anuncios` and an exam under `examenes`. `start`
 * launches the login screen and builds `MainActivity` from the intent it issues, keeping the
 * controller so that `awayAndBack` can pause and resume it. The pause and resume rebuilds the
 * toolbar menu, and an access entry only shows up after that rebuild. The password dialog, the
 * admin data dialog, the server exam list and the exit entry are then used in that order.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.renravex.questionizer.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class AdminAccessTest extends ServerAppTest {

    /** An account of the auth stand-in, signed in; its uid. */
    static String account(String email) {
        Task<AuthResult> task = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        waitFor(task::isComplete);
        // Creating the account signs it in, so the current user's uid is the new account's.
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Starts the app from the launcher; LogIn goes on to MainActivity, kept with its controller. */
    static ActivityController<MainActivity> start() {
        Activity logIn = launch();
        Intent[] intent = new Intent[1];
        // The array lets the lambda hand the intent out, and the loop idles until LogIn has asked
        // for its next screen.
        waitFor(() -> (intent[0] = shadowOf(logIn).getNextStartedActivity()) != null);
        // `setup` runs create, start and resume. Returning the controller lets callers pause and
        // resume this same activity later.
        return Robolectric.buildActivity(MainActivity.class, intent[0]).setup();
    }

    /** The user leaves the app and comes back: the toolbar and its menu are made anew. */
    static void awayAndBack(ActivityController<MainActivity> main, int entry) {
        main.pause().resume();
        Toolbar[] toolbar = new Toolbar[1];
        // The toolbar is looked up again each round, since the resume can replace it. The wait
        // ends only once the entry exists and is visible.
        waitFor(() -> (toolbar[0] = main.get().findViewById(R.id.toolbar)).getMenu().findItem(entry) != null
                && toolbar[0].getMenu().findItem(entry).isVisible());
    }

    static void password(Dialog form, String text) {
        // The password field is found from the save button's root view, that is, within the
        // dialog's own window.
        type(form.findViewById(R.id.bt_save).getRootView(), R.id.txt_pass_admin, text);
        click(form.findViewById(R.id.bt_save));
    }

    /**
     * With the operator's access_users/<uid>/enable and access_full: a blank or wrong password is refused,
     * the right one opens the admin data (suggestions, one deleted; the ads count) and delete/info on any
     * public exam; leaving closes it.
     */
    @Test
    public void adminAccessOpensTheAdminDataAndTheServersExams() {
        String uid = account("adm@example.com");
        // The enable flag is written before `start`, so the app finds it on its first read.
        put("access_users/" + uid + "/enable", true);
        put("access_full", "operator-9431");
        put("anuncios", 7);
        put("examenes/k9/name", "en_Other");
        put("examenes/k9/user", "other@example.com");
        put("examenes/k9/downloads", 3);
        put("examenes/k9/views", 5);
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Waits until the app has read the flag and allows the access button. `awayAndBack` then
        // rebuilds the menu with `mp_access` visible.
        waitFor(() -> Questionizer.app.isButtonAccess());
        awayAndBack(controller, R.id.mp_access);

        menu(main, R.id.mp_access);
        Dialog form = dialog();
        // A password of spaces only and one that is one character short of the stored value are
        // both refused, and full access stays off.
        password(form, "   ");
        assertEquals("Contraseña inválida.", message());
        accept();
        password(form, "operator-943");
        assertEquals("Contraseña inválida.", message());
        accept();
        assertFalse(Questionizer.app.isAccess_full());
        password(form, "operator-9431");
        assertEquals("Acceso autorizado.", message());
        accept();
        assertTrue(Questionizer.app.isAccess_full());

        menu(main, R.id.mp_suggestions);
        type(dialog().findViewById(R.id.bt_save).getRootView(), R.id.txt_name_exam, "Dark icons");
        click(dialog().findViewById(R.id.bt_save));
        accept();
        // The admin data entry appears only after the granted access is followed by a menu
        // rebuild.
        awayAndBack(controller, R.id.mp_admin_data);
        menu(main, R.id.mp_admin_data);
        Dialog data = dialog();
        assertTrue(texts(data.getWindow().getDecorView()).contains("Anuncios: 7"));
        RecyclerView list = data.findViewById(R.id.recycler_Datos);
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(texts(list).contains("Dark icons"));
        View row = list.getChildAt(0);
        play(((Toolbar) row.findViewById(R.id.card_toolbar)).getMenu().findItem(R.id.msd_delete).getActionView().findViewById(R.id.watch_animation));
        accept();
        // Deleting the single suggestion removes the whole `sugerencias` node, and the list then
        // empties.
        assertNull(read("sugerencias"));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        click(data.findViewById(R.id.bt_cancel));

        playMenu(main, R.id.mp_download_exam);
        // With full access the server button leaves no `temp_server.txt` counter file.
        assertFalse(new File(main.getExternalFilesDir(null), "temp_server.txt").exists());
        Activity server = next(main);
        RecyclerView exams = server.findViewById(R.id.recycler_Datos);
        waitFor(() -> exams.getChildCount() > 0);
        Toolbar rowMenu = exams.getChildAt(0).findViewById(R.id.card_toolbar);
        // With full access the server's delete action is visible on an exam owned by another
        // account.
        assertTrue(rowMenu.getMenu().findItem(R.id.delete_server).isVisible());
        play(rowMenu.getMenu().findItem(R.id.md_information).getActionView().findViewById(R.id.watch_animation));
        assertTrue(message().contains("Creador: other@example.com"));
        server.onBackPressed();

        awayAndBack(controller, R.id.mp_access_exit);
        menu(main, R.id.mp_access_exit);
        assertEquals("Cuenta cerrada.", message());
        assertFalse(Questionizer.app.isAccess_full());
    }

    /** Refused: without the operator's enable no access entry is offered, and a short server password never matches. */
    @Test
    public void accessStaysClosedWithoutTheOperatorsData() {
        String uid = account("usr@example.com");
        put("access_users/" + uid + "/enable", false);
        put("access_full", "abc");
        ActivityController<MainActivity> controller = start();
        MainActivity main = controller.get();
        // Waits until the enable node can be read back, so the app has had time to read the false
        // flag before the menu is checked.
        waitFor(() -> read("access_users/" + uid + "/enable") != null);
        // Waits on `mp_log` instead, since the access entries are expected to stay hidden.
        awayAndBack(controller, R.id.mp_log);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertFalse(Questionizer.app.isButtonAccess());
        // Neither the access entry nor the admin data entry is visible while the flag is false.
        assertFalse(toolbar.getMenu().findItem(R.id.mp_access).isVisible() || toolbar.getMenu().findItem(R.id.mp_admin_data).isVisible());

        put("access_users/" + uid + "/enable", true);
        // A fresh start is needed so the app reads the flag, now true, again.
        controller = start();
        waitFor(() -> Questionizer.app.isButtonAccess());
        awayAndBack(controller, R.id.mp_access);
        menu(controller.get(), R.id.mp_access);
        // "abc" is exactly the stored value, yet it is refused.
        password(dialog(), "abc");
        assertEquals("Contraseña inválida.", message());
        assertFalse(Questionizer.app.isAccess_full());
    }
}
