/*
 * Shows one multiple-choice exam question that comes with an audio clip, plays that clip, runs an
 * optional countdown and scores the option the user picks. The question comes from the exam held
 * by Manager. Its Base64 audio is written to a temp file that a MediaPlayer reads, while a
 * MediaObserver thread pushes the playback position to the seek bar. A Time runnable waits until
 * the exam view's getRevisar() reaches this question's index, then starts a CountDownTimer whose
 * finish calls setLoser. Picking an option, running out of time and destroying the view all stop
 * the audio and halt the timer, and the next button then moves the exam view on to the following
 * question.
 */
package com.renravex.questionizer.ui.exam;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pregunta_Audio_Fragment extends Fragment {
    private int examen;
    private int pregunta;
    /**
     * Timer code from 0 to 4: 0 means no countdown, while 1 to 4 make runTime start a 60, 30, 15
     * or 10 second countdown.
     */
    private int time;
    /**
     * Index of the option the user tapped, counted by display position; saveAnswers writes it to
     * the database.
     */
    private int respuesta;
    private Audio preguntaActual = null;
    private ProgressBar progressTime;
    private ViewGroup rootView;
    private Button bt_next;
    private TextView txt_numero;
    private TextView txt_pregunta;
    private TextView txt_time;

    private TextView optionA, optionB, optionC, optionD;
    private CardView cardAnswerA, cardAnswerB, cardAnswerC, cardAnswerD;
    private CardView cv_item, cv_play;
    private TextView lb_time;
    private ImageView img_play;
    private SeekBar sb_play;
    /**
     * Position (0 to 3) of the correct answer among displayed options A to D. When options are
     * shuffled it can differ from the stored answer index.
     */
    private int correct;

    /**
     * Thread running Time. Interrupting it ends its wait loop before the countdown starts.
     */
    private Thread hilo;
    private Thread hiloplay;
    private CountDownTimer countDownTimer;
    private int contador = 0;
    /**
     * True when the next tap on img_play should start playback. Each tap flips it, and the
     * completion listener sets it back to true when a clip ends.
     */
    private boolean mStartPlaying = true;
    private MediaObserver observer;
    private MediaPlayer player = null;
    private  LinearLayout next_backgroud;

    /**
     * Length of the loaded clip in milliseconds; MediaObserver shows it once it stops.
     */
    private int timetotal =0;

    /**
     * Loads the Audio question at index pregunta from the current exam straight away, so Manager
     * must already hold that exam.
     */
    public Pregunta_Audio_Fragment(int examen, int pregunta, int time) {
        this.examen = examen;
        this.pregunta = pregunta;
        this.time = time;
        preguntaActual = (Audio) Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Used when Android recreates the fragment; onCreateView then fills the fields from the saved
     * bundle.
     */
    public Pregunta_Audio_Fragment() {
    }

    /**
     * Sets up the progress bar and, for codes 1 to 4, starts a Time thread. The max of time set
     * here is replaced by setTime with the real seconds: code 2 ends with max 30 and a 30 second
     * countdown. progressTime and txt_time must already be bound.
     */
    public void runTime() {
        Time timer;
        switch (time) {
            case 0:
                // Code 0: no countdown, so the bar stays full and the seconds label is hidden.
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
            case 1:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                timer = new Time();
                timer.setTime(60);
                // The thread only waits for this question's turn; the countdown itself is started
                // on the UI thread.
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                timer = new Time();
                timer.setTime(30);
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                timer = new Time();
                timer.setTime(15);
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time + "");
                timer = new Time();
                timer.setTime(10);
                hilo = new Thread(timer);
                hilo.start();
                break;
        }
    }

    /**
     * Runs on the UI thread when the countdown finishes. It locks the question without adding to
     * the score, paints the next button in the incorrect colour and reveals the correct card so
     * the user still sees the answer.
     */
    public void setLoser() {
        stopPlaying();
        img_play.setEnabled(false);

        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        if (hilo != null) {
            if (hilo.isAlive()) {
                hilo.interrupt();
            }
        }
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        next_backgroud.setVisibility(View.VISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
        // correct is the display position, so the card coloured here matches the shuffled layout.
        if (correct == 0) {
            cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 1) {
            cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 2) {
            cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 3) {
            cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }
        bt_next.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("activity_exam", examen);
        bundle.putInt("question", pregunta);
        bundle.putInt("time", time);
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        if (hilo != null) {
            if (hilo.isAlive()) {
                hilo.interrupt();
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroyView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        stopPlaying();
        if (hilo != null) {
            if (hilo.isAlive()) {
                hilo.interrupt();
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the state saved by onSaveInstanceState and reloads the question from the
        // current exam.
        if (savedInstanceState != null) {
            examen = savedInstanceState.getInt("activity_exam");
            pregunta = savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            preguntaActual = (Audio) Manager.getManager().getExamenActual().getQuestion(pregunta);
        }
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_pregunta_audio, container, false);

        cv_item = rootView.findViewById(R.id.cv_item);
        cv_play = rootView.findViewById(R.id.cv_play);

        lb_time = rootView.findViewById(R.id.lb_time);
        lb_time.setTextColor(Manager.getManager().getTema().getTexto());
        img_play = rootView.findViewById(R.id.img_play);
        img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes and plays when mStartPlaying is true, otherwise stops; the icon then
                // switches to the opposite action.
                onPlay(mStartPlaying);
                if (mStartPlaying) {
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.stop));
                } else {
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                }
                img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                // Flipped after the icon update, so the icon always shows what the next tap will
                // do.
                mStartPlaying = !mStartPlaying;
            }
        });

        sb_play = rootView.findViewById(R.id.sb_play);
        sb_play.getProgressDrawable()
                .setColorFilter(Manager.getManager().getTema()
                        .getBotones(), PorterDuff.Mode.MULTIPLY);
        sb_play.getThumb().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        // Stays disabled until startPlaying prepares a clip and sets the seek range.
        sb_play.setEnabled(false);

        bt_next = rootView.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled first so a second tap cannot advance twice. Answers are saved only for
                // a teacher exam, then the exam view is asked for question pregunta + 1.
                // getRevisar() is the value Time.run compares with the question index before it
                // starts a countdown.
                bt_next.setEnabled(false);
                Manager.getManager().getExamView().setRevisar();
                if (Manager.getManager().getExamView().isExamProfesor()) {
                    saveAnswers();
                }
                Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
            }
        });
        progressTime = rootView.findViewById(R.id.progress_timer);
        bt_next.setVisibility(View.VISIBLE);

        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // The button stays inactive until an option is picked or time runs out.
        bt_next.setEnabled(false);
        bt_next.setText(Questionizer.app.getString(R.string.next));

        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);
        // pregunta is zero-based, so the first question shows 1.
        txt_numero.setText((pregunta + 1) + "");
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());

        txt_pregunta.setText(preguntaActual.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());
        runTime();

        optionA = rootView.findViewById(R.id.bt_opcion_a);
        optionB = rootView.findViewById(R.id.bt_opcion_b);
        optionC = rootView.findViewById(R.id.bt_opcion_c);
        optionD = rootView.findViewById(R.id.bt_opcion_d);

        cardAnswerA = rootView.findViewById(R.id.card_respuesta_a);
        cardAnswerB = rootView.findViewById(R.id.card_respuesta_b);
        cardAnswerC = rootView.findViewById(R.id.card_respuesta_c);
        cardAnswerD = rootView.findViewById(R.id.card_respuesta_d);

        // Each option passes its display position, not the stored answer index.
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

        next_backgroud = rootView.findViewById(R.id.next_background);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.GONE);

        // In dark mode every card takes the secondary colour; otherwise only the item and play
        // cards are recoloured.
        if (Manager.getManager().getTema().isDark_mode()) {
            cv_item.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_play.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            cv_item.setCardBackgroundColor(Color.WHITE);
            cv_play.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
        }

        optionA.setTextColor(Manager.getManager().getTema().getTexto());
        optionB.setTextColor(Manager.getManager().getTema().getTexto());
        optionC.setTextColor(Manager.getManager().getTema().getTexto());
        optionD.setTextColor(Manager.getManager().getTema().getTexto());
        // Must come after the option views are bound, because it writes their text and sets
        // correct.
        setDatosRespuestas();
        bt_next.setEnabled(false);
        next_backgroud.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Writes the options in displayed order plus the chosen index under this question's id,
     * replacing what that child held, so the shuffled order can be rebuilt later. Example: texts
     * a, b, c, d and choice 2 store options "a-/b-/c-/d" and answer 2.
     */
    private void saveAnswers() {
        String[] respuestas = new String[4];
        respuestas[0] = optionA.getText().toString().trim();
        respuestas[1] = optionB.getText().toString().trim();
        respuestas[2] = optionC.getText().toString().trim();
        respuestas[3] = optionD.getText().toString().trim();

        DatabaseReference ref = Manager.getManager().getExamView().getMyRefIntent();

        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("options", getStringFromVector(respuestas));
        childUpdates.put("answer", respuesta);

        ref.child(preguntaActual.getId()).setValue(childUpdates);
    }

    /**
     * Joins entries with "-/" between them. For the four-entry array from saveAnswers,
     * {"a","b","c","d"} becomes "a-/b-/c-/d".
     */
    public String getStringFromVector(String[] string) {
        String vectorString = "";
        for (int i = 0; i < string.length; i++) {
            if (i < string.length - 1) {
                vectorString += string[i] + "-/";
            } else if (i == 3) {
                vectorString += string[3];
            }
        }
        return vectorString;
    }

    /**
     * Handles a tap on option resp (0 to 3). It stops the audio, the thread and the countdown,
     * locks every option and enables next. With answers shown, the chosen card turns correct or
     * incorrect, the score rises only when resp equals correct, and the sound flag records the
     * outcome. Otherwise only a border marks the choice, while the score still updates.
     */
    public void selectAnswer(int resp) {
        stopPlaying();
        respuesta = resp;
        img_play.setEnabled(false);
        next_backgroud.setVisibility(View.VISIBLE);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        if (hilo != null) {
            if (hilo.isAlive()) {
                hilo.interrupt();
            }
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        if (Manager.getManager().getExamView().isShowAnswers()) {
            if (resp == 0) {
                if (correct == 0) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));

                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (resp == 1) {
                if (correct == 1) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));

                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (resp == 2) {
                if (correct == 2) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (resp == 3) {
                if (correct == 3) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            }
            // Colours whichever displayed option has the same text as the trimmed stored correct
            // answer, so after a wrong pick both the wrong card and the right card are
            // highlighted.
            if (optionA.getText().equals(preguntaActual.getAnswers()[preguntaActual.getAnswer()].trim())) {
                cardAnswerA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionB.getText().equals(preguntaActual.getAnswers()[preguntaActual.getAnswer()].trim())) {
                cardAnswerB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionC.getText().equals(preguntaActual.getAnswers()[preguntaActual.getAnswer()].trim())) {
                cardAnswerC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionD.getText().equals(preguntaActual.getAnswers()[preguntaActual.getAnswer()].trim())) {
                cardAnswerD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        } else {
            // Hidden-answers mode: a border marks the choice, with no colour and no sound flag.
            if (resp == 0) {
                cardAnswerA.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 0) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (resp == 1) {
                cardAnswerB.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 1) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (resp == 2) {
                cardAnswerC.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 2) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (resp == 3) {
                cardAnswerD.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 3) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            }
        }
    }

    /**
     * Writes the clip to the temp file, then starts and at once stops a player. This sets the seek
     * bar range and timetotal, and MediaObserver's final update shows the full length before any
     * playback. Exceptions are swallowed, which can leave the option texts unset.
     */
    public void setDatosRespuestas() {
        try {
            decodeAudio(preguntaActual.getAudio());
            startPlaying();
            stopPlaying();
            if (Manager.getManager().getExamView().isRandom_answers()) {
                ArrayList<String> list = new ArrayList<String>();
                list.add(preguntaActual.getAnswers()[0]);
                list.add(preguntaActual.getAnswers()[1]);
                list.add(preguntaActual.getAnswers()[2]);
                list.add(preguntaActual.getAnswers()[3]);

                // Draws without replacement. Example: answers [w,x,y,z] and draws 2, 0, 1 give A=y
                // (list becomes [w,x,z]), B=w ([x,z]), C=z, and D takes the last one, x.
                int i = getNum(4);
                optionA.setText(list.get(i));
                list.remove(i);
                i = getNum(3);
                optionB.setText(list.get(i));
                list.remove(i);
                i = getNum(2);
                optionC.setText(list.get(i));
                list.remove(i);
                optionD.setText(list.get(0));
                // With shuffling, correct is found by matching text, so if two answers have the
                // same text the first matching option wins.
                if (preguntaActual.getAnswers()[preguntaActual.getAnswer()].equals(optionA.getText())) {
                    correct = 0;
                } else if (preguntaActual.getAnswers()[preguntaActual.getAnswer()].equals(optionB.getText())) {
                    correct = 1;
                } else if (preguntaActual.getAnswers()[preguntaActual.getAnswer()].equals(optionC.getText())) {
                    correct = 2;
                } else if (preguntaActual.getAnswers()[preguntaActual.getAnswer()].equals(optionD.getText())) {
                    correct = 3;
                }
            } else {
                optionA.setText(preguntaActual.getAnswers()[0]);
                optionB.setText(preguntaActual.getAnswers()[1]);
                optionC.setText(preguntaActual.getAnswers()[2]);
                optionD.setText(preguntaActual.getAnswers()[3]);
                // Without shuffling the display order is the stored order, so the stored index is
                // used directly.
                correct = preguntaActual.getAnswer();
            }
        } catch (Exception e) {
        }
    }

    public boolean isEqual(String r1, String r3) {
        return r1.equals(r3);
    }

    /**
     * Math.random() lies in [0,1), so the result runs from 0 to size-1; getNum(4) never returns 4.
     */
    public int getNum(int size) {
        return (int) (Math.random() * size);
    }

    /**
     * Countdown for one question. setTime must run before the thread starts, because run() starts
     * the countDownTimer that setTime creates.
     */
    public class Time implements Runnable {
        private int time;

        public void setTime(int time) {
            this.time = time;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText(time + "");
            // Ticks every second for time seconds, and each callback posts its UI work to the exam
            // view's UI thread.
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The modulo keeps the shown value below 60; for example, 45200 ms
                            // left gives 45.
                            txt_time.setText((millisUntilFinished % 60000 / 1000) + "");
                            progressTime.setProgress((int) (millisUntilFinished % 60000 / 1000));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                }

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
            try {
                // Hands this thread and its timer to the exam view.
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);
                if (Manager.getManager().getExamView() != null) {
                    // Polls every 50 ms until the exam view's getRevisar() reaches this question's
                    // index, so a question built ahead of its turn does not start its clock early.
                    // An interrupt during sleep ends the thread without starting the countdown.
                    while (!(Manager.getManager().getExamView() == null) && Manager.getManager().getExamView().getRevisar() < pregunta) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception e) {
                            return;
                        }
                    }
                    if (Manager.getManager().getExamView() != null) {
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // CountDownTimer.start is called on the UI thread.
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
     * The temp file is rewritten before each start, so playback uses this question's clip even if
     * another question wrote its own audio to the same shared path.
     */
    private void onPlay(boolean start) {
        if (start) {
            decodeAudio(preguntaActual.getAudio());
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Creates a fresh player for temp/audio.3gp in the app's external files directory and prepares
     * it synchronously. It sizes the seek bar in milliseconds, starts a MediaObserver thread, then
     * starts playback. Any failure is swallowed; if it happens before the seek bar is enabled, the
     * bar stays disabled.
     */
    private void startPlaying() {
        player = new MediaPlayer();

        try {
            File file = new File(
                    Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/audio.3gp");
            player.setDataSource(file.getAbsolutePath());
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // When the clip ends on its own, the observer stops, the player is released
                    // and the icon returns to play, so the next tap starts the clip again.
                    observer.stop();
                    sb_play.setEnabled(false);
                    mp.release();
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                    img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                    mStartPlaying = true;
                }
            });


            sb_play.setMax(player.getDuration());
            sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                // Seeks only when the user lets go of the thumb. The observer's own setProgress
                // calls therefore never trigger a seek.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    player.seekTo(seekBar.getProgress());
                }
            });
            sb_play.setProgress(0);
            sb_play.setEnabled(true);
            timetotal = player.getDuration();
            observer = new MediaObserver();
            hiloplay = new Thread(observer);
            hiloplay.start();

            player.start();
        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Stops the observer, disables the seek bar and releases the player. When player is already
     * null the release call throws and is caught. A repeat call, as from selectAnswer, setLoser
     * and both destroy callbacks, therefore has no further effect.
     */
    private void stopPlaying() {
        try {

            if (observer != null) {
                observer.stop();
            }
            sb_play.setEnabled(false);
            player.release();
            player = null;

        } catch (java.lang.Exception e) {
        }
    }

    /**
     * Decodes Base64 text with default flags and overwrites the shared temp file. FileOutputStream
     * does not create missing directories, so the temp directory must already exist. Any error is
     * swallowed.
     */
    private void decodeAudio(String txt) {
        try {
            String outputPath = new File(Questionizer.app.getApplicationContext()
                    .getExternalFilesDir(null).getAbsolutePath(), "temp/audio.3gp").getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(outputPath);
            try {
                fos.write(Base64.decode(txt.getBytes(), Base64.DEFAULT));
            } finally {
                fos.close();
            }
        }catch (Exception e){}

    }

    /**
     * Splits milliseconds into hours, minutes and seconds, adding hours only when above zero.
     * Example: 3723000 ms gives 1 h, 2 min, 3 s and "01:02:03", while 65000 ms gives "01:05".
     */
    public String getTimeString(long millis) {
        String buf = "";
        try {
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
            int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

            if (hours > 0) {
                buf = String.format("%02d", hours);
                buf += ":";
            }
            buf += String.format("%02d", minutes) +
                    ":" + String.format("%02d", seconds);
        }catch (Exception e){}

        return buf;
    }

    /**
     * Worker loop that every 50 ms posts the player's position to the seek bar and the remaining
     * time to lb_time. The AtomicBoolean lets the UI thread stop it from outside. Errors inside
     * the posted block are ignored, which covers the player being released between posts.
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            while (!stop.get()) {
                try {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sb_play.setProgress((int) player.getCurrentPosition());
                                lb_time.setText(getTimeString((long) (player.getDuration() - player.getCurrentPosition())));
                            }catch (Exception e){}
                        }
                    });
                    Thread.sleep(50);
                } catch (Exception ex) {
                }
            }

            // After stopping, resets the bar to 0 and shows the clip's full length taken from
            // timetotal.
            Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        sb_play.setProgress((int) 0);
                        lb_time.setText(getTimeString((long) timetotal));
                    } catch (Exception e) {}
                }
            });

        }
    }
}
