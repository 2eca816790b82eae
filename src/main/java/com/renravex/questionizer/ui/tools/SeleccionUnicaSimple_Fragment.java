/*
 * Builds and runs the form for creating or editing a single-choice question with four answers: one
 * question field, four answer fields, four radio buttons that pick the correct answer, and save
 * and cancel buttons. onCreateView inflates the layout, wires the listeners, applies the theme
 * through update(), and in edit mode fills the form from the current exam's question. The int
 * correct is shared state: the radio listeners and setCorrect write it, and the save listener
 * reads it. Saving checks three things in order: all four answers are non-empty (getRespuesta()),
 * no two are equal (revisarRespuestas()), and the question text is non-empty. It then adds a new
 * SingleChoiceSimple to the exam or updates the existing one, saves the whole exam through
 * SaveLoadExams and closes the screen with onBackPressed.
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
import android.widget.RadioButton;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceSimple;

import java.util.ArrayList;

/**
 * Every view field stays null until onCreateView assigns it, so update(), setCorrect() and the
 * validation methods can only run after the layout has been inflated.
 */
public class SeleccionUnicaSimple_Fragment extends Fragment {
    private View root;
    /**
     * The views share an index N across txt_answerN, field_answerN, cv_answerN and bt_answerN, and
     * that same N is the value stored in correct and the position in the answers array given to
     * SingleChoiceSimple.
     */
    private TextInputEditText txt_question, txt_answer0, txt_answer1, txt_answer2, txt_answer3;
    private TextInputLayout field_question, field_answer0, field_answer1, field_answer2, field_answer3;
    private CardView cv_question, cv_answer0, cv_answer1, cv_answer2,cv_answer3;
    private RadioButton bt_answer0, bt_answer1, bt_answer2, bt_answer3;
    private Button bt_save, bt_cancel;
    // respuesta que dice que es correcta en un int 0->bt_answer0 1->bt_answer1 2->bt_answer2 3->bt_answer3
    private int correct;

    /**
     * All findViewById calls must come before the listeners are set and before update() runs,
     * because update() and setCorrect() touch every field, card and radio button. The method
     * returns the inflated root with attachToRoot false, so the fragment framework attaches it to
     * the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // ***** Se infla la view, que contiene al layout que utlizara ****
        root = inflater.inflate(R.layout.fragment_add_seleccionunicasimple, container, false);
        // ***** Se obtienen los textview *****
        txt_question = root.findViewById(R.id.txt_question);
        // Each id must exist in fragment_add_seleccionunicasimple; if one is missing, findViewById
        // returns null and the first use of that field throws a NullPointerException.
        field_question = root.findViewById(R.id.field_question);
        txt_answer0 = root.findViewById(R.id.txt_answer0);
        field_answer0 = root.findViewById(R.id.field_answer0);
        txt_answer1 = root.findViewById(R.id.txt_answer1);
        field_answer1 = root.findViewById(R.id.field_answer1);
        txt_answer2 = root.findViewById(R.id.txt_answer2);
        field_answer2 = root.findViewById(R.id.field_answer2);
        txt_answer3 = root.findViewById(R.id.txt_answer3);
        field_answer3 = root.findViewById(R.id.field_answer3);
        // ***** Se obtienen las tarjetas que muestran las respuestas y las preguntas *****
        cv_question = root.findViewById(R.id.cv_question);
        cv_answer0 = root.findViewById(R.id.cv_answer0);
        cv_answer1 = root.findViewById(R.id.cv_answer1);
        cv_answer2 = root.findViewById(R.id.cv_answer2);
        cv_answer3 = root.findViewById(R.id.cv_answer3);
        // ***** Se obtienen los botones para elegir la respuesta correcta *****
        bt_answer0 = root.findViewById(R.id.bt_answer0);
        bt_answer1 = root.findViewById(R.id.bt_answer1);
        bt_answer2 = root.findViewById(R.id.bt_answer2);
        bt_answer3 = root.findViewById(R.id.bt_answer3);

        // ****** Listener respuesta correcta ******
        bt_answer0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(0);
            }
        });
        bt_answer1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(1);
            }
        });
        bt_answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(2);
            }
        });
        bt_answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCorrect(3);
            }
        });

        // ***** Se obtienen los botones de guardar y cancelar *****
        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);

        // ****** Listener Cancelar ******
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing to the exam; it only closes the add-question screen.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });

        // ****** Listener Save Question ******
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An edit index of -1 means a new question is being created. Any other value
                    // is used as the position in getListaPreguntas() of the question being edited,
                    // and both branches then run the same three checks.
                    if (Manager.getManager().getEditExam().getEdit() == -1) {
                        // Agregar preguntas nuevas al examen

                        // solo se podra guardar si las cuatro respuestas tienen contenido
                        if (getRespuesta()) {
                            // Revisar si tiene alguna respuesta repetida
                            if (!revisarRespuestas()) {
                                // revisar que las preguntas no esten vacias
                                if (txt_question.getText().toString().trim().length() > 0) {

                                    // Se obtienen las respuestas

                                    String[] respuestas = new String[4];
                                    // The answers are stored trimmed, the same way the checks read
                                    // them, so the saved text is exactly what was tested for
                                    // emptiness and duplicates; for example " Paris " is stored as
                                    // "Paris".
                                    respuestas[0] = txt_answer0.getText().toString().trim();
                                    respuestas[1] = txt_answer1.getText().toString().trim();
                                    respuestas[2] = txt_answer2.getText().toString().trim();
                                    respuestas[3] = txt_answer3.getText().toString().trim();


                                    // ********** Instanciar pregunta *****************

                                    Manager.getManager().getExamenActual().addPregunta(new SingleChoiceSimple(txt_question.getText().toString().trim(),
                                            respuestas,
                                            correct));

                                    // ************** Guardar el examen *******************

                                    SaveLoadExams saveload = new SaveLoadExams();
                                    // The whole current exam is written on every save. If
                                    // saveExamen throws, onBackPressed below is skipped and the
                                    // catch shows the exception text while the form stays open.
                                    saveload.saveExamen(Manager.getManager().getExamenActual(), true);

                                    // The screen closes only after the exam has been saved.
                                    Manager.getManager().getAddQuestion().onBackPressed();

                                } else
                                    // mensaje de que no se creo la pregunta debido a que la pregunta esta vacia
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                            } else
                                // mensaje de que no se creo la pregunta debido a que hay respuestas iguales
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                        } else
                            // Mensaje de que no se creo la pregunta debido a que falta alguna respuesta
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                    } else {
                        //editar una pregunta en particular del examen

                        // solo se podra guardar si las cuatro respuestas tienen contenido
                        if (getRespuesta()) {
                            // Revisar si tiene alguna respuesta repetida
                            if (!revisarRespuestas()) {
                                // revisar que las preguntas no esten vacias
                                if (txt_question.getText().toString().trim().length() > 0) {
                                    // Se obtienen las respuestas

                                    String[] respuestas = new String[4];
                                    respuestas[0] = txt_answer0.getText().toString().trim();
                                    respuestas[1] = txt_answer1.getText().toString().trim();
                                    respuestas[2] = txt_answer2.getText().toString().trim();
                                    respuestas[3] = txt_answer3.getText().toString().trim();

                                    //Cambiar valores de la pregunta

                                    ((SingleChoiceSimple) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit())).setAnswer(correct);
                                    ((SingleChoiceSimple) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit())).setAnswers(respuestas);
                                    ((SingleChoiceSimple) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit())).setQuestion(txt_question.getText().toString().trim());

                                    // ************** Guardar el examen *******************

                                    SaveLoadExams saveload = new SaveLoadExams();
                                    // As in create mode, the full exam is saved before the screen
                                    // closes, so an exception here also leaves the form open.
                                    saveload.saveExamen(Manager.getManager().getExamenActual(), true);

                                    Manager.getManager().getAddQuestion().onBackPressed();

                                } else
                                    // mensaje de que no se creo la pregunta debido a que la pregunta esta vacia
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                            } else
                                // mensaje de que no se creo la pregunta debido a que hay respuestas iguales
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                        } else
                            // Mensaje de que no se creo la pregunta debido a que falta alguna respuesta
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                    }
                }catch (Exception e){
                    // the question was not saved, so the form stays open and the error is shown
                    Manager.getManager().getAddQuestion().Mensaje(e.toString());
                }
            }

        });

        // ***************** CONFIGURACION DE LOS TEXTFIELD ************************

        field_answer0.setHint(Questionizer.app.getString(R.string.answer));
        // The answer hints are set in code from the app-wide Questionizer.app string resources, so
        // all four fields show the same label.
        field_answer1.setHint(Questionizer.app.getString(R.string.answer));
        field_answer2.setHint(Questionizer.app.getString(R.string.answer));
        field_answer3.setHint(Questionizer.app.getString(R.string.answer));

        // ***************** CONFIGURACION DE LAS RESPUESTAS Y PREGUNTAS *******************************
        // respuesta 0 seleccionada

        correct = 0;

        // The theme is applied before the form is filled, so the setCorrect call during filling
        // replaces the default selection set here.
        update();

        // tipo 7: pregunta de seleccion unica simple
        if(Manager.getManager().getEditExam().getEdit()!=-1 && Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 7){

            // This cast relies on the type-7 check on the line above.
            SingleChoiceSimple pregunta = (SingleChoiceSimple) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());

            txt_question.setText(pregunta.getQuestion());
            // These reads need getAnswers() to hold at least four elements. They run outside any
            // try block, so a shorter array would end onCreateView with an exception.
            txt_answer0.setText(pregunta.getAnswers()[0]);
            txt_answer1.setText(pregunta.getAnswers()[1]);
            txt_answer2.setText(pregunta.getAnswers()[2]);
            txt_answer3.setText(pregunta.getAnswers()[3]);
            // setCorrect runs after the texts are set, so the checked radio button and the correct
            // field both match the stored answer index.
            setCorrect(pregunta.getAnswer());
        }
        return root;
    }

    /**
     * Colors one input from the current theme. The theme's text color goes to the text, the hints
     * and the end icon, and its button color goes to the field's background tint. mutate() gives
     * this field its own drawable state, so the color filter does not spread to other views that
     * share the same drawable. PorterDuff.Mode.SRC replaces the drawable's own colors with the
     * given color.
     */
    public void inputTextColor(TextInputEditText text, TextInputLayout field){
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

        text.setTextColor(Manager.getManager().getTema().getTexto());
        text.setHintTextColor(Manager.getManager().getTema().getTexto());
        text.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        text.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }

    /**
     * Reads every color again from Manager.getManager().getTema() and applies it to all views.
     * Because it is public and depends only on the view fields, it can be called again after the
     * theme changes, once onCreateView has run.
     */
    public void update(){

        // ================ Tema ================

        inputTextColor(txt_question,field_question);
        inputTextColor(txt_answer0,field_answer0);
        inputTextColor(txt_answer1,field_answer1);
        inputTextColor(txt_answer2,field_answer2);
        inputTextColor(txt_answer3,field_answer3);


        bt_answer0.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer1.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer2.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer3.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        // This restores the checked radio button from correct, keeping the selection after the
        // tints are applied.
        setCorrect(correct);

        // During onCreateView the inflated root has no parent yet, so getRootView() returns root
        // itself. When update() runs on an attached view, it colors the top of the window's view
        // hierarchy instead.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

        // In dark mode, the buttons and cards use the secondary color and the button text uses the
        // button color. In light mode, the buttons use the button color, their text uses the text
        // color, and the cards are plain white.
        if(Manager.getManager().getTema().isDark_mode()){
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer0.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }else{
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

        // The text and hint colors of the question and the four answers are set here again, after
        // the card colors, with the same theme text color that inputTextColor applies.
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

        // The SRC filter turns each field's background drawable fully into the theme's button
        // color, whatever its original colors were.
        txt_question.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer0.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer1.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer2.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer3.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

    }

    // devuelve verdadero solo si las cuatro respuestas tienen contenido
    public boolean getRespuesta() {

        // se obtienen todas las respuestas

        String resp_0 = txt_answer0.getText().toString().trim();
        // Because of trim, an answer made only of spaces, such as "   ", has length 0. The method
        // then returns false, and the save shows the answer_needed message. The checks run in
        // order from answer 0 to answer 3 and stop at the first empty one.
        String resp_1 = txt_answer1.getText().toString().trim();
        String resp_2 = txt_answer2.getText().toString().trim();
        String resp_3 = txt_answer3.getText().toString().trim();

        // se revisa cuales no estan vacias

        if(resp_0.length()<=0)
            return false;
        else if(resp_1.length()<=0)
            return false;
        else if(resp_2.length()<=0)
            return false;
        else if(resp_3.length()<=0)
            return false;
        else
            return true;

    }

    public void setCorrect(int c) {
        // The value is stored even when it is outside 0 to 3. In that case no case matches and the
        // radio buttons keep their current states.
        correct = c;
        // se marca solo el boton de la respuesta correcta
        switch (c) {
            // Each case checks one button and explicitly unchecks the other three, so exactly one
            // is checked after any value from 0 to 3.
            case 0:
                bt_answer0.setChecked(true);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 1:
                bt_answer1.setChecked(true);
                bt_answer0.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 2:
                bt_answer2.setChecked(true);
                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer3.setChecked(false);
                break;
            case 3:
                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(true);
                break;
            default:
                break;
        }
    }

    // se obtiene la respuesta i a llenar, revisando las comprobaciones de que las respuestas no esten vacias y se devuelve el valor de la respuesta, y si no hay respuesta devuelve vacio
    public String getRespuesta(int numresp) {
        // Builds a list that starts with the correct answer, followed by the other non-empty
        // answers in their field order, and returns the element at numresp. For example, with
        // correct=2 and answers "a", "", "c", "d", the list is ["c", "a", "d"]: numresp 0 gives
        // "c", 2 gives "d" and 3 gives "". If the correct answer is empty, the method returns ""
        // for every numresp.
        String resp_0 = txt_answer0.getText().toString().trim();
        String resp_1 = txt_answer1.getText().toString().trim();
        String resp_2 = txt_answer2.getText().toString().trim();
        String resp_3 = txt_answer3.getText().toString().trim();

        // If correct is outside 0 to 3, no case adds anything, the list stays empty and every
        // numresp gives "".
        ArrayList<String> data = new ArrayList<>();

        // se revisa cual es la correcta, y si esta vacia o no

        switch (correct) {
            case 0:
                if (resp_0.length() > 0) {
                    data.add(resp_0);
                    if (resp_1.length() > 0)
                        data.add(resp_1);
                    if (resp_2.length() > 0)
                        data.add(resp_2);
                    if (resp_3.length() > 0)
                        data.add(resp_3);
                } else
                    return "";
                break;
            case 1:
                if (resp_1.length() > 0) {
                    data.add(resp_1);
                    if (resp_0.length() > 0)
                        data.add(resp_0);
                    if (resp_2.length() > 0)
                        data.add(resp_2);
                    if (resp_3.length() > 0)
                        data.add(resp_3);
                } else
                    return "";
                break;
            case 2:
                if (resp_2.length() > 0) {
                    data.add(resp_2);
                    if (resp_0.length() > 0)
                        data.add(resp_0);
                    if (resp_1.length() > 0)
                        data.add(resp_1);
                    if (resp_3.length() > 0)
                        data.add(resp_3);
                } else
                    return "";
                break;
            case 3:
                if (resp_3.length() > 0) {
                    data.add(resp_3);
                    if (resp_0.length() > 0)
                        data.add(resp_0);
                    if (resp_1.length() > 0)
                        data.add(resp_1);
                    if (resp_2.length() > 0)
                        data.add(resp_2);
                } else
                    return "";
                break;
        }

        // si existe esa cantidad de respuestas se devuelve

        if (data.size() > numresp)
            return data.get(numresp);
        else
            return "";

    }

    // Revisa si tiene alguna respuesta repetida
    public boolean revisarRespuestas() {
        // Returns true when any two non-empty trimmed answers are equal. Empty fields are left out
        // first, so two blank answers never count as a duplicate. On the save path getRespuesta()
        // has already required all four answers, so the list always has four entries there.
        String resp_0 = txt_answer0.getText().toString().trim();
        String resp_1 = txt_answer1.getText().toString().trim();
        String resp_2 = txt_answer2.getText().toString().trim();
        String resp_3 = txt_answer3.getText().toString().trim();

        // se obtienen las respuestas y se agregan a un arraylist si no estan vacias

        ArrayList<String> data = new ArrayList<>();

        // Only non-empty answers go into the list, and its size (0 to 4) decides which group of
        // pair comparisons runs below.
        if (resp_0.length() > 0)
            data.add(resp_0);
        if (resp_1.length() > 0)
            data.add(resp_1);
        if (resp_2.length() > 0)
            data.add(resp_2);
        if (resp_3.length() > 0)
            data.add(resp_3);

        // se comparan entre todas las respuestas las respuestas que tengan en su contenido

        if (data.size() == 4) {
            // Four answers give six pairs: 0-1, 0-2, 0-3, 1-2, 1-3 and 2-3. For example, "A", "B",
            // "C", "A" matches on pair 0-3 and returns true.
            if (isSameAnswer(data.get(0), data.get(1)) || isSameAnswer(data.get(0), data.get(2)) || isSameAnswer(data.get(0), data.get(3)) || isSameAnswer(data.get(1), data.get(2)) || isSameAnswer(data.get(1), data.get(3)) || isSameAnswer(data.get(2), data.get(3)))
                return true;
            else
                return false;
        } else if (data.size() == 3) {
            // With three non-empty answers, all three pairs are compared, still in list order
            // rather than by field index.
            if (isSameAnswer(data.get(0), data.get(1)) || isSameAnswer(data.get(0), data.get(2)) || isSameAnswer(data.get(1), data.get(2)))
                return true;
            else
                return false;
        } else if (data.size() == 2) {
            if (isSameAnswer(data.get(0), data.get(1)))
                return true;
            else
                return false;
        }

        // With zero or one non-empty answer there is no pair to compare, so there is no duplicate.
        return false;
    }

    // devuelve verdadero si las 2 respuestas son iguales
    public boolean isSameAnswer(String resp1, String resp2) {

        // The comparison is exact and case-sensitive, so "Paris" and "paris" count as different
        // answers. Callers pass trimmed strings, so only leading and trailing spaces are ignored.
        if (resp1.equals(resp2))
            return true;
        else
            return false;
    }
}
