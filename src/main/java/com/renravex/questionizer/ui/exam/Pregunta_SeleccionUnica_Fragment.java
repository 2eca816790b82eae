/*
 * Shows one single-choice exam question with four answer buttons drawn from the current exam's
 * categories, an optional countdown, and a Next button. onCreateView reads the question from the
 * Manager singleton, builds the option texts with setDatosRespuestas, and calls runTime, which may
 * start a Time thread. That thread waits until the exam view's review counter reaches this
 * question's index, then starts a CountDownTimer on the UI thread. The user picks an option
 * (selectAnswer) or the timer finishes (setLoser); either path stops the timer, scores and colours
 * the cards, and reveals Next. Next advances the exam view to the following question and, for
 * teacher exams, writes the shown options and the chosen index under the question id.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.UniqueSelection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fields are filled in onCreateView and then read both on the UI thread and from the Time thread,
 * which only touches the timer and the views through runOnUiThread.
 */
public class Pregunta_SeleccionUnica_Fragment extends Fragment {
    /**
     * Counts the attempts in setDatosRespuestas that end with two equal option texts; at 100 the
     * exam is ended. It is never reset within this fragment.
     */
    private int contador = 0;
    /**
     * Only stored and restored through the saved-instance Bundle.
     */
    private int examen;
    /**
     * Zero-based question index in the current exam; shown to the user as pregunta+1, and also
     * used as the review-counter threshold in Time.run.
     */
    private int pregunta;
    private Question question;
    /**
     * Timer mode chosen by runTime: 0 means no countdown, while 1, 2, 3 and 4 give 60, 30, 15 and
     * 10 seconds.
     */
    private int time;
    private ViewGroup rootView;
    private TextView txt_time;
    private Button bt_next;
    private ProgressBar progressTime;
    private TextView txt_pregunta;
    private TextView txt_numero;
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;
    private CardView cA;
    private CardView cB;
    private CardView cC;
    private CardView cD;
    /**
     * Index 0 to 3 of the last button pressed (A to D), set by selectAnswer and written by
     * saveAnswers. It keeps its default 0 until a button is pressed.
     */
    private int respuesta;
    private CountDownTimer countDownTimer;
    private LinearLayout next_backgroud;
    private ArrayList<Categoria> categorias;
    /**
     * Thread running a Time instance; it is interrupted by selectAnswer, setLoser and the destroy
     * callbacks so its polling loop exits.
     */
    private Thread hilo;
    /**
     * No-argument constructor for the framework's re-creation of the fragment; the fields are then
     * refilled from savedInstanceState in onCreateView.
     */
    public Pregunta_SeleccionUnica_Fragment(){}

    /**
     * Loads the question immediately, so the Manager's current exam must already be set when this
     * fragment is constructed.
     */
    public Pregunta_SeleccionUnica_Fragment(int examen, int pregunta, int time) {
        this.examen = examen;
        this.pregunta = pregunta;
        this.time = time;
        question = Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Sets up the progress bar for the chosen timer mode. Needs progressTime and txt_time to be
     * found already, so onCreateView calls it after those lookups.
     */
    public void runTime(){
        switch (time) {
            // No countdown: the bar is shown full (10 of 10) in the button colour and the seconds
            // text is hidden, and no thread is started.
            case 0: {
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                        PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
            }
            // The max and progress set here use the field value 1; setTime below overwrites them
            // with 60, so the bar counts down from 60 seconds.
            case 1: {
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                        PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                // From this declaration on, the local Time shadows the int field time inside this
                // case block. setTime builds the CountDownTimer but does not start it; the thread
                // starts it later.
                Time time=new Time();
                time.setTime(60);
                hilo = new Thread(time);
                hilo.start();
                break;
            }
            case 2: {
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                        PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time time=new Time();
                time.setTime(30);
                hilo = new Thread(time);
                hilo.start();
                break;
            }
            case 3: {
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                        PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time time=new Time();
                time.setTime(15);
                hilo = new Thread(time);
                hilo.start();
                break;
            }
            case 4: {
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                        PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time time=new Time();
                time.setTime(10);
                hilo = new Thread(time);
                hilo.start();
                break;
            }
        }
    }

    /**
     * Runs on the UI thread when the countdown finishes without an answer. It colours the Next
     * area secondary and the Next button incorrect, locks the options and marks the card whose
     * text equals the correct answer. No score is added.
     */
    public void setLoser(){
        //cambio el color de todo
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        // The thread may still be alive only if it has not yet left its polling loop; interrupting
        // it makes the sleep throw and run return.
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                PorterDuff.Mode.SRC));
        //pongo el correcto
        if (optionA.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
            cA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (optionB.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
            cB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (optionC.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
            cC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (optionD.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
            cD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }
        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the three constructor arguments so a re-created fragment, built with the empty
     * constructor, can reload the same question and timer mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activity_exam", examen);
        outState.putInt("question", pregunta);
        outState.putInt("time", time);
    }

    /**
     * Stops the polling thread and the countdown so onFinish cannot call setLoser on a fragment
     * being torn down.
     */
    @Override
    public void onDestroy() {
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
        super.onDestroy();
    }

    /**
     * Same stop as onDestroy, because the views the timer updates go away with the view hierarchy.
     */
    @Override
    public void onDestroyView() {
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Builds the view in order: restore state, inflate, wire the Next button, show the question
     * text, start the timer mode, find the option views, load the categories, apply theme colours,
     * then fill the options.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When re-created, the question must be fetched again from the current exam by its
        // restored index.
        if (savedInstanceState != null) {
            examen = savedInstanceState.getInt("activity_exam");
            pregunta= savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            question = Manager.getManager().getExamenActual().getQuestion(pregunta);
        }

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_pregunta_seleccionunica, container, false);
        bt_next = rootView.findViewById(R.id.bt_next);
        // Advances the exam when Next is pressed. Next is enabled only after selectAnswer or
        // setLoser has run.
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot advance past two questions.
                bt_next.setEnabled(false);
                // Moves the exam view's review counter forward; the next question's Time thread
                // polls this counter before it starts its countdown.
                Manager.getManager().getExamView().setRevisar();
                if(Manager.getManager().getExamView().isExamProfesor()){
                    saveAnswers();
                }
                // Hands control to the exam view, which shows question pregunta+1.
                Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
            }
        });
        progressTime = rootView.findViewById(R.id.progress_timer);
        // Hidden and disabled until an answer is chosen or time runs out.
        bt_next.setVisibility(View.INVISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(),
                PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        bt_next.setEnabled(false);
        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);
        txt_numero.setText((pregunta+1)+"");
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(question.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());
        // Runs before the option views are found; that is fine because only setLoser, after the
        // countdown ends, touches them.
        runTime();
        optionA = rootView.findViewById(R.id.bt_opcion_a);
        optionB = rootView.findViewById(R.id.bt_opcion_b);
        optionC = rootView.findViewById(R.id.bt_opcion_c);
        optionD = rootView.findViewById(R.id.bt_opcion_d);
        cA = rootView.findViewById(R.id.card_respuesta_a);
        cB = rootView.findViewById(R.id.card_respuesta_b);
        cC = rootView.findViewById(R.id.card_respuesta_c);
        cD = rootView.findViewById(R.id.card_respuesta_d);
        // Each card's text view maps to a fixed index: A is 0, B is 1, C is 2 and D is 3. That
        // index is what selectAnswer receives and saveAnswers stores.
        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(0);
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(1);
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(2);
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(3);
            }
        });
        next_backgroud=rootView.findViewById(R.id.next_background);
        // Each Categoria is a list of answer strings. The question refers to one category index
        // and one position inside it, and that entry is the correct answer.
        categorias = Manager.getManager().getExamenActual().getListaCategorias();
        if (Manager.getManager().getTema().isDark_mode()){
            cA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cC.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cD.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        optionA.setTextColor(Manager.getManager().getTema().getTexto());
        optionB.setTextColor(Manager.getManager().getTema().getTexto());
        optionC.setTextColor(Manager.getManager().getTema().getTexto());
        optionD.setTextColor(Manager.getManager().getTema().getTexto());
        // Must come after categorias is loaded and the four option views are found, because it
        // reads the first and writes the second.
        setDatosRespuestas();
        return rootView;
    }

    /**
     * Called from Next only for teacher exams. It stores the four displayed texts in their button
     * order and the chosen index, so the index can be matched to its text later.
     */
    private void saveAnswers() {
        String options[] = new String[4];
        options[0] = optionA.getText().toString().trim();
        options[1] = optionB.getText().toString().trim();
        options[2] = optionC.getText().toString().trim();
        options[3] = optionD.getText().toString().trim();
        DatabaseReference reference = Manager.getManager().getExamView().getMyRefIntent();
        Map<String, Object> map = new HashMap<>();
        map.put("options", getStringFromVector(options));
        // respuesta is 0 to 3 in button order, matching the position in the joined options string.
        map.put("answer", respuesta);
        // setValue replaces any earlier entry for this question id under the exam view's
        // reference.
        reference.child(question.getId()).setValue(map);
    }

    /**
     * Joins the array with "-/" between elements, for example {"a","b","c","d"} becomes
     * "a-/b-/c-/d".
     */
    public String getStringFromVector(String[] respuestas) {
        String salida = "";
        for (int i = 0; i < respuestas.length; i++) {
            if (i < respuestas.length - 1){
                salida += respuestas[i] + "-/";
            } else if (i == 3){
                salida += respuestas[i];
            }
        }
        return salida;
    }

    /**
     * Records the pressed index, stops the countdown and thread, and locks all four options.
     * Whether the choice is right is decided by comparing the pressed button's text with the
     * trimmed correct entry categorias[category][answer].
     */
    public void selectAnswer(int respuesta){
        this.respuesta = respuesta;
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // Both the thread and the timer are stopped because the thread may still be polling, in
        // which case it has not started the timer yet.
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        // With answers shown, the user gets the right or wrong colours and sound at once.
        // Otherwise only the chosen card gets a border and the score changes silently.
        if (Manager.getManager().getExamView().isShowAnswers()) {
            // A correct pick calls setPuntuacion once and turns Next to the correct colour. A
            // wrong pick turns Next and the chosen card to the incorrect colour.
            if (respuesta == 0) {
                //aciertas o fallas?
                if (optionA.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    //evidentemente has acertado
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(),
                            PorterDuff.Mode.SRC));
                } else{
                    //evidentemente has errado
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                            PorterDuff.Mode.SRC));
                    cA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (respuesta == 1) {
                //aciertas o fallas?
                if (optionB.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    //evidentemente has acertado
                    Manager.getManager().setSonidoRespuesta(true);
                    Manager.getManager().getExamView().setPuntuacion();
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(),
                            PorterDuff.Mode.SRC));
                } else{
                    //evidentemente has errado
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                            PorterDuff.Mode.SRC));
                    cB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (respuesta == 2) {
                //aciertas o fallas?
                if (optionC.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    //evidentemente has acertado
                    Manager.getManager().setSonidoRespuesta(true);
                    Manager.getManager().getExamView().setPuntuacion();
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(),
                            PorterDuff.Mode.SRC));
                } else{
                    //evidentemente has errado
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                            PorterDuff.Mode.SRC));
                    cC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (respuesta == 3) {
                //aciertas o fallas?
                if (optionD.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    //evidentemente has acertado
                    Manager.getManager().setSonidoRespuesta(true);
                    Manager.getManager().getExamView().setPuntuacion();
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(),
                            PorterDuff.Mode.SRC));
                } else{
                    //evidentemente has errado
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                            PorterDuff.Mode.SRC));
                    cD.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            }
            //colores
            if (optionA.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                // Painted after the branch above, so a correct pick ends with its card in the
                // correct colour. After a wrong pick the chosen card stays incorrect and the right
                // one is also highlighted.
                cA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionB.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                cB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionC.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                cC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionD.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                cD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        } else{
            //no mostramos las respuestas
            if(respuesta == 0){
                // Only the chosen card is marked, with the border drawable. The correct option is
                // not revealed, but a correct choice still adds to the score.
                cA.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(optionA.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if(respuesta == 1){
                cB.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(optionB.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if(respuesta == 2){
                cC.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(optionC.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if(respuesta == 3){
                cD.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(optionD.getText().equals(categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim())){
                    Manager.getManager().getExamView().setPuntuacion();
                }
            }
        }
        //habilito el siguiente
        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * Total number of answer strings across all categories; setDatosRespuestas needs at least 4 to
     * fill four buttons.
     */
    public int getTotal(){
        int total = 0;
        for(Categoria c:categorias){
            total += c.size();
        }
        return total;
    }

    /**
     * Picks four distinct option texts, one of them the correct answer, then shuffles them onto
     * buttons A to D. The choice of picks depends on how many entries the question's own category
     * has, and it retries by recursion when texts repeat or the correct one is missing. Any
     * exception, such as an index out of range, is swallowed and leaves the buttons as they are.
     */
    public void setDatosRespuestas() {
        try {
            int opc1, opc2, opc3, opc4, col1 = -1, col2 = -1, col3 = -1, col4 = -1,
                    pos1 = -1, pos2 = -1, pos3 = -1, pos4 = -1, tot = getTotal();
            ArrayList<String> opciones;

            // With fewer than four answers in the whole exam, four distinct options cannot exist,
            // so the exam is ended instead.
            if (tot < 4) {
                Manager.getManager().getExamView().terminar();
                return;
            } else if (categorias.get(((UniqueSelection) question).getCategory()).size() == 1) {
                // claves "categoria+posicion" para no repetir opciones
                String prueba1 = "", prueba2 = "", prueba3 = "", prueba4 = "";
                // Every prueba starts as "", so the condition holds and the loop body runs at
                // least once. It repeats until the four category+position keys differ. Option 1 is
                // entry 0 of the question's category, the only entry, hence the answer; the other
                // three are random entries from any category.
                while (isEqual(prueba1, "") || isEqual(prueba1, prueba2) || isEqual(prueba1, prueba3) || isEqual(prueba1, prueba4) || isEqual(prueba2, prueba3) || isEqual(prueba2, prueba4) || isEqual(prueba3, prueba4))
                {
                    col1 = ((UniqueSelection) question).getCategory();
                    col2 = getNumCategoria();
                    col3 = getNumCategoria();
                    col4 = getNumCategoria();
                    pos2 = getNumPosition(col2);
                    pos3 = getNumPosition(col3);
                    pos4 = getNumPosition(col4);
                    // Keys are category index and position joined as text, for example category 2
                    // at position 5 gives "25", so a random pick that lands on the answer's own
                    // entry makes a duplicate key and forces another draw.
                    prueba1 = col1 + "0";
                    prueba2 = "" + col2 + pos2;
                    prueba3 = "" + col3 + pos3;
                    prueba4 = "" + col4 + pos4;
                    pos1 = 0;
                }
            } else if (categorias.get(((UniqueSelection) question).getCategory()).size() == 2) {
                String prueba1 = "", prueba2 = "", prueba3 = "", prueba4 = "";
                while (isEqual(prueba1, "") || isEqual(prueba1, prueba2) || isEqual(prueba1, prueba3) || isEqual(prueba1, prueba4) || isEqual(prueba2, prueba3) || isEqual(prueba2, prueba4) || isEqual(prueba3, prueba4))
                {
                    // The category holds two entries: positions 0 and 1 are both used, so the
                    // answer, being one of them, is included, and two random entries fill the
                    // rest.
                    col1 = ((UniqueSelection) question).getCategory();
                    col2 = ((UniqueSelection) question).getCategory();
                    col3 = getNumCategoria();
                    col4 = getNumCategoria();
                    pos3 = getNumPosition(col3);
                    pos4 = getNumPosition(col4);
                    prueba1 = col1 + "0";
                    prueba2 = col2 + "1";
                    prueba3 = "" + col3 + pos3;
                    prueba4 = "" + col4 + pos4;
                    pos1 = 0;
                    pos2 = 1;
                }
            } else if (categorias.get(((UniqueSelection) question).getCategory()).size() == 3) {
                String prueba1 = "", prueba2 = "", prueba3 = "", prueba4 = "";
                while (isEqual(prueba1, "") || isEqual(prueba1, prueba2) || isEqual(prueba1, prueba3) || isEqual(prueba1, prueba4) || isEqual(prueba2, prueba3) || isEqual(prueba2, prueba4) || isEqual(prueba3, prueba4))
                {
                    // The category holds three entries: positions 0, 1 and 2 are all used, which
                    // includes the answer, and one random entry from any category is added.
                    col1 = ((UniqueSelection) question).getCategory();
                    col2 = ((UniqueSelection) question).getCategory();
                    col3 = ((UniqueSelection) question).getCategory();
                    col4 = getNumCategoria();
                    pos4 = getNumPosition(col4);
                    prueba1 = col1 + "0";
                    prueba2 = col2 + "1";
                    prueba3 = col3 + "2";
                    prueba4 = "" + col4 + pos4;
                    pos1 = 0;
                    pos2 = 1;
                    pos3 = 2;
                }
            } else if (categorias.get(((UniqueSelection) question).getCategory()).size() >= 4) {
                // With four or more entries, all options come from the question's own category.
                // The answer is option 1, and three other positions are drawn without repeats from
                // the list of the remaining positions.
                list = new ArrayList<Integer>();
                for (int i = 0; i < categorias.get(((UniqueSelection) question).getCategory()).size(); i++) {
                    list.add(i);
                }
                // remove(int) removes by index, and because the list holds 0..n-1 the index equals
                // the value. For example, with size 5 and answer 2 the list [0,1,2,3,4] becomes
                // [0,1,3,4].
                list.remove(((UniqueSelection) question).getAnswer());
                col1 = ((UniqueSelection) question).getCategory();
                col2 = ((UniqueSelection) question).getCategory();
                col3 = ((UniqueSelection) question).getCategory();
                col4 = ((UniqueSelection) question).getCategory();
                pos1 = ((UniqueSelection) question).getAnswer();
                // Each call takes one remaining position out of the list, so pos2, pos3 and pos4
                // differ from each other and from the answer.
                pos2 = getNumPosition2(list.size());
                pos3 = getNumPosition2(list.size());
                pos4 = getNumPosition2(list.size());
            }
            // Distinct keys do not guarantee distinct texts, because two entries may hold the same
            // string; that is checked next.
            String opc1S = categorias.get(col1).get(pos1);
            String opc2S = categorias.get(col2).get(pos2);
            String opc3S = categorias.get(col3).get(pos3);
            String opc4S = categorias.get(col4).get(pos4);
            if(tot >= 4){
                // If any two texts match, the whole selection is redone by a recursive call, and
                // contador limits this to 100 tries.
                if(isEqual(opc1S, opc2S) || isEqual(opc1S, opc3S) || isEqual(opc1S, opc4S) || isEqual(opc2S, opc3S) || isEqual(opc2S, opc4S) || isEqual(opc3S, opc4S)){
                    contador++;
                    if (contador == 100){
                        Manager.getManager().getExamView().terminar();
                        return;
                    }
                    // The return after the recursive call keeps this outer call from going on to
                    // overwrite the buttons.
                    setDatosRespuestas();
                    return;
                }
            }
            opciones = new ArrayList<String>();
            opciones.add(opc1S);
            opciones.add(opc2S);
            opciones.add(opc3S);
            opciones.add(opc4S);
            // Rebuilds the shared pool as [0,1,2,3]. The four draws below then give a random
            // ordering of the options; for example the draws 2,0,3,1 put option 3 on A, option 1
            // on B, option 4 on C and option 2 on D.
            list = new ArrayList<Integer>();
            for (int i = 0; i < 4; i++) {
                list.add(i);
            }
            opc1 = getNumPosition2(list.size());
            opc2 = getNumPosition2(list.size());
            opc3 = getNumPosition2(list.size());
            opc4 = getNumPosition2(list.size());
            optionA.setText(opciones.get(opc1).trim());
            optionB.setText(opciones.get(opc2).trim());
            optionC.setText(opciones.get(opc3).trim());
            optionD.setText(opciones.get(opc4).trim());
            // If the trimmed correct answer is not on any button, the whole selection is redone.
            // These retries are not counted by contador.
            if(!lastCheck()) {
                setDatosRespuestas();
            }
        } catch (Exception e) {}
    }

    /**
     * True when one of the four buttons shows exactly the trimmed correct entry of the question's
     * category.
     */
    public boolean lastCheck() {
        String correcta = categorias.get(((UniqueSelection) question).getCategory()).get(((UniqueSelection) question).getAnswer()).trim();
        if (isEqual(correcta, optionA.getText().toString()) || isEqual(correcta, optionB.getText().toString()) ||
                isEqual(correcta, optionC.getText().toString()) || isEqual(correcta, optionD.getText().toString()))
        {
            return true;
        }
        return false;
    }

    /**
     * Plain String.equals; a null first argument would throw NullPointerException, which
     * setDatosRespuestas's catch would absorb.
     */
    public boolean isEqual(String str1, String str2) {
        if(str1.equals(str2)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uniform random integer in [0, size); returns 0 when size is 1.
     */
    public int getNum(int size) {
        int num = (int)(Math.random() * size);
        return num;
    }

    /**
     * Random category index in [0, number of categories).
     */
    public int getNumCategoria() {
        int num = (int)(Math.random() * categorias.size());
        return num;
    }

    /**
     * Random position inside the given category. An empty category yields 0, and the later get(0)
     * then throws.
     */
    public int getNumPosition(int categ) {
        int num = (int)(Math.random() * categorias.get(categ).size());
        return num;
    }

    /**
     * Shared pool of positions that getNumPosition2 draws from and shrinks. setDatosRespuestas
     * refills it before each series of draws.
     */
    private ArrayList<Integer> list;

    /**
     * Draws without replacement: picks a random index into list, returns the value there and
     * removes it. For example, from [0,1,3] with n=1 it returns 1 and leaves [0,3]. The size
     * argument must equal list.size() or the draw can go out of range.
     */
    public int getNumPosition2(int size) {
        int n = (int)(Math.random() * size);
        int num = list.get(n);
        list.remove(n);
        return num;
    }

    /**
     * Runnable run on hilo. setTime prepares the countdown on the calling (UI) thread, and run
     * later waits for this question's turn before starting it.
     */
    public class Time implements Runnable {
        private int time;

        /**
         * Sets the bar's maximum and current value to the full number of seconds, then builds a
         * CountDownTimer of time*1000 ms ticking every 1000 ms. The timer is only built here; run
         * starts it.
         */
        public void setTime(int time){
            this.time = time;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                    PorterDuff.Mode.SRC_ATOP);
            txt_time.setText(time+"");
            // The timer is stored in the outer field so selectAnswer and the destroy callbacks can
            // cancel it.
            countDownTimer = new CountDownTimer(time * 1000,1000) {
                @Override
                public void onTick(long l) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // l is the milliseconds left; (l % 60000) / 1000 gives whole seconds
                            // within the current minute, for example 45500 gives 45 and 15000
                            // gives 15. The same value drives the text and the bar.
                            txt_time.setText((int)(((l % 60000) / 1000))+"");
                            progressTime.setProgress((int)(((l % 60000) / 1000)));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(),
                                    PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setLoser();
                        }
                    });
                }
            };
        }
        @Override
        public void run() {
            try{
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);
                if(Manager.getManager().getExamView() != null){
                    // The exam view is checked on every pass because the Manager may drop it while
                    // this thread waits.
                    while(Manager.getManager().getExamView() != null && Manager.getManager().getExamView().getRevisar() < pregunta){
                        try{
                            Thread.sleep(50);
                        } catch(Exception e){
                            // An interrupt from selectAnswer, setLoser or a destroy callback lands
                            // here and ends the thread without starting the countdown.
                            return;
                        }
                    }
                    if(Manager.getManager().getExamView() != null){
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Started on the UI thread so onTick and onFinish run there,
                                // alongside the runOnUiThread updates.
                                countDownTimer.start();
                            }
                        });
                    }
                }
            } catch(Exception e){}
        }
    }
}
