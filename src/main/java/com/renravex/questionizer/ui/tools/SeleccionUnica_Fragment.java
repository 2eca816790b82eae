/*
 * Builds the screen for creating or editing a single-selection question in the exam that Manager
 * holds as current. To create a question, the user types the question and up to four answers,
 * marks the correct one with a radio button, and either types a category name or picks one from a
 * spinner. On save, the answers are appended to that category's answer list and a UniqueSelection
 * is added to the exam. The UniqueSelection stores the category index and the position of the
 * correct answer, and then the exam is saved and the screen closes. When an existing question of
 * type 0 is being edited, only its text and correct answer can change, and a list shows which of
 * the category's answers no single-selection question uses. update() reapplies the theme colours
 * and rebuilds that list, while setCorrect and the correct field decide the order in which
 * getRespuesta hands out the answers.
 */
package com.renravex.questionizer.ui.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.PopupMessages;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Answer;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Answers;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;
import java.util.List;

public class SeleccionUnica_Fragment extends Fragment {

    private View root;

    private Spinner sp_category;
    /**
     * Holds the exam's category names in the same order as its category list, so an index below
     * the category count names the same category in both. When a free default name exists it is
     * appended last, and the edit branch relies on this alignment when it shows a category by
     * index.
     */
    private List<String> list2;

    private TextView lb_lista_answers;
    private TextView lb_optional_data;
    private TextView lb_categoria;
    private TextInputEditText txt_category;
    private TextInputLayout field_category;
    private TextInputEditText txt_question;
    private TextInputLayout field_question;
    private TextInputEditText txt_answer0, txt_answer1, txt_answer2, txt_answer3;
    private TextInputLayout field_answer0, field_answer1, field_answer2, field_answer3;

    private CardView cv_question;
    private CardView cv_answer0, cv_answer1, cv_answer2, cv_answer3;
    private CheckBox bt_advanced;
    private RadioButton bt_answer0, bt_answer1, bt_answer2, bt_answer3;
    private ImageView bt_help;
    private ImageView img_add;
    private Button bt_save, bt_cancel;
    /**
     * Index from 0 to 3 of the answer field marked correct; setCorrect writes it, getRespuesta
     * uses it to put that answer first, and update re-checks the matching radio button.
     */
    private int correct;

    private LinearLayout ly_options;
    private LinearLayout advanced;

    private RecyclerView mRecyclerView;
    /**
     * Only assigned in edit mode, where each update() replaces it with a fresh List_Answers.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment returns the view for its container to attach;
        // attaching here as well would add it twice.
        root = inflater.inflate(R.layout.fragment_add_seleccionunica, container, false);

        ly_options = root.findViewById(R.id.ly_options);

        advanced = root.findViewById(R.id.advanced);
        // The advanced panel starts hidden and is shown only while the bt_advanced checkbox is
        // checked.
        advanced.setVisibility(View.GONE);

        sp_category = root.findViewById(R.id.sp_category);
        list2 = new ArrayList<>();
        for(Categoria c : Manager.getManager().getExamenActual().getListaCategorias()) {
            list2.add(c.getNombre());
        }
        // Offer the first "default_N" name that is not taken yet
        for(int i = 1; i < 50000; i++) {
            boolean success = true;
            for (Categoria c : Manager.getManager().getExamenActual().getListaCategorias()) {
                if (c.getNombre().equals("default_" + i)) {
                    success = false;
                    break;
                }
            }
            if(success) {
                list2.add("default_"+i);
                break;
            }
        }

        // Both overrides build the row through super.getView and recolour its text1 with the
        // theme's text colour, so closed and dropdown rows read on the themed background.
        ArrayAdapter adaptadorVarios = new ArrayAdapter<String>(Manager.getManager().getMainActivity(), android.R.layout.simple_spinner_dropdown_item, list2) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }

        };
        sp_category.setAdapter(adaptadorVarios);

        // mutate() gives this spinner its own copy of the drawable, so the tint does not leak into
        // other views that share the same drawable resource; the popup is tinted only in dark
        // mode.
        if(Manager.getManager().getTema().isDark_mode())
            sp_category.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC_ATOP);
        // SRC_ATOP paints the colour only where the drawable is opaque, which keeps the arrow's
        // shape.
        sp_category.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        // Preselects the last entry, which is the fresh default name when one was found, so a
        // question saved without a typed category goes into a new category instead of an existing
        // one.
        sp_category.setSelection(list2.size() - 1);

        lb_categoria = root.findViewById(R.id.lb_categoria);
        lb_optional_data = root.findViewById(R.id.lb_optional_data);
        lb_lista_answers = root.findViewById(R.id.lb_lista_answers);
        txt_category = root.findViewById(R.id.txt_category);
        field_category = root.findViewById(R.id.field_category);
        txt_question = root.findViewById(R.id.txt_question);
        field_question= root.findViewById(R.id.field_question);
        txt_answer0 = root.findViewById(R.id.txt_answer0);
        field_answer0= root.findViewById(R.id.field_answer0);
        txt_answer1 = root.findViewById(R.id.txt_answer1);
        field_answer1= root.findViewById(R.id.field_answer1);
        txt_answer2 = root.findViewById(R.id.txt_answer2);
        field_answer2= root.findViewById(R.id.field_answer2);
        txt_answer3 = root.findViewById(R.id.txt_answer3);
        field_answer3= root.findViewById(R.id.field_answer3);

        // A non-blank typed category name takes precedence over the spinner, so the spinner is
        // hidden and the label changes to ask for a name; clearing the text brings the spinner
        // back.
        txt_category.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                if(txt_category.getText().toString().trim().length() > 0)
                {
                    sp_category.setVisibility(View.GONE);
                    lb_categoria.setText(Questionizer.app.getString(R.string.category_name) + ":");
                }
                else
                {
                    sp_category.setVisibility(View.VISIBLE);
                    lb_categoria.setText(Questionizer.app.getString(R.string.select_category));
                }
            }
        });

        cv_question = root.findViewById(R.id.cv_question);
        cv_answer0 = root.findViewById(R.id.cv_answer0);
        cv_answer1 = root.findViewById(R.id.cv_answer1);
        cv_answer2 = root.findViewById(R.id.cv_answer2);
        cv_answer3 = root.findViewById(R.id.cv_answer3);

        bt_advanced = root.findViewById(R.id.bt_advanced);
        bt_answer0 = root.findViewById(R.id.bt_answer0);
        bt_answer1 = root.findViewById(R.id.bt_answer1);
        bt_answer2 = root.findViewById(R.id.bt_answer2);
        bt_answer3 = root.findViewById(R.id.bt_answer3);

        // Toggles the advanced panel and the hints of answers 1 to 3. At save time, an unchecked
        // box means all four answers must be filled.
        bt_advanced.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    advanced.setVisibility(View.VISIBLE);
                    field_answer1.setHint("*" + Questionizer.app.getString(R.string.answer));
                    field_answer2.setHint("*" + Questionizer.app.getString(R.string.answer));
                    field_answer3.setHint("*" + Questionizer.app.getString(R.string.answer));
                }
                else
                {
                    advanced.setVisibility(View.GONE);
                    field_answer1.setHint(Questionizer.app.getString(R.string.answer));
                    field_answer2.setHint(Questionizer.app.getString(R.string.answer));
                    field_answer3.setHint(Questionizer.app.getString(R.string.answer));
                }
            }
        });

        // Each radio button goes through setCorrect, which explicitly unchecks the other three, so
        // exactly one answer stays marked whichever button was tapped.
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

        bt_help = root.findViewById(R.id.bt_help);
        img_add = root.findViewById(R.id.img_add);

        // The help popup is shown on the AddQuestion activity from Manager.
        bt_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMessages pm = new PopupMessages();
                pm.info(Manager.getManager().getAddQuestion());
            }
        });


        img_add.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the screen the same way a back press does, without saving
                // anything.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });


        // Validates the input and then either adds a new question or rewrites the edited one; each
        // failed check shows a message through Mensaje and leaves the exam untouched.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown while saving is caught and its text is shown as a message,
                // so the screen stays open instead of crashing.
                try {
                    // An edit index of -1 means a new question is being created; any other value
                    // is the position of the question being edited.
                    if (Manager.getManager().getEditExam().getEdit() == -1)
                    {
                        boolean ok = true;
                        // getRespuesta(0) is empty exactly when the answer marked correct is
                        // blank, whatever the other fields hold.
                        if(getRespuesta(0).length() > 0)
                        {
                            // Without advanced mode, a blank in any of the four fields blocks
                            // saving. With advanced mode, only the correct answer is required and
                            // blank wrong answers are dropped later.
                            if(!bt_advanced.isChecked() && (txt_answer0.getText().toString().trim().length() <= 0 || txt_answer1.getText().toString().trim().length() <= 0
                                    || txt_answer2.getText().toString().trim().length() <= 0 || txt_answer3.getText().toString().trim().length() <= 0))
                            {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                                ok = false;
                            }
                            else if(revisarRespuestas())
                            {
                                // Reached when two non-blank answers have the same trimmed text,
                                // which would put duplicate entries in the category.
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                                ok = false;
                            }

                        }
                        else
                        {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                            ok = false;
                        }


                        if(ok)
                        {
                            // The answers are checked before the question text, so when both are
                            // missing the user sees the answer message first.
                            if(txt_question.getText().toString().trim().length() > 0)
                            {
                                int posCategory;
                                int posAnswer;

                                // A typed category name wins over the spinner; otherwise the
                                // spinner position indexes list2, which may be the fresh default
                                // name.
                                String nameCategory;
                                if(txt_category.getText().toString().trim().length() > 0)
                                    nameCategory = txt_category.getText().toString().trim();
                                else
                                    nameCategory = list2.get(sp_category.getSelectedItemPosition());

                                // A result of -1 means no category of that name exists yet, so one
                                // is created; in either case the correct answer is added first so
                                // that its returned position can be stored.
                                posCategory = Manager.getManager().getExamenActual().getCategoryFromName(nameCategory);
                                Categoria c;
                                if(posCategory == -1)
                                {
                                    c = new Categoria(nameCategory);
                                    // The correct answer goes into the new category before the
                                    // category is added to the exam, and add returns the position
                                    // that the question will point at.
                                    posAnswer = c.add(getRespuesta(0));
                                    Manager.getManager().getExamenActual().addCategoria(c);
                                    // The new category's index is taken as the last one in the
                                    // exam, which is where this code expects addCategoria to place
                                    // it.
                                    posCategory = Manager.getManager().getExamenActual().sizeCategorias() - 1;
                                }
                                else
                                {
                                    c = Manager.getManager().getExamenActual().getCategory(posCategory);
                                    posAnswer = c.add(getRespuesta(0));
                                }

                                // Wrong answers are appended after the correct one in getRespuesta
                                // order, and their positions are not kept. Example: correct=2 with
                                // fields "Paris", "", "Rome", "Oslo" adds Rome, then Paris, then
                                // Oslo, and index 3 yields "" so it is skipped.
                                if(getRespuesta(1).length() > 0)
                                {
                                    c.add(getRespuesta(1));
                                }
                                if(getRespuesta(2).length() > 0)
                                {
                                    c.add(getRespuesta(2));
                                }
                                if(getRespuesta(3).length() > 0)
                                {
                                    c.add(getRespuesta(3));
                                }

                                // The question only references its category and answer by index,
                                // so both positions must be final before it is built.
                                UniqueSelection pregunta = new UniqueSelection(txt_question.getText().toString().trim(), posCategory, posAnswer);

                                Manager.getManager().getExamenActual().addPregunta(pregunta);

                                SaveLoadExams saveLoadExams = new SaveLoadExams();
                                // The whole current exam is written out after each added question.
                                saveLoadExams.saveExamen(Manager.getManager().getExamenActual(), true);

                                Manager.getManager().getAddQuestion().onBackPressed();
                            }
                            else
                            {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                            }
                        }
                    }
                    else {

                        // In edit mode only the first answer card is visible, and its text is
                        // taken directly as the correct answer; the radio selection and
                        // getRespuesta are not used here.
                        if(txt_answer0.getText().toString().trim().length() > 0)
                        {
                            if(txt_question.getText().toString().trim().length() > 0)
                            {
                                // The category stays the same when editing, because the category
                                // field is disabled in this mode and the question's stored
                                // category index is reused.
                                Question qu = Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());

                                Manager.getManager().getExamenActual().getQuestion(Manager.getManager().getEditExam().getEdit()).setQuestion(txt_question.getText().toString().trim());

                                // The old answer is removed from the category through Manager
                                // before the new text is added. The position returned by add then
                                // replaces the question's answer index.
                                Manager.getManager().removeAnswer(((UniqueSelection)qu).getCategory(), ((UniqueSelection)qu).getAnswer());
                                int posAnswer = Manager.getManager().getExamenActual().getCategory(((UniqueSelection)qu).getCategory()).add(txt_answer0.getText().toString().trim());

                                ((UniqueSelection)Manager.getManager().getExamenActual().getQuestion(Manager.getManager().getEditExam().getEdit())).setAnswer(posAnswer);


                                SaveLoadExams saveLoadExams = new SaveLoadExams();
                                saveLoadExams.saveExamen(Manager.getManager().getExamenActual(), true);

                                Manager.getManager().getAddQuestion().onBackPressed();
                            }
                            else
                            {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                            }
                        }
                        else
                        {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                        }

                    }
                }catch(Exception e ){ Manager.getManager().getAddQuestion().Mensaje(e.toString()); }
            }
        });




        // Sets the starting hints: category is marked with an asterisk, and the three other
        // answers get plain hints to match the unchecked advanced box.
        field_category.setHint("*" + Questionizer.app.getString(R.string.category_name));
        field_answer1.setHint(Questionizer.app.getString(R.string.answer));
        field_answer2.setHint(Questionizer.app.getString(R.string.answer));
        field_answer3.setHint(Questionizer.app.getString(R.string.answer));

        // Defaults to the first answer being correct; update() below applies this through
        // setCorrect.
        correct = 0;

        mRecyclerView = root.findViewById(R.id.recycler_Datos);
        // The list uses the AddQuestion activity as its context, as the help popup does.
        mLayoutManager = new LinearLayoutManager(Manager.getManager().getAddQuestion());
        mRecyclerView.setLayoutManager(mLayoutManager);
        this.registerForContextMenu(mRecyclerView);

        // update() needs every view above to be bound already, because it colours all of them and,
        // in edit mode, fills the answer list.
        update();

        // Edit mode applies only when the indexed question has type 0; the cast to UniqueSelection
        // in this block depends on that check, and update() repeats the same test.
        if(Manager.getManager().getEditExam().getEdit() != -1 && Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 0)
        {
            lb_optional_data.setVisibility(View.GONE);
            lb_categoria.setVisibility(View.GONE);
            sp_category.setVisibility(View.GONE);
            Question qu = Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
            // list2 lists categories in exam order, so the stored category index picks that
            // category's name here.
            txt_category.setText(list2.get(((UniqueSelection)qu).getCategory()) + "");
            txt_category.setEnabled(false);
            txt_question.setText(qu.getQuestion());
            // Shows the current correct answer by reading the category's answer list at the
            // question's stored answer position.
            txt_answer0.setText(Manager.getManager().getExamenActual().getCategory(((UniqueSelection)qu).getCategory()).get(((UniqueSelection)qu).getAnswer()) + "");

            field_category.setHint(Questionizer.app.getString(R.string.category));
            // Only the correct answer can be edited, so the three wrong-answer cards are hidden.
            cv_answer1.setVisibility(View.GONE);
            cv_answer2.setVisibility(View.GONE);
            cv_answer3.setVisibility(View.GONE);

            // The add icon opens a dialog for adding a false answer and passes this fragment to
            // it. When the exam has no categories, an information popup is shown instead.
            img_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(Manager.getManager().getExamenActual().getListaCategorias().size() > 0)
                    {
                        DialogMainActivity.getInstance().addRespuestaFalse(SeleccionUnica_Fragment.this);
                    }
                    else
                    {
                        Context context = Manager.getManager().getAddQuestion();
                        PopupDialogLottie alert = PopupDialogLottie.getInstance();
                        alert.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_question_exam),
                                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                        // The popup's accept button is configured with false; both button labels
                        // given above are the same accept text.
                        alert.buttonAccept(false);
                    }

                }
            });
        }
        else
        {
            // When creating a question there is no existing category to list, so the list, its
            // label and the add icon are hidden.
            mRecyclerView.setVisibility(View.GONE);
            lb_lista_answers.setVisibility(View.GONE);
            img_add.setVisibility(View.GONE);
        }


        return root;
    }

    /**
     * Applies the theme to one text field and its wrapping layout: text and hint use the text
     * colour, the underline uses the button colour, and the end icon uses the text colour.
     */
    public void inputTextColor(TextInputEditText txt, TextInputLayout field)
    {
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        txt.setTextColor(Manager.getManager().getTema().getTexto());
        txt.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        // mutate() keeps this colour filter on this field's background only, instead of on every
        // view that shares the drawable.
        txt.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }

    /**
     * Reapplies every theme colour and, in edit mode, rebuilds the list of the category's answers.
     * It is public so it can be run again after the fragment's view exists, and it expects
     * onCreateView to have bound every view first.
     */
    public void update() {

        if(Manager.getManager().getEditExam().getEdit() != -1 && Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 0) {
            lb_lista_answers.setTextColor(Manager.getManager().getTema().getTexto());
            // The list is built inside runOnUiThread, which runs at once when already on the main
            // thread. Any exception inside is swallowed, leaving the previous adapter in place.
            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        Examen e = Manager.getManager().getExamenActual();
                        Question c = Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                        ArrayList<String> a = e.getListaCategorias().get(((UniqueSelection) c).getCategory()).getLista();
                        List_Answers l_a =new List_Answers();
                        // Marks which position in the category is this question's own correct
                        // answer.
                        l_a.setRealAnswer(((UniqueSelection) c).getAnswer());
                        boolean ok;
                        // An answer is free when no single-selection question of this category uses it
                        for (int i = 0; i < a.size(); i++)
                        {
                            ok = true;
                            for (Question q : e.getListaPreguntas())
                            {
                                if (q.getType() == 0)
                                {
                                    if (((UniqueSelection)q).getCategory() == ((UniqueSelection)c).getCategory())
                                    {
                                        if(((UniqueSelection)q).getAnswer() == i)
                                        {
                                            ok = false;
                                        }
                                    }
                                }
                            }

                            // Example: category answers [A, B, C], this question uses 0 and
                            // another type 0 question in the same category uses 2, so A and C are
                            // added as used and B as free.
                            l_a.addAnswer(new Answer(a.get(i), ok));

                        }

                        // A new adapter is built on every call instead of refreshing the old one.
                        mAdapter = l_a;
                        mRecyclerView.setAdapter(mAdapter);
                    } catch (Exception e) { } } });
        }

        inputTextColor(txt_category, field_category);
        inputTextColor(txt_question, field_question);
        inputTextColor(txt_answer0, field_answer0);
        inputTextColor(txt_answer1, field_answer1);
        inputTextColor(txt_answer2, field_answer2);
        inputTextColor(txt_answer3, field_answer3);

        bt_advanced.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer0.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer1.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer2.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer3.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        ly_options.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // Re-checks the radio button for the stored correct index, so a redraw keeps the user's
        // choice.
        setCorrect(correct);

        bt_help.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP));

        // getRootView returns the top of the window's view tree, so the whole window gets the
        // background colour, not just this fragment.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

        // Dark mode uses the secondary colour for buttons and cards with button-coloured text;
        // light mode uses the button colour for the buttons and white cards.
        if(Manager.getManager().getTema().isDark_mode())
        {
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer0.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

        }
        else
        {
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



        lb_categoria.setTextColor(Manager.getManager().getTema().getTexto());
        lb_optional_data.setTextColor(Manager.getManager().getTema().getTexto());

        // These colours are the same ones inputTextColor already applied to these fields above.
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

        bt_advanced.setTextColor(Manager.getManager().getTema().getTexto());


        // Same underline recolouring that inputTextColor already did; SRC replaces the drawable's
        // pixels with the button colour.
        txt_question.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer0.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer1.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer2.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer3.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

    }



    /**
     * Stores the index and checks only its radio button. A value outside 0 to 3 is still stored
     * but matches no case, so no button changes and getRespuesta then returns "" for every i.
     */
    public void setCorrect(int correct)
    {
        this.correct = correct;
        switch (correct)
        {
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
        }
    }

    // Returns the i-th non-empty answer, with the correct one first; "" if the correct one is empty
    public String getRespuesta(int i)
    {
        // The list is rebuilt from the current field texts on every call, so repeated calls during
        // one save return the same values only while the fields stay unchanged.
        ArrayList<String> answers = new ArrayList<>();
        String a0 = txt_answer0.getText().toString().trim();
        String a1 = txt_answer1.getText().toString().trim();
        String a2 = txt_answer2.getText().toString().trim();
        String a3 = txt_answer3.getText().toString().trim();

        // Each case puts the correct field first and then the remaining non-blank fields in field
        // order; blank wrong answers are skipped, so later answers move down in the list.
        switch (correct)
        {
            case 0:
                if(a0.length() > 0)
                    answers.add(a0);
                else
                    return "";
                if(a1.length() > 0)
                    answers.add(a1);
                if(a2.length() > 0)
                    answers.add(a2);
                if(a3.length() > 0)
                    answers.add(a3);
                break;
            case 1:
                if(a1.length() > 0)
                    answers.add(a1);
                else
                    return "";
                if(a0.length() > 0)
                    answers.add(a0);
                if(a2.length() > 0)
                    answers.add(a2);
                if(a3.length() > 0)
                    answers.add(a3);
                break;
            case 2:
                if(a2.length() > 0)
                    answers.add(a2);
                else
                    return "";
                if(a0.length() > 0)
                    answers.add(a0);
                if(a1.length() > 0)
                    answers.add(a1);
                if(a3.length() > 0)
                    answers.add(a3);
                break;
            case 3:
                if(a3.length() > 0)
                    answers.add(a3);
                else
                    return "";
                if(a0.length() > 0)
                    answers.add(a0);
                if(a1.length() > 0)
                    answers.add(a1);
                if(a2.length() > 0)
                    answers.add(a2);
                break;
        }

        // Example: correct=1 with fields "A", "B", "", "D" builds [B, A, D], so i=0 gives B, i=2
        // gives D and i=3 gives "".
        if(answers.size() > i)
            return answers.get(i);
        else
            return "";

    }

    // True when two of the non-empty answers are equal
    public boolean revisarRespuestas()
    {
        // The comparison uses trimmed text, so "Rome " and "Rome" count as the same, while "rome"
        // and "Rome" do not, because the check is case-sensitive.
        String a0 = txt_answer0.getText().toString().trim();
        String a1 = txt_answer1.getText().toString().trim();
        String a2 = txt_answer2.getText().toString().trim();
        String a3 = txt_answer3.getText().toString().trim();

        // Blank fields are left out, so two empty wrong answers in advanced mode are not reported
        // as duplicates.
        ArrayList<String> answers = new ArrayList<>();
        if(a0.length() > 0)
            answers.add(a0);
        if(a1.length() > 0)
            answers.add(a1);
        if(a2.length() > 0)
            answers.add(a2);
        if(a3.length() > 0)
            answers.add(a3);

        // Every pair is checked: six pairs for four answers, three for three and one for two,
        // while zero or one answer cannot contain a duplicate.
        if(answers.size() == 4) {
            return isSameAnswer(answers.get(0), answers.get(1)) || isSameAnswer(answers.get(0), answers.get(2)) || isSameAnswer(answers.get(0), answers.get(3))
                    || isSameAnswer(answers.get(1), answers.get(2)) || isSameAnswer(answers.get(1), answers.get(3))
                    || isSameAnswer(answers.get(2), answers.get(3));
        }
        else if(answers.size() == 3)
        {
            return isSameAnswer(answers.get(0), answers.get(1)) || isSameAnswer(answers.get(0), answers.get(2))
                    || isSameAnswer(answers.get(1), answers.get(2));
        }
        else if(answers.size() == 2)
        {
            return isSameAnswer(answers.get(0), answers.get(1));
        }
        else
        {
            return false;
        }

    }

    /**
     * Exact String.equals comparison; the callers trim the text first and do no case folding.
     */
    public boolean isSameAnswer(String a1, String a2)
    {
        return a1.equals(a2);
    }

}
