/*
 * Drives the add-from-text flow end to end: an exam is created, its toolbar's add-form control
 * opens the form screen, and a text file written to the app's external folder is handed back as
 * the content picker's result. The test then checks the parsed rows, deletes one row with a double
 * tap, adds the rest to the exam, and reloads the saved exam to check the shared category list and
 * the single choice answers. The `rows` helper and `AuthoringBase.row` both settle the clock
 * first, so the list has been laid out before it is read.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.SingleChoiceSimple;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** EditExam's add-from-txt screen: the picked file's lines become rows, and the rows questions of the exam. */
public class AddFormTest extends AuthoringBase {

    /**
     * Reads the name label of every adapter position in order, so the result shows the adapter's
     * data rather than only the rows drawn on screen.
     */
    static List<String> rows(RecyclerView list) {
        settle();
        return IntStream.range(0, list.getAdapter().getItemCount())
                .mapToObj(i -> ((TextView) row(list, i).findViewById(R.id.ic_txt_name)).getText().toString()).collect(Collectors.toList());
    }

    @Test
    public void questionsFromTxt() throws Exception {
        Activity edit = createExam(startSignedIn("form@example.com"), "Geography");
        play(((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().findItem(R.id.me_add_form).getActionView().findViewById(R.id.watch_animation));
        // `open` skips started intents that have no component, such as a permission request, so
        // the form screen is the one returned.
        Activity form = open(edit);

        File txt = new File(Questionizer.app.getExternalFilesDir(null), "capitals.txt");
        // Six lines are written but only five rows are expected: "a line without fields" yields
        // none. The Chile line carries an empty fourth field.
        Files.write(txt.toPath(), Arrays.asList("Capital of France?;Paris;Capitals", "a line without fields",
                "Capital of Peru?;Lima;Capitals;Quito;Bogota", "Capital of Spain?;Madrid;Capitals", "2+2?;4;3;5;6;1", "Capital of Chile?;Santiago;Capitals;;Lima"), StandardCharsets.UTF_8);
        click(form.findViewById(R.id.bt_select_txt));
        // Answers the form's `ACTION_GET_CONTENT` request with the file's URI, as a picker would.
        QuestionEditorsTest.answer(form, Intent.ACTION_GET_CONTENT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        RecyclerView list = form.findViewById(R.id.recycler_Datos);
        assertEquals(Arrays.asList("Capital of France?", "Capital of Peru?", "Capital of Spain?", "2+2?", "Capital of Chile?"), rows(list));

        // A double tap on the delete icon removes its row once.
        View delete = ((Toolbar) row(list, 2).findViewById(R.id.card_toolbar)).getMenu().findItem(R.id.delete_temp).getActionView().findViewById(R.id.watch_animation);
        ((LottieAnimationView) delete).addAnimatorListener(new AnimatorListenerAdapter() {
            // Lets the nested click fire only on the first animation start. The second tap then
            // lands while the first animation is running; without the flag every start would click
            // again.
            boolean again = true;

            @Override
            public void onAnimationStart(Animator animator) {
                if (again) {
                    again = false;
                    delete.performClick();
                }
            }
        });
        play(delete);
        // Only position 2, Spain, is gone, which shows the second tap did not remove a second row.
        assertEquals(Arrays.asList("Capital of France?", "Capital of Peru?", "2+2?", "Capital of Chile?"), rows(list));
        click(form.findViewById(R.id.bt_add_questions));
        assertListed(edit, "Capital of France?", "Capital of Peru?", "2+2?", "Capital of Chile?");

        // The empty wrong answer is saved as an empty entry, and reading it back goes on past it.
        Examen saved = reload();
        assertEquals("Capitals", saved.getCategory(0).getNombre());
        // The category list holds the answers of every category line that was kept, in file order,
        // Madrid excluded. The empty field stays as "" between Santiago and Lima.
        assertEquals(Arrays.asList("Paris", "Lima", "Quito", "Bogota", "Santiago", "", "Lima"), saved.getCategory(0).getLista());
        assertEquals("Santiago", QuestionEditorsTest.answerOf(saved, 3));
        assertEquals("Paris", QuestionEditorsTest.answerOf(saved, 0));
        assertEquals("Lima", QuestionEditorsTest.answerOf(saved, 1));
        SingleChoiceSimple sum = (SingleChoiceSimple) saved.getQuestion(2);
        // The line with no category field becomes a single choice question with four options, and
        // its correct index is 0.
        assertArrayEquals(new String[]{"4", "3", "5", "6"}, sum.getAnswers());
        assertEquals(0, sum.getAnswer());

        // A category question is edited only with the access the server grants.
        View row = row(edit.findViewById(R.id.recycler_Datos), 0);
        play(((Toolbar) row.findViewById(R.id.card_toolbar)).getMenu().findItem(R.id.me_edit_question).getActionView().findViewById(R.id.watch_animation));
        // The account has no server access, so the edit control only shows this message.
        assertEquals(string(R.string.single_choice_edit), message(edit));
    }
}
