package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.TrueFalse;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The home tab's exams: create, open for editing, settings and rename, delete, copy; deleting a question; type help. */
public class MyExamsTest extends AuthoringBase {

    static File file(String name) {
        return new File(Questionizer.app.getExternalFilesDir(null), name);
    }

    /** The names of the files in a folder of the app that end so. */
    static List<String> files(String folder, String end) {
        return Arrays.stream(file(folder).list()).filter(n -> n.endsWith(end)).sorted().collect(Collectors.toList());
    }

    /** The exam titles the home tab lists, in name order (the app lists them in the order of the files). */
    static List<String> listed(Activity main) {
        RecyclerView list = main.findViewById(R.id.recycler_tests);
        settle();
        return IntStream.range(0, list.getAdapter().getItemCount())
                .mapToObj(i -> ((TextView) row(list, i).findViewById(R.id.ic_txt_titulo)).getText().toString()).sorted().collect(Collectors.toList());
    }

    /** The menu of the home tab's row of that exam. */
    static Menu rowMenu(Activity main, String title) {
        RecyclerView list = main.findViewById(R.id.recycler_tests);
        View row = IntStream.range(0, list.getAdapter().getItemCount()).mapToObj(i -> row(list, i))
                .filter(r -> ((TextView) r.findViewById(R.id.ic_txt_titulo)).getText().toString().equals(title)).findFirst().get();
        return ((Toolbar) row.findViewById(R.id.tb_data)).getMenu();
    }

    static String code() {
        return Manager.getManager().getExamenActual().getCodeCountry() + "_";
    }

    /** fab_add and a name: the exam's file is written, EditExam opens on it and the home tab lists it. */
    @Test
    public void createExam() {
        Activity main = startSignedIn("create@example.com");
        Activity edit = createExam(main, " Algebra ");
        assertEquals("Algebra", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList(code() + "Algebra_examen.txt"), files("", "_examen.txt"));
        edit.onBackPressed();
        assertEquals(Arrays.asList("Algebra"), listed(main));
    }

    /** The create dialog refuses a blank name, a "_", 144 characters and a name that exists, and stays open. */
    @Test
    public void createRefusals() {
        Activity main = startSignedIn("refuse@example.com");
        createExam(main, "Algebra").onBackPressed();
        click(main.findViewById(R.id.fab_add));
        Dialog form = dialog();
        String[][] cases = {{"  ", string(R.string.name_needed)}, {"a_b", string(R.string.allow_value) + " _"},
                {new String(new char[144]).replace('\0', 'x'), string(R.string.number_characters)}, {"Algebra", string(R.string.exam_exists)}};
        for (String[] refused : cases) {
            type(form.findViewById(R.id.bt_save).getRootView(), R.id.txt_name_exam, refused[0]);
            click(form.findViewById(R.id.bt_save));
            assertEquals(refused[1], message(main));
            assertTrue(form.isShowing());
        }
        assertEquals(Arrays.asList("Algebra"), listed(main));
    }

    /** A row's edit control opens EditExam on that exam with its questions. */
    @Test
    public void editExam() {
        Activity main = startSignedIn("edit@example.com");
        createExam(main, "Biology").onBackPressed();
        Activity edit = createExam(main, "Physics");
        Activity add = addQuestion(edit);
        View page = page(add, 1);
        type(page, R.id.txt_question, "Light is a wave");
        save(add, page);
        edit.onBackPressed();
        assertEquals(Arrays.asList("Biology", "Physics"), listed(main));
        play(rowMenu(main, "Physics").findItem(R.id.me_edit).getActionView().findViewById(R.id.watch_animation));
        edit = open(main);
        assertEquals("Physics", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
        assertListed(edit, "Light is a wave");
    }

    /**
     * The settings dialog saves its toggles and renames the file, keeping a snapshot of the old one;
     * a name that exists is refused, the toggles still saved.
     */
    @Test
    public void settingsAndRename() {
        Activity main = startSignedIn("rename@example.com");
        createExam(main, "Biology").onBackPressed();
        Activity edit = createExam(main, "Chemistry");
        String code = code();
        play(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.me_rename).getActionView().findViewById(R.id.watch_animation));
        View form = dialog().findViewById(R.id.bt_save).getRootView();
        assertEquals("Chemistry", ((TextView) form.findViewById(R.id.txt_name_exam)).getText().toString());
        click(form.findViewById(R.id.bt_random_questions));
        type(form, R.id.txt_name_exam, "Biology");
        click(form.findViewById(R.id.bt_save));
        assertEquals(string(R.string.exam_exists), message(edit));
        assertFalse(new SaveLoadExams().loadExamen(code + "Chemistry").isRandom_questions());

        click(form.findViewById(R.id.bt_answers));
        click(form.findViewById(R.id.bt_random_answers));
        type(form, R.id.txt_name_exam, "Organic chemistry");
        click(form.findViewById(R.id.bt_save));
        assertEquals("Organic chemistry", ((Toolbar) edit.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(Arrays.asList(code + "Biology_examen.txt", code + "Organic chemistry_examen.txt"), files("", "_examen.txt"));
        Examen renamed = new SaveLoadExams().loadExamen(code + "Organic chemistry");
        assertFalse(renamed.isShow_answers());
        assertFalse(renamed.isRandom_questions());
        assertTrue(renamed.isRandom_answers());
        assertTrue(files("history", ".txt").stream().anyMatch(n -> n.startsWith(code + "Chemistry_")));
        edit.onBackPressed();
        assertEquals(Arrays.asList("Biology", "Organic chemistry"), listed(main));
    }

    /** A question row's delete control, confirmed, takes the question out of the list and the file. */
    @Test
    public void deleteQuestion() {
        Activity edit = createExam(startSignedIn("delquestion@example.com"), "Physics");
        for (String question : new String[]{"Light is a wave", "Sound is a wave"}) {
            Activity add = addQuestion(edit);
            View page = page(add, 1);
            type(page, R.id.txt_question, question);
            save(add, page);
        }
        View row = row(edit.findViewById(R.id.recycler_Datos), 0);
        play(((Toolbar) row.findViewById(R.id.card_toolbar)).getMenu().findItem(R.id.me_delete_question).getActionView().findViewById(R.id.watch_animation));
        assertEquals(string(R.string.sure_delete_question), ((TextView) dialog().findViewById(R.id.lb_info)).getText().toString());
        click(dialog().findViewById(R.id.bt_aceptar));
        assertListed(edit, "Sound is a wave");
        assertEquals(1, reload().sizePregunta());
        assertEquals("Sound is a wave", reload().getQuestion(0).getQuestion());
    }

    /** The row menu's delete, confirmed, removes the exam's file and keeps a copy in the history. */
    @Test
    public void deleteExam() {
        Activity main = startSignedIn("delexam@example.com");
        createExam(main, "Biology").onBackPressed();
        createExam(main, "Physics").onBackPressed();
        String code = code();
        assertTrue(rowMenu(main, "Physics").findItem(R.id.delete_exam).isVisible());
        rowMenu(main, "Physics").performIdentifierAction(R.id.delete_exam, 0);
        assertEquals(string(R.string.sure_delete_exam), ((TextView) dialog().findViewById(R.id.lb_info)).getText().toString());
        click(dialog().findViewById(R.id.bt_aceptar));
        assertEquals(Arrays.asList("Biology"), listed(main));
        assertFalse(file(code + "Physics_examen.txt").exists());
        assertTrue(files("history", ".txt").stream().anyMatch(n -> n.startsWith(code + "Physics_")));
    }

    /** The row menu's copy of an exam shared with students: a local copy without the sharing lines, editable. */
    @Test
    public void copySharedExam() throws Exception {
        Task<AuthResult> account = FirebaseAuth.getInstance().createUserWithEmailAndPassword("teacher@example.com", "secret1");
        waitFor(account::isComplete);
        // The exam as the app leaves it once the teacher has sent it to students.
        Examen shared = new Examen("AF_Shared", true, true, false);
        shared.addPregunta(new TrueFalse("Light is a wave", true));
        shared.setUser("teacher@example.com");
        shared.setUser_uid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        shared.setContrasena("pass1");
        shared.setId("exam1");
        shared.setQuestions(1);
        new SaveLoadExams().saveExamen(shared, false);

        Activity main = next(launch());
        assertEquals(Arrays.asList("Shared"), listed(main));
        assertTrue(rowMenu(main, "Shared").findItem(R.id.me_copy).isVisible());
        assertFalse(rowMenu(main, "Shared").findItem(R.id.me_edit).isVisible());
        rowMenu(main, "Shared").performIdentifierAction(R.id.me_copy, 0);
        assertEquals(Arrays.asList("Shared", "Sharedcopy"), listed(main));
        List<String> lines = Files.readAllLines(file("AF_Sharedcopy_examen.txt").toPath(), StandardCharsets.UTF_8);
        assertTrue(lines.contains("4*+Light is a wave*+1*+true"));
        assertTrue(lines.stream().noneMatch(l -> l.matches("(3|5|30|31|35)\\*\\+.*")));
        assertTrue(rowMenu(main, "Sharedcopy").findItem(R.id.me_edit).isVisible());
        assertFalse(rowMenu(main, "Sharedcopy").findItem(R.id.me_copy).isVisible());
    }

    /** The type icon, in AddQuestion and on a listed question, names the question's type. */
    @Test
    public void questionTypeHelp() {
        Activity edit = createExam(startSignedIn("help@example.com"), "Physics");
        Activity add = addQuestion(edit);
        View page = page(add, 3);
        click(add.findViewById(R.id.img_type_question));
        assertEquals(string(R.string.associate), message(add));
        page = page(add, 1);
        type(page, R.id.txt_question, "Light is a wave");
        save(add, page);
        click(row(edit.findViewById(R.id.recycler_Datos), 0).findViewById(R.id.img_type_question));
        assertEquals(string(R.string.true_false), message(edit));
    }
}
