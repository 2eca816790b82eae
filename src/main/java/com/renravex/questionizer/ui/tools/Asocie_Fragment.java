/*
 * Provides the editor page for an "associate" question, made of one question text, four option
 * fields and four answer fields. On save it checks the fields, rejects repeated options, and
 * builds trimmed option and answer arrays. It either appends a new Asocie to the current exam or
 * overwrites the one at Manager's edit index. After that it saves the exam with SaveLoadExams and
 * closes the host AddQuestion activity through its onBackPressed. update applies the theme
 * colours, and when the edited question is of type 3 its stored values are loaded into the fields.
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

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Question;

import java.util.ArrayList;

/**
 * This is one page of AddQuestion's pager. It reaches the host activity, the current exam and the
 * theme only through the Manager singleton.
 */
public class Asocie_Fragment extends Fragment {

    private View root;

    /**
     * These are divider strips between the input rows. update colours them with the theme's
     * secondary colour.
     */
    private LinearLayout separator0, separator1, separator2, separator3;

    private TextInputLayout field_option1, field_option2, field_option3, field_option4;
    private TextInputEditText txt_option1, txt_option2, txt_option3, txt_option4;

    /**
     * Answer field N is entered next to option field N, and the save step keeps that order in the
     * answers array.
     */
    private TextInputLayout field_answer1, field_answer2, field_answer3, field_answer4;
    private TextInputEditText txt_answer1, txt_answer2, txt_answer3, txt_answer4;

    private TextInputLayout field_question;
    private TextInputEditText txt_question;

    /**
     * Save validates the fields and stores the question. Cancel leaves without storing anything.
     */
    private Button bt_save, bt_cancel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the fragment system adds the returned
        // root itself.
        root = inflater.inflate(R.layout.fragment_add_asocie, container, false);

        separator0 = root.findViewById(R.id.separator0);
        separator1 = root.findViewById(R.id.separator1);
        separator2 = root.findViewById(R.id.separator2);
        separator3 = root.findViewById(R.id.separator3);

        field_option1 = root.findViewById(R.id.field_option1);
        field_option2 = root.findViewById(R.id.field_option2);
        field_option3 = root.findViewById(R.id.field_option3);
        field_option4 = root.findViewById(R.id.field_option4);
        field_answer1 = root.findViewById(R.id.field_answer1);
        field_answer2 = root.findViewById(R.id.field_answer2);
        field_answer3 = root.findViewById(R.id.field_answer3);
        field_answer4 = root.findViewById(R.id.field_answer4);
        txt_option1 = root.findViewById(R.id.txt_option1);
        txt_option2 = root.findViewById(R.id.txt_option2);
        txt_option3 = root.findViewById(R.id.txt_option3);
        txt_option4 = root.findViewById(R.id.txt_option4);
        txt_answer1 = root.findViewById(R.id.txt_answer1);
        txt_answer2 = root.findViewById(R.id.txt_answer2);
        txt_answer3 = root.findViewById(R.id.txt_answer3);
        txt_answer4 = root.findViewById(R.id.txt_answer4);

        field_question = root.findViewById(R.id.field_question);
        txt_question = root.findViewById(R.id.txt_question);

        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing through the host's onBackPressed still refreshes the exam editor and
                // clears the Manager reference, but the exam is not changed or saved.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in a fixed order: question, then options, then answers, then two
                // equal options (which no pairing could match right). Only the
                // first failing group is reported. Text made only of spaces counts as empty
                // because of trim.
                if (txt_question.getText().toString().trim().length() > 0) {

                    if (txt_option1.getText().toString().trim().length() > 0 && txt_option2.getText().toString().trim().length() > 0 && txt_option3.getText().toString().trim().length() > 0 && txt_option4.getText().toString().trim().length() > 0) {

                        if (txt_answer1.getText().toString().trim().length() > 0 && txt_answer2.getText().toString().trim().length() > 0 && txt_answer3.getText().toString().trim().length() > 0 && txt_answer4.getText().toString().trim().length() > 0) {
                            // At this point all four options are non-empty, so revisarOptions
                            // always compares all six pairs.
                            if (revisarOptions()) {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                                return;
                            }

                            // The arrays keep the on-screen order, so index 0 holds field 1. The
                            // stored values are trimmed, so "  Rome " is saved as "Rome".
                            String[] op = {txt_option1.getText().toString().trim(),
                                    txt_option2.getText().toString().trim(),
                                    txt_option3.getText().toString().trim(),
                                    txt_option4.getText().toString().trim()};

                            String[] an = {txt_answer1.getText().toString().trim(),
                                    txt_answer2.getText().toString().trim(),
                                    txt_answer3.getText().toString().trim(),
                                    txt_answer4.getText().toString().trim()};

                            // An edit index of -1 appends a new question. Otherwise the existing
                            // question object is changed in place and keeps its place in the list.
                            if (Manager.getManager().getEditExam().getEdit() == -1) {
                                Manager.getManager().getExamenActual().addPregunta(new Asocie(txt_question.getText().toString().trim(), op, an));
                                // The exam is written out before the screen closes, so the new
                                // question is saved even though the activity is gone.
                                new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                Manager.getManager().getAddQuestion().onBackPressed();
                            } else {
                                // This relies on the question at the edit index being an Asocie.
                                // Any other class makes the cast throw ClassCastException.
                                Asocie ask = (Asocie) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                                ask.setQuestion(txt_question.getText().toString().trim());
                                ask.setAnswers(an);
                                ask.setOptions(op);
                                new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                Manager.getManager().getAddQuestion().onBackPressed();
                            }

                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                        }

                    } else {
                        Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.option_needed));
                    }

                } else {
                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                }

            }
        });

        // This must run after every findViewById above, because update uses all of these fields.
        update();

        if (Manager.getManager().getEditExam().getEdit() != -1) {

            // The pager keeps neighbouring pages built, so this fragment can be created while a
            // question of another type is being edited. The type check stops such a question from
            // being cast and loaded here.
            if (Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 3) {

                Asocie ask = (Asocie) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                txt_question.setText(ask.getQuestion());
                // The stored arrays must hold at least four entries. A shorter array throws
                // ArrayIndexOutOfBoundsException here.
                txt_option1.setText(ask.getOptions()[0]);
                txt_option2.setText(ask.getOptions()[1]);
                txt_option3.setText(ask.getOptions()[2]);
                txt_option4.setText(ask.getOptions()[3]);
                txt_answer1.setText(ask.getAnswers()[0]);
                txt_answer2.setText(ask.getAnswers()[1]);
                txt_answer3.setText(ask.getAnswers()[2]);
                txt_answer4.setText(ask.getAnswers()[3]);

            }

        }

        return root;
    }

    /**
     * Applies the theme to one input. The hint uses the text colour both while focused and at
     * rest, the typed text uses the text colour, and the underline uses the button colour.
     */
    public void inputTextColor(TextInputEditText txt, TextInputLayout field) {
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        txt.setTextColor(Manager.getManager().getTema().getTexto());
        txt.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        // PorterDuff SRC replaces the underline's own colour entirely with the button colour.
        // mutate() limits the change to this field's background.
        txt.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }

    /**
     * Reads every colour from the current theme each time it runs, so calling it again re-applies
     * the theme to the already-built views.
     */
    public void update() {
        inputTextColor(txt_option1, field_option1);
        inputTextColor(txt_option2, field_option2);
        inputTextColor(txt_option3, field_option3);
        inputTextColor(txt_option4, field_option4);

        inputTextColor(txt_answer1, field_answer1);
        inputTextColor(txt_answer2, field_answer2);
        inputTextColor(txt_answer3, field_answer3);
        inputTextColor(txt_answer4, field_answer4);

        inputTextColor(txt_question, field_question);

        separator0.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        separator1.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        separator2.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        separator3.setBackgroundColor(Manager.getManager().getTema().getSecundario());

        // Colours the whole view tree that the save button belongs to with the theme background,
        // not only this fragment's root.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
        // Dark mode uses the secondary colour for buttons and cards, with the button colour on the
        // button labels. Light mode uses the button colour for buttons and white cards.
        if (Manager.getManager().getTema().isDark_mode()) {

            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());

            CardView cvquestion = root.findViewById(R.id.cv_question);
            cvquestion.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvoption1 = root.findViewById(R.id.cv_option1);
            cvoption1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvoption2 = root.findViewById(R.id.cv_option2);
            cvoption2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvoption3 = root.findViewById(R.id.cv_option3);
            cvoption3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvoption4 = root.findViewById(R.id.cv_option4);
            cvoption4.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvanswer1 = root.findViewById(R.id.cv_answer1);
            cvanswer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvanswer2 = root.findViewById(R.id.cv_answer2);
            cvanswer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvanswer3 = root.findViewById(R.id.cv_answer3);
            cvanswer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            CardView cvanswer4 = root.findViewById(R.id.cv_answer4);
            cvanswer4.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

        } else {

            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());

            CardView cvquestion = root.findViewById(R.id.cv_question);
            cvquestion.setCardBackgroundColor(Color.WHITE);

            CardView cvoption1 = root.findViewById(R.id.cv_option1);
            cvoption1.setCardBackgroundColor(Color.WHITE);

            CardView cvoption2 = root.findViewById(R.id.cv_option2);
            cvoption2.setCardBackgroundColor(Color.WHITE);

            CardView cvoption3 = root.findViewById(R.id.cv_option3);
            cvoption3.setCardBackgroundColor(Color.WHITE);

            CardView cvoption4 = root.findViewById(R.id.cv_option4);
            cvoption4.setCardBackgroundColor(Color.WHITE);

            CardView cvanswer1 = root.findViewById(R.id.cv_answer1);
            cvanswer1.setCardBackgroundColor(Color.WHITE);

            CardView cvanswer2 = root.findViewById(R.id.cv_answer2);
            cvanswer2.setCardBackgroundColor(Color.WHITE);

            CardView cvanswer3 = root.findViewById(R.id.cv_answer3);
            cvanswer3.setCardBackgroundColor(Color.WHITE);

            CardView cvanswer4 = root.findViewById(R.id.cv_answer4);
            cvanswer4.setCardBackgroundColor(Color.WHITE);
        }

        // The options container uses the theme's main colour in both modes.
        LinearLayout ly = root.findViewById(R.id.ly_options);
        ly.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

    }

    // Returns true when two of the non-empty options are equal
    public boolean revisarOptions() {
        // Example: the options "A", "", "A", "B" give the list ["A", "A", "B"] of size 3. The pair
        // 0 and 1 matches, so the result is true.
        boolean yes = false;

        String op1 = txt_option1.getText().toString().trim();
        String op2 = txt_option2.getText().toString().trim();
        String op3 = txt_option3.getText().toString().trim();
        String op4 = txt_option4.getText().toString().trim();

        // Empty options are left out before comparing, so two blank fields never count as a match.
        ArrayList<String> list = new ArrayList<>();
        if (op1.length() > 0) list.add(op1);
        if (op2.length() > 0) list.add(op2);
        if (op3.length() > 0) list.add(op3);
        if (op4.length() > 0) list.add(op4);

        // A list of size 0 or 1 skips every branch and returns false.
        if (list.size() == 4) {
            if (
                    isSameText(list.get(0), list.get(1)) ||
                            isSameText(list.get(0), list.get(2)) ||
                            isSameText(list.get(0), list.get(3)) ||
                            isSameText(list.get(1), list.get(2)) ||
                            isSameText(list.get(1), list.get(3)) ||
                            isSameText(list.get(2), list.get(3))
            ) {
                yes = true;
            }
        } else if (list.size() == 3) {

            if (
                    isSameText(list.get(0), list.get(1)) ||
                            isSameText(list.get(0), list.get(2)) ||
                            isSameText(list.get(1), list.get(2))
            ) {
                yes = true;
            }
        } else if (list.size() == 2) {
            if (isSameText(list.get(0), list.get(1))) {
                yes = true;
            }
        }

        return yes;
    }

    /**
     * Uses String.equals, so the match is exact and case-sensitive: "Paris" and "paris" count as
     * different options.
     */
    public boolean isSameText(String str1, String str2) {
        return str1.equals(str2);
    }

}
