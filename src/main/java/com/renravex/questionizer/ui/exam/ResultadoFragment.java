/*
 * Shows the result of a finished exam and lets the user leave or share it. All shared state comes
 * from the Manager singleton: the running ExamView, the current exam, the theme and MainActivity.
 * onCreateView builds a hidden result card and starts the Resultado thread. That thread waits
 * until ExamView has revised `amount` questions, stops the timer, and asks MainActivity to show an
 * ad, polling until it reports the result may be shown. It then reveals the card on the UI thread,
 * animates the score, plays a sound, checks achievements and saves a Registro. The exit button may
 * save the exam before finishing the activity, and the send button shares a screenshot.
 */
package com.renravex.questionizer.ui.exam;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.ExamResult;
import com.renravex.questionizer.objetos.Registro;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

public class ResultadoFragment extends Fragment {
    /**
     * tiempo is the difficulty index (0 to 4) and amount is the number of questions the result
     * waits for. puntuacion is the count of correct answers read from ExamView, and resultado is
     * that count as an integer percentage of amount. examen holds the exam id read from ExamView.
     */
    private int examen, tiempo, amount, puntuacion, resultado;
    private TextView numero, lb_exam, txt_exam, lb_difficult, txt_difficult, lb_corrects, txt_correct,
            lb_incorrects, txt_total, txt_correo;
    private Button bt_salir;
    private ProgressBar pb_preguntas, pb_corrects, pb_incorrects;
    /**
     * Runs Resultado. onDestroy and onDestroyView interrupt it, which ends its polling loops.
     */
    private Thread hilo;
    private CardView cardView;
    private ImageView send;
    /**
     * Localized difficulty label, shown on the card and reused in the screenshot file name, the
     * share text and the saved Registro.
     */
    private String time;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. On that
     * path time, amount and tiempo are restored from the saved state.
     */
    public ResultadoFragment(){

    }

    /**
     * The label is read through ExamView's resources, so Manager must already hold the ExamView
     * when this runs. A tiempo outside 0 to 4 matches no case and leaves time null.
     */
    public ResultadoFragment(int tiempo, int amount){
        this.amount = amount;
        this.tiempo = tiempo;

        switch (tiempo) {
            case 0: time = Manager.getManager().getExamView().getResources().getString(R.string.no_time); break;
            case 1: time = Manager.getManager().getExamView().getResources().getString(R.string.easy); break;
            case 2: time = Manager.getManager().getExamView().getResources().getString(R.string.middle); break;
            case 3: time = Manager.getManager().getExamView().getResources().getString(R.string.difficult); break;
            case 4: time = Manager.getManager().getExamView().getResources().getString(R.string.verydifficult); break;
        }
    }

    /**
     * Guarda la dificultad del examen para restaurarla al recrear la vista.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys must match the ones read back in onCreateView.
        outState.putString("time", time);
        // amount and tiempo are saved beside the label, so a recreated fragment still knows how
        // many questions to wait for and which difficulty to report.
        outState.putInt("amount", amount);
        outState.putInt("tiempo", tiempo);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Restaura el estado del examen.
        if (savedInstanceState != null){
            // time has no fallback, so a bundle without the key yields null. amount and tiempo
            // fall back to their current field values.
            time = savedInstanceState.getString("time");
            amount = savedInstanceState.getInt("amount", amount);
            tiempo = savedInstanceState.getInt("tiempo", tiempo);
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_resultado, container, false);

        bt_salir = root.findViewById(R.id.bt_salir);
        bt_salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Actualiza y guarda el examen si la cantidad de preguntas supera cuatro.
                if (Manager.getManager().getExamView().getAmount() > 4){
                    // Only runs when ExamView's own amount is above four; with four or fewer
                    // questions nothing is saved. It re-selects the current exam by its index, so
                    // setRealizedAdd, saveExamen and updateExamPosition all act on that same
                    // object, in that order.
                    Manager.getManager().setExamenActual(Manager.getManager().getExamenActualNumber());
                    Manager.getManager().getExamenActual().setRealizedAdd();
                    new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), false);
                    Manager.getManager().updateExamPosition(Manager.getManager().getExamenActualNumber());
                }
                // Finishing the exam activity also tears down this fragment, which interrupts hilo
                // through onDestroyView and onDestroy.
                Manager.getManager().getExamView().finish();
            }
        });

        cardView = root.findViewById(R.id.card_resultado);
        // The card and every field below start INVISIBLE. Only Resultado makes them visible, after
        // the review is complete and the ad has been closed.
        cardView.setVisibility(View.INVISIBLE);

        send = root.findViewById(R.id.bt_send);
        // mutate gives this ImageView its own drawable copy, so the tint does not spread to other
        // views sharing the same resource.
        send.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takeScreenshot();
            }
        });

        //Colorea el botón de salir según el tema y oculta los botones.
        if (Manager.getManager().getTema().isDark_mode()){
            // In dark mode the background takes the secondary color and the text takes the button
            // color. In light mode the background takes the button color and the text takes the
            // text color. SRC replaces the background's pixels with the solid color.
            bt_salir.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(
                    Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_salir.setTextColor(Manager.getManager().getTema().getBotones());
        }else{
            bt_salir.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(
                    Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_salir.setTextColor(Manager.getManager().getTema().getTexto());
        }
        bt_salir.setVisibility(View.INVISIBLE);
        send.setVisibility(View.INVISIBLE);

        // Read once at view creation from the running ExamView.
        examen = Manager.getManager().getExamView().getExamenId();

        numero = root.findViewById(R.id.txt_resultadofinal);
        txt_exam = root.findViewById(R.id.txt_exam);
        lb_exam = root.findViewById(R.id.lb_exam);
        lb_difficult = root.findViewById(R.id.lb_difficult);
        txt_difficult = root.findViewById(R.id.txt_difficult);
        lb_corrects = root.findViewById(R.id.lb_corrects);
        lb_incorrects = root.findViewById(R.id.lb_incorrects);
        txt_correct = root.findViewById(R.id.txt_correct);
        txt_total = root.findViewById(R.id.txt_total);
        txt_correo = root.findViewById(R.id.txt_correo);
        txt_exam.setVisibility(View.INVISIBLE);
        lb_exam.setVisibility(View.INVISIBLE);
        lb_difficult.setVisibility(View.INVISIBLE);
        txt_difficult.setVisibility(View.INVISIBLE);
        lb_corrects.setVisibility(View.INVISIBLE);
        lb_incorrects.setVisibility(View.INVISIBLE);
        txt_correct.setVisibility(View.INVISIBLE);
        txt_total.setVisibility(View.INVISIBLE);
        txt_correo.setVisibility(View.INVISIBLE);

        //Setea los colores del tema.
        lb_exam.setTextColor(Manager.getManager().getTema().getTexto());
        lb_difficult.setTextColor(Manager.getManager().getTema().getTexto());
        txt_difficult.setTextColor(Manager.getManager().getTema().getTexto());
        lb_corrects.setTextColor(Manager.getManager().getTema().getTexto());
        lb_incorrects.setTextColor(Manager.getManager().getTema().getTexto());
        numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_exam.setTextColor(Manager.getManager().getTema().getTexto());
        txt_correct.setTextColor(Manager.getManager().getTema().getTexto());
        txt_total.setTextColor(Manager.getManager().getTema().getTexto());
        txt_correo.setTextColor(Manager.getManager().getTema().getTexto());

        pb_preguntas = root.findViewById(R.id.pb_preguntas);
        pb_corrects = root.findViewById(R.id.pb_corrects);
        pb_incorrects = root.findViewById(R.id.pb_incorrects);
        pb_corrects.setVisibility(View.INVISIBLE);
        pb_incorrects.setVisibility(View.INVISIBLE);
        pb_preguntas.setVisibility(View.INVISIBLE);

        // Outside dark mode the card keeps its layout color for now. setSonido later overrides it
        // in both modes with the correct or incorrect color.
        if (Manager.getManager().getTema().isDark_mode()){
            cardView.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }

        //Espera a que se revisen todas las preguntas para calcular el resultado.
        hilo = new Thread(new Resultado());
        // A new thread is started each time the view is created.
        hilo.start();


        return root;
    }

    /**
     * Reproduce el sonido correspondiente por el resultado y setea el color de la CardView.
     * @param result Resultado final del examen.
     */
    public void setSonido(int result) {
        //Reprodución del sonido si las preferencias lo permiten.
        if (Manager.getManager().getTema().isSonido()){
            MediaPlayer mp;
            // Thresholds on the percentage: exactly 100 plays sonido100, 65 to 99 sonido65, 50 to
            // 64 sonido50, 20 to 49 sonido20, and 1 to 19 sonido1; anything else, such as 0, plays
            // sonido0. Only 65 and above turns the card to the correct color. For example, 70
            // plays sonido65 with the correct color, and 55 plays sonido50 with the incorrect
            // color. The card is recolored through runOnUiThread because this method is called
            // from worker threads.
            if (result == 100){
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido100);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    }
                });
            }else if (result >= 65){
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido65);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    }
                });
            }else if(result >= 50){
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido50);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else if (result >= 20){
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido20);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else if (result >= 1){
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido1);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else{
                mp = MediaPlayer.create(Manager.getManager().getExamView(), R.raw.sonido0);
                mp.start();
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }
            // Attached after whichever branch created mp, so each player is released once its clip
            // ends.
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
        }else{
            //Setea solo el color si el sonido no está activado en las opciones.
            if (result == 100){
                // Same thresholds as the sound branch, applied only to the card color: 65 and
                // above is correct, everything lower is incorrect.
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    }
                });
            }else if (result >= 65){
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                    }
                });
            }else if(result >= 50){
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else if (result >= 20){
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else if (result >= 1){
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }else{
                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardView.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
                    }
                });
            }
        }
    }

    /**
     * Cuando destruye el fragmento termina con todos los hilos activos.
     */
    @Override
    public void onDestroy() {
        // Resultado's sleep calls catch the interrupt and return, so the thread stops before
        // touching views that are gone.
        if (hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        super.onDestroy();
    }

    /**
     * Cuando destruye el fragmento termina con todos los hilos activos.
     */
    @Override
    public void onDestroyView() {
        // Also done here because the view can be destroyed while the fragment instance lives on,
        // and the thread only holds references to views.
        if (hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        super.onDestroyView();
    }

    /**
     * Cuando el usuario pulsa sobre la imagen de send se realiza una captura de pantalla y esta se comparte.
     */
    private void takeScreenshot() {
        // Any failure leaves the method silently with no share: no signed-in user, a missing
        // external files directory or temp folder, or an I/O error. Examples include a null user
        // or a missing external files directory, both of which surface as exceptions.
        try {
            // image naming and path to save
            Date now = new Date();
            // hh is the 12-hour field, so the stamp carries no AM/PM marker.
            CharSequence stamp = DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

            // create bitmap screen capture
            File imageFile = new File(Manager.getManager().getMainActivity().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/" + Questionizer.app.getmAuth().getCurrentUser().getEmail() + "_" + time + "_" + stamp + ".jpg");

            // The capture is of ExamView's whole window, not just this fragment. The drawing cache
            // is enabled only long enough to copy it into a new bitmap.
            View v1 = Manager.getManager().getExamView().getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            // The file is named <external files dir>/temp/<user email>_<time>_<stamp>.jpg.
            // FileOutputStream needs the temp folder to exist already.
            FileOutputStream fos = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting the compress call accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            if (imageFile.exists()) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws and the catch below ends the method.
                Uri uri = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider", imageFile);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, Manager.getManager().getExamView().getResources().getString(R.string.app_name));
                shareIntent.putExtra(Intent.EXTRA_TEXT, Manager.getManager().getExamenActual().getShowName() + "_" + time);
                // The grant flags let the receiving app open the content URI without holding
                // storage permission itself.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                shareIntent.setData(uri);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.setType("image/jpg");
                // The chooser-less ACTION_SEND is started from ExamView, the activity that owns
                // the captured window.
                Manager.getManager().getExamView().startActivity(shareIntent);

            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs the result sequence off the UI thread. It waits for the review, then for the ad, then
     * posts one UI block that fills the card and starts the animation threads. Any exception in
     * the waiting part ends the run silently.
     */
    public class Resultado implements Runnable {

        @Override
        public void run() {
            try {
                // Polls every 50 ms until ExamView's revised count reaches amount, or until
                // ExamView is cleared from Manager. An interrupt during the sleep ends the thread
                // without showing anything.
                while (Manager.getManager().getExamView() != null && Manager.getManager().getExamView().getRevisar() < amount) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception e) {
                        return;
                    }
                }
                // Stops the exam timer once every question has been revised, before the ad is
                // requested.
                Manager.getManager().getExamView().timerStop();

                // showAD runs on MainActivity's UI thread, and any exception it throws is
                // swallowed, so the flow continues to the wait below.
                if (Manager.getManager().getExamView() != null) {
                    //Muestra el anuncio.
                    Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Manager.getManager().getMainActivity().showAD();
                            }
                            catch (Exception e){}
                        }
                    });

                    //Espera a que se cierre el anuncio.
                    while (!Manager.getManager().getMainActivity().isShowResult()){
                        // Waits in 50 ms steps until MainActivity reports that the result may be
                        // shown, meaning the ad has finished or was skipped. An interrupt here
                        // returns before the card is revealed.
                        try {Thread.sleep(50);} catch (Exception e){return;}
                    }

                    if (Manager.getManager().getExamView() != null) {
                        // ExamView is checked again because it may have been cleared while the ad
                        // was showing.
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Pon visibles los botones y campos tras la revisión del examen.
                                cardView.setVisibility(View.VISIBLE);
                                bt_salir.setVisibility(View.VISIBLE);
                                txt_exam.setVisibility(View.VISIBLE);
                                pb_preguntas.setVisibility(View.VISIBLE);
                                send.setVisibility(View.VISIBLE);
                                txt_correct.setVisibility(View.VISIBLE);
                                txt_total.setVisibility(View.VISIBLE);
                                txt_correo.setVisibility(View.VISIBLE);
                                lb_exam.setVisibility(View.VISIBLE);
                                lb_difficult.setVisibility(View.VISIBLE);
                                txt_difficult.setVisibility(View.VISIBLE);
                                lb_corrects.setVisibility(View.VISIBLE);
                                lb_incorrects.setVisibility(View.VISIBLE);
                                pb_corrects.setVisibility(View.VISIBLE);
                                pb_incorrects.setVisibility(View.VISIBLE);
                                //Muestra el resultado mediante una animación.
                                puntuacion = Manager.getManager().getExamView().getPuntuacion();
                                // Integer division truncates. For example, 7 correct out of amount
                                // 9 gives 700 / 9 = 77.
                                resultado = (puntuacion * 100) / amount;

                                txt_exam.setText(Manager.getManager().getExamenActual().getShowName());
                                txt_difficult.setText(time);

                                //Animación según el tipo de calificación.
                                if (!Manager.getManager().getTema().isGrade()) {
                                    // Percentage mode counts from 0 up to resultado, posting one
                                    // UI update every 7 ms. For 77 that is 78 updates, about half
                                    // a second. setSonido is called only after the loop, so the
                                    // sound and the card color follow the count.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The bound is inclusive, so the last value shown
                                            // equals resultado.
                                            for (int i = 0; i <= resultado; i++) {
                                                final int res = i;
                                                Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        numero.setText(res + "");
                                                        pb_preguntas.setProgress(res);
                                                    }
                                                });
                                                try {
                                                    Thread.sleep(7);
                                                } catch (Exception ex) {
                                                }
                                            }
                                            setSonido(resultado);
                                        }
                                    }).start();
                                } else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Grade mode sets the letter and the progress bar in a
                                            // single UI post, then calls setSonido at once from
                                            // this worker thread.
                                            Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    String nota = "";
                                                    // Letter bands: 90 and above is A, 80 to 89 is B, 70
                                                    // to 79 is C, 60 to 69 is D, and 0 to 59 is F. For
                                                    // example, 77 gives C. A negative value leaves the
                                                    // text empty.
                                                    if (resultado >= 90) {
                                                        nota = "A";
                                                    } else if (resultado >= 80) {
                                                        nota = "B";
                                                    } else if (resultado >= 70) {
                                                        nota = "C";
                                                    } else if (resultado >= 60) {
                                                        nota = "D";
                                                    } else if (resultado >= 0) {
                                                        nota = "F";
                                                    }
                                                    numero.setText(nota + "");
                                                    pb_preguntas.setProgress(resultado);
                                                }
                                            });
                                            setSonido(resultado);
                                        }
                                    }).start();
                                }

                                //Puntuación.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Counts the correct answers from 0 to puntuacion in 20 ms
                                        // steps, alongside the percentage animation. For 7 correct
                                        // that is 8 updates, about 160 ms. The incorrect count,
                                        // amount minus puntuacion, is set directly below without
                                        // animation.
                                        for (int i = 0; i <= puntuacion; i++) {
                                            final int res = i;
                                            Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    txt_correct.setText(res + "");
                                                }
                                            });
                                            try {
                                                Thread.sleep(20);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }
                                }).start();

                                //Incorrectas.
                                txt_total.setText((amount - puntuacion) + "");

                                //Correo.
                                txt_correo.setText(Questionizer.app.getmAuth().getCurrentUser().getEmail());

                                //Comprobación de estadísticas para los logros.
                                Manager.getManager().setView(Manager.getManager().getExamenActual().getNombre());
                                // Achievements are checked with the question count, percentage and
                                // difficulty index, after the current view is set to the exam's
                                // name. The saved Registro then stores the user's email, "<show
                                // name>: <time>", the size of the exam's question list, the
                                // correct count, the percentage and ExamView's elapsed time. The
                                // question total therefore comes from the exam's list, not from
                                // amount.
                                Manager.getManager().getAchievementsManager().checkAchievements(new ExamResult(amount, resultado, tiempo), null);

                                //Registra el resultado.
                                Manager.getManager().saveRegistro(new Registro(Questionizer.app.getmAuth().getCurrentUser().getEmail(),
                                        Manager.getManager().getExamenActual().getShowName() + ": " + time,
                                        (Manager.getManager().getExamenActual().getListaPreguntas().size()) + "",
                                        puntuacion + "", resultado + "", Manager.getManager().getExamView().getTiempo()));
                            }
                        });
                    }
                }
            } catch (Exception e) {}
        }
    }
}
