/*
 * Provides the screen for creating or editing a multiple-choice question with four answers, where
 * any number of the answers can be marked correct. onCreateView inflates the layout and binds the
 * views. It wires each radio button to setCorrect, which flips a flag in options and then re-syncs
 * all four buttons. It also applies theme colors through update and, when Manager holds an edit
 * index, fills the form from that question. On save, the handler checks that at least one answer
 * is marked, that revisarRespuestas finds no empty or repeated answer, and that the question text
 * is not blank. It then appends a new MultipleChoice or updates the existing one, saves the
 * current exam through SaveLoadExams and goes back.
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
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Question;

import java.util.ArrayList;
import java.util.List;

public class SeleccionMultiple_Fragment extends Fragment {

    private View root;
    private TextInputEditText txt_question, txt_answer0, txt_answer1, txt_answer2, txt_answer3;
    private TextInputLayout field_question, field_answer0, field_answer1, field_answer2, field_answer3;
    private TextView lb_lista_answers;
    private LinearLayout ly_options;
    private CardView cv_question, cv_answer0, cv_answer1, cv_answer2, cv_answer3;
    private RadioButton bt_answer0, bt_answer1, bt_answer2, bt_answer3;
    private Button bt_save, bt_cancel;
    /**
     * Holds the four trimmed answer texts, which are refilled from the fields on each save just
     * before the array is handed to MultipleChoice or setAnswers.
     */
    private String[] answers = new String[4];
    /**
     * Holds one correct-answer flag per answer, indexed the same as corrects and the answer
     * fields; setCorrect flips these and the save path passes the array on as the question's
     * correct set.
     */
    private Boolean[] options = {false, false, false, false};
    /**
     * Holds the four radio buttons in answer order, so loops can index them in step with options.
     */
    private RadioButton[] corrects = new RadioButton[4];

    /***
     * When the screen is open
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_add_seleccionmultiple, container, false);

        // onCreateView can run again on the same fragment instance, so the flags are cleared here
        // to start a fresh view with nothing marked correct.
        options[0] = false;
        options[1] = false;
        options[2] = false;
        options[3] = false;

        ly_options = root.findViewById(R.id.ly_options);
        lb_lista_answers = root.findViewById(R.id.lb_lista_answers);
        txt_question = root.findViewById(R.id.txt_question);
        field_question = root.findViewById(R.id.field_question);
        txt_answer0 = root.findViewById(R.id.txt_answer0);
        field_answer0 = root.findViewById(R.id.field_answer0);
        txt_answer1 = root.findViewById(R.id.txt_answer1);
        field_answer1 = root.findViewById(R.id.field_answer1);
        txt_answer2 = root.findViewById(R.id.txt_answer2);
        field_answer2 = root.findViewById(R.id.field_answer2);
        txt_answer3 = root.findViewById(R.id.txt_answer3);
        field_answer3 = root.findViewById(R.id.field_answer3);
        cv_question = root.findViewById(R.id.cv_question);
        cv_answer0 = root.findViewById(R.id.cv_answer0);
        cv_answer1 = root.findViewById(R.id.cv_answer1);
        cv_answer2 = root.findViewById(R.id.cv_answer2);
        cv_answer3 = root.findViewById(R.id.cv_answer3);

        bt_answer0 = root.findViewById(R.id.bt_answer0);
        bt_answer1 = root.findViewById(R.id.bt_answer1);
        bt_answer2 = root.findViewById(R.id.bt_answer2);
        bt_answer3 = root.findViewById(R.id.bt_answer3);
        // Filled in index order so that corrects[i], options[i] and answer field i all refer to
        // the same answer.
        corrects[0] = bt_answer0;
        corrects[1] = bt_answer1;
        corrects[2] = bt_answer2;
        corrects[3] = bt_answer3;
        // Clicking a radio button only calls setCorrect with its index, so several answers can be
        // checked at once, unlike buttons inside a RadioGroup.
        bt_answer0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCorrect(0);
            }
        });
        bt_answer1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCorrect(1);
            }
        });
        bt_answer2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCorrect(2);
            }
        });
        bt_answer3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setCorrect(3);
            }
        });
        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);
        // Leaves the screen through the host's onBackPressed without touching the exam.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });
        // Save runs one validation chain and shows the first failure as a message. In order, the
        // checks are: no answer marked (select_answers), then an empty or repeated answer
        // (incorrect_answers), then a blank question (question_needed).
        bt_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // An edit value of -1 means a new question; any other value is used as the
                    // index into the current exam's question list.
                    if (Manager.getManager().getEditExam().getEdit() == -1) {
                        boolean correct = false;
                        // Validation reads the buttons' checked state rather than options, which
                        // stays in step because setCorrect re-applies options to every button.
                        for (RadioButton cb : corrects) {
                            if (cb.isChecked()) {
                                correct = true;
                                break;
                            }
                        }
                        if (correct) {
                            // revisarRespuestas returns true when the answers are invalid, hence
                            // the negation.
                            if (!revisarRespuestas()) {
                                if (txt_question.getText().toString().trim().length() > 0) {
                                    answers[0] = txt_answer0.getText().toString().trim();
                                    answers[1] = txt_answer1.getText().toString().trim();
                                    answers[2] = txt_answer2.getText().toString().trim();
                                    answers[3] = txt_answer3.getText().toString().trim();
                                    // Builds the new question from the trimmed question text plus
                                    // the answers and options arrays, and appends it to the
                                    // current exam.
                                    Manager.getManager().getExamenActual().addPregunta(new MultipleChoice(txt_question.getText().toString().trim(), answers, options));
                                    // Writes the whole current exam, so the new question is stored
                                    // before the screen closes.
                                    new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                    Manager.getManager().getAddQuestion().onBackPressed();
                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                                }
                            } else {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                            }
                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.select_answers));
                        }
                    } else {
                        // The edit branch repeats the same three checks as the new-question
                        // branch; only the final step differs.
                        boolean correct = false;
                        for (RadioButton cb : corrects) {
                            if (cb.isChecked()) {
                                correct = true;
                                break;
                            }
                        }
                        if (correct) {
                            if (!revisarRespuestas()) {
                                if (txt_question.getText().toString().trim().length() > 0) {
                                    answers[0] = txt_answer0.getText().toString().trim();
                                    answers[1] = txt_answer1.getText().toString().trim();
                                    answers[2] = txt_answer2.getText().toString().trim();
                                    answers[3] = txt_answer3.getText().toString().trim();
                                    // The question at the edit index is cast to MultipleChoice. If
                                    // it is another type, the cast throws a ClassCastException,
                                    // which the catch below turns into a message.
                                    MultipleChoice pregunta = ((MultipleChoice) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()));
                                    pregunta.setQuestion(txt_question.getText().toString().trim());
                                    pregunta.setAnswers(answers);
                                    pregunta.setCorrects(options);
                                    // Saves the exam after the question has been changed in place,
                                    // then closes the screen.
                                    new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                    Manager.getManager().getAddQuestion().onBackPressed();
                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                                }
                            } else {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                            }
                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.select_answers));
                        }
                    }
                } catch (Exception e) {
                    Manager.getManager().getAddQuestion().Mensaje(e.toString());
                }
            }
        });

        // Theme colors are applied before the form is filled, and they apply whether the question
        // is new or being edited.
        update();

        // The form is filled only when editing a question whose type is 2; for any other type the
        // form stays empty even though an edit index is set.
        if (Manager.getManager().getEditExam().getEdit() != -1) {
            if (Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 2) {
                MultipleChoice pregunta = ((MultipleChoice) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()));
                txt_question.setText(pregunta.getQuestion());
                txt_answer0.setText(pregunta.getAnswers()[0]);
                txt_answer1.setText(pregunta.getAnswers()[1]);
                txt_answer2.setText(pregunta.getAnswers()[2]);
                txt_answer3.setText(pregunta.getAnswers()[3]);
                // From here on, options refers to whatever array getCorrects returned, so later
                // toggles in setCorrect change that array and it is what gets saved.
                options = pregunta.getCorrects();
                // Syncs the radio buttons to the loaded flags; for example, flags {true, false,
                // true, false} check buttons 0 and 2.
                for (int i = 0; i < 4; i++) {
                    corrects[i].setChecked(options[i]);
                }
            }
        }

        return root;
    }

    /***
     * Toggle whether an option is marked as correct
     *
     * @param index index
     */
    private void setCorrect(int index) {
        // index is only ever 0 to 3, coming from the four click listeners; any other value would
        // throw ArrayIndexOutOfBoundsException.
        options[index] = !options[index];
        // A RadioButton click checks that button by itself, so all four are re-set from options.
        // For example, with options {true, false, false, false}, clicking button 0 sets options[0]
        // to false and leaves every button unchecked; without this loop button 0 would stay
        // checked.
        for (int i = 0; i < 4; i++) {
            corrects[i].setChecked(options[i]);
        }
    }

    /***
     * Apply the theme colors to an input field
     *
     * @param inputText inputText
     * @param field     field
     */
    public void inputTextColor(TextInputEditText inputText, TextInputLayout field) {
        // Uses the theme's text color for the hint in both its focused and default states, for the
        // typed text and for the end icon. Uses the button color for the underline.
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        inputText.setTextColor(Manager.getManager().getTema().getTexto());
        inputText.setHintTextColor(Manager.getManager().getTema().getTexto());
        inputText.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        // mutate() gives this field its own background drawable, so the color filter does not
        // spread to other views sharing the same drawable. SRC mode replaces the drawable's pixels
        // with the solid color.
        inputText.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }

    /***
     * Update the colors for the theme
     */
    public void update() {
        //Preguntas & Respuestas
        inputTextColor(txt_question, field_question);
        // Each answer field gets the same coloring as the question field.
        inputTextColor(txt_answer0, field_answer0);
        inputTextColor(txt_answer1, field_answer1);
        inputTextColor(txt_answer2, field_answer2);
        inputTextColor(txt_answer3, field_answer3);

        //Radio Buttons
        bt_answer0.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer1.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer2.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer3.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        //Botones
        ly_options.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // getRootView() reaches the top view of the window holding this fragment, so the whole
        // screen background takes the theme's fondo color.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

        // Dark mode puts the secondary color behind the buttons with the button color as their
        // text, and uses the secondary color for the cards. Light mode uses the button color
        // behind the buttons with the text color on them, and white cards.
        if (Manager.getManager().getTema().isDark_mode()) {
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer0.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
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
        //Preguntas & Respuestas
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
    }

    /***
     * Check whether any answer is empty or two answers are equal
     * @return true if the answers are not valid
     */
    public boolean revisarRespuestas() {
        // Each answer is trimmed, so surrounding spaces count neither toward emptiness nor toward
        // difference; for example, " Paris " and "Paris" are treated as equal.
        String respuesta1 = txt_answer0.getText().toString().trim();
        String respuesta2 = txt_answer1.getText().toString().trim();
        String respuesta3 = txt_answer2.getText().toString().trim();
        String respuesta4 = txt_answer3.getText().toString().trim();

        // Returns at the first answer whose trimmed text is empty, so a field with only spaces
        // counts as empty.
        if (txt_answer0.getText().toString().trim().length() == 0) {
            return true;
        } else if (txt_answer1.getText().toString().trim().length() == 0) {
            return true;
        } else if (txt_answer2.getText().toString().trim().length() == 0) {
            return true;
        } else if (txt_answer3.getText().toString().trim().length() == 0) {
            return true;
        }
        // The six comparisons below cover every pair among the four answers, so any repeat is
        // caught. The check is case-sensitive: "Paris" and "paris" count as different.
        List<String> lista = new ArrayList<>();
        lista.add(respuesta1);
        lista.add(respuesta2);
        lista.add(respuesta3);
        lista.add(respuesta4);
        if (sonIguales(lista.get(0), lista.get(1))) {
            return true;
        } else if (sonIguales(lista.get(0), lista.get(2))) {
            return true;
        } else if (sonIguales(lista.get(0), lista.get(3))) {
            return true;
        } else if (sonIguales(lista.get(1), lista.get(2))) {
            return true;
        } else if (sonIguales(lista.get(1), lista.get(3))) {
            return true;
        } else if (sonIguales(lista.get(2), lista.get(3))) {
            return true;
        }

        // Reached only when all four answers are non-empty and all differ, which is the one case
        // that lets save continue.
        return false;
    }


    /***
     * Check if two strings are equals
     * @param respuesta1 respuesta1
     * @param respuesta2 respuesta2
     * @return true or false
     */
    public boolean sonIguales(String respuesta1, String respuesta2) {
        // Uses String.equals, so the match is exact and case-sensitive; both callers pass trimmed,
        // non-null strings.
        return respuesta1.equals(respuesta2);
    }

}
