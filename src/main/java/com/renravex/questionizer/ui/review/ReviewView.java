/*
 * Shows one graded attempt of one student on the current exam. onCreate reads the attempt id,
 * student id, question count, correct count and attempt number from the intent, fills the score
 * card and looks up the student's name for the title; checkDarkMode then sets the theme flag and
 * calls update. update recolors the views, loads the attempt's saved answers from the database,
 * matches each to a question in Manager's temp list, grades it with its review class and hands the
 * list to a List_Review adapter. The activity registers itself in Manager so the asynchronous
 * callbacks reach it, and clears that on back.
 */
package com.renravex.questionizer.ui.review;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.List_Review;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;

public class ReviewView extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private ProgressBar progress_correctas, progress_incorrectas, progress_grade;
    private CardView general_card;
    private TextView txt_correctas;
    private TextView txt_incorrectas;
    private TextView txt_grade;
    private Toolbar toolbar;

    private LinearLayout data_progress;
    private ProgressBar circularProgressbar;
    private TextView lb_datos;

    /**
     * These ids come from the intent or Manager and serve as keys in the database paths, so they
     * must be set before checkDarkMode triggers update.
     */
    private String intentId, studentId, examenId;
    /**
     * correctas and cantidad are taken as given from the intent and only drive the summary card;
     * the per-question grading in update does not change them.
     */
    private int correctas;
    private int cantidad;
    /**
     * position is the attempt number that update writes into lb_datos.
     */
    private int position;

    private boolean load = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, such as a missing intent extra, is caught and ignored, and
        // the screen keeps whatever was set up before it.
        try {
            super.onCreate(savedInstanceState);

            // Registered before any database listener is added, so the callbacks below can reach
            // this instance through getReview; onBackPressed sets it back to null.
            Manager.getManager().setReview(this);

            setContentView(R.layout.fragment_review);

            // Se guardan los datos para la revisión del examen
            intentId = getIntent().getExtras().get("intent").toString();
            // Each extra is read with toString, and the counts go through Integer.parseInt, so
            // every key must be present and the numeric ones must be integer text; otherwise the
            // exception ends setup here.
            studentId = getIntent().getExtras().get("student").toString();
            cantidad = Integer.parseInt(getIntent().getExtras().get("cantidad").toString());
            correctas = Integer.parseInt(getIntent().getExtras().get("correctas").toString());
            position = Integer.parseInt(getIntent().getExtras().get("position").toString());

            // The exam id comes from Manager's current exam rather than from the intent.
            examenId = Manager.getManager().getExamenActual().getId();

            data_progress = findViewById(R.id.data_progress);
            // The loading panel stays visible until the attempt's questions arrive in update.
            data_progress.setVisibility(View.VISIBLE);
            circularProgressbar = findViewById(R.id.circularProgressbar);
            // SRC_IN tints the spinner with the theme's button color while keeping its shape.
            circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);
            lb_datos = findViewById(R.id.lb_datos);

            // Cambiar color barra de notificaciones y de navegación, y botones superiores
            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

            // Obteniendo barra de navegación
            toolbar = findViewById(R.id.toolbar);

            // Cambiando color de barra
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

            // Cambiar título toolbar
            toolbar.setTitle("");

            progress_correctas = findViewById(R.id.progress_correctas);
            progress_incorrectas = findViewById(R.id.progress_incorrectas);
            progress_grade = findViewById(R.id.progress_grade);
            general_card = findViewById(R.id.general_card);
            txt_correctas = findViewById(R.id.txt_correctas);
            txt_incorrectas = findViewById(R.id.txt_incorrectas);
            txt_grade = findViewById(R.id.txt_grade);

            // Setting a value of progress
            if (cantidad > 0) {
                progress_correctas.setProgress((correctas * 100) / cantidad);
                progress_incorrectas.setProgress(((cantidad - correctas) * 100) / (cantidad));
                progress_grade.setProgress((correctas * 100) / cantidad);
                txt_correctas.setText(correctas + "");
                txt_incorrectas.setText((cantidad - correctas) + "");
                txt_grade.setText(((correctas * 100) / cantidad) + "");
            } else {
                general_card.setVisibility(View.GONE);
            }

            // Obtiene el nombre del estudiante para el título
            Manager.getManager().getDatabase().getReference().child("professor_students").child(examenId)
                    .child("students").child(studentId)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            // The name is first looked up under professor_students for this exam
                            // and student; only when that node is absent is it read from the
                            // privado node of the same exam.
                            if (snapshot.exists()) {
                                // getReview returns null once the user has gone back, and the
                                // title is then left alone.
                                if (Manager.getManager().getReview() != null) {
                                    Manager.getManager().getReview().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Title
                                            toolbar.setTitle(snapshot.child("user").getValue().toString());
                                        }
                                    });
                                }
                            } else {
                                // Fallback lookup under privado/exam/students/student; its user
                                // child becomes the title.
                                Manager.getManager().getDatabase().getReference().child("privado").child(examenId)
                                        .child("students").child(studentId)
                                        .addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot snapshot1) {
                                                if (Manager.getManager().getReview() != null) {
                                                    Manager.getManager().getReview().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Title
                                                            toolbar.setTitle(snapshot1.child("user").getValue().toString());
                                                        }
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) { }
                                        });
                            }
                        }

                        // A failed lookup leaves the title empty.
                        @Override
                        public void onCancelled(DatabaseError error) { }
                    });

            // Señalar tipo de letra de la barra de navegación
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());

            // Poner barra de navegación en la vista
            setSupportActionBar(toolbar);

            // Obteniendo el objeto de tipo Recycler view
            mRecyclerView = findViewById(R.id.recycler_Datos);

            // Setteando el Layout Manager
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Registro del menu contextual
            registerForContextMenu(mRecyclerView);

            // Cambia color de fondo del toolbar y del fondo de la lista
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

            // Poner la flecha de regreso en el toolbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // mutate gives this icon its own state, so the color filter does not also tint other
            // uses of the same drawable.
            final Drawable upArrow = toolbar.getNavigationIcon();
            if (upArrow != null) {
                upArrow.mutate();
                upArrow.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // Revisar si el dispositivo tiene el modo oscuro
            checkDarkMode();
        } catch (Exception ignored) { }

    }

    /**
     * Verifica el modo en que está la vista, si en modo oscuro o no
     */
    public void checkDarkMode() {
        // On Android 10 and later, the system night mode sets Manager's dark flag. The check runs
        // on a new thread, and update then posts its view work to the UI thread. On older versions
        // the flag is left as it was, and update runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Masking uiMode keeps only the night bits, which equal one of the three
                        // constants below.
                        int nightModeFlags = ReviewView.this.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        switch (nightModeFlags) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                update();
                                break;
                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                update();
                                break;
                            // When night mode is undefined, the flag is not set and update is not
                            // called, so the list and colors are not loaded.
                            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                                break;
                        }
                    } catch (Exception ignored) { }
                }
            }).start();
        } else {
            update();
        }
    }

    /**
     * Respuesta al seleccionar una opción del toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            // The toolbar's up arrow arrives as android.R.id.home and is handled like the back
            // button.
            if (id == android.R.id.home) {
                this.onBackPressed();
                return true;
            }

            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            // Any exception reports the item as not handled.
            return false;
        }
    }

    /**
     * Actualiza la vista según si está en modo oscuro o no
     */
    public void update() {
        // Everything here touches views, so it is posted to the UI thread, because checkDarkMode
        // may call update from its worker thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // In dark mode the page and card take the theme's principal and secondary colors;
                // otherwise both are plain white.
                if (Manager.getManager().getTema().isDark_mode()) {
                    general_card.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                    general_card.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    general_card.getRootView().setBackgroundColor(Color.WHITE);
                    general_card.setCardBackgroundColor(Color.WHITE);
                }
                txt_correctas.setTextColor(Manager.getManager().getTema().getTexto());
                txt_incorrectas.setTextColor(Manager.getManager().getTema().getTexto());
                txt_grade.setTextColor(Manager.getManager().getTema().getTexto());

                // Cambia color de fondo del toolbar y del fondo de la lista
                toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
                toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
                toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

                // Cambiar color barra de notificaciones y de navegación
                getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
                getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

                lb_datos.setTextColor(Manager.getManager().getTema().getTexto());
                circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);

                // Adaptador con las preguntas revisadas del intento
                List_Review list_review = new List_Review();

                // Each call builds a new adapter and starts a new one-time query. The adapter is
                // attached right away with no data and is filled when the query returns.
                try {
                    // Creando una lista de preguntas
                    ArrayList<Question> lista = new ArrayList<>();

                    // Se obtiene la pregunta de questions
                    Manager.getManager().getDatabase().getReference().child("privado")
                            .child(Manager.getManager().getExamenActual().getId())
                            .child("students").child(studentId).child(intentId).child("questions")
                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    try {
                                        // A null value means no questions were saved for the
                                        // attempt; the empty list is then shown with a count of
                                        // zero.
                                        if (snapshot.getValue() != null) {
                                            // A partir de la información obtenida se busca la pregunta en questions
                                            for (DataSnapshot dataSnapshot: snapshot.getChildren()) {
                                                // Obtener id de cada una de las preguntas y se revisa si existe
                                                String id = dataSnapshot.getKey();
                                                // Each saved key is matched by id to a Question
                                                // already held in Manager's temp list, and keys with
                                                // no match are skipped. Entries must be the review
                                                // subclass for their type code, because they are
                                                // cast by that code below.
                                                for (Question question: Manager.getManager().getTemp().getListaPreguntas()) {
                                                    if (question.getId().equals(id)) {
                                                        // Agregando a la lista de preguntas
                                                        lista.add(question);

                                                        // Type codes: 0 unique selection, 1 true/false, 2
                                                        // multiple choice, 3 matching, 4 order, 5 image
                                                        // choice, 6 audio, 7 simple choice. Each case loads
                                                        // the stored student data before calling review,
                                                        // since review reads it. A question with any other
                                                        // code is added without being graded.
                                                        switch (question.getType()) {
                                                            case 0:
                                                                ((UniqueSelectionReview) question).setRespuesta(Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                ((UniqueSelectionReview) question).getOpcionesUser(dataSnapshot.child("options").getValue().toString());
                                                                ((UniqueSelectionReview) question).review();
                                                                break;
                                                            case 1:
                                                                ((TrueFalseReview) question).setRespuesta(Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                ((TrueFalseReview) question).review();
                                                                break;
                                                            // Multiple choice and matching read the plural
                                                            // answers field for the student's choices and
                                                            // options for the order in which items were shown.
                                                            case 2:
                                                                ((MultipleChoiceReview) question).setRespuestas(dataSnapshot.child("answers").getValue().toString());
                                                                ((MultipleChoiceReview) question).setOption(dataSnapshot.child("options").getValue().toString());
                                                                ((MultipleChoiceReview) question).review();
                                                                break;
                                                            case 3:
                                                                ((AsocieReview) question).setOpciones(dataSnapshot.child("options").getValue().toString());
                                                                ((AsocieReview) question).setRespuestas(dataSnapshot.child("answers").getValue().toString());
                                                                ((AsocieReview) question).review();
                                                                break;
                                                            // Order questions read the student's sequence from
                                                            // the singular answer field, as one "-/"-separated
                                                            // string.
                                                            case 4:
                                                                ((OrderReview) question).setRespuestas(dataSnapshot.child("answer").getValue().toString());
                                                                ((OrderReview) question).review();
                                                                break;
                                                            case 5:
                                                                ((SingleChoiceImageReview) question).setRespuesta(Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                ((SingleChoiceImageReview) question).setRespuestas(dataSnapshot.child("options").getValue().toString());
                                                                ((SingleChoiceImageReview) question).review();
                                                                break;
                                                            case 6:
                                                                ((AudioReview) question).setRespuesta(Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                ((AudioReview) question).setRespuestas(dataSnapshot.child("options").getValue().toString());
                                                                ((AudioReview) question).review();
                                                                break;
                                                            case 7:
                                                                ((SingleChoiceSimpleReview) question).setRespuesta(Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                ((SingleChoiceSimpleReview) question).setRespuestas(dataSnapshot.child("options").getValue().toString());
                                                                ((SingleChoiceSimpleReview) question).review();
                                                                break;
                                                        }
                                                        // Solo se toma la primera pregunta con ese id
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        // The list reaches the adapter only in this UI-thread
                                        // step, after every saved question has been matched and
                                        // graded.
                                        Manager.getManager().getReview().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // setLista fills the adapter that update attached
                                                // earlier.
                                                list_review.setLista(lista);
                                                // In the attempt_answered text, "," is replaced with
                                                // the attempt's number and ";" with the number of
                                                // questions found.
                                                lb_datos.setText(Questionizer.app.getString(R.string.attempt_answered).replace(",", "" + position).replace(";", "" + list_review.getLista().size()));
                                                // Hiding the loading panel reveals the filled list.
                                                data_progress.setVisibility(View.GONE);
                                            }
                                        });
                                    } catch (Exception ex) {
                                        // An exception while reading or grading hides the loading
                                        // panel and shows a send_fail message instead of the list.
                                        ReviewView.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // No dialog is shown if the activity is already
                                                // finishing.
                                                if (ReviewView.this.isFinishing()) return;
                                                data_progress.setVisibility(View.GONE);
                                                PopupDialogLottie.getInstance().showMessage(ReviewView.this, getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, ReviewView.this.getResources().getString(R.string.accept), ReviewView.this.getResources().getString(R.string.accept));
                                                PopupDialogLottie.getInstance().buttonAccept(false);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    // A cancelled query shows the same message, but the loading
                                    // panel stays visible.
                                    PopupDialogLottie.getInstance().showMessage(ReviewView.this, getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, ReviewView.this.getResources().getString(R.string.accept), ReviewView.this.getResources().getString(R.string.accept));
                                    PopupDialogLottie.getInstance().buttonAccept(false);
                                }
                            });


                    // Attached before the data arrives; the list is filled later through setLista
                    // in the callback.
                    mAdapter = list_review;
                    mRecyclerView.setAdapter(mAdapter);
                } catch (Exception ex) { }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a slide transition replaces the default one, and the
        // Manager reference is cleared so later title callbacks skip this activity.
        super.onBackPressed();
        ReviewView.this.overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        ReviewView.this.finishAfterTransition();
        Manager.getManager().setReview(null);
    }

    @Override
    protected void onDestroy() {
        // Closes the shared dialog singletons so none stays open after this activity is destroyed.
        PopupDialog.getInstance().close();
        HelpTypeDialog.getInstance().close();
        QuestionReviewPopup.getInstance().close();
        super.onDestroy();
    }
}
