/*
 * Shows one multiple-choice exam question with four options in a fragment, lets the user tick any
 * number of them, and grades the ticked set against the question's correct flags. The question is
 * taken by index from the exam held by Manager, which also supplies the theme colours and the exam
 * screen that coordinates questions and scoring. A background thread waits until the exam screen
 * reports that the previous question has been checked, and only then starts this question's
 * countdown on the UI thread; when the countdown runs out, setLoser reveals the result. The Next
 * button first grades the answer (revisar) and then moves the exam on to question pregunta + 1,
 * saving the chosen options to the database for teacher exams. Options may be shuffled, so grading
 * always maps each shown text back to the question's stored answers instead of trusting the
 * display position.
 */
package com.renravex.questionizer.ui.exam;

import android.content.res.ColorStateList;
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
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.MultipleChoice;

import java.util.ArrayList;
import java.util.HashMap;

public class Pregunta_SeleccionMultiple_Fragment extends Fragment {

    /**
     * Waiting thread created in runTime; it is interrupted when the answer is checked, the time
     * runs out or the view is destroyed.
     */
    private Thread hilo; //Hilo actual
    /**
     * Built inside Time.setTime and shared with the fragment, so revisar, onDestroy and
     * onDestroyView can cancel the running countdown.
     */
    private CountDownTimer countDownTimer;

    private TextView txt_time;
    private TextView txt_numero;
    private TextView txt_pregunta;
    private RadioButton bt_answera;
    private RadioButton bt_answerb;
    private RadioButton bt_answerc;
    private RadioButton bt_answerd;
    private LinearLayout next_backgroud;
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;
    private CardView cardAnswerA;
    private CardView cardAnswerB;
    private CardView cardAnswerC;
    private CardView cardAnswerD;
    private ProgressBar progressTime;

    //Numero del activity que la llama
    private int examen;
    //Numero de la  pregunta actual
    private int pregunta;
    //Time de cada pregunta
    private int time;
    //Mientras sea true, el boton next revisa las respuestas; despues pasa a la siguiente pregunta
    private Boolean revisar = true;
    /**
     * Question loaded from Manager's current exam by index; all option texts and correct flags
     * come from here.
     */
    private MultipleChoice question;
    private Button bt_next;

    private int contador = 0;
    /**
     * One flag per displayed option (A to D), toggled by selectAnswer; onCreateView sets all four
     * to false before any click can reach them.
     */
    private Boolean[] answers = new Boolean[4];
    private ArrayList<Integer> list;

    /**
     * Same four radio buttons as bt_answera to bt_answerd, kept in an array so loops can sync
     * their checked state with answers.
     */
    private RadioButton[] checks = new RadioButton[4];



    //Nos pasamos el numero del activity, el numero de pregunta y el tiempo
    public Pregunta_SeleccionMultiple_Fragment(int iexamen, int ipregunta, int itime) {
        // Keeps the exam number, question index and time code so onSaveInstanceState can store
        // them and onCreateView can rebuild the fragment from them.
        examen = iexamen;
        pregunta = ipregunta;
        time = itime;
        question = (MultipleChoice) Manager.getManager().getExamenActual().getQuestion(ipregunta);
    }

    /**
     * Empty constructor for the framework's own re-creation of the fragment; the fields are then
     * filled from the saved state in onCreateView.
     */
    public Pregunta_SeleccionMultiple_Fragment() {
    }

    //Corre el tiempo de la pregunta
    public void runTime(){
        // Maps the time code to a countdown length: 1 gives 60 s, 2 gives 30 s, 3 gives 15 s, 4
        // gives 10 s, and 0 gives no countdown. Every timed case first sizes the bar to the code,
        // but setTime then resets max, progress and text to the real seconds. It must run after
        // progressTime and txt_time are bound in onCreateView.
        switch (time) {
            case 1:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + time);

                // setTime runs here on the calling thread, so the CountDownTimer is built before
                // the waiting thread starts and can call countDownTimer.start().
                Time r1 = new Time();
                r1.setTime(60);
                hilo = new Thread(r1);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

                txt_time.setText("" + time);

                Time t = new Time();
                t.setTime(30);
                hilo = new Thread(t);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

                txt_time.setText("" + time);

                Time t3 = new Time();
                t3.setTime(15);
                hilo = new Thread(t3);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

                txt_time.setText("" + time);

                Time t2 = new Time();
                t2.setTime(10);
                hilo = new Thread(t2);
                hilo.start();
                break;
            // With code 0 the bar stays full at 10 of 10, the seconds text is hidden, and no
            // thread or countdown exists, so setLoser is never reached through a timeout.
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;

        }

    }
    /**
     * Runnable that owns one question's countdown: setTime prepares the bar and the
     * CountDownTimer, and run blocks off the UI thread until this question becomes current before
     * starting it.
     */
    public class Time implements Runnable{
        /**
         * Countdown length in seconds; it shadows the fragment's time field, which holds the time
         * code instead.
         */
        private int time;

        /**
         * Sets the bar and text to the full seconds and creates, but does not start, a timer that
         * ticks once per second for time * 1000 ms.
         */
        public void setTime(int i){
            time = i;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);


            txt_time.setText("" + time);

            // Assigns the fragment-level countDownTimer, replacing any earlier one, so later
            // cancel calls reach this instance.
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                public void onTick(final long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Whole seconds left, reduced modulo one minute before dividing; for
                            // example 45500 ms left shows 45 and sets the bar to 45 of the max set
                            // above.
                            txt_time.setText(""+(int)((millisUntilFinished %60000)/1000));
                            progressTime.setProgress((int)((millisUntilFinished %60000)/1000));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

                        }
                    });
                }

                // Time ran out without a check, so the answer is revealed as failed on the UI
                // thread.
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
        /**
         * Hands the thread and timer to the exam screen, then polls every 50 ms until the screen's
         * check count reaches this question's index, so only the current question counts down.
         */
        @Override
        public void run() {
            try {
                // Reads the fragment's hilo field, which runTime assigned before calling start.
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);
                //Esperamos a que hayan contestado a la pregunta anterior
                if (Manager.getManager().getExamView() != null) {
                    // Also stops waiting if the exam screen disappears, because getExamView then
                    // returns null.
                    while (Manager.getManager().getExamView() != null && Manager.getManager().getExamView().getRevisar() < pregunta) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception ex) {
                            // An interrupt during sleep (from revisar, setLoser or the destroy
                            // callbacks) ends the thread without starting the countdown.
                            return;
                        }
                    }
                    if (Manager.getManager().getExamView() != null) {
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // CountDownTimer is started on the UI thread through
                                // runOnUiThread.
                                countDownTimer.start();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
            }
        }


    }
    //Set Loser, al acabarse el tiempo, pone el boton next con el color de incorrecto.
    public void setLoser() {
        // Timeout path: the secondary colour marks the Next area, the wrong-answer sound flag is
        // set, all options are locked and Next is enabled as a plain next button tinted as
        // incorrect.
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        // Stops the waiting thread if it is still polling.
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_answera.setEnabled(false);
        bt_answerb.setEnabled(false);
        bt_answerc.setEnabled(false);
        bt_answerd.setEnabled(false);
        bt_next.setEnabled(true);
        next_backgroud.setVisibility(View.VISIBLE);
        bt_next.setText(Questionizer.app.getString(R.string.next));
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));

        //check a
        if(answers[0] == getValue(0)){
            // Per option: if the tick agrees with the correct flag and is ticked, the card turns
            // correct; a wrong tick turns incorrect; a correct option left unticked turns correct,
            // its radio is tinted incorrect and it gets the border drawable. An unticked wrong
            // option keeps its colour.
            if(answers[0]){
                cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(answers[0]){
                cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else{
                if(getValue(0)){
                    cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    checks[0].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                    cardAnswerA.setBackgroundResource(R.drawable.border_answer);

                }
            }
        }
        //check b
        if(answers[1] == getValue(1)){
            if(answers[1]){
                cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(answers[1]){
                cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else{
                if(getValue(1)){
                    cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    checks[1].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                    cardAnswerB.setBackgroundResource(R.drawable.border_answer);
                }
            }
        }
        //check c
        if(answers[2] == getValue(2)){
            if(answers[2]){
                cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(answers[2]){
                cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else{
                if(getValue(2)){
                    cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    checks[2].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                    cardAnswerC.setBackgroundResource(R.drawable.border_answer);
                }
            }
        }
        //check d
        if(answers[3] == getValue(3)){
            if(answers[3]){
                cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(answers[3]){
                cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else{
                if(getValue(3)){
                    cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    checks[3].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                    cardAnswerD.setBackgroundResource(R.drawable.border_answer);
                }
            }
        }

        // Clears the check step so the next click on Next only advances, with no second grading
        // and no score.
        revisar = false;

        bt_next.setVisibility(View.VISIBLE);
    }

    //Guardamos la instancia del activity_exam
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the three ints; the question itself is reloaded from Manager by index on
        // re-creation.
        super.onSaveInstanceState(outState);
        outState.putInt("activity_exam", examen);
        outState.putInt("question", pregunta);
        outState.putInt("time", time);
    }

    @Override
    public void onDestroy() {
        // Stops the waiting thread and countdown so neither can call setLoser or touch views after
        // the fragment is gone.
        if (hilo != null&&hilo.isAlive()) {
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        // Calls the superclass view teardown before the superclass destroy step.
        super.onDestroyView();
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        // Same cleanup as onDestroy, because the view can be torn down while the fragment object
        // survives.
        if (hilo != null&&hilo.isAlive()) {
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    private ViewGroup rootView;

    //Si hay un estado guardado lo recuperamos y montamos la vista de la pregunta
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A saved state wins over the constructor values: the ints are restored and the question
        // is fetched again from the current exam.
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null){
            examen = savedInstanceState.getInt("activity_exam");
            pregunta = savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            question = (MultipleChoice) Manager.getManager().getExamenActual().getQuestion(pregunta);
        }
        // No option starts selected; getStringFromVectorBoolean and grading read all four flags,
        // so none may be left null.
        answers[0] = false;
        answers[1] = false;
        answers[2] = false;
        answers[3] = false;

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pregunta_seleccionmultiple,container,false);

        // Next works as a two-step button controlled by revisar: the first click grades; with
        // answers hidden it also advances at once, and with answers shown a second click advances.
        bt_next = rootView.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(revisar){
                    revisar = false;

                    revisar();
                    bt_next.setText(Questionizer.app.getString(R.string.next));

                    // With answers hidden nothing is shown after grading, so the exam moves
                    // straight to question pregunta + 1.
                    if(!Manager.getManager().getExamView().isShowAnswers()){
                        bt_next.setEnabled(false);
                        // Disabling first blocks a double click; setRevisar raises the exam
                        // screen's check count, which releases the next question's waiting thread.
                        Manager.getManager().getExamView().setRevisar();

                        if(Manager.getManager().getExamView().isExamProfesor()){
                            saveAnswers();
                        }
                        Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
                    }
                }else{
                    // Second click after a shown result or a timeout: it advances with the same
                    // steps as the hidden-answers path.
                    bt_next.setEnabled(false);

                    Manager.getManager().getExamView().setRevisar();

                    if(Manager.getManager().getExamView().isExamProfesor()){
                        saveAnswers();
                    }
                    Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);


                }
            }
        });
        // Must be bound before runTime, which uses the bar right away.
        progressTime = rootView.findViewById(R.id.progress_timer);

        bt_next.setVisibility(View.VISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // Starts disabled; selectAnswer enables it once at least one option is ticked, and
        // setLoser enables it on timeout.
        bt_next.setEnabled(false);
        if (Manager.getManager().getExamView().isShowAnswers()) {
            bt_next.setText(Questionizer.app.getString(R.string.check));
        }else{
            bt_next.setText(Questionizer.app.getString(R.string.next));
        }

        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);
        // Question index is zero-based, so index 0 shows as 1.
        txt_numero.setText("" + (pregunta+1));
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(question.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());


        bt_answera = rootView.findViewById(R.id.bt_answera);
        bt_answerb = rootView.findViewById(R.id.bt_answerb);
        bt_answerc = rootView.findViewById(R.id.bt_answerc);
        bt_answerd = rootView.findViewById(R.id.bt_answerd);
        // Fixed order: index 0 to 3 in answers, checks and getValue all refer to options A to D.
        checks[0] = bt_answera;
        checks[1] = bt_answerb;
        checks[2] = bt_answerc;
        checks[3] = bt_answerd;

        bt_answera.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answerb.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answerc.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answerd.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        bt_answera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(0);
            }
        });
        bt_answerb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(1);
            }
        });
        bt_answerc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(2);
            }
        });
        bt_answerd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectAnswer(3);
            }
        });


        // Started after txt_time and progressTime are bound but before the option views exist;
        // only setLoser needs those, and it runs once the countdown finishes, later on.
        runTime();


        optionA = rootView.findViewById(R.id.bt_opcion_a);
        optionB = rootView.findViewById(R.id.bt_opcion_b);
        optionC = rootView.findViewById(R.id.bt_opcion_c);
        optionD = rootView.findViewById(R.id.bt_opcion_d);
        cardAnswerA = rootView.findViewById(R.id.card_respuesta_a);
        cardAnswerB = rootView.findViewById(R.id.card_respuesta_b);
        cardAnswerC = rootView.findViewById(R.id.card_respuesta_c);
        cardAnswerD = rootView.findViewById(R.id.card_respuesta_d);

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

        // Next area stays hidden until an option is ticked or the time runs out.
        next_backgroud = rootView.findViewById(R.id.next_background);

        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.GONE);

        // In dark mode the cards use the secondary colour; otherwise they keep the layout's
        // colour.
        if(Manager.getManager().getTema().isDark_mode()){
            cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }

        optionA.setTextColor(Manager.getManager().getTema().getTexto());
        optionB.setTextColor(Manager.getManager().getTema().getTexto());
        optionC.setTextColor(Manager.getManager().getTema().getTexto());
        optionD.setTextColor(Manager.getManager().getTema().getTexto());




        // Fills the option texts last, after every option view is bound.
        setDatosRespuestas();

        return rootView;
    }

    //Guardar las respuestas del alumno
    private void saveAnswers(){
        // Records the texts in displayed order, so with shuffled answers the stored order matches
        // the answers flags, not the question's order.
        String[] textos = new String[4];
        textos[0] = optionA.getText().toString().trim();
        textos[1] = optionB.getText().toString().trim();
        textos[2] = optionC.getText().toString().trim();
        textos[3] = optionD.getText().toString().trim();

        DatabaseReference myRef = Manager.getManager().getExamView().getMyRefIntent();
        HashMap<String, Object> updates = new HashMap<>();

        // Both lists are joined with "-/", e.g. "A-/B-/C-/D" and "true-/false-/false-/true".
        updates.put("options", getStringFromVector(textos));
        updates.put("answers", getStringFromVectorBoolean(answers));

        // Writes under the question's id below the exam screen's reference, so a second save for
        // the same question overwrites the first.
        myRef.child(question.getId()).setValue(updates);
    }


    //Pasaremos un vector de String a String:
    public String getStringFromVector(String[] textos){
        // Joins the elements with "-/" between them; with the four-element arrays used here the
        // last element (index 3) is added without a separator.
        String texto = "";
        for(int i = 0; i < textos.length; i++){
            if(i < textos.length - 1){
                texto = texto + textos[i] + "-/";
            }else if (i == 3){
                texto = texto + textos[i] ;
            }
        }

        return texto;
    }

    public String getStringFromVectorBoolean(Boolean[] textos){
        String texto = "";
        // Same join for flags using Boolean.toString; each element must be non-null or toString
        // throws.
        for(int i = 0; i < textos.length; i++){
            if(i < textos.length - 1){
                texto = texto + textos[i].toString() + "-/";
            }else if (i == 3){
                texto = texto + textos[i].toString() ;
            }
        }

        return texto;
    }

    private void revisar(){
        // Grading ends the timer first so setLoser cannot fire on an answer that was already
        // checked.
        if (hilo != null&&hilo.isAlive()) {
            hilo.interrupt();
        }
        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);

        bt_answera.setEnabled(false);
        bt_answerb.setEnabled(false);
        bt_answerc.setEnabled(false);
        bt_answerd.setEnabled(false);

        //Mostrar si has fallado o acertado; las respuestas correctas no marcadas se muestran con borde.
        if(Manager.getManager().getExamView().isShowAnswers()){
            // The whole question counts only if all four ticks match their correct flags; one
            // mismatch sets correct to false while the colouring still runs for every option.
            Boolean correct = true;
            //check a
            if(answers[0] == getValue(0)){
                if(answers[0]){
                    cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                }
            }else{
                // Mismatch: a ticked wrong option turns incorrect, while an unticked correct one
                // is shown as correct with a border and an incorrect-tinted radio.
                correct = false;
                if(answers[0]){
                    cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }else{
                    if(getValue(0)){
                        cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                        checks[0].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                        cardAnswerA.setBackgroundResource(R.drawable.border_answer);

                    }
                }
            }
            //check b
            if(answers[1] == getValue(1)){
                if(answers[1]){
                    cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                }
            }else{
                correct = false;
                if(answers[1]){
                    cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }else{
                    if(getValue(1)){
                        cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                        checks[1].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                        cardAnswerB.setBackgroundResource(R.drawable.border_answer);
                    }
                }
            }
            //check c
            if(answers[2] == getValue(2)){
                if(answers[2]){
                    cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                }
            }else{
                correct = false;
                if(answers[2]){
                    cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }else{
                    if(getValue(2)){
                        cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                        checks[2].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                        cardAnswerC.setBackgroundResource(R.drawable.border_answer);
                    }
                }
            }
            //check d
            if(answers[3] == getValue(3)){
                if(answers[3]){
                    cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                }
            }else{
                correct = false;
                if(answers[3]){
                    cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }else{
                    if(getValue(3)){
                        cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                        checks[3].setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                        cardAnswerD.setBackgroundResource(R.drawable.border_answer);
                    }
                }
            }

            // Only a fully correct set adds to the score; the button colour and sound flag report
            // the result.
            if(correct){
                bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(true);
                Manager.getManager().getExamView().setPuntuacion();
            }else{
                bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(false);
            }
        }else{
            //Aqui entraremos si showanswers es false: solo se suma la puntuacion si todas coinciden
            Boolean correct = true;
            //check a
            if(answers[0] != getValue(0)){
                // No colours here; the four comparisons only decide whether setPuntuacion is
                // called, e.g. ticks A and D with corrects A and D score, while A alone does not.
                correct = false;
            }
            //check b
            if(answers[1] != getValue(1)){
                correct = false;
            }
            //check c
            if(answers[2] != getValue(2)){
                correct = false;
            }
            //check d
            if(answers[3] != getValue(3)){
                correct = false;
            }


            if(correct){
                Manager.getManager().getExamView().setPuntuacion();
            }
        }


    }
    //Dado el indice de una opcion dice si es correcta o no. opcion tendrá rango de 0-3,
    //por lo que devolvera true o false.
    public Boolean getValue(int opcion){
        // Stays false when the option's text matches none of the four stored answers, or when
        // opcion is outside 0 to 3.
        Boolean ret = false;
        switch (opcion){
            case 0:
                for(int i = 0; i < 4; i++){
                    // Looks up the shown text among the question's answers and returns that
                    // answer's correct flag, so a shuffled option still grades by its content;
                    // with duplicate texts the first match wins.
                    if( optionA.getText().equals((question.getAnswers())[i])){
                        ret = question.getCorrects()[i];
                        break;
                    }
                }
                break;
            case 1:
                for(int i = 0; i < 4; i++){
                    if( optionB.getText().equals((question.getAnswers())[i])){
                        ret = question.getCorrects()[i];
                        break;
                    }
                }
                break;
            case 2:
                for(int i = 0; i < 4; i++){
                    if( optionC.getText().equals((question.getAnswers())[i])){
                        ret = question.getCorrects()[i];
                        break;
                    }
                }
                break;
            case 3:
                for(int i = 0; i < 4; i++){
                    if( optionD.getText().equals((question.getAnswers())[i])){
                        ret = question.getCorrects()[i];
                        break;
                    }
                }
                break;
        }
        return ret;
    }


    public void selectAnswer(int num){
        // Options work as independent toggles even though they are radio buttons: each click flips
        // one flag and rewrites all four checked states from answers.
        answers[num] = !answers[num];

        for(int i = 0; i < 4; i++){
            checks[i].setChecked(answers[i]);
        }

        // Next and its area show only while at least one option is ticked, e.g. ticking A then
        // unticking it hides them again.
        bt_next.setEnabled(false);
        next_backgroud.setVisibility(View.GONE);
        for(RadioButton r : checks){
            if(r.isChecked()){
                bt_next.setEnabled(true);
                next_backgroud.setVisibility(View.VISIBLE);
                break;
            }
        }
    }


    public void setDatosRespuestas(){

        try {
            //Random para aleatorizar las respuestas
            if (Manager.getManager().getExamView().isRandom_answers()) {
                // Shuffles by drawing without replacement: e.g. num 2 puts answer 2 in A and
                // leaves [0,1,3]; num 0 puts answer 0 in B and leaves [1,3]; num 1 puts answer 3
                // in C; D takes answer 1.
                ArrayList<String> listAux = new ArrayList<>();
                listAux.add(question.getAnswers()[0]);
                listAux.add(question.getAnswers()[1]);
                listAux.add(question.getAnswers()[2]);
                listAux.add(question.getAnswers()[3]);

                //Rellenamos en desorden las respuestas que hay.
                int num = getNum(4);
                optionA.setText(listAux.get(num));
                listAux.remove(num);
                num = getNum(3);
                optionB.setText(listAux.get(num));
                listAux.remove(num);
                num = getNum(2);
                optionC.setText(listAux.get(num));
                listAux.remove(num);
                optionD.setText(listAux.get(0));
            }else{

                // Without shuffling, option A to D show answers 0 to 3 in order.
                optionA.setText(question.getAnswers()[0]);
                optionB.setText(question.getAnswers()[1]);
                optionC.setText(question.getAnswers()[2]);
                optionD.setText(question.getAnswers()[3]);
            }
        } catch (Exception e) {
            //Se ignora cualquier fallo al rellenar las respuestas
        }
    }


    //Retorna true si los dos textos son iguales
    public boolean isSameText(String text1, String text2){
        // Plain String equality; text1 must not be null.
        return text1.equals(text2);
    }
    //Devuelve un numero aleatorio entre 0 y maximo - 1
    public int getNum(int maximo){
        // Math.random is in [0,1), so truncation gives 0 to maximo - 1; e.g. 0.74 * 4 = 2.96 gives
        // 2.
        return (int)(Math.random() * maximo);
    }

}
