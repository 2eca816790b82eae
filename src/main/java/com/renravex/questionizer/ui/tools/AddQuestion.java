/*
 * Builds the screen for adding or editing one exam question: the user chooses a question type in a
 * spinner, and that choice selects the matching page of a ViewPager2 holding the editor forms.
 * Shared state runs through the Manager singleton. The activity registers itself there so the
 * pages can reach it, reads the current exam and the edit index to pick the page when editing, and
 * the theme colours are applied to each view. Leaving through onBackPressed refreshes the exam
 * editor and clears the registration.
 */
package com.renravex.questionizer.ui.tools;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;

/**
 * Pager fragments reach this activity only through Manager.getAddQuestion(), for example to show
 * messages or to close the screen after saving.
 */
public class AddQuestion extends AppCompatActivity {

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    private Spinner sp_type_question;
    private LinearLayout ly_type_question;
    private TextView lb_select_type;
    private ImageView typeQuestion;

    /**
     * Read once in onCreate from the application's isButtonAccess(). It decides whether the type
     * list has an eighth entry and whether type 7 gets its own page.
     */
    private boolean admin = false;
    private ViewPager2 pager;

    public ViewPager2 getPager() {
        return pager;
    }

    public void setPager(ViewPager2 pager) {
        this.pager = pager;
    }

    public boolean isAdmin() {
        return admin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // This must be read before the type list is built and before the flag is handed to the
        // pager adapter, because both depend on it.
        admin = Questionizer.app.isButtonAccess();
        // Registered before the layout and pager are created, so any page fragment built later
        // already finds this activity in Manager.
        Manager.getManager().setAddQuestion(AddQuestion.this);
        setContentView(R.layout.activity_add_question);
        getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
        getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());


        toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        typeQuestion = findViewById(R.id.img_type_question);
        toolbar.setTitle(Questionizer.app.getString(R.string.add_question));
        toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
        setSupportActionBar(toolbar);
        collapsingToolbarLayout = findViewById(R.id.colapsing_toolbar);
        collapsingToolbarLayout.setTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable up = toolbar.getNavigationIcon();
        if (up != null) {
            // mutate() gives this icon its own drawable state, so the tint does not leak into
            // other users of the same icon resource.
            up.mutate();
            up.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }

        ly_type_question = findViewById(R.id.ly_type_question);
        ly_type_question.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        sp_type_question = findViewById(R.id.sp_type_question);


        // A type's position in this list is both its spinner position and its pager page, and it
        // is compared with Question.getType(). For example, "associate" sits at index 3, and the
        // associate form checks for type 3.
        ArrayList<String> listTypes = new ArrayList<>();
        if (admin) {
            listTypes.add(Questionizer.app.getString(R.string.single_choice) + " (admin)");
        } else {
            listTypes.add(Questionizer.app.getString(R.string.single_choice));
        }
        listTypes.add(Questionizer.app.getString(R.string.true_false));
        listTypes.add(Questionizer.app.getString(R.string.multiple_choice));
        listTypes.add(Questionizer.app.getString(R.string.associate));
        listTypes.add(Questionizer.app.getString(R.string.order));
        listTypes.add(Questionizer.app.getString(R.string.single_image));
        listTypes.add(Questionizer.app.getString(R.string.audio));
        if (admin) {
            // Admins get an eighth entry at index 7, so page 7 exists. Non-admins have only
            // indices 0 to 6.
            listTypes.add(Questionizer.app.getString(R.string.single_choice));
        }


        // The adapter's context comes from Manager's main activity, not from this one. Both
        // overrides recolour the standard text1 label with the theme's text colour.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(Manager.getManager().getMainActivity(), android.R.layout.simple_spinner_dropdown_item, listTypes) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View returnVal = super.getView(position, convertView, parent);
                TextView tv = returnVal.findViewById(android.R.id.text1);
                tv.setTextColor(Manager.getManager().getTema().getTexto());
                return returnVal;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View returnVal = super.getView(position, convertView, parent);
                TextView tv = returnVal.findViewById(android.R.id.text1);
                tv.setTextColor(Manager.getManager().getTema().getTexto());
                return returnVal;
            }
        };


        pager = findViewById(R.id.pager);
        PagerAdapter_AddQuestion pa = new PagerAdapter_AddQuestion(AddQuestion.this);
        pa.setLista(listTypes);
        pa.setAdmin(admin);
        pager.setAdapter(pa);
        pager.setCurrentItem(0);
        // Swiping is turned off, so the page changes only through the spinner or the edit index
        // below. One page on each side of the current one stays built.
        pager.setUserInputEnabled(false);
        pager.setOffscreenPageLimit(1);

        lb_select_type = findViewById(R.id.lb_select_type);

        // An edit index of -1 means a new question. Any other value is the position of the
        // question being edited in the current exam's question list.
        if (Manager.getManager().getEditExam().getEdit() != -1) {
            if (admin) {
                pager.setCurrentItem(Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType());
            } else {
                // A non-admin list ends at index 6, so a stored type 7 has no page of its own and
                // opens page 0.
                if (Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 7) {
                    pager.setCurrentItem(0);
                } else {
                    pager.setCurrentItem(Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType());
                }
            }

            // In edit mode the type selectors are hidden, so the question keeps its stored type.
            lb_select_type.setVisibility(View.GONE);
            sp_type_question.setVisibility(View.GONE);
            typeQuestion.setVisibility(View.GONE);
            toolbar.setTitle(Questionizer.app.getString(R.string.edit_question));
        }

        lb_select_type.setTextColor(Manager.getManager().getTema().getTexto());


        sp_type_question.setAdapter(arrayAdapter);
        if (Manager.getManager().getTema().isDark_mode()) {
            // The popup background is tinted only in dark mode. mutate() keeps the tint from
            // changing other spinners that share the drawable.
            sp_type_question.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC_ATOP);
        }

        sp_type_question.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

        sp_type_question.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The spinner position is used directly as the page index and as the help icon's
                // type index, which relies on the list order above.
                pager.setCurrentItem(i);
                typeQuestion.setImageDrawable(HelpTypeDialog.getInstance().getDrawableType(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        typeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current spinner position so the help dialog describes the type that
                // is now selected.
                HelpTypeDialog.getInstance().showTypeQuestion(AddQuestion.this, sp_type_question.getSelectedItemPosition(), 2);
            }
        });
    }

    /**
     * Wraps the work in runOnUiThread so it can be called from any thread. It shows an information
     * dialog with the given text and then calls buttonCancel(false) on the same dialog instance.
     */
    public void Mensaje(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Context context = AddQuestion.this;
                PopupDialogLottie.getInstance().showMessage(context, AddQuestion.this.getResources().getString(R.string.information), msg, R.raw.info, AddQuestion.this.getResources().getString(R.string.accept), AddQuestion.this.getResources().getString(R.string.no));
                PopupDialogLottie.getInstance().buttonCancel(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any exception is swallowed and reported as not handled by returning false.
        try {
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(menuItem);
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
        Manager.getManager().getEditExam().update();
        Manager.getManager().setAddQuestion(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Closes the three shared dialog singletons before the activity is torn down.
        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        DialogMainActivity.getInstance().close();
        super.onDestroy();
    }

}
