/*
 * Activity that lists the records loaded by Manager.loadRegistro in a RecyclerView, coloured by
 * the Manager's theme. At creation it registers itself with Manager, and it reads the intent extra
 * "delete" to choose the toolbar title. When that extra is 1, it also reads the exam index that
 * removeQuestion passes to Manager. The options menu holds a Lottie delete animation: a tap plays
 * it, and when the animation ends a confirmation popup can clear the whole registry. Pressing the
 * home arrow may first trigger an ad, depending on a temporary file. onDestroy closes the shared
 * popup singletons.
 */
package com.renravex.questionizer.ui.tools;

import android.animation.Animator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.List_Registry;
import com.renravex.questionizer.objetos.Registro;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.review.QuestionReviewPopup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RecordView extends AppCompatActivity{
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private Toolbar toolbar;
    /**
     * remove holds the "delete" extra that chose the title (1, 2 or 3); examen is set only when
     * that value is 1.
     */
    private int remove, examen;
    private boolean load = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registers this activity with Manager before the layout is built, so other code can
            // reach it through the singleton.
            Manager.getManager().setRecordView(this);
            setContentView(R.layout.fragment_records);

            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
            toolbar =  findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            // If the intent carries no extras, this throws and the outer catch silently ends the
            // rest of the setup.
            remove = getIntent().getExtras().getInt("delete");
            if(remove==1) {
                toolbar.setTitle(getResources().getString(R.string.delete_question));
                examen = getIntent().getExtras().getInt("examen");
            }
            else if(remove==2)
                {
                toolbar.setTitle(getResources().getString(R.string.registry));

            }
            else if(remove==3)
            {
                toolbar.setTitle(getResources().getString(R.string.download_exam));
            }

            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());

            setSupportActionBar(toolbar);

            mRecyclerView = findViewById(R.id.recycler_Datos);
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            registerForContextMenu(mRecyclerView);
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The navigation icon can be absent, hence the null check. mutate() keeps the tint
            // from affecting other uses of the same drawable.
            Drawable sourceDrawable = toolbar.getNavigationIcon();
            if (sourceDrawable != null) {
                Drawable transformedDrawable = sourceDrawable.mutate();
                transformedDrawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // Fills the list straight away from the stored registry.
            update();
        }
        catch (Exception e)
        {

        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Clearing first keeps repeated calls from adding the delete item more than once.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_remove_record);
            MenuItem remover = toolbar.getMenu().findItem(R.id.mp_delete_log);

            LottieAnimationView delete = remover.getActionView().findViewById(R.id.watch_animation);
            delete.setAnimation(R.raw.delete);

            // The "**" key path matches every layer of the animation, so the whole icon is tinted
            // with the theme's button colour.
            KeyPath keyPath1 = new KeyPath("**");
            LottieValueCallback<ColorFilter> colorCallback = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            delete.addValueCallback(keyPath1, LottieProperty.COLOR_FILTER, colorCallback);

            // Starts the animation at its last frame, so the resting icon shows the end state
            // until a tap plays it from the beginning.
            delete.setProgress(1f);
            delete.setSpeed(Manager.getManager().getAnimation());
            delete.setRenderMode(RenderMode.SOFTWARE);
            delete.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    try {

                        final Context context = RecordView.this;
                        // The confirmation popup appears only when the registry has records; with
                        // an empty registry, a tap just plays the animation.
                        if (Manager.getManager().loadRegistro().size() > 0) {
                            PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            popup.showMessage(context, context.getResources().getString(R.string.delete_registry), context.getResources().getString(R.string.sure_delete_registry), R.raw.delete,
                                    context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no) );
                            popup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming closes the popup, clears the whole registry
                                    // through Manager, and then leaves this screen.
                                    popup.close();
                                    Manager.getManager().removeRegistry();
                                    onBackPressed();
                                }
                            });
                        }
                    }
                    catch (Exception e)
                    {

                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    delete.playAnimation();

                }
            });
        }
        catch (Exception e)
        {

        }


        return true;
    }
    /**
     * Builds a menu title with the tinted 60 by 60 icon drawn over the first of four leading
     * spaces. The colour span ends at the title length plus 4, so for a 6-character title it
     * covers 0 to 10, the whole string.
     */
    private void menuIconWithText(MenuItem r) {
        Drawable drawable = r.getIcon();
        drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds(0, 0,  60,  60);
        SpannableString sb = new SpannableString("    " + r.getTitle());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Manager.getManager().getTema().getTexto());
        sb.setSpan(foregroundColorSpan, 0, r.getTitle().length() +  4, 0);
        sb.setSpan(new ImageSpan(drawable,ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        r.setTitle(sb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        try {
            int id = menuItem.getItemId();
            if (id == android.R.id.home) {
                try {

                    // The flag file is read from the app's external files directory, and only when
                    // it exists.
                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_registry.txt");
                    if (file.exists()) {
                        BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
                        String line = null;
                        int ad = 0;
                        // Every line is read, and ad keeps the value of the last line that parses
                        // as an integer; lines that do not parse are skipped. For lines "0", "x",
                        // "1", ad ends as 1.
                        while ((line = buf.readLine()) != null) {
                            try {
                                ad = Integer.parseInt(line);
                            } catch (Exception e) {


                            }
                        }

                        buf.close();
                        // Only a final value of 1 asks the main activity to show an ad.
                        if (ad == 1) Manager.getManager().getMainActivity().showAD();
                    }
                }catch (Exception ex){

                }
                // Goes back even when reading the file failed, because that error is caught
                // separately above.
                onBackPressed();
                return true;
            }
            return super.onOptionsItemSelected(menuItem);
        }
        catch (Exception e)
        {
            // Any exception is reported as an unhandled selection.
            return false;
        }
    }

    /**
     * Reloads the full registry on each call and replaces the adapter rather than updating the old
     * one.
     */
    public void update() {
        try {
            ArrayList<Registro> registro = Manager.getManager().loadRegistro();
            List_Registry data = new List_Registry();
            data.setLista(registro);
            mAdapter = data;
            mRecyclerView.setAdapter(mAdapter);
        }
        catch (Exception e)
        {
        }
    }
    public void removeQuestion(int pos)
    {
        try {
            // Uses the exam index read from the intent, so this is meaningful only when the
            // activity was opened with "delete" equal to 1.
            Manager.getManager().removeQuestion(examen, pos);
            mAdapter.notifyDataSetChanged();
            // update() then swaps in a new adapter built from freshly loaded data, so the list
            // shows the current state.
            update();
        }
        catch (Exception e)
        {

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom slide transition and finishes after any shared-element transition has
        // run.
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
    }

    @Override
    protected void onDestroy() {
        // Closes any open instance of the three shared popups before the activity is destroyed.
        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        QuestionReviewPopup.getInstance().close();
        super.onDestroy();
    }
}
