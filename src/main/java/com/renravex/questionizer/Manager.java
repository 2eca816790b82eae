/*
 * Keeps the app's shared state in one eagerly created instance reached through getManager: the
 * exam list, the exam currently open, the Tema settings, and the activity and screen objects that
 * register themselves through setters. setLogIn must run first, since it creates tema, list_exam
 * and popupMessages and loads the stored exams; setMainActivity then stores the activity and runs
 * the first-start check, and later UI refreshes go through mainActivity. Edits to examenActual are
 * made in memory and written back through SaveLoadExams, while helpers copy, rename, zip and share
 * each exam's "<name>_examen.txt" file under the app's external files directory. Server work goes
 * to a fresh DownloadServerData on each call, and most methods catch every exception and return
 * quietly.
 */
package com.renravex.questionizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.firebase.database.FirebaseDatabase;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_MyExams;
import com.renravex.questionizer.objetos.List_Server;
import com.renravex.questionizer.objetos.Pais;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.Registro;
import com.renravex.questionizer.objetos.Student;
import com.renravex.questionizer.objetos.Tema;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.ui.ConsentimientoEEE;
import com.renravex.questionizer.ui.MainActivity;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.exam.Exam;
import com.renravex.questionizer.ui.review.ReviewView;
import com.renravex.questionizer.ui.tools.AddForm;
import com.renravex.questionizer.ui.tools.AddQuestion;
import com.renravex.questionizer.ui.tools.EditExam;
import com.renravex.questionizer.ui.tools.HistoryView;
import com.renravex.questionizer.ui.tools.RecordView;
import com.renravex.questionizer.ui.tools.ResultProfesor;
import com.renravex.questionizer.ui.tools.ServerDownload;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Manager {
    /**
     * Built when the class loads, so getManager never returns null; every caller reads and writes
     * these same fields, and apart from saveRegistro no method here takes a lock.
     */
    private static Manager manager = new Manager();
    /**
     * The exam open for editing or taking. addAnswer, removeQuestion, removeAnswer,
     * preguntasAleatorio and renameExam read it without a null check, so one of the
     * setExamenActual overloads must have run first.
     */
    private Examen examenActual;
    /**
     * User settings object; isSonido and the sound, dark mode and notification setters all
     * delegate to it. It is null until setLogIn or setNewTema creates one, so those calls throw
     * before then.
     */
    private Tema tema;
    /**
     * Release notes returned by getInfo_version: an English block and a Spanish block, each
     * starting with its language code on its own line ("en", "es"), with a blank line between
     * them.
     */
    private String info_version="en\n" +
            "Version: 1.0.45\n" +
            "-Graphic optimizations.\n" +
            "-Add list of questions and answers from a txt.\n" +
            "-Testing exams on a server.\n"+"\n"+

            "es\n" +
            "Versión: 1.0.45\n" +
            "-Optimizaciones Gráficas.\n" +
            "-Agregar lista de preguntas y respuestas desde un txt.\n" +
            "-Probando exámenes en un servidor.\n\n";

    /**
     * Screen and view references; each getter returns whatever was last set through its setter, or
     * null if nothing has been set yet.
     */
    private ReviewView review;
    private ArrayList<Examen> list_exam;
    private AddQuestion addQuestion;
    private EditExam editExam;
    private MainActivity mainActivity;
    private String token;
    private PopupMessages popupMessages;
    private HistoryView historyView;
    private AddForm addForm;
    private RecordView recordView;
    private ServerDownload serverDownload;
    /**
     * Index into list_exam of the open exam; -1 until setExamenActual(int) runs.
     * setExamenActual(Examen) leaves it unchanged, so after that call it can name a different exam
     * than examenActual.
     */
    private int examenActualNumber=-1;
    private Exam examView;
    private String email;
    private ArrayList<Student> listaEstudiantes;
    private ResultProfesor resultProfesor;
    /**
     * Version label returned by getVersion; it is kept and set separately from the version lines
     * inside info_version.
     */
    private String version=" Version 1.4.0";
    private AchievementsManager achievementsManager;
    private FirebaseDatabase database;
    private int valor_user_server=1;
    private int animation=5;
    /**
     * Chunk size in bytes for zip: both the read array and the BufferedInputStream use it, so each
     * read copies at most this many bytes.
     */
    private final static int BUFFER = 80000;
    /**
     * One adapter instance reused for the manager's whole life; getListMyExams points it at the
     * current list_exam each time, and updateExamPosition relies on its positions matching
     * list_exam positions.
     */
    private List_MyExams list_myExams= new List_MyExams();
    /**
     * Spare exam slot read and written only through getTemp and setTemp; nothing else here touches
     * it.
     */
    private Examen temp;

    /**
     * Prepares the manager at start-up or sign-in. popupMessages, list_exam and tema are created
     * before loadExams runs, so the loader sees an empty list and a fresh Tema rather than
     * leftovers from an earlier call.
     */
    public void setLogIn(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // AchievementsManager is built on its own thread, so getAchievementsManager can
                // still return null right after setLogIn returns; nullUser and restartAchievements
                // call it without a check.
                achievementsManager = new AchievementsManager();
            }
        }).start();
        popupMessages = new PopupMessages();
        list_exam =new ArrayList<>();
        tema = new Tema();
        SaveLoadExams save = new SaveLoadExams();
        // Passes the application object as context, so loading does not need mainActivity to be
        // set yet; loadAllData and loadData pass mainActivity instead.
        save.loadExams(false,Questionizer.app);
        // history/ receives the timestamped copies from saveHistoryExamen and temp/ receives the
        // archives from zip; mkdirs also creates missing parents, and both folders are made here
        // so those writers find them in place.
        File folder = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+ "/history/");
        if (!folder.exists()){
            folder.mkdirs();
        }
        File folder2 = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+ "/temp/");
        if (!folder2.exists()){
            folder2.mkdirs();
        }
        // usuarios.txt is removed on every call whenever it exists; nothing else here reads or
        // writes it.
        File usuarios= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"usuarios.txt");
        if (usuarios.exists()){
            usuarios.delete();
        }
    }

    /**
     * Replaces the settings with a fresh Tema, so the sound, dark mode, notification and ads
     * values of the old one are no longer used.
     */
    public void setNewTema(){
        this.tema = new Tema();
    }

    /**
     * Refreshes the reused adapter with the current list_exam object before returning it, so a
     * list replaced by loadAllData, loadData or setList_exam is picked up.
     */
    public List_MyExams getListMyExams() {
        list_myExams.setLista(getManager().getList_examNames());
        return list_myExams;
    }

    /**
     * Re-reads one exam's realized value from storage, loading only its initial data by the
     * adapter's name at posicion, and writes it into both the list_exam entry and the adapter
     * entry at that same index. The redraw is posted with runOnUiThread, so the method can be
     * called from a worker thread; with mainActivity null the data changes but nothing is redrawn.
     * A bad index or failed load throws and is swallowed.
     */
    public void updateExamPosition(int posicion){
        try {
            getManager().getList_examNames().get(posicion).setRealized(new SaveLoadExams().loadExamenInitialData(list_myExams.getExam(posicion).getNombre()).getRealized());
            list_myExams.getExam(posicion).setRealized(getManager().getList_examNames().get(posicion).getRealized());
            if(mainActivity!=null){
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        list_myExams.notifyItemChanged(posicion);
                    }
                });
            }
        }catch (Exception e){
        }
    }


    /**
     * Stores the activity first, then runs the first-start check in bienvenida; any exception
     * there is swallowed, so registering the activity never fails for the caller.
     */
    public void setMainActivity(MainActivity mainActivity) {
        try{
            this.mainActivity = mainActivity;
            bienvenida();
        }catch (Exception e){
        }

    }

    public int getExamenActualNumber() {
        return examenActualNumber;
    }

    /**
     * Deletes the stored file of every exam that has both an id and a user; exams missing either
     * value keep their file. The list is then rebuilt from storage through loadAllData, which
     * needs mainActivity, or the reload throws and is swallowed.
     */
    public void deleteLockExams(){
        try{
            for(Examen item:list_exam){
                if(item.getId()!=null&&item.getUser()!=null){
                    File file= new File(Questionizer.app.getContext().getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),item.getNombre()+"_examen.txt");
                    if(file.exists()){
                        file.delete();
                    }
                }
            }
            getManager().loadAllData();
        }catch (Exception e){
        }
    }

    public int getValor_user_server() {
        return valor_user_server;
    }

    public void setValor_user_server(int valor_user_server) {
        this.valor_user_server = valor_user_server;
    }


    /**
     * Does nothing when pass is null. Otherwise a new account is registered first when create is
     * true, then getAchievementsServer, accessUser and loadExamProfesorList are called in that
     * order on one DownloadServerData object; the first exception stops the calls after it.
     */
    public void setUser(String user,String pass,boolean create){
        if(pass!=null){
            try {
                DownloadServerData downloadServerData=new DownloadServerData();
                if(create){
                    downloadServerData.newUser(user,pass,null);
                }
                downloadServerData.getAchievementsServer(user);
                downloadServerData.accessUser(user);
                downloadServerData.loadExamProfesorList();
            }catch (Exception e){
            }
        }
    }

    public int getAnimation() {
        return animation;
    }

    public void setAnimation(int animation) {
        this.animation = animation;
    }
    public ReviewView getReview() {
        return review;
    }

    public void setReview(ReviewView review) {
        this.review = review;
    }

    public void setAddQuestion(AddQuestion addQuestion) {
        this.addQuestion = addQuestion;
    }

    public AddQuestion getAddQuestion() {
        return addQuestion;
    }

    public Examen getExamenActual() {
        return examenActual;
    }

    public Examen getTemp() {
        return temp;
    }

    public void setTemp(Examen temp) {
        this.temp = temp;
    }

    /**
     * Sets the index first, then loads the whole exam from storage by the name held at that index
     * in list_exam. An out-of-range index throws to the caller, uncaught; if loadExamen throws,
     * examenActualNumber already holds the new index while examenActual keeps the old exam.
     */
    public void setExamenActual(int examenActualNumber) {
        this.examenActualNumber = examenActualNumber;
        this.examenActual = new SaveLoadExams().loadExamen(getList_examNames().get(examenActualNumber).getNombre());
    }

    public HistoryView getHistoryView() {
        return historyView;
    }

    /**
     * Replaces the open exam directly without touching examenActualNumber or storage, so the exam
     * need not be in list_exam.
     */
    public void setExamenActual(Examen examenActual) {
        this.examenActual = examenActual;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public ArrayList<Student> getListaEstudiantes() {
        return listaEstudiantes;
    }

    public void setListaEstudiantes(ArrayList<Student> listaEstudiantes) {
        this.listaEstudiantes = listaEstudiantes;
    }

    public ResultProfesor getResultProfesor() {
        return resultProfesor;
    }

    public void setResultProfesor(ResultProfesor resultProfesor) {
        this.resultProfesor = resultProfesor;
    }

    /**
     * First-start check keyed on the marker file bienvenida.txt. When the marker is missing, a
     * welcome exam is downloaded by a fixed id chosen from the device language, the marker is
     * written with "true" on a worker thread, and revisarAds runs the consent check. When the
     * marker exists, the ads flag saved in tema is applied instead, so tema must already exist
     * from setLogIn.
     */
    public void bienvenida() {
        try {
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"bienvenida.txt");
            if(!file.exists()){
                try{
                    DownloadServerData downloadServerData=new DownloadServerData();
                    // getDisplayLanguage names the language in the default locale's own language,
                    // so a Spanish device yields "español" and a Portuguese one "português"; every
                    // other language takes the last branch.
                    if(Locale.getDefault().getDisplayLanguage().equals("español")){
                        downloadServerData.downloadExamStorage("-M7T9EZ_hiHdtUCUughi",false);
                    }else if(Locale.getDefault().getDisplayLanguage().equals("português")){
                        downloadServerData.downloadExamStorage("-M7T9EZynHe46n8B4pvd",false);
                    }else{//english or other language
                        downloadServerData.downloadExamStorage("-M7T9EYDZnCGAVnaHyNv",false);
                    }
                    // Started only if downloadExamStorage returned without throwing, and the write
                    // does not wait for any later result of that download. If the write fails, the
                    // marker stays missing and the welcome flow runs again on the next call.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file2= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"bienvenida.txt");
                                OutputStreamWriter outputStreamWriter= new OutputStreamWriter(new FileOutputStream(file2), StandardCharsets.UTF_8);
                                outputStreamWriter.write("true");
                                outputStreamWriter.flush();
                                outputStreamWriter.close();
                            }catch (Exception e){
                            }
                        }
                    }).start();
                }catch (Exception e){
                }
                // Placed after the inner try, so the consent check still runs when the download
                // call or the marker thread setup throws.
                new ConsentimientoEEE().revisarAds();
            }else {
                new ConsentimientoEEE().setAds(getManager().getTema().isAds());
            }
        }catch (Exception e){
        }
    }

    public EditExam getEditExam() {
        return editExam;
    }

    public void setEditExam(EditExam editExam) {
        this.editExam = editExam;
    }

    public void setHistoryView(HistoryView historyView) {
        this.historyView = historyView;
    }

    /**
     * Plays the sound for a right (true) or wrong (false) answer, only when sound is on. Each call
     * makes a new MediaPlayer that releases itself when its sound completes, so answers in quick
     * succession can play overlapping sounds. If MediaPlayer.create returns null, the next call on
     * it throws, the exception is swallowed and nothing plays.
     */
    public void setSonidoRespuesta(boolean respuesta){
        try{
            // isSonido reads tema, so before setLogIn this throws and the catch turns it into
            // silence.
            if(getManager().isSonido()){
                if(respuesta){
                    MediaPlayer mp = MediaPlayer.create(Questionizer.app.getContext(), R.raw.correcto);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }

                    });
                    mp.start();
                }else{
                    MediaPlayer mp = MediaPlayer.create(Questionizer.app.getContext(), R.raw.incorrecto);
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }

                    });
                    mp.start();
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Hands the string straight to a new DownloadServerData; nothing is kept here.
     */
    public void setView(String view){
        new DownloadServerData().setView(view);
    }

    public String getInfo_version() {
        return info_version;
    }

    public void setInfo_version(String info_version) {
        this.info_version = info_version;
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public void setDatabase(FirebaseDatabase database) {
        this.database = database;
    }

    public static Manager getManager() {
        return manager;
    }

    /**
     * Deletes the open exam's stored file and reloads every exam only if that file existed; with
     * no open exam the null access throws and is swallowed.
     */
    public void teacherDelete(){
        try {
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),getManager().getExamenActual().getNombre()+"_examen.txt");
            if(file.exists()){
                file.delete();
                getManager().loadAllData();
            }
        }catch (Exception e){
        }
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Needs a signed-in user: getCurrentUser returns null when nobody is signed in, and unlike
     * most methods here nothing catches the resulting exception.
     */
    public void saveAchievementsServer(String achievements){
        new DownloadServerData().saveAchievementsServer(achievements,Questionizer.app.getmAuth().getCurrentUser().getUid());
    }
    public AchievementsManager getAchievementsManager() {
        return achievementsManager;
    }

    /**
     * Empties list_exam and redraws before loading, so the UI briefly shows no exams, then loads
     * from storage with the flag true and redraws again; the flag is the only difference from
     * loadData. If mainActivity is not set, the first getMainActivity call throws before anything
     * loads, leaving list_exam empty.
     */
    public void loadAllData(){
        list_exam =new ArrayList<>();
        getManager().getMainActivity().updateFragment();
        SaveLoadExams save= new SaveLoadExams();
        save.loadExams(true,mainActivity);
        getManager().getMainActivity().updateFragment();
    }

    /**
     * Same steps as loadAllData with the flag false, the value setLogIn also passes.
     */
    public void loadData(){
        list_exam =new ArrayList<>();
        getManager().getMainActivity().updateFragment();
        SaveLoadExams save= new SaveLoadExams();
        save.loadExams(false,mainActivity);
        getManager().getMainActivity().updateFragment();
    }


    /**
     * Returns true when the active network is connected or still connecting, so a network that is
     * coming up already counts; no active network, a null service or any exception gives false.
     */
    public boolean isInternetConnection(){
        boolean status=false;
        try{
            ConnectivityManager cm = (ConnectivityManager) Questionizer.app.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                status=true;
            }
        }catch (Exception e){
            status=false;
        }
        return status;
    }

    /**
     * Clears every saved result record; the next loadRegistro returns an empty list and the next
     * saveRegistro starts a new file with one line.
     */
    public void removeRegistry(){
        try {
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/registro.txt");
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){
        }
    }




    /**
     * Starts a download for the server item at position only if no local exam already has the same
     * name. The match is exact and case-sensitive and compares names, not ids, so a different
     * server exam whose name is taken is skipped with no message.
     */
    public void downloadExam(int position,List_Server adapter){
        boolean state =true;//no existe en nuestra lista de examenes
        // The loop does not stop at the first match; a hit anywhere sets state to false.
        for(Examen exam: getManager().getList_examNames()){
            if(exam.getNombre().equals(adapter.getList().get(position).getName())){
                state=false;
            }
        }
        if(state){//si no existe lo descargamos
            DownloadServerData downloadServerData= new DownloadServerData();
            downloadServerData.downloadExamStorage(adapter.getList().get(position).getId(),position,adapter);
        }
    }

    /**
     * Passes the server id, the name, the position and the adapter itself to DownloadServerData;
     * nothing is checked here first.
     */
    public void deleteExamStorage(int position,List_Server adapter){
        DownloadServerData downloadServerData= new DownloadServerData();
        downloadServerData.deleteExamStorage(adapter.getList().get(position).getId(),adapter.getList().get(position).getName(),position,adapter);
    }

    public void setNotification(boolean notification) {
        this.tema.setNotification(notification);
    }

    /**
     * Shares one exam as a zip. The source is "<nombre>_examen.txt", but the archive is written to
     * temp/ as "<showName>_examen.zip", so the attachment carries the display name. It is shared
     * through a FileProvider content URI whose authority string must match the provider declared
     * for the app, with read and write grants for the receiving app. If no zip exists after zip
     * returns, nothing is sent; mainActivity must be set for both steps.
     */
    public void enviar(Examen examen){
        try {
            File archivo= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/"+examen.getNombre()+"_examen.txt");
            String temp= examen.getShowName()+"_examen.zip";
            zip(archivo,temp);
            File examenZip= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/temp/"+temp);
        if (examenZip.exists()){
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // the provider is configured to serve; that exception is swallowed and nothing is
            // shared.
            Uri path = FileProvider.getUriForFile(getManager().getMainActivity(), "com.renravex.questionizer.provider", examenZip);
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, mainActivity.getResources().getString(R.string.app_name));
            emailIntent.putExtra(Intent.EXTRA_TEXT, mainActivity.getResources().getString(R.string.app_name) + ": "+mainActivity.getResources().getString(R.string.exam)+": "+examen.getShowName());
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            emailIntent.setData(path);
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);
            emailIntent.setType("application/zip");
            mainActivity.startActivity(emailIntent);
        }
        }catch (Exception e){
        }
    }

    /**
     * Publishes an exam to the server for students only when its stored file exists, passing the
     * signed-in user's uid and email, the exam's password and the attempt, enabled, time,
     * show-correct, shuffle and question-count settings as given. With nobody signed in,
     * getCurrentUser is null, the exception is swallowed and nothing is sent.
     */
    public void sendExamToServerStudents(final Examen examen,final int intentoRepetir, final Boolean habilitado, final String tiempo, final Boolean mostrarCorrectas, final boolean random_answers, final boolean random_questions, final int questions_number){
        try {
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/"+examen.getNombre()+"_examen.txt");
            if(file.exists()){
                new DownloadServerData().sendExamToServerStudents(examen,Questionizer.app.getmAuth().getCurrentUser().getUid(),Questionizer.app.getmAuth().getCurrentUser().getEmail(),
                        examen.getContrasena(),intentoRepetir,habilitado,tiempo,mostrarCorrectas,random_answers,random_questions,questions_number);
            }
        }catch (Exception e){
        }
    }

    public AddForm getAddForm() {
        return addForm;
    }

    public void setAddForm(AddForm addForm) {
        this.addForm = addForm;
    }

    /**
     * Writes an archive holding a single entry, the given file under its last path segment, to
     * temp/<temp>. For example archivo ".../Math_examen.txt" gives an entry named
     * "Math_examen.txt". An existing archive of that name is overwritten, since FileOutputStream
     * truncates it. Any I/O failure is swallowed.
     */
    public void zip( File archivo,String temp) {
        try (FileOutputStream dest = new FileOutputStream(mainActivity.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/temp/"+temp);
             FileInputStream fi = new FileInputStream(archivo.getPath())) {
            ZipOutputStream out ;
            // On API 24 and later the entry names are encoded as UTF-8 explicitly; older versions
            // use the one-argument constructor, which also uses UTF-8 for names.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                out = new ZipOutputStream(new BufferedOutputStream(dest),StandardCharsets.UTF_8);
            }else{
                out = new ZipOutputStream(new BufferedOutputStream(dest));
            }
            byte data[] = new byte[BUFFER];
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
            // lastIndexOf returns -1 when the path has no "/", and -1 + 1 gives 0, so then the
            // whole path becomes the entry name.
            ZipEntry entry = new ZipEntry(archivo.getPath().substring(archivo.getPath().lastIndexOf("/") + 1));
            out.putNextEntry(entry);
            int count;
            // read returns the number of bytes it filled, up to BUFFER, and -1 at end of file;
            // only count bytes are written, so the last short chunk is not padded.
            while ((count = origin.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            origin.close();
            // Closing the ZipOutputStream ends the entry and writes the archive's central
            // directory; the try-with-resources then closes dest and fi again, which has no effect
            // on streams already closed.
            out.close();
        }catch (Exception e){
        }
    }


    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public PopupMessages getPopupMessages() {
        return popupMessages;
    }

    public RecordView getRecordView() {
        return recordView;
    }

    public ServerDownload getServerDownload() {
        return serverDownload;
    }

    public void setServerDownload(ServerDownload serverDownload) {
        this.serverDownload = serverDownload;
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public boolean isSonido() {
        return tema.isSonido();
    }

    public void setSonido(boolean sonido) {
        this.tema.setSonido(sonido);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Exam getExamView() {
        return examView;
    }

    public void setExamView(Exam examView) {
        this.examView = examView;
    }

    /**
     * Adds a new exam named item unless one with exactly that name is already in list_exam, saves
     * it through SaveLoadExams with the flag false and redraws; returns true when added and false
     * for a duplicate. Names differing only in case count as different. mainActivity must be set,
     * or the redraw throws after the exam has already been added and saved.
     */
    public boolean addExam(String item, boolean check,boolean read,boolean option) {
        boolean v=true;
        for(Examen exam: list_exam){
            if(exam.getNombre().equals(item)){
                v=false;
            }
        }
        if(v){
            Examen exam= new Examen(item,check,read,option);
            list_exam.add(exam);
            SaveLoadExams save= new SaveLoadExams();
            save.saveExamen(exam,false);
            mainActivity.updateFragment();
        }
        return v;
    }


    public Tema getTema() {
        return tema;
    }

    public ArrayList<Examen> getList_examNames() {
        return list_exam;
    }

    public void setList_exam(ArrayList<Examen> list_exam) {
        this.list_exam = list_exam;
    }

    /**
     * Appends an answer text to the category at index categoria of the open exam and saves the
     * whole exam with the flag true; a bad index throws to the caller before anything is saved.
     */
    public void addAnswer(int categoria,String item) {
        examenActual.getCategory(categoria).add(item);
        SaveLoadExams save= new SaveLoadExams();
        save.saveExamen(examenActual,true);
    }

    /**
     * Drops the exam from list_exam first, so a later failure still leaves it out of the list. If
     * a user is signed in and the exam's user equals that user's email, the server copy is deleted
     * too, then the local file is removed. An out-of-range position throws before the try and is
     * not caught, and nothing is redrawn here.
     */
    public void removeExam(int position) {
        Examen item= list_exam.get(position);
        list_exam.remove(position);
        try {

            if(Questionizer.app.getmAuth().getCurrentUser()!=null&&item.getUser()!=null) {
                if (item.getUser().equals(Questionizer.app.getmAuth().getCurrentUser().getEmail())) {
                    DownloadServerData downloadServerData= new DownloadServerData();
                    downloadServerData.deleteExamProfesor(item);
                }
            }
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),item.getNombre()+"_examen.txt");
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){
        }
    }

    /**
     * Removes the question at posicion together with the answer it points to; that question must
     * be a UniqueSelection or the cast throws. Example: category 2 holds answers A, B, C and the
     * question points to answer 1 (B); after B goes, type 0 questions in category 2 pointing to 2
     * (C) now point to 1. If category 2 becomes empty it is dropped, and type 0 questions in
     * categories 3 and 4 move to 2 and 3. The exam is saved at the end.
     */
    public void removeQuestion(int i,int posicion){
        int categoria = ((UniqueSelection) examenActual.getQuestion(posicion)).getCategory();
        int respuesta = ((UniqueSelection) examenActual.getQuestion(posicion)).getAnswer();
        // categoria and respuesta are ints, so these remove calls pick the List.remove(int)
        // overload and delete by index, not by value.
        examenActual.getListaCategorias().get(categoria).remove(respuesta);
        // Only questions with type 0 are cast to UniqueSelection here, so the loop assumes type 0
        // always means that class.
        for(Question t: examenActual.getListaPreguntas()){
            if(t.getType()==0){
                UniqueSelection x=(UniqueSelection) t;
                if(x.getCategory()==categoria){
                    if(x.getAnswer()>respuesta){
                        x.setAnswer(x.getAnswer()-1);
                    }
                }
            }
        }
        if(examenActual.getListaCategorias().get(categoria).size()==0){
            examenActual.getListaCategorias().remove(categoria);
            for(Question t: examenActual.getListaPreguntas()){
                if(t.getType()==0){
                    UniqueSelection x=(UniqueSelection) t;
                    if(x.getCategory()>categoria){
                        x.setCategory(x.getCategory()-1);
                    }
                }
            }
        }
        // The question is removed only after the index repair, so posicion still points at it
        // while the loops run.
        examenActual.removePregunta(posicion);
        SaveLoadExams save= new SaveLoadExams();
        save.saveExamen(examenActual,true);
    }

    /**
     * This applies the same index repair as removeQuestion, but for an answer removed straight
     * from a category. Answers after posicion move down one, and an emptied category shifts later
     * category indexes down one. Only type 0 questions are cast and adjusted. Any exception
     * stops the repair partway and skips the save.
     */
    public void removeAnswer(int categoria, int posicion) {
        try {
            // Example: with answers A, B, C, D in categoria and posicion 1, B is removed, and type
            // 0 questions of that category pointing to 2 or 3 move to 1 or 2.
            examenActual.getListaCategorias().get(categoria).remove(posicion);
            for (Question t : examenActual.getListaPreguntas()) {
                if (t.getType() == 0 && ((UniqueSelection) t).getCategory() == categoria) {
                    if (((UniqueSelection) t).getAnswer() > posicion) {
                        ((UniqueSelection) t).setAnswer(((UniqueSelection) t).getAnswer() - 1);
                    }
                }
            }
            // Example: if categoria 1 of categories 0 to 3 is emptied, type 0 questions in
            // categories 2 and 3 move to 1 and 2.
            if (examenActual.getListaCategorias().get(categoria).size() == 0) {
                examenActual.getListaCategorias().remove(categoria);
                for (Question t : examenActual.getListaPreguntas()) {
                    if (t.getType() == 0 && ((UniqueSelection) t).getCategory() > categoria) {
                        ((UniqueSelection) t).setCategory(((UniqueSelection) t).getCategory() - 1);
                    }
                }
            }
            SaveLoadExams save= new SaveLoadExams();
            save.saveExamen(examenActual,true);
        }catch (Exception e){
        }
    }

    /**
     * Logs out of achievements and asks the activity to update; both objects must be set, since
     * neither access is checked or caught.
     */
    public void nullUser(){
        getAchievementsManager().logout();
        mainActivity.update();
    }
    /**
     * Copies the exam's stored file into history/ as "<nombre>_<timestamp>.txt" with the timestamp
     * in the pattern yyyy-MM-dd HH-mm-ss-SSS, so two saves a millisecond apart get different
     * names. Nothing is copied when the exam has no stored file, and any failure is swallowed.
     */
    public void saveHistoryExamen(Examen examen) {
        try {
            File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),examen.getNombre()+"_examen.txt");
            if(file.exists()){
                String formatoFecha ="yyyy-MM-dd HH-mm-ss-SSS";
                final SimpleDateFormat sdf = new SimpleDateFormat(formatoFecha);
                // The formatted time uses hyphens between its parts, and the leading "/" of the
                // child path is joined onto the parent by File(String, String), giving a file
                // inside history/.
                File archivo= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"/history/"+examen.getNombre()+"_"+sdf.format(new Date())+".txt");
                FileChannel inChannel=null,outChannel=null;
                try {
                    inChannel = new FileInputStream(file).getChannel();
                    outChannel = new FileOutputStream(archivo).getChannel();
                    // transferFrom copies up to inChannel.size() bytes starting at position 0 of
                    // the output; the finally closes both channels even when the copy throws.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());


                } finally {
                    if (inChannel != null){
                        inChannel.close();
                    }
                    if (outChannel != null) {
                        outChannel.close();
                    }
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Renames an exam's stored file and its list entry. It returns false when any exam already
     * uses nuevoNombre, which includes calling with nuevoNombre equal to nombre, and also when an
     * exception is caught. Otherwise it first saves a history copy, renames the file if it exists
     * and renames the first matching entry, then returns true even if no file or entry was found.
     */
    public boolean renameExam(String nombre, String nuevoNombre) {
        boolean retorno=true;
        try{

            for(Examen item: list_exam){
                if(item.getNombre().equals(nuevoNombre)){//ya hay un examen con ese nombre(no se puede cambiar)
                    retorno=false;
                }
            }
            if(retorno){//no encontramos un examen con ese nombre
                // The history copy is made from examenActual, not looked up by nombre, so it is a
                // copy of the renamed exam only when that exam is the open one.
                getManager().saveHistoryExamen(getManager().getExamenActual());
                File archivo= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),nombre+"_examen.txt");
                if(archivo.exists()){
                    File temp= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),nuevoNombre+"_examen.txt");
                    archivo.renameTo(temp);
                    // Only the first entry named nombre is renamed and redrawn, because the loop
                    // breaks after it.
                    for(Examen item: getManager().getList_examNames()){
                        if(item.getNombre().equals(nombre)){
                            item.setNombre(nuevoNombre);
                            getManager().getMainActivity().updateFragment();
                            break;
                        }
                    }
                }
            }
            return retorno;
        }catch (Exception e){
        }
        return false;
    }


    /**
     * Appends one result record on a worker thread: all records are read back, the new one is
     * added and the whole file is rewritten. Holding the Manager.class lock across the read and
     * the write keeps two concurrent saves from each reading the old file and dropping the other's
     * record. The caller returns at once, so a loadRegistro right after may not yet see the new
     * record.
     */
    public void saveRegistro(final Registro registro) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (Manager.class) {
                ArrayList<Registro> registros= loadRegistro();
                registros.add(registro);
                try {
                    File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"registro.txt");
                    OutputStreamWriter outputStreamWriter= new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                    for(Registro item: registros){
                        // One line per record with six fields joined by "*+"; loadRegistro splits
                        // on the same pair, so a field containing "*+" or a line break is read
                        // back as different fields.
                        outputStreamWriter.write(item.getUser()+"*+"+item.getExamen()+"*+"+item.getPreguntas()+"*+"+item.getCorrectas()+"*+"+item.getResultado()+"*+"+item.getTiempo()+"\n");
                    }
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                }catch (Exception e){
                }
                }
            }
        }).start();
    }
    /**
     * Reads every record from registro.txt; a missing file gives an empty list. Example: the line
     * "u1*+Math*+10*+7*+70*+05:12" becomes a Registro with those six values in order. A line with
     * fewer than six fields throws at array[5], and since the catch is outside the loop, reading
     * ends with only the records before it.
     */
    public ArrayList<Registro> loadRegistro(){
        ArrayList<Registro> registros=new ArrayList<>();
        File file= new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"registro.txt");
        if(file.exists()){
            try(FileInputStream fileInputStream= new FileInputStream(file)){
                InputStreamReader inputStreamReader= new InputStreamReader(fileInputStream,StandardCharsets.UTF_8);
                BufferedReader bufferedReader= new BufferedReader(inputStreamReader);
                String linea;
                while ((linea = bufferedReader.readLine())!=null){
                    // Both characters are escaped because "*" and "+" are regex quantifiers; split
                    // drops trailing empty strings, so a record whose last fields are empty also
                    // yields fewer than six parts.
                    String[] array=linea.split("\\*\\+");
                    registros.add(new Registro(array[0],array[1],array[2],array[3],array[4],array[5]));
                }
                bufferedReader.close();
                inputStreamReader.close();
            }catch (Exception e){
            }
        }
        return registros;
    }

    public void setDark(boolean dark) {
        this.tema.setDark_mode(dark);
    }

    /**
     * Clears achievements locally, then on the server, then redraws; getAchievementsManager may
     * still be null shortly after setLogIn, since it is built on another thread.
     */
    public void restartAchievements(){
        getAchievementsManager().logout();
        getAchievementsManager().setLogoutServer();
        mainActivity.updateFragment();
    }

    /**
     * Shuffles the open exam's questions by moving a random remaining question into a new list
     * until none are left, then replaces the exam's list with it. Math.random is in [0, 1), so the
     * index runs from 0 to size-1; with 3 questions, r = 0.7 picks index 2, then r = 0.4 picks
     * index 0 of the 2 left. Every order is equally likely, and the exam is not saved here.
     */
    public void preguntasAleatorio(){
        ArrayList<Question> preguntas= new ArrayList<>(getManager().getExamenActual().getListaPreguntas());
        ArrayList<Question> nuevas= new ArrayList<>();
        while (preguntas.size()>0){
            int temp=(int)(Math.random()*preguntas.size());
            nuevas.add(preguntas.get(temp));
            preguntas.remove(temp);
        }
        getManager().getExamenActual().setListaPreguntas(nuevas);
    }

    /**
     * Builds a list of Pais entries, each with a name and a code list whose first item is a
     * two-letter region code followed by language codes. The four language-only entries, added
     * when isButtonAccess is true, start with a language code instead. On API 26 and later, names
     * of entries whose first code is an ISO country are replaced by that country's name in the
     * device language, and then all entries are sorted by name.
     */
    public ArrayList<Pais> getCounties(){
        ArrayList<Pais> paises = new ArrayList<>();
        if(Questionizer.app.isButtonAccess()) {
            paises.add(new Pais("Idioma Español", new ArrayList<String>(Arrays.asList("es"))));
            paises.add(new Pais("Idioma Inglés", new ArrayList<String>(Arrays.asList("en"))));
            paises.add(new Pais("Idioma Portugués", new ArrayList<String>(Arrays.asList("pt"))));
            paises.add(new Pais("Idioma Alemán", new ArrayList<String>(Arrays.asList("de"))));
        }

        paises.add(new Pais("Afghanistan",new ArrayList<String>(Arrays.asList("AF","en"))));
        paises.add(new Pais("Albania",new ArrayList<String>(Arrays.asList("AL","en","sq"))));
        paises.add(new Pais("Germany",new ArrayList<String>(Arrays.asList("DE","en","de"))));
        paises.add(new Pais("Andorra",new ArrayList<String>(Arrays.asList("AD","ca","en"))));
        paises.add(new Pais("Angola",new ArrayList<String>(Arrays.asList("AO","en"))));
        paises.add(new Pais("Anguilla",new ArrayList<String>(Arrays.asList("AI","en"))));
        paises.add(new Pais("Antarctica",new ArrayList<String>(Arrays.asList("AQ","en"))));
        paises.add(new Pais("Antigua and Barbuda",new ArrayList<String>(Arrays.asList("AG","en"))));
        paises.add(new Pais("Netherlands Antilles",new ArrayList<String>(Arrays.asList("AN","en"))));
        paises.add(new Pais("Saudi Arabia",new ArrayList<String>(Arrays.asList("SA","en"))));
        paises.add(new Pais("Algeria",new ArrayList<String>(Arrays.asList("DZ","en","ar","kab"))));
        paises.add(new Pais("Argentina",new ArrayList<String>(Arrays.asList("AR","es"))));
        paises.add(new Pais("Armenia",new ArrayList<String>(Arrays.asList("AM","en","hy"))));
        paises.add(new Pais("Aruba",new ArrayList<String>(Arrays.asList("AW","en"))));
        paises.add(new Pais("Australia",new ArrayList<String>(Arrays.asList("AU","en"))));
        paises.add(new Pais("Austria",new ArrayList<String>(Arrays.asList("AT","en","de"))));
        paises.add(new Pais("Azerbaijan",new ArrayList<String>(Arrays.asList("AZ","en"))));
        paises.add(new Pais("Bahamas",new ArrayList<String>(Arrays.asList("BS","en"))));
        paises.add(new Pais("Bahrain",new ArrayList<String>(Arrays.asList("BH","en"))));
        paises.add(new Pais("Bangladesh",new ArrayList<String>(Arrays.asList("BD","en","bn"))));
        paises.add(new Pais("Barbados",new ArrayList<String>(Arrays.asList("BB","en"))));
        paises.add(new Pais("Belgium",new ArrayList<String>(Arrays.asList("BE","en","nl","fr","de"))));
        paises.add(new Pais("Belize",new ArrayList<String>(Arrays.asList("BZ","en"))));
        paises.add(new Pais("Benin",new ArrayList<String>(Arrays.asList("BJ","en"))));
        paises.add(new Pais("Belarus",new ArrayList<String>(Arrays.asList("BY","en","be"))));
        paises.add(new Pais("Burma",new ArrayList<String>(Arrays.asList("MM","en"))));
        paises.add(new Pais("Bolivia",new ArrayList<String>(Arrays.asList("BO","es"))));
        paises.add(new Pais("Bosnia Herzegovina",new ArrayList<String>(Arrays.asList("BA","en"))));
        paises.add(new Pais("Botswana",new ArrayList<String>(Arrays.asList("BW","en"))));
        paises.add(new Pais("Brazil",new ArrayList<String>(Arrays.asList("BR","pt"))));
        paises.add(new Pais("Brunei Darussalam",new ArrayList<String>(Arrays.asList("BN","en"))));
        paises.add(new Pais("Bulgaria",new ArrayList<String>(Arrays.asList("BG","en","bg"))));
        paises.add(new Pais("Burkina Faso",new ArrayList<String>(Arrays.asList("BF","en","fr"))));
        paises.add(new Pais("Burundi",new ArrayList<String>(Arrays.asList("BI","en","fr"))));
        paises.add(new Pais("Bhutan",new ArrayList<String>(Arrays.asList("BT","en"))));
        paises.add(new Pais("Cape Verde",new ArrayList<String>(Arrays.asList("CV","en","kea"))));
        paises.add(new Pais("Cambodia",new ArrayList<String>(Arrays.asList("KH","en","km"))));
        paises.add(new Pais("Cameroon",new ArrayList<String>(Arrays.asList("CM","en","fr"))));
        paises.add(new Pais("Canada",new ArrayList<String>(Arrays.asList("CA","en","fr"))));
        paises.add(new Pais("Chad",new ArrayList<String>(Arrays.asList("TD","en","fr"))));
        paises.add(new Pais("Chile",new ArrayList<String>(Arrays.asList("CL","es"))));
        paises.add(new Pais("China",new ArrayList<String>(Arrays.asList("CN","en","ii","bo","zh"))));
        paises.add(new Pais("Cyprus",new ArrayList<String>(Arrays.asList("CY","en","el"))));
        paises.add(new Pais("Colombia",new ArrayList<String>(Arrays.asList("CO","es"))));
        paises.add(new Pais("North Korea",new ArrayList<String>(Arrays.asList("KP","ko"))));
        paises.add(new Pais("South Korea",new ArrayList<String>(Arrays.asList("KR","en","ko"))));
        paises.add(new Pais("Côte d'Ivoire",new ArrayList<String>(Arrays.asList("CI","en","fr"))));
        paises.add(new Pais("Costa Rica",new ArrayList<String>(Arrays.asList("CR","es"))));
        paises.add(new Pais("Croatia",new ArrayList<String>(Arrays.asList("HR","en","hr"))));
        paises.add(new Pais("Cuba",new ArrayList<String>(Arrays.asList("CU","es"))));
        paises.add(new Pais("Denmark",new ArrayList<String>(Arrays.asList("DK","en","da"))));
        paises.add(new Pais("Djibouti",new ArrayList<String>(Arrays.asList("DJ","en"))));
        paises.add(new Pais("Dominica",new ArrayList<String>(Arrays.asList("DM","en"))));
        paises.add(new Pais("Ecuador",new ArrayList<String>(Arrays.asList("EC","es"))));
        paises.add(new Pais("Egypt",new ArrayList<String>(Arrays.asList("EG","en","ar"))));
        paises.add(new Pais("El Salvador",new ArrayList<String>(Arrays.asList("SV","es"))));
        paises.add(new Pais("United Arab Emirates",new ArrayList<String>(Arrays.asList("AE","ar","en"))));
        paises.add(new Pais("Eritrea",new ArrayList<String>(Arrays.asList("ER","en","ti"))));
        paises.add(new Pais("Slovakia",new ArrayList<String>(Arrays.asList("SK","en","sk"))));
        paises.add(new Pais("Slovenia",new ArrayList<String>(Arrays.asList("SI","en","sl"))));
        paises.add(new Pais("Spain",new ArrayList<String>(Arrays.asList("ES","eu","ca","gl","es"))));
        paises.add(new Pais("United States of America",new ArrayList<String>(Arrays.asList("US","en"))));
        paises.add(new Pais("Estonia",new ArrayList<String>(Arrays.asList("EE","en","et"))));
        paises.add(new Pais("Ethiopia",new ArrayList<String>(Arrays.asList("ET","en","am","om","so","ti"))));
        paises.add(new Pais("Fiji",new ArrayList<String>(Arrays.asList("FJ","en"))));
        paises.add(new Pais("Philippines",new ArrayList<String>(Arrays.asList("PH","en","fil"))));
        paises.add(new Pais("Finland",new ArrayList<String>(Arrays.asList("FI","en","fi","sv"))));
        paises.add(new Pais("France",new ArrayList<String>(Arrays.asList("FR","en","fr"))));
        paises.add(new Pais("Gabon",new ArrayList<String>(Arrays.asList("GA","en","fr"))));
        paises.add(new Pais("Gambia",new ArrayList<String>(Arrays.asList("GM","en"))));
        paises.add(new Pais("Georgia",new ArrayList<String>(Arrays.asList("GE","en","ka"))));
        paises.add(new Pais("Ghana",new ArrayList<String>(Arrays.asList("GH","en","ak","ee","ha"))));
        paises.add(new Pais("Gibraltar",new ArrayList<String>(Arrays.asList("GI","en"))));
        paises.add(new Pais("Grenada ",new ArrayList<String>(Arrays.asList("GD","en"))));
        paises.add(new Pais("Greece",new ArrayList<String>(Arrays.asList("GR","en","el"))));
        paises.add(new Pais("Greenland",new ArrayList<String>(Arrays.asList("GL","en","kl"))));
        paises.add(new Pais("Guadalupe",new ArrayList<String>(Arrays.asList("GP","en","fr"))));
        paises.add(new Pais("Guam",new ArrayList<String>(Arrays.asList("GU","en"))));
        paises.add(new Pais("Guatemala",new ArrayList<String>(Arrays.asList("GT","es"))));
        paises.add(new Pais("Guiana",new ArrayList<String>(Arrays.asList("GY","en"))));
        paises.add(new Pais("Guernsey",new ArrayList<String>(Arrays.asList("GG","en"))));
        paises.add(new Pais("Guinea",new ArrayList<String>(Arrays.asList("GN","en","fr"))));
        paises.add(new Pais("Equatorial Guinea", new ArrayList<String>(Arrays.asList("GQ","en","fr","es"))));
        paises.add(new Pais("Guinea-Bissau",new ArrayList<String>(Arrays.asList("GW","en","pt"))));
        paises.add(new Pais("French Guyana",new ArrayList<String>(Arrays.asList("GF","en"))));
        paises.add(new Pais("Haiti",new ArrayList<String>(Arrays.asList("HT","en"))));
        paises.add(new Pais("Honduras",new ArrayList<String>(Arrays.asList("HN","es"))));
        paises.add(new Pais("Hong Kong",new ArrayList<String>(Arrays.asList("HK","en","yue"))));
        paises.add(new Pais("Hungary",new ArrayList<String>(Arrays.asList("HU","en","hu"))));
        paises.add(new Pais("India",new ArrayList<String>(Arrays.asList("IN","en","pa","as","bn","gu","hi","kn","kok","ml","mr","ne","or","ta","te","bo","ur"))));
        paises.add(new Pais("Indonesia",new ArrayList<String>(Arrays.asList("ID","en","id"))));
        paises.add(new Pais("Iran",new ArrayList<String>(Arrays.asList("IR","en"))));
        paises.add(new Pais("Iraq",new ArrayList<String>(Arrays.asList("IQ","en"))));
        paises.add(new Pais("Ireland",new ArrayList<String>(Arrays.asList("IE","en","ga"))));
        paises.add(new Pais("Cocos Island",new ArrayList<String>(Arrays.asList("CC","en"))));
        paises.add(new Pais("Isle of Man",new ArrayList<String>(Arrays.asList("IM","en"))));
        paises.add(new Pais("Reunion Island",new ArrayList<String>(Arrays.asList("RE","en"))));
        paises.add(new Pais("Iceland",new ArrayList<String>(Arrays.asList("IS","en","is"))));
        paises.add(new Pais("Bermuda Islands",new ArrayList<String>(Arrays.asList("BM","en"))));
        paises.add(new Pais("Buvet Islands",new ArrayList<String>(Arrays.asList("BV","en"))));
        paises.add(new Pais("Cayman Islands",new ArrayList<String>(Arrays.asList("KY","en"))));
        paises.add(new Pais("Christmas islands",new ArrayList<String>(Arrays.asList("CX","en"))));
        paises.add(new Pais("Comoros Islands",new ArrayList<String>(Arrays.asList("KM","en"))));
        paises.add(new Pais("Cook Islands",new ArrayList<String>(Arrays.asList("CK","en"))));
        paises.add(new Pais("Faroe Islands",new ArrayList<String>(Arrays.asList("FO","en"))));
        paises.add(new Pais("Georgia and South Sandwich Islands",new ArrayList<String>(Arrays.asList("GS","en"))));
        paises.add(new Pais("Heard and McDonald Islands",new ArrayList<String>(Arrays.asList("HM","en"))));
        paises.add(new Pais("Falkland Islands",new ArrayList<String>(Arrays.asList("FK","en"))));
        paises.add(new Pais("Mariana Islands",new ArrayList<String>(Arrays.asList("MP","en"))));
        paises.add(new Pais("Marshall Islands",new ArrayList<String>(Arrays.asList("MH","en"))));
        paises.add(new Pais("Norfolk islands",new ArrayList<String>(Arrays.asList("NF","en"))));
        paises.add(new Pais("Solomon Islands",new ArrayList<String>(Arrays.asList("SB","en"))));
        paises.add(new Pais("Seychelles island",new ArrayList<String>(Arrays.asList("SC","en"))));
        paises.add(new Pais("Svalbard and Jan Mayens Islands",new ArrayList<String>(Arrays.asList("SJ","en"))));
        paises.add(new Pais("Turks and Caicos Islands",new ArrayList<String>(Arrays.asList("TC","en"))));
        paises.add(new Pais("United States Minor Outlying Islands",new ArrayList<String>(Arrays.asList("UM","en"))));
        paises.add(new Pais("American Virgin Islands",new ArrayList<String>(Arrays.asList("VI","en"))));
        paises.add(new Pais("British Virgin Islands",new ArrayList<String>(Arrays.asList("VG","en"))));
        paises.add(new Pais("Wallis and Futuna Islands",new ArrayList<String>(Arrays.asList("WF","en"))));
        paises.add(new Pais("Israel",new ArrayList<String>(Arrays.asList("IL","en","he"))));
        paises.add(new Pais("Italy",new ArrayList<String>(Arrays.asList("IT","en","it"))));
        paises.add(new Pais("Jamaica",new ArrayList<String>(Arrays.asList("JM","en"))));
        paises.add(new Pais("Japan",new ArrayList<String>(Arrays.asList("JP","en","ja"))));
        paises.add(new Pais("Jersey",new ArrayList<String>(Arrays.asList("JE","en"))));
        paises.add(new Pais("Jordan",new ArrayList<String>(Arrays.asList("JO","en"))));
        paises.add(new Pais("Kazakhstan",new ArrayList<String>(Arrays.asList("KZ","en"))));
        paises.add(new Pais("Kenya",new ArrayList<String>(Arrays.asList("KE","en","ebu","guz","kln","kam","ki","luo","luy","mas","mer","om","saq","so","sw","dav","to"))));
        paises.add(new Pais("Kiribati",new ArrayList<String>(Arrays.asList("KI","en"))));
        paises.add(new Pais("Kuwait",new ArrayList<String>(Arrays.asList("KW","en","ar"))));
        paises.add(new Pais("Kyrgystan",new ArrayList<String>(Arrays.asList("KG","en"))));
        paises.add(new Pais("Laos",new ArrayList<String>(Arrays.asList("LA","en"))));
        paises.add(new Pais("Lesotho",new ArrayList<String>(Arrays.asList("LS","en"))));
        paises.add(new Pais("Latvia",new ArrayList<String>(Arrays.asList("LV","en","lv"))));
        paises.add(new Pais("Lebanon",new ArrayList<String>(Arrays.asList("LB","en","ar"))));
        paises.add(new Pais("Liberia",new ArrayList<String>(Arrays.asList("LR","en"))));
        paises.add(new Pais("Libya",new ArrayList<String>(Arrays.asList("LY","en","ar"))));
        paises.add(new Pais("Liechtenstein",new ArrayList<String>(Arrays.asList("LI","en","de"))));
        paises.add(new Pais("Lithuania",new ArrayList<String>(Arrays.asList("LT","en","lt"))));
        paises.add(new Pais("Luxembourg",new ArrayList<String>(Arrays.asList("LU","en","fr","de"))));
        paises.add(new Pais("Macao",new ArrayList<String>(Arrays.asList("MO","en"))));
        paises.add(new Pais("Macedonia",new ArrayList<String>(Arrays.asList("MK","en","mk"))));
        paises.add(new Pais("Madagascar",new ArrayList<String>(Arrays.asList("MG","en","fr","mg"))));
        paises.add(new Pais("Malaysia",new ArrayList<String>(Arrays.asList("MY","en","ms"))));
        paises.add(new Pais("Malawi",new ArrayList<String>(Arrays.asList("MW","en"))));
        paises.add(new Pais("Maldives",new ArrayList<String>(Arrays.asList("MV","en"))));
        paises.add(new Pais("Mali",new ArrayList<String>(Arrays.asList("ML","en","bm","fr","khq","ses"))));
        paises.add(new Pais("Malta",new ArrayList<String>(Arrays.asList("MT","en","mt"))));
        paises.add(new Pais("Morocco",new ArrayList<String>(Arrays.asList("MA","en","tzm","ar","shi"))));
        paises.add(new Pais("Martinique",new ArrayList<String>(Arrays.asList("MQ","en","fr"))));
        paises.add(new Pais("Mauricio",new ArrayList<String>(Arrays.asList("MU","en","mfe"))));
        paises.add(new Pais("Mauritania",new ArrayList<String>(Arrays.asList("MR","en"))));
        paises.add(new Pais("Mayotte",new ArrayList<String>(Arrays.asList("YT","en"))));
        paises.add(new Pais("Mexico",new ArrayList<String>(Arrays.asList("MX","es"))));
        paises.add(new Pais("Micronesia",new ArrayList<String>(Arrays.asList("FM","en"))));
        paises.add(new Pais("Moldova",new ArrayList<String>(Arrays.asList("MD","en","ro","ru"))));
        paises.add(new Pais("Monaco",new ArrayList<String>(Arrays.asList("MC","en","fr"))));
        paises.add(new Pais("Mongolia",new ArrayList<String>(Arrays.asList("MN","en"))));
        paises.add(new Pais("Montserrat",new ArrayList<String>(Arrays.asList("MS","en"))));
        paises.add(new Pais("Mozambique",new ArrayList<String>(Arrays.asList("MZ","en","pt","seh"))));
        paises.add(new Pais("Namibia",new ArrayList<String>(Arrays.asList("NA","en","af","naq"))));
        paises.add(new Pais("Nauru",new ArrayList<String>(Arrays.asList("NR","en"))));
        paises.add(new Pais("Nepal",new ArrayList<String>(Arrays.asList("NP","en","ne"))));
        paises.add(new Pais("Nicaragua",new ArrayList<String>(Arrays.asList("NI","es"))));
        paises.add(new Pais("Niger",new ArrayList<String>(Arrays.asList("NE","en","ha","fr"))));
        paises.add(new Pais("Nigeria",new ArrayList<String>(Arrays.asList("NG","en","ha","ig","yo"))));
        paises.add(new Pais("Niue",new ArrayList<String>(Arrays.asList("NU","en"))));
        paises.add(new Pais("Norway",new ArrayList<String>(Arrays.asList("NO","en","nb","nn"))));
        paises.add(new Pais("New Caledonia",new ArrayList<String>(Arrays.asList("NC","en"))));
        paises.add(new Pais("New Zealand",new ArrayList<String>(Arrays.asList("NZ","en"))));
        paises.add(new Pais("Oman",new ArrayList<String>(Arrays.asList("OM","en","ar"))));
        paises.add(new Pais("Netherlands",new ArrayList<String>(Arrays.asList("NL","en","nl"))));
        paises.add(new Pais("Pakistan",new ArrayList<String>(Arrays.asList("PK","en","pa","ur"))));
        paises.add(new Pais("Palau",new ArrayList<String>(Arrays.asList("PW","en"))));
        paises.add(new Pais("Panama",new ArrayList<String>(Arrays.asList("PA","es"))));
        paises.add(new Pais("Papua New Guinea",new ArrayList<String>(Arrays.asList("PG","en"))));
        paises.add(new Pais("Paraguay",new ArrayList<String>(Arrays.asList("PY","es"))));
        paises.add(new Pais("Peru",new ArrayList<String>(Arrays.asList("PE","es"))));
        paises.add(new Pais("Pitcairn",new ArrayList<String>(Arrays.asList("PN","en"))));
        paises.add(new Pais("French Polynesia",new ArrayList<String>(Arrays.asList("PF","en"))));
        paises.add(new Pais("Poland",new ArrayList<String>(Arrays.asList("PL","en","pl"))));
        paises.add(new Pais("Portugal",new ArrayList<String>(Arrays.asList("PT","pt"))));
        paises.add(new Pais("Puerto Rico",new ArrayList<String>(Arrays.asList("PR","en","es"))));
        paises.add(new Pais("Qatar",new ArrayList<String>(Arrays.asList("QA","en"))));
        paises.add(new Pais("United Kingdom",new ArrayList<String>(Arrays.asList("UK","en","kw","gv","cy"))));
        paises.add(new Pais("Central African Republic",new ArrayList<String>(Arrays.asList("CF","en","fr","sg"))));
        paises.add(new Pais("Czech Republic",new ArrayList<String>(Arrays.asList("CZ","en"))));
        paises.add(new Pais("Republic of Congo",new ArrayList<String>(Arrays.asList("CG","en"))));
        paises.add(new Pais("Democratic Republic of Congo",new ArrayList<String>(Arrays.asList("CD","en"))));
        paises.add(new Pais("Dominican Republic",new ArrayList<String>(Arrays.asList("DO","es"))));
        paises.add(new Pais("Rwanda",new ArrayList<String>(Arrays.asList("RW","en","fr","rw"))));
        paises.add(new Pais("Romania",new ArrayList<String>(Arrays.asList("RO","en"))));
        paises.add(new Pais("Russia",new ArrayList<String>(Arrays.asList("RU","en","ru"))));
        paises.add(new Pais("Occidental Sahara",new ArrayList<String>(Arrays.asList("EH","en"))));
        paises.add(new Pais("Samoa",new ArrayList<String>(Arrays.asList("WS","en"))));
        paises.add(new Pais("American Samoa",new ArrayList<String>(Arrays.asList("AS","en"))));
        paises.add(new Pais("Saint Kitts and Nevis",new ArrayList<String>(Arrays.asList("KN","en"))));
        paises.add(new Pais("San Marino",new ArrayList<String>(Arrays.asList("SM","en"))));
        paises.add(new Pais("Saint Pierre and Miquelon",new ArrayList<String>(Arrays.asList("PM","en"))));
        paises.add(new Pais("St. Vincent and the Grenadines",new ArrayList<String>(Arrays.asList("VC","en"))));
        paises.add(new Pais("Saint Helena",new ArrayList<String>(Arrays.asList("SH","en"))));
        paises.add(new Pais("St. Lucia",new ArrayList<String>(Arrays.asList("LC","en"))));
        paises.add(new Pais("Sao Tome and Principe",new ArrayList<String>(Arrays.asList("ST","en"))));
        paises.add(new Pais("Senegal",new ArrayList<String>(Arrays.asList("SN","en","fr","ff"))));
        paises.add(new Pais("Sierra Leone",new ArrayList<String>(Arrays.asList("SL","en"))));
        paises.add(new Pais("Singapore",new ArrayList<String>(Arrays.asList("SG","en"))));
        paises.add(new Pais("Syria",new ArrayList<String>(Arrays.asList("SY","en","ar"))));
        paises.add(new Pais("Somalia",new ArrayList<String>(Arrays.asList("SO","en","so"))));
        paises.add(new Pais("Sri Lanka",new ArrayList<String>(Arrays.asList("LK","en","si","ta"))));
        paises.add(new Pais("Swaziland",new ArrayList<String>(Arrays.asList("SZ","en"))));
        paises.add(new Pais("South Africa",new ArrayList<String>(Arrays.asList("ZA","en","af"))));
        paises.add(new Pais("Sudan",new ArrayList<String>(Arrays.asList("SD","en","ar"))));
        paises.add(new Pais("Sweden",new ArrayList<String>(Arrays.asList("SE","en","sv"))));
        paises.add(new Pais("Switzerland",new ArrayList<String>(Arrays.asList("CH","en","fr","de","it","rm","gsw"))));
        paises.add(new Pais("Surinam",new ArrayList<String>(Arrays.asList("SR","en"))));
        paises.add(new Pais("Thailand",new ArrayList<String>(Arrays.asList("TH","en","th"))));
        paises.add(new Pais("Taiwan",new ArrayList<String>(Arrays.asList("TW","en","zh"))));
        paises.add(new Pais("Tanzania",new ArrayList<String>(Arrays.asList("TZ","en","sw","bez","lag","jmc","kde","mas","rof","rwk","sw","vun"))));
        paises.add(new Pais("Tajikistan",new ArrayList<String>(Arrays.asList("TJ","en"))));
        paises.add(new Pais("British Indian Ocean Territory",new ArrayList<String>(Arrays.asList("IO","en"))));
        paises.add(new Pais("Palestinian Territories",new ArrayList<String>(Arrays.asList("PS","en"))));
        paises.add(new Pais("French Southern and Antarctic Lands",new ArrayList<String>(Arrays.asList("TF","en"))));
        paises.add(new Pais("East Timor",new ArrayList<String>(Arrays.asList("TP","en"))));
        paises.add(new Pais("Togo",new ArrayList<String>(Arrays.asList("TG","en"))));
        paises.add(new Pais("Tokelau",new ArrayList<String>(Arrays.asList("TK","en"))));
        paises.add(new Pais("Tonga",new ArrayList<String>(Arrays.asList("TO","en","to"))));
        paises.add(new Pais("Trinidad and Tobago",new ArrayList<String>(Arrays.asList("TT","en"))));
        paises.add(new Pais("Tunisia",new ArrayList<String>(Arrays.asList("TN","en","ar"))));
        paises.add(new Pais("Turkmenistan",new ArrayList<String>(Arrays.asList("TM","en"))));
        paises.add(new Pais("Turkey",new ArrayList<String>(Arrays.asList("TR","en","tr"))));
        paises.add(new Pais("Tuvalu",new ArrayList<String>(Arrays.asList("TV","en"))));
        paises.add(new Pais("Ukraine",new ArrayList<String>(Arrays.asList("UA","en","ru","uk"))));
        paises.add(new Pais("Uganda",new ArrayList<String>(Arrays.asList("UG","en","cgg","lg","nyn","xog","teo"))));
        paises.add(new Pais("Uruguay",new ArrayList<String>(Arrays.asList("UY","es"))));
        paises.add(new Pais("Uzbekistan",new ArrayList<String>(Arrays.asList("UZ","en","uz"))));
        paises.add(new Pais("Vanuatu",new ArrayList<String>(Arrays.asList("VU","en"))));
        paises.add(new Pais("Vatican",new ArrayList<String>(Arrays.asList("VA","en"))));
        paises.add(new Pais("Venezuela",new ArrayList<String>(Arrays.asList("VE","es"))));
        paises.add(new Pais("Vietnam",new ArrayList<String>(Arrays.asList("VN","en","vi"))));
        paises.add(new Pais("Yemen",new ArrayList<String>(Arrays.asList("YE","en","ar"))));
        paises.add(new Pais("Zambia",new ArrayList<String>(Arrays.asList("ZM","en","bem"))));
        paises.add(new Pais("Zimbabwe",new ArrayList<String>(Arrays.asList("ZW","en"))));
        paises.add(new Pais("Neutral Zone",new ArrayList<String>(Arrays.asList("NT","en"))));
        // Locale("", country).getCountry() gives an upper-case region code, so the lower-case
        // first codes of the language entries never match and those entries keep their given
        // names, as do entries whose code is not in getISOCountries. The nested loop checks every
        // entry for each ISO code.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            for (String country : Locale.getISOCountries()) {
                Locale locale = new Locale("", country);
                for(Pais obj: paises){
                    if(locale.getCountry().equals(obj.getCodes().get(0))){
                        obj.setName(locale.getDisplayCountry());
                    }
                }
            }
        }
        // String.compareTo orders by UTF-16 code unit, so upper case sorts before lower case and a
        // name starting with an accented capital such as "Österreich" sorts after "Zambia".
        Collections.sort(paises, new Comparator<Pais>(){
            public int compare(Pais p1, Pais p2) {
                return p1.getName().compareTo(p2.getName());

            }
        });
        return paises;
    }

    /**
     * Returns the drawable's bitmap shrunk to half its size on API 26 and later and to a quarter
     * before that; the drawable must be a BitmapDrawable or the cast throws, uncaught. Example: a
     * 200x100 bitmap gives 100x50 on API 26 and later and 50x25 before. The final createBitmap
     * argument false turns off filtering, so pixels are sampled without smoothing.
     */
    public Bitmap getDrawableSized(Drawable drawable){

        Bitmap b;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            b= ((BitmapDrawable)drawable).getBitmap();
            int width = b.getWidth();
            int height = b.getHeight();
            // Dividing width by twice the width gives the factor directly, so the bitmap's own
            // size drops out and only the multiplier, 2 here and 4 below, sets the scale.
            int newWidth = width*2;
            int newHeight = height*2;
            // calculate the scale - in this case = 0.5f
            float scaleWidth = ((float) width) / newWidth;
            float scaleHeight = ((float) height) / newHeight;
            // createa matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);
            // recreate the new Bitmap
            Bitmap     resizedBitmap = Bitmap.createBitmap(b, 0, 0,
                    width, height, matrix, false);

            return resizedBitmap;
        }else{
            b= ((BitmapDrawable)drawable).getBitmap();
            int width = b.getWidth();
            int height = b.getHeight();
            int newWidth = width*4;
            int newHeight = height*4;
            // calculate the scale - in this case = 0.25f
            float scaleWidth = ((float) width) / newWidth;
            float scaleHeight = ((float) height) / newHeight;
            // createa matrix for the manipulation
            Matrix matrix = new Matrix();
            // resize the bit map
            matrix.postScale(scaleWidth, scaleHeight);
            // recreate the new Bitmap
            Bitmap     resizedBitmap = Bitmap.createBitmap(b, 0, 0,
                    width, height, matrix, false);

            return resizedBitmap;
        }

    }

    /**
     * Opens an exam shared as a link. The url is split on "/"; the second-to-last segment picks
     * the kind and the last segment is the exam id. Example: "x/professorA/K1" takes the professor
     * path with id "K1", "x/public/K1" the public path, and any other segment does nothing. A url
     * with no "/" gives a one-element array, so temp[temp.length-2] throws, uncaught.
     */
    public void downloadExamLink(String url, AlertDialog dialog){
        String temp[]=url.split("/");
        if(temp[temp.length-2].startsWith("professor")){
            // A professor link does nothing at all when nobody is signed in, and the dialog stays
            // open.
            if(Questionizer.app.getmAuth().getCurrentUser()!=null){
                // Without a connection the no-internet popup is shown, buttonAccept(false) is
                // called on it, and the dialog is cancelled.
                if(!getManager().isInternetConnection()){
                    Context mainActivity= getManager().getMainActivity();
                    PopupDialogLottie popupDialogLottie=PopupDialogLottie.getInstance();
                    popupDialogLottie.showMessage(mainActivity,mainActivity.getResources().getString(R.string.information),mainActivity.getResources().getString(R.string.no_internet),R.raw.wifi, mainActivity.getResources().getString(R.string.yes), mainActivity.getResources().getString(R.string.accept));
                    popupDialogLottie.buttonAccept(false);
                    if(dialog!=null){
                        dialog.cancel();
                    }
                }else{
                    // A professor exam is not downloaded here; its id is handed to
                    // PopupMessages.getPassExamProfessor, and the dialog is cancelled afterwards.
                    new PopupMessages().getPassExamProfessor(temp[temp.length-1]);
                    if(dialog!=null){
                        dialog.cancel();
                    }
                }
            }
        }else if(temp[temp.length-2].startsWith("public")){
            // Same no-internet handling as the professor branch, but public links need no
            // signed-in user.
            if(!getManager().isInternetConnection()) {
                Context mainActivity= getManager().getMainActivity();
                PopupDialogLottie popupDialogLottie=PopupDialogLottie.getInstance();
                popupDialogLottie.showMessage(mainActivity,mainActivity.getResources().getString(R.string.information),mainActivity.getResources().getString(R.string.no_internet),R.raw.wifi, mainActivity.getResources().getString(R.string.yes), mainActivity.getResources().getString(R.string.accept));
                popupDialogLottie.buttonAccept(false);
                if(dialog!=null){
                    dialog.cancel();
                }
            }else{
                // Here the dialog is cancelled before the download starts, the reverse of the
                // order in the professor branch.
                if(dialog!=null){
                    dialog.cancel();
                }
                new DownloadServerData().downloadExamStorage(temp[temp.length-1],true);
            }
        }

    }
}
