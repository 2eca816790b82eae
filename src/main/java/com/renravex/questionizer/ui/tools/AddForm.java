/*
 * Loads questions from a plain-text file into the current exam. onCreate themes the screen and
 * wires two buttons. One opens the system file picker, and onActivityResult parses each line of
 * the picked file into a TempQuestion row of the list adapter. The other hands every listed row to
 * SaveLoadExams and saves the exam. Manager holds this activity while it is open, so the list
 * adapter can reach accionMenu, and the reference is cleared again on leaving.
 */
package com.renravex.questionizer.ui.tools;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.List_TempQuestions;
import com.renravex.questionizer.objetos.TempQuestion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Screen for adding a list of questions from a txt of "question;answer;category[;wrong1;wrong2;
 * wrong3]" lines, read as SaveLoadExams reads them. The rows are listed, can be removed one by one,
 * and are added to the current exam. It registers itself with Manager so List_TempQuestions can
 * reach accionMenu.
 */
public class AddForm extends AppCompatActivity {

    /**
     * Request code checked in onActivityResult, so only the file picker's result is parsed.
     */
    private static final int TXT = 1;

    private Toolbar toolbar;
    private List_TempQuestions list_temp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the layout is built, so rows can reach accionMenu through Manager from
        // the start; onBackPressed sets it back to null.
        Manager.getManager().setAddForm(AddForm.this);
        setContentView(R.layout.activity_add_form);
        getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
        getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

        toolbar = findViewById(R.id.toolbar);
        toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
        toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        toolbar.setTitle(Questionizer.app.getString(R.string.questions_from_txt));
        toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable up = toolbar.getNavigationIcon();
        if (up != null) {
            // mutate gives this icon its own drawable state, so the tint does not spread to other
            // views that share the same resource.
            up.mutate();
            up.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }

        list_temp = new List_TempQuestions();
        RecyclerView recycler = findViewById(R.id.recycler_Datos);
        recycler.setLayoutManager(new LinearLayoutManager(AddForm.this));
        recycler.setAdapter(list_temp);

        Button bt_select_txt = findViewById(R.id.bt_select_txt);
        Button bt_add_questions = findViewById(R.id.bt_add_questions);
        // Each background is mutated before tinting for the same reason; SRC mode paints it fully
        // in the theme's button colour.
        bt_select_txt.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_add_questions.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_select_txt.setTextColor(Manager.getManager().getTema().getTexto());
        bt_add_questions.setTextColor(Manager.getManager().getTema().getTexto());

        bt_select_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // GET_CONTENT with CATEGORY_OPENABLE asks only for documents that can be opened as
                // a stream, limited to text/plain.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/plain");
                startActivityForResult(intent, TXT);
            }
        });

        bt_add_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveLoadExams saveLoadExams = new SaveLoadExams();
                // All listed rows go into one SaveLoadExams, and a single saveExamen call writes
                // the current exam with them. onBackPressed then closes the screen and refreshes
                // EditExam.
                for (TempQuestion temp : list_temp.getLista()) {
                    saveLoadExams.addTempQuestion(temp);
                }
                saveLoadExams.saveExamen(Manager.getManager().getExamenActual(), true);
                onBackPressed();
            }
        });
    }

    /**
     * The rows of each picked file are added after those already listed; lines that are not 2 to
     * 6 fields are left out.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, is ignored and the list stays as it was.
        if (requestCode == TXT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // try-with-resources closes the reader even when reading fails, and the file is read
            // as UTF-8. Any exception is shown as a long toast, and rows added before the failure
            // stay in the list.
            try (BufferedReader fin = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(data.getData()), StandardCharsets.UTF_8))) {
                SaveLoadExams saveLoadExams = new SaveLoadExams();
                String linea;
                while ((linea = fin.readLine()) != null) {
                    // A null result means the line was not usable, and it is skipped.
                    TempQuestion temp = saveLoadExams.getTempQuestion(linea);
                    if (temp != null) {
                        list_temp.add(temp);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(AddForm.this, e.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    // Quita la fila position, tras la animación de borrar de List_TempQuestions
    public void accionMenu(int position) {
        // The row is dropped from the list only, so it is never passed to SaveLoadExams.
        list_temp.remove(position);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's up arrow takes the same way out as the back button, including the EditExam
        // refresh and the Manager reset.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Like AddQuestion: EditExam's list is rebuilt so the added questions show, and Manager's
     * reference is cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is overridden right after super, so the slide animation replaces the
        // default one.
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
        // EditExam is rebuilt here, so the questions just saved show in its list.
        Manager.getManager().getEditExam().update();
        Manager.getManager().setAddForm(null);
    }
}
