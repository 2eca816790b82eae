/*
 * Shows a professor the results of the exam held in Manager: it fetches every student's attempts
 * from the Firebase Realtime Database, sums them into a summary card, and lists the students in a
 * RecyclerView. getDataProfesor reads "professor_students/<examId>" once. If that read is
 * cancelled, it reads "privado/<examId>" instead, accepting it only when its "pass" matches the
 * exam password. The student list is stored in the Manager singleton, and setData is reached
 * through Manager's reference to this activity, which is set in onCreate and cleared in
 * onBackPressed. On the first call only, categories and questions are read into a temporary
 * Examen, stored with Manager.setTemp, and showIntent is raised. Theme colours are applied by
 * update(), which checkDarkMode calls after reading the system night mode.
 */
package com.renravex.questionizer.ui.tools;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.Intento;
import com.renravex.questionizer.objetos.List_Students;
import com.renravex.questionizer.objetos.Student;
import com.renravex.questionizer.objetos.TemplatePDF;
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.review.AsocieReview;
import com.renravex.questionizer.ui.review.AudioReview;
import com.renravex.questionizer.ui.review.MultipleChoiceReview;
import com.renravex.questionizer.ui.review.OrderReview;
import com.renravex.questionizer.ui.review.SingleChoiceImageReview;
import com.renravex.questionizer.ui.review.SingleChoiceSimpleReview;
import com.renravex.questionizer.ui.review.TrueFalseReview;
import com.renravex.questionizer.ui.review.UniqueSelectionReview;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Keeps view references and flags for a single screen, while the student list and the temporary
 * exam live in the Manager singleton, where other classes can reach them.
 */
public class ResultProfesor extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayoutManager mLayoutManager;
    /**
     * Replaced by a new List_Students adapter on every setData call, so a refresh rebuilds the
     * whole list rather than updating rows.
     */
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<Student> lista;
    private CardView general_card;
    private TextView txt_correctas,txt_incorrectas,txt_grade,lb_datos_generales,lb_correctas,lb_incorrectas,lb_students,lb_grade;
    private ProgressBar progress_correctas,progress_incorrectas,progress_grade;
    /**
     * Taken from Manager in onCreate and used for the toolbar title and the PDF export; the
     * network reads use Manager.getExamenActual() directly instead.
     */
    private Examen exam;
    private AlertDialog alertDialog;
    /**
     * showIntent starts false and becomes true only after a questions callback has stored the
     * temporary exam in Manager.
     */
    private Boolean showIntent=false,mostrar=true;
    /**
     * Guards the category and question download so only the first getDataProfesor call performs
     * it; later refreshes from the menu reload students only.
     */
    private boolean load=true;

    /**
     * Returns false while the question download is pending, if it failed, or if a parse error
     * stopped it; returns true once Manager holds the temporary exam.
     */
    public Boolean getShowIntent() {
        return showIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is inside one try, so an exception at any step skips the remaining
        // steps, including the data load, and shows nothing to the user.
        try{
            super.onCreate(savedInstanceState);
            // The activity registers itself before any data request, because the database
            // callbacks call setData only when Manager.getResultProfesor() is non-null.
            Manager.getManager().setResultProfesor(this);
            setContentView(R.layout.result_profesor);
            // The current exam must already be set in Manager; if it is null, getShowName throws
            // and the catch below skips the rest of onCreate.
            exam =Manager.getManager().getExamenActual();
            //ACTIONBAR
            //Encontrar la toobar
            toolbar = findViewById(R.id.toolbar);
            // The title comes from the exam and is set before setSupportActionBar, so the action
            // bar shows it from the start.
            toolbar.setTitle(exam.getShowName());
            //Colocarla como ActionBar
            setSupportActionBar(toolbar);
            //Activar opción de volver
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);



            // All of these views must exist in result_profesor, otherwise the later setText and
            // setVisibility calls throw inside their catch blocks.
            general_card=findViewById(R.id.general_card);
            lb_datos_generales=findViewById(R.id.lb_datos_generales);
            txt_correctas=findViewById(R.id.txt_correctas);
            txt_incorrectas=findViewById(R.id.txt_incorrectas);
            txt_grade=findViewById(R.id.txt_grade);
            lb_correctas=findViewById(R.id.lb_correctas);
            lb_incorrectas=findViewById(R.id.lb_incorrectas);
            lb_students=findViewById(R.id.lb_students);
            lb_grade=findViewById(R.id.lb_grade);
            progress_correctas=findViewById(R.id.progress_correctas);
            progress_incorrectas=findViewById(R.id.progress_incorrectas);
            progress_grade=findViewById(R.id.progress_grade);
            mRecyclerView = findViewById(R.id.recycler_Datos3);
            //RecyclerView
            mLayoutManager = new LinearLayoutManager(this);
            // A vertical LinearLayoutManager must be attached before setData sets an adapter,
            // otherwise RecyclerView lays out no rows.
            mRecyclerView.setLayoutManager(mLayoutManager);


            //Ocultar datos generales
            general_card.setVisibility(View.INVISIBLE);
            // The summary card and the student count stay invisible until update() runs on the UI
            // thread and shows them after applying the theme colours.
            lb_students.setVisibility(View.INVISIBLE);

            //Asignar especificaciones
            lb_correctas.setText(Questionizer.app.getString(R.string.correct_answers).substring(0,Questionizer.app.getString(R.string.correct_answers).length()-1));

            //Menu contexto
            registerForContextMenu(mRecyclerView);

            // The theme is applied before data loading starts. On Android 10 and later this
            // happens on a background thread, so it may finish after the data arrives.
            checkDarkMode();
            // Starts the asynchronous reads; the counters and list stay empty until a Firebase
            // callback stores students and calls setData.
            getDataProfesor();

        }catch (Exception e){
        }

    }

    /**
     * Rebuilds the list and totals from Manager's student list. Example: two students with
     * cantidad 10 and 5, correctas 7 and 3, and incorrectas 3 and 2 give pruebas 15 and correctas
     * 10. The grade is 10*100/15 = 66 by integer division, and the incorrect bar is 5*100/15 = 33.
     */
    public void setData(){
        try{
            // List_Students is itself the RecyclerView adapter; it receives Manager's list rather
            // than the local field lista.
            List_Students list=new List_Students();
            list.setLista(Manager.getManager().getListaEstudiantes());
            mAdapter=list;
            mRecyclerView.setAdapter(mAdapter);
            // The counters start at zero, so an empty student list shows 0 correct, 0 incorrect
            // and a grade of 0 through the else branch below.
            int correctas=0,incorrectas=0,pruebas=0;
            // The count shown is the number of Student objects in Manager's list, whether or not
            // each has any attempts.
            lb_students.setText(Questionizer.app.getString(R.string.students)+": "+Manager.getManager().getListaEstudiantes().size());
            // Sums each student's own totals; how cantidad, correctas and incorrectas are derived
            // from the attempts is up to Student.
            for (Student s: Manager.getManager().getListaEstudiantes()){
                pruebas+=s.getCantidad();
                correctas+=s.getCorrectas();
                incorrectas+=s.getIncorrectas();
            }
            // Concatenation with an empty string turns the int sums into text for setText; passing
            // a raw int would be read as a resource id.
            txt_correctas.setText(""+correctas);
            txt_incorrectas.setText(""+incorrectas);
            // pruebas is checked before dividing, so zero recorded questions avoid division by
            // zero and every value is reset to 0.
            if (pruebas>0){
                //TextView para nota
                txt_grade.setText(""+(correctas*100)/pruebas);
                progress_correctas.setProgress((correctas*100)/pruebas);
                //Progreso de incorrectas
                progress_incorrectas.setProgress((incorrectas*100)/pruebas);
                //Progreso de nota
                progress_grade.setProgress((correctas*100)/pruebas);
            }else {
                // Resetting every bar here clears values left over from an earlier load when a
                // refresh returns no attempts.
                txt_grade.setText("0");
                progress_correctas.setProgress(0);
                progress_incorrectas.setProgress(0);
                progress_grade.setProgress(0);
            }
        }catch (Exception e){
        }
    }

    /**
     * Posts the theme work to the UI thread, because checkDarkMode may call this from a background
     * thread and views may be changed only on the main thread.
     */
    public void update(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    general_card.setVisibility(View.VISIBLE);
                    lb_students.setVisibility(View.VISIBLE);
                    // Sets the window background to the theme's fondo colour; if general_card
                    // shares this root view, the branch below overrides it.
                    toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
                    // In dark mode the root view gets the principal colour and the card gets the
                    // secondario colour; in light mode both are plain white.
                    if (Manager.getManager().getTema().isDark_mode()){
                        general_card.getRootView().setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        general_card.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                    }else{
                        general_card.getRootView().setBackgroundColor(Color.WHITE);
                        general_card.setCardBackgroundColor(Color.WHITE);
                    }
                    // Toolbar, title and every label take their colours from the same Tema, so a
                    // new colour only needs to be added in Tema.
                    toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                    toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
                    txt_correctas.setTextColor(Manager.getManager().getTema().getTexto());
                    txt_incorrectas.setTextColor(Manager.getManager().getTema().getTexto());
                    txt_grade.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_datos_generales.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_correctas.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_incorrectas.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_grade.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_students.setTextColor(Manager.getManager().getTema().getTexto());
                    // The system bars take the principal colour so they match the toolbar.
                    getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
                    getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

                    // The navigation icon exists only because setDisplayHomeAsUpEnabled(true) ran
                    // in onCreate; the null check covers the case where it did not.
                    Drawable backArrow= toolbar.getNavigationIcon();
                    if(backArrow!=null){
                        // mutate gives this drawable its own state, so the tint does not reach
                        // other places that load the same arrow resource.
                        backArrow.mutate();
                        backArrow.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                    }
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * On Android 10 (Q) and later, reads the system night mode, stores it with Manager.setDark and
     * then applies the theme. On older versions it applies the theme without changing the dark
     * flag.
     */
    public void checkDarkMode(){
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            // The configuration is read on a new thread, and update() then posts the view changes
            // back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The mask leaves only the night bits. UI_MODE_NIGHT_UNDEFINED matches
                        // neither case, so update() is not called and the summary card stays
                        // invisible.
                        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK){
                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                update();
                                break;
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                update();
                                break;
                        }
                    }catch (Exception e){
                    }
                }
            }).start();
        }else{
            update();
        }
    }

    /**
     * Only delegates to the superclass; the menu content is set up in onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    //CREAR MENU CUANDO SE ENLAZA EL XML CORRESPONDIENTE
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu is cleared before inflating, so a repeated call does not add the
        // professor items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_professor);
        //Configuracion
        final LottieAnimationView lottie_config= toolbar.getMenu().findItem(R.id.me_configprofesor).getActionView().findViewById(R.id.watch_animation);
        // Definir la animacion Lottie
        lottie_config.setAnimation(R.raw.config);
        // The "**" key path matches every layer of the animation, so the colour filter below tints
        // the whole icon.
        KeyPath keyPathconfig = new KeyPath("**");
        // SRC mode replaces each drawn pixel's colour with the theme's button colour while the
        // animation's alpha shapes are kept.
        LottieValueCallback callbackLottie = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottie_config.addValueCallback(keyPathconfig, LottieProperty.COLOR_FILTER, callbackLottie);
        // Configurar la animacion
        lottie_config.setProgress(1);
        // Playback speed comes from Manager's animation setting.
        lottie_config.setSpeed(Manager.getManager().getAnimation());
        // Software rendering is forced for this view.
        lottie_config.setRenderMode(RenderMode.SOFTWARE);
        // The settings dialog is opened from the end of the animation, so a tap plays the
        // animation first and the dialog appears only when it finishes.
        lottie_config.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // DialogMainActivity is a singleton; it receives this activity to show the
                // professor dialog, and onDestroy closes it.
                DialogMainActivity.getInstance().showDialogProffesor(ResultProfesor.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A tap only starts the animation; the listener above opens the dialog afterwards.
        lottie_config.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lottie_config.playAnimation();
            }
        });
        // The export icon is mutated before tinting so the shared resource keeps its colours
        // elsewhere.
        Drawable drawable = toolbar.getMenu().findItem(R.id.mp_export).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }
        // The refresh icon is tinted the same way; getDataProfesor tints it again after replacing
        // it.
        drawable = toolbar.getMenu().findItem(R.id.me_update).getIcon();
        if (drawable != null) {
            drawable.mutate();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }
        // Returning true makes the inflated toolbar menu visible.
        return true;
    }

    //MANEJO DE OPCIONES SELECCIONADAS RESPECTO A CADA ITEM DEL MENU
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An unexpected exception while handling any item returns false instead of ending the app.
        try {
            switch (item.getItemId()) {
                // The refresh reloads only the student data, because load is already false after
                // the first call.
                case R.id.me_update: {
                    try {
                        getDataProfesor();
                        // The icon is started as a frame animation after the read is requested;
                        // the Firebase callback arrives later and swaps in the static update
                        // drawable. If the icon is not an AnimationDrawable, the cast throws and
                        // is ignored, and the item is still reported as handled.
                        AnimationDrawable fromAnim = (AnimationDrawable) item.getIcon();
                        fromAnim.start();
                    } catch (Exception e) {
                    }
                    return true;
                }
                case R.id.mp_export: {
                    // Builds the PDF from the exam loaded in onCreate and whatever student list
                    // Manager holds at this moment, which may be an older one if a refresh is
                    // still pending.
                    TemplatePDF pdfTemplate = new TemplatePDF(this);
                    pdfTemplate.writePDF(exam,Manager.getManager().getListaEstudiantes());
                    return true;
                }
                // The Up button reads temp_profesor.txt from the app's external files directory
                // and keeps the last line that parses as an integer. If that value is 0, it asks
                // MainActivity to show an ad. Example: lines "3", "x", "0" give 0, so the ad is
                // shown; "0", "2" give 2, so it is not.
                case android.R.id.home:
                    //Mostrar anuncio si el ultimo valor guardado es 0
                    try {
                        // getExternalFilesDir(null) can return null when shared storage is
                        // unavailable; the resulting exception is caught and the screen still
                        // closes below.
                        File direct = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath());
                        File file = new File(direct, "temp_profesor.txt");
                        if (file.exists()){
                            FileInputStream fileInputStream = new FileInputStream(file);
                            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
                            BufferedReader reader = new BufferedReader(inputStreamReader);
                            String line;
                            // ultimo starts at 0, so a file with no integer lines also leads to
                            // the ad.
                            int ultimo=0;
                            while ((line = reader.readLine()) != null) {
                                try {
                                    // Non-numeric lines throw NumberFormatException, which is
                                    // caught so only that line is skipped and the value read so
                                    // far is kept.
                                    ultimo = Integer.parseInt(line);
                                }catch ( Exception evenMoreIgnore )
                                {
                                }
                            }
                            // The reader is closed only on the normal path; an exception while
                            // reading skips this line.
                            reader.close();
                            if (ultimo==0) {
                                // MainActivity is reached through Manager, so it must still be
                                // registered there; if it is not, the call throws into the catch
                                // and no ad is shown.
                                Manager.getManager().getMainActivity().showAD();
                            }
                        }
                    }catch (Exception e){
                    }
                    // The screen closes whether or not the file existed or could be read.
                    onBackPressed();
                    return true;
            }
            // Items not handled above go to the default handling of the superclass.
            return super.onOptionsItemSelected(item);
        }catch (Exception e){
            return false;
        }

    }

    /**
     * Copies the exam id and password to the clipboard, then shows the same text in a popup.
     * Example: e "Math 1" becomes "Math%201", giving "<exam>: Math%201\n<password>: p" with the
     * localized labels.
     */
    public void showExamData(String e,String p){
        try{
            // Only spaces are encoded; other characters of the id are copied as they are.
            String exam_id = e.replace(" ", "%20");
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip's label is "activity_exam"; the copied text is the localized exam and
            // password labels joined with a newline.
            ClipData clip = ClipData.newPlainText("activity_exam", Questionizer.app.getString(R.string.exam)+": " +exam_id+"\n"+Questionizer.app.getString(R.string.password)+": " +p);
            clipboard.setPrimaryClip(clip);
            // The clipboard is written on the caller's thread, while the popup is posted to the UI
            // thread, so this method can be called from a background callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context vc = ResultProfesor.this;
                    PopupDialogLottie p3 = PopupDialogLottie.getInstance();
                    // Every ';' in the link_exam string is replaced by the exam and password text,
                    // so the message shows exactly what was copied.
                    p3.showMessage(vc,vc.getResources().getString(R.string.information),vc.getString(R.string.link_exam).replace(";",Questionizer.app.getString(R.string.exam)+": " +exam_id+"\n"+Questionizer.app.getString(R.string.password)+": " +p),R.raw.link,vc.getResources().getString(R.string.accept),vc.getResources().getString(R.string.no));
                    p3.buttonCancel(false);
                }
            });
        }catch (Exception ignored){
        }
    }

    //CERRAR LA ACTIVIDAD CUANDO SE PRESIONA NATIVAMENTE EL BOTON BACK
    @Override
    public void onBackPressed() {
        // The superclass finishes the activity; the calls that follow only change the exit
        // animation and clear the shared reference.
        super.onBackPressed();
        // Sets the slide-out animation for the screen being closed.
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
        // Clearing Manager's reference makes any database callback that arrives later skip setData
        // instead of updating views of a closed screen.
        Manager.getManager().setResultProfesor(null);
    }

    /**
     * Starts a one-time read of the student attempts and, on the first call only, the category and
     * question download. Each Firebase callback runs later, so this method returns before any data
     * is stored.
     */
    public void getDataProfesor(){
        try{
            // addListenerForSingleValueEvent reads the node once and does not keep listening, so
            // newer attempts appear only after another refresh.
            Manager.getManager().getDatabase().getReference("professor_students").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try{
                        // Nothing is stored when the node is missing, and the refresh icon is then
                        // not reset either.
                        if (snapshot.exists()){
                            if (snapshot.getValue()!=null){
                                ArrayList<Student> list = new ArrayList<>();
                                //Obtener estudiantes
                                try {
                                    // Each child of "students" is one student. Its children that
                                    // have their own children are attempts, and leaf values such
                                    // as "user" are skipped by the hasChildren check.
                                    for (DataSnapshot dataSnapshot:snapshot.child("students").getChildren()){
                                        ArrayList<Intento> intentos = new ArrayList<>();
                                        for (DataSnapshot dataSnapshot1:dataSnapshot.getChildren()){
                                            if (dataSnapshot1.hasChildren()){
                                                // Missing fields fall back to defaults: cantidad 0,
                                                // correctas 0, tiempo "00:00:00", intento 0 and
                                                // terminado false. Example: {cantidad:10,
                                                // correctas:7} becomes Intento(studentKey,
                                                // attemptKey, 10, 7, "00:00:00", 0, false).
                                                int cantidad=dataSnapshot1.child("cantidad").getValue(Integer.class)!=null?dataSnapshot1.child("cantidad").getValue(Integer.class):0;
                                                int correctas=dataSnapshot1.child("correctas").getValue(Integer.class)!=null?dataSnapshot1.child("correctas").getValue(Integer.class):0;
                                                String tiempo=dataSnapshot1.child("tiempo").getValue(String.class)!=null?dataSnapshot1.child("tiempo").getValue(String.class):"00:00:00";
                                                int intento=dataSnapshot1.child("intento").getValue(Integer.class)!=null?dataSnapshot1.child("intento").getValue(Integer.class):0;
                                                boolean terminado=dataSnapshot1.child("terminado").getValue(Boolean.class)!=null?dataSnapshot1.child("terminado").getValue(Boolean.class):false;
                                                // Each Intento records the student's node key and
                                                // the attempt's node key along with the parsed
                                                // values.
                                                intentos.add(new Intento(dataSnapshot.getKey(),dataSnapshot1.getKey(),cantidad,correctas,tiempo,intento,terminado));
                                            }
                                        }
                                        //Agregar objeto a lista con cedula y  lista de intentos
                                        Student s = new Student(dataSnapshot.child("user").getValue().toString(),intentos);
                                        // If any student lacks a "user" value, toString throws,
                                        // the loop stops, and only the students added before it
                                        // are kept and stored.
                                        list.add(s);
                                    }
                                }catch (Exception e){
                                }
                                // Manager's previous list is replaced even when the new one is
                                // empty, so a refresh never mixes old and new results.
                                Manager.getManager().setListaEstudiantes(list);
                                if (Manager.getManager().getResultProfesor()!=null){
                                    // setData is called through Manager's reference, which is null
                                    // after onBackPressed, so a closed screen is left alone.
                                    Manager.getManager().getResultProfesor().setData();
                                }
                            }
                            //Colorear boton actualizar
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        // The frame animation started by the refresh button is
                                        // replaced by the static update drawable, which then needs
                                        // its own tint because it is a new drawable.
                                        toolbar.getMenu().findItem(R.id.me_update).setIcon(Questionizer.app.getDrawable(R.drawable.update));
                                        Drawable drawable = toolbar.getMenu().findItem(R.id.me_update).getIcon();
                                        if (drawable != null) {
                                            drawable.mutate();
                                            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                                        }
                                    }catch (Exception e){
                                    }
                                }
                            });
                        }
                    }catch (Exception e){
                    }
                }

                // If the read of professor_students is cancelled, the same data is read once from
                // "privado/<examId>".
                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    try{
                        Manager.getManager().getDatabase().getReference("privado").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try {
                                    if (snapshot.getValue() != null) {
                                        // The stored "pass" must equal the current exam's password
                                        // before any students are read; a missing "pass" throws
                                        // and nothing is stored.
                                        if (snapshot.child("pass").getValue().equals(Manager.getManager().getExamenActual().getContrasena())) {
                                            ArrayList<Student> list = new ArrayList<>();
                                            //Obtener estudiantes
                                            try {
                                                // Students and attempts are parsed exactly as in the
                                                // professor_students branch, with the same defaults.
                                                for (DataSnapshot dataSnapshot : snapshot.child("students").getChildren()) {
                                                    ArrayList<Intento> intentos = new ArrayList<>();
                                                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                                        if (dataSnapshot1.hasChildren()) {
                                                            int cantidad = dataSnapshot1.child("cantidad").getValue(Integer.class) != null ? dataSnapshot1.child("cantidad").getValue(Integer.class) : 0;
                                                            int correctas = dataSnapshot1.child("correctas").getValue(Integer.class) != null ? dataSnapshot1.child("correctas").getValue(Integer.class) : 0;
                                                            String tiempo = dataSnapshot1.child("tiempo").getValue(String.class) != null ? dataSnapshot1.child("tiempo").getValue(String.class) : "00:00:00";
                                                            int intento = dataSnapshot1.child("intento").getValue(Integer.class) != null ? dataSnapshot1.child("intento").getValue(Integer.class) : 0;
                                                            boolean terminado = dataSnapshot1.child("terminado").getValue(Boolean.class) != null ? dataSnapshot1.child("terminado").getValue(Boolean.class) : false;
                                                            intentos.add(new Intento(dataSnapshot.getKey(), dataSnapshot1.getKey(), cantidad, correctas, tiempo, intento, terminado));
                                                        }
                                                    }
                                                    //Agregar objeto a lista con cedula y  lista de intentos
                                                    Student s = new Student(dataSnapshot.child("user").getValue().toString(), intentos);
                                                    list.add(s);
                                                }
                                            } catch (Exception e) {
                                            }
                                            // As in the first branch, Manager's list is replaced
                                            // and setData runs only if the screen is still
                                            // registered.
                                            Manager.getManager().setListaEstudiantes(list);
                                            if (Manager.getManager().getResultProfesor() != null) {
                                                Manager.getManager().getResultProfesor().setData();
                                            }

                                        }
                                    }
                                    //Colorear boton actualizar
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refresh icon is reset even when the password did
                                            // not match, as long as no exception occurred before
                                            // this point.
                                            try{
                                                toolbar.getMenu().findItem(R.id.me_update).setIcon(Questionizer.app.getDrawable(R.drawable.update));
                                                Drawable drawable = toolbar.getMenu().findItem(R.id.me_update).getIcon();
                                                if (drawable != null) {
                                                    drawable.mutate();
                                                    drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                                                }
                                            }catch (Exception e){
                                            }
                                        }
                                    });
                                }catch (Exception e){
                                }
                            }

                            // If this second read is also cancelled, no message is shown and the
                            // refresh icon keeps its current state.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                    }catch (Exception e){
                    }
                }
            });
        }catch (Exception e){
        }
        //Extraer preguntas de examen
        if (load){
            // The flag is cleared before the request, so a failed question download is not retried
            // by later refreshes.
            load=false;
            try{
                // temp collects categories and questions across the nested callbacks and is given
                // to Manager only after the questions have been parsed.
                Examen temp = new Examen("temp",true,true,false);
                // Categories are read first, and the questions read is started from inside their
                // callback, so categories are added to temp before any question.
                Manager.getManager().getDatabase().getReference().child("professor_questions").child(Manager.getManager().getExamenActual().getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        //Categorias
                        if (snapshot.getValue()!=null){
                            for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                Categoria categoria = new Categoria(dataSnapshot.child("name").getValue().toString());
                                // The loop assumes each category node holds "name" plus answer0 to
                                // answerN. Example: name, answer0 and answer1 give a child count
                                // of 3, so i reads answer0 and answer1.
                                for (int i=0;i<(dataSnapshot.getChildrenCount()-1);i++){
                                    categoria.add(dataSnapshot.child("answer"+i).getValue().toString());
                                }
                            //Agregar
                            temp.addCategoria(categoria);
                            }
                        }
                        //Preguntas
                        Manager.getManager().getDatabase().getReference().child("professor_questions").child(Manager.getManager().getExamenActual().getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                            // Parses each question node into the review class selected by its
                            // "type" value and adds it to temp.
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                try{
                                    // When professor_questions holds no questions, categories and
                                    // questions are read from "privado/<examId>" instead. Any
                                    // categories already added from professor_questions stay in
                                    // temp.
                                    if (snapshot.getValue()!=null){
                                        for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                            // Types 0 to 7 map to the review classes below; any
                                            // other value matches no case and the question is
                                            // skipped. A missing or non-numeric field throws and
                                            // ends the parse, so temp is not stored and showIntent
                                            // stays false.
                                            int tipo = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                                            switch (tipo) {
                                                case 0: {
                                                    // Type 0 reads the category index "cat" and the
                                                    // answer index "answer" as integers.
                                                    UniqueSelectionReview review = new UniqueSelectionReview(dataSnapshot.child("question").getValue().toString(),Integer.parseInt(dataSnapshot.child("cat").getValue().toString()),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                    // Each review keeps its database key as its id.
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 1: {
                                                    // Type 1 uses Boolean.parseBoolean, so any "correct"
                                                    // value other than "true" in any letter case counts
                                                    // as false.
                                                    TrueFalseReview review = new TrueFalseReview(dataSnapshot.child("question").getValue().toString(),Boolean.parseBoolean(dataSnapshot.child("correct").getValue().toString()));
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 2: {
                                                    // Type 2 passes the "answers" and "corrects" values
                                                    // to the review as raw strings; splitting them is
                                                    // left to MultipleChoiceReview.
                                                    MultipleChoiceReview review = new MultipleChoiceReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("answers").getValue().toString(), dataSnapshot.child("corrects").getValue().toString());
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 3: {
                                                    // Type 3 reads "options" and "answers" as strings.
                                                    AsocieReview review = new AsocieReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("options").getValue().toString(), dataSnapshot.child("answers").getValue().toString());
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 4: {
                                                    // Type 4 needs only the question and its "answers"
                                                    // string.
                                                    OrderReview review = new OrderReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("answers").getValue().toString());
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 5: {
                                                    // Type 5 adds an "image" value to the answers and
                                                    // the answer index.
                                                    SingleChoiceImageReview review = new SingleChoiceImageReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),dataSnapshot.child("image").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 6: {
                                                    // Type 6 adds an "audio" value to the answers and
                                                    // the answer index.
                                                    AudioReview review = new AudioReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),dataSnapshot.child("audio").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                                case 7: {
                                                    // Type 7 has answers and an answer index but no
                                                    // media.
                                                    SingleChoiceSimpleReview review = new SingleChoiceSimpleReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                    review.setId(dataSnapshot.getKey());
                                                    temp.addPregunta(review);
                                                    break;
                                                }
                                            }
                                        }
                                        // temp is stored before showIntent is raised, so anything
                                        // that sees the flag as true finds the exam in Manager.
                                        Manager.getManager().setTemp(temp);
                                        showIntent=true;
                                    }else {
                                        // Fallback read of the categories under "privado", with
                                        // the same node layout as above.
                                        Manager.getManager().getDatabase().getReference().child("privado").child(Manager.getManager().getExamenActual().getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                //Categorias
                                                if (snapshot.getValue()!=null){
                                                    for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                                        Categoria categoria = new Categoria(dataSnapshot.child("name").getValue().toString());
                                                        // The same count rule applies as in the first
                                                        // branch: every child except "name" is read as
                                                        // answer0, answer1 and so on.
                                                        for (int i=0;i<(dataSnapshot.getChildrenCount()-1);i++){
                                                            categoria.add(dataSnapshot.child("answer"+i).getValue().toString());
                                                        }
                                                        //Agregar
                                                        temp.addCategoria(categoria);
                                                    }
                                                }
                                                //Preguntas
                                                Manager.getManager().getDatabase().getReference().child("privado").child(Manager.getManager().getExamenActual().getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                                                    // Parses the "privado" questions with the same type
                                                    // mapping as the professor_questions branch.
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        try{
                                                            if (snapshot.getValue()!=null){
                                                                for (DataSnapshot dataSnapshot:snapshot.getChildren()){
                                                                    // The type switch matches the first branch case by
                                                                    // case; a change to one copy must also be made in
                                                                    // the other.
                                                                    int tipo = Integer.parseInt(dataSnapshot.child("type").getValue().toString());
                                                                    switch (tipo) {
                                                                        case 0: {
                                                                            UniqueSelectionReview review = new UniqueSelectionReview(dataSnapshot.child("question").getValue().toString(),Integer.parseInt(dataSnapshot.child("cat").getValue().toString()),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 1: {
                                                                            TrueFalseReview review = new TrueFalseReview(dataSnapshot.child("question").getValue().toString(), Boolean.parseBoolean(dataSnapshot.child("correct").getValue().toString()));
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 2: {
                                                                            MultipleChoiceReview review = new MultipleChoiceReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("answers").getValue().toString(), dataSnapshot.child("corrects").getValue().toString());
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 3: {
                                                                            AsocieReview review = new AsocieReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("options").getValue().toString(), dataSnapshot.child("answers").getValue().toString());
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 4: {
                                                                            OrderReview review = new OrderReview(dataSnapshot.child("question").getValue().toString(), dataSnapshot.child("answers").getValue().toString());
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 5: {
                                                                            SingleChoiceImageReview review = new SingleChoiceImageReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),dataSnapshot.child("image").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 6: {
                                                                            AudioReview review = new AudioReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),dataSnapshot.child("audio").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                        case 7: {
                                                                            SingleChoiceSimpleReview review = new SingleChoiceSimpleReview(dataSnapshot.child("question").getValue().toString(),dataSnapshot.child("answers").getValue().toString(),Integer.parseInt(dataSnapshot.child("answer").getValue().toString()));
                                                                            review.setId(dataSnapshot.getKey());
                                                                            temp.addPregunta(review);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // In this branch temp is stored and showIntent
                                                            // raised even when no questions exist, so the exam
                                                            // can end up with categories only or be empty.
                                                            Manager.getManager().setTemp(temp);
                                                            showIntent=true;
                                                        }catch (Exception e){
                                                        }
                                                    }

                                                    // A cancelled read shows the localized send_fail
                                                    // message in the singleton popup.
                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                        Context vc = ResultProfesor.this;
                                                        PopupDialogLottie p = PopupDialogLottie.getInstance();
                                                        p.showMessage(vc, vc.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, vc.getResources().getString(R.string.accept), vc.getResources().getString(R.string.accept));
                                                        p.buttonAccept(false);
                                                    }
                                                });
                                            }

                                            // The same failure popup is shown when the privado
                                            // categories read is cancelled.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                Context vc = ResultProfesor.this;
                                                PopupDialogLottie p = PopupDialogLottie.getInstance();
                                                p.showMessage(vc, vc.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, vc.getResources().getString(R.string.accept), vc.getResources().getString(R.string.accept));
                                                p.buttonAccept(false);
                                            }
                                        });
                                    }
                                }catch (Exception e){
                                }
                            }

                            // The same failure popup is shown when the professor_questions read is
                            // cancelled.
                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                Context vc = ResultProfesor.this;
                                PopupDialogLottie p = PopupDialogLottie.getInstance();
                                p.showMessage(vc, vc.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, vc.getResources().getString(R.string.accept), vc.getResources().getString(R.string.accept));
                                p.buttonAccept(false);
                            }
                        });
                    }

                    // The same failure popup is shown when the first categories read is cancelled;
                    // the questions are then not requested at all.
                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        Context vc = ResultProfesor.this;
                        PopupDialogLottie p = PopupDialogLottie.getInstance();
                        p.showMessage(vc, vc.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, vc.getResources().getString(R.string.accept), vc.getResources().getString(R.string.accept));
                        p.buttonAccept(false);
                    }
                });
            }catch (Exception e){
            }
        }
    }

    /**
     * Opens the given intent and sets the slide-in animation. overridePendingTransition must run
     * right after startActivity for the animation to apply to that launch.
     */
    public void transition(Intent i) {
        startActivity(i);
        overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
    }

    /**
     * Closes the three singleton dialogs, which may have been shown with this activity as their
     * context, and drops the temporary exam from Manager.
     */
    @Override
    protected void onDestroy() {
        PopupDialogLottie p3 = PopupDialogLottie.getInstance();
        p3.close();
        HelpTypeDialog helpTypeDialog = HelpTypeDialog.getInstance();
        helpTypeDialog.close();
        DialogMainActivity DMA = DialogMainActivity.getInstance();
        DMA.close();
        // The temporary exam is cleared when this screen is destroyed, so a later ResultProfesor
        // downloads its own questions again.
        Manager.getManager().setTemp(null);
        super.onDestroy();
    }
}
