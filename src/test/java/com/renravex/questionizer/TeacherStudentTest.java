package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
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
import com.renravex.questionizer.ui.exam.Exam;
import com.renravex.questionizer.ui.home.LogIn;
import com.renravex.questionizer.ui.tools.ResultProfesor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A teacher publishes an exam behind a password; a student joins and takes it live; the teacher follows it. */
public class TeacherStudentTest extends AppTest {
    static final String TEACHER = "teacher@example.com", STUDENT = "student@example.com";

    /** Whose phone the app's own files (the local exams) are now: each test starts on the teacher's. */
    static String phone;

    /** Each test starts on the teacher's phone. */
    @Before
    public void onTheTeachersPhone() {
        phone = TEACHER;
    }

    /**
     * Moves to owner's phone: the app's own files become owner's, kept aside per owner, while the
     * stand-ins' data (the servers) stays. A teacher and a student on one phone would share one local
     * file per exam name.
     */
    static void phone(String owner) {
        File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File phones = RuntimeEnvironment.getApplication().getDir("phones", Context.MODE_PRIVATE);
        assertTrue(files.renameTo(new File(phones, phone)));
        new File(phones, owner).renameTo(files);
        files.mkdirs();
        phone = owner;
    }

    // ---- the app, driven as a user would ----

    /**
     * Taps target, whose action runs when the Lottie animation ends. Robolectric adds windows with app
     * visibility off, so a Lottie drawable is never made visible and waits to play: it is shown as a
     * device's window would show it.
     */
    static void tap(LottieAnimationView lottie, View target) {
        click(target);
        lottie.getDrawable().setVisible(true, false);
        until(() -> !lottie.isAnimating());
    }

    static void tap(LottieAnimationView lottie) {
        tap(lottie, lottie);
    }

    /** The latest dialog on screen that holds a view with this id. */
    static Dialog showing(int id) {
        until(() -> dialogWith(id) != null);
        return dialogWith(id);
    }

    static String text(Dialog dialog) {
        return String.join("\n", texts(dialog.getWindow().getDecorView()));
    }

    /** The message popup (PopupDialogLottie / PopupDialog) saying what, closed by the button it shows. */
    static void message(String what) {
        until(() -> text(showing(R.id.bt_aceptar)).contains(what));
        View accept = showing(R.id.bt_aceptar).findViewById(R.id.bt_aceptar);
        click(accept.isShown() ? accept : showing(R.id.bt_aceptar).findViewById(R.id.bt_cancel));
    }

    static void pickTime(View card, int hours, int minutes) {
        click(card);
        TimePickerDialog picker = (TimePickerDialog) dialog();
        picker.updateTime(hours, minutes);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String image() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** Questions of the four kinds the new Review classes grade, with a right and a wrong answer each. */
    static Question[] fourKinds() {
        return new Question[]{new UniqueSelection("Capital of France?", 0, 0), new TrueFalse("The sun is a star", true),
                new SingleChoiceImage("Colour?", "blue-/red-/green-/white", image(), 0), new SingleChoiceSimple("2+2?", "4-/3-/5-/6", 0)};
    }

    /** An exam without an image question, for the jobs that do not read one. */
    static Question[] plain() {
        return new Question[]{new UniqueSelection("Capital of France?", 0, 0), new TrueFalse("The sun is a star", true), new SingleChoiceSimple("2+2?", "4-/3-/5-/6", 0)};
    }

    static final String[] RIGHT = {"Paris", "True", "blue", "4"}, WRONG = {"Rome", "False", "red", "3"};

    /** The teacher creates an exam through the home tab and gets its questions (a category of four capitals). */
    static Activity teacher(String name, Question... questions) {
        Activity main = startSignedIn(TEACHER);
        Activity edit = createExam(main, name);
        Examen exam = Manager.getManager().getExamenActual();
        Categoria capitals = new Categoria("Capitals");
        for (String city : new String[]{"Paris", "Rome", "Madrid", "Berlin"}) capitals.add(city);
        if (questions.length > 0) exam.addCategoria(capitals);
        for (Question question : questions) exam.addPregunta(question);
        new SaveLoadExams().saveExamen(exam, false);
        edit.onBackPressed();
        idle();
        return main;
    }

    static View row(Activity main, String title) {
        View[] row = new View[1];
        until(() -> {
            RecyclerView list = main.findViewById(R.id.recycler_tests);
            for (int i = 0; list != null && !list.isLayoutRequested() && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(title)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    static LottieAnimationView action(View row, int toolbar, int item) {
        return ((Toolbar) row.findViewById(toolbar)).getMenu().findItem(item).getActionView().findViewById(R.id.watch_animation);
    }

    /** Row menu me_send → Students → the password dialog filled in (time 00:45, questions in order) → Send. */
    static Dialog sendToStudents(Activity main, String title) {
        ((Toolbar) row(main, title).findViewById(R.id.tb_data)).getMenu().performIdentifierAction(R.id.me_send, 0);
        click(showing(R.id.bt_students).findViewById(R.id.bt_students));
        return showing(R.id.txt_pass_admin);
    }

    /** Publishes the exam; returns the popup's text (link and password), the popup closed. */
    static String publish(Activity main, String password) {
        Dialog pass = sendToStudents(main, "Physics");
        type(pass.findViewById(R.id.txt_pass_admin).getRootView(), R.id.txt_pass_admin, password);
        pickTime(pass.findViewById(R.id.cv_time), 0, 45);
        click(pass.findViewById(R.id.bt_random_questions));
        click(pass.findViewById(R.id.bt_save));
        until(() -> text(showing(R.id.bt_aceptar)).contains(password));
        String shown = text(showing(R.id.bt_aceptar));
        message(password);
        return shown;
    }

    /** The row's config icon opens the exam's settings, read from the server. */
    static Dialog config(Activity main) {
        tap(action(row(main, "Physics"), R.id.tb_private, R.id.me_configprofesor));
        Dialog config = showing(R.id.linear_data);
        until(() -> config.findViewById(R.id.linear_data).isShown());
        return config;
    }

    static String link(String shown) {
        Matcher link = Pattern.compile("https://\\S+").matcher(shown);
        assertTrue(shown, link.find());
        return link.group();
    }

    static String key() {
        return Manager.getManager().getExamenActual().getId();
    }

    /** On email's phone, signs this account in (made the first time) with the auth stand-in and starts the app with the launch intent. */
    static Activity as(String email, Intent launch) {
        if (!email.equals(phone)) phone(email);
        FirebaseAuth auth = FirebaseAuth.getInstance();
        Task<?> task = auth.signInWithEmailAndPassword(email, "secret1");
        waitFor(task::isComplete);
        if (!task.isSuccessful()) {
            task = auth.createUserWithEmailAndPassword(email, "secret1");
            waitFor(task::isComplete);
        }
        return start(launch);
    }

    /** Starts the app with the launch intent; on a new phone it first asks for the storage permission. */
    static Activity start(Intent launch) {
        Activity logIn = launch(launch);
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(logIn).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return launch(next[0]);
    }

    static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The app started from the exam's link (the launcher with the link as its data). */
    static Intent linkIntent(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), LogIn.class);
    }

    static void password(String password) {
        Dialog pass = showing(R.id.txt_pass_admin);
        type(pass.findViewById(R.id.txt_pass_admin).getRootView(), R.id.txt_pass_admin, password);
        click(pass.findViewById(R.id.bt_save));
    }

    /** The student opens the teacher's link and gives the password. */
    static Activity join(String link) {
        Activity main = as(STUDENT, linkIntent(link));
        password("secret");
        row(main, "Physics");
        return main;
    }

    /** Taps the exam's row and enters through the teacher's dialog. */
    static Exam enter(Activity main) {
        View row = row(main, "Physics");
        tap(row.findViewById(R.id.img_exam), row.findViewById(R.id.ic_cardview));
        Dialog enter = showing(R.id.lb_data);
        until(() -> enter.findViewById(R.id.bt_save).isShown());
        click(enter.findViewById(R.id.bt_save));
        Exam exam = (Exam) next(main);
        until(() -> exam.getKey() != null);
        return exam;
    }

    static View page(Exam exam) {
        ViewPager2 pager = exam.findViewById(R.id.pager_datos);
        Fragment[] page = new Fragment[1];
        until(() -> (page[0] = ((FragmentActivity) exam).getSupportFragmentManager().findFragmentByTag("f" + pager.getCurrentItem())) != null
                && page[0].getView() != null);
        return page[0].getView();
    }

    /** Picks the option with this text on the current question (an image question shows them once its image is in), then next. */
    static void answer(Exam exam, String text) {
        TextView[] option = new TextView[1];
        until(() -> {
            for (int id : new int[]{R.id.bt_opcion_a, R.id.bt_opcion_b, R.id.bt_opcion_c, R.id.bt_opcion_d}) {
                TextView shown = page(exam).findViewById(id);
                if (shown != null && shown.isShown() && shown.getText().toString().equals(text)) option[0] = shown;
            }
            return option[0] != null;
        });
        click(option[0]);
        click(page(exam).findViewById(R.id.bt_next));
    }

    /** One whole attempt, ended with the result page's exit button. */
    static void attempt(Activity main, String... answers) {
        Exam exam = enter(main);
        for (String answer : answers) answer(exam, answer);
        exit(exam);
    }

    /** The result page's exit, once the attempt's last progress (sent from a thread) says it is finished. */
    static void exit(Exam exam) {
        String attempt = "professor_students/" + key() + "/students/" + uid() + "/" + exam.getKey() + "/terminado";
        until(() -> page(exam).findViewById(R.id.bt_salir).isShown() && Boolean.TRUE.equals(db(attempt).getValue()));
        click(page(exam).findViewById(R.id.bt_salir));
    }

    static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    static File examFile(String name) {
        for (File file : RuntimeEnvironment.getApplication().getExternalFilesDir(null).listFiles()) {
            if (file.getName().endsWith("_" + name + "_examen.txt")) return file;
        }
        return null;
    }

    static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the jobs ----

    @Test
    public void teacherPublishesAnExamOfEveryKindWithAPassword() throws Exception {
        Activity main = teacher("Physics", new UniqueSelection("Capital of France?", 0, 0), new TrueFalse("The sun is a star", true),
                new MultipleChoice("Even numbers", "2-/3-/4-/5", "true-/false-/true-/false"), new Asocie("Match", "a-/b-/c-/d", "A-/B-/C-/D"),
                new Order("Order", "one-/two-/three-/four"), new SingleChoiceImage("Colour?", "blue-/red-/green-/white", image(), 0),
                new Audio("Which note?", "do-/re-/mi-/fa", Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT), 2),
                new SingleChoiceSimple("2+2?", "4-/3-/5-/6", 0));
        String shown = publish(main, "secret");

        // The popup and the clipboard give the link and the password; the link leads to the exam.
        String link = link(shown);
        assertTrue(shown, shown.contains("Password: secret"));
        assertEquals("Exam: " + link + "\nPassword: secret", clipboard());
        Task<com.google.firebase.dynamiclinks.PendingDynamicLinkData> resolved =
                com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(link));
        assertEquals("/exam/professor/" + key(), resolved.getResult().getLink().getPath());

        // professor/<key>: the settings; professor_questions/<key>: the category and a question of each kind, in order.
        DataSnapshot exam = db("professor/" + key());
        assertEquals("secret", exam.child("pass").getValue());
        assertEquals(TEACHER, exam.child("profesor").getValue());
        assertEquals(uid(), exam.child("user").getValue());
        assertEquals("00:45", exam.child("time").getValue());
        assertEquals(8L, exam.child("questions_number").getValue());
        assertEquals(true, exam.child("enable").getValue());
        assertEquals(false, exam.child("random_questions").getValue());
        DataSnapshot questions = db("professor_questions/" + key());
        assertEquals("Capitals", questions.child("categories").getChildren().iterator().next().child("name").getValue());
        StringBuilder types = new StringBuilder();
        String imageKey = null;
        for (DataSnapshot question : questions.child("questions").getChildren()) {
            types.append(question.child("type").getValue());
            if (question.child("image").exists()) imageKey = question.getKey();
        }
        assertEquals("01234567", types.toString());
        // The image went to Storage ImagesExams/<key>/<question key>.jpg.
        Task<byte[]> stored = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child("ImagesExams/" + key() + "/" + imageKey + ".jpg").getBytes(1 << 20);
        assertTrue(stored.isSuccessful());

        // The local exam now belongs to the teacher's shared exam: its row offers the teacher's tools.
        String file = read(examFile("Physics"));
        assertTrue(file, file.contains("3*+" + TEACHER + "*+secret*+" + key() + "*+"));
        assertTrue(file, file.contains("35*+" + uid()));
        View row = row(main, "Physics");
        assertTrue(((Toolbar) row.findViewById(R.id.tb_private)).getMenu().findItem(R.id.me_configprofesor).isVisible());
        assertFalse(((Toolbar) row.findViewById(R.id.tb_data)).getMenu().findItem(R.id.me_send).isVisible());
    }

    @Test
    public void publishingRefusesInTheCodesOrder() {
        Activity main = teacher("Physics");
        Dialog pass = sendToStudents(main, "Physics");
        click(pass.findViewById(R.id.bt_save));
        message(main.getString(R.string.write_pass));
        type(pass.findViewById(R.id.txt_pass_admin).getRootView(), R.id.txt_pass_admin, "secret");
        click(pass.findViewById(R.id.bt_save));
        // An exam without questions offers 0 questions, outside 1..0.
        message(main.getString(R.string.error_amount_questions).replace(";", "0"));
        click(pass.findViewById(R.id.bt_cancel));

        // One question over a category of two answers: the time is checked, then the answers.
        Activity edit = createExam(main, "Chemistry");
        Categoria acids = new Categoria("Acids");
        acids.add("HCl");
        acids.add("H2SO4");
        Manager.getManager().getExamenActual().addCategoria(acids);
        Manager.getManager().getExamenActual().addPregunta(new UniqueSelection("Strong acid?", 0, 0));
        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), false);
        edit.onBackPressed();
        pass = sendToStudents(main, "Chemistry");
        type(pass.findViewById(R.id.txt_pass_admin).getRootView(), R.id.txt_pass_admin, "secret");
        click(pass.findViewById(R.id.bt_save));
        message(main.getString(R.string.error_write_time));
        pickTime(pass.findViewById(R.id.cv_time), 0, 0);
        click(pass.findViewById(R.id.bt_save));
        message(main.getString(R.string.error_time_invalid));
        pickTime(pass.findViewById(R.id.cv_time), 0, 30);
        click(pass.findViewById(R.id.bt_save));
        message(main.getString(R.string.no_question_exam));
        assertFalse(db("professor").exists());
    }

    @Test
    public void studentJoinsTakesTheExamLiveAndTheTeacherStopsIt() {
        String link = link(publish(teacher("Physics", plain()), "secret"));
        String key = key();
        // The teacher's own link is refused.
        Activity own = as(TEACHER, linkIntent(link));
        password("secret");
        message(own.getString(R.string.error_own_exam));

        // The student: a wrong password is refused, the right one gives a locked local exam.
        Activity main = as(STUDENT, linkIntent(link));
        password("wrong");
        message(main.getString(R.string.invalid_data));
        password("secret");
        until(() -> examFile("Physics") != null && read(examFile("Physics")).contains("3*+*+secret*+" + key + "*+false"));
        View row = row(main, "Physics");
        assertTrue(((Toolbar) row.findViewById(R.id.tb_private)).getMenu().findItem(R.id.me_lock).isVisible());
        String student = "professor_students/" + key + "/students/" + uid();
        assertEquals(STUDENT, db(student + "/user").getValue());

        // A whole attempt against the teacher's countdown: one right answer, two wrong.
        Exam exam = enter(main);
        assertTrue(((TextView) exam.findViewById(R.id.txt_time)).getText().toString().startsWith("00:44:"));
        answer(exam, "Paris");
        answer(exam, "False");
        answer(exam, "3");
        exit(exam);
        DataSnapshot attempt = db(student + "/" + exam.getKey());
        assertEquals(3L, attempt.child("cantidad").getValue());
        assertEquals(1L, attempt.child("correctas").getValue());
        assertEquals(true, attempt.child("terminado").getValue());
        assertEquals(1L, attempt.child("intento").getValue());
        DataSnapshot answers = db("privado/" + key + "/students/" + uid() + "/" + exam.getKey() + "/questions");
        assertEquals(3, answers.getChildrenCount());

        // The teacher disables the exam while a second attempt runs (the config's write, from the teacher's device).
        exam = enter(main);
        answer(exam, "Paris");
        FirebaseDatabase.getInstance().getReference("professor").child(key).updateChildren(java.util.Collections.singletonMap("enable", false));
        message(main.getString(R.string.profesor_disable));
        assertTrue(exam.isFinishing());
        attempt = db(student + "/" + exam.getKey());
        assertEquals(2L, attempt.child("intento").getValue());
        assertEquals(true, attempt.child("terminado").getValue());

        // Now the exam cannot be entered.
        row = row(main, "Physics");
        tap(row.findViewById(R.id.img_exam), row.findViewById(R.id.ic_cardview));
        Dialog enter = showing(R.id.lb_data);
        until(() -> text(enter).contains(main.getString(R.string.profesor_disable)));
        assertFalse(enter.findViewById(R.id.bt_save).isShown());
    }

    @Test
    @org.robolectric.annotation.Config(shadows = PdfDocumentShadow.class)
    public void teacherSeesTheResultsReviewsEachAttemptAndExportsThemAsPdf() throws Exception {
        String link = link(publish(teacher("Physics", fourKinds()), "secret"));
        String key = key();
        Activity student = join(link);
        attempt(student, RIGHT);
        attempt(student, WRONG);

        Activity main = as(TEACHER, launcher());
        tap(action(row(main, "Physics"), R.id.tb_private, R.id.me_infoprofesor));
        Activity results = next(main);
        until(() -> ((TextView) results.findViewById(R.id.lb_students)).getText().toString().endsWith(": 1"));
        assertEquals("4", ((TextView) results.findViewById(R.id.txt_correctas)).getText().toString());
        assertEquals("4", ((TextView) results.findViewById(R.id.txt_incorrectas)).getText().toString());
        assertEquals("50", ((TextView) results.findViewById(R.id.txt_grade)).getText().toString());
        RecyclerView students = results.findViewById(R.id.recycler_Datos3);
        until(() -> students.getChildCount() == 1);
        assertTrue(texts(students.getChildAt(0)).contains(STUDENT));
        click(students.getChildAt(0).findViewById(R.id.general_card));
        RecyclerView attempts = students.getChildAt(0).findViewById(R.id.recycler_Datos2);
        until(() -> attempts.getChildCount() == 2 && ((ResultProfesor) results).getShowIntent());

        // Each attempt reviewed: the four kinds graded by the student's stored answers as the exam graded
        // them, all right in the first attempt and all wrong in the second.
        int[] colours = {Manager.getManager().getTema().getCorrecto(), Manager.getManager().getTema().getIncorrecto()};
        for (int i = 0; i < 2; i++) {
            View attempt = attempts.getChildAt(i);
            assertEquals("" + (i + 1), ((TextView) attempt.findViewById(R.id.txt_intento)).getText().toString());
            assertEquals(i == 0 ? "100" : "0", ((TextView) attempt.findViewById(R.id.txt_grade)).getText().toString());
            click(attempt.findViewById(R.id.bt_watch));
            Activity review = next(results);
            RecyclerView questions = review.findViewById(R.id.recycler_Datos);
            until(() -> questions.getAdapter().getItemCount() == 4);
            assertEquals(STUDENT, ((Toolbar) review.findViewById(R.id.toolbar)).getTitle().toString());
            assertEquals("Attempt " + (i + 1) + " with 4 questions", ((TextView) review.findViewById(R.id.lb_datos)).getText().toString());
            int picture = -1;
            for (int q = 0; q < 4; q++) {
                questions.scrollToPosition(q);
                int position = q;
                until(() -> questions.findViewHolderForAdapterPosition(position) != null);
                CardView card = questions.findViewHolderForAdapterPosition(q).itemView.findViewById(R.id.ic_cardview);
                assertEquals(texts(card).toString(), colours[i], card.getCardBackgroundColor().getDefaultColor());
                if (texts(card).contains("Colour?")) picture = q;
            }
            for (int q : new int[]{0, picture}) {
                questions.scrollToPosition(q);
                until(() -> questions.findViewHolderForAdapterPosition(q) != null);
                click(questions.findViewHolderForAdapterPosition(q).itemView.findViewById(R.id.ic_cardview));
                Dialog question = showing(R.id.txt_pregunta);
                assertTrue(text(question).contains(q == 0 ? "Capital of France?" : "Colour?"));
                // the teacher's picture, fetched from Storage where the publish put it
                if (q == picture) until(() -> ((ImageView) question.findViewById(R.id.img_photo)).getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) ((ImageView) question.findViewById(R.id.img_photo)).getDrawable()).getBitmap().getWidth() == 8);
                click(question.findViewById(R.id.bt_next));
            }
            review.onBackPressed();
            assertEquals(null, Manager.getManager().getReview());
        }

        // The results as a PDF, offered to the apps that take one.
        ((Toolbar) results.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.mp_export, 0);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(results).getNextStartedActivity()) != null && !started[0].getAction().endsWith("REQUEST_PERMISSIONS"));
        Intent send = started[0];
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri pdf = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renravex.questionizer.provider", pdf.getAuthority());
        assertTrue(pdf.getPath().endsWith("/Physics.pdf"));
        String written = read(new File(results.getExternalFilesDir(null), "Physics.pdf"));
        assertTrue(written, written.startsWith("%PDF") && written.contains("(" + STUDENT + ")") && written.contains("(Attempts 2)")
                && written.contains("(1. Grade 100)") && written.contains("(2. Grade 0)"));
    }

    @Test
    public void teacherConfiguresEnablesAndDisablesTheExam() {
        Activity main = teacher("Physics", plain());
        publish(main, "secret");
        String key = key();
        Dialog config = config(main);
        assertEquals("3", ((TextView) config.findViewById(R.id.txt_questions)).getText().toString());
        assertEquals("00:45", ((TextView) config.findViewById(R.id.txt_time)).getText().toString());
        click(config.findViewById(R.id.cv_questions));
        android.app.AlertDialog count = (android.app.AlertDialog) dialog();
        android.widget.NumberPicker picker = (android.widget.NumberPicker) ((android.view.ViewGroup) count.findViewById(android.R.id.custom)).getChildAt(0);
        picker.setValue(2);
        click(count.getButton(DialogInterface.BUTTON_POSITIVE));
        pickTime(config.findViewById(R.id.cv_time), 1, 10);
        click(config.findViewById(R.id.bt_answers));
        click(config.findViewById(R.id.bt_save));
        until(() -> !config.isShowing());
        DataSnapshot exam = db("professor/" + key);
        assertEquals(2L, exam.child("questions_number").getValue());
        assertEquals("01:10", exam.child("time").getValue());
        assertEquals(true, exam.child("show_answers").getValue());
        assertEquals(true, exam.child("enable").getValue());

        // 00:00 is refused; switching the exam off is asked first.
        Dialog again = config(main);
        pickTime(again.findViewById(R.id.cv_time), 0, 0);
        click(again.findViewById(R.id.bt_save));
        message(main.getString(R.string.error_time_invalid));
        pickTime(again.findViewById(R.id.cv_time), 0, 30);
        click(again.findViewById(R.id.bt_enable));
        click(again.findViewById(R.id.bt_save));
        until(() -> text(showing(R.id.bt_aceptar)).contains(main.getString(R.string.profesor_ask_disable)));
        click(showing(R.id.bt_aceptar).findViewById(R.id.bt_aceptar));
        until(() -> Boolean.FALSE.equals(db("professor/" + key + "/enable").getValue()));
        assertEquals("00:30", db("professor/" + key + "/time").getValue());

        // Turning the phone with the count picker open: the rebuilt screen comes up without it.
        click(config(main).findViewById(R.id.cv_questions));
        FragmentActivity turned = (FragmentActivity) turn(main);
        assertTrue(turned != main && turned.getSupportFragmentManager().findFragmentByTag("time picker") == null);
    }

    @Test
    public void teacherCopiesTheExamLink() {
        Activity main = teacher("Physics", plain());
        publish(main, "secret");
        String key = key();
        // The row's link icon: the exam is found on the server, so its link and password are given.
        tap(action(row(main, "Physics"), R.id.tb_menulink, R.id.me_copy_link));
        Dialog copy = showing(R.id.lb_info);
        until(() -> text(copy).contains("Password: secret"));
        String link = link(text(copy));
        assertEquals("Exam: " + link + "\nPassword: secret", clipboard());
        assertEquals("/exam/professor/" + key, com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .getDynamicLink(Uri.parse(link)).getResult().getLink().getPath());
        assertTrue(examFile("Physics").exists());
        click(copy.findViewById(R.id.bt_cancel));

        // The settings' link label and link icon give them too.
        Dialog config = config(main);
        click(config.findViewById(R.id.lb_link));
        until(() -> text(showing(R.id.bt_aceptar)).contains("Password: secret"));
        link = link(text(showing(R.id.bt_aceptar)));
        assertEquals("Exam: " + link + "\nPassword: secret", clipboard());
        message("Password: secret");
        tap(config.findViewById(R.id.img_link));
        Dialog icon = showing(R.id.lb_info);
        until(() -> text(icon).contains("Password: secret"));
    }

    @Test
    public void teacherOnANewPhoneGetsTheExamBackAndDeletingItDeletesItsServerCopy() {
        String link = link(publish(teacher("Physics", plain()), "secret"));
        String key = key();
        attempt(join(link), "Paris", "True", "4");
        phone("the teacher's new phone");
        Task<?> signIn = FirebaseAuth.getInstance().signInWithEmailAndPassword(TEACHER, "secret1");
        waitFor(signIn::isComplete);
        Activity main = start(launcher());
        // What LogIn's sign-in form runs once the account is signed in (the form cannot be driven here).
        Manager.getManager().setUser(uid(), TEACHER, false);
        View row = row(main, "Physics");
        assertTrue(((Toolbar) row.findViewById(R.id.tb_private)).getMenu().findItem(R.id.me_infoprofesor).isVisible());
        ((Toolbar) row.findViewById(R.id.tb_data)).getMenu().performIdentifierAction(R.id.delete_exam, 0);
        click(showing(R.id.bt_aceptar).findViewById(R.id.bt_aceptar));
        until(() -> examFile("Physics") == null && !db("professor/" + key).exists() && !db("professor_questions/" + key).exists()
                && !db("privado/" + key).exists());

        // The student's tap on their copy: the teacher deleted it, and the copy goes.
        Activity student = as(STUDENT, launcher());
        View copy = row(student, "Physics");
        tap(copy.findViewById(R.id.img_exam), copy.findViewById(R.id.ic_cardview));
        until(() -> text(showing(R.id.lb_data)).contains(student.getString(R.string.teacher_delete)));
        until(() -> examFile("Physics") == null);
    }
}
