/*
 * Exercises each question editor of AddQuestion, reached from EditExam through AuthoringBase's
 * helpers. A test opens an editor page, saves bad input until each refusal shows, and then saves
 * valid input. It checks the EditExam list and the exam reloaded from its file, and most tests
 * then reopen the question and change it. save gives the refusal shown, or "" once the question is
 * stored. Gallery and camera results are answered through the activity shadow, and a recording is
 * written to the file the editor reads. describe flattens an exam into lines for the round-trip
 * test.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.objetos.SingleChoiceSimple;
import com.renravex.questionizer.objetos.TrueFalse;
import com.renravex.questionizer.objetos.UniqueSelection;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Adding and editing a question of each kind through EditExam and AddQuestion, with each editor's refusals. */
public class QuestionEditorsTest extends AuthoringBase {

    /**
     * Field text as a String, for comparison with expected values.
     */
    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Simple single choice (type 7, the first page for a normal user). */
    @Test
    public void singleChoice() {
        Activity edit = createExam(startSignedIn("single@example.com"), "Maths");
        Activity add = addQuestion(edit);
        View page = page(add, 0);
        // The second answer is blank, so saving is refused with answer_needed.
        fill(page, ANSWERS, "2+2?", "4", "", "5", "6");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // After trimming, " 4 " equals the first answer "4", so this duplicate is refused with
        // incorrect_answers.
        type(page, R.id.txt_answer1, " 4 ");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        // The answers are now valid and only the question is blank.
        fill(page, ANSWERS, " ", "4", "3", "5", "6");
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "2+2?");
        // An empty result means the question was stored and AddQuestion returned to EditExam.
        assertEquals("", save(add, page));
        assertListed(edit, "2+2?");

        add = editQuestion(edit, 0);
        page = page(add, 0);
        assertEquals("4", text(page, R.id.txt_answer0));
        // The trailing space of "6 " is dropped on save, as the saved answers below show.
        fill(page, ANSWERS, "3+3?", "4", "3", "6 ", "7");
        // Marks the third answer correct, which is stored as index 2.
        click(page.findViewById(R.id.bt_answer2));
        assertEquals("", save(add, page));
        assertListed(edit, "3+3?");
        SingleChoiceSimple saved = (SingleChoiceSimple) reload().getQuestion(0);
        assertArrayEquals(new String[]{"4", "3", "6", "7"}, saved.getAnswers());
        assertEquals(2, saved.getAnswer());
    }

    /** True or false (type 1). */
    @Test
    public void trueFalse() {
        Activity edit = createExam(startSignedIn("truefalse@example.com"), "Science");
        Activity add = addQuestion(edit);
        View page = page(add, 1);
        // With nothing typed, the question text is the first thing refused.
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Water boils at 100 C");
        // bt_answer1 stores true and bt_answer0 stores false, as the two reloads check.
        click(page.findViewById(R.id.bt_answer1));
        assertEquals("", save(add, page));
        assertListed(edit, "Water boils at 100 C");
        assertTrue(((TrueFalse) reload().getQuestion(0)).isCorrect());

        add = editQuestion(edit, 0);
        page = page(add, 1);
        type(page, R.id.txt_question, "Ice boils at 0 C");
        click(page.findViewById(R.id.bt_answer0));
        assertEquals("", save(add, page));
        assertListed(edit, "Ice boils at 0 C");
        assertFalse(((TrueFalse) reload().getQuestion(0)).isCorrect());
    }

    /** Multiple choice (type 2): any number of answers ticked correct. */
    @Test
    public void multipleChoice() {
        Activity edit = createExam(startSignedIn("multiple@example.com"), "Primes");
        Activity add = addQuestion(edit);
        View page = page(add, 2);
        fill(page, ANSWERS, "Which are prime?", "2", "4", "5", "9");
        // Four distinct answers with none ticked are refused with select_answers.
        assertEquals(string(R.string.select_answers), save(add, page));
        click(page.findViewById(R.id.bt_answer0));
        click(page.findViewById(R.id.bt_answer2));
        // In this editor a blank answer is refused as incorrect_answers, not answer_needed.
        type(page, R.id.txt_answer3, "");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        // "5" now repeats the third answer, so it is refused the same way.
        type(page, R.id.txt_answer3, "5");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        fill(page, ANSWERS, "", "2", "4", "5", "9");
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Which are prime?");
        assertEquals("", save(add, page));
        assertListed(edit, "Which are prime?");

        add = editQuestion(edit, 0);
        page = page(add, 2);
        type(page, R.id.txt_answer3, "7");
        // Ticking is a toggle: tapping bt_answer0 again unticks it, which leaves answers 2 and 3
        // ticked, as the saved flags show.
        click(page.findViewById(R.id.bt_answer0));
        click(page.findViewById(R.id.bt_answer3));
        assertEquals("", save(add, page));
        MultipleChoice saved = (MultipleChoice) reload().getQuestion(0);
        assertArrayEquals(new String[]{"2", "4", "5", "7"}, saved.getAnswers());
        assertArrayEquals(new Boolean[]{false, false, true, true}, saved.getCorrects());
    }

    /**
     * Field order for fill: the question, then four options, then the four answers paired with
     * them by position.
     */
    static final int[] PAIRS = {R.id.txt_question, R.id.txt_option1, R.id.txt_option2, R.id.txt_option3, R.id.txt_option4,
            R.id.txt_answer1, R.id.txt_answer2, R.id.txt_answer3, R.id.txt_answer4};

    /** Matching (type 3); two equal options could never be matched right, so they are refused. */
    @Test
    public void matching() {
        Activity edit = createExam(startSignedIn("matching@example.com"), "Capitals");
        Activity add = addQuestion(edit);
        View page = page(add, 3);
        fill(page, PAIRS, "", "France", "Spain", "Italy", "Peru", "Paris", "Madrid", "Rome", "Lima");
        assertEquals(string(R.string.question_needed), save(add, page));
        // A blank option gives option_needed.
        fill(page, PAIRS, "Match the capitals", "France", "Spain", " ", "Peru", "Paris", "Madrid", "Rome", "Lima");
        assertEquals(string(R.string.option_needed), save(add, page));
        // A blank answer gives answer_needed.
        fill(page, PAIRS, "Match the capitals", "France", "Spain", "Italy", "Peru", "Paris", "", "Rome", "Lima");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // "France " equals the first option after trimming; two equal options are refused as
        // incorrect_answers.
        fill(page, PAIRS, "Match the capitals", "France", "Spain", "France ", "Peru", "Paris", "Madrid", "Rome", "Lima");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        type(page, R.id.txt_option3, "Italy");
        assertEquals("", save(add, page));
        assertListed(edit, "Match the capitals");

        add = editQuestion(edit, 0);
        page = page(add, 3);
        assertEquals("Italy", text(page, R.id.txt_option3));
        // Editing is checked the same way: "Spain" now repeats the second option.
        type(page, R.id.txt_option4, "Spain");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        fill(page, PAIRS, "Match the capitals!", "France", "Spain", "Italy", "Chile", "Paris", "Madrid", "Rome", "Santiago");
        assertEquals("", save(add, page));
        Asocie saved = (Asocie) reload().getQuestion(0);
        assertEquals("Match the capitals!", saved.getQuestion());
        assertArrayEquals(new String[]{"France", "Spain", "Italy", "Chile"}, saved.getOptions());
        assertArrayEquals(new String[]{"Paris", "Madrid", "Rome", "Santiago"}, saved.getAnswers());
    }

    /** One item through the order editor's add dialog; returns the refusal it shows, or "". */
    static String addItem(View page, String item) {
        // img_add opens a dialog that takes one item.
        click(page.findViewById(R.id.img_add));
        View form = dialog().findViewById(R.id.txt_answer).getRootView();
        type(form, R.id.txt_answer, item);
        click(form.findViewById(R.id.bt_save));
        // Any non-blank item returns "" without reading a message. Only a blank one is expected to
        // keep the dialog open with a refusal, which is read from the AddQuestion activity the
        // Manager holds; the dialog is then cancelled.
        if (!item.trim().isEmpty()) return "";
        String refusal = message(Manager.getManager().getAddQuestion());
        click(form.findViewById(R.id.bt_cancel));
        return refusal;
    }

    /** Long-presses a row of the list and drags it down past the next row, as a finger does. */
    static void dragDown(RecyclerView list, int position) {
        View row = row(list, position);
        // Starts at the centre of the row.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the press for a second so the long-press fires before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int step = 1; step <= 10; step++) {
            // Ten moves, each a seventh of a row height further, end about 1.43 rows down, past
            // the centre of the next row.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + row.getHeight() * step / 7f, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + row.getHeight() * 10 / 7f, 0));
        // Lets the drop and any following layout finish before the list is read.
        settle();
    }

    /** Order (type 4): items come from the add dialog and are put in order by dragging (on a tall phone, all rows in view). */
    @Test
    @Config(qualifiers = "w360dp-h900dp")
    public void order() {
        // The tall-screen qualifier keeps every row laid out, since row() looks up the views of
        // rows.
        Activity edit = createExam(startSignedIn("order@example.com"), "History");
        Activity add = addQuestion(edit);
        View page = page(add, 4);
        // A blank item is refused in the add dialog itself.
        assertEquals(string(R.string.answer_needed), addItem(page, "  "));
        for (String item : new String[]{"Rome", "Egypt", "Middle Ages"}) addItem(page, item);
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Oldest first");
        // Three items are too few, so the refusal is atleast_4answers.
        assertEquals(string(R.string.atleast_4answers), save(add, page));
        addItem(page, "Modern age");
        // Dragging the first row, Rome, below Egypt gives the order checked below.
        dragDown(page.findViewById(R.id.recycler_Datos), 0);
        assertEquals("", save(add, page));
        assertListed(edit, "Oldest first");
        assertEquals(Arrays.asList("Egypt", "Rome", "Middle Ages", "Modern age"), ((Order) reload().getQuestion(0)).getAnswers());

        add = editQuestion(edit, 0);
        page = page(add, 4);
        // An item added while editing goes to the end of the existing order.
        addItem(page, "Today");
        assertEquals("", save(add, page));
        assertEquals(Arrays.asList("Egypt", "Rome", "Middle Ages", "Modern age", "Today"), ((Order) reload().getQuestion(0)).getAnswers());
    }

    /**
     * The gallery's pick, a picture of the app's own: a picture behind a file or content URI is decoded
     * through a descriptor that Robolectric cannot close on Java 17 without --add-opens java.base/java.io.
     */
    static final Uri GALLERY_PICK = Uri.parse("android.resource://com.renravex.questionizer/drawable/help0");

    /** The intent the app started for a result with this action. */
    static Intent started(Activity from, String action) {
        Intent started;
        // Each started-for-result intent with another action is consumed and skipped.
        do started = shadowOf(from).getNextStartedActivityForResult().intent; while (!action.equals(started.getAction()));
        return started;
    }

    /** The activity the app started for a result with this action, answered by the host with data. */
    static void answer(Activity from, String action, int result, Intent data) {
        // Delivers the result with the request code of the matching intent, so the activity's
        // result handler sees it as its own request.
        shadowOf(from).receiveResult(started(from, action), result, data);
        // Runs the posted work the result causes before the page is checked.
        settle();
    }

    /** Single choice with an image (type 5): the picture comes from the gallery; editing keeps it. */
    @Test
    public void imageQuestion() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity edit = createExam(startSignedIn("image@example.com"), "Animals");
        Activity add = addQuestion(edit);
        View page = page(add, 5);
        // A blank third answer is refused first.
        fill(page, ANSWERS, "Which animal?", "Cat", "Dog", "", "Cow");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // "Dog" repeats the second answer.
        type(page, R.id.txt_answer2, "Dog");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        fill(page, ANSWERS, "", "Cat", "Dog", "Fox", "Cow");
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Which animal?");
        // With valid text but no picture, the refusal is image_needed.
        assertEquals(string(R.string.image_needed), save(add, page));
        click(page.findViewById(R.id.img_search));
        // Answers the gallery request with GALLERY_PICK as if the user chose it.
        answer(add, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(GALLERY_PICK));
        // The fourth answer is the correct one, stored as index 3.
        click(page.findViewById(R.id.bt_answer3));
        assertEquals("", save(add, page));
        assertListed(edit, "Which animal?");
        assertTrue(row(edit.findViewById(R.id.recycler_Datos), 0).findViewById(R.id.img_question).isShown());
        SingleChoiceImage saved = (SingleChoiceImage) reload().getQuestion(0);
        assertArrayEquals(new String[]{"Cat", "Dog", "Fox", "Cow"}, saved.getAnswers());
        assertEquals(3, saved.getAnswer());
        // The picture is stored Base64-encoded in the question, and it must decode to some bytes.
        assertTrue(Base64.decode(saved.getImage(), Base64.DEFAULT).length > 0);

        add = editQuestion(edit, 0);
        page = page(add, 5);
        assertEquals("Cow", text(page, R.id.txt_answer3));
        type(page, R.id.txt_answer3, "Owl");
        // The camera is asked to write temp/foto.jpg through the app's FileProvider. Its picture would be
        // read from that file, which Robolectric cannot do here (see GALLERY_PICK): the user backs out.
        click(page.findViewById(R.id.img_photo));
        // The capture intent must name the FileProvider URI of temp/foto.jpg as its output.
        Intent camera = started(add, MediaStore.ACTION_IMAGE_CAPTURE);
        assertEquals(FileProvider.getUriForFile(add, "com.renravex.questionizer.provider", new File(Questionizer.app.getExternalFilesDir(null), "temp/foto.jpg")),
                camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // A cancelled capture must leave the earlier picture in place, as the reload below shows.
        shadowOf(add).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertEquals("", save(add, page));
        saved = (SingleChoiceImage) reload().getQuestion(0);
        assertArrayEquals(new String[]{"Cat", "Dog", "Fox", "Owl"}, saved.getAnswers());
        assertTrue(Base64.decode(saved.getImage(), Base64.DEFAULT).length > 0);
    }

    /**
     * Bytes written as the recording; they are only compared back, byte for byte, after the Base64
     * round trip.
     */
    static final byte[] RECORDING = {0x23, 0x21, 0x41, 0x4d, 0x52, 0x0a, 1, 2, 3};

    /**
     * Taps the microphone, and taps it again once the recording the device would write is in temp/audio.3gp.
     * While recording, the screen's clock label reposts itself without pause, so the looper is not run then.
     */
    static void record(View page, byte[] recording) throws IOException {
        // performClick calls the listener without running the main looper, which must stay idle
        // while recording.
        page.findViewById(R.id.img_mic).performClick();
        // Written before the stopping tap, so the file holds these bytes when the editor reads it.
        try (FileOutputStream out = new FileOutputStream(new File(Questionizer.app.getExternalFilesDir(null), "temp/audio.3gp"))) {
            out.write(recording);
        }
        // click here runs the looper again, now that recording stops.
        click(page.findViewById(R.id.img_mic));
    }

    /** Audio question (type 6): the microphone is the recorder's; the recording it would write is handed in. */
    @Test
    public void audioQuestion() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        Activity edit = createExam(startSignedIn("audio@example.com"), "Music");
        Activity add = addQuestion(edit);
        View page = page(add, 6);
        // A blank fourth answer gives answer_needed.
        fill(page, ANSWERS, "Which note?", "Do", "Re", "Mi", "");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // "Re" repeats the second answer.
        type(page, R.id.txt_answer3, "Re");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        fill(page, ANSWERS, "", "Do", "Re", "Mi", "Fa");
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Which note?");
        // Valid text without a recording is refused with audio_needed.
        assertEquals(string(R.string.audio_needed), save(add, page));
        // Play with nothing recorded shows the same message.
        click(page.findViewById(R.id.img_play));
        assertEquals(string(R.string.audio_needed), message(add));

        record(page, RECORDING);
        // Home while the clip plays, back, and stop: the player the stop released is not touched again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        click(page.findViewById(R.id.img_play));
        Instrumentation system = ShadowInstrumentation.getInstrumentation();
        // Pause, stop, restart, start and resume are what Home and a return put the activity
        // through.
        system.callActivityOnPause(add);
        system.callActivityOnStop(add);
        system.callActivityOnRestart(add);
        system.callActivityOnStart(add);
        system.callActivityOnResume(add);
        // The second play tap stops playback; after this the player is not used again.
        click(page.findViewById(R.id.img_play));
        // The second answer is the correct one, stored as index 1.
        click(page.findViewById(R.id.bt_answer1));
        assertEquals("", save(add, page));
        assertListed(edit, "Which note?");
        Audio saved = (Audio) reload().getQuestion(0);
        assertArrayEquals(RECORDING, Base64.decode(saved.getAudio(), Base64.DEFAULT));
        assertEquals(1, saved.getAnswer());

        add = editQuestion(edit, 0);
        page = page(add, 6);
        // Only the text changes when editing, and the stored audio must survive.
        type(page, R.id.txt_answer3, "Sol");
        assertEquals("", save(add, page));
        saved = (Audio) reload().getQuestion(0);
        assertEquals("Sol", saved.getAnswers()[3]);
        assertArrayEquals(RECORDING, Base64.decode(saved.getAudio(), Base64.DEFAULT));
    }

    /**
     * Category single choice (type 0), offered to an account whose access flag the server's operator set:
     * the answers go to the category's pool, and wrong ones can be added to it; editing one question's answer
     * leaves the others' answers as they were.
     */
    @Test
    public void categorySingleChoice() {
        // startAdmin gives the account the flag that adds the category editor as page 0.
        Activity edit = createExam(startAdmin("admin@example.com"), "Geography");
        Activity add = addQuestion(edit);
        // A true/false question first puts the category questions at positions 1 and 2.
        View page = page(add, 1);
        type(page, R.id.txt_question, "The Earth is round");
        assertEquals("", save(add, page));

        add = addQuestion(edit);
        page = page(add, 0);
        type(page, R.id.txt_category, "Capitals");
        // The first answer, the correct one, is blank.
        fill(page, ANSWERS, "Capital of France?", "", "London", "Rome", "Berlin");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // A blank wrong answer is refused the same way in the normal mode.
        fill(page, ANSWERS, "Capital of France?", "Paris", "London", "", "Berlin");
        assertEquals(string(R.string.answer_needed), save(add, page));
        // The correct answer repeated as a wrong one gives incorrect_answers.
        fill(page, ANSWERS, "Capital of France?", "Paris", "London", "Paris", "Berlin");
        assertEquals(string(R.string.incorrect_answers), save(add, page));
        fill(page, ANSWERS, "", "Paris", "London", "Rome", "Berlin");
        assertEquals(string(R.string.question_needed), save(add, page));
        type(page, R.id.txt_question, "Capital of France?");
        assertEquals("", save(add, page));

        add = addQuestion(edit);
        page = page(add, 0);
        type(page, R.id.txt_category, "Capitals");
        // After bt_advanced, a save with only the correct answer filled is accepted.
        click(page.findViewById(R.id.bt_advanced));
        fill(page, ANSWERS, "Capital of Spain?", "Madrid", "", "", "");
        assertEquals("", save(add, page));
        assertListed(edit, "The Earth is round", "Capital of France?", "Capital of Spain?");
        // The second list row shows the category name.
        assertEquals("Capitals", text(row(edit.findViewById(R.id.recycler_Datos), 1), R.id.txt_category));

        add = editQuestion(edit, 1);
        page = page(add, 0);
        assertEquals("Paris", text(page, R.id.txt_answer0));
        // img_add opens the dialog for adding a wrong answer to the pool; an empty save is refused
        // first.
        click(page.findViewById(R.id.img_add));
        View wrong = dialog().findViewById(R.id.txt_answer).getRootView();
        click(wrong.findViewById(R.id.bt_save));
        assertEquals(string(R.string.answer_needed), message(add));
        type(wrong, R.id.txt_answer, "Lisbon");
        click(wrong.findViewById(R.id.bt_save));
        // Changing the correct answer must not touch the other question in the same category.
        type(page, R.id.txt_answer0, "Paris!");
        assertEquals("", save(add, page));
        Examen saved = reload();
        assertTrue(saved.getCategory(0).getLista().contains("Lisbon"));
        assertEquals("Paris!", answerOf(saved, 1));
        assertEquals("Madrid", answerOf(saved, 2));
    }

    /**
     * A category question stores a category index and an answer index, and this looks up the
     * answer text in that category's list.
     */
    static String answerOf(Examen exam, int position) {
        UniqueSelection question = (UniqueSelection) exam.getQuestion(position);
        return exam.getCategory(question.getCategory()).get(question.getAnswer());
    }

    /** An exam holding all eight kinds, made through the editors, is loaded back from its file equal. */
    @Test
    public void allEightKindsLoadBackEqual() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // For an admin, page i is the editor for type i, and each of the eight is used once.
        Activity edit = createExam(startAdmin("eight@example.com"), "Everything");
        Activity add = addQuestion(edit);
        View page = page(add, 0);
        type(page, R.id.txt_category, "Capitals");
        fill(page, ANSWERS, "Capital of France?", "Paris", "London", "Rome", "Berlin");
        save(add, page);
        // Assigning add inside the call makes save use the new AddQuestion activity.
        page = page(add = addQuestion(edit), 1);
        type(page, R.id.txt_question, "Water is wet");
        click(page.findViewById(R.id.bt_answer1));
        save(add, page);
        page = page(add = addQuestion(edit), 2);
        fill(page, ANSWERS, "Which are prime?", "2", "4", "5", "9");
        click(page.findViewById(R.id.bt_answer0));
        click(page.findViewById(R.id.bt_answer2));
        save(add, page);
        page = page(add = addQuestion(edit), 3);
        fill(page, PAIRS, "Match the capitals", "France", "Spain", "Italy", "Peru", "Paris", "Madrid", "Rome", "Lima");
        save(add, page);
        page = page(add = addQuestion(edit), 4);
        type(page, R.id.txt_question, "Oldest first");
        // Items are added in the wanted order, so no dragging is needed.
        for (String item : new String[]{"Egypt", "Rome", "Middle Ages", "Modern age"}) addItem(page, item);
        save(add, page);
        page = page(add = addQuestion(edit), 5);
        fill(page, ANSWERS, "Which animal?", "Cat", "Dog", "Fox", "Cow");
        click(page.findViewById(R.id.img_search));
        answer(add, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(GALLERY_PICK));
        save(add, page);
        page = page(add = addQuestion(edit), 6);
        fill(page, ANSWERS, "Which note?", "Do", "Re", "Mi", "Fa");
        record(page, RECORDING);
        save(add, page);
        page = page(add = addQuestion(edit), 7);
        fill(page, ANSWERS, "2+2?", "3", "5", "6", "4");
        // "4" is the fourth answer, so bt_answer3 marks it correct.
        click(page.findViewById(R.id.bt_answer3));
        save(add, page);

        // The exam held in memory, before it is read back.
        Examen made = Manager.getManager().getExamenActual();
        // Question i must have type i, which shows that each page maps to its type.
        for (int type = 0; type < 8; type++) assertEquals(type, made.getQuestion(type).getType());
        // Comparing descriptions rather than objects checks every stored field after the reload
        // from the file.
        assertEquals(describe(made), describe(reload()));
    }

    /** Everything an exam holds, one line per category and question. */
    static List<String> describe(Examen exam) {
        List<String> lines = new ArrayList<>();
        // The exam's three settings come first.
        lines.add(exam.isShow_answers() + " " + exam.isRandom_questions() + " " + exam.isRandom_answers());
        // One line per category: its name followed by its answer pool.
        for (Categoria category : exam.getListaCategorias()) lines.add(category.getNombre() + category.getLista());
        for (Question q : exam.getListaPreguntas()) {
            String line = q.getType() + " " + q.getQuestion() + " ";
            // Each case casts to the class for that type. The picture and the audio go in as their
            // Base64 strings, so any change in them shows.
            switch (q.getType()) {
                case 0: line += ((UniqueSelection) q).getCategory() + "/" + ((UniqueSelection) q).getAnswer(); break;
                case 1: line += ((TrueFalse) q).isCorrect(); break;
                case 2: line += ((MultipleChoice) q).getAnswersString() + " " + ((MultipleChoice) q).getCorrectsString(); break;
                case 3: line += ((Asocie) q).getOptionsString() + " " + ((Asocie) q).getAnswersString(); break;
                case 4: line += ((Order) q).getAnswers(); break;
                case 5: line += ((SingleChoiceImage) q).getAnswersString() + " " + ((SingleChoiceImage) q).getAnswer() + " " + ((SingleChoiceImage) q).getImage(); break;
                case 6: line += ((Audio) q).getAnswersString() + " " + ((Audio) q).getAnswer() + " " + ((Audio) q).getAudio(); break;
                case 7: line += ((SingleChoiceSimple) q).getAnswersString() + " " + ((SingleChoiceSimple) q).getAnswer(); break;
            }
            lines.add(line);
        }
        return lines;
    }
}
