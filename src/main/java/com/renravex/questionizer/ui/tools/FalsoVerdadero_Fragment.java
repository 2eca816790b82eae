/*
 * Builds the screen for adding or editing a true/false question in the exam held by Manager. The
 * `correct` field tracks which of the two radio buttons is selected. Save either appends a new
 * TrueFalse or rewrites the existing one at Manager's edit index, persists the whole exam through
 * SaveLoadExams and then leaves. An edit index of -1 means a new question, and any other value is
 * a position in the exam's question list. update() paints every view from Manager's current theme
 * and can be called again to recolor the screen.
 */
package com.renravex.questionizer.ui.tools;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.TrueFalse;

public class FalsoVerdadero_Fragment extends Fragment {
    private View root;
    
    private LinearLayout ly_options;
    private CardView cv_question, cv_false, cv_true;
    
    private TextInputEditText txt_question;
    private TextInputLayout field_question;
    private TextView txt_answer0, txt_answer1;
    private RadioButton bt_answer0, bt_answer1;
    private Button bt_save, bt_cancel;
    
    /**
     * Selected option: 0 is the first radio button and 1 is the second. It is stored as `correct
     * == 1`, so only option 1 saves the answer as true.
     */
    private int correct;
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_add_falsoverdadero, container, false);
        ly_options = root.findViewById(R.id.ly_options);
        cv_question = root.findViewById(R.id.cv_question);
        cv_false = root.findViewById(R.id.cv_false);
        cv_true = root.findViewById(R.id.cv_true);
        txt_question = root.findViewById(R.id.txt_question);
        field_question = root.findViewById(R.id.field_question);
        txt_answer0 = root.findViewById(R.id.txt_answer0);
        txt_answer1 = root.findViewById(R.id.txt_answer1);
        bt_answer0 = root.findViewById(R.id.bt_answer0);
        bt_answer1 = root.findViewById(R.id.bt_answer1);
    
        // Sets the default selection for a new question before any edit data is loaded, so the
        // buttons and the field start in agreement.
        setCorrect(0);
        // setCorrect checks the tapped button and unchecks the other one, so the pair is kept
        // exclusive in code.
        bt_answer0.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setCorrect(0);
            }
        });
        
        bt_answer1.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                setCorrect(1);
            }
        });
        
        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);
        
        bt_cancel.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
                // Leaves without saving; any typed text is dropped.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });
    
    
        bt_save.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick (View v) {
              // Any exception in this handler ends up in the catch below, which shows it to the
              // user, so nothing further runs and the screen stays open.
              try{
    
                  // -1 means the screen is adding a question. Any other value is an index into the
                  // current exam's question list.
                  if (Manager.getManager().getEditExam().getEdit() == -1){
                      // The text is trimmed before the length test, so input such as "   " counts
                      // as empty, shows the question_needed message and keeps the screen open with
                      // nothing saved.
                      if (txt_question.getText().toString().trim().length() > 0) {
                          // The trimmed text is what gets stored. An answer of true comes only
                          // from option 1.
                          Manager.getManager().getExamenActual().addPregunta (new TrueFalse (txt_question.getText().toString().trim(), correct == 1));
                          SaveLoadExams saveLoad = new SaveLoadExams ();
                          // The whole current exam is written out after the new question is
                          // appended, then the screen closes.
                          saveLoad.saveExamen (Manager.getManager().getExamenActual(), true);
                          Manager.getManager().getAddQuestion().onBackPressed();
                      } else {
                          Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                      }
                  }else {
                      if (txt_question.getText().toString().trim().length() > 0) {
                          // The question object is changed in place inside the exam's list, so it
                          // is not added again before saving.
                          TrueFalse edited = (TrueFalse) Manager.getManager().getExamenActual().getQuestion(Manager.getManager().getEditExam().getEdit());
                          edited.setQuestion(txt_question.getText().toString().trim());
                          edited.setCorrect(correct == 1);
                          SaveLoadExams saveLoad = new SaveLoadExams ();
                          saveLoad.saveExamen (Manager.getManager().getExamenActual(), true);
                          Manager.getManager().getAddQuestion().onBackPressed();
                      } else {
                          Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                      }
                  }
                  
              }catch (Exception e){
                  Manager.getManager().getAddQuestion().Mensaje(e.toString());
              }
            }
        });
        
        // Only the field is reset here. The buttons already show option 0 from the earlier
        // setCorrect(0), so the state and the UI still match.
        correct = 0;
    
        if (Manager.getManager().getEditExam().getEdit() != -1) {
            // Prefills only when the stored question has type code 1. For any other type the field
            // stays blank with option 0 selected, and a later save then tries to treat that entry
            // as a TrueFalse.
            if(Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 1) {
                TrueFalse question= (TrueFalse) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
        
                txt_question.setText(question.getQuestion());
                // A stored true answer selects option 1, and false selects option 0, mirroring how
                // save converts it back.
                if (question.isCorrect()) {
                    setCorrect(1);
                } else {
                    setCorrect(0);
                }
            }
            
        }
        
        // Runs after the values are loaded, because update() calls setCorrect(correct) again and
        // would otherwise show the default selection.
        update();
        
        return root;
    }
    
    
    /**
     * Colors the hint, text and end icon with the theme's text color and the underline with its
     * button color. mutate() gives this view its own drawable state, so the color filter does not
     * spread to other views that share the same background resource.
     */
    public void inputTextColor (TextInputEditText field, TextInputLayout view) {
        view.setHintTextColor (ColorStateList.valueOf (Manager.getManager ().getTema ().getTexto ()));
        view.setDefaultHintTextColor (ColorStateList.valueOf (Manager.getManager ().getTema ().getTexto ()));
        field.setTextColor (Manager.getManager ().getTema ().getTexto ());
        field.setHintTextColor (Manager.getManager ().getTema ().getTexto ());
        field.setSupportBackgroundTintList (ColorStateList.valueOf (Manager.getManager ().getTema ().getBotones ()));
        field.getBackground ().mutate ().setColorFilter (new PorterDuffColorFilter (Manager.getManager ().getTema ().getBotones (), PorterDuff.Mode.SRC));
        view.setEndIconTintList (ColorStateList.valueOf (Manager.getManager ().getTema ().getTexto ()));
    }
    
    
    /**
     * In dark mode the buttons and cards take the theme's secondary color and the button labels
     * take the button color. In light mode the buttons take the button color, the labels take the
     * text color and the cards are white.
     */
    public void update(){
        ly_options.setBackgroundColor (Manager.getManager ().getTema ().getPrincipal ());
    
        // Re-applies the radio state held in `correct` so the checked button matches the field
        // after recoloring.
        setCorrect(correct);
        
        inputTextColor (txt_question, field_question);
        
        bt_answer0.setButtonTintList (ColorStateList.valueOf (Manager.getManager ().getTema ().getBotones ()));
        bt_answer1.setButtonTintList (ColorStateList.valueOf (Manager.getManager ().getTema ().getBotones ()));
        
        // The root view behind every card gets the theme's background color.
        bt_save.getRootView().setBackgroundColor (Manager.getManager().getTema ().getFondo ());
    
        if (Manager.getManager().getTema().isDark_mode()) {
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
    
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_false.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_true.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            
        } else {
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());
    
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
    
            cv_question.setCardBackgroundColor(Color.WHITE);
            cv_false.setCardBackgroundColor(Color.WHITE);
            cv_true.setCardBackgroundColor(Color.WHITE);
        }
    
        txt_question.setTextColor(Manager.getManager().getTema().getTexto());
        txt_question.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer0.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer1.setTextColor(Manager.getManager().getTema().getTexto());
        txt_question.getBackground ().mutate ().setColorFilter (new PorterDuffColorFilter (Manager.getManager ().getTema ().getBotones (), PorterDuff.Mode.SRC));
    
    }
    
    /**
     * Only 0 and 1 change the buttons. Any other value is stored but leaves both buttons as they
     * were, and save then treats it as false because it is not 1.
     */
    public void setCorrect(int c){
        correct = c;
    
        switch(correct){
            case 0 :
                bt_answer0.setChecked(true);
                bt_answer1.setChecked(false);
                break;
            case 1:
                bt_answer0.setChecked(false);
                bt_answer1.setChecked(true);
                
                break;
        }
    }
}
