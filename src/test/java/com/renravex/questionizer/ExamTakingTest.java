/*
 * Robolectric tests that drive the app through its own screens: a signed-in home screen, exams
 * built by makeExam, started by startExam through the row's difficulty and amount dialogs, then
 * answered page by page by answer(), which picks taps or drags by the class of the page on show.
 * Checks then read the result page, the recorded media players, files under the app's external
 * files directory and database values. The players list fills through the listener set in
 * likeTheDevice and the Manager singleton holds the exam being made, so helpers run in the order
 * startSignedIn, makeExam, startExam, answer for each page, result.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Asocie;
import com.renravex.questionizer.objetos.List_Order;
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.objetos.SingleChoiceSimple;
import com.renravex.questionizer.objetos.TrueFalse;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.objetos.ValorAsocie;
import com.renravex.questionizer.ui.exam.Pregunta_SeleccionMultiple_Fragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/** Taking a local exam of every question kind, its result and the records it leaves. */
@Config(qualifiers = "w411dp-h891dp")
public class ExamTakingTest extends AppTest {

    /** Every player the app makes; the host plays any recording or sound it is given. */
    final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** The host plays any recording or sound it is given. */
    @Before
    public void likeTheDevice() {
        // Every data source the media shadow sees gets a 400 ms duration and no preparation delay,
        // so recordings and raw sounds can be prepared and started without the shadow refusing an
        // unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Each MediaPlayer created during a test adds its shadow here; JUnit builds a new instance
        // per test, so the list starts empty in every test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /**
     * Counts players created for the raw resource sound, not calls to start; players fed a file
     * path carry no resource id and never match. Eight right answers give eight players for
     * R.raw.correcto.
     */
    int played(int sound) {
        int n = 0;
        for (ShadowMediaPlayer p : players) if (p.getSourceResId() == sound) n++;
        return n;
    }

    /** The window manager tells a resumed activity's window that the app is visible; Robolectric leaves that out. */
    static <T extends Activity> T shown(T activity) {
        ((ViewRootImpl) activity.getWindow().getDecorView().getParent()).dispatchAppVisibility(true);
        // Lets the work posted on visibility run before the activity is used.
        idle();
        return activity;
    }

    /**
     * How many achievements have shown so far. A test that earns some waits for all of them: the thread that shows them
     * one by one would otherwise go on into the next test.
     */
    static int achievementsShown() {
        // Runs pending looper work first so a dialog just posted to show is counted.
        idle();
        int shown = 0;
        // Only achievement dialogs hold txt_logro; the shadow list keeps dismissed dialogs too, so
        // the count only grows during a test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.findViewById(R.id.txt_logro) != null) shown++;
        return shown;
    }

    static String message() {
        // The label of the info dialog that is showing, used to tell which question or refusal it
        // asks.
        return ((TextView) dialogWith(R.id.lb_info).findViewById(R.id.lb_info)).getText().toString();
    }

    static File file(String name) {
        // Names may hold a folder, so "temp/audio.3gp" resolves to a file in the temp folder under
        // the external files root.
        return new File(Questionizer.app.getExternalFilesDir(null), name);
    }

    static String read(String name) {
        // Reads the whole file with the platform's default charset.
        try {
            return new String(Files.readAllBytes(file(name).toPath()));
        } catch (Exception e) {
            // A missing or unreadable file gives null, which callers treat as not written yet.
            return null;
        }
    }

    /** An exam made through the app: created on the home tab, its questions added as authoring leaves them. */
    static void makeExam(Activity main, String name, Consumer<Examen> questions) {
        // The exam created here becomes the Manager's current exam, which the next two lines fill
        // and save.
        Activity edit = createExam(main, name);
        // Questions go straight into the model rather than through the authoring screens.
        questions.accept(Manager.getManager().getExamenActual());
        // Saving before leaving lets the home row show the new question count, as the history test
        // checks for "Beta".
        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
        // Leaving the edit screen returns to the home list; idle lets it rebuild its rows.
        edit.onBackPressed();
        idle();
    }

    static void everyKind(Examen exam) {
        // Four answers per category, since a category of three makes the exam refused (see
        // refusesAnEmptyExamAndAsksBeforeLeaving).
        Categoria capitals = new Categoria("Capitals");
        for (String city : new String[]{"Paris", "Rome", "Madrid", "Berlin"}) capitals.add(city);
        exam.addCategoria(capitals);
        // Category 0, answer 0: the right option is "Paris", which answer() taps.
        exam.addPregunta(new UniqueSelection("Capital of France?", 0, 0));
        exam.addPregunta(new TrueFalse("The sky is blue", true));
        // Options and flags are split on "-/"; 2 and 4 are the true ones, so a right answer taps 2
        // and 4.
        exam.addPregunta(new MultipleChoice("Even numbers", "2-/3-/4-/5", "true-/false-/true-/false"));
        // Each word pairs with the digit at the same place: one with 1, up to four with 4.
        exam.addPregunta(new Asocie("Match the numbers", "one-/two-/three-/four", "1-/2-/3-/4"));
        // The right order is a, b, c, d; a wrong answer swaps the first two.
        exam.addPregunta(new Order("Order the letters", "a-/b-/c-/d"));
        // An 8 by 8 bitmap compressed to JPEG and Base64 encoded stands as the question's picture.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // Index 3 makes "black" the right option.
        exam.addPregunta(new SingleChoiceImage("Which colour?", new String[]{"red", "green", "blue", "black"}, Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT), 3));
        // The recording is the Base64 of a short text; answer() checks that the same text lands in
        // temp/audio.3gp. Index 1 makes "cat" right.
        exam.addPregunta(new Audio("Which animal?", new String[]{"dog", "cat", "cow", "bird"}, Base64.encodeToString("#!AMR recording".getBytes(), Base64.DEFAULT), 1));
        // Index 1 of "3-/4-/5-/6" makes "4" right.
        exam.addPregunta(new SingleChoiceSimple("2 + 2?", "3-/4-/5-/6", 1));
    }

    /**
     * Scans only the rows laid out on screen and fails if no title matches exactly.
     */
    static View row(Activity main, String showName) {
        RecyclerView list = main.findViewById(R.id.recycler_tests);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.ic_txt_titulo)).getText().toString().equals(showName)) return row;
        }
        throw new AssertionError("no row " + showName);
    }

    /** Taps the exam's row, picks the difficulty and the number of questions; returns the Exam screen. */
    static Activity startExam(Activity main, String showName, int difficulty, int amount) {
        // Waits for the home screen's worker thread before tapping, so the tap lands on re-bound
        // rows.
        counting(main);
        click(row(main, showName).findViewById(R.id.ic_cardview));
        // The difficulty id doubles as the dialog lookup: the first dialog holding that button.
        until(() -> dialogWith(difficulty) != null);
        click(dialogWith(difficulty).findViewById(difficulty));
        ((NumberPicker) dialogWith(R.id.amount_questions).findViewById(R.id.amount_questions)).setValue(amount);
        click(dialogWith(R.id.amount_questions).findViewById(R.id.bt_aceptar));
        // The screen opened from the home activity, the Exam screen.
        return next(main);
    }

    /**
     * A user acts once the screen's thread (hilo) has ended: a question's clock has handed the countdown to
     * the screen; the home screen's colour worker (the tools tab's theme list starts it) has re-bound the rows.
     */
    static void counting(Object page) {
        // Reads the private field by reflection; null means no thread was ever started.
        Thread thread = org.robolectric.util.ReflectionHelpers.getField(page, "hilo");
        // Blocks until the thread has finished, then idles so the work it posted runs.
        waitFor(() -> thread == null || !thread.isAlive());
        idle();
    }

    static Fragment page(Activity exam) {
        ViewPager2 pager = exam.findViewById(R.id.pager_datos);
        // ViewPager2's fragment adapter tags each page "f" plus its item id, which equals the
        // position with default ids.
        Fragment page = ((FragmentActivity) exam).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        // Null until the page has a view, so callers wait on non-null before touching it.
        return page != null && page.getView() != null ? page : null;
    }

    static void tap(View page, String text) {
        // Looks at the four option buttons and clicks the first whose text matches exactly.
        for (int id : new int[]{R.id.bt_opcion_a, R.id.bt_opcion_b, R.id.bt_opcion_c, R.id.bt_opcion_d}) {
            TextView option = page.findViewById(id);
            if (option.getText().toString().equals(text)) {
                click(option);
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    /** A drag of one row over its neighbours to another place, as ItemTouchHelper reports it to its callback. */
    static void drag(RecyclerView list, int from, int to) throws Exception {
        // Reads the helper's private callback; attaching an ItemTouchHelper adds it as the list's
        // first item decoration.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(list.getItemDecorationAt(0));
        RecyclerView.ViewHolder held = list.findViewHolderForAdapterPosition(from);
        // Puts the held row into drag state as a long press would.
        callback.onSelectedChanged(held, ItemTouchHelper.ACTION_STATE_DRAG);
        // Moves one neighbour per step in the direction of to: from 3 to 1 calls onMove onto
        // position 2, then onto 1; from equal to to moves nothing.
        for (int at = from; at != to; at += Integer.signum(to - from)) {
            callback.onMove(list, held, list.findViewHolderForAdapterPosition(at + Integer.signum(to - from)));
            idle();
        }
        // Ends the drag as a release does: idle state, then clearView, so the callback handles the
        // drop.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        callback.clearView(list, held);
        idle();
    }

    /** Drags the rows into the given order. */
    static void arrange(RecyclerView list, List<ValorAsocie> rows, List<String> order) throws Exception {
        // For each place i, finds the row holding order[i] at or after i and drags it up to i;
        // rows must be the adapter's live list so it reflects each move. With rows b, a, c, d and
        // order a, b, c, d, i = 0 finds a at 1 and drags 1 to 0. A value missing from rows runs
        // off the end.
        for (int i = 0; i < order.size(); i++) {
            int at = i;
            while (!rows.get(at).getValor().equals(order.get(i))) at++;
            if (at != i) drag(list, at, i);
        }
    }

    /** Answers the question on show, right or wrong, by taps (and drags) on its views. */
    void answer(Activity exam, boolean right) throws Exception {
        // Waits for the page's own clock thread to hand over the countdown.
        counting(page(exam));
        View page = page(exam).getView();
        View next = page.findViewById(R.id.bt_next);
        switch (page(exam).getClass().getSimpleName()) {
            // Only options a and b are scanned for a wrong text; with four options one of them
            // still differs from "Paris".
            case "Pregunta_SeleccionUnica_Fragment":
                String wrong = null;
                for (int id : new int[]{R.id.bt_opcion_a, R.id.bt_opcion_b}) {
                    String text = ((TextView) page.findViewById(id)).getText().toString();
                    if (!text.equals("Paris")) wrong = text;
                }
                tap(page, right ? "Paris" : wrong);
                break;
            case "Pregunta_FalsoVerdadero_Fragment":
                // Option b is true and option a false here; every statement in these tests is
                // true.
                click(page.findViewById(right ? R.id.bt_opcion_b : R.id.bt_opcion_a));
                break;
            case "Pregunta_SeleccionMultiple_Fragment":
                // Both picks are made before bt_next is pressed here, and bt_next is pressed again
                // after the switch.
                tap(page, "2");
                tap(page, right ? "4" : "3");
                click(next);
                break;
            case "Pregunta_Asocie_Fragment":
                // Builds, for each row of the options list in its shown order, the digit it pairs
                // with: "three" has index 2, so "3".
                List<ValorAsocie> options = ((List_Asocie) ((RecyclerView) page.findViewById(R.id.recycler_options)).getAdapter()).getLista();
                List<String> pairs = new ArrayList<>();
                for (ValorAsocie option : options) pairs.add("" + (Arrays.asList("one", "two", "three", "four").indexOf(option.getValor()) + 1));
                // A wrong answer moves the second digit to the front, so the first two pairs are
                // crossed.
                if (!right) pairs.add(0, pairs.remove(1));
                RecyclerView answers = page.findViewById(R.id.recycler_answers);
                // Drags the answers column into line with the options column.
                arrange(answers, ((List_Asocie) answers.getAdapter()).getLista(), pairs);
                click(next);
                break;
            case "Pregunta_Order_Fragment":
                RecyclerView items = page.findViewById(R.id.recycler_answers);
                // The wrong order swaps a and b and keeps the rest.
                arrange(items, ((List_Order) items.getAdapter()).getLista(), right ? Arrays.asList("a", "b", "c", "d") : Arrays.asList("b", "a", "c", "d"));
                click(next);
                break;
            case "Pregunta_SeleccionUnicaImagen_Fragment":
                // Waits until the picture data has loaded and its panel shows.
                waitFor(() -> page.findViewById(R.id.datos_total).isShown());
                // Tapping the photo opens it in a dialog, which must be closed before an option
                // can be tapped.
                click(page.findViewById(R.id.img_photo));
                Dialog big = dialogWith(R.id.img_item);
                assertNotNull("the image opens big", ((ImageView) big.findViewById(R.id.img_item)).getDrawable());
                click(big.findViewById(R.id.bt_accept));
                tap(page, right ? "black" : "red");
                break;
            case "Pregunta_Audio_Fragment":
                // Playing writes the decoded recording to temp/audio.3gp and plays that file; the
                // newest player is the one just made.
                click(page.findViewById(R.id.img_play));
                ShadowMediaPlayer recording = players.get(players.size() - 1);
                assertEquals(DataSource.toDataSource(file("temp/audio.3gp").getAbsolutePath()), recording.getDataSource());
                assertEquals(ShadowMediaPlayer.State.STARTED, recording.getState());
                assertEquals("#!AMR recording", read("temp/audio.3gp"));
                tap(page, right ? "cat" : "dog");
                break;
            case "Pregunta_SeleccionUnicaSimple_Fragment":
                // Option b holds "4" and option c holds "5", so the right card is b and a wrong
                // tap also colours c in the theme's incorrect colour.
                tap(page, right ? "4" : "5");
                int correct = Manager.getManager().getTema().getCorrecto();
                assertEquals(correct, ((CardView) page.findViewById(R.id.card_respuesta_b)).getCardBackgroundColor().getDefaultColor());
                if (!right) assertEquals(Manager.getManager().getTema().getIncorrecto(), ((CardView) page.findViewById(R.id.card_respuesta_c)).getCardBackgroundColor().getDefaultColor());
                break;
        }
        // Moves on to the next page, or to the result after the last one.
        click(next);
    }

    static View result(Activity exam, String shows) {
        // Waits for a page whose final result reads shows, such as "100" or the letter "F".
        waitFor(() -> page(exam) != null && ((TextView) page(exam).getView().findViewById(R.id.txt_resultadofinal)).getText().toString().equals(shows));
        View result = page(exam).getView();
        // The counts fill in after the grade, so the page is returned only once they have text.
        waitFor(() -> ((TextView) result.findViewById(R.id.txt_correct)).getText().length() > 0);
        return result;
    }

    /**
     * An exam of all eight kinds, taken twice: every answer right with no time limit, then every answer wrong against the
     * clock, the multiple-choice question running out of time, with the grade shown as a letter. The result screens show the grade, the counts
     * and play the sound of their band; each attempt is logged and counts towards the row's progress badge.
     */
    @Test
    public void takesAnExamOfEveryKind() throws Exception {
        // A shown activity behaves as a visible one; the account name comes back on the result
        // page.
        Activity main = shown(startSignedIn("taker@example.com"));
        makeExam(main, "Every kind", ExamTakingTest::everyKind);
        String name = Manager.getManager().getExamenActual().getNombre();

        // All eight questions with no time limit.
        Activity exam = startExam(main, "Every kind", R.id.bt_no_time, 8);
        // A one-element array lets the lambdas read the page last answered while the loop changes
        // it.
        Fragment[] answered = {null};
        for (int i = 0; i < 8; i++) {
            // Waits for a page other than the one just answered, so a question is never answered
            // twice.
            waitFor(() -> page(exam) != null && page(exam) != answered[0]);
            answered[0] = page(exam);
            answer(exam, true);
        }
        View result = result(exam, "100");
        assertEquals(Arrays.asList("100", "Exam", "Every kind", "Difficulty:", "No time limit", "Correct answers:", "8",
                "Incorrect answers:", "0", "taker@example.com", "Exit"), texts(result));
        // One correct sound per right answer and none incorrect.
        assertEquals(8, played(R.raw.correcto));
        assertEquals(0, played(R.raw.incorrecto));
        // The 100 band plays its own sound once.
        waitFor(() -> played(R.raw.sonido100) == 1);
        waitFor(() -> Manager.getManager().loadRegistro().size() == 1);
        // Fields are joined by "*+": user, exam and difficulty, questions, right answers, grade;
        // registry() drops the last field.
        assertEquals("taker@example.com*+Every kind: No time limit*+8*+8*+100", registry(0));
        // Exit closes the Exam screen and returns to the home list.
        click(result.findViewById(R.id.bt_salir));
        assertTrue(exam.isFinishing());
        // The progress badge after one full attempt.
        assertEquals(16, ((ProgressBar) row(main, "Every kind").findViewById(R.id.progress_exam)).getProgress());
        assertTrue(read(name + "_examen.txt").contains("36*+1\n"));

        // Turns on the grade switch in the config tab, so results now show a letter.
        click(main.findViewById(R.id.nav_config));
        click(main.findViewById(R.id.grade));
        click(main.findViewById(R.id.nav_home));
        // Very hard puts each question against the clock.
        Activity timed = startExam(main, "Every kind", R.id.bt_verydifficult, 8);
        answered[0] = null;
        for (int i = 0; i < 8; i++) {
            waitFor(() -> page(timed) != null && page(timed) != answered[0]);
            answered[0] = page(timed);
            // Every page but multiple choice is answered wrong; that one is left until its clock
            // runs out and enables bt_next.
            if (!(page(timed) instanceof Pregunta_SeleccionMultiple_Fragment)) {
                answer(timed, false);
                continue;
            }
            View next = page(timed).getView().findViewById(R.id.bt_next);
            until(next::isEnabled);
            click(next);
        }
        result = result(timed, "F");
        assertTrue(texts(result).containsAll(Arrays.asList("F", "Very hard", "0", "8")));
        // Correct stays at 8 from the first attempt, and incorrect reaches 8: seven wrong answers
        // plus the timed-out question.
        assertEquals(8, played(R.raw.correcto));
        assertEquals(8, played(R.raw.incorrecto));
        waitFor(() -> played(R.raw.sonido0) == 1);
        waitFor(() -> Manager.getManager().loadRegistro().size() == 2);
        // Eight questions, none right, grade 0.
        assertEquals("taker@example.com*+Every kind: Very hard*+8*+0*+0", registry(1));
        click(result.findViewById(R.id.bt_salir));
        assertEquals(33, ((ProgressBar) row(main, "Every kind").findViewById(R.id.progress_exam)).getProgress());
        // Waits for the five achievements of this test to finish showing before it ends.
        waitFor(() -> achievementsShown() == 5);
    }

    static void trueFalse(Examen exam, int count) {
        // Every statement is true, so a right answer taps option b.
        for (int i = 0; i < count; i++) exam.addPregunta(new TrueFalse("Statement " + i, true));
    }

    static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static View action(Toolbar toolbar, int id) {
        // The clickable view inside the item's action view.
        return toolbar.getMenu().findItem(id).getActionView().findViewById(R.id.watch_animation);
    }

    static void confirm() {
        // Accepts the info dialog that is showing.
        click(dialogWith(R.id.lb_info).findViewById(R.id.bt_aceptar));
    }

    static void dismiss() {
        // Cancels the info dialog that is showing.
        click(dialogWith(R.id.lb_info).findViewById(R.id.bt_cancel));
    }

    /**
     * Refused: an exam with no questions, one whose categories hold 1 to 3 answers, and any exam once nobody is signed in;
     * back asks before it leaves an exam.
     */
    @Test
    public void refusesAnEmptyExamAndAsksBeforeLeaving() throws Exception {
        Activity main = shown(startSignedIn("gate@example.com"));
        // An exam with no questions is refused with a message.
        makeExam(main, "Empty", exam -> { });
        click(row(main, "Empty").findViewById(R.id.ic_cardview));
        until(() -> dialogWith(R.id.lb_info) != null);
        assertEquals(main.getString(R.string.no_question_exam), message());
        dismiss();
        // A single category of three answers is refused with its own message.
        makeExam(main, "Three answers", exam -> {
            Categoria colours = new Categoria("Colours");
            for (String colour : new String[]{"red", "blue", "green"}) colours.add(colour);
            exam.addCategoria(colours);
            exam.addPregunta(new UniqueSelection("The sky?", 0, 1));
        });
        click(row(main, "Three answers").findViewById(R.id.ic_cardview));
        until(() -> dialogWith(R.id.lb_info) != null);
        assertEquals(main.getString(R.string.enough_answers), message());
        dismiss();

        makeExam(main, "One", exam -> trueFalse(exam, 1));
        Activity exam = startExam(main, "One", R.id.bt_no_time, 1);
        // Back on the Exam screen asks first; accepting closes it.
        exam.onBackPressed();
        assertEquals(main.getString(R.string.sure_back_exam), message());
        confirm();
        assertTrue(exam.isFinishing());

        // With nobody signed in the row only animates: no difficulty dialog and no new screen.
        FirebaseAuth.getInstance().signOut();
        LottieAnimationView card = row(main, "One").findViewById(R.id.img_exam);
        click(row(main, "One").findViewById(R.id.ic_cardview));
        until(() -> !card.isAnimating());
        assertNull(dialogWith(R.id.bt_no_time));
        assertNull(shadowOf(main).getNextStartedActivity());
        // Signing in again makes the same row open the difficulty dialog.
        Task<AuthResult> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword("gate@example.com", "secret1");
        waitFor(signIn::isComplete);
        click(row(main, "One").findViewById(R.id.ic_cardview));
        until(() -> dialogWith(R.id.bt_no_time) != null);
    }

    /** The result's send button shares a screenshot of it, kept in temp/, through the app's FileProvider. */
    @Test
    public void sharesTheResult() throws Exception {
        Activity main = shown(startSignedIn("share@example.com"));
        makeExam(main, "One", exam -> trueFalse(exam, 1));
        // The Easy difficulty appears in the screenshot's file name.
        Activity exam = startExam(main, "One", R.id.bt_easy, 1);
        answer(exam, true);
        click(result(exam, "100").findViewById(R.id.bt_send));
        // Send starts a share of a JPEG image.
        Intent share = shadowOf(exam).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpg", share.getType());
        // The screenshot is kept in temp under the user, difficulty and a trailing part, with a
        // .jpg ending.
        File[] shots = file("temp").listFiles((dir, name) -> name.startsWith("share@example.com_Easy_") && name.endsWith(".jpg"));
        assertEquals(1, shots.length);
        assertTrue(shots[0].length() > 0);
        // The shared stream is the FileProvider content URI of that screenshot, not a file path.
        assertEquals(FileProvider.getUriForFile(main, "com.renravex.questionizer.provider", shots[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // no ad ever loads, so the result showed at once; a short exam still counts towards the next ad
        assertEquals("1\n", read("temp_show_exam.txt"));
    }

    /** A result of five right answers earns achievements: shown, saved here and on the server, listed on the User tab, reset on request. */
    @Test
    public void earnsListsAndResetsAchievements() throws Exception {
        Activity main = shown(startSignedIn("winner@example.com"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Waits for the achievements manager before the exam, so the result can award them.
        waitFor(() -> Manager.getManager().getAchievementsManager() != null);
        makeExam(main, "Five", exam -> trueFalse(exam, 5));
        Activity exam = startExam(main, "Five", R.id.bt_no_time, 5);
        for (int i = 0; i < 5; i++) {
            waitFor(() -> page(exam) != null);
            answer(exam, true);
        }
        View result = result(exam, "100");
        waitFor(() -> dialogWith(R.id.txt_logro) != null);
        // The first achievement shown is achievement_0, with its own sound.
        assertEquals(main.getString(R.string.achievement_0), ((TextView) dialogWith(R.id.txt_logro).findViewById(R.id.txt_logro)).getText().toString());
        waitFor(() -> played(R.raw.logro) == 1);
        // One line per achievement as "index,earned"; the first five are earned and the sixth is
        // not. The server keeps the same list joined by ";".
        String won = "0,true\n1,true\n2,true\n3,true\n4,true\n5,false\n";
        waitFor(() -> read("achievements.txt") != null && read("achievements.txt").startsWith(won));
        waitFor(() -> server("users/" + uid + "/achievements").startsWith(won.replace("\n", ";")));
        click(result.findViewById(R.id.bt_salir));

        click(main.findViewById(R.id.nav_user));
        RecyclerView list = main.findViewById(R.id.recycler_achievements);
        // The User tab lists 45 achievements.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 45);
        assertEquals(main.getString(R.string.achievement_0), achievement(list, 0));
        // Position 4 shows the novice text with each ";" replaced by "A".
        assertEquals(main.getString(R.string.novice).replace(";", "A"), achievement(list, 4));
        assertEquals(main.getString(R.string.locked), achievement(list, 5));

        // Tapping the achievements title asks before resetting; accepting clears them here and on
        // the server.
        click(main.findViewById(R.id.txt_logros));
        assertEquals(main.getString(R.string.res_achiev_sure), message());
        confirm();
        waitFor(() -> read("achievements.txt").startsWith("0,false\n"));
        waitFor(() -> server("users/" + uid + "/achievements").startsWith("0,false;1,false;"));
        waitFor(() -> main.getString(R.string.locked).equals(achievement(list, 0)));
        waitFor(() -> achievementsShown() == 5);
    }

    /** The title of an achievement in the User tab's list, scrolled into view. */
    static String achievement(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txt_logro)).getText().toString();
    }

    /** A value in the database, read as the app reads it. */
    static String server(String path) {
        return String.valueOf(db(path).getValue());
    }

    /** The results log: none yet; then each attempt, as a letter with the grade switch on; cleared on request. */
    @Test
    public void keepsAndClearsTheResultsLog() throws Exception {
        Activity main = shown(startSignedIn("log@example.com"));
        // With no attempts the log shows only a message.
        menu(main, R.id.mp_log);
        assertEquals(main.getString(R.string.no_registry), message());
        dismiss();

        makeExam(main, "Log", exam -> trueFalse(exam, 2));
        // Two questions at medium, one right and one wrong, give 50.
        Activity exam = startExam(main, "Log", R.id.bt_middle, 2);
        answer(exam, true);
        waitFor(() -> page(exam) != null);
        answer(exam, false);
        click(result(exam, "50").findViewById(R.id.bt_salir));
        // The progress badge stays at 0 after this half-right attempt.
        assertEquals(0, ((ProgressBar) row(main, "Log").findViewById(R.id.progress_exam)).getProgress());
        waitFor(() -> Manager.getManager().loadRegistro().size() == 1);
        click(main.findViewById(R.id.nav_config));
        // The grade switch shows the logged 50 as the letter F.
        click(main.findViewById(R.id.grade));

        menu(main, R.id.mp_log);
        Activity log = shown(next(main));
        RecyclerView rows = log.findViewById(R.id.recycler_Datos);
        assertEquals(1, rows.getChildCount());
        List<String> attempt = texts(rows.getChildAt(0));
        // The first text of the row is the exam, the third the grade; the second holds the
        // difficulty and ends with the user.
        assertEquals(Arrays.asList("Log", "F"), Arrays.asList(attempt.get(0), attempt.get(2)));
        assertTrue(attempt.get(1).contains("Medium") && attempt.get(1).endsWith("log@example.com"));
        assertEquals("0\n", read("temp_registry.txt"));

        // Deleting the log asks first, then closes the log screen and removes registro.txt.
        click(action(log.findViewById(R.id.toolbar), R.id.mp_delete_log));
        until(() -> dialogWith(R.id.lb_info) != null);
        assertEquals(main.getString(R.string.sure_delete_registry), message());
        confirm();
        assertTrue(log.isFinishing());
        assertFalse(file("registro.txt").exists());
        menu(main, R.id.mp_log);
        assertEquals(main.getString(R.string.no_registry), message());
    }

    /** Saved versions of the exams: none yet; then listed by date or name, one restored over its exam, one deleted, all deleted. */
    @Test
    public void restoresAndDeletesExamHistory() throws Exception {
        Activity main = shown(startSignedIn("history@example.com"));
        menu(main, R.id.mp_exam_history);
        assertEquals(main.getString(R.string.no_history_item), message());
        dismiss();

        makeExam(main, "Alpha", exam -> trueFalse(exam, 1));
        makeExam(main, "Beta", exam -> trueFalse(exam, 2));
        // The home row shows the two questions saved for Beta.
        assertEquals(main.getString(R.string.questions) + " 2", ((TextView) row(main, "Beta").findViewById(R.id.ic_txt_cant)).getText());

        menu(main, R.id.mp_exam_history);
        Activity history = shown(next(main));
        RecyclerView rows = history.findViewById(R.id.recycler_Datos);
        // One saved version per exam, newest first.
        waitFor(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Beta", "Alpha"), names(rows));
        // The kept version of Beta has no questions, so restoring it empties the exam.
        assertEquals(main.getString(R.string.questions) + " 0", ((TextView) rows.getChildAt(0).findViewById(R.id.ic_txt_questions)).getText());
        assertEquals("0\n", read("temp_history.txt"));
        // Sorting by name puts Alpha first, so Beta is now at position 1.
        menu(history, R.id.mp_alphabetically);
        assertEquals(Arrays.asList("Alpha", "Beta"), names(rows));

        assertTrue(((Toolbar) rows.getChildAt(1).findViewById(R.id.card_toolbar)).getMenu().performIdentifierAction(R.id.mih_restore, 0));
        assertEquals(main.getString(R.string.ask_restore_previous_version), message());
        confirm();
        assertEquals(main.getString(R.string.exam_successfully_restored), message());
        dismiss();
        // The stored exam name is the first county's first code joined to "_Beta".
        String beta = Manager.getManager().getCounties().get(0).getCodes().get(0) + "_Beta";
        assertEquals(0, new SaveLoadExams().loadExamenInitialData(beta).getQuestions());

        // Position 0 is Alpha; deleting it leaves Beta and one file in history.
        click(action(rows.getChildAt(0).findViewById(R.id.card_toolbar), R.id.mih_delete));
        until(() -> dialogWith(R.id.lb_info) != null);
        assertEquals(main.getString(R.string.ask_delete_one_history), message());
        confirm();
        assertEquals(Arrays.asList("Beta"), names(rows));
        assertEquals(1, file("history").list().length);

        // Deleting all asks, closes the history screen and empties the history folder.
        click(action(history.findViewById(R.id.toolbar), R.id.mp_delete));
        until(() -> dialogWith(R.id.lb_info) != null);
        assertEquals(main.getString(R.string.ask_delete_exam_history), message());
        confirm();
        assertTrue(history.isFinishing());
        assertEquals(0, file("history").list().length);
        menu(main, R.id.mp_exam_history);
        assertEquals(main.getString(R.string.no_history_item), message());
    }

    static List<String> names(RecyclerView rows) {
        // Lets the list re-bind after a sort or delete before reading its rows.
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) names.add(((TextView) rows.getChildAt(i).findViewById(R.id.ic_txt_name)).getText().toString());
        return names;
    }

    static String registry(int i) {
        // Line i of the results log with its last "*+" field dropped: "a*+b*+c" gives "a*+b".
        String line = read("registro.txt").split("\n")[i];
        return line.substring(0, line.lastIndexOf("*+"));
    }
}
