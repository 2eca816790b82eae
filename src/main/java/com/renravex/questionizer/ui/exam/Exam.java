/*
 * Runs one exam attempt as a portrait activity. A ViewPager2 that the student cannot swipe shows
 * one page per question and then a results page, while a toolbar shows the exam name, the current
 * question's type icon and a clock. Progress is reported through setRevisar and setPuntuacion,
 * which move the progress bar and, for non-editable exams, send progress to the server through
 * DownloadServerData. The clock counts up from zero, or counts down from a professor time limit
 * and ends the exam at zero. For non-editable exams a Firebase listener on an "enable" flag closes
 * the exam once the flag turns false, and onDestroy cancels the timers, threads, listeners and
 * receivers that were registered.
 */
package com.renravex.questionizer.ui.exam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.DownloadServerData;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.Internet_Connection;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class Exam extends AppCompatActivity {

    private ViewPager2 mPager2;
    private PagerAdapterPreguntas mPagerAdapter;
    /**
     * Position of the exam in Manager's exam-name list, read from the "id" extra and handed to the
     * pager adapter.
     */
    public int examen;
    /**
     * Count of questions passed so far; it also indexes the question whose type icon is shown, and
     * it equals amount on the results page.
     */
    private int revisar;

    /**
     * Score, raised by one on each setPuntuacion call and sent with every progress report.
     */
    private int puntuacion;
    /**
     * Number of question pages; the pager adds one results page after them.
     */
    private int amount;
    private ImageView img_clock;
    private TextView txt_exam_name;
    private TextView txt_time;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Clock fields shared by the count-up task and the professor countdown; getTiempo formats them
     * as HH:MM:SS.
     */
    private int segundos;
    private int minutos;
    private int horas;
    /**
     * Same object as this; the timer task posts back to the UI thread through it.
     */
    private Exam exam;
    private ProgressBar pb_preguntas;
    private LinearLayout linear_toolbar;

    /**
     * Type code of the current question, used for its icon and passed to the help dialog on tap.
     */
    private int type;
    private ImageView img_type_question;
    /**
     * Built in setKey as the questions node of this student's attempt under "privado".
     */
    private DatabaseReference myRefIntent;
    private String key;

    private CountDownTimer timer_down_professor;
    /**
     * Empty means no professor time limit and the clock counts up; otherwise it holds an "HH:mm"
     * limit for the countdown.
     */
    private String time_professor = "";
    private Boolean showAnswers = true;
    private boolean examProfesor = false;

    private boolean random_answers = false;

    /**
     * Node whose "<exam id>/enable" child is watched; it stays null for editable exams, which the
     * finishing methods use to skip their server steps.
     */
    private DatabaseReference myRef;
    private ValueEventListener valueEventListener;

    public int getAmount() {
        return amount;
    }

    public String getKey() {
        return key;
    }

    public boolean isRandom_answers() {
        return random_answers;
    }

    public void setKey(String key) {
        this.key = key;
        // Builds privado/<exam id>/students/<uid>/<key>/questions, so the current exam and a
        // signed-in user must exist before this is called.
        this.myRefIntent = Manager.getManager().getDatabase().getReference().child("privado")
                .child(Manager.getManager().getExamenActual().getId())
                .child("students").child(Questionizer.app.getmAuth().getCurrentUser().getUid())
                .child(key).child("questions");
    }

    public DatabaseReference getMyRefIntent() {
        return myRefIntent;
    }

    public boolean isExamProfesor() {
        return examProfesor;
    }

    public void setExamProfesor(boolean examProfesor) {
        this.examProfesor = examProfesor;
    }

    public void setProgressServer() {
        DownloadServerData downloadServerData = new DownloadServerData();
        // The last argument marks the attempt finished only once every question is passed, e.g.
        // revisar 10 with amount 10.
        downloadServerData.setProgressExamStudent(key,
                Manager.getManager().getExamenActual().getId(),
                Manager.getManager().getExamenActual().getContrasena(),
                Questionizer.app.getmAuth().getCurrentUser().getUid(),
                amount, puntuacion, getTiempo(), revisar == amount);
    }

    public void setTypeQuestion() {
        // On the results page revisar equals the question count, so this check hides the icon
        // instead of reading past the list.
        if (revisar < Manager.getManager().getExamenActual().getListaPreguntas().size()) {
            type = Manager.getManager().getExamenActual().getQuestion(revisar).getType();
            img_type_question.setImageDrawable(HelpTypeDialog.getInstance().getDrawableType(type));
        } else {
            img_type_question.setVisibility(View.INVISIBLE);
        }
    }

    public Boolean isShowAnswers() {
        return showAnswers;
    }

    private final Handler handler = new Handler();
    private ArrayList<Thread> hilo = new ArrayList<>();
    ArrayList<CountDownTimer> countDownTimer = new ArrayList<>();

    /**
     * Threads and count-down timers started elsewhere are registered here so that onDestroy can
     * interrupt and cancel them.
     */
    public void setHilo(Thread thread, CountDownTimer timer) {
        hilo.add(thread);
        countDownTimer.add(timer);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Kept for the timer task, which runs on a Timer thread and posts back to the UI
            // through this reference.
            this.exam = this;

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Registered early so that code reaching the exam through Manager, such as the offline
            // alert, finds this activity; onDestroy clears it again.
            Manager.getManager().setExamView(this);

            type = 0;
            puntuacion = 0;
            revisar = 0;
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_exam);
            // Extras come from getExtras(); a launch without extras throws here and the outer
            // catch stops the rest of the setup.
            examen = getIntent().getExtras().getInt("id");
            int time = getIntent().getExtras().getInt("time");
            amount = getIntent().getExtras().getInt("amount");
            random_answers = getIntent().getExtras().getBoolean("random_answers");

            showAnswers = getIntent().getExtras().getBoolean("show_answers");

            img_type_question = findViewById(R.id.img_type_question);
            img_type_question.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HelpTypeDialog.getInstance().showTypeQuestion(Exam.this, type, 1);
                }
            });
            img_clock = findViewById(R.id.img_clock);
            txt_exam_name = findViewById(R.id.txt_exam_name);
            txt_exam_name.setText(Manager.getManager().getList_examNames().get(
                            examen).getShowName());

            txt_time = findViewById(R.id.txt_time);
            pb_preguntas = findViewById(R.id.pb_preguntas);
            pb_preguntas.setProgress(0);

            linear_toolbar = findViewById(R.id.linear_toolbar);

            if (Manager.getManager().getExamenActual().isEdit() == false) {
                //profesor
                try {
                    // A "time_professor" extra marks a professor-run exam with a time limit;
                    // without it the clock counts up.
                    if (getIntent().getExtras().getString("time_professor")!=null) {
                        examProfesor = true;
                        time_professor = getIntent().getExtras().getString("time_professor");
                        showAnswers = getIntent().getExtras().getBoolean("show_answers");
                    }
                }
                catch (Exception ex){}
                try {
                    // Watches the exam's "enable" flag, first under "professor", and ends the
                    // attempt through terminarProfesor when the flag reads false.
                    valueEventListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                // Without a "professor/<id>" node the exam is watched under "privado/<id>".
                                if (!dataSnapshot.exists() && myRef.getKey().equals("professor")) {
                                    myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").removeEventListener(this);
                                    myRef = Manager.getManager().getDatabase().getReference("privado");
                                    myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").addValueEventListener(this);
                                    return;
                                }
                                // A missing value gives null, whose unboxing in the next check
                                // throws and is absorbed by the catch, so only an explicit false
                                // ends the exam.
                                Boolean resp = dataSnapshot.getValue(Boolean.class);
                                if (resp == false) {
                                    terminarProfesor();
                                }
                            }
                            catch (Exception ex){}
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    };
                    myRef = Manager.getManager().getDatabase().getReference("professor");
                    myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").addValueEventListener(valueEventListener);
                }
                catch (Exception ex){}
                // Reports the starting state, with zero questions passed and zero score, as soon
                // as the attempt opens.
                setProgressServer();
            }

            mPager2 = findViewById(R.id.pager_datos);
            mPagerAdapter = new PagerAdapterPreguntas(this);
            // The counts must be set before the adapter is attached, because its page count is
            // amount plus one.
            mPagerAdapter.setExamen(examen, time, amount);
            mPager2.setAdapter(mPagerAdapter);


            mPager2.setCurrentItem(0);
            // Swiping is off, so pages change only through setCurrentQuestion.
            mPager2.setUserInputEnabled(false);
            setTypeQuestion();
            update();
            // Only timed professor exams count down and watch the network; every other exam uses
            // the count-up clock.
            if (time_professor.equals("")) startTimer();
            else {
                startTimeProfessor();
                registerForNetworkChangeEvents(Questionizer.app);
            }
        }catch (Exception ex){}
    }

    private BroadcastReceiver broadcastReceiver;
    /**
     * Registers the shared Internet_Connection receiver on the given context for connectivity and
     * Wi-Fi state broadcasts. It then listens locally for its NETWORK_AVAILABLE_ACTION result to
     * show or cancel the offline alert over the exam.
     */
    public void registerForNetworkChangeEvents(Context context) {
        Internet_Connection networkConnectionLisener = Internet_Connection.getInstance();
        IntentFilter receiverFilters = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkConnectionLisener, receiverFilters);
        IntentFilter wifiStateFilter = new IntentFilter(
                WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(networkConnectionLisener, wifiStateFilter);

        IntentFilter onNetworkAvailable = new IntentFilter(Internet_Connection.NETWORK_AVAILABLE_ACTION);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing flag counts as offline, so the alert is shown.
                boolean state = intent.getBooleanExtra(Internet_Connection.IS_NETWORK_AVAILABLE, false);
                if (!state) {
                    Internet_Connection.getInstance()
                            .showAlert(Manager.getManager().getExamView());
                } else {
                    Internet_Connection.getInstance().cancel();
                }

            }
        };
        // This local receiver and the connectivity receiver are removed in onDestroy through
        // unregisterReceiver().
        LocalBroadcastManager.getInstance(Questionizer.app).registerReceiver(broadcastReceiver,
                onNetworkAvailable);

    }

    public void unregisterReceiver() {
        // Both removals share one try, so if the first one throws, the second is skipped.
        try {
            LocalBroadcastManager.getInstance(Questionizer.app).unregisterReceiver(broadcastReceiver);
            Questionizer.app.unregisterReceiver(Internet_Connection.getInstance());
        }
        catch (Exception ex){}
    }

    public int getRevisar() {
        return revisar;
    }

    /**
     * Called once per passed question: advances revisar, refreshes the type icon and progress bar,
     * and reports progress for non-editable exams.
     */
    public void setRevisar() {
        this.revisar = revisar + 1;
        setTypeQuestion();
        // Integer percentage, e.g. the 3rd of 8 questions gives 3 * 100 / 8 = 37.
        pb_preguntas.setProgress(revisar * 100 / amount);
        if (Manager.getManager().getExamenActual().isEdit() == false) {
            setProgressServer();
        }
    }

    public String getTiempo() {
        // Formats the clock fields as they stand, e.g. 0 h, 5 min and 7 s become "00:05:07"; this
        // string is also sent as the attempt time.
        return String.format("%02d", horas) + ":" + String.format("%02d", minutos) + ":"
                + String.format("%02d", segundos);
    }

    public void setPuntuacion() {
        this.puntuacion = puntuacion + 1;
    }

    /**
     * Leaves the exam after showing the not-enough-answers message on the main activity; no
     * progress is sent here.
     */
    public void terminar() {
        Manager.getManager().getMainActivity()
                .Mensaje(
                        Manager.getManager().getMainActivity().getResources().getString(
                                R.string.no_answers_enough));
        finish();
    }

    public void terminarTransition() {
        // Calls the base onBackPressed directly, which skips this class's confirmation popup.
        super.onBackPressed();
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();

        try {
            // myRef is set only for non-editable exams, so editable ones skip the final report and
            // the listener removal.
            if (myRef != null) {

                DownloadServerData downloadServerData = new DownloadServerData();
                // Final report with the finished flag forced to true, however many questions were
                // passed.
                downloadServerData.setProgressExamStudent(key,
                        Manager.getManager().getExamenActual().getId(),
                        Manager.getManager().getExamenActual().getContrasena(),
                        Questionizer.app.getmAuth().getCurrentUser().getUid(),
                        amount, puntuacion, getTiempo(), true);

                myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").removeEventListener(valueEventListener);
            }
        }catch (Exception ex){}
    }

    /**
     * Ends the exam once the professor disables it: it marks the attempt finished on the server,
     * stops watching the flag, tells the main activity, then closes with the exit transition and
     * shows an ad.
     */
    public void terminarProfesor() {
        try {
            if (myRef != null) {

                // key is null until setKey runs, and in that case no finished mark is written.
                if (key!=null) {
                    // A "professor" exam keeps its attempts under "professor_students".
                    Manager.getManager().getDatabase().getReference(myRef.getKey().equals("professor") ? "professor_students" : "privado").child(Manager.getManager().getExamenActual().getId()).child("students").child(Questionizer.app.getmAuth().getCurrentUser().getUid())
                            .child(key).child("terminado").setValue(true);
                }
                myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").removeEventListener(valueEventListener);
            }
            Manager.getManager().getMainActivity().showExamDisabled();
        }catch (Exception ex){}

        // Closing runs outside the try, so the exam still ends if the server steps throw.
        super.onBackPressed();
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
        Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Manager.getManager().getMainActivity().showAD();
                }catch (Exception ex){}
            }
        });
    }

    public void timerStop(){
        // The cancels are posted to the UI thread, so this may be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (timer != null) timer.cancel();
                    if (timer_down_professor != null) timer_down_professor.cancel();
                }catch (Exception ex){}
            }
        });

    }

    public int getExamenId() {
        return examen;
    }

    public int getPuntuacion() {
        return puntuacion;
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: the popup's listener closes the dialog, shows an ad on the
        // main activity and ends the attempt through terminarTransition.
        PopupDialog popup = PopupDialog.getInstance();
        popup.showMessage(Exam.this,
                getResources().getString(R.string.exit),
                getResources().getString(R.string.sure_back_exam),
                getDrawable(R.drawable.exit),
                getResources().getString(R.string.yes),
                getResources().getString(R.string.no));

        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.close();
                Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Manager.getManager().getMainActivity().showAD();
                        }catch (Exception ex){}
                    }
                });
                terminarTransition();
            }
        });
    }

    public void setCurrentQuestion(int i){
        // The only way pages change, since swiping is turned off in onCreate.
        mPager2.setCurrentItem(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receivers exist only for professor-timed exams, so removal is guarded and the field
        // is reset afterwards.
        if (broadcastReceiver != null) {
            unregisterReceiver();
            broadcastReceiver = null;
        }
        PopupDialog.getInstance().close();
        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        Manager.getManager().setExamView(null);
        Manager.getManager().getAchievementsManager().cancelAchievement();

        try {
            // Removes the listener from whichever node myRef ended on, "professor" or "privado".
            if (myRef != null && valueEventListener != null) {
                myRef.child(Manager.getManager().getExamenActual().getId()).child("enable").removeEventListener(valueEventListener);
            }
        }catch (Exception ex){}

        try {

            if (timer != null) timer.cancel();
            // Interrupts only the threads that are still alive; null entries are skipped.
            if (hilo.size() > 0) {
                for (Thread hilo : hilo) {
                    if (hilo != null && hilo.isAlive()) {
                        hilo.interrupt();
                    }
                }
            }
            if (countDownTimer.size() > 0) {
                for (CountDownTimer timer : countDownTimer) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
            if (timer_down_professor != null) timer_down_professor.cancel();


        }catch (Exception ex){}
    }

    /**
     * Timer Methods
     */

    public void startTimer() {
        //set time
        segundos = 0;
        minutos = 0;
        horas = 0;

        //timer method
        timer = new Timer();

        // init the task
        initializeTimerTask();

        // First run at once, then every 1000 ms; the task shows the clock before counting up, so
        // the first tick shows 00:00:00.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Starts the countdown from time_professor; a value not in "HH:mm" form makes parse throw, and
     * then no countdown starts.
     */
    public void startTimeProfessor() {
        try {
            //set time
            segundos = 0;
            minutos = 0;
            horas = 0;

            // Parsed as a GMT time of day on the epoch date, so getTime() is the limit's length in
            // ms: "01:30" gives 5,400,000.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date = sdf.parse(time_professor);
            long millis = date.getTime();


            timer_down_professor = new CountDownTimer(millis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining ms into fields: 5,399,000 gives 1 h, 29 min and 59 s.
                    horas = (int) (millisUntilFinished / (1000 * 60 * 60));
                    minutos = (int) ((millisUntilFinished % (1000 * 60 * 60)) / (1000 * 60));
                    segundos = (int) (((millisUntilFinished % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

                    txt_time.setText(String.format("%02d", horas) + ":" + String.format("%02d", minutos) + ":"
                            + String.format("%02d", segundos));
                }

                @Override
                public void onFinish() {
                    // At zero the exam closes with a final report, and the time-over popup is
                    // shown on the main activity because this activity is finishing.
                    terminarTransition();
                    Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Manager.getManager().getMainActivity().showAD();
                            }catch (Exception ex){}
                        }
                    });
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialog popup = PopupDialog.getInstance();
                    popup.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.time_finish),
                            context.getDrawable(R.drawable.disable),
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    popup.buttonAccept(false);
                }
            }.start();
        } catch (Exception ex){}
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {

                exam.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls over before display: after 00:00:59 is shown, segundos becomes 60,
                        // so the next tick shows 00:01:00.
                        if (segundos == 60) {
                            segundos = 0;
                            minutos = minutos + 1;
                        }
                        if (minutos == 60) {
                            minutos = 0;
                            horas = horas + 1;
                        }

                        txt_time.setText(String.format("%02d", horas) + ":" + String.format("%02d", minutos) + ":"
                                + String.format("%02d", segundos));
                        segundos = segundos + 1;
                    }
                });
            }
        };
    }

    /**
     * Applies the current theme's colors to the pager, system bars, toolbar, clock icon and texts;
     * onCreate calls it once after building the views.
     */
    public void update() {

        mPager2.setBackgroundColor(Manager.getManager().getTema().getFondo());
        exam.getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
        exam.getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

        linear_toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // uses of the same clock drawable.
        img_clock.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(),
                PorterDuff.Mode.SRC_ATOP);

        txt_exam_name.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());

    }

}
