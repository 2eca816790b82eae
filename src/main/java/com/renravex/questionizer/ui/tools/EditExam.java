/*
 * Shows the current exam's question list from the Manager singleton, colours every view from the
 * Manager theme, and routes the user to the screens for adding or editing questions and forms or
 * to an exam-settings dialog. onCreate registers the activity with Manager, finds and styles the
 * views, then calls checkDarkMode. checkDarkMode ends in update(), which builds the list adapter,
 * so the list is filled only after the night-mode check. The settings dialog copies the exam's
 * flags into fields, lets the user toggle them, and writes them back and saves the exam only on a
 * valid save. Going back reads a small temp file, may ask MainActivity to show an ad, then reloads
 * Manager's data.
 */
package com.renravex.questionizer.ui.tools;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.ScrollListener_Recycler;
import com.renravex.questionizer.objetos.List_Questions;
import com.renravex.questionizer.objetos.Pais;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Edits whatever exam Manager.getExamenActual() returns at the moment; it keeps no exam of its
 * own, so changes made elsewhere show here after the next update().
 */
public class EditExam extends AppCompatActivity {

    /**
     * Replaced with a fresh List_Questions on every update() call rather than refreshed in place.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;

    private FloatingActionButton fab_add_questions;
    private AlertDialog alertDialog;
    /**
     * Index of the question to edit; -1 means a new question. The floating button sets it back to
     * -1, and setEdit stores any other value before AddQuestion starts.
     */
    private int edit = -1;
    /**
     * Working copy of the exam's show-answers flag. configExam reloads it from the exam each time
     * the dialog opens, and it reaches the exam only when Save passes its checks.
     */
    private boolean answers = true;
    /**
     * Working copy of the random-question flag, with the same lifetime as answers.
     */
    private boolean random_questions = true;
    /**
     * Working copy of the random-answer flag, with the same lifetime as answers.
     */
    private boolean random_answers = false;
    /**
     * Display name captured when the dialog opens. Save compares it with the typed name to tell an
     * unchanged name apart from a name that is already taken.
     */
    private String name;

    private CollapsingToolbarLayout col;

    private Toolbar toolbar;

    private TextView lb_list_questions;

    private int ESPERAR = 300;

    /**
     * Returns the index stored by setEdit, or -1 after the add button was pressed.
     */
    public int getEdit() {
        return edit;
    }

    /**
     * Stores the index before calling transition, so the value is in place when AddQuestion is
     * started.
     */
    public void setEdit(int edit) {
        this.edit = edit;
        Intent intent = new Intent(EditExam.this, AddQuestion.class);
        transition(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup runs inside one try block. An exception at any step skips all later steps,
        // including checkDarkMode, so the list adapter would never be set.
        try {
            super.onCreate(savedInstanceState);
            Manager.getManager().setEditExam(this);
            setContentView(R.layout.activity_edit_exam);
            fab_add_questions = findViewById(R.id.fab_add_questions);
            fab_add_questions.setBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

            // Copies the drawable from its constant state and mutates it, so the colour filter
            // tints only this icon and not other users of R.drawable.add.
            Drawable icon = getDrawable(R.drawable.add).getConstantState().newDrawable();
            icon.mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            fab_add_questions.setImageDrawable(icon);

            toolbar = findViewById(R.id.toolbar);
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

            // mutate() gives this toolbar its own drawable state, so the colour filter does not
            // spread to other views that share the same icon resource.
            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.mutate();
                navIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());

            col = this.findViewById(R.id.toolbar_layout);

            // The title is the exam's display name, not its stored name; Save keeps the same split
            // by prefixing the stored name with a country code.
            toolbar.setTitle(Manager.getManager().getExamenActual().getShowName());
            setSupportActionBar(toolbar);

            lb_list_questions = findViewById(R.id.lb_list_questions);

            // Resets edit to -1 before starting AddQuestion, so an index left over from an earlier
            // setEdit call is not reused for a new question.
            fab_add_questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edit = -1;
                    Intent intent = new Intent(EditExam.this, AddQuestion.class);
                    transition(intent);
                }
            });

            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            col.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            AppBarLayout appBar =  this.findViewById(R.id.appBarLayout);
            appBar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            LinearLayout layout = findViewById(R.id.layout_title);
            layout.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            lb_list_questions.setTextColor(Manager.getManager().getTema().getTexto());

            // Tints the navigation icon a second time, after setSupportActionBar has taken over
            // the toolbar.
            navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.mutate();
                navIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // No adapter is set here; update() attaches it, and update() is reached through
            // checkDarkMode at the end of onCreate.
            mRecyclerView = findViewById(R.id.recycler_Datos);
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getEditExam());
            mRecyclerView.setLayoutManager(mLayoutManager);


            // The custom scroll listener decides when to hide or show; this activity only moves
            // the floating add button in response.
            mRecyclerView.setOnScrollListener(new ScrollListener_Recycler() {
                @Override
                public void onHide() {
                    hideViews();
                }

                @Override
                public void onShow() {
                    showViews();
                }


            });


            // Registers the list for context menus, so the list's long-press menus are created
            // against this activity.
            registerForContextMenu(mRecyclerView);

            // Enables the up arrow, which onOptionsItemSelected treats as back.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Called last because update(), which it triggers, uses the button, toolbar, list and
            // layout views found above.
            checkDarkMode();
        }catch(Exception e){

        }

    }

    /**
     * Slides the button below its resting place by its own height plus 220 px; for example, a 168
     * px tall button moves down 388 px. rotation() sets an absolute angle, so hide and show swap
     * the button between 90 and -90 degrees.
     */
    public void hideViews() {
        if (fab_add_questions != null) {
            fab_add_questions.animate().translationY(fab_add_questions.getHeight() + 220).rotation(90).setInterpolator(new AccelerateInterpolator(2.0f));

        }
    }

    /**
     * Moves the button back to translation 0 and an absolute -90 degree rotation, decelerating,
     * which reverses hideViews.
     */
    public void showViews() {
        if (fab_add_questions != null) {
            fab_add_questions.animate().translationY(0).rotation(-90).setInterpolator(new DecelerateInterpolator(2.0f));

        }
    }

    /**
     * On Android 10 and later, reads the night-mode bits on a background thread, stores the result
     * in Manager, and posts update() to the UI thread, because views may only be touched there. On
     * older versions it calls update() directly and leaves Manager's dark flag unchanged.
     */
    public void checkDarkMode(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The mask keeps only the night bits of uiMode. A value that is neither NO
                        // nor YES, such as UNDEFINED, matches no case, so update() is not called
                        // and the list stays without an adapter.
                        switch (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
                            case Configuration.UI_MODE_NIGHT_NO:
                                // Modo día
                                Manager.getManager().setDark(false);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();
                                    }
                                });
                                break;
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        update();

                                    }
                                });
                                // Modo oscuro

                                break;
                        }
                    }catch(Exception e){

                    }
                }
            }).start();

        }else{
            update();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            // The home item is the up arrow; sending it to onBackPressed means the temp-file check
            // and the data reload there also run for the arrow.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }catch(Exception e){
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items go into the toolbar's own menu, not the menu passed in. Clearing first stops
        // repeated calls from adding duplicate items.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_edit_exam);
        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate();
            overflowIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        }


        // The rename item's action view holds a Lottie view. KeyPath "**" matches every layer, so
        // the whole animation is drawn in the theme's button colour.
        LottieAnimationView watch_animation_config = toolbar.getMenu().findItem(R.id.me_rename).getActionView().findViewById(R.id.watch_animation);
        watch_animation_config.setAnimation(R.raw.config);
        KeyPath keyPath_config = new KeyPath("**");
        LottieValueCallback<android.graphics.ColorFilter> callback_config = new LottieValueCallback<>(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        watch_animation_config.addValueCallback(keyPath_config, LottieProperty.COLOR_FILTER, callback_config);
        // Progress 1 shows the last frame while idle, so the icon appears complete before it is
        // tapped.
        watch_animation_config.setProgress(1);

        // Playback speed comes from Manager, so that setting also sets how long a tap takes before
        // configExam runs.
        watch_animation_config.setSpeed(Manager.getManager().getAnimation());

        watch_animation_config.setRenderMode(RenderMode.SOFTWARE);
        // The settings dialog opens only when the animation ends: a tap plays the animation, and
        // its end calls configExam, which refuses to open a second dialog.
        watch_animation_config.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                configExam();

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        watch_animation_config.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping starts the animation only; the real action is in the end
                        // listener above.
                        watch_animation_config.playAnimation();

                    }
                });


        // The form item uses the same action-view layout, found by the same view id, but plays a
        // different animation and opens AddForm when it finishes.
        LottieAnimationView watch_animation_answer = toolbar.getMenu().findItem(R.id.me_add_form).getActionView().findViewById(R.id.watch_animation);
        watch_animation_answer.setAnimation(R.raw.findfile);
        KeyPath keyPath_answer = new KeyPath("**");
        LottieValueCallback<android.graphics.ColorFilter> callback_answer = new LottieValueCallback<>(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        watch_animation_answer.addValueCallback(keyPath_answer, LottieProperty.COLOR_FILTER, callback_answer);

        // Starts on the last frame, as the rename icon does.
        watch_animation_answer.setProgress(1);

        watch_animation_answer.setSpeed(Manager.getManager().getAnimation());

        watch_animation_answer.setRenderMode(RenderMode.SOFTWARE);
        watch_animation_answer.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // AddForm is started through transition, so it gets the same slide animation as
                // AddQuestion.
                Intent intent = new Intent(EditExam.this, AddForm.class);
                transition(intent);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        watch_animation_answer.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        watch_animation_answer.playAnimation();

                    }
                });
        // The rename item is shown only while the current exam has no id.
        if(Manager.getManager().getExamenActual().getId() != null) {
            toolbar.getMenu().findItem(R.id.me_rename).setVisible(false);
        }else{
            toolbar.getMenu().findItem(R.id.me_rename).setVisible(true);

        }
        // Returning true tells the framework to display the menu.
        return true;
    }

    /**
     * Builds a title of four spaces plus the item title, draws the icon as an image span over the
     * first character, and colours all characters. For a title "Edit" the string has 8 characters:
     * the colour covers 0 to 8 and the image covers 0 to 1. The icon is drawn at 60 by 60 pixels.
     */
    private void menuIconWithText(MenuItem r) {

        Drawable drawable = r.getIcon();
        drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0, 60, 60);
        SpannableString sb = new SpannableString("    " + r.getTitle());
        sb.setSpan(new ForegroundColorSpan(Manager.getManager().getTema().getTexto()),0,r.getTitle().length() + 4, 0);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        r.setTitle(sb);
    }

    /**
     * Reapplies every theme colour and rebuilds the question list from the current exam. Both
     * checkDarkMode paths reach it, so a theme or night-mode change and an updated question list
     * take effect together.
     */
    public void update(){

        try {


            // Styles the add button the same way as onCreate does; all colours are read again from
            // Manager in case the theme changed.
            fab_add_questions.setBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

            Drawable icon = getDrawable(R.drawable.add).getConstantState().newDrawable();
            icon.mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            fab_add_questions.setImageDrawable(icon);
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());

            Drawable navIcon = toolbar.getNavigationIcon();
            if (navIcon != null) {
                navIcon.mutate();
                navIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());


            // A new adapter is built from the exam's question list each time instead of notifying
            // the old one, so list contents always match the exam at this moment.
            mAdapter = new List_Questions(Manager.getManager().getExamenActual().getListaPreguntas());
            mRecyclerView.setAdapter(mAdapter);
            lb_list_questions.setTextColor(Manager.getManager().getTema().getTexto());

            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            col.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            // The app bar and title layout are looked up again because they are not kept in
            // fields.
            AppBarLayout appBar =  this.findViewById(R.id.appBarLayout);
            appBar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            LinearLayout layout = findViewById(R.id.layout_title);
            layout.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        }catch (Exception e){

        }
    }
    @Override
    public void onBackPressed(){

       super.onBackPressed();
        try {
            // The file sits in the app's external files directory. If that directory is not
            // available, the resulting exception is caught and the read is skipped.
            File outFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_edit.txt");
            if (outFile.exists()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(outFile), StandardCharsets.UTF_8));

                String linea = in.readLine();
                // Keeps the last line that parses as an int; lines that do not parse leave the
                // previous value. For example, lines "0", "x", "1" give 1, and an empty file gives
                // 0.
                int editado = 0;
                while (linea != null) {

                    try {
                        editado = Integer.parseInt(linea);
                    } catch (Exception e) {

                    }
                    linea = in.readLine();
                }
                in.close();
                // Only the value 1 asks MainActivity to show an ad; any other value or a missing
                // file does nothing.
                if (editado == 1) {
                    Manager.getManager().getMainActivity().showAD();
                }
            }
        }catch(Exception e){

        }

        // Sits outside the try block, so Manager reloads its data even when reading the file
        // fails.
        Manager.getManager().loadData();
        // Applies the slide-out animation, then finishes once any shared-element transition is
        // done.
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();

    }
    /**
     * Posts to the UI thread, so callers such as setEdit can use it from any thread. The pending
     * transition is set right after startActivity so that it applies to that launch.
     */
    public void transition(Intent intent){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                overridePendingTransition(R.transition.left_in_in, R.transition.left_out_in);
            }
        });

    }
    /**
     * Shows an information popup through the shared PopupDialogLottie instance, on the UI thread,
     * with the given message; any failure while showing it is swallowed.
     */
    public void Mensaje(String msg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = EditExam.this;
                    PopupDialogLottie dialogLottie = PopupDialogLottie.getInstance();
                    // The accept and no labels are passed to the shared popup together with the
                    // info animation.
                    dialogLottie.showMessage(context,context.getResources().getString(R.string.information), msg, R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                    dialogLottie.buttonCancel(false);
                }catch(Exception e){

                }

            }
        });

    }
    /**
     * Returns at once if the dialog is already on screen, so a second finished animation does not
     * open a second dialog. Otherwise it reloads the working flags and name from the exam, so
     * changes dropped with Cancel do not carry over.
     */
    public void configExam(){
        if(alertDialog != null && alertDialog.isShowing()){
            return;
        }
        answers = Manager.getManager().getExamenActual().isShow_answers();
        random_questions = Manager.getManager().getExamenActual().isRandom_questions();
        random_answers = Manager.getManager().getExamenActual().isRandom_answers();
        name = Manager.getManager().getExamenActual().getShowName();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alert_dialog);
        TextView title = new TextView(this);
        // The title text comes from MainActivity's resources, so this needs Manager to still hold
        // the main activity.
        title.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.tools));
        // In dark mode the title uses the secondary colour, matching the dialog body set further
        // down; otherwise it uses the primary colour.
        if(Manager.getManager().getTema().isDark_mode()) {
            title.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        }else {
            title.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        }
        title.setPadding(10, 10, 10, 10);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Manager.getManager().getTema().getTexto());
        title.setTextSize(20);
        builder.setCustomTitle(title);
        // Not cancelable, so only the Save and Cancel buttons close the dialog.
        builder.setCancelable(false);
        View view_pop = LayoutInflater.from(EditExam.this).inflate(R.layout.popup_exam, null);


        // Each of the three info icons plays its animation when tapped and, when it ends, shows a
        // popup explaining its option.
        LottieAnimationView lottieAnimationView_answer = view_pop.findViewById(R.id.img_info_answers);
        lottieAnimationView_answer.setAnimation(R.raw.info);

        // One "**" key path is shared by all three icons. Each icon gets its own new callback, and
        // all of them use the button colour.
        KeyPath keyPath = new KeyPath("**");
        LottieValueCallback<android.graphics.ColorFilter> callback = new LottieValueCallback<>(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottieAnimationView_answer.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        lottieAnimationView_answer.setProgress(1);

        lottieAnimationView_answer.setSpeed(Manager.getManager().getAnimation());

        lottieAnimationView_answer.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The popup is shown from the animation's end callback, so it appears only after the
            // full animation has played.
            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = EditExam.this;
                PopupDialogLottie dialogLottie = PopupDialogLottie.getInstance();
                dialogLottie.showMessage(context,context.getResources().getString(R.string.information), context.getResources().getString(R.string.info_answers_createexam), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                dialogLottie.buttonAccept(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView_answer.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lottieAnimationView_answer.playAnimation();

                    }
                });

        // Same pattern as the answers icon, showing the random-questions explanation.
        LottieAnimationView lottieAnimationView_random_questions = view_pop.findViewById(R.id.img_random_info_questions);
        lottieAnimationView_random_questions.setAnimation(R.raw.info);

        callback = new LottieValueCallback<>(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottieAnimationView_random_questions.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        lottieAnimationView_random_questions.setProgress(1);

        lottieAnimationView_random_questions.setSpeed(Manager.getManager().getAnimation());

        lottieAnimationView_random_questions.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = EditExam.this;
                PopupDialogLottie dialogLottie = PopupDialogLottie.getInstance();
                dialogLottie.showMessage(context,context.getResources().getString(R.string.information), context.getResources().getString(R.string.info_random_questions), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                dialogLottie.buttonAccept(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView_random_questions.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lottieAnimationView_random_questions.playAnimation();

                    }
                });


        // Same pattern, showing the random-answers explanation.
        LottieAnimationView lottieAnimationView_random_answers = view_pop.findViewById(R.id.img_random_info_answers);
        lottieAnimationView_random_answers.setAnimation(R.raw.info);

        callback = new LottieValueCallback<>(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        lottieAnimationView_random_answers.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
        lottieAnimationView_random_answers.setProgress(1);

        lottieAnimationView_random_answers.setSpeed(Manager.getManager().getAnimation());

        lottieAnimationView_random_answers.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Context context = EditExam.this;
                PopupDialogLottie dialogLottie = PopupDialogLottie.getInstance();
                dialogLottie.showMessage(context,context.getResources().getString(R.string.information), context.getResources().getString(R.string.info_random_answers), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                dialogLottie.buttonAccept(false);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        lottieAnimationView_random_answers.setOnClickListener(


                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lottieAnimationView_random_answers.playAnimation();

                    }
                });

        RadioButton answer_check_ = view_pop.findViewById(R.id.bt_answers);
        answer_check_.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        // A RadioButton that is already checked stays checked when tapped, so the handler flips
        // the field itself and sets the checked state from it.
        answer_check_.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        answers = !answers;
                        answer_check_.setChecked(answers);
                    }
                }
        );
        // Starts from the exam's flag, the same value loaded into answers at dialog open, so the
        // button and the field begin in step.
        answer_check_.setChecked(Manager.getManager().getExamenActual().isShow_answers());

        RadioButton random_questions_check_ = view_pop.findViewById(R.id.bt_random_questions);
        random_questions_check_.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        random_questions_check_.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        random_questions = !random_questions;
                        random_questions_check_.setChecked(random_questions);
                    }
                }
        );
        // Starts from the exam's random-questions flag, matching random_questions as loaded when
        // the dialog opened.
        random_questions_check_.setChecked(Manager.getManager().getExamenActual().isRandom_questions());

        RadioButton random_answers_check = view_pop.findViewById(R.id.bt_random_answers);
        random_answers_check.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        random_answers_check.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        random_answers = !random_answers;
                        random_answers_check.setChecked(random_answers);
                    }
                }
        );
        // Starts from the exam's random-answers flag, matching random_answers.
        random_answers_check.setChecked(Manager.getManager().getExamenActual().isRandom_answers());
        ImageView img_config = view_pop.findViewById(R.id.img_info);

        // Loads a fresh drawable through the application and mutates it before tinting, so only
        // this view gets the text colour.
        img_config.setImageDrawable(Questionizer.app.getDrawable(R.drawable.config));
        img_config.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        // In dark mode the cards use the theme's primary colour; in light mode they are plain
        // white, whatever the theme is.
        if(Manager.getManager().getTema().isDark_mode()) {
            CardView cv_name_exam = view_pop.findViewById(R.id.cv_name_exam);
            cv_name_exam.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());

            CardView cv_answers = view_pop.findViewById(R.id.cv_answers);
            cv_answers.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());

            CardView cv_random_answers = view_pop.findViewById(R.id.cv_random_answers);
            cv_random_answers.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());

            CardView cv_random_questions = view_pop.findViewById(R.id.cv_random_questions);
            cv_random_questions.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }else{
            CardView cv_name_exam = view_pop.findViewById(R.id.cv_name_exam);
            cv_name_exam.setCardBackgroundColor(Color.WHITE);

            CardView cv_answers = view_pop.findViewById(R.id.cv_answers);
            cv_answers.setCardBackgroundColor(Color.WHITE);

            CardView cv_random_answers = view_pop.findViewById(R.id.cv_random_answers);
            cv_random_answers.setCardBackgroundColor(Color.WHITE);

            CardView cv_random_questions = view_pop.findViewById(R.id.cv_random_questions);
            cv_random_questions.setCardBackgroundColor(Color.WHITE);
        }

        // One variable is reused to colour the three option labels in turn.
        TextView info = view_pop.findViewById(R.id.lb_answers);
        info.setTextColor(Manager.getManager().getTema().getTexto());

         info = view_pop.findViewById(R.id.lb_random_answers);
        info.setTextColor(Manager.getManager().getTema().getTexto());

         info = view_pop.findViewById(R.id.lb_random_questions);
        info.setTextColor(Manager.getManager().getTema().getTexto());

        ImageView img_name_exam = view_pop.findViewById(R.id.img_name_exam);
        // mutate() keeps the tint on this copy of the name icon only.
        img_name_exam.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


        TextInputLayout text_input_exam = view_pop.findViewById(R.id.field_name_exam);

        text_input_exam.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        text_input_exam.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

        TextInputEditText txt_name_exam = view_pop.findViewById(R.id.txt_name_exam);
        // Starts with the display name, so saving without typing keeps the name unchanged.
        txt_name_exam.setText(Manager.getManager().getExamenActual().getShowName());
        txt_name_exam.setTextColor(Manager.getManager().getTema().getTexto());
        txt_name_exam.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_name_exam.getBackground().mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_name_exam.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        Button save = view_pop.findViewById(R.id.bt_save);
        Button cancel = view_pop.findViewById(R.id.bt_cancel);

        // In dark mode the body uses the secondary colour and the buttons use the primary colour
        // with button-coloured text. In light mode the body is white and the buttons use the
        // button colour with text-coloured labels.
        if(Manager.getManager().getTema().isDark_mode()) {

            view_pop.setBackgroundColor(Manager.getManager().getTema().getSecundario());

            save.getBackground().mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            save.setTextColor(Manager.getManager().getTema().getBotones());

            cancel.getBackground().mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            cancel.setTextColor(Manager.getManager().getTema().getBotones());
        }else{
            view_pop.setBackgroundColor(Color.WHITE);
            save.getBackground().mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            save.setTextColor(Manager.getManager().getTema().getTexto());

            cancel.getBackground().mutate().setColorFilter(new android.graphics.PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            cancel.setTextColor(Manager.getManager().getTema().getTexto());
        }


        builder.setView(view_pop);

        alertDialog = builder.create();
        // Window animation style set between create and show, so the dialog opens with it.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();
        // Save checks, in order: the trimmed name is not empty, the raw text has no underscore,
        // and the trimmed name is under 144 characters (143 at most). Each failure shows its own
        // message and leaves the dialog open.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(txt_name_exam.getText().toString().trim().length() > 0) {
                    // The stored name is a country code, an underscore and the display name, so
                    // underscores are refused in the typed name.
                    if (!txt_name_exam.getText().toString().contains("_")) {
                        if (txt_name_exam.getText().toString().trim().length() < 144) {

                            // The flags are saved to the exam before the rename is tried, so they
                            // are kept even if the rename then fails.
                            Manager.getManager().getExamenActual().setShow_answers(answers);
                            Manager.getManager().getExamenActual().setRandom_questions(random_questions);
                            Manager.getManager().getExamenActual().setRandom_answers(random_answers);
                            new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);


                            // The new stored name uses the first code of the theme's country. With
                            // first code "XX" and a typed name " Biology ", this gives
                            // "XX_Biology". If renameExam returns true, the exam's name, the
                            // toolbar title and the dialog are all updated.
                            if (Manager.getManager().renameExam(Manager.getManager().getExamenActual().getNombre(), Manager.getManager().getCounties().get(Manager.getManager().getTema().getCountry()).getCodes().get(0) + "_" + txt_name_exam.getText().toString().trim())) {
                                Manager.getManager().getExamenActual().setNombre(Manager.getManager().getCounties().get(Manager.getManager().getTema().getCountry()).getCodes().get(0) + "_" + txt_name_exam.getText().toString().trim());
                                toolbar.setTitle(txt_name_exam.getText().toString().trim());
                                alertDialog.cancel();
                            } else {
                                // renameExam returned false: if the typed name equals the name
                                // captured at dialog open, the flags are saved again and the
                                // dialog closes. Any other name is reported as an existing exam,
                                // and the dialog stays open.
                                if (name.equals(txt_name_exam.getText().toString().trim())) {
                                    Manager.getManager().getExamenActual().setShow_answers(answers);
                                    Manager.getManager().getExamenActual().setRandom_questions(random_questions);
                                    Manager.getManager().getExamenActual().setRandom_answers(random_answers);
                                    new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);

                                    alertDialog.cancel();
                                } else {
                                    Mensaje(Questionizer.app.getString(R.string.exam_exists));
                                }
                            }


                        } else {
                            // Reached when the trimmed name is 144 characters or longer.
                            Mensaje(Questionizer.app.getString(R.string.number_characters));
                        }
                    } else {
                        Mensaje(Questionizer.app.getString(R.string.allow_value) + " _");
                    }
                }else{
                    Mensaje(Questionizer.app.getString(R.string.name_needed));
                }

            }
        });
        // Cancel only closes the dialog; the working flags are reloaded from the exam the next
        // time configExam runs.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Closes both shared dialog instances and the settings dialog before super.onDestroy, so none
     * of them stays on screen after this activity's window is gone.
     */
    @Override
    protected void onDestroy() {

        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        try{
            if(alertDialog != null && alertDialog.isShowing()){
                alertDialog.cancel();
            }
        }catch (Exception e){

        }
        super.onDestroy();
    }
}
