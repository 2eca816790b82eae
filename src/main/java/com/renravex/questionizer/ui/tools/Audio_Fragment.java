/*
 * Builds the screen for adding or editing an audio question: a question field, four answer fields
 * with radio buttons for the correct one, a microphone button that records to a temporary 3GP
 * file, and a play button with a seek bar. Recording, playback and loading all meet at one shared
 * file under the app's external files directory. Stopping a recording reads that file into the
 * Base64 string held in audio. Loading an edited question writes that string back to the file so
 * it can be played. Saving checks that all four answers are filled in, that no two match, that the
 * question is filled in and that audio exists, then adds or updates the question in the current
 * exam and persists it. Colours come from the theme held by Manager and are applied to every view
 * in update.
 */
package com.renravex.questionizer.ui.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Question;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance drives one add/edit screen; every view reference is looked up in onCreateView, and
 * the recording, playback and draft-question state lives in the fields below.
 */
public class Audio_Fragment extends Fragment {

    //Objects
    private View root;
    /**
     * Index 0 to 3 matches the answer field with the same number and the value kept in correct;
     * setCorrect keeps just one of them checked.
     */
    private RadioButton bt_answer0,bt_answer1,bt_answer2,bt_answer3;
    private Button bt_save,bt_cancel;
    private ImageView img_mic,img_play;
    /**
     * Validation and saving read their trimmed text, so leading and trailing spaces are never
     * stored.
     */
    private TextInputEditText txt_question,txt_answer0,txt_answer1,txt_answer2,txt_answer3;
    private TextInputLayout field_question,field_answer0,field_answer1,field_answer2,field_answer3;
    private LinearLayout ly_options;
    /**
     * The cards are recoloured by update, with different colours in dark and light mode.
     */
    private CardView cv_question,cv_answer0,cv_answer1,cv_answer2,cv_answer3,cv_item,cv_play,cv_mic;
    /**
     * Shows the elapsed mm:ss while recording and the remaining playback time while the observer
     * runs.
     */
    private TextView lb_time;
    private SeekBar sb_play;

    //recording
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    /**
     * Assigned only when a recording starts, from the drawable just placed on img_mic.
     */
    private AnimationDrawable micAnimation;
    /**
     * Not null only between startRecording and stopRecording, or until onStop releases it.
     */
    private MediaRecorder recorder = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment;
     * updateTimerThread runs on it and writes to lb_time.
     */
    private Handler timerRecorder=new Handler();
    /**
     * A new player is created by each startPlaying call and released by stopPlaying, onStop or the
     * completion listener.
     */
    private MediaPlayer player = null;
    /**
     * True means the next microphone click starts recording. The click handler flips it after
     * onRecord, and the max-duration listener flips it as well.
     */
    private boolean mStartRecording = true;
    /**
     * True means the next play click starts playback; the completion listener sets it back to true
     * when a clip ends on its own.
     */
    private boolean mStartPlaying = true;

    //values
    private int correct;
    /**
     * Base64 text of the recorded 3GP file. It stays null until a recording is encoded or an
     * edited question's audio is loaded, and both play and save refuse to go on while it is null.
     */
    private String audio;
    private boolean editing=false;
    /**
     * Worker thread running observer; a new one is started for each playback.
     */
    private Thread hilo;
    private MediaObserver observer;
    /**
     * Duration in milliseconds of the last clip prepared by startPlaying; the observer shows it in
     * lb_time once it stops.
     */
    private int timetotal=0;


    //Requests the permission if it is not granted yet
    public boolean checkPermission(String permission, int requestCode)
    {
        if (ContextCompat.checkSelfPermission(Manager.getManager().getAddQuestion(), permission) == PackageManager.PERMISSION_DENIED) {

            // Requesting the permission
            ActivityCompat.requestPermissions(Manager.getManager().getAddQuestion(), new String[] { permission }, requestCode);
            return false;
        } else
            return true;
    }

    //check permissions
    public boolean revisarPermisos(){
        // The first call either sends the request and yields false, or reports the permission as
        // granted. In the granted case the second call reads the same permission state again and
        // its result is returned.
        if(checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO_PERMISSION))
            return checkPermission(Manifest.permission.RECORD_AUDIO, REQUEST_RECORD_AUDIO_PERMISSION);
        return false;
    }

    //Handler timer recorder
    private Runnable updateTimerThread = new Runnable()
    {
        // Elapsed time is the uptime since startHTime plus timeSwapBuff, formatted as mm:ss. For
        // example, updatedTime 75400 gives secs 75, then mins 1 and secs 15, shown as "01:15". Any
        // exception is swallowed, which also stops the rescheduling.
        public void run()
        {
            try {
                timeInMilliseconds = SystemClock.uptimeMillis() - startHTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                if (lb_time != null)
                    lb_time.setText("" + String.format("%02d", mins) + ":"
                            + String.format("%02d", secs));
                // Reposting itself with no delay keeps the label refreshing on every pass of the
                // message loop until removeCallbacks is called in stopRecording or onStop.
                timerRecorder.postDelayed(this, 0);
            }catch(Exception e){ }
        }

    };

    /**
     * Uptime in milliseconds at which the current recording started; set in startRecording.
     */
    private long startHTime = 0L;
    private long timeInMilliseconds = 0L;
    /**
     * Time carried over into the displayed total; stopRecording adds the last elapsed span to it.
     */
    private long timeSwapBuff = 0L;
    private long updatedTime = 0L;



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Every view must be found before update() runs further down, because update dereferences
        // each of them.
        root = inflater.inflate(R.layout.fragment_add_audio, container, false);
        ly_options=root.findViewById(R.id.ly_options);
        txt_question=root.findViewById(R.id.txt_question);
        field_question=root.findViewById(R.id.field_question);
        txt_answer0=root.findViewById(R.id.txt_answer0);
        field_answer0=root.findViewById(R.id.field_answer0);
        txt_answer1=root.findViewById(R.id.txt_answer1);
        field_answer1=root.findViewById(R.id.field_answer1);
        txt_answer2=root.findViewById(R.id.txt_answer2);
        field_answer2=root.findViewById(R.id.field_answer2);
        txt_answer3=root.findViewById(R.id.txt_answer3);
        field_answer3=root.findViewById(R.id.field_answer3);
        cv_question=root.findViewById(R.id.cv_question);
        cv_answer0=root.findViewById(R.id.cv_answer0);
        cv_answer1=root.findViewById(R.id.cv_answer1);
        cv_answer2=root.findViewById(R.id.cv_answer2);
        cv_answer3=root.findViewById(R.id.cv_answer3);
        bt_answer0=root.findViewById(R.id.bt_answer0);
        bt_answer1=root.findViewById(R.id.bt_answer1);
        bt_answer2=root.findViewById(R.id.bt_answer2);
        bt_answer3=root.findViewById(R.id.bt_answer3);
        // Each radio button routes through setCorrect, which stores the index and unchecks the
        // other three buttons.
        bt_answer0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(0);
            }
        });
        bt_answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(1);
            }
        });
        bt_answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(2);
            }
        });
        bt_answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(3);
            }
        });
        cv_item=root.findViewById(R.id.cv_item);
        cv_play=root.findViewById(R.id.cv_play);
        cv_mic=root.findViewById(R.id.cv_mic);
        lb_time=root.findViewById(R.id.lb_time);
        img_play=root.findViewById(R.id.img_play);
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback needs audio, so the temporary file has been filled by a recording or by
                // decodeAudio. onPlay starts or stops depending on the toggle, and the icon then
                // shows the opposite action: stop while playing, play while stopped.
                if(audio!=null){
                    onPlay(mStartPlaying);
                    if (mStartPlaying) {
                        img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.stop));
                    } else {
                        img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                    }
                    // A freshly loaded drawable carries no theme tint, so the filter is applied
                    // again. mutate keeps the tint from reaching other users of the same drawable
                    // resource.
                    img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                    // The toggle flips only after the action has been taken, so onPlay and the
                    // icon choice both see the old value.
                    mStartPlaying = !mStartPlaying;
                }else{
                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.audio_needed));
                }
            }
        });
        sb_play=root.findViewById(R.id.sb_play);
        img_mic=root.findViewById(R.id.img_mic);
        img_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When permission is missing, the click only sends the request; neither recording
                // nor the toggle changes.
                if(revisarPermisos()) {
                    onRecord(mStartRecording);
                    if (mStartRecording) {
                        // The mic drawable resource is cast to AnimationDrawable, so it must be an
                        // animation list or this line throws.
                        img_mic.setImageDrawable(Questionizer.app.getDrawable(R.drawable.mic));
                        micAnimation = (AnimationDrawable) img_mic.getDrawable();
                        micAnimation.start();
                    } else {
                        try {
                            // micAnimation may still be null here if no animation has been
                            // started yet.
                            micAnimation.stop();
                        } catch (Exception e) {
                        }
                        // Restores the static microphone icon and tints it, because the new
                        // drawable has no filter.
                        img_mic.setImageDrawable(Questionizer.app.getDrawable(R.drawable.microfono));
                        img_mic.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                    }
                    // Flipped after onRecord, so the next click stops a running recording or
                    // starts a new one.
                    mStartRecording = !mStartRecording;
                }
            }
        });
        bt_save=root.findViewById(R.id.bt_save);
        bt_cancel=root.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves through the activity's back handling; anything not saved is dropped.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order, and only the first failure is reported: empty
                // answer, duplicate answers, empty question, then missing audio. Any exception
                // along the way is shown as its text.
                try {
                    // A value of -1 means a new question is being added; any other value is used
                    // as the index of the question to update in the current exam's list.
                    if (Manager.getManager().getEditExam().getEdit() == -1) {
                        if (getRespuesta()) {

                            if (!revisarRespuestas()) {
                                if (txt_question.getText().toString().trim().length() > 0) {
                                    if(audio!=null) {
                                        // Answers are trimmed and kept in field order, so correct
                                        // (0 to 3) points at the matching entry.
                                        String[] answers = {txt_answer0.getText().toString().trim(), txt_answer1.getText().toString().trim(), txt_answer2.getText().toString().trim(), txt_answer3.getText().toString().trim()};
                                        Manager.getManager().getExamenActual().addPregunta(new Audio(txt_question.getText().toString().trim(), answers, audio, correct));
                                        // The whole current exam is saved before leaving, so the
                                        // new question is stored with it.
                                        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                        Manager.getManager().getAddQuestion().onBackPressed();
                                    }else{
                                        Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.audio_needed));
                                    }
                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                                }
                            } else {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                            }
                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                        }
                    } else {
                        if (getRespuesta()) {
                            if (!revisarRespuestas()) {
                                if (txt_question.getText().toString().trim().length() > 0) {
                                    if(audio!=null) {
                                        String[] answers = {txt_answer0.getText().toString().trim(), txt_answer1.getText().toString().trim(), txt_answer2.getText().toString().trim(), txt_answer3.getText().toString().trim()};
                                        // The question at the edit index is cast to Audio, so that
                                        // entry must hold an Audio object or the cast throws and
                                        // its message is shown.
                                        Audio pregunta= ((Audio) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()));
                                        pregunta.setAnswer(correct);
                                        pregunta.setAnswers(answers);
                                        pregunta.setQuestion(txt_question.getText().toString().trim());
                                        // The audio stored is whatever audio holds now: either a
                                        // new recording or the loaded audio unchanged.
                                        pregunta.setAudio(audio);
                                        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                        Manager.getManager().getAddQuestion().onBackPressed();
                                    }else{
                                        Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.audio_needed));
                                    }
                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                                }
                            } else {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                            }
                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                        }
                    }
                }catch(Exception e){ Manager.getManager().getAddQuestion().Mensaje(e.toString()); }
            }
        });
        field_answer0.setHint(Questionizer.app.getString(R.string.answer));
        field_answer1.setHint(Questionizer.app.getString(R.string.answer));
        field_answer2.setHint(Questionizer.app.getString(R.string.answer));
        field_answer3.setHint(Questionizer.app.getString(R.string.answer));
        // correct is set before update(), which ends by calling setCorrect(correct) and so checks
        // the first radio button.
        correct=0;
        update();
        //if it is editing a pregunta, must paint data
        if(Manager.getManager().getEditExam().getEdit()!=-1 && Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType()==6) {
            try {
                Audio pregunta= ((Audio) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()));
                txt_question.setText(pregunta.getQuestion());
                txt_answer0.setText(pregunta.getAnswers()[0]);
                txt_answer1.setText(pregunta.getAnswers()[1]);
                txt_answer2.setText(pregunta.getAnswers()[2]);
                txt_answer3.setText(pregunta.getAnswers()[3]);
                setCorrect(pregunta.getAnswer());
                audio=pregunta.getAudio();
                // decodeAudio writes the stored audio into the temporary file. The start-then-stop
                // pair prepares a player on it, which sets the seek bar maximum and timetotal. The
                // stopped observer then shows the clip's full length in lb_time, while
                // mStartPlaying stays true.
                decodeAudio(audio);
                startPlaying();
                stopPlaying();
            }catch(Exception e){}
        }
        return root;
    }


    /**
     * Applies the theme text colour to the hint, text and end icon, and the theme button colour to
     * the field's underline; mutate keeps the filter from spreading to other views sharing that
     * background.
     */
    public void inputTextColor(TextInputEditText txt, TextInputLayout field){
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        txt.setTextColor(Manager.getManager().getTema().getTexto());
        txt.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        txt.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }



    /**
     * Reapplies every theme colour from Manager to this screen's views. It assumes onCreateView
     * has already found all of them, since each is used without a null check.
     */
    public void update() {
        sb_play.getProgressDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.MULTIPLY);
        sb_play.getThumb().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        //seekbar disabled
        try{
            // The seek bar is enabled only while a player exists and is playing; in every other
            // case it is disabled here.
            if(player!=null){
                if (!player.isPlaying()) {
                    sb_play.setEnabled(false);
                }
            }else{
                sb_play.setEnabled(false);
            }
        }catch(Exception e){}
        inputTextColor(txt_question,field_question);
        inputTextColor(txt_answer0,field_answer0);
        inputTextColor(txt_answer1,field_answer1);
        inputTextColor(txt_answer2,field_answer2);
        inputTextColor(txt_answer3,field_answer3);
        bt_answer0.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer1.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer2.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer3.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        ly_options.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // Re-checks the radio button for the stored index after the buttons' tints change.
        setCorrect(correct);
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
        // Dark mode uses the secondary colour for cards and button backgrounds, with
        // button-coloured text. Light mode uses white cards and button-coloured backgrounds with
        // text-coloured labels.
        if(Manager.getManager().getTema().isDark_mode()){
            cv_mic.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_item.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_play.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer0.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }else{
            cv_mic.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
            cv_item.setCardBackgroundColor(Color.WHITE);
            cv_play.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
            cv_question.setCardBackgroundColor(Color.WHITE);
            cv_answer0.setCardBackgroundColor(Color.WHITE);
            cv_answer1.setCardBackgroundColor(Color.WHITE);
            cv_answer2.setCardBackgroundColor(Color.WHITE);
            cv_answer3.setCardBackgroundColor(Color.WHITE);
        }
        txt_question.setTextColor(Manager.getManager().getTema().getTexto());
        txt_question.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer0.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer0.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer1.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer1.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer2.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer2.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer3.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer3.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_question.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer0.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer1.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer2.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer3.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_mic.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        lb_time.setTextColor(Manager.getManager().getTema().getTexto());
    }


    /**
     * Stores the index first, then checks only the matching button. An index outside 0 to 3 is
     * still stored, but no button changes; for example, setCorrect(5) leaves every button as it
     * was while correct becomes 5.
     */
    public void setCorrect(int id){
        correct=id;
        switch(id){
            case 0:
                bt_answer0.setChecked(true);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 1:
                bt_answer1.setChecked(true);
                bt_answer0.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 2:
                bt_answer2.setChecked(true);
                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 3:
                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(true);
                break;
        }
    }


    //The fields of the answers are not empty
    public boolean getRespuesta() {
        // Text is trimmed, so an answer holding only spaces counts as empty and fails the check;
        // the method returns false at the first empty field.
        String txt_respuesta0 = txt_answer0.getText().toString().trim();
        String txt_respuesta1 = txt_answer1.getText().toString().trim();
        String txt_respuesta2 = txt_answer2.getText().toString().trim();
        String txt_respuesta3 = txt_answer3.getText().toString().trim();
        if (txt_respuesta0.length() <= 0) {
            return false;
        }
        if (txt_respuesta1.length() <= 0) {
            return false;
        }
        if (txt_respuesta2.length() <= 0) {
            return false;
        }
        if (txt_respuesta3.length() <= 0) {
            return false;
        }
        return true;
    }

    //Returns true if any two answers have the same text
    public boolean revisarRespuestas(){
        // All six pairs of the four trimmed answers are compared. The comparison uses
        // String.equals, so it is case-sensitive: "Paris" and "paris" count as different, while
        // "Paris " and "Paris" match after trimming.
        String txt_respuesta0=txt_answer0.getText().toString().trim();
        String txt_respuesta1=txt_answer1.getText().toString().trim();
        String txt_respuesta2=txt_answer2.getText().toString().trim();
        String txt_respuesta3=txt_answer3.getText().toString().trim();
        List<String> array=new ArrayList<>();
        array.add(txt_respuesta0);
        array.add(txt_respuesta1);
        array.add(txt_respuesta2);
        array.add(txt_respuesta3);
        if(areAnswersEqual(array.get(0), array.get(1)) || areAnswersEqual(array.get(0), array.get(2)) ||
                areAnswersEqual(array.get(0), array.get(3)) || areAnswersEqual(array.get(1), array.get(2)) ||
                areAnswersEqual(array.get(1), array.get(3)) || areAnswersEqual(array.get(2), array.get(3)) )
            return true;

        return false;
    };


    /**
     * Exact, case-sensitive equality through String.equals; a null first argument would throw.
     */
    public boolean areAnswersEqual(String answer1, String answer2){
        return answer1.equals(answer2);
    };



    /**
     * Starting also sets editing; stopping is what turns the recorded file into the audio string.
     */
    private void onRecord(boolean start) {
        if (start) {
            editing=true;
            startRecording();
        } else {
            stopRecording();
        }
    }

    /**
     * Routes the play toggle to startPlaying or stopPlaying.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    //play audio
    private void startPlaying() {
        // A new player is built on each call and reads the shared temporary file that the recorder
        // and decodeAudio write. prepare is synchronous, so getDuration is valid right after it.
        player = new MediaPlayer();
        try {
            File audioFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/audio.3gp");
            player.setDataSource(audioFile.getAbsolutePath());
            player.prepare();
            // When a clip ends on its own, the observer is stopped, the player is released and the
            // play icon and toggle are reset, so the next click starts from the beginning.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    observer.stop();
                    sb_play.setEnabled(false);
                    mp.release();
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                    img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                    mStartPlaying=true;
                }
            });
            // The seek bar works in milliseconds: its maximum is the clip duration and its
            // progress is the playback position.
            sb_play.setMax(player.getDuration());
            sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeking happens only when the finger is lifted, not on every progress change
                    // during the drag.
                    player.seekTo(seekBar.getProgress());
                }
            });
            sb_play.setProgress(0);
            sb_play.setEnabled(true);
            // Kept so the observer can show the full length once it stops.
            timetotal= player.getDuration();
            // The observer thread is started before playback begins, so the label and bar follow
            // from the first tick.
            observer=new MediaObserver();
            hilo = new Thread(observer);
            hilo.start();
            player.start();
        } catch (Exception e) {
            // On any failure the half-built player is released and cleared, so stopPlaying and
            // onStop find nothing to release.
            player.release();
            player = null;
        }
    }

    private void stopPlaying() {
        // Player and observer may be null if playback failed to start or onStop released them.
        if (observer != null)
            observer.stop();
        // Disabled so the user cannot drag the bar while no player exists.
        sb_play.setEnabled(false);
        if (player != null)
            player.release();
        player = null;
    }

    private void startRecording() {
        // The recorder writes to the same temporary file that playback reads, replacing any
        // earlier recording.
        File audioFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/audio.3gp");
        try {
            if (!audioFile.exists())
                audioFile.createNewFile();
            // The setters run in the order MediaRecorder requires: audio source, output format,
            // output file, encoder, then prepare before start.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                // A failed prepare is swallowed here; start then throws, and the outer catch ends
                // the call with the timer never started.
                recorder.prepare();
            } catch (Exception e) { }
            // The listener reacts only to the max-duration event. It may be called off the UI
            // thread, so the icon changes are posted to the activity's UI thread; it restores the
            // static icon and flips mStartRecording.
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        Manager.getManager().getAddQuestion().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    micAnimation.stop();
                                } catch (Exception e) {
                                }
                                img_mic.setImageDrawable(Questionizer.app.getDrawable(R.drawable.microfono));
                                img_mic.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                                mStartRecording = !mStartRecording;
                            }
                        });
                    }
                }
            });
            recorder.start();
            // Timing is reset after start succeeds, so the label counts from 00:00 for each new
            // recording and does not add up earlier takes.
            startHTime = 0L;
            timeInMilliseconds = 0L;
            timeSwapBuff = 0L;
            updatedTime = 0L;
            startHTime = SystemClock.uptimeMillis();
            // Starts the self-reposting label update right away.
            timerRecorder.postDelayed(updateTimerThread, 0);
        } catch (Exception e) {
        }
    }

    private void stopRecording() {
        try {
            // The final elapsed span is folded into timeSwapBuff and the updates are removed, so
            // the label freezes at the recording's length.
            timeSwapBuff += timeInMilliseconds;
            timerRecorder.removeCallbacks(updateTimerThread);
            // If recorder is already null, for example after onStop released it, the exception is
            // swallowed and audio keeps its previous value.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
            File audioFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/audio.3gp");
            // Encoding the finished file is what makes the new recording available to play and
            // save.
            encodeAudio(audioFile.getAbsolutePath());
        }catch(Exception e){}
    }


    @Override
    public void onStop() {
        // Releasing here without calling stop discards a recording in progress: audio is not
        // updated, and the toggles keep their current values.
        super.onStop();
        try {
            if (recorder != null) {
                timerRecorder.removeCallbacks(updateTimerThread);
                recorder.release();
                recorder = null;
            }
            if (player != null) {
                player.release();
                player = null;
            }
            if (hilo != null) {
                if (hilo.isAlive()) {
                    // The stop flag ends the observer's loop, and the interrupt wakes it from its
                    // sleep so it exits promptly.
                    observer.stop();
                    hilo.interrupt();
                }
            }
        }catch(Exception e){}
    }

    /**
     * Polls playback every 50 ms from its own thread and posts the position and remaining time to
     * the UI thread. The AtomicBoolean makes a stop set on the UI thread visible to this thread.
     * For example, with a duration of 95000 and a position of 20000, 75000 remains and the label
     * shows "01:15".
     */
    private class MediaObserver implements Runnable {
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            try {
                while (!stop.get()) {
                    try {
                        // Posting is skipped when Manager holds no activity; the inner catch
                        // covers a player that has already been released.
                        if(Manager.getManager().getAddQuestion()!=null)Manager.getManager().getAddQuestion().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    sb_play.setProgress(player.getCurrentPosition());
                                    lb_time.setText(getTimeString(player.getDuration()-player.getCurrentPosition()));
                                }catch(Exception e){}
                            }
                        });
                        // An interruption from onStop lands in the catch below, and the loop then
                        // re-checks the stop flag.
                        Thread.sleep(50);
                    } catch (Exception ex) {
                    }
                }
                // After stopping, the bar returns to 0 and the label shows the clip's total length
                // again.
                if(Manager.getManager().getAddQuestion()!=null)Manager.getManager().getAddQuestion().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sb_play.setProgress(0);
                            lb_time.setText(getTimeString(timetotal));
                        }catch(Exception e){}
                    }
                });
            } catch (Exception ex) {
            }
        }
    };

    //encode the recorded audio file to base64
    private void encodeAudio(String filePath) {
        // Reads the whole file into memory in 1 KB chunks and stores it as Base64 text. With
        // Base64.DEFAULT, the encoder adds line breaks, which decodeAudio's DEFAULT decoder
        // accepts. On failure audio keeps its earlier value.
        try{
            File originalFile = new File(filePath);
            long filesize=originalFile.length();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream inputStream = new FileInputStream(new File(filePath));
            byte[] buffer = new byte[1024];
            int n = 0;
            while (-1 != (n = inputStream.read(buffer))) {
                baos.write(buffer, 0, n);
            }
            inputStream.close();
            audio = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        }catch(Exception e){}
    };

    //decode base64 to the temporary audio file
    private void decodeAudio(String audio64){
        try {
            // Overwrites the shared temporary file, so the next startPlaying plays the decoded
            // clip. Failures are swallowed, leaving the file as it was.
            FileOutputStream stream = new FileOutputStream(new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"temp/audio.3gp").getAbsolutePath());
            try {
                stream.write(Base64.decode(audio64.getBytes(), Base64.DEFAULT));
            } finally {
                stream.close();
            }
        }catch(Exception e){}
    };


    /**
     * Splits milliseconds into hours, minutes and seconds, showing hours only when there is at
     * least one. For example, 3725000 gives 1 hour, 2 minutes and 5 seconds, shown as "01:02:05",
     * while 75000 gives "01:15". An exception returns whatever has been built so far.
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
            buf += String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
        }catch(Exception e){}

        return buf;
    }



}
