/*
 * Shows one ordering question of the current exam. The question's items are shuffled into a
 * draggable RecyclerView, and the player drags them back into the order stored in the question.
 * onCreateView builds the views, calls runTime to set up the countdown and calls setDatos to fill
 * the list. The next button first calls revisar to compare positions and score, then asks the exam
 * view to show the following question. If the countdown ends first, setLoser closes the question
 * instead. The helper thread, the CountDownTimer and the revisar flag are shared by these paths;
 * the thread is interrupted whenever the question is checked, times out or loses its view.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.List_Order;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.SimpleItemTouchHelperCallback;
import com.renravex.questionizer.objetos.ValorAsocie;

import java.util.ArrayList;

public class Pregunta_Order_Fragment extends Fragment {

    /**
     * Question shown here, looked up by index pregunta in the current exam; its list value holds
     * the items in the correct order.
     */
    private Order p;
    private int pregunta;
    /**
     * Time code: in runTime, 1 to 4 choose 60, 30, 15 or 10 seconds, and 0 shows no countdown.
     */
    private int time;
    private int examen;
    /**
     * Thread running a Time instance; it is interrupted on check, timeout or view destruction so
     * its polling loop ends.
     */
    private Thread hilo;
    private int contador = 0;
    private CountDownTimer countDownTimer;


    private RecyclerView mRecyclerView_answer;
    private LinearLayoutManager mLayoutManager_answer;
    private RecyclerView.Adapter mAdapter_answer;
    private List_Order list_answers;
    private Button bt_next;
    private TextView txt_numero;
    private TextView txt_pregunta;
    private TextView txt_time;
    private ProgressBar progressTime;
    private ViewGroup rootView;
    private LinearLayout next_backgroud;
    private ItemTouchHelper touchHelper;
    private ItemTouchHelper.Callback callback;
    /**
     * True until the first press of the next button; the click handler uses it to choose between
     * checking and moving on, and setLoser clears it so a timeout skips the check.
     */
    private Boolean revisar = true;


    public Pregunta_Order_Fragment() {

    }

    /**
     * Builds a CountDownTimer, then on its own thread waits until the exam view lets this question
     * start, and starts the timer on the UI thread.
     */
    public class Time implements Runnable{
        private int time;

        /**
         * Must be called before the thread starts, because run starts the timer built here; it
         * also refills the bar, e.g. 15 gives max 15 and progress 15.
         */
        public void setTime(int time){
            this.time = time;
            progressTime.setMax(time);
            progressTime.setProgress(time);
            progressTime.getProgressDrawable()
                    .mutate()
                    .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            txt_time.setText(time+"");
            // Total time in milliseconds with one tick per second: 15 seconds gives 15000 ms.
            countDownTimer = new CountDownTimer(time*1000, 1000) {
                @Override
                public void onTick(final long millisUntilFinished) {
                    Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Remaining whole seconds within the current minute: 14800 ms left
                            // gives 14800 % 60000 / 1000 = 14.
                            txt_time.setText((int) (millisUntilFinished % (1000 * 60) / (1000)) + "");
                            progressTime.setProgress((int) (millisUntilFinished % (1000 * 60) / (1000)));
                            progressTime.getProgressDrawable()
                                    .mutate()
                                    .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    // The time ran out, so the question is closed as failed on the UI thread.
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
                // Registers this thread and timer with the exam view before waiting; hilo is
                // already set because runTime assigns the Thread before starting it.
                Manager.getManager().getExamView().setHilo(hilo, countDownTimer);
                if(Manager.getManager().getExamView() != null) {
                    // Wait until the previous questions have been checked before starting the countdown
                    while (Manager.getManager().getExamView() != null &&
                            Manager.getManager().getExamView().getRevisar() <pregunta) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            // An interrupt from revisar, setLoser or the destroy callbacks ends
                            // the wait without starting the countdown.
                            return;
                        }
                    }
                    if(Manager.getManager().getExamView() != null) {
                        Manager.getManager().getExamView().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                countDownTimer.start();
                            }
                        });
                    }
                }
            }catch (Exception e){

            }
        }
    }

    /**
     * Stores the arguments and loads the question at once; the three ints are also saved in
     * onSaveInstanceState so a recreated fragment can reload p.
     */
    public Pregunta_Order_Fragment(int examen, int pregunta, int time) {
        this.examen = examen;
        this.pregunta = pregunta;
        this.time = time;
        p = (Order) Manager.getManager().getExamenActual().getQuestion(pregunta);
    }

    /**
     * Needs progressTime and txt_time already found. In cases 1 to 4 the bar values set first are
     * replaced by setTime with the seconds, e.g. code 3 ends with max 15 and text 15.
     */
    public void runTime() {
        Time timer;
        switch (time) {
            case 1:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable()
                        .mutate()
                        .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                timer = new Time();
                timer.setTime(60);
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 2:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable()
                        .mutate()
                        .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                timer = new Time();
                timer.setTime(30);
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 3:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable()
                        .mutate()
                        .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                timer = new Time();
                timer.setTime(15);
                hilo = new Thread(timer);
                hilo.start();
                break;
            case 4:
                progressTime.setMax(time);
                progressTime.setProgress(time);
                progressTime.getProgressDrawable()
                        .mutate()
                        .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setText(time+"");
                timer = new Time();
                timer.setTime(10);
                hilo = new Thread(timer);
                hilo.start();
                break;
            // No limit: the bar stays full at 10 of 10, the number is hidden, and no thread or
            // timer is created, so countDownTimer stays null.
            case 0:
                progressTime.setMax(10);
                progressTime.setProgress(10);
                progressTime.getProgressDrawable()
                        .mutate()
                        .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                txt_time.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Closes the question as failed after a timeout, with the button in the incorrect colour and
     * ready to advance.
     */
    public void setLoser(){
        try {
            // Detaching the touch helper stops further dragging; the exception is ignored if
            // touchHelper is not set.
            touchHelper.attachToRecyclerView(null);
        }catch (Exception e){}
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getSecundario());

        Manager.getManager().setSonidoRespuesta(false);
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        bt_next.setEnabled(true);
        bt_next.setText(Questionizer.app.getString(R.string.next));
        bt_next.getBackground()
                .mutate()
                .setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                        android.graphics.PorterDuff.Mode.SRC));

        // With answers shown, the list is replaced by the question's own list in the correct
        // order, and every item gets type 0, the mark revisar gives to matching positions.
        if(Manager.getManager().getExamView().isShowAnswers()){
            ((List_Order)mAdapter_answer).setLista(p.getListValue());
            for(ValorAsocie valor: ((List_Order)mAdapter_answer).getLista()){
                valor.setType(0);
            }
            list_answers.notifyDataSetChanged();
        }
        // Cleared so the next click only advances.
        revisar = false;
        bt_next.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back in onCreateView when the fragment is recreated.
        outState.putInt("activity_exam", examen);
        outState.putInt("question", pregunta);
        outState.putInt("time", time);
    }

    @Override
    public void onDestroy() {
        // Stops the polling thread and the timer so neither calls setLoser on a fragment that is
        // going away.
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer != null) countDownTimer.cancel();
        super.onDestroyView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(hilo != null && hilo.isAlive()){
            hilo.interrupt();
        }
        if(countDownTimer != null) countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the fields come from the saved bundle and the question is looked up
        // again in the current exam.
        if(savedInstanceState != null){
            examen = savedInstanceState.getInt("activity_exam");
            pregunta = savedInstanceState.getInt("question");
            time = savedInstanceState.getInt("time");
            p = (Order) Manager.getManager().getExamenActual().getQuestion(pregunta);

        }

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_pregunta_order, container, false);

        rootView.setBackgroundColor(Manager.getManager().getTema().getFondo());


        ///////////////////Pregunta:
        bt_next = rootView.findViewById(R.id.bt_next);
        // The first press, with revisar true, checks the answer. If the exam view does not show
        // answers, the same press also saves and advances, so one click is enough. With answers
        // shown, the player sees the marks, and a second press takes the else branch.
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(revisar){
                    //Mostrar respuesta
                    revisar = false;
                    revisar();
                    bt_next.setText(Questionizer.app.getString(R.string.next));

                    if (! Manager.getManager().getExamView().isShowAnswers()){
                        bt_next.setEnabled(false);
                        // Reported to the exam view before moving on; Time threads poll the exam
                        // view's getRevisar value against their own question index before
                        // starting.
                        Manager.getManager().getExamView().setRevisar();
                        if(Manager.getManager().getExamView().isExamProfesor() ) {
                            saveAnswers();
                        }
                        Manager.getManager().getExamView().setCurrentQuestion(pregunta+1);
                    }
                }else{
                    // Siguiente pregunta
                    bt_next.setEnabled(false);
                    Manager.getManager().getExamView().setRevisar();
                    if(Manager.getManager().getExamView().isExamProfesor() ) {
                        saveAnswers();
                    }
                    Manager.getManager().getExamView().setCurrentQuestion(pregunta+1);
                }

            }
        });

        // Recycleview respuestas
        mRecyclerView_answer = rootView.findViewById(R.id.recycler_answers);
        // usar un administrador para LinearLayout
        mLayoutManager_answer = new LinearLayoutManager(Manager.getManager().getExamView());
        mRecyclerView_answer.setLayoutManager(mLayoutManager_answer);

        progressTime = rootView.findViewById(R.id.progress_timer);

        bt_next.setVisibility(View.VISIBLE);
        bt_next.getBackground()
                .mutate()
                .setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(),
                        android.graphics.PorterDuff.Mode.SRC));
        bt_next.setTextColor(Manager.getManager().getTema().getTexto());
        // When answers are shown the button starts as check, because the first press only marks
        // the items; otherwise it starts as next.
        if(Manager.getManager().getExamView().isShowAnswers()){
            bt_next.setText(Questionizer.app.getString(R.string.check));
        }else{
            bt_next.setText(Questionizer.app.getString(R.string.next));
        }

        txt_numero = rootView.findViewById(R.id.txt_numero);
        txt_pregunta = rootView.findViewById(R.id.txt_pregunta);

        txt_numero.setText(""+ (pregunta + 1));
        txt_numero.setTextColor(Manager.getManager().getTema().getTexto());
        txt_pregunta.setText(p.getQuestion());
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());
        txt_time = rootView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());

        // Runs after progressTime and txt_time are assigned. setDatos comes afterwards and creates
        // the adapter that revisar, setLoser and saveAnswers read.
        runTime();

        next_backgroud = rootView.findViewById(R.id.next_background);
        next_backgroud.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        next_backgroud.setVisibility(View.VISIBLE);

        setDatos();

        return rootView;

    }

    /**
     * Reads the player's current order from the adapter after dragging, joins it with
     * getAnswersString and writes it to the answer child under the question id of the exam view's
     * reference.
     */
    private void saveAnswers() {
        ArrayList<String> answers = new ArrayList<>();
        for(ValorAsocie valor: ((List_Order)mAdapter_answer).getLista()){
            answers.add(valor.getValor());
        }

        Manager.getManager().getExamView().getMyRefIntent().child(p.getId()).child("answer").setValue(getAnswersString(answers));
    }

    /**
     * Joins values with "-/" between them and none at the end: ["A","B","C"] gives "A-/B-/C", one
     * item gives "A", and an empty list gives "".
     */
    public String getAnswersString(ArrayList<String> answers) {
        String anwersString = "";
        for(int i =0; i<answers.size(); i++){
            if(i <answers.size()-1){
                anwersString += answers.get(i) + "-/";
            }else if(i == answers.size()-1){
                anwersString += answers.get(i);
            }
        }
        return anwersString;
    }

    /**
     * Builds the adapter with delete hidden and images shown, and fills it with a shuffled copy of
     * the items. The attached touch helper's callback works on the same adapter, so drags reorder
     * the list that revisar later compares.
     */
    private void setDatos() {
        list_answers = new List_Order();
        list_answers.setShowDelete(false);
        list_answers.setShowImage(true);
        list_answers.setLista(setDatosRespuestas(p.getListValue()));
        mAdapter_answer = list_answers;
        mRecyclerView_answer.setAdapter(mAdapter_answer);
        callback = new SimpleItemTouchHelperCallback(list_answers);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView_answer);
    }

    /**
     * Scores the current order position by position. The drag helper, thread and timer are stopped
     * first, so the order can't change and the timeout can't fire after the check.
     */
    private void revisar() {
        try {
            touchHelper.attachToRecyclerView(null);
        }catch (Exception e){}
        if (hilo != null && hilo.isAlive()) {
            hilo.interrupt();
        }
        if(countDownTimer != null) countDownTimer.cancel();
        if(Manager.getManager().getExamView().isShowAnswers()){
            boolean correcto = true;
            // Compares values at equal indices: correct A,B,C against the player's A,C,B marks
            // index 0 as type 0 and indices 1 and 2 as type 1, so correcto is false and no point
            // is given.
            for(int i=0; i< p.getListValue().size();i++){
                if(p.getListValue().get(i).getValor().equals(((List_Order)mAdapter_answer).getLista().get(i).getValor())){
                    ((List_Order)mAdapter_answer).getLista().get(i).setType(0);
                }else{
                    ((List_Order)mAdapter_answer).getLista().get(i).setType(1);
                    correcto = false;
                }
                ((List_Order)mAdapter_answer).notifyItemChanged(i);
            }
            if(correcto){
                bt_next.getBackground()
                        .mutate()
                        .setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(),
                                android.graphics.PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(true);
                // Only a fully matching order adds to the score.
                Manager.getManager().getExamView().setPuntuacion();
            }else{
                bt_next.getBackground()
                        .mutate()
                        .setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(),
                                android.graphics.PorterDuff.Mode.SRC));
                Manager.getManager().setSonidoRespuesta(false);
            }
        }else{
            // Same comparison without marking items, used only to decide the score.
            boolean correcto = true;
            for(int i=0; i< p.getListValue().size();i++){
                if(p.getListValue().get(i).getValor().equals(((List_Order)mAdapter_answer).getLista().get(i).getValor())){

                }else{
                    correcto = false;
                }
            }
            if(correcto) Manager.getManager().getExamView().setPuntuacion();
        }
    }


    //Mete en una nueva lista las respuestas desordenanadas
    public ArrayList<ValorAsocie> setDatosRespuestas(ArrayList<ValorAsocie> answers){
        // Works on a copy of p's list, so removing items leaves the question's list in order. Each
        // pass moves a random remaining item to the result, giving a random permutation: with 3
        // items getNum draws from 0..2, then 0..1, then 0. An exception returns whatever was moved
        // so far.
        ArrayList<ValorAsocie> arrayList2 = new ArrayList<>();
        try {
            ArrayList<ValorAsocie> arrayList = new ArrayList<>(p.getListValue());
            int n = 0;
            while (arrayList.size() > 0) {
                n = getNum(arrayList.size());
                arrayList2.add(arrayList.get(n));
                arrayList.remove(n);
            }
        }catch (Exception e){
        }
        return arrayList2;
    }

    public boolean equalsText(String correcta, String texto){
        return correcta.equals(texto);
    }

    /**
     * Math.random is in [0,1), so the result is 0..size-1: size 4 and 0.99 give 3.
     */
    public int getNum(int size) {
        return (int) (Math.random() * size);
    }




}
