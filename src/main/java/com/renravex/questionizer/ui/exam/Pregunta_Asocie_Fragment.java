/*
 * Shows one matching question of the running exam. The question's four option texts and four
 * answer texts are each shuffled into a four-row list, and the user drags answer rows so that each
 * answer sits beside its option. An optional countdown runs on a CountDownTimer, which a
 * background thread starts only once the exam view's review counter reaches this question; when
 * time runs out, setLoser reveals the correct pairing and leaves only the next step. The next
 * button first grades through revisar, which pairs rows by position and adds to the score when all
 * four match, and then advances the exam, saving the final row order for professor exams. Shared
 * state lives in the Manager singleton: the current exam, theme colours, the exam view and its
 * score.
 */
package com.renravex.questionizer.ui.exam;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.List_Asocie;
import com.renravex.questionizer.objetos.SimpleItemTouchHelperCallback;
import com.renravex.questionizer.objetos.ValorAsocie;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs the Manager's current exam to hold an Asocie at index pregunta whose option and answer
 * arrays have at least four entries.
 */
public class Pregunta_Asocie_Fragment extends Fragment {

    private TextView txt_pregunta, txt_numero, txt_time;
    private Button bt_next;
    private LinearLayout next_backgroud;
    /**
     * The question being shown, loaded from the Manager's current exam by the three-argument
     * constructor or on restore in onCreateView.
     */
    private Asocie p;
    private int contador = 0;
    private RecyclerView mRecyclerView_option;
    private RecyclerView.Adapter mAdapter_option;
    private LinearLayoutManager mLayoutManager_option;

    private RecyclerView mRecyclerView_answer;
    private RecyclerView.Adapter mAdapter_answer;
    private LinearLayoutManager mLayoutManager_answer;

    private String[] answers = new String[4];
    private String[] options = new String[4];

    private ProgressBar progressTime;
    /**
     * Background thread that waits for this question's turn before starting countDownTimer; it is
     * interrupted on grading, on time-out and on view teardown.
     */
    private Thread hilo;
    private CountDownTimer countDownTimer;
    /**
     * True until the question has been graded or has timed out. While it is true, the next
     * button's first click grades; later clicks only advance.
     */
    private Boolean revisar = true;

    private ViewGroup rootView;
    /**
     * examen is only carried through saved state; pregunta is this question's index in the exam,
     * shown to the user as pregunta + 1.
     */
    private int examen, pregunta;
    /**
     * Time code from the exam: 1, 2, 3 and 4 select 60, 30, 15 and 10 seconds in runTime, and 0
     * means no countdown.
     */
    private int time;

    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback callback;

    /**
     * Adapters holding the shuffled rows; list_answers is the one made draggable and the one
     * setLoser rewrites.
     */
    private List_Asocie list_answers, list_options;

    /**
     * Empty constructor used when the system recreates the fragment; the fields then come from the
     * saved state in onCreateView.
     */
    public Pregunta_Asocie_Fragment() {
    }

    public Pregunta_Asocie_Fragment(int examen, int pregunta, int tiempo) {
        this.examen = examen;
        this.pregunta = pregunta;
        this.time = tiempo;
        // The cast holds only if the question at this index is a matching question.
        p = (Asocie) Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Runnable that defers the countdown. setTime must be called first, from the UI thread,
     * because it touches views and builds the timer that run starts later.
     */
    public class Time implements Runnable {

        private int time;

        public void setTime(int c) {
            this.time = c;
            progressTime.setMax(this.time);
            progressTime.setProgress(this.time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText(this.time + "");
            // Ticks every second for the given number of seconds; for example, setTime(15) builds
            // a 15000 ms timer.
            countDownTimer = new CountDownTimer(this.time * 1000, 1000) {
                public void onTick(final long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        public void run() {
                            // Shows the whole seconds left within the current minute: 14500 ms
                            // left gives (14500 % 60000) / 1000 = 14.
                            txt_time.setText((int) (((millisUntilFinished % 60000) / 1000)) + "");
                            progressTime.setProgress((int) (((millisUntilFinished % 60000) / 1000)));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                }

                public void onFinish() {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        public void run() {
                            // Time-out marks the question as lost and reveals the correct pairing.
                            setLoser();
                        }
                    });
                }
            };
        }

        public void run() {
            try {
                // Hands the thread and timer to the exam view so that it can stop them.
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);

                if (Manager.getManager().getExamView() != null) {
                    // wait until the exam reaches this question before starting the countdown
                    while (Manager.getManager().getExamView() != null && Manager.getManager().getExamView().getRevisar() < pregunta) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            // An interrupt from grading or teardown lands here and ends the thread
                            // without ever starting the timer.
                            return;
                        }
                    }

                    // Checked again because the exam view may have gone away during the wait.
                    if (Manager.getManager().getExamView() != null) {
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            public void run() {
                                countDownTimer.start();
                            }
                        });
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps the time code to a countdown and starts the waiting thread. Values other than 0 to 4
     * leave the bar and the timer untouched.
     */
    public void runTime() {
        switch (time) {
            case 1:
                // Overwritten right after by Time.setTime, which sets the max, the progress and
                // the text to the number of seconds.
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                Time c1 = new Time();
                c1.setTime(60);
                // hilo is assigned before start so that run can pass it to the exam view.
                hilo = new Thread(c1);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                Time c2 = new Time();
                c2.setTime(30);
                hilo = new Thread(c2);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                Time c3 = new Time();
                c3.setTime(15);
                hilo = new Thread(c3);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                Time c4 = new Time();
                c4.setTime(10);
                hilo = new Thread(c4);
                hilo.start();
                break;
            // No time limit: the bar stays full, the seconds text is hidden, and no thread or
            // timer is made, so time can never trigger setLoser.
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs when the countdown finishes. Ends dragging, tints the footer and button with the
     * theme's secondary and incorrect colours, and turns the button into a plain next step.
     */
    public void setLoser() {
        try {
            // Passing null detaches drag handling; any exception here is ignored.
            touchHelper.attachToRecyclerView(null);
        } catch (Exception e) {

        }
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }
        bt_next.setEnabled(true);
        bt_next.setText(Questionizer.app.getString(R.string.next));
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));

        // With answers shown, rebuilds the answer list so that each row holds the correct answer
        // for the option in the same row, all marked type 0. For example, if option row 0 shows
        // opt[2], answer row 0 becomes ans[2].
        if (Manager.getManager().getExamView().isShowAnswers()) {
            String[] opt = p.getOptions();
            String[] ans = p.getAnswers();
            ArrayList<ValorAsocie> lista = new ArrayList<>();
            //resp a resp
            for (int i = 0; i < 4; i++) {
                // Each loop stops at the first matching option text, so duplicate option texts map
                // to the lower index.
                if (opt[i].equals(((List_Asocie) mAdapter_option).getLista().get(0).getValor())) {
                    lista.add(new ValorAsocie(ans[i], 0));
                    break;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (opt[i].equals(((List_Asocie) mAdapter_option).getLista().get(1).getValor())) {
                    lista.add(new ValorAsocie(ans[i], 0));
                    break;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (opt[i].equals(((List_Asocie) mAdapter_option).getLista().get(2).getValor())) {
                    lista.add(new ValorAsocie(ans[i], 0));
                    break;
                }
            }
            for (int i = 0; i < 4; i++) {
                if (opt[i].equals(((List_Asocie) mAdapter_option).getLista().get(3).getValor())) {
                    lista.add(new ValorAsocie(ans[i], 0));
                    break;
                }
            }
            list_answers.setLista(lista);
            list_answers.notifyDataSetChanged();
        }
        // Makes the next click advance instead of grading.
        revisar = false;
        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the constructor arguments so that onCreateView can rebuild the question after
     * recreation.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("activity_exam", examen);
        savedInstanceState.putInt("question", pregunta);
        savedInstanceState.putInt("time", time);
    }

    /**
     * Stops the waiting thread and the countdown so that onFinish cannot run setLoser after the
     * fragment is gone.
     */
    public void onDestroy() {
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
        super.onDestroy();
    }

    /**
     * Same stop as in onDestroy, because the views that the timer updates go away here.
     */
    public void onDestroyView() {
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the indices and reloads the question from the Manager, which must still hold
        // the same exam.
        if (savedInstanceState != null) {
            examen = savedInstanceState.getInt("activity_exam");
            pregunta = savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            p = (Asocie) Manager.getManager().getExamenActual().getQuestion(pregunta);
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pregunta_asocie, container, false);
        rootView.setBackgroundColor(Manager.getManager().getTema().getFondo());
        bt_next = rootView.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // First click grades. With answers shown, the user stays on the question to see
                // the marks and the button now reads next; otherwise the exam advances at once.
                if (revisar) {
                    revisar = false;
                    revisar();
                    bt_next.setText(Questionizer.app.getString(R.string.next));
                    if (!Manager.getManager().getExamView().isShowAnswers()) {
                        bt_next.setEnabled(false);
                        // Calls setRevisar before moving on; Time.run in each question polls
                        // getRevisar to decide when to start its countdown.
                        Manager.getManager().getExamView().setRevisar();
                        if (Manager.getManager().getExamView().isExamProfesor()) {
                            // Professor exams record the final row order of both lists.
                            saveAnswers();
                        }
                        Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
                    }
                } else {
                    // A click after grading or time-out only advances.
                    bt_next.setEnabled(false);
                    Manager.getManager().getExamView().setRevisar();
                    if (Manager.getManager().getExamView().isExamProfesor()) {
                        saveAnswers();
                    }
                    Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
                }
            }
        });

        mRecyclerView_option = rootView.findViewById(R.id.recycler_options);
        // Grading pairs row i of the option list with row i of the answer list, so both lists use
        // the same kind of layout manager.
        mLayoutManager_option = new LinearLayoutManager(Manager.getManager().getExamView());
        mRecyclerView_option.setLayoutManager(mLayoutManager_option);

        mRecyclerView_answer = rootView.findViewById(R.id.recycler_answers);
        mLayoutManager_answer = new LinearLayoutManager(Manager.getManager().getExamView());
        mRecyclerView_answer.setLayoutManager(mLayoutManager_answer);

        progressTime = rootView.findViewById(R.id.progress_timer);
        bt_next.setVisibility(View.VISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // The button reads check when answers will be shown after grading, and next otherwise.
        if (Manager.getManager().getExamView().isShowAnswers()) {
            bt_next.setText(Questionizer.app.getString(R.string.check));
        } else {
            bt_next.setText(Questionizer.app.getString(R.string.next));
        }
        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);
        txt_numero.setText((pregunta + 1) + "");
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(p.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());
        // Needs progressTime and txt_time, so it runs only after both have been found.
        runTime();
        next_backgroud = rootView.findViewById(R.id.next_background);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.VISIBLE);
        // Builds the lists last, after both recycler views have their layout managers.
        setDatos();
        return rootView;
    }

    /**
     * Reads the current row order of both adapters and writes each as a joined string under the
     * question's id, for example options "a-/b-/c-/d" and answers "x-/y-/z-/w". setValue replaces
     * whatever was stored under that child.
     */
    private void saveAnswers() {
        String[] options2 = new String[4];
        String[] answers2 = new String[4];

        options2[0] = ((List_Asocie) mAdapter_option).getLista().get(0).getValor();
        options2[1] = ((List_Asocie) mAdapter_option).getLista().get(1).getValor();
        options2[2] = ((List_Asocie) mAdapter_option).getLista().get(2).getValor();
        options2[3] = ((List_Asocie) mAdapter_option).getLista().get(3).getValor();

        answers2[0] = ((List_Asocie) mAdapter_answer).getLista().get(0).getValor();
        answers2[1] = ((List_Asocie) mAdapter_answer).getLista().get(1).getValor();
        answers2[2] = ((List_Asocie) mAdapter_answer).getLista().get(2).getValor();
        answers2[3] = ((List_Asocie) mAdapter_answer).getLista().get(3).getValor();

        DatabaseReference ref = Manager.getManager().getExamView().getMyRefIntent();
        HashMap<String, String> datos = new HashMap<>();
        datos.put("options", getStringFromVector(options2));
        datos.put("answers", getStringFromVector(answers2));
        ref.child(p.getId()).setValue(datos);
    }

    /**
     * Joins the items with "-/" between them; for the four-item arrays used here, {a, b, c, d}
     * gives "a-/b-/c-/d".
     */
    public String getStringFromVector(String[] resp) {
        String frase = "";
        for (int i = 0; i < resp.length; i++) {
            if (i < resp.length - 1) {
                frase += resp[i] + "-/";
            } else if (i == 3) {
                frase += resp[i];
            }
        }
        return frase;
    }

    /**
     * Options get setOptions(true) and answers get false. Only the answer list is attached to the
     * touch helper, so only answers can be moved.
     */
    private void setDatos() {
        list_options = new List_Asocie();
        list_options.setOptions(true);
        ArrayList<ValorAsocie> lista = new ArrayList<>();
        ArrayList<String> datos = setDatosRespuestas(p.getOptions());
        lista.add(new ValorAsocie(datos.get(0)));
        lista.add(new ValorAsocie(datos.get(1)));
        lista.add(new ValorAsocie(datos.get(2)));
        lista.add(new ValorAsocie(datos.get(3)));
        list_options.setLista(lista);

        list_answers = new List_Asocie();
        list_answers.setOptions(false);
        ArrayList<ValorAsocie> lista2 = new ArrayList<>();
        ArrayList<String> datos2 = setDatosRespuestas(p.getAnswers());
        lista2.add(new ValorAsocie(datos2.get(0)));
        lista2.add(new ValorAsocie(datos2.get(1)));
        lista2.add(new ValorAsocie(datos2.get(2)));
        lista2.add(new ValorAsocie(datos2.get(3)));
        list_answers.setLista(lista2);

        mAdapter_option = list_options;
        mAdapter_answer = list_answers;
        mRecyclerView_option.setAdapter(mAdapter_option);
        mRecyclerView_answer.setAdapter(mAdapter_answer);
        // The callback is built on the answer adapter, whose rows dragging reorders.
        callback = new SimpleItemTouchHelperCallback(list_answers);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView_answer);
    }

    /**
     * Grades by position. For each k, finds the row holding opt[k] in the option list and checks
     * that the same row in the answer list holds ans[k]; all four must match for setPuntuacion.
     * For example, if opt[0] sits at option row 2, ans[0] must be at answer row 2. Each opt[k]
     * must be present in the option list.
     */
    private void revisar() {
        try {
            touchHelper.attachToRecyclerView(null);
        } catch (Exception e) {

        }
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // With answers shown, each checked row is marked type 0 for a match or type 1 for a
        // mismatch and is redrawn. The button then takes the correct or incorrect colour, and the
        // sound flag is set to match.
        if (Manager.getManager().getExamView().isShowAnswers()) {
            String[] opt = p.getOptions();
            String[] ans = p.getAnswers();
            boolean correcto = false;
            int opcion = -1;

            correcto = true;
            for (int i = 0; i < 4; i++) {
                // The first match wins, so with duplicate option texts the lowest row is used.
                if (opt[0].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (ans[0].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(0);
            } else {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(1);
                correcto = false;
            }
            ((List_Asocie) mAdapter_answer).notifyItemChanged(opcion);

            for (int i = 0; i < 4; i++) {
                if (opt[1].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (ans[1].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(0);
            } else {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(1);
                correcto = false;
            }
            ((List_Asocie) mAdapter_answer).notifyItemChanged(opcion);

            for (int i = 0; i < 4; i++) {
                if (opt[2].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (ans[2].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(0);
            } else {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(1);
                correcto = false;
            }
            ((List_Asocie) mAdapter_answer).notifyItemChanged(opcion);

            for (int i = 0; i < 4; i++) {
                if (opt[3].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (ans[3].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(0);
            } else {
                ((List_Asocie) mAdapter_answer).getLista().get(opcion).setType(1);
                correcto = false;
            }
            ((List_Asocie) mAdapter_answer).notifyItemChanged(opcion);

            if (correcto) {
                bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(true);
                Manager.getManager().getExamView().setPuntuacion();
            } else {
                bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(false);
            }
        } else {
            // Without shown answers, only the score changes and no rows are marked.
            String[] opt = p.getOptions();
            String[] ans = p.getAnswers();
            boolean correcto = false;
            int opcion = -1;

            correcto = true;
            for (int i = 0; i < 4; i++) {
                if (opt[0].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            // The first pair sets correcto outright; the later pairs can only clear it.
            if (ans[0].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                correcto = true;
            } else {
                correcto = false;
            }

            for (int i = 0; i < 4; i++) {
                if (opt[1].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (!ans[1].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                correcto = false;
            }

            for (int i = 0; i < 4; i++) {
                if (opt[2].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (!ans[2].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                correcto = false;
            }

            for (int i = 0; i < 4; i++) {
                if (opt[3].equals(((List_Asocie) mAdapter_option).getLista().get(i).getValor())) {
                    opcion = i;
                    break;
                }
            }
            if (!ans[3].equals(((List_Asocie) mAdapter_answer).getLista().get(opcion).getValor())) {
                correcto = false;
            }

            if (correcto) {
                Manager.getManager().getExamView().setPuntuacion();
            }
        }
    }

    /**
     * Shuffles the first four strings: picks a random remaining item, moves it to the result,
     * repeats, and appends the last one. For example, [a,b,c,d] with draws 1, 2 and 0 gives b,
     * then d from [a,c,d], then a from [a,c], then c, for [b,d,a,c]. If the array has fewer than
     * four entries, the exception is swallowed and the list holds only what was added before it.
     */
    public ArrayList<String> setDatosRespuestas(String[] respuestas) {
        ArrayList<String> resp = new ArrayList<>();
        try {
            ArrayList<String> temp = new ArrayList<>();
            temp.add(respuestas[0]);
            temp.add(respuestas[1]);
            temp.add(respuestas[2]);
            temp.add(respuestas[3]);
            int opcion;
            opcion = getNum(4);
            resp.add(temp.get(opcion));
            temp.remove(opcion);
            opcion = getNum(3);
            resp.add(temp.get(opcion));
            temp.remove(opcion);
            opcion = getNum(2);
            resp.add(temp.get(opcion));
            temp.remove(opcion);
            resp.add(temp.get(0));
        } catch (Exception e) {

        }

        return resp;
    }

    /**
     * Plain equals, so text1 must not be null.
     */
    public boolean isSameText(String text1, String text2) {
        return text1.equals(text2);
    }

    /**
     * Returns an int from 0 to num - 1. Math.random is in [0, 1), so num = 4 gives 0 to 3.
     */
    public int getNum(int num) {
        int nume = (int) (Math.random() * num);
        return nume;
    }
}
