/*
 * Shows one single-choice exam question with a picture and four answer cards, and drives its
 * optional countdown. When the view is created, setDatosRespuestas loads the picture off the main
 * thread, either by waiting for a downloaded ".jpg" file or by decoding an inline Base64 string.
 * It then hands off to setDatosData on the UI thread, which fills the options (shuffled or not),
 * records which displayed slot is correct, and calls runTime. For a timed question, runTime builds
 * a Time runnable. Its thread waits until the exam view's review counter reaches this question and
 * then starts a CountDownTimer. The round ends either through selectAnswer when the user taps an
 * option or through setLoser when the timer finishes. The next button then advances the exam and,
 * for professor exams, stores the displayed options and the chosen index.
 */
package com.renravex.questionizer.ui.exam;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.ui.HelpTypeDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Pregunta_SeleccionUnicaImagen_Fragment extends Fragment {

    private ViewGroup rootView;
    private SingleChoiceImage question;
    private FrameLayout datos_total;
    private ProgressBar circularProgressbar;
    private TextView txt_numero;
    private TextView txt_pregunta;
    private TextView txt_time;
    private Button bt_next;
    private CardView cv_item;
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;
    private CardView cardA;
    private CardView cardB;
    private CardView cardC;
    private CardView cardD;
    /**
     * Exam index, saved and restored with the instance state but not otherwise read here.
     */
    private int examen;
    /**
     * Zero-based index of this question in the current exam; it selects the question, sets the
     * shown number (index + 1) and is compared with the exam view's review counter.
     */
    private int pregunta;
    /**
     * Displayed slot (0 = A … 3 = D) the user tapped. After shuffling this is a screen position,
     * not an index into question.getAnswers().
     */
    private int respuesta;
    /**
     * Time-limit code from 0 to 4, turned into seconds by runTime; any other value leaves the
     * timer bar untouched and starts no timer.
     */
    private int time;
    /**
     * Displayed slot holding the correct answer, set in setDatosData once the options are placed.
     */
    private int correct;
    private ImageView img_photo;
    private ProgressBar progressTime;
    /**
     * Background thread that waits for this question's turn before starting countDownTimer;
     * selectAnswer, setLoser and the destroy callbacks interrupt it.
     */
    private Thread hilo;
    /**
     * Created inside Time.setTime and started only from Time.run, so it stays null for untimed
     * questions.
     */
    private CountDownTimer countDownTimer;
    private int contador = 0;
    private LinearLayout next_backgroud;

    /**
     * Used when the system recreates the fragment; onCreateView then restores the indices and
     * question from the saved Bundle.
     */
    public Pregunta_SeleccionUnicaImagen_Fragment() {
    }

    /**
     * Looks up the question right away from the current exam held by Manager, so that exam must
     * already be set and hold a SingleChoiceImage at this index.
     */
    public Pregunta_SeleccionUnicaImagen_Fragment(int examen, int pregunta, int time) {

        this.examen = examen;
        this.pregunta = pregunta;
        this.time = time;
        question = (SingleChoiceImage) Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Maps the time code to a countdown length: 1 gives 60 s, 2 gives 30 s, 3 gives 15 s and 4
     * gives 10 s. Each timed case first sets the bar's max and progress to the code itself, and
     * Time.setTime then resets them to the seconds. For example, code 2 briefly shows max 2 and
     * then becomes max 30, progress 30, text "30".
     */
    public void runTime(){
        int var = time;
        switch (var) {
            // Untimed question: the bar is drawn full (10 of 10), the seconds text is hidden and
            // no thread or timer is created.
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
            case 1:
                progressTime.setMax(var);
                progressTime.setProgress((int) time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + time);
                // setTime builds the CountDownTimer here, on the caller's (UI) thread. Only the
                // waiting and the start call happen on the new thread.
                Time t1 = new Time();
                t1.setTime(60);
                hilo = new Thread(t1);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(var);
                progressTime.setProgress((int) time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + time);
                Time t2 = new Time();
                t2.setTime(30);
                hilo = new Thread(t2);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(var);
                progressTime.setProgress((int) time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + time);
                Time t3 = new Time();
                t3.setTime(15);
                hilo = new Thread(t3);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(var);
                progressTime.setProgress((int) time);
                progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText("" + time);
                Time t4 = new Time();
                t4.setTime(10);
                hilo = new Thread(t4);
                hilo.start();
                break;
        }
    }

    /**
     * Called on the UI thread when the countdown finishes without an answer. It freezes the
     * options, reveals the correct card and turns the next button to the "incorrect" colour. It
     * does not touch the score.
     */
    public void setLoser(){
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        Manager.getManager().setSonidoRespuesta(false);
        if(hilo!=null && hilo.isAlive()) hilo.interrupt();
         optionA.setEnabled(false);
         optionB.setEnabled(false);
         optionC.setEnabled(false);
         optionD.setEnabled(false);

        bt_next.setEnabled(true);
        next_backgroud.setVisibility(View.VISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
        // correct is a displayed slot from setDatosData, so the highlighted card matches what the
        // user saw even when answers were shuffled.
        if (correct == 0) {
            cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 1) {
            cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 2) {
            cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        } else if (correct == 3) {
            cardD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }
        bt_next.setVisibility(View.VISIBLE);
    }

    /**
     * These three keys are the ones read back in onCreateView. The question object itself is not
     * saved; it is looked up again by index.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("activity_exam", this.examen);
        outState.putInt("question", this.pregunta);
        outState.putInt("time",this.time);
    }


    /**
     * Stops the waiting thread and any running countdown before teardown so neither tries to
     * update views of a dead fragment.
     */
    @Override
    public void onDestroy() {
        if(hilo!=null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
        super.onDestroy();
    }

    /**
     * Same cleanup as onDestroy, since views can be destroyed while the fragment instance
     * survives.
     */
    @Override
    public void onDestroyView(){
        if(hilo!=null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Builds the view with the data area hidden and a spinner showing. The image load and answer
     * setup then run asynchronously through setDatosRespuestas, which swaps the spinner for the
     * content.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fields are empty, so the indices and time code come from the Bundle
        // and the question is fetched again from the current exam.
        if (savedInstanceState != null) {
            examen = savedInstanceState.getInt("activity_exam");
            pregunta = savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            question = (SingleChoiceImage) Manager.getManager().getExamenActual().getQuestion(pregunta);
        }
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_pregunta_seleccionunicaimagen, container, false);
        datos_total = rootView.findViewById(R.id.datos_total);
        circularProgressbar = rootView.findViewById(R.id.circularProgressbar);
        circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);
        datos_total.setVisibility(View.GONE);
        circularProgressbar.setVisibility(View.VISIBLE);
        cv_item = rootView.findViewById(R.id.cv_item);
        img_photo = rootView.findViewById(R.id.img_photo);
        // Tapping the picture asks the shared dialog helper to show it enlarged over the exam
        // view.
        img_photo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                HelpTypeDialog.getInstance().showBigImage(Manager.getManager().getExamView(), img_photo);
            }
        });
        bt_next = rootView.findViewById(R.id.bt_next);
        // The button is disabled first so a double tap cannot advance twice. setRevisar is called
        // before moving on; Time.run of later questions waits on the value behind getRevisar.
        bt_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bt_next.setEnabled(false);
                Manager.getManager().getExamView().setRevisar();
                if(Manager.getManager().getExamView().isExamProfesor()){
                    saveAnswers();
                }
                Manager.getManager().getExamView().setCurrentQuestion(pregunta + 1);
            }
        });
        progressTime = rootView.findViewById(R.id.progress_timer);
        bt_next.setVisibility(View.VISIBLE);
        bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // The next button stays disabled until selectAnswer or setLoser ends the round.
        bt_next.setEnabled(false);
        bt_next.setText(Questionizer.app.getString(R.string.next));
        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);
        txt_numero.setText("" + (pregunta + 1));
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(question.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());
        optionA = rootView.findViewById(R.id.bt_opcion_a);
        optionB = rootView.findViewById(R.id.bt_opcion_b);
        optionC = rootView.findViewById(R.id.bt_opcion_c);
        optionD = rootView.findViewById(R.id.bt_opcion_d);
        cardA = rootView.findViewById(R.id.card_respuesta_a);
        cardB = rootView.findViewById(R.id.card_respuesta_b);
        cardC = rootView.findViewById(R.id.card_respuesta_c);
        cardD = rootView.findViewById(R.id.card_respuesta_d);
        optionA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAnswer(0);
            }
        });
        optionB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAnswer(1);
            }
        });
        optionC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAnswer(2);
            }
        });
        optionD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAnswer(3);
            }
        });
        next_backgroud = rootView.findViewById(R.id.next_background);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.GONE);
        if (Manager.getManager().getTema().isDark_mode()) {
            cv_item.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardA.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardB.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardC.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cardD.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }else {
            cv_item.setCardBackgroundColor(Color.WHITE);
        }
        optionA.setTextColor(Manager.getManager().getTema().getTexto());
        optionB.setTextColor(Manager.getManager().getTema().getTexto());
        optionC.setTextColor(Manager.getManager().getTema().getTexto());
        optionD.setTextColor(Manager.getManager().getTema().getTexto());
        // Starts the asynchronous image load. Option texts, the correct slot and the timer are all
        // set only after it completes.
        setDatosRespuestas();
        bt_next.setEnabled(false);
        next_backgroud.setVisibility(View.GONE);

        return this.rootView;
    }

    /**
     * Saves what the user actually saw: the four option texts in display order, joined by
     * getStringFromVector, together with the chosen displayed slot. They are written under a child
     * named by the question id. setValue replaces whatever that child held before.
     */
    private void saveAnswers(){
        String[] answers = {optionA.getText().toString().trim(),
            optionB.getText().toString().trim(),
            optionC.getText().toString().trim(),
            optionD.getText().toString().trim()};
        DatabaseReference reff = Manager.getManager().getExamView().getMyRefIntent();
        Map<String, Object> updates = new HashMap<>();
        // For options "Red", "Blue", "Green", "Gray" the stored string is
        // "Red-/Blue-/Green-/Gray".
        updates.put("options", getStringFromVector(answers));
        updates.put("answer", respuesta);
        reff.child(question.getId()).setValue(updates);
    }

    /**
     * Appends "-/" after each element before the last, and appends the final element only when its
     * index is 3, which is the case for the four-element array built in saveAnswers.
     */
    public String getStringFromVector(String[] vector){
        String str = "";
        for(int i = 0; i < vector.length; i++){
            if(i < vector.length - 1){
                str += vector[i] + "-/";
            }else if (i == 3){
                str+=vector[i];
            }
        }
        return str;
    }

    /**
     * Handles a tap on displayed slot re. It stops the wait thread and the countdown, locks every
     * option and enables the next button, and counts a point through setPuntuacion when re equals
     * correct. Feedback depends on the exam view's show-answers setting.
     */
    public void selectAnswer(int re) {
        respuesta = re;
        next_backgroud.setVisibility(View.VISIBLE);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // Interrupting the wait thread makes its sleep throw, and Time.run then returns without
        // starting the timer. Cancelling covers the case where the timer is already running.
        if(hilo!=null && hilo.isAlive()) hilo.interrupt();
        if(countDownTimer!=null)
            countDownTimer.cancel();
        optionA.setEnabled(false);
        optionB.setEnabled(false);
        optionC.setEnabled(false);
        optionD.setEnabled(false);
        bt_next.setEnabled(true);
        // Show-answers mode: the chosen card and the next button turn "correct" or "incorrect",
        // and the sound flag on Manager records the outcome.
        if (Manager.getManager().getExamView().isShowAnswers()) {
            if (re == 0) {
                if (correct == 0) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardA.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (re == 1) {
                if (correct == 1) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardB.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (re == 2) {
                if (correct == 2) {
                    Manager.getManager().getExamView().setPuntuacion();
                    Manager.getManager().setSonidoRespuesta(true);
                    cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
                } else {
                    Manager.getManager().setSonidoRespuesta(false);
                    bt_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                    cardC.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                }
            } else if (re == 3) {
                if (correct == 3) {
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
            // Also paints the card whose text equals the trimmed correct answer, so after a wrong
            // pick both the wrong card and the right one are coloured. If several options share
            // that text, only the first match is painted.
            if (optionA.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardA.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionB.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardB.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionC.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardC.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (optionD.getText().equals(question.getAnswers()[question.getAnswer()].trim())) {
                cardD.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else {
            // Without feedback, only a border marks the chosen card, but the score is still
            // updated silently.
            if (re == 0) {
                cardA.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 0) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (re == 1) {
                cardB.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 1) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (re == 2) {
                cardC.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 2) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            } else if (re == 3) {
                cardD.setBackground(Questionizer.app.getDrawable(R.drawable.border_answer2));
                if (correct == 3) {
                    Manager.getManager().getExamView().setPuntuacion();
                }
            }
        }
    }

    /**
     * Runs on the UI thread once the image is set. It places the four answers on the cards, works
     * out correct, shows the content in place of the spinner and starts the timer. Any exception
     * is discarded, so in that case the spinner stays and runTime is not reached.
     */
    public void setDatosData() {
        try {
            // The shuffle draws from a shrinking list. For example, with answers [w, x, y, z],
            // getNum(4) = 2 puts y on A and leaves [w, x, z]; getNum(3) = 0 puts w on B; getNum(2)
            // = 1 puts z on C; and x goes to D.
            if (Manager.getManager().getExamView().isRandom_answers()) {
                ArrayList<String> answers = new ArrayList<>();
                answers.add(question.getAnswers()[0]);
                answers.add(question.getAnswers()[1]);
                answers.add(question.getAnswers()[2]);
                answers.add(question.getAnswers()[3]);
                int num = getNum(4);
                optionA.setText(answers.get(num));
                answers.remove(num);
                num = getNum(3);
                optionB.setText(answers.get(num));
                answers.remove(num);
                num = getNum(2);
                optionC.setText(answers.get(num));
                answers.remove(num);
                optionD.setText(answers.get(0));

                // The correct slot is found by comparing text, so if two answers are equal the
                // first matching card from A to D is treated as correct.
                if (question.getAnswers()[question.getAnswer()].equals(optionA.getText())) {
                    correct = 0;
                } else if (question.getAnswers()[question.getAnswer()].equals(optionB.getText())) {
                    correct = 1;
                } else if (question.getAnswers()[question.getAnswer()].equals(optionC.getText())) {
                    correct = 2;
                } else if (question.getAnswers()[question.getAnswer()].equals(optionD.getText())) {
                    correct = 3;
                }
            } else {
                optionA.setText(question.getAnswers()[0]);
                optionB.setText(question.getAnswers()[1]);
                optionC.setText(question.getAnswers()[2]);
                optionD.setText(question.getAnswers()[3]);
                correct = question.getAnswer();
            }
            // Reached only after the options are filled and correct is set, so answers tapped
            // after this point are scored against the current layout.
            datos_total.setVisibility(View.VISIBLE);
            circularProgressbar.setVisibility(View.GONE);
            runTime();
        } catch (Exception ignored) {
        }
    }


    /**
     * Plain String.equals. It throws a NullPointerException if the first argument is null.
     */
    public boolean stringsEqual(String question, String answer){
        return question.equals(answer);
    }
    /**
     * Loads the question image on a new thread so the waiting does not block the UI. Both branches
     * end by calling setDatosData on the UI thread through the exam view.
     */
    public void setDatosRespuestas() {
        new Thread(new Runnable() {
            public void run() {
                // A name containing ".jpg" is treated as a file name under the app's external
                // files folder in "temp/"; anything else is treated as a Base64-encoded image.
                if (question.getImage().contains(".jpg")) {
                    // getExternalFilesDir(null) can return null when external storage is not
                    // available, and getAbsolutePath would then throw on this thread.
                    File temporal = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/" + question.getImage());
                    // wait until the image has been downloaded to the temp folder
                    while(!temporal.exists()){
                        try {
                            Thread.sleep(50);
                        }catch (Exception ignored){}
                    }
                    // Views may only be touched on the main thread, so decoding into the ImageView
                    // and filling the answers are posted there.
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        public void run() {
                            img_photo.setImageBitmap(BitmapFactory.decodeFile(temporal.getAbsolutePath()));
                            setDatosData();
                        }
                    });
                } else {
                    // If no exam view is registered, nothing is posted, and the spinner stays
                    // while the answers remain empty.
                    if(Manager.getManager().getExamView()!=null){
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            public void run() {
                                // Decoding happens on the UI thread, and CENTER_CROP is applied
                                // only to the inline image. The ".jpg" path keeps the layout's
                                // scale type.
                                byte[] decodedBytes = Base64.decode(question.getImage(), Base64.DEFAULT);
                                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                                img_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                img_photo.setImageBitmap(bitmap);
                                setDatosData();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * Returns a uniform index from 0 to max − 1, since Math.random() is below 1.0; for example,
     * max 3 gives 0, 1 or 2.
     */
    public int getNum(int max){
        return (int) (Math.random() * max);
    }
    /**
     * Runnable for the timer thread. setTime must be called first, on the UI thread, to create the
     * timer, and run then waits for this question's turn and starts it.
     */
    public class Time implements Runnable{
        private int time;
        /**
         * Resets the bar to max = progress = time and shows the full seconds. The CountDownTimer
         * is built here because its callbacks go to the thread that creates it.
         */
        public void setTime(int time){
            this.time = time;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText("" + time);
            // Counts down time seconds, ticking once per second.
            countDownTimer = new CountDownTimer(time * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        public void run() {
                            // Remaining whole seconds are taken modulo one minute. For example, 42
                            // 700 ms left shows 42. The bar's progress follows the same value
                            // against its max of time seconds.
                            txt_time.setText("" + (int) ((millisUntilFinished % 60000) / 1000));
                            progressTime.setProgress((int) ((millisUntilFinished % 60000) / 1000));
                            progressTime.getProgressDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });

                }

                // Expiry without an answer goes to setLoser. selectAnswer cancels the timer before
                // this can fire.
                public void onFinish() {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        public void run() {
                            setLoser();
                        }
                    });
                }
            };

        }

        /**
         * Runs on the thread started by runTime. It hands the thread and timer to the exam view,
         * then polls every 50 ms until the exam view's review counter is at least this question's
         * index, and only then starts the countdown on the UI thread.
         */
        public void run(){
            try {
                // This call comes before the null check below, so a missing exam view throws here
                // and the outer catch ends the thread.
                Manager.getManager().getExamView().setHilo(hilo,countDownTimer);
                if(Manager.getManager().getExamView()!=null){
                    // wait until the previous questions have been reviewed before starting the countdown
                    while (Manager.getManager().getExamView()!=null && Manager.getManager().getExamView().getRevisar() < pregunta) {
                        try {
                            Thread.sleep(50);
                        } catch (Exception ignored) {
                            // An interrupt from selectAnswer, setLoser or the destroy callbacks
                            // ends the wait here, and the timer is never started.
                            return;
                        }
                    }
                    // The exam view is checked again because it may have gone away while this
                    // thread was waiting.
                    if(Manager.getManager().getExamView()!=null){
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            public void run() {
                                countDownTimer.start();
                            }
                        });
                    }
                }
            }catch (Exception e){}
        }
    }
}
