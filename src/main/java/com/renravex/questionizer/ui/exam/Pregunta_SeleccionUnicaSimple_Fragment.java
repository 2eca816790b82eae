/*
 * Shows one single-choice question with four options, A to D, inside an exam, optionally under a
 * countdown, and reports the outcome through the shared Manager's exam view. onCreateView binds
 * the views, applies theme colors, calls runTime and fills the options through setDatosRespuestas,
 * which may shuffle them and records in correct which displayed slot holds the right answer. A tap
 * on an option goes to selectAnswer, while an expired countdown goes to setLoser; both stop the
 * timer, lock the options and enable the next button. The Time runnable waits on its own thread
 * until the exam view reaches this question, then starts the CountDownTimer on the UI thread. The
 * next button saves the answers for professor exams and moves to question pregunta+1.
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
import com.renravex.questionizer.objetos.SingleChoiceSimple;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps its exam position in examen, pregunta and time so the same question can be rebuilt after
 * the system recreates it.
 */
public class Pregunta_SeleccionUnicaSimple_Fragment extends Fragment {
    /**
     * pregunta is the zero-based question index (shown as pregunta+1), time is a level from 0 to 4
     * that runTime maps to seconds, and respuesta is the last tapped option in displayed order, 0
     * for A through 3 for D.
     */
    private int examen,pregunta,time,respuesta;

    private TextView txt_numero,txt_pregunta,txt_time,optionA,optionB,optionC,optionD;
    private ProgressBar progressTime;
    private LinearLayout next_backgroud;
    private SingleChoiceSimple question;
    /**
     * Background thread running a Time instance; it is interrupted on answer and on view teardown
     * so it stops polling.
     */
    private Thread hilo;
    private Button bt_next;
    private CardView cardA,cardB,cardC,cardD;
    private ViewGroup rootView;
    /**
     * correct is the displayed slot (0 for A through 3 for D) of the right answer, set by
     * setDatosRespuestas after any shuffle, not the index in the question's own answer array.
     */
    private int correct,contador=0;
    /**
     * Created in Time.setTime and started only once Time.run sees the exam reach this question;
     * cancelled on answer and on teardown.
     */
    private CountDownTimer countDownTimer;

    /**
     * Used when Android recreates the fragment; the fields are then filled from the saved Bundle
     * in onCreateView.
     */
    public Pregunta_SeleccionUnicaSimple_Fragment() {}
    /**
     * Reads the question from the current exam right away, so the exam must already be loaded in
     * Manager and the entry at pregunta must be a SingleChoiceSimple or the cast throws.
     */
    public Pregunta_SeleccionUnicaSimple_Fragment(int examen, int pregunta, int time) {
        this.examen=examen;
        this.pregunta=pregunta;
        this.time=time;
        question= (SingleChoiceSimple) Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Maps the level to seconds: 4 to 10, 3 to 15, 2 to 30, 1 to 60; level 0 has no countdown,
     * hides the seconds label and leaves the bar full at 10 of 10. Each timed case first sets the
     * bar to the level value, then Time.setTime overwrites max and progress with the seconds, so a
     * level 2 question ends with a bar of 30 of 30. Any other level does nothing. Must run on the
     * UI thread after progressTime and txt_time are bound, since setTime touches both and builds
     * the CountDownTimer.
     */
    public void runTime() {
        switch (time){
            case 4:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time t4 = new Time();
                t4.setTime(10);
                // The thread only waits and then starts the timer; the countdown itself is driven
                // by CountDownTimer callbacks.
                hilo = new Thread(t4);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time t3 = new Time();
                t3.setTime(15);
                hilo = new Thread(t3);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time t2 = new Time();
                t2.setTime(30);
                hilo = new Thread(t2);
                hilo.start();
                break;
            case 1:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                Time t1 = new Time();
                t1.setTime(60);
                hilo = new Thread(t1);
                hilo.start();
                break;
            // No thread is started here, so setLoser is never reached by timeout and only
            // selectAnswer ends the question.
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Timeout outcome, called from the countdown's onFinish on the UI thread: locks all four
     * options, enables next and paints the card at index correct in the theme's correct color so
     * the user sees the right answer. No score is added and the answer sound flag is set to false.
     */
    public void setLoser() {
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        // Stops the waiting thread if it is still polling.
        if(hilo!=null&&hilo.isAlive())hilo.interrupt();
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        next_backgroud.setVisibility(View.VISIBLE);
        // The next button takes the incorrect color, since running out of time counts as a miss.
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));

        // correct already reflects the shuffled order, so this highlights the slot the user
        // actually saw.
        if(correct==0)cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        else if(correct==1)cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        else if(correct==2)cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        else if(correct==3)cardD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * Stores only the position values; the question is looked up again from Manager on restore,
     * while the shuffled order and the chosen option are not kept.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onCreateView.
        outState.putInt("activity_exam",examen);
        outState.putInt("question",pregunta);
        outState.putInt("time",time);
    }

    /**
     * Stops the thread and the timer before the base teardown so no tick or finish callback
     * reaches views that are gone.
     */
    @Override
    public void onDestroy() {
        if(hilo!=null&&hilo.isAlive())hilo.interrupt();
        if(countDownTimer!=null)countDownTimer.cancel();
        super.onDestroyView();
        super.onDestroy();
    }

    /**
     * Same cleanup as onDestroy, done here too because the view can be destroyed while the
     * fragment lives on, and the timer callbacks write to txt_time, progressTime and the cards.
     */
    @Override
    public void onDestroyView() {
        if(hilo!=null&&hilo.isAlive())hilo.interrupt();
        if(countDownTimer!=null)countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation, the restored values replace whatever the no-argument constructor left,
        // and the question is reloaded from the current exam.
        if(savedInstanceState!=null){
            examen=savedInstanceState.getInt("activity_exam");
            pregunta=savedInstanceState.getInt("question");
            time=savedInstanceState.getInt("time");
            question=(SingleChoiceSimple) Manager.getManager().getExamenActual().getQuestion(pregunta);
        }
        rootView=(ViewGroup) inflater.inflate( //Preparamos la vista para la inserción
                R.layout.fragment_pregunta_seleccionunica, container, false);

        bt_next=rootView.findViewById(R.id.bt_next); //Cogemos el boton de siguiente
        bt_next.setOnClickListener(new View.OnClickListener() { //Ponemos el boton de siguiente
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot advance twice.
                bt_next.setEnabled(false);
                // setRevisar is called before switching questions; getRevisar is the value each
                // Time thread waits on before starting its countdown.
                Manager.getManager().getExamView().setRevisar();
                // Only professor exams write the displayed options and the choice to the database.
                if(Manager.getManager().getExamView().isExamProfesor()) saveAnswers();
                Manager.getManager().getExamView().setCurrentQuestion(pregunta+1);
            }
        });

        progressTime=rootView.findViewById(R.id.progress_timer);

        bt_next.setVisibility(View.VISIBLE);
        // The next button uses the theme's button color until an outcome recolors it.
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // Stays disabled until selectAnswer or setLoser enables it, so the user must answer or run
        // out of time first.
        bt_next.setEnabled(false);
        bt_next.setText(Questionizer.app.getString(R.string.next));

        txt_numero=rootView.findViewById(R.id.txt_numero);
        txt_pregunta=rootView.findViewById(R.id.txt_pregunta);
        // Shown one-based, so index 0 displays as 1.
        txt_numero.setText(""+(pregunta+1));
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(question.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time=rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());
        // Called before the option views are bound; runTime only needs progressTime and txt_time,
        // which are set just above.
        runTime();

        optionA= rootView.findViewById(R.id.bt_opcion_a);
        optionB= rootView.findViewById(R.id.bt_opcion_b);
        optionC= rootView.findViewById(R.id.bt_opcion_c);
        optionD= rootView.findViewById(R.id.bt_opcion_d);
        cardA=rootView.findViewById(R.id.card_respuesta_a);
        cardB=rootView.findViewById(R.id.card_respuesta_b);
        cardC=rootView.findViewById(R.id.card_respuesta_c);
        cardD=rootView.findViewById(R.id.card_respuesta_d);

        // Each button passes its displayed slot, 0 for A through 3 for D, which selectAnswer
        // compares with correct.
        optionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectAnswer(0); }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectAnswer(1); }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectAnswer(2); }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { selectAnswer(3); }
        });

        // Hidden until an answer or a timeout reveals the next button area.
        next_backgroud=rootView.findViewById(R.id.next_background);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.GONE);

        if(Manager.getManager().getTema().isDark_mode()) {
            cardA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardC.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardD.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        optionA.setTextColor(Manager.getManager().getTema().getTexto());
        optionB.setTextColor(Manager.getManager().getTema().getTexto());
        optionC.setTextColor(Manager.getManager().getTema().getTexto());
        optionD.setTextColor(Manager.getManager().getTema().getTexto());

        // Must run after the option views are bound, since it writes their text and sets correct
        // from it.
        setDatosRespuestas();

        // Re-applied at the end so the next area starts hidden and disabled whatever the steps
        // above did.
        bt_next.setEnabled(false);
        next_backgroud.setVisibility(View.GONE);
        return rootView;
    }

    /**
     * Writes to the child named by the question id under the exam view's reference; updateChildren
     * merges only the options and answer keys, leaving other fields of that child untouched. The
     * options are the trimmed texts in displayed order and answer is respuesta, so both describe
     * what the user saw, shuffle included.
     */
    private void saveAnswers() {
        String[] respuestas={optionA.getText().toString().trim(),optionB.getText().toString().trim(),optionC.getText().toString().trim(),optionD.getText().toString().trim()};
        DatabaseReference myRef=Manager.getManager().getExamView().getMyRefIntent();
        HashMap<String,Object> datos= new HashMap<>();
        datos.put("options",getStringFromVector(respuestas));
        datos.put("answer",respuesta);
        myRef.child(question.getId()).updateChildren(datos);
    }

    /**
     * Appends the separator "-/" after every element but the last, and appends the last element
     * only when it sits at index 3. For {"a","b","c","d"} it returns "a-/b-/c-/d".
     */
    public String getStringFromVector(String[] vector) {
        String texto="";
        for (int i = 0; i <vector.length; i++) {
            if(i<vector.length-1) texto+=vector[i]+"-/";
            else if(i==3) texto+=vector[i];
        }
        return texto;
    }

    /**
     * Handles a tap: records the option, stops the waiting thread and the timer, locks the options
     * and enables next. When the exam shows answers, a match with correct adds a point through
     * setPuntuacion, sets the sound flag to true and paints the card and next button in the
     * correct color; a miss paints them in the incorrect color. Without shown answers, the chosen
     * card only gets a border and the score is still counted, silently.
     */
    public void selectAnswer(int option) {
        respuesta=option;
        next_backgroud.setVisibility(View.VISIBLE);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // Interrupting makes the waiting thread return, and cancelling keeps onFinish from also
        // calling setLoser after an answer.
        if(hilo!=null&&hilo.isAlive())hilo.interrupt();
        if(countDownTimer!=null)countDownTimer.cancel();
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        if(Manager.getManager().getExamView().isShowAnswers()) {
            if (option == 0) {
                if(correct==0) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (option == 1) {
                if(correct==1) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (option == 2) {
                if(correct==2) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (option == 3) {
                if(correct==3) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardD.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            }

            // Marks the right answer by text instead of by correct: the first card whose text
            // equals the trimmed correct answer gets the correct color, so a wrong pick shows both
            // the red choice and the green answer.
            if (optionA.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionB.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionC.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionD.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        } else {
            // The exam hides results here: the chosen card just gets the border_answer2 drawable,
            // with no color hint about correctness.
            if(option==0){
                cardA.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(correct==0) Manager.getManager().getExamView().setPuntuacion();
            } else if(option==1){
                cardB.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(correct==1) Manager.getManager().getExamView().setPuntuacion();
            } else if(option==2){
                cardC.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(correct==2) Manager.getManager().getExamView().setPuntuacion();
            } else if(option==3){
                cardD.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if(correct==3) Manager.getManager().getExamView().setPuntuacion();
            }
        }
    }

    /**
     * Fills the four option texts and sets correct. With random answers on, it draws one of the
     * remaining entries for each slot: index 0 to 3 for A, 0 to 2 for B, 0 to 1 for C, and D gets
     * the last one, so any order of the four answers can appear. Example: for answers [w,x,y,z],
     * draws of 2, 0 and 1 give A=y, B=w, C=z, D=x. Any exception, such as fewer than four answers,
     * is swallowed, leaving the texts set so far.
     */
    public void setDatosRespuestas() {
        try {
            if (Manager.getManager().getExamView().isRandom_answers()) {
                ArrayList<String> respuestas = new ArrayList<>();
                respuestas.add(question.getAnswers()[0]);
                respuestas.add(question.getAnswers()[1]);
                respuestas.add(question.getAnswers()[2]);
                respuestas.add(question.getAnswers()[3]);

                // remove(int) drops by position, so the list shrinks by one each step and the next
                // draw's bound matches its new size.
                int rand=getNum(4);
                optionA.setText(respuestas.get(rand));
                respuestas.remove(rand);
                rand=getNum(3);
                optionB.setText(respuestas.get(rand));
                respuestas.remove(rand);
                rand=getNum(2);
                optionC.setText(respuestas.get(rand));
                respuestas.remove(rand);
                optionD.setText(respuestas.get(0));

                // Finds the slot of the right answer by comparing texts in A to D order; if two
                // answers share the same text, the first slot wins, and if none matches, correct
                // keeps its prior value.
                if (question.getAnswers()[question.getAnswer()].equals(optionA.getText()))
                    correct = 0;
                else if (question.getAnswers()[question.getAnswer()].equals(optionB.getText()))
                    correct = 1;
                else if (question.getAnswers()[question.getAnswer()].equals(optionC.getText()))
                    correct = 2;
                else if (question.getAnswers()[question.getAnswer()].equals(optionD.getText()))
                    correct = 3;
            } else {
                // Without shuffling, the displayed order matches the stored order, so the stored
                // answer index is used directly.
                optionA.setText(question.getAnswers()[0]);
                optionB.setText(question.getAnswers()[1]);
                optionC.setText(question.getAnswers()[2]);
                optionD.setText(question.getAnswers()[3]);
                correct = question.getAnswer();
            }
        } catch (Exception e) {}
    }
    public boolean isEqual(String texto1, String texto2){ return texto1.equals(texto2); }
    /**
     * Math.random is in [0,1), so the truncated product is 0 to maximo-1; getNum(4) returns 0, 1,
     * 2 or 3.
     */
    public int getNum(int maximo) { return (int)(Math.random()*maximo); }

    /**
     * Each instance drives one countdown: setTime must be called on the UI thread before the
     * thread starts, because it builds the CountDownTimer that run later starts.
     */
    public class Time implements Runnable {
        private int time;
        /**
         * Sets the bar to count of count and the label to count; the timer lasts count*1000 ms
         * with a tick each second, and is created here but not started.
         */
        public void setTime(int count){
            time=count;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText(time+"");
            // Stored in the fragment's field so selectAnswer and the teardown methods can cancel
            // it.
            countDownTimer = new CountDownTimer(time*1000, 1000) {
                @Override
                public void onTick(long l) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Shows the whole seconds left within the current minute, truncated:
                            // with 14,980 ms left it shows 14, and the bar moves with it.
                            txt_time.setText((int)((l%(60*1000))/1000)+"");
                            progressTime.setProgress((int)((l%(60*1000))/1000));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                }
                @Override
                public void onFinish() {
                    // Time ran out without an answer, so the timeout outcome is shown on the UI
                    // thread.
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
                // The exam view receives this thread and the timer through setHilo before the wait
                // begins.
                Manager.getManager().getExamView().setHilo(hilo,countDownTimer);
                if(Manager.getManager().getExamView()!=null){
                    // Wait until the exam view has reached this question before starting the countdown
                    while (Manager.getManager().getExamView()!=null&&Manager.getManager().getExamView().getRevisar()<pregunta) {
                        // Polls every 50 ms on this background thread; the countdown starts only
                        // once getRevisar() is at least this question's index, and is skipped if
                        // the exam view becomes null or this thread is interrupted.
                        try{ Thread.sleep(50); } catch (InterruptedException e){ return; }
                    }
                    // Checked again because the exam view can become null during the wait.
                    if(Manager.getManager().getExamView()!=null){
                        // The start is posted to the UI thread, where the timer was created and
                        // where its callbacks update views.
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimer.start();
                            }
                        });
                    }
                }
            } catch (Exception ignored) {}
        }
    }
}
