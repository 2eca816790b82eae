/*
 * Keeps the 45 achievements of the quiz app in memory and marks new ones as won after each
 * finished exam. It builds each achievement with a question-count and grade threshold, restores
 * which ones are won from a local text file, and can also take won flags from a server string.
 * checkAchievements puts newly won entries in the shared show queue, saves the file on a
 * background thread and uploads an id,win; string through Manager. It then shows each queued
 * entry, one after another, as a short dialog at the top of the screen. Each achievement's index
 * in the list equals its id, and the methods that look achievements up by id rely on that, so
 * listAchievements must run first, as the constructor ensures.
 */
package com.renravex.questionizer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.renravex.questionizer.objetos.Achievement;
import com.renravex.questionizer.objetos.ExamResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Won flags change in checkAchievements, loadAchievements, setAchievementsServer and logout. Each
 * of these except loadAchievements then calls saveAchievements to write the file.
 */
public class AchievementsManager {

    /**
     * Most recent dialog built by showAchievement, assigned on the UI thread. Each later
     * showAchievement call replaces it, so cancelAchievement can only reach the newest dialog.
     */
    private AlertDialog alertDialog;
    /**
     * achievements holds the full list, filled by listAchievements. show is a first-in, first-out
     * queue of entries won in checkAchievements but not yet displayed. It is filled on the calling
     * thread and drained on a display thread, so the code locks on the list itself around each add
     * and each removal.
     */
    private ArrayList<Achievement> achievements, show = new ArrayList<>();

    /**
     * Inicializa valores necesarios
     */
    public AchievementsManager(){
        // Order matters: loadAchievements indexes into the list, so the list must be built first.
        // Loading reads the file on the thread that constructs the manager.
        listAchievements();
        loadAchievements();
    }

    /**
     * Conseguir lista de logros
     * @return lista de logros
     */
    public ArrayList<Achievement> getList() {
        // Returns the live list, not a copy, so callers see later changes to won flags, and any
        // change a caller makes affects this manager.
        return achievements;
    }

    /**
     * Crear la lista de logros
     */
    public void listAchievements(){
        // Each call replaces the list with fresh entries that are all not won, so flags set
        // earlier are lost until loadAchievements or setAchievementsServer runs again. Entry 0
        // needs only an exam of five or more questions; the other entries come in tiers of four.
        achievements = new ArrayList<>();
        // imagen, nombre, descripción, 5, ganado, id, cantidad de preguntas, calificación mínima
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro0)     , Questionizer.app.getResources().getString(R.string.achievement_0)            , Questionizer.app.getResources().getString(R.string.achievement_0d)                                                                                       ,5, false, 0 ,   0, 0));
        // From here, each question-count tier has four entries with minimum grades 70, 80, 90 and
        // 100, titled with the letters D, C, B and A. In the resource strings, ';' is replaced by
        // the grade letter or number and ',' by the question count. The 5-question tier uses ids 1
        // to 4, then tiers of 10, 20 and so on up to 100 use ids 5 to 44, four ids per tier.
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro1)     , Questionizer.app.getResources().getString(R.string.novice).replace(";","D")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","5")                              ,5, false, 1 ,   5, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro2)     , Questionizer.app.getResources().getString(R.string.novice).replace(";","C")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","5")                              ,5, false, 2 ,   5, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro3)     , Questionizer.app.getResources().getString(R.string.novice).replace(";","B")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","5")                              ,5, false, 3 ,   5, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro4)     , Questionizer.app.getResources().getString(R.string.novice).replace(";","A")           , Questionizer.app.getResources().getString(R.string.get100).replace(",","5")                                                  ,5, false, 4 ,   5, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro5)     , Questionizer.app.getResources().getString(R.string.beginner).replace(";","D")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","10")                             ,5, false, 5 ,  10, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro6)     , Questionizer.app.getResources().getString(R.string.beginner).replace(";","C")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","10")                             ,5, false, 6 ,  10, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro7)     , Questionizer.app.getResources().getString(R.string.beginner).replace(";","B")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","10")                             ,5, false, 7 ,  10, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro8)     , Questionizer.app.getResources().getString(R.string.beginner).replace(";","A")         , Questionizer.app.getResources().getString(R.string.get100).replace(",","10")                                                 ,5, false, 8 ,  10, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro9)     , Questionizer.app.getResources().getString(R.string.very_low).replace(";","D")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","20")                             ,5, false, 9 ,  20, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro10)    , Questionizer.app.getResources().getString(R.string.very_low).replace(";","C")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","20")                             ,5, false, 10,  20, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro11)    , Questionizer.app.getResources().getString(R.string.very_low).replace(";","B")         , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","20")                             ,5, false, 11,  20, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro12)    , Questionizer.app.getResources().getString(R.string.very_low).replace(";","A")         , Questionizer.app.getResources().getString(R.string.get100).replace(",","20")                                                 ,5, false, 12,  20, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro13)    , Questionizer.app.getResources().getString(R.string.low).replace(";","D")              , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","30")                             ,5, false, 13,  30, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro14)    , Questionizer.app.getResources().getString(R.string.low).replace(";","C")              , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","30")                             ,5, false, 14,  30, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro15)    , Questionizer.app.getResources().getString(R.string.low).replace(";","B")              , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","30")                             ,5, false, 15,  30, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro16)    , Questionizer.app.getResources().getString(R.string.low).replace(";","A")              , Questionizer.app.getResources().getString(R.string.get100).replace(",","30")                                                 ,5, false, 16,  30, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro17)    , Questionizer.app.getResources().getString(R.string.responder).replace(";","D")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","40")                             ,5, false, 17,  40, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro18)    , Questionizer.app.getResources().getString(R.string.responder).replace(";","C")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","40")                             ,5, false, 18,  40, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro19)    , Questionizer.app.getResources().getString(R.string.responder).replace(";","B")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","40")                             ,5, false, 19,  40, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro20)    , Questionizer.app.getResources().getString(R.string.responder).replace(";","A")        , Questionizer.app.getResources().getString(R.string.get100).replace(",","40")                                                 ,5, false, 20,  40, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro21)    , Questionizer.app.getResources().getString(R.string.intermediate).replace(";","D")     , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","50")                             ,5, false, 21,  50, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro22)    , Questionizer.app.getResources().getString(R.string.intermediate).replace(";","C")     , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","50")                             ,5, false, 22,  50, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro23)    , Questionizer.app.getResources().getString(R.string.intermediate).replace(";","B")     , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","50")                             ,5, false, 23,  50, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro24)    , Questionizer.app.getResources().getString(R.string.intermediate).replace(";","A")     , Questionizer.app.getResources().getString(R.string.get100).replace(",","50")                                                 ,5, false, 24,  50, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro25)    , Questionizer.app.getResources().getString(R.string.applied).replace(";","D")          , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","60")                             ,5, false, 25,  60, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro26)    , Questionizer.app.getResources().getString(R.string.applied).replace(";","C")          , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","60")                             ,5, false, 26,  60, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro27)    , Questionizer.app.getResources().getString(R.string.applied).replace(";","B")          , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","60")                             ,5, false, 27,  60, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro28)    , Questionizer.app.getResources().getString(R.string.applied).replace(";","A")          , Questionizer.app.getResources().getString(R.string.get100).replace(",","60")                                                 ,5, false, 28,  60, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro29)    , Questionizer.app.getResources().getString(R.string.high).replace(";","D")             , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","70")                             ,5, false, 29,  70, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro30)    , Questionizer.app.getResources().getString(R.string.high).replace(";","C")             , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","70")                             ,5, false, 30,  70, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro31)    , Questionizer.app.getResources().getString(R.string.high).replace(";","B")             , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","70")                             ,5, false, 31,  70, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro32)    , Questionizer.app.getResources().getString(R.string.high).replace(";","A")             , Questionizer.app.getResources().getString(R.string.get100).replace(",","70")                                                 ,5, false, 32,  70, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro33)    , Questionizer.app.getResources().getString(R.string.very_high).replace(";","D")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","80")                             ,5, false, 33,  80, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro34)    , Questionizer.app.getResources().getString(R.string.very_high).replace(";","C")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","80")                             ,5, false, 34,  80, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro35)    , Questionizer.app.getResources().getString(R.string.very_high).replace(";","B")        , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","80")                             ,5, false, 35,  80, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro36)    , Questionizer.app.getResources().getString(R.string.very_high).replace(";","A")        , Questionizer.app.getResources().getString(R.string.get100).replace(",","80")                                                 ,5, false, 36,  80, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro37)    , Questionizer.app.getResources().getString(R.string.expert).replace(";","D")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","90")                             ,5, false, 37,  90, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro38)    , Questionizer.app.getResources().getString(R.string.expert).replace(";","C")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","90")                             ,5, false, 38,  90, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro39)    , Questionizer.app.getResources().getString(R.string.expert).replace(";","B")           , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","90")                             ,5, false, 39,  90, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro40)    , Questionizer.app.getResources().getString(R.string.expert).replace(";","A")           , Questionizer.app.getResources().getString(R.string.get100).replace(",","90")                                                 ,5, false, 40,  90, 100));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro41)    , Questionizer.app.getResources().getString(R.string.elite).replace(";","D")            , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","70").replace(",","100")                            ,5, false, 41,  100, 70));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro42)    , Questionizer.app.getResources().getString(R.string.elite).replace(";","C")            , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","80").replace(",","100")                            ,5, false, 42,  100, 80));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro43)    , Questionizer.app.getResources().getString(R.string.elite).replace(";","B")            , Questionizer.app.getResources().getString(R.string.get_grade).replace(";","90").replace(",","100")                            ,5, false, 43,  100, 90));
        achievements.add(new Achievement(Questionizer.app.getDrawable(R.drawable.logro44)    , Questionizer.app.getResources().getString(R.string.elite).replace(";","A")            , Questionizer.app.getResources().getString(R.string.get100).replace(",","100")                                                ,5, false, 44,  100, 100));
    }

    /**
     * Comprobar si se gana algún logro de todos
     * @param examResult examen completado
     * @param questionsView no se usa
     */
    public void checkAchievements(ExamResult examResult, ArrayList<String> questionsView){
        // With a null result nothing is won, but the file is still saved and the display thread
        // still runs, draining anything already queued.
        if (examResult != null) {
            // Entry 0 needs more than four questions and any grade at all; for example, a
            // 5-question exam with grade 0 wins it.
            if (!achievements.get(0).isWin()) {
                if (examResult.getQuestions() > 4) {
                    achievements.get(0).setWin(true);
                    // Entries are queued in the order they are won, and the display loop shows
                    // them in that same order.
                    synchronized (show) { show.add(achievements.get(0)); }
                }
            }
            // The 5-question tier matches exams of 5 to 9 questions (cant to cant+4). Every grade
            // threshold the result meets is won in the same call: 7 questions at grade 85 wins ids
            // 1 and 2 but not 3 or 4.
            for (int i = 1; i<5; i++) {
                if (examResult.getQuestions() >= achievements.get(i).getCant() && examResult.getQuestions() <= achievements.get(i).getCant()+4) {
                    if (!achievements.get(i).isWin() && examResult.getGrade() >= achievements.get(i).getGrade()) {
                        achievements.get(i).setWin(true);
                        synchronized (show) { show.add(achievements.get(i)); }
                    }
                }
            }
            // The other tiers match cant to cant+9 questions. For example, 23 questions at grade
            // 90 fall in the 20 tier and win ids 9, 10 and 11. An exam of 110 or more questions
            // matches no tier here.
            for (int i = 5; i<45; i++) {
                if (examResult.getQuestions() >= achievements.get(i).getCant() && examResult.getQuestions() <= achievements.get(i).getCant()+9) {
                    if (!achievements.get(i).isWin() && examResult.getGrade() >= achievements.get(i).getGrade()) {
                        achievements.get(i).setWin(true);
                        synchronized (show) { show.add(achievements.get(i)); }
                    }
                }
            }
        }
        // saveAchievements writes on its own thread, so the file may not be updated yet when this
        // method returns.
        saveAchievements();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The server copy is uploaded only when the queue holds something at this
                    // moment, whether from this call or left from an earlier one.
                    if (show.size() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String achievements = "";
                                    for (Achievement achievement : AchievementsManager.this.achievements) {
                                        // Each entry is written as an id,win; pair, for example
                                        // '0,true;1,false;', which is the format
                                        // setAchievementsServer parses.
                                        achievements += achievement.getId() + "," + achievement.isWin() + ";";
                                    }
                                    Manager.getManager().saveAchievementsServer(achievements);
                                } catch (Exception e) {}
                            }
                        }).start();
                    }
                    // Shows one queued achievement at a time. The 2100 ms pause outlasts the 2000
                    // ms after which showAchievement cancels its dialog, so the dialogs do not
                    // overlap.
                    while (true) {
                        Achievement next;
                        synchronized (show) {
                            // The lock covers only the empty check and the removal.
                            // checkAchievements can queue more entries while a dialog is showing,
                            // and this same loop then shows them too.
                            if (show.isEmpty()) break;
                            next = show.remove(0);
                        }
                        // The exam screen is preferred over the main activity as the dialog host.
                        // If neither exists, the entry is still removed from the queue but is
                        // never shown.
                        if (Manager.getManager().getExamView() != null) {
                            showAchievement(next.getLogro(), next.getName(), Manager.getManager().getExamView());
                        } else if (Manager.getManager().getMainActivity() != null) {
                            showAchievement(next.getLogro(), next.getName(), Manager.getManager().getMainActivity());
                        }
                        Thread.sleep(2100);
                    }
                    // The refresh runs only after the queue is empty, so the main screen picks up
                    // the new won flags once every dialog has been shown. Any exception here or
                    // above ends the thread with nothing further done.
                    Manager.getManager().getMainActivity().updateFragment();
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Mostar si se gana algún logro
     */
    public void showAchievement(Drawable logro, String nameAchievement, Context context) {
        try {
                // The view is built on the calling thread, which is a background thread when
                // called from checkAchievements; only creating and showing the dialog are posted
                // to the UI thread. Because setCancelable is false, back presses do not close the
                // dialog, leaving the timed cancel and cancelAchievement to close it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);
                alertDialogBuilder.setCancelable(false);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.item_achievement, null);
                CardView cardview = dialogView.findViewById(R.id.ic_cardview);
                // The card background and text colours come from Manager's current theme at the
                // time of the call.
                cardview.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                ImageView img_logro = dialogView.findViewById(R.id.img_logro);
                img_logro.setImageDrawable(logro);
                // mutate() gives this ImageView its own drawable state, so the colour filter does
                // not change other views that use the same drawable.
                img_logro.getDrawable().mutate().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
                TextView txt_logro = dialogView.findViewById(R.id.txt_logro);
                txt_logro.setTextColor(Manager.getManager().getTema().getTexto());
                txt_logro.setText(nameAchievement);

                alertDialogBuilder.setView(dialogView);
                // Both tasks go through runOnUiThread, and the cancel task is posted 2000 ms after
                // the create task. The UI thread therefore runs the create first, and created[0]
                // is already set when the cancel task reads it.
                final AlertDialog[] created = new AlertDialog[1];
                ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is also stored in the field so that cancelAchievement can
                        // close it before its timer does.
                        alertDialog =  alertDialogBuilder.create();
                        created[0] = alertDialog;
                        Window window = alertDialog.getWindow();
                        WindowManager.LayoutParams wlp = window.getAttributes();
                        // Places the dialog at the top of the screen and clears the flag that
                        // would dim the content behind it.
                        wlp.gravity = Gravity.TOP;
                        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                        window.setAttributes(wlp);
                        cardview.startAnimation(AnimationUtils.loadAnimation(Questionizer.app.getContext(), R.anim.achievement));
                        alertDialog.show();
                        // Sound plays only when the current theme has it turned on, and each
                        // MediaPlayer is released once playback completes.
                        if (Manager.getManager().getTema().isSonido()){
                            MediaPlayer mp = MediaPlayer.create(context, R.raw.logro);
                            mp.start();
                            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.release();
                                }
                            });
                        }
                    }
                });
            // The dialog is cancelled 2000 ms later. The cancel acts on the dialog created by this
            // call.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If the sleep is interrupted or anything else fails here, the cancel is
                        // skipped without notice.
                        Thread.sleep(2000);
                        ((AppCompatActivity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                created[0].cancel();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }).start();
        } catch (Exception e) {

        }
    }

    /**
     * Cancelar dialog por nuevo logro
     */
    public void cancelAchievement() {
        try {
            // Closes only the latest dialog; earlier dialogs still close on their own timers. Does
            // nothing if no dialog was made yet or the latest one is already closed.
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        } catch (Exception e) {}
    }

    /**
     * Guardar logros conseguidos
     */
    public void saveAchievements(){
        // Runs on a new thread, so the method returns before writing finishes, and two quick calls
        // each write on their own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file sits in the app's external files folder and is rewritten from
                    // scratch on each save.
                    String path = Questionizer.app.getContext().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
                    File file = new File(path, "achievements.txt");
                    OutputStreamWriter escritor = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                    for (Achievement a : achievements) {
                        // Only ids 0 to 44 are written, one line per entry, for example '3,true'.
                        if (a.getId() <= 44){
                            escritor.write(a.getId() + "," + a.isWin() + "\n");
                        } else {
                            a.getId();
                        }
                    }
                    // Closing the writer also closes the file stream under it.
                    escritor.flush();
                    escritor.close();
                } catch (Exception e){}
            }
        }).start();

    }

    /**
     * Cargar logros guardados
     */
    public void loadAchievements(){
        // Runs on the calling thread. If no file exists, the list keeps the not-won flags set by
        // listAchievements.
        String path = Questionizer.app.getContext().getApplicationContext().getExternalFilesDir(null).getAbsolutePath();
        File file = new File(path, "achievements.txt");
        if (file.exists()) {
            try {
                FileInputStream flujo_entrada = new FileInputStream(file);
                InputStreamReader lector = new InputStreamReader(flujo_entrada, StandardCharsets.UTF_8);
                BufferedReader buffer_de_entrada = new BufferedReader(lector);

                String linea = buffer_de_entrada.readLine();
                while (linea != null) {
                    String[] campos = linea.split(",");
                    // The id is used directly as the list index, which works because
                    // listAchievements adds ids 0 to 44 in order. Boolean.parseBoolean returns
                    // true only for 'true' in any letter case, so any other second field reads as
                    // not won. A line with no comma or a non-number id throws, which stops
                    // reading, while lines read before it stay applied.
                    if (Integer.parseInt(campos[0])<=44) {
                        achievements.get(Integer.parseInt(campos[0])).setWin(Boolean.parseBoolean(campos[1]));
                    } else {
                        Integer.parseInt(campos[0]);
                    }
                    linea = buffer_de_entrada.readLine();
                }

                buffer_de_entrada.close();
                lector.close();
            } catch (Exception e) {}
        }
    }

    /**
     * Reiniciar logros
     */
    public void logout() {
        // Clears every won flag, then saves the cleared state to the file; the server copy is not
        // changed here.
        for (Achievement a : achievements) {
            a.setWin(false);
            if (a.getId() > 44) {
                a.setCant(0);
            }
        }
        saveAchievements();
    }

    public void setAchievementsServer(String achievements) {
        try {
            // The input uses the same format as the uploaded string, for example
            // '0,true;1,false;'. Pairs that do not have exactly two fields are skipped.
            String[] split = achievements.split(";");
            for (String s : split) {
                String[] achievement = s.split(",");
                if (achievement.length == 2) {
                    // An id outside 0 to 44, or one that is not a number, throws an exception that
                    // stops parsing and skips the refresh and save below. Pairs already applied
                    // stay changed in memory.
                    this.achievements.get(Integer.parseInt(achievement[0])).setWin(Boolean.parseBoolean(achievement[1]));
                }
            }
            // The screen is refreshed first, then the save starts on its own thread.
            Manager.getManager().getMainActivity().updateFragment();
            saveAchievements();
        } catch (Exception e) {}
    }

    /**
     * Uploads the current won flag of every entry on a background thread, in the same id,win;
     * format used after an exam. It does not change any flag.
     */
    public void setLogoutServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String achievements = "";
                    for (Achievement achievement : AchievementsManager.this.achievements) {
                        achievements += achievement.getId() + "," + achievement.isWin() + ";";
                    }
                    // Any failure while building or sending the string is dropped, and nothing is
                    // retried.
                    Manager.getManager().saveAchievementsServer(achievements);
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Returns true only when every entry is won; the first entry not yet won ends the scan with
     * false.
     */
    public boolean checkAll() {
        for (Achievement achievement : achievements) {
            if (!achievement.isWin()) {
                return false;
            }
        }
        return true;
    }
}
