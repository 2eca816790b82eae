/*
 * Shows one true/false exam question, runs an optional countdown for it, and scores and colors the
 * option the user picks. The question is fetched by index from the current exam held by Manager,
 * and a time code picks a limit of 60, 30, 15 or 10 seconds, or none. A background thread waits
 * until the exam view's review counter reaches this question's index, then starts a CountDownTimer
 * on the UI thread; each tick refreshes the label and bar, and expiry calls setLoser. Picking an
 * option stops the thread and timer, updates the score through the exam view and reveals the next
 * button, which moves to the following question.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.TrueFalse;

/**
 * Needs Manager to hold a current exam, a theme and an exam view for its whole life, since nearly
 * every method reads colors and exam state from it.
 */
public class Pregunta_FalsoVerdadero_Fragment extends Fragment {

    private ViewGroup rootView;

    //Componentes
    private TextView txt_numero;
    private TextView txt_pregunta;
    private TextView answerOptionA;
    private TextView answerOptionB;
    private CardView cA;

    private CardView cB;

    private ImageView bt_a;
    private ImageView bt_b;
    private Button bt_next;
    private TextView txt_time;
    private ProgressBar progressTime;

    //Datos
    private int examen;
    /**
     * Zero-based index of the question in the current exam, also compared with the exam view's
     * review counter to decide when the countdown may start.
     */
    private int pregunta;
    /**
     * Time-limit code, not seconds: 0 means no countdown, 1 to 4 mean 60, 30, 15 and 10 seconds,
     * and any other value leaves the bar untouched and starts nothing.
     */
    private int time;

    //Contiene la respuesta
    private int respuesta;

    /**
     * Expected to be a TrueFalse, because selectAnswer and setLoser cast it without a check.
     */
    private Question p;

    //Fondo para siguiente
    private LinearLayout next_backgroud;

    /**
     * Thread that waits for the review counter and then starts the timer; it is interrupted when
     * an answer is picked, time runs out or the view goes away, which ends its 50 ms polling.
     */
    private Thread hilo;

    /**
     * Created in Time.setTime and shared with the fragment so selectAnswer, onDestroyView and
     * onDestroy can cancel it before it reaches setLoser.
     */
    private CountDownTimer countDownTimer;

    /**
     * Leaves every field at its default; after recreation onCreateView fills them from the saved
     * Bundle.
     */
    public Pregunta_FalsoVerdadero_Fragment() {

    }

    public Pregunta_FalsoVerdadero_Fragment(int examen, int pregunta, int time) {
        this.examen = examen;
        this.pregunta = pregunta;
        this.time = time;
        // The question is looked up at once, so the current exam must already be set in Manager
        // when the fragment is built.
        this.p = Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Each timed case sets the bar and label to the limit and starts a Time thread; for code 2 the
     * bar gets max 30, the label shows 30, and the thread counts 30 seconds.
     */
    public void runTime() {
        switch (time) {
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(
                        Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

                // With no limit the label is hidden and no thread or timer is made, so hilo and
                // countDownTimer stay null and the null checks elsewhere skip them.
                txt_time.setVisibility(View.GONE);

                break;
            case 1:
                progressTime.setMax(60);
                progressTime.setProgress(60);
                progressTime.getProgressDrawable().mutate().setColorFilter(
                        Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + 60);

                Pregunta_FalsoVerdadero_Fragment.Time time = new Pregunta_FalsoVerdadero_Fragment.Time();
                time.setTime(60);
                hilo = new Thread(time);
                hilo.start();

                break;
            case 2:
                progressTime.setMax(30);
                progressTime.setProgress(30);
                progressTime.getProgressDrawable().mutate().setColorFilter(
                        Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + 30);

                Pregunta_FalsoVerdadero_Fragment.Time time1 = new Pregunta_FalsoVerdadero_Fragment.Time();
                time1.setTime(30);
                hilo = new Thread(time1);
                hilo.start();
                break;

            case 3:
                progressTime.setMax(15);
                progressTime.setProgress(15);
                progressTime.getProgressDrawable().mutate().setColorFilter(
                        Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + 15);

                Pregunta_FalsoVerdadero_Fragment.Time time2 = new Pregunta_FalsoVerdadero_Fragment.Time();
                time2.setTime(15);
                hilo = new Thread(time2);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(
                        Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + 10);

                Pregunta_FalsoVerdadero_Fragment.Time time3 = new Pregunta_FalsoVerdadero_Fragment.Time();
                time3.setTime(10);
                hilo = new Thread(time3);
                hilo.start();
                break;

            default:
                break;
        }
    }

    /**
     * Runnable run on hilo; setTime must be called before the thread starts, because run reads
     * countDownTimer.
     */
    public class Time implements Runnable {

        /**
         * Seconds in the limit, separate from the outer time code.
         */
        private int time;

        /**
         * Runs on the calling thread, the UI thread when reached from runTime, so the bar, label
         * and timer are all ready before run begins.
         */
        public void setTime(int time) {
            this.time = time;

            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(
                    Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText("" + time);

            // Ticks every 1000 ms over time * 1000 ms; for 15 seconds that is 15000 ms.
            countDownTimer = new CountDownTimer(time * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Shows the whole seconds left within the current minute: with 14200
                            // ms left, 14200 % 60000 is 14200 and dividing by 1000 gives 14, which
                            // also sets the bar whose max is the limit.
                            txt_time.setText("" + (int) (millisUntilFinished % (60 * 1000) / 1000));
                            progressTime.setProgress((int) (millisUntilFinished % (60 * 1000) / 1000));
                            progressTime.getProgressDrawable().mutate().setColorFilter(
                                    Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });

                }

                @Override
                public void onFinish() {
                    // Running out of time is handled like a wrong answer through setLoser, on the
                    // exam activity's UI thread.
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
            try {
                // Hands this thread and timer to the exam view before waiting.
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);

                if (Manager.getManager().getExamView() != null) {
                    // Wait until the previous questions have been reviewed before starting the countdown
                    while (Manager.getManager().getExamView() != null && Manager.getManager().getExamView().getRevisar() < pregunta) {
                        try {
                            // Polls every 50 ms; an interrupt during sleep returns here, so the
                            // timer never starts when an answer was picked first.
                            Thread.sleep(50);
                        } catch (Exception e) {
                            return;
                        }
                    }

                    // The loop also ends when the exam view becomes null, so this check keeps the
                    // timer from starting with no view.
                    if (Manager.getManager().getExamView() != null) {

                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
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
     * Time-out path: no score is added, the answer sound flag is set false, both options are
     * disabled and the next button is tinted incorrect. The correct card is still shown: card A
     * when isCorrect() is false, card B when it is true.
     */
    public void setLoser() {
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }

        answerOptionA.setEnabled(false);
        answerOptionB.setEnabled(false);

        bt_next.setEnabled(true);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));

        if (!((TrueFalse) p).isCorrect()) {
            cA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else {
            cB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }

        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the three ints that onCreateView reads back under the same keys; the question object
     * is not saved and is fetched again by index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activity_exam", examen);
        outState.putInt("question", pregunta);
        outState.putInt("time", time);
    }

    /**
     * Stops the thread and timer so no tick or setLoser runs after the fragment is gone.
     */
    @Override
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
     * Same cleanup as onDestroy, since the timer callbacks write to views of this layout.
     */
    @Override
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
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the constructor arguments are gone, so they are read back from the keys
        // written by onSaveInstanceState and the question is fetched again.
        if (savedInstanceState != null) {
            this.examen = savedInstanceState.getInt("activity_exam");
            this.pregunta = savedInstanceState.getInt("question");
            this.time = savedInstanceState.getInt("time");
            this.p = Manager.getManager().getExamenActual().getQuestion(pregunta);
        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pregunta_falsoverdadero, container, false);

        bt_next = rootView.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot run this handler again.
                bt_next.setEnabled(false);

                // Updates the review state that the Time threads of later questions compare with
                // their index before starting their countdown.
                Manager.getManager().getExamView().setRevisar();

                if (Manager.getManager().getExamView().isExamProfesor()) {
                    // Only professor exams store the chosen option, through the exam view's
                    // reference keyed by question id.
                    saveAnswers();
                }

                // Moves on by one index; from question 0 this asks for question 1.
                Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
            }
        });

        progressTime = rootView.findViewById(R.id.progress_timer);

        // Hidden and disabled until an answer is chosen or time runs out.
        bt_next.setVisibility(View.INVISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        bt_next.setEnabled(false);

        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);

        //Establecemos numero y pregunta
        txt_numero.setText(pregunta + 1 + "");
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(p.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());

        // Must run after progressTime and txt_time are assigned above, since every timed case
        // writes to both.
        runTime();

        answerOptionA = rootView.findViewById(R.id.bt_opcion_a);
        answerOptionB = rootView.findViewById(R.id.bt_opcion_b);
        cA = rootView.findViewById(R.id.card_respuesta_a);

        cB = rootView.findViewById(R.id.card_respuesta_b);

        // Option A reports index 0, which counts as correct when isCorrect() is false; option B
        // reports 1, correct when isCorrect() is true.
        answerOptionA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check answer
                selectAnswer(0);
            }
        });


        answerOptionB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Check answer
                selectAnswer(1);

            }
        });

        next_backgroud = rootView.findViewById(R.id.next_background);

        // In dark mode both cards start with the secondary theme color; otherwise they keep the
        // layout's color.
        if (Manager.getManager().getTema().isDark_mode()) {

            cA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }

        answerOptionA.setTextColor(Manager.getManager().getTema().getTexto());
        answerOptionB.setTextColor(Manager.getManager().getTema().getTexto());

        bt_a = rootView.findViewById(R.id.bt_a);
        bt_b = rootView.findViewById(R.id.bt_b);

        bt_a.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        bt_b.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        return rootView;
    }

    /**
     * Writes respuesta, 0 or 1, under the question's id and an answer child of the exam view's
     * reference; it runs from the next button, after selectAnswer has set respuesta.
     */
    private void saveAnswers() {
        Manager.getManager().getExamView().getMyRefIntent().child(p.getId()).child("answer").setValue(respuesta);
    }

    /**
     * Stops the thread and timer first so setLoser cannot fire after a choice, then locks both
     * options and enables the next button.
     */
    public void selectAnswer(int respuesta) {

        this.respuesta = respuesta;
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        answerOptionA.setEnabled(false);
        answerOptionB.setEnabled(false);

        bt_next.setEnabled(true);

        // With answers shown the user gets a sound flag, a tinted next button, the chosen card
        // marked when wrong, and the correct card always highlighted; for example choosing 1 when
        // isCorrect() is false marks B incorrect and A correct.
        if (Manager.getManager().getExamView().isShowAnswers()) {
            if (respuesta == 0) {
                if (!((TrueFalse) p).isCorrect()) {
                    //Si selecciona correcto = sumar puntuacion
                    Manager.getManager().setSonidoRespuesta(true);
                    Manager.getManager().getExamView().setPuntuacion();
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }

            } else if (respuesta == 1) {
                //Si selecciona correcto = sumar puntuacion
                if (((TrueFalse) p).isCorrect()) {
                    Manager.getManager().setSonidoRespuesta(true);
                    Manager.getManager().getExamView().setPuntuacion();
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }

            }

            if (!((TrueFalse) p).isCorrect()) {
                cA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (((TrueFalse) p).isCorrect()) {
                cB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        } else {
            // Without feedback only the chosen card gets a border and the score rises silently
            // when right; the sound flag is left as it was.
            if (respuesta == 0) {
                cA.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));

                if (!((TrueFalse) p).isCorrect()) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (respuesta == 1) {
                cB.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));

                if (((TrueFalse) p).isCorrect()) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            }
        }


        // Shown in every case so the user can move on.
        bt_next.setVisibility(View.VISIBLE);
    }
}
