/*
 * Drives the public exam server end to end through the app's own screens, then checks the
 * "examenes" database node, the Storage objects under "Examenes/", the clipboard and the local
 * "_examen.txt" files. Small static helpers make up each step: signing in with a shown window,
 * creating an exam with one true/false question, sending it through the row menu form, opening the
 * server screen and finding rows by title. Most tests upload as one account, restart the app on
 * the same device as another and then act on the server list or on a pasted link. Helpers wait
 * with until on a condition rather than a fixed pause, and read popups through the inherited
 * dialog helper, which returns the latest dialog.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.TrueFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The public exam server: upload, browse, search, download, enter, delete, copy a link, paste a link. */
public class ServerExamTest extends AppTest {

    /**
     * The window manager makes an activity's window visible once it is up; Robolectric's (SDK 35)
     * leaves it hidden, and a Lottie button plays, and so acts, only while shown.
     */
    static Activity shown(Activity activity) {
        // Calls dispatchAppVisibility(true) by reflection on the decor view's ViewRootImpl to mark
        // the window visible; idle then runs the resulting layout before the activity is returned.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        idle();
        return activity;
    }

    /**
     * Starts the app with that account signed in and shows its window, so toolbar Lottie buttons
     * can act.
     */
    static Activity signedIn(String email) {
        return shown(startSignedIn(email));
    }

    /** Ends the app and starts it again on this device with another account signed in. */
    Activity restartAs(String email) throws Exception {
        // startLikeAndroid ends the running app first; the tests rely on what the first account
        // uploaded being read back by the second one.
        startLikeAndroid();
        return signedIn(email);
    }

    /** Taps a Lottie button of a menu; the app acts when its animation ends. */
    static void play(Toolbar bar, int item, BooleanSupplier until) {
        // The click reaches the Lottie view inside the item's action view; the caller's condition
        // is then awaited because the app acts only when the animation ends.
        click(bar.getMenu().findItem(item).getActionView().findViewById(R.id.watch_animation));
        until(until);
    }

    static void pick(Toolbar bar, int item) {
        // Fails on a hidden entry rather than firing it anyway; performIdentifierAction then fires
        // it as a tap would.
        assertTrue(bar.getMenu().findItem(item).isVisible());
        bar.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static void select(Spinner spinner, String item) {
        // The adapter can arrive after the screen opens. Each matching position is selected in
        // turn, so with duplicate entries the last one wins, and with no match the selection stays
        // as it was.
        until(() -> spinner.getAdapter() != null);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i))) spinner.setSelection(i);
        }
        idle();
    }

    /** The row menu of the exam of that title, in the home list or the server's list. */
    static Toolbar row(Activity screen, int list, int menu, String title) {
        // Only the laid-out children are searched, so a title that is not on screen keeps until
        // waiting; with repeated titles the last row wins. The one-slot array lets the lambda hand
        // the row out.
        RecyclerView rows = screen.findViewById(list);
        View[] row = new View[1];
        until(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (title.equals(((TextView) rows.getChildAt(i).findViewById(R.id.ic_txt_titulo)).getText().toString())) row[0] = rows.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0].findViewById(menu);
    }

    static Toolbar home(Activity main, String title) {
        // Home rows carry their menu in tb_data, server rows in card_toolbar.
        return row(main, R.id.recycler_tests, R.id.tb_data, title);
    }

    static Toolbar server(Activity server, String title) {
        return row(server, R.id.recycler_Datos, R.id.card_toolbar, title);
    }

    static List<String> titles(Activity server) {
        RecyclerView rows = server.findViewById(R.id.recycler_Datos);
        List<String> titles = new ArrayList<>();
        // Titles come in the on-screen order of the list's children.
        for (int i = 0; i < rows.getChildCount(); i++) titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.ic_txt_titulo)).getText().toString());
        return titles;
    }

    static void showsTitles(Activity server, String... titles) {
        // Requires both the progress view GONE and an exact, ordered match, so a list still
        // holding an earlier filter's rows does not pass.
        until(() -> server.findViewById(R.id.data_progress).getVisibility() == View.GONE && titles(server).equals(Arrays.asList(titles)));
    }

    /** Creates an exam through the home tab, with one true/false question built by the app's own model and saving. */
    static void examWithQuestion(Activity main, String name) {
        // The question goes straight into the Manager's current exam, the one the edit screen just
        // opened, and is saved with the app's SaveLoadExams; going back then returns to the home
        // list.
        Activity edit = createExam(main, name);
        Examen exam = Manager.getManager().getExamenActual();
        exam.addPregunta(new TrueFalse("Is two plus two four?", true));
        new SaveLoadExams().saveExamen(exam, false);
        edit.onBackPressed();
        idle();
    }

    /** Row menu "send" → "server": the country and name form, filled and sent; returns the form. */
    static View send(Activity main, String title, String country, String name) {
        pick(home(main, title), R.id.me_send);
        click(dialog().findViewById(R.id.bt_server));
        // The save button's root view is the form; it is returned so a caller can retype the name
        // and save again after a refusal.
        View form = dialog().findViewById(R.id.bt_save).getRootView();
        select(form.findViewById(R.id.sp_country), country);
        type(form, R.id.txt_name_exam, name);
        click(form.findViewById(R.id.bt_save));
        return form;
    }

    /** Uploads an exam and closes the popup with its link; returns the link the app copied. */
    static String upload(Activity main, String title, String country, String name) {
        send(main, title, country, name);
        until(() -> shows(main.getString(R.string.link_exam).replace(";", "https://")));
        click(dialog().findViewById(R.id.bt_aceptar));
        // The app puts the new link on the clipboard, so that clip is the returned link.
        return clip(main);
    }

    static Activity openServer(Activity main) {
        // Waits until the tap has started a further activity; next then takes it and shown makes
        // its window visible.
        play(main.findViewById(R.id.toolbar), R.id.mp_download_exam, () -> shadowOf(main).peekNextStartedActivity().getComponent() != null);
        return shown(next(main));
    }

    static void deleteLocal(Activity main, String title) {
        pick(home(main, title), R.id.delete_exam);
        // Confirms the delete question with the accept button.
        click(dialog().findViewById(R.id.bt_aceptar));
    }

    /** Whether the latest dialog is on screen and one of its texts starts with the text. */
    static boolean shows(String text) {
        // False when there is no dialog or it has been dismissed; otherwise any text in the
        // dialog's view tree that starts with the text is enough.
        if (dialog() == null || !dialog().isShowing()) return false;
        for (String shown : texts(dialog().getWindow().getDecorView())) if (shown.startsWith(text)) return true;
        return false;
    }

    /** Waits for a message popup with that text and closes it with the one button it shows. */
    static void told(String text) {
        until(() -> shows(text));
        // Message popups offer either accept or cancel; the one that is shown is tapped.
        View accept = dialog().findViewById(R.id.bt_aceptar);
        click(accept.isShown() ? accept : dialog().findViewById(R.id.bt_cancel));
    }

    static String clip(Activity activity) {
        // Expects the app to have set a primary clip; its first item's text is returned.
        return ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The public exams as the database holds them: name → {user, downloads, views}. */
    static DataSnapshot examenes() {
        return db("examenes");
    }

    static DataSnapshot exam(String name) {
        // Matches the "name" child, which carries the country prefix: sending "Algebra 1" under
        // Spain is looked up as "ES_Algebra 1". Null when no entry has that name.
        for (DataSnapshot exam : examenes().getChildren()) if (name.equals(exam.child("name").getValue(String.class))) return exam;
        return null;
    }

    static Task<byte[]> stored(String name) {
        // Objects are read from "Examenes/<name>_examen.txt" with a 1 MiB limit (1 << 20); the
        // task is returned complete, so callers check isSuccessful or getResult.
        Task<byte[]> task = FirebaseStorage.getInstance().getReference().child("Examenes/" + name + "_examen.txt").getBytes(1 << 20);
        until(task::isComplete);
        return task;
    }

    static File local(Activity activity, String name) {
        // The same "<name>_examen.txt" naming as in Storage, in the app's external files
        // directory.
        return new File(activity.getExternalFilesDir(null), name + "_examen.txt");
    }

    @Test
    public void uploadsAnExam() throws Exception {
        Activity main = signedIn("ana@mail.example");
        examWithQuestion(main, "Algebra");
        send(main, "Algebra", "Spain", "Algebra 1");
        until(() -> shows(main.getString(R.string.link_exam).replace(";", "https://questionizer.page.link/")));
        String link = clip(main);
        assertTrue(link, link.matches("https://questionizer\\.page\\.link/\\w+"));
        assertTrue(shows(main.getString(R.string.link_exam).replace(";", link)));

        // Waiting for the home row titled "Algebra 1" shows the local exam now carries its
        // uploaded name.
        home(main, "Algebra 1");
        DataSnapshot exam = exam("ES_Algebra 1");
        assertEquals("ana@mail.example", exam.child("user").getValue(String.class));
        assertEquals(Arrays.asList(0, 0), Arrays.asList(exam.child("downloads").getValue(Integer.class), exam.child("views").getValue(Integer.class)));
        assertEquals(1, examenes().getChildrenCount());
        // The local file and the stored object must be byte for byte equal.
        assertTrue(Arrays.equals(Files.readAllBytes(local(main, "ES_Algebra 1").toPath()), stored("ES_Algebra 1").getResult()));
    }

    @Test
    public void anotherUserBrowsesSearchesDownloadsAndEnters() throws Exception {
        Activity anas = signedIn("ana@mail.example");
        // Three exams, one of them in another country; Geometry is then deleted from this device
        // so that a later download has to create its file again.
        for (String name : new String[]{"Geometry", "Algebra", "Historia"}) examWithQuestion(anas, name);
        upload(anas, "Geometry", "Spain", "Geometry");
        upload(anas, "Algebra", "Spain", "Algebra");
        upload(anas, "Historia", "Chile", "Historia");
        deleteLocal(anas, "Geometry");

        Activity main = restartAs("bob@mail.example");
        Activity server = openServer(main);
        Spinner country = server.findViewById(R.id.sp_country);
        select(country, "Chile");
        showsTitles(server, "Historia");
        select(country, "Spain");
        // Spain lists both of its exams, Algebra before Geometry.
        showsTitles(server, "Algebra", "Geometry");
        // Bob did not upload Geometry, so its row offers no server delete.
        assertFalse(server(server, "Geometry").getMenu().findItem(R.id.delete_server).isVisible());

        Toolbar bar = server.findViewById(R.id.toolbar);
        bar.getMenu().findItem(R.id.navigation_search).expandActionView();
        // A leading space and lower case still find Geometry.
        type(bar, R.id.search_src_text, " geo");
        showsTitles(server, "Geometry");

        // The first download tells of the added exam, writes the file and counts one download.
        pick(server(server, "Geometry"), R.id.md_d_download);
        until(() -> main.getString(R.string.exam_added).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(local(main, "ES_Geometry").exists());
        assertEquals(1, (int) exam("ES_Geometry").child("downloads").getValue(Integer.class));

        // Tapping download again for an exam already on the device opens the difficulty choice for
        // it instead.
        pick(server(server, "Geometry"), R.id.md_d_download);
        until(() -> shows(main.getString(R.string.difficult_select)));
        assertEquals("ES_Geometry", Manager.getManager().getExamenActual().getNombre());

        // taken to its end, the downloaded exam counts a view
        click(dialogWith(R.id.bt_no_time).findViewById(R.id.bt_no_time));
        // Accepting the question amount opens the exam screen; answering and moving past the one
        // question ends it.
        click(dialogWith(R.id.amount_questions).findViewById(R.id.bt_aceptar));
        Activity exam = next(server);
        ExamTakingTest.counting(ExamTakingTest.page(exam));
        click(ExamTakingTest.page(exam).getView().findViewById(R.id.bt_opcion_b));
        click(ExamTakingTest.page(exam).getView().findViewById(R.id.bt_next));
        until(() -> exam("ES_Geometry").child("views").getValue(Integer.class) == 1);
    }

    @Test
    public void ownerDeletesTheirExam() {
        Activity main = signedIn("ana@mail.example");
        for (String name : new String[]{"Algebra", "Geometry"}) {
            examWithQuestion(main, name);
            upload(main, name, "Spain", name);
        }
        Activity server = openServer(main);
        select(server.findViewById(R.id.sp_country), "Spain");
        showsTitles(server, "Algebra", "Geometry");
        // The delete is a Lottie button; the confirmation question appears when its animation
        // ends.
        play(server(server, "Algebra"), R.id.delete_server, () -> shows(main.getString(R.string.sure_delete_exam)));
        click(dialog().findViewById(R.id.bt_aceptar));

        showsTitles(server, "Geometry");
        // Both the database entry and the Storage object go, and the other exam stays.
        assertNull(exam("ES_Algebra"));
        assertFalse(stored("ES_Algebra").isSuccessful());
        assertTrue(stored("ES_Geometry").isSuccessful());
        assertEquals(1, examenes().getChildrenCount());
    }

    @Test
    public void anotherUserDownloadsFromACopiedLink() throws Exception {
        Activity main = signedIn("ana@mail.example");
        examWithQuestion(main, "Algebra");
        upload(main, "Algebra", "Spain", "Algebra");
        Activity server = openServer(main);
        select(server.findViewById(R.id.sp_country), "Spain");
        showsTitles(server, "Algebra");
        // Copying the link shows it in a popup and puts it on the clipboard.
        play(server(server, "Algebra"), R.id.md_copy_link, () -> shows(main.getString(R.string.link_exam).replace(";", "https://questionizer.page.link/")));
        String link = clip(server);
        assertTrue(shows(main.getString(R.string.link_exam).replace(";", link)));
        click(dialog().findViewById(R.id.bt_cancel));
        server.onBackPressed();
        // The local copy is removed so that Bob's paste has to download it.
        deleteLocal(main, "Algebra");

        Activity bobs = restartAs("bob@mail.example");
        // The paste dialog is recognised by link_exam's text up to its first colon.
        play(bobs.findViewById(R.id.toolbar), R.id.mp_findexam, () -> shows(bobs.getString(R.string.link_exam).split(":")[0]));
        type(dialog().getWindow().getDecorView(), R.id.txt_link, link);
        click(dialog().findViewById(R.id.bt_save));
        until(() -> shows(bobs.getString(R.string.exam_added)));
        assertTrue(local(bobs, "ES_Algebra").exists());
        home(bobs, "Algebra");
        assertEquals(1, (int) exam("ES_Algebra").child("downloads").getValue(Integer.class));
    }

    @Test
    public void uploadRefusals() throws Exception {
        Activity main = signedIn("ana@mail.example");
        // An exam with no questions is refused before the country form opens.
        createExam(main, "Empty").onBackPressed();
        pick(home(main, "Empty"), R.id.me_send);
        click(dialog().findViewById(R.id.bt_server));
        told(main.getString(R.string.no_question_exam));

        examWithQuestion(main, "Algebra");
        upload(main, "Algebra", "Spain", "Algebra");
        examWithQuestion(main, "Geometry");
        // The app-given name of the Geometry exam and its saved bytes are kept to check the upload
        // later.
        String geometry = Manager.getManager().getExamenActual().getNombre();
        byte[] questions = Files.readAllBytes(local(main, geometry).toPath());
        View form = send(main, "Geometry", "Spain", " ");
        told(main.getString(R.string.name_needed));
        // Refused names: one with an underscore, one of 144 characters, the uploaded "Algebra" and
        // "Alg", which the app also reports as existing.
        for (String[] refused : new String[][]{{"Geo_metry", main.getString(R.string.allow_value) + " _"},
                {String.join("", Collections.nCopies(144, "g")), main.getString(R.string.number_characters)},
                {"Algebra", main.getString(R.string.exam_exists)}, {"Alg", main.getString(R.string.exam_exists)}}) {
            type(form, R.id.txt_name_exam, refused[0]);
            click(form.findViewById(R.id.bt_save));
            told(refused[1]);
        }
        // refused names leave both exams as they were; the next name uploads this exam
        assertEquals(geometry, Manager.getManager().getExamenActual().getNombre());
        assertTrue(local(main, geometry).exists() && local(main, "ES_Algebra").exists());
        type(form, R.id.txt_name_exam, "Geometry 2");
        click(form.findViewById(R.id.bt_save));
        until(() -> shows(main.getString(R.string.link_exam).replace(";", "https://")));
        click(dialog().findViewById(R.id.bt_aceptar));
        home(main, "Algebra");
        // The uploaded object equals the file saved before any attempt, so the refusals changed
        // nothing in it.
        assertTrue(Arrays.equals(questions, stored("ES_Geometry 2").getResult()));
        assertEquals(2, examenes().getChildrenCount());

        // The session ends while the home screen is open: sending to the server then does nothing.
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        // With nobody signed in, the send popup just closes and no exam is added.
        pick(home(main, "Geometry 2"), R.id.me_send);
        click(dialog().findViewById(R.id.bt_server));
        until(() -> !dialog().isShowing());
        assertEquals(2, examenes().getChildrenCount());
    }

    @Test
    public void pasteRefusals() {
        Activity main = signedIn("bob@mail.example");
        play(main.findViewById(R.id.toolbar), R.id.mp_findexam, () -> shows(main.getString(R.string.link_exam).split(":")[0]));
        View paste = dialog().getWindow().getDecorView();
        // A blank text and a link on another domain both need a proper link; a well-formed link
        // with no exam behind it is invalid data.
        for (String[] refused : new String[][]{{" ", main.getString(R.string.must_paste_link)},
                {"https://links.example/abcd", main.getString(R.string.must_paste_link)},
                {"https://questionizer.page.link/none", main.getString(R.string.invalid_data)}}) {
            type(paste, R.id.txt_link, refused[0]);
            click(paste.findViewById(R.id.bt_save));
            told(refused[1]);
        }
        // No refused paste leaves an exam file on the device.
        assertEquals(0, main.getExternalFilesDir(null).list((dir, name) -> name.endsWith("_examen.txt")).length);
    }
}
