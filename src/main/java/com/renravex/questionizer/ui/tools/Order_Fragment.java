/*
 * Builds the form for adding or editing an ordering question: a question text plus a list of
 * answers that can be rearranged by touch, with an add button that opens a dialog to append
 * entries. Shared state comes from the Manager singleton. Its edit index is -1 when a new question
 * is being added; any other value is the position of the question being edited in the current
 * exam. Saving checks the text and the answer count, copies the answers in their on-screen order,
 * then either appends a new Order or rewrites the existing one, persists the exam and goes back.
 * update() applies the theme colours and runs before any edited data is loaded into the form.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Answer;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Answers;
import com.renravex.questionizer.objetos.List_Order;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SimpleItemTouchHelperCallback;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.objetos.ValorAsocie;
import com.renravex.questionizer.ui.DialogMainActivity;

import java.util.ArrayList;

public class Order_Fragment extends Fragment {

    private View root;
    private Button bt_save,bt_cancel;
    private TextView lb_lista_answers;
    private LinearLayout ly_options;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Holds the answers and is also the RecyclerView adapter, so edits made through the list, the
     * dialog or the touch helper all go into this one object.
     */
    private List_Order list_order;
    private LinearLayoutManager mLayoutManager;
    private TextInputEditText txt_question;
    private TextInputLayout field_question;
    private CardView cv_question;
    private ImageView img_add;


    public Order_Fragment() { }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, because the fragment system attaches the
        // returned view itself.
        root = inflater.inflate(R.layout.fragment_add_order, container, false);
        ly_options = root.findViewById(R.id.ly_options);
        lb_lista_answers = root.findViewById(R.id.lb_lista_answers);
        txt_question = root.findViewById(R.id.txt_question);
        field_question = root.findViewById(R.id.field_question);
        cv_question = root.findViewById(R.id.cv_question);
        img_add = root.findViewById(R.id.img_add);
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that share the same icon resource.
        img_add.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without saving, so anything typed or added here is discarded.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    // An edit index of -1 means a new question is being created rather than an
                    // existing one changed.
                    if(Manager.getManager().getEditExam().getEdit()==-1) //Agrego una pregunta
                    {
                        // Trimming first makes text of only spaces count as empty, so it gets the
                        // question_needed message.
                        if(txt_question.getText().toString().trim().length()>0)
                        {
                            // More than 3 means at least four answers; with exactly 3 in the list,
                            // the atleast_4answers message is shown and nothing is saved.
                            if(list_order.getLista().size()>3)
                            {
                                // The values are read in the list's current order, which may have
                                // been changed by dragging, and that order is what gets stored.
                                ArrayList<String > entrada = new ArrayList<String>();
                                for(ValorAsocie item : list_order.getLista())
                                {
                                    entrada.add(item.getValor());
                                }
                                Manager.getManager().getExamenActual().addPregunta(new Order(txt_question.getText().toString().trim(),entrada));
                                // The exam is written to storage before leaving, so the new
                                // question is kept even if the screen is closed right away.
                                new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(),true);
                                Manager.getManager().getAddQuestion().onBackPressed();

                            }
                            else Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.atleast_4answers));
                        }
                        else Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));

                    }
                    else //edito una pregunta
                    {
                        // Same validation as the add branch, so an edit cannot leave a question
                        // with empty text or fewer than four answers.
                        if(txt_question.getText().toString().trim().length()>0)
                        {
                            if(list_order.getLista().size()>3)
                            {
                                ArrayList<String > entrada = new ArrayList<String>();
                                for(ValorAsocie item : list_order.getLista())
                                {
                                    entrada.add(item.getValor());
                                }
                                // The cast expects the question at the edit index to be an Order;
                                // if it is not, the exception is caught below and its text is
                                // shown.
                                Order edit = (Order) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                                // The question object is changed in place inside the exam's list,
                                // so it keeps its position and does not need to be inserted again.
                                edit.setQuestion(txt_question.getText().toString().trim());
                                edit.setAnswers(entrada);
                                new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(),true);
                                Manager.getManager().getAddQuestion().onBackPressed();

                            }
                            else Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.atleast_4answers));
                        }
                        else Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));
                    }
                }
                catch (Exception e)
                {
                    // Any failure during saving, such as a bad cast or an error writing the file,
                    // is shown as a message instead of ending the app.
                    Manager.getManager().getAddQuestion().Mensaje(e.toString());
                }
            }
        });

        mRecyclerView = root.findViewById(R.id.recycler_Datos);
        mLayoutManager = new LinearLayoutManager(Manager.getManager().getAddQuestion());
        mRecyclerView.setLayoutManager(mLayoutManager);
        registerForContextMenu(mRecyclerView);
        // A new, empty list is made each time the view is created; in edit mode it is filled
        // further down.
        list_order = new List_Order();
        list_order.setShowImage(true);
        mAdapter = list_order;
        mRecyclerView.setAdapter(mAdapter);
        // The touch callback works directly on list_order, so moving items by touch reorders the
        // same data that is read when saving.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(list_order);
            ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
            touchHelper.attachToRecyclerView(mRecyclerView);
        // Applies the theme before the edited question is loaded, so the colours do not depend on
        // whether this is an add or an edit.
        update();
        if(Manager.getManager().getEditExam().getEdit()!=-1)
        {
            // The data is loaded only when the edited question has type 4, the type this code
            // treats as an Order; otherwise the form stays empty.
            if(Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType()==4)
            {
                Order edit = (Order) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                txt_question.setText(edit.getQuestion());
                list_order.setLista(edit.getListValue());
            }
        }
        img_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this fragment and the shared list so it can add new answers to
                // list_order.
                DialogMainActivity.getInstance().addRespuesta(Order_Fragment.this, list_order);
            }
        });
        return root;
    }
    /**
     * Uses the theme's text colour for the hint, the typed text and the end icon, and the button
     * colour for the field's underline tint.
     */
    public void inputTextColor(TextInputEditText entrada, TextInputLayout field)
    {
        field.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        entrada.setTextColor(Manager.getManager().getTema().getTexto());
        entrada.setHintTextColor(Manager.getManager().getTema().getTexto());
        entrada.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        (entrada).getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        field.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

    }
    /**
     * Applies the current theme colours to the labels, fields, buttons and card. Call it again
     * after the theme changes.
     */
    public void update() {

        lb_lista_answers.setTextColor(Manager.getManager().getTema().getTexto());
        if(Manager.getManager().getEditExam().getEdit()!=-1) //si está editando
        {
            // This branch runs only when the question being edited has type 0, the type cast to
            // UniqueSelection below.
            if(Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType()==0)//es seleccion unica
            {
                // The work is posted to the main activity's UI thread, and any exception inside it
                // is swallowed by the empty catch.
                Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Examen selected = Manager.getManager().getExamenActual();
                            UniqueSelection item = (UniqueSelection) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                            // The question's category number is used as an index into the exam's
                            // category list to find the possible answers.
                            Categoria cat = (Categoria) selected.getListaCategorias().get(item.getCategory()); //obtengo la categoria correspondiente
                            ArrayList<String> numbers = cat.getLista(); //obtengo los datos de esa categoría
                            List_Answers adapt = new List_Answers();
                            adapt.setRealAnswer(item.getAnswer());
                            // Each category entry becomes an Answer flagged false when a type-0
                            // question in the exam already uses that index as its answer. For
                            // example, if some question's answer is 2, entry 2 is added with
                            // false.
                            for (int i = 0; i < numbers.size(); i++) {
                                boolean add = true;
                                for (Question pop : selected.getListaPreguntas()) {
                                    if (pop.getType() == 0 && item.getCategory() == ((UniqueSelection) item).getCategory()) {
                                        if (((UniqueSelection) pop).getAnswer() == i) add=false;
                                    }
                                }
                                adapt.addAnswer(new Answer(numbers.get(i),add));
                            }

                        } catch (Exception e) {
                        }

                    }
                });
            }

        }
        inputTextColor(txt_question,field_question);

        ly_options.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        // getRootView returns the top of the view hierarchy, so this colours the whole screen
        // behind the form and not just the button.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
        // In dark mode the buttons and card use the secondary colour with button-coloured text. In
        // light mode the buttons use the button colour with the normal text colour, and the card
        // is white.
        if(Manager.getManager().getTema().isDark_mode()){
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        else{
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
            cv_question.setCardBackgroundColor(Color.WHITE);
        }
        txt_question.setTextColor(Manager.getManager().getTema().getTexto());
        txt_question.setHintTextColor(Manager.getManager().getTema().getTexto());
        (txt_question).getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

    }
}
