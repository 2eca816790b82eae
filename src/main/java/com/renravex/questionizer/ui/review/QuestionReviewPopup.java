/*
 * Builds and shows a themed, read-only dialog that reviews one answered exam question. It colors
 * the user's answer and the right answer with the theme's correct and incorrect colors.
 * ShowAnswerReview stores the caller's context and picks one of eight builders by the question's
 * type code. Each builder inflates a review layout, colors it from Manager's theme, fills in the
 * question data, marks the outcome and shows the dialog, whose next button cancels it. All
 * builders share the alertDialog field, so a new review is dropped while one is still showing, and
 * close() dismisses it from outside. The audio type also drives a MediaPlayer over a temporary
 * file written by decodeAudio, and a MediaObserver thread refreshes the seek bar and the
 * remaining-time label through the activity's UI thread.
 */
package com.renravex.questionizer.ui.review;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.storage.FirebaseStorage;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.List_Asocie;
import com.renravex.questionizer.objetos.List_Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.ValorAsocie;
import com.renravex.questionizer.ui.HelpTypeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Shared through getInstance(). Its fields hold the state of the dialog now on screen, plus player
 * state that only the audio review and the playback methods use.
 */
public class QuestionReviewPopup {
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * The dialog created by the most recent build. Every showTypeN returns at once while this
     * dialog is showing, so at most one review built here is visible at a time.
     */
    private AlertDialog alertDialog;
    /**
     * Root of the layout inflated for the current question. Each build replaces it before any view
     * inside it is looked up.
     */
    private View popupInputDialogView;
    /**
     * Set by ShowAnswerReview before each build. The builder, the inflater and the layout managers
     * all use it, and MediaObserver casts it to AppCompatActivity to reach the UI thread.
     */
    private Context context;
    /**
     * Created eagerly when the class loads, and getInstance() returns this object. The public
     * constructor still lets callers make other instances, each with its own dialog state.
     */
    private static QuestionReviewPopup questionReviewPopup=new QuestionReviewPopup();
    private ImageView img_play;
    /**
     * True when the next tap on img_play should start playback, false when it should stop it. It
     * is reset to true when an audio review is built and when playback completes.
     */
    private boolean mStartPlaying=true;
    /**
     * The current player. It is null before the first start and after stopPlaying releases it.
     */
    private MediaPlayer player;
    private SeekBar sb_play;
    private TextView lb_time;
    /**
     * The observer tied to the current player. A new one is made on each startPlaying, and
     * stopPlaying or the completion listener stops it.
     */
    private MediaObserver observer;
    /**
     * Thread running the current MediaObserver.
     */
    private Thread hiloplay;
    /**
     * Length of the prepared audio in milliseconds. MediaObserver's closing update shows it once
     * polling ends.
     */
    private int timetotal=0;

    public QuestionReviewPopup() {
    }

    /**
     * Cancels the current review dialog if one is showing. Exceptions are swallowed, so callers
     * may use this whether or not any dialog was ever built.
     */
    public void close(){
        try{
            if(alertDialog!=null && alertDialog.isShowing()){
                alertDialog.cancel();
            }
        }catch (Exception e){

        }
    }

    public static QuestionReviewPopup getInstance(){
       return questionReviewPopup;
    }

    /**
     * Stores c, then dispatches on q.getType() to the builder for codes 0 to 7, casting q to that
     * builder's review class. A code outside 0..7 shows nothing. A q whose class does not match
     * its code fails with ClassCastException. For type 6, c must also be an AppCompatActivity,
     * because MediaObserver casts it to post UI updates.
     */
    public void ShowAnswerReview(Context c,Question q){
        this.context=c;
        switch (q.getType()){
            case 0: showType0((UniqueSelectionReview)q);
                    break;
            case 1: showType1((TrueFalseReview) q);
                    break;
            case 2: showType2((MultipleChoiceReview) q);
                    break;
            case 3: showType3((AsocieReview) q);
                    break;
            case 4: showType4((OrderReview)q);
                    break;
            case 5: showType5((SingleChoiceImageReview)q);
                    break;
            case 6: showType6((AudioReview)q);
                    break;
            case 7: showType7((SingleChoiceSimpleReview)q);
                    break;
        }
    }

    /**
     * Single-selection review with four text options. Options come from getOpcionesUser() in
     * display order, and getRespuesta() is the index (0..3) of the card the user chose. The right
     * text is looked up in the exam's category list as category q.getCategory(), entry
     * q.getAnswer(). Because the right card is found by text, it is marked wherever that text
     * appears among the four.
     */
    private void showType0(UniqueSelectionReview q) {
        // Guard repeated in every builder: while a review is on screen, the new request is
        // dropped, not queued.
        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        // Custom title: a TextView with the current exam's show name, on the secondary color in
        // dark mode and the primary color otherwise.
        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        // Back presses and outside touches do not close the dialog. Only bt_next or close() ends
        // it.
        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        // Inflated with a null parent, because the dialog attaches the view later through setView.
        popupInputDialogView=layoutInflater.inflate(R.layout.review_seleccionunica,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        // mutate() gives this button its own drawable state, so tinting it here and again when the
        // outcome is known does not recolor other views that share the same background. With
        // PorterDuff SRC, the filter color is painted in place of the drawable's own colors.
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);
        TextView bt_opcion_c=popupInputDialogView.findViewById(R.id.bt_opcion_c);
        TextView bt_opcion_d=popupInputDialogView.findViewById(R.id.bt_opcion_d);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);
        CardView card_c= popupInputDialogView.findViewById(R.id.card_respuesta_c);
        CardView card_d= popupInputDialogView.findViewById(R.id.card_respuesta_d);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        // The strip behind the next button takes the primary color in both themes.
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        // Neutral card colors before scoring: primary cards on a secondary background in dark
        // mode, white otherwise. Scoring below overwrites only the cards it marks.
        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
            card_c.setCardBackgroundColor(Color.WHITE);
            card_d.setCardBackgroundColor(Color.WHITE);
        }
        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_c.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_d.setTextColor(Manager.getManager().getTema().getTexto());

        // Option texts fill cards a to d in the order of getOpcionesUser(), so index 0 is card a
        // and so on. This order must match the one getRespuesta() refers to.
        txt_pregunta.setText(q.getQuestion());
        bt_opcion_a.setText(q.getOpcionesUser()[0]);
        bt_opcion_b.setText(q.getOpcionesUser()[1]);
        bt_opcion_c.setText(q.getOpcionesUser()[2]);
        bt_opcion_d.setText(q.getOpcionesUser()[3]);


        // Category list of the current exam. For this type the right answer text lives here rather
        // than on the question.
        ArrayList<Categoria> categoriaArrayList= Manager.getManager().getExamenActual().getListaCategorias();

        // First pass checks the card the user chose, picked by getRespuesta(). A right choice only
        // turns the next button to the correct color. A wrong one turns both the button and the
        // chosen card to the incorrect color. A value outside 0..3 matches no branch, leaving the
        // button in the plain button color.
        if(q.getRespuesta()==0){
            // The displayed option is compared with the stored answer after trim(), so spaces
            // around the stored answer do not prevent a match.
            if(bt_opcion_a.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==1){
            if(bt_opcion_b.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==2){
            if(bt_opcion_c.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==3){
            if(bt_opcion_d.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }

        // Second pass runs after the first and paints the card whose text equals the right answer.
        // Example: the user chose b (getRespuesta()==1) and the right text is on c. The first pass
        // turns card_b and the button incorrect, and this pass turns card_c correct. Had the user
        // chosen c, card_c would end correct and the button correct.
        if(bt_opcion_a.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_b.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_c.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_d.getText().equals(categoriaArrayList.get(q.getCategory()).get(q.getAnswer()).trim())){
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }


        // The view is attached only after all coloring is done, so the dialog opens already
        // marked.
        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        // The animation style is set on the created dialog's window attributes before show(), so
        // it applies to this showing.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        // Registered after show(). It only cancels the dialog, after which isShowing() is false
        // and the guard lets the next review through.
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

    }

    /**
     * True/false review: card a stands for false and card b for true. isRespuesta() is the user's
     * pick and isCorrect() the right value.
     */
    private void showType1(TrueFalseReview q) {
        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        // Title, modality and next-button setup are the same as in showType0. Only the layout and
        // the scoring differ.
        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_falsoverdadero,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
        }
        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());

        ImageView bt_a = popupInputDialogView.findViewById(R.id.bt_a);
        ImageView bt_b = popupInputDialogView.findViewById(R.id.bt_b);

        // Tints the two icons with the theme's text color. mutate() keeps the tint from spreading
        // to other uses of the same icon drawables.
        bt_a.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        bt_b.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        txt_pregunta.setText(q.getQuestion());

        // Example: the user answered true (card b) but the right value is false. The true branch
        // finds isCorrect() false, so the button and card_b turn incorrect, and the step below
        // turns card_a correct.
        if(!q.isRespuesta()) {
            if (!q.isCorrect()) {
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            } else {
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.isRespuesta()){
            if (q.isCorrect()) {
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            } else {
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }

        // Marks the card of the right value in the correct color. This runs after the user's card
        // was painted, so a right pick ends in the correct color.
        if(!q.isCorrect()){
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(q.isCorrect()){
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Multiple-choice review, where the user could check any number of the four options.
     * getRespuestas() holds the user's check for each displayed option, and getOptions() holds the
     * displayed texts. getAnswers() and getCorrects() hold the stored option texts and whether
     * each one is right.
     */
    private void showType2(MultipleChoiceReview q) {
        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }
        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_seleccionmultiple,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);
        TextView bt_opcion_c=popupInputDialogView.findViewById(R.id.bt_opcion_c);
        TextView bt_opcion_d=popupInputDialogView.findViewById(R.id.bt_opcion_d);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);
        CardView card_c= popupInputDialogView.findViewById(R.id.card_respuesta_c);
        CardView card_d= popupInputDialogView.findViewById(R.id.card_respuesta_d);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
            card_c.setCardBackgroundColor(Color.WHITE);
            card_d.setCardBackgroundColor(Color.WHITE);
        }
        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_c.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_d.setTextColor(Manager.getManager().getTema().getTexto());

        RadioButton answer_a= popupInputDialogView.findViewById(R.id.bt_answera);
        RadioButton answer_b= popupInputDialogView.findViewById(R.id.bt_answerb);
        RadioButton answer_c= popupInputDialogView.findViewById(R.id.bt_answerc);
        RadioButton answer_d= popupInputDialogView.findViewById(R.id.bt_answerd);

        // Indexes the four radio buttons by display position, so the user's checks can be applied
        // by index.
        RadioButton[] answers=new RadioButton[]{answer_a,answer_b,answer_c,answer_d};

        // Radio buttons start tinted with the button color. A missed right answer later gets the
        // incorrect tint instead.
        answer_a.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        answer_b.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        answer_c.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        answer_d.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        txt_pregunta.setText(q.getQuestion());
        // Restores each radio button to the state the user left it in.
        answers[0].setChecked(q.getRespuestas()[0]);
        answers[1].setChecked(q.getRespuestas()[1]);
        answers[2].setChecked(q.getRespuestas()[2]);
        answers[3].setChecked(q.getRespuestas()[3]);
        bt_opcion_a.setText(q.getOptions()[0]);
        bt_opcion_b.setText(q.getOptions()[1]);
        bt_opcion_c.setText(q.getOptions()[2]);
        bt_opcion_d.setText(q.getOptions()[3]);

        // Disabled so the review cannot change the recorded answers.
        for(int i=0;i<4;i++){
            answers[i].setEnabled(false);
        }

        // esCorrecto: whether the shown option is a correct one; correcto: whether every choice matches
        boolean esCorrecto=false;
        boolean correcto=true;

        // Finds the stored entry whose text equals option a's displayed text and takes its
        // right-answer flag. The search stops at the first match, so duplicate stored texts
        // resolve to the earliest one.
        for(int i=0;i<4;i++){

            if(bt_opcion_a.getText().equals(q.getAnswers()[i])){
                esCorrecto=q.getCorrects()[i];
                break;
            }
        }

        // Four outcomes for each option. Checked and right paints the card correct, and unchecked
        // and not right leaves it neutral. Checked but not right paints it incorrect. Unchecked
        // but right paints the card correct, tints its radio button incorrect and sets the
        // border_answer background, marking an answer the user missed. Either mismatch clears
        // correcto.
        if(q.getRespuestas()[0]==esCorrecto){
            if(q.getRespuestas()[0]){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(q.getRespuestas()[0]){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else if(esCorrecto){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                answer_a.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                card_a.setBackgroundResource(R.drawable.border_answer);
            }
            correcto=false;
        }

        // Same lookup and marking for option b. esCorrecto is reassigned when a stored text
        // matches.
        for(int i=0;i<4;i++){

            if(bt_opcion_b.getText().equals(q.getAnswers()[i])){
                esCorrecto=q.getCorrects()[i];
                break;
            }
        }

        if(q.getRespuestas()[1]==esCorrecto){
            if(q.getRespuestas()[1]){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(q.getRespuestas()[1]){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else if(esCorrecto){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                answer_b.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                card_b.setBackgroundResource(R.drawable.border_answer);
            }
            correcto=false;
        }

        // Same lookup and marking for option c.
        for(int i=0;i<4;i++){

            if(bt_opcion_c.getText().equals(q.getAnswers()[i])){
                esCorrecto=q.getCorrects()[i];
                break;
            }
        }

        if(q.getRespuestas()[2]==esCorrecto){
            if(q.getRespuestas()[2]){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(q.getRespuestas()[2]){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else if(esCorrecto){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                answer_c.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                card_c.setBackgroundResource(R.drawable.border_answer);
            }
            correcto=false;
        }

        // Same lookup and marking for option d.
        for(int i=0;i<4;i++){

            if(bt_opcion_d.getText().equals(q.getAnswers()[i])){
                esCorrecto=q.getCorrects()[i];
                break;
            }
        }

        if(q.getRespuestas()[3]==esCorrecto){
            if(q.getRespuestas()[3]){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }
        }else{
            if(q.getRespuestas()[3]){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }else if(esCorrecto){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                answer_d.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getIncorrecto()));
                card_d.setBackgroundResource(R.drawable.border_answer);
            }
            correcto=false;
        }

        // Example: the right set is {a, c}, and the user checked a and b. Card a is checked and
        // right, b is checked but wrong, c was missed and d stays neutral. Both b and c cleared
        // correcto, so the button turns incorrect. Only checks that agree with all four flags
        // leave it correct.
        if(correcto){
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
        }
        else{
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

    }

    /**
     * Association review. Row j of the answer list is the value the user paired with row j of the
     * option list. getOptions() and getAnswers() give the four stored pairs, where options[i]
     * belongs with answers[i].
     */
    private void showType3(AsocieReview q) {
        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_asocie,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        RecyclerView recyclerViewOptions=popupInputDialogView.findViewById(R.id.recycler_options);
        // Each list gets its own LinearLayoutManager; a RecyclerView shows nothing without one.
        recyclerViewOptions.setLayoutManager(new LinearLayoutManager(context));

        RecyclerView recyclerViewAnswers=popupInputDialogView.findViewById(R.id.recycler_answers);
        recyclerViewAnswers.setLayoutManager(new LinearLayoutManager(context));

        if(Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        else popupInputDialogView.setBackgroundColor(Color.WHITE);

        txt_pregunta.setText(q.getQuestion());

        // The option list adapter is built with setOptions(true), and the answer list adapter
        // below with setOptions(false). Both receive the context before their lists are set.
        List_Asocie adapterOption=new List_Asocie();
        adapterOption.setC(context);
        adapterOption.setOptions(true);
        adapterOption.setDark(true);


        List_Asocie adapterAnswer=new List_Asocie();
        adapterAnswer.setOptions(false);
        adapterAnswer.setC(context);
        adapterAnswer.setDark(true);

        adapterOption.setLista(q.getListValueOpciones());
        adapterAnswer.setLista(q.getListValueRespuestas());

        // Adapters are attached before marking, so the notifyItemChanged calls below redraw rows
        // of a bound adapter.
        recyclerViewOptions.setAdapter(adapterOption);
        recyclerViewAnswers.setAdapter(adapterAnswer);

        // posicion is the row of the current stored option in the option list. correcto stays true
        // only while every pair matches.
        int posicion=-1;
        boolean correcto=true;
        String[] options = q.getOptions();
        String[] answer = q.getAnswers();

        // Searches rows 0..3 of the option list for options[0]. Both lists must hold at least four
        // rows, and options[0] must be among them, so that posicion names a real row.
        for(int j=0;j<4;j++) {
            if(options[0].equals(adapterOption.getLista().get(j).getValor())){
                posicion=j;
                break;
            }
        }

        // Row posicion of the answer list is what the user paired with options[0]. It gets type 0
        // when it equals answers[0], and type 1 otherwise, which also clears correcto. Example:
        // for the stored pair ("Dog", "Bark") with "Dog" at option row 2, the answer at row 2 is
        // checked against "Bark".
        if(answer[0].equals(adapterAnswer.getLista().get(posicion).getValor())){
            adapterAnswer.getLista().get(posicion).setType(0);
        }else{
            correcto=false;
            adapterAnswer.getLista().get(posicion).setType(1);
        }
        // Redraws only the row whose type just changed.
        adapterAnswer.notifyItemChanged(posicion);

        // Same search and check for the second stored pair.
        for(int j=0;j<4;j++) {
            if(options[1].equals(adapterOption.getLista().get(j).getValor())){
                posicion=j;
                break;
            }
        }

        if(answer[1].equals(adapterAnswer.getLista().get(posicion).getValor())){
            adapterAnswer.getLista().get(posicion).setType(0);
        }else{
            correcto=false;
            adapterAnswer.getLista().get(posicion).setType(1);
        }
        adapterAnswer.notifyItemChanged(posicion);

        // Same search and check for the third stored pair.
        for(int j=0;j<4;j++) {
            if(options[2].equals(adapterOption.getLista().get(j).getValor())){
                posicion=j;
                break;
            }
        }

        if(answer[2].equals(adapterAnswer.getLista().get(posicion).getValor())){
            adapterAnswer.getLista().get(posicion).setType(0);
        }else{
            correcto=false;
            adapterAnswer.getLista().get(posicion).setType(1);
        }
        adapterAnswer.notifyItemChanged(posicion);

        // Same search and check for the fourth stored pair.
        for(int j=0;j<4;j++) {
            if(options[3].equals(adapterOption.getLista().get(j).getValor())){
                posicion=j;
                break;
            }
        }

        if(answer[3].equals(adapterAnswer.getLista().get(posicion).getValor())){
            adapterAnswer.getLista().get(posicion).setType(0);
        }else{
            correcto=false;
            adapterAnswer.getLista().get(posicion).setType(1);
        }
        adapterAnswer.notifyItemChanged(posicion);

        // The button shows the correct color only when all four pairs matched.
        if(correcto){
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
        }
        else{
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

    }

    /**
     * Ordering review. getListValueRespuestas() holds the items in the order the user left them,
     * and getListValue() holds the right order. The two are compared position by position.
     */
    private void showType4(OrderReview q) {

        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_order,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        RecyclerView recyclerViewOptions=popupInputDialogView.findViewById(R.id.recycler_answers);
        recyclerViewOptions.setLayoutManager(new LinearLayoutManager(context));

        if(Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        else popupInputDialogView.setBackgroundColor(Color.WHITE);

        txt_pregunta.setText(q.getQuestion());

        // Renders the user's order with images shown and deletion hidden, so the list is
        // display-only.
        List_Order adapterOrder=new List_Order();
        adapterOrder.setShowImage(true);
        adapterOrder.setShowDelete(false);
        adapterOrder.setDark(true);
        adapterOrder.setLista(q.getListValueRespuestas());

        recyclerViewOptions.setAdapter(adapterOrder);

        boolean correct=true;

        // The loop bound is the right list's size, so the user's list must hold at least as many
        // items. Example: the right order is A, B, C and the user's is A, C, B. Row 0 gets type 0,
        // rows 1 and 2 get type 1, and the button turns incorrect.
        for(int i=0;i<q.getListValue().size();i++){
            if(q.getListValue().get(i).getValor().equals(adapterOrder.getLista().get(i).getValor())){
                adapterOrder.getLista().get(i).setType(0);
            }
            else{
                adapterOrder.getLista().get(i).setType(1);
                correct=false;
            }
            // Each row is redrawn right after its type is set.
            adapterOrder.notifyItemChanged(i);
        }

        if(correct){
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
        }
        else{
            btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Single choice with a picture. The option texts come from getRespuestas(), getRespuesta() is
     * the chosen index, and q.getAnswers()[q.getAnswer()] is the right text.
     */
    private void showType5(SingleChoiceImageReview q) {

        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_seleccionunicaimagen,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);
        TextView bt_opcion_c=popupInputDialogView.findViewById(R.id.bt_opcion_c);
        TextView bt_opcion_d=popupInputDialogView.findViewById(R.id.bt_opcion_d);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);
        CardView card_c= popupInputDialogView.findViewById(R.id.card_respuesta_c);
        CardView card_d= popupInputDialogView.findViewById(R.id.card_respuesta_d);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
            card_c.setCardBackgroundColor(Color.WHITE);
            card_d.setCardBackgroundColor(Color.WHITE);
        }

        ImageView img_photo = popupInputDialogView.findViewById(R.id.img_photo);

        // CENTER_CROP fills the view and crops whatever of the picture does not fit its aspect
        // ratio.
        img_photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A value containing ".jpg" is treated as a file name. getBytes accepts at most 5 * 1024 *
        // 1024 = 5,242,880 bytes, and the bitmap is set later, only in the success callback. Any
        // other value is taken as the picture itself, Base64-encoded.
        if (q.getImage().contains(".jpg")) {
            // A published exam keeps a file name here; its picture is in Storage under the question key.
            FirebaseStorage.getInstance().getReference("ImagesExams/" + Manager.getManager().getExamenActual().getId() + "/" + q.getId() + ".jpg").getBytes(5 * 1024 * 1024)
                    .addOnSuccessListener(bytes -> img_photo.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
        } else {
            // BitmapFactory returns null for bytes it cannot decode, which leaves the view without
            // a picture.
            byte[] qbytes = Base64.decode(q.getImage(),Base64.DEFAULT);
            Bitmap qimage= BitmapFactory.decodeByteArray(qbytes,0,qbytes.length);
            img_photo.setImageBitmap(qimage);
        }

        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the picture passes the ImageView to HelpTypeDialog.showBigImage together
                // with Manager's review object.
                HelpTypeDialog.getInstance().showBigImage(Manager.getManager().getReview(),img_photo);
            }
        });

        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_c.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_d.setTextColor(Manager.getManager().getTema().getTexto());

        txt_pregunta.setText(q.getQuestion());
        // Cards a to d show getRespuestas() in index order, matching the index scale of
        // getRespuesta().
        bt_opcion_a.setText(q.getRespuestas()[0]);
        bt_opcion_b.setText(q.getRespuestas()[1]);
        bt_opcion_c.setText(q.getRespuestas()[2]);
        bt_opcion_d.setText(q.getRespuestas()[3]);

        // Unlike showType0, a right pick paints the chosen card correct as well as the button. The
        // displayed text is trimmed here before being compared with the stored answer.
        if(q.getRespuesta()==0){
            if(bt_opcion_a.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==1){
            if(bt_opcion_b.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==2){
            if(bt_opcion_c.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==3){
            if(bt_opcion_d.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }

        // The card whose text equals the trimmed stored answer is then painted correct. After a
        // wrong pick, both the wrong card (incorrect) and the right card (correct) are colored.
        if(bt_opcion_a.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_b.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_c.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_d.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Audio single choice: the option and scoring rules of showType5, plus a player for the
     * question's audio. lb_time, sb_play and img_play are kept in fields, because the playback
     * methods and MediaObserver update them after this method returns.
     */
    private void showType6(AudioReview q) {

        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        popupInputDialogView=layoutInflater.inflate(R.layout.review_audio,null);

        CardView cardView=popupInputDialogView.findViewById(R.id.cv_item);
        CardView play=popupInputDialogView.findViewById(R.id.cv_play);

        lb_time=popupInputDialogView.findViewById(R.id.lb_time);
        lb_time.setTextColor(Manager.getManager().getTema().getTexto());
        sb_play=popupInputDialogView.findViewById(R.id.sb_play);
        // Tints the seek bar track (MULTIPLY) and thumb (SRC_ATOP) with the button color. The bar
        // stays disabled until a player is prepared.
        sb_play.getProgressDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.MULTIPLY);
        sb_play.getThumb().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        sb_play.setEnabled(false);
        img_play=popupInputDialogView.findViewById(R.id.img_play);
        // Reset so the first tap in this dialog starts playback, whatever state an earlier audio
        // review left the flag in.
        mStartPlaying=true;
        img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        // Each tap calls onPlay with the current flag, swaps the icon, re-tints the new drawable
        // and flips the flag. Example: the first tap, with the flag true, starts playback, shows
        // the stop icon and sets the flag false. The second tap stops playback and shows the play
        // icon.
        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPlay(mStartPlaying);
                if (mStartPlaying) {
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.stop));
                } else {
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                }
                img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                mStartPlaying = !mStartPlaying;
            }
        });

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);
        TextView bt_opcion_c=popupInputDialogView.findViewById(R.id.bt_opcion_c);
        TextView bt_opcion_d=popupInputDialogView.findViewById(R.id.bt_opcion_d);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);
        CardView card_c= popupInputDialogView.findViewById(R.id.card_respuesta_c);
        CardView card_d= popupInputDialogView.findViewById(R.id.card_respuesta_d);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        // In light mode the play card takes the button color, while in dark mode it matches the
        // other cards.
        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            cardView.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            play.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
            card_c.setCardBackgroundColor(Color.WHITE);
            card_d.setCardBackgroundColor(Color.WHITE);
            cardView.setCardBackgroundColor(Color.WHITE);
            play.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
        }
        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_c.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_d.setTextColor(Manager.getManager().getTema().getTexto());

        txt_pregunta.setText(q.getQuestion());
        bt_opcion_a.setText(q.getRespuestas()[0]);
        bt_opcion_b.setText(q.getRespuestas()[1]);
        bt_opcion_c.setText(q.getRespuestas()[2]);
        bt_opcion_d.setText(q.getRespuestas()[3]);
        String audio=q.getAudio();

        // Writes the decoded audio to the temp file that startPlaying reads, so it must come
        // before the start below.
        decodeAudio(audio);

        // The start/stop pair prepares the file once. startPlaying records the length in timetotal
        // and as the seek bar maximum, and starts a MediaObserver. stopPlaying ends that observer,
        // which then posts progress 0 and the full length to lb_time, and releases the player.
        // Real playback starts when the user taps img_play.
        startPlaying();
        stopPlaying();

        // Marking follows the same rules as showType5: first the chosen card and the button by
        // getRespuesta(), then the right card by its text.
        if(q.getRespuesta()==0){
            if(bt_opcion_a.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==1){
            if(bt_opcion_b.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==2){
            if(bt_opcion_c.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==3){
            if(bt_opcion_d.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }

        if(bt_opcion_a.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_b.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_c.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_d.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Simple single choice. It reuses showType5's layout and scoring but loads no picture.
     */
    private void showType7(SingleChoiceSimpleReview q) {

        if(alertDialog !=null && alertDialog.isShowing()){
            return;
        }

        alertDialogBuilder=new AlertDialog.Builder(context,R.style.alert_dialog);
        TextView titleView=new TextView(context);
        titleView.setText(Manager.getManager().getExamenActual().getShowName());
        if(Manager.getManager().getTema().isDark_mode())
            titleView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        else titleView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        titleView.setPadding(10,10,10,10);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Manager.getManager().getTema().getTexto());
        titleView.setTextSize(20);
        alertDialogBuilder.setCustomTitle(titleView);

        alertDialogBuilder.setCancelable(false);

        LayoutInflater layoutInflater=LayoutInflater.from(context);
        // Same layout as the image type. The part this type does not use is hidden below.
        popupInputDialogView=layoutInflater.inflate(R.layout.review_seleccionunicaimagen,null);

        Button btn_next= popupInputDialogView.findViewById(R.id.bt_next);
        btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        btn_next.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_pregunta=popupInputDialogView.findViewById(R.id.txt_pregunta);
        txt_pregunta.setTextColor(Manager.getManager().getTema().getTexto());

        TextView bt_opcion_a=popupInputDialogView.findViewById(R.id.bt_opcion_a);
        TextView bt_opcion_b=popupInputDialogView.findViewById(R.id.bt_opcion_b);
        TextView bt_opcion_c=popupInputDialogView.findViewById(R.id.bt_opcion_c);
        TextView bt_opcion_d=popupInputDialogView.findViewById(R.id.bt_opcion_d);

        CardView card_a= popupInputDialogView.findViewById(R.id.card_respuesta_a);
        CardView card_b= popupInputDialogView.findViewById(R.id.card_respuesta_b);
        CardView card_c= popupInputDialogView.findViewById(R.id.card_respuesta_c);
        CardView card_d= popupInputDialogView.findViewById(R.id.card_respuesta_d);

        LinearLayout ly_back=popupInputDialogView.findViewById(R.id.next_background);
        ly_back.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        if(Manager.getManager().getTema().isDark_mode()){
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        else{
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            card_a.setCardBackgroundColor(Color.WHITE);
            card_b.setCardBackgroundColor(Color.WHITE);
            card_c.setCardBackgroundColor(Color.WHITE);
            card_d.setCardBackgroundColor(Color.WHITE);
        }

        // Hides the layout's cv_item view, since no picture is loaded for this type.
        popupInputDialogView.findViewById(R.id.cv_item).setVisibility(View.GONE);

        bt_opcion_a.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_b.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_c.setTextColor(Manager.getManager().getTema().getTexto());
        bt_opcion_d.setTextColor(Manager.getManager().getTema().getTexto());

        txt_pregunta.setText(q.getQuestion());
        bt_opcion_a.setText(q.getRespuestas()[0]);
        bt_opcion_b.setText(q.getRespuestas()[1]);
        bt_opcion_c.setText(q.getRespuestas()[2]);
        bt_opcion_d.setText(q.getRespuestas()[3]);

        // Same marking rules as showType5: the chosen card and the button first, then the right
        // card by its trimmed text.
        if(q.getRespuesta()==0){
            if(bt_opcion_a.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_a.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==1){
            if(bt_opcion_b.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_b.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==2){
            if(bt_opcion_c.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_c.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }else if(q.getRespuesta()==3){
            if(bt_opcion_d.getText().toString().trim().equals(q.getAnswers()[q.getAnswer()])){
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getCorrecto(), PorterDuff.Mode.SRC));
            }
            else{
                btn_next.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getIncorrecto(), PorterDuff.Mode.SRC));
                card_d.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }
        }

        if(bt_opcion_a.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_a.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_b.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_b.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_c.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_c.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }else if(bt_opcion_d.getText().equals(q.getAnswers()[q.getAnswer()].trim())){
            card_d.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog=alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Decodes the Base64 audio text and writes it to temp/audio.3gp under the app's external files
     * directory. startPlaying reads the same fixed path, so each audio review replaces the
     * previous one's file.
     */
    private void decodeAudio(String audio) {
        String filePath = "audio.3gp";
        String tempFilePath = "temp/"+filePath;
        try {

            // FileOutputStream does not create missing directories, so the temp folder must
            // already exist. That failure, or a null external files directory, ends in the empty
            // catch, and any earlier file stays as it was.
            File tempFile=new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),tempFilePath);

            FileOutputStream fos = new FileOutputStream(tempFile.getAbsolutePath());
            try {
                // Decoding runs after the stream has opened and truncated the file, so bad Base64
                // leaves the file empty. Base64 text is ASCII, so getBytes() yields one byte per
                // character.
                fos.write(Base64.decode(audio.getBytes(), Base64.DEFAULT));
            } finally {
                // The stream is closed whether or not the write succeeds.
                fos.close();
            }
        } catch (Exception bug) {

        }
    }

    /**
     * Formats milliseconds as mm:ss, adding an hh: prefix only when there is at least one full
     * hour, with each field zero-padded to two digits. Example: 3,725,000 ms gives hours 1,
     * minutes 2, seconds 5, shown as "01:02:05", while 65,000 ms gives "01:05". Seconds are
     * truncated, so 1,999 ms shows "00:01".
     */
    public String getTimeString(long millis) {
        String buf = "";

        try {
            // An hour is 3,600,000 ms and a minute 60,000 ms. Each field takes what remains after
            // the larger units are removed by modulo.
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
            int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

            if (hours > 0)
                buf = String.format("%02d", hours) + ":";

            buf = buf + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds);
        } catch (Exception e) {

        }

        return buf;
    }

    /**
     * Called with mStartPlaying from the play button. True builds and starts a fresh player, and
     * false stops and releases the current one.
     */
    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * Prepares the temp file synchronously with prepare() and wires the completion and seek
     * listeners. It then enables the seek bar with the duration as its maximum, starts a new
     * MediaObserver thread and starts playback. A failure anywhere, such as a missing file or
     * unplayable data, is logged and cleaned up by stopPlaying.
     */
    private void startPlaying() {
        // Each start builds a new MediaPlayer. A player still held from an earlier start is
        // stopped and released first.
        if (player != null) {
            stopPlaying();
        }
        player = new MediaPlayer();
        try {
            // Same fixed path that decodeAudio writes to.
            File tempFile=new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(),"temp/audio.3gp");
            player.setDataSource(tempFile.getAbsolutePath());
            player.prepare();
            // At the natural end of playback: stops the observer, whose closing update resets the
            // bar and shows the full length. It also disables the bar, releases the player passed
            // in, and restores the play icon and the flag so the next tap starts again.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    observer.stop();
                    sb_play.setEnabled(false);
                    mediaPlayer.release();
                    img_play.setImageDrawable(Questionizer.app.getDrawable(R.drawable.play));
                    img_play.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                    mStartPlaying=true;
                }
            });
            // Seek bar units are milliseconds, because its maximum is the duration. In a 30,000 ms
            // clip, progress 15,000 is the middle.
            sb_play.setMax(player.getDuration());
            sb_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the user releases the thumb, not on each progress change.
                    // The observer's own setProgress calls therefore never cause a seek.
                    player.seekTo(seekBar.getProgress());

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {

                }
            });
            sb_play.setProgress(0);
            // Enabled only once a player is prepared. stopPlaying and completion disable it again.
            sb_play.setEnabled(true);
            timetotal=player.getDuration();
            // The observer starts before player.start(). It reads player only inside its UI-thread
            // runnable, so ticks before playback begins just show position 0.
            observer = new MediaObserver();
            hiloplay = new Thread(observer);
            hiloplay.start();
            player.start();
        } catch (Exception e) {
            Log.e("QuestionReviewPopup", "audio playback failed", e);
            // Stops any observer already started and releases the half-built player.
            stopPlaying();

        }
    }

    /**
     * observer or player may be null, for example when startPlaying failed. player is nulled
     * after release so later ticks and calls do not reuse a released instance.
     */
    private void stopPlaying() {
        if (observer != null) {
            observer.stop();
        }
        // sb_play is set only by showType6, so this line needs an audio review to have been built
        // first.
        sb_play.setEnabled(false);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Polls the player from its own thread. About every 50 ms, roughly 20 times a second, it posts
     * a runnable to the activity's UI thread that moves the seek bar to the current position and
     * shows the remaining time. After stop(), it posts one last reset and the thread ends.
     */
    private class MediaObserver implements Runnable {
        /**
         * An AtomicBoolean, so a stop() called on the UI thread is seen by the polling thread
         * without further locking.
         */
        private AtomicBoolean stop = new AtomicBoolean(false);

        public void stop() {
            stop.set(true);
        }

        @Override
        public void run() {
            // The flag is checked once per cycle, so up to one more update may be posted after
            // stop() before the loop exits.
            while (!stop.get()) {
                try {
                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Player calls are made on the UI thread, where the player is also
                                // created and released. A tick that runs after stopPlaying set
                                // player to null throws inside this try and is skipped.
                                sb_play.setProgress(player
                                        .getCurrentPosition());
                                // Example: duration 30,000 ms and position 12,400 ms leave 17,600
                                // ms, shown as "00:17".
                                lb_time.setText(getTimeString(player.getDuration()-player.getCurrentPosition()));
                            } catch (Exception e) {

                            }
                        }
                    });
                    // Paces the loop. An interrupt lands in the catch, and the loop checks the
                    // flag again.
                    Thread.sleep(50);
                } catch (Exception e) {

                }
            }
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Closing update after the loop ends: the bar returns to 0 and the label
                        // shows the full length from timetotal, for example "00:30" for a 30,000
                        // ms clip.
                        sb_play.setProgress(0);
                        lb_time.setText(getTimeString(timetotal));
                    } catch (Exception e) {

                    }
                }
            });
        }
    }
}
