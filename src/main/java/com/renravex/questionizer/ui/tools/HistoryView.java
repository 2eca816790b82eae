/*
 * Lists saved exam history records, one per file in the app's external "history" folder, sorted
 * either newest first by date or by name. update() re-themes the screen and rebuilds the list from
 * disk on every call; it is reached through checkDarkMode, which first syncs Manager's dark flag
 * with the system night mode on Android Q and later. The toolbar menu switches the sort order and
 * offers an animated delete that, once confirmed, removes every history file and closes the
 * screen. Nearly every method catches and ignores its exceptions, so a failing step simply stops
 * that method's remaining work.
 */
package com.renravex.questionizer.ui.tools;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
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
import com.renravex.questionizer.objetos.History;
import com.renravex.questionizer.objetos.List_History;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.review.QuestionReviewPopup;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class HistoryView extends AppCompatActivity {
    private int examen, remove;
    
    private Toolbar toolbar;
    
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    
    /**
     * True sorts by date with the newest first; false sorts by name, ascending.
     */
    private boolean orderDate =true;
    
    
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // Any exception during setup is swallowed, so the steps after the failing one are skipped
        // without notice.
        try{
            super.onCreate(savedInstanceState);
            // Registers this activity with Manager before any theming or list loading happens.
            Manager.getManager().setHistoryView(this);
            setContentView(R.layout.fragment_records);
            
            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
    
            toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            toolbar.setTitle(getResources().getString(R.string.exam_history));
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
            setSupportActionBar(toolbar);
            
            mRecyclerView = findViewById(R.id.recycler_Datos);
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            registerForContextMenu(mRecyclerView);
            
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
    
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon .mutate();
                navigationIcon .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }
            
            // The list is first loaded here, because checkDarkMode ends in update().
            checkDarkMode();
        }catch (Exception e){
        }
    }
    
    /**
     * On API 29 and up, the night-mode check runs on a worker thread and the rebuild is posted
     * back with runOnUiThread, because views may only be touched on the UI thread. If the night
     * bits are neither YES nor NO, no update runs and the list stays empty. Below Q, the stored
     * dark flag is left as it is and update() runs at once.
     */
    public void checkDarkMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night-mode bits,
                        // so the switch can compare them with UI_MODE_NIGHT_YES and
                        // UI_MODE_NIGHT_NO.
                        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
                        switch (nightModeFlags) {
                            case Configuration.UI_MODE_NIGHT_YES:
                                Manager.getManager().setDark(true);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        update();
                                    }
                                });
                                break;
                    
                            case Configuration.UI_MODE_NIGHT_NO:
                                Manager.getManager().setDark(false);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        update();
                                    }
                                });
                                break;
                        }
                    }catch (Exception e) {
                    }
                }
            });
            th.start();
        
        } else {
            update();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        try{
            
            // Clearing before inflating stops the menu items from being added twice when the menu
            // is created again.
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_history);
            
            LottieAnimationView lottie_delete = toolbar.getMenu().findItem(R.id.mp_delete).getActionView().findViewById(R.id.watch_animation);
            lottie_delete.setAnimation(R.raw.delete);
    
            // The "**" key path matches every layer, so the whole delete animation is tinted with
            // the theme's button color.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback callback = new LottieValueCallback(new PorterDuffColorFilter(Manager.getManager ().getTema ().getBotones (), PorterDuff.Mode.SRC));
            lottie_delete.addValueCallback (keyPath, LottieProperty.COLOR_FILTER, callback);
            
            // Shows the last frame as a still icon until the user taps it.
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);
            lottie_delete.addAnimatorListener(new Animator.AnimatorListener(){
                @Override
                public void onAnimationStart (Animator animation) {
        
                }
    
                @Override
                public void onAnimationEnd (Animator animation) {
                    Context context = HistoryView.this;
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(context, context.getResources().getString(R.string.delete_exam_history), context.getResources().getString(R.string.ask_delete_exam_history), R.raw.delete, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                    // The listener set here runs the deletion. Which dialog button triggers it is
                    // decided inside PopupDialogLottie.
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.close();
                            
                            // Deletes the files directly inside the history folder. onBackPressed
                            // then leaves the screen, and update() would also close it, since an
                            // empty list triggers the same exit.
                            File folder = new File (Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/history/");
                            if (folder.exists()) {
                                File[] listFiles = folder.listFiles ();
                                for (File file : listFiles) {
                                    file.delete();
                                }
                            }
                            
                            onBackPressed();
                        }
                    });
    
                    
                }
    
                @Override
                public void onAnimationCancel (Animator animation) {
        
                }
    
                @Override
                public void onAnimationRepeat (Animator animation) {
        
                }
            });
            
            lottie_delete.setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    lottie_delete.playAnimation();
                }
            });
            
            // Both sort items only flip orderDate and rebuild the whole list through update().
            toolbar.setOnMenuItemClickListener (new Toolbar.OnMenuItemClickListener () {
                @Override
                public boolean onMenuItemClick (MenuItem item) {
                    try {
                        switch (item.getItemId ()) {
                            case R.id.mp_alphabetically:
                                orderDate =false;
                                update();
                                return true;
                            
                            case R.id.mp_calendar:
                                orderDate =true;
                                update();
                                return true;
                        }
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
            
            menuIconWithText(toolbar.getMenu().findItem(R.id.mp_calendar));
            menuIconWithText(toolbar.getMenu().findItem(R.id.mp_alphabetically));
            
        }catch (Exception e){
        }
        return true;
    }
    
    /**
     * Puts the item's icon inside its title. Four spaces are prepended, the first one is replaced
     * by a 60×60 px ImageSpan, and all the text is colored. For example, a title "Date" becomes "
     * Date", with the color span covering 0 to 8 and the image span covering 0 to 1.
     */
    private void menuIconWithText (MenuItem r) {
        Drawable drawable = r.getIcon ();
        drawable.setColorFilter (Manager.getManager ().getTema ().getBotones (), PorterDuff.Mode.SRC_ATOP);
        drawable.setBounds (0, 0, 60, 60);
        
        SpannableString sb = new SpannableString ("    " + r.getTitle ());
        
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan (Manager.getManager ().getTema ().getTexto ());
        
        sb.setSpan (foregroundColorSpan, 0, r.getTitle ().length () + 4, 0);
        sb.setSpan (new ImageSpan (drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        r.setTitle (sb);
    }
    
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        try {
            switch (item.getItemId ()) {
                case android.R.id.home:
                    try {
                        // Reads temp_history.txt and keeps the last line that parses as an
                        // integer, skipping lines that do not. If the file has no parseable line,
                        // or the last value is 0, showAD is called; a missing file shows nothing.
                        // For example, lines "3" then "0" give load = 0, so showAD runs.
                        File file = new File (Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_history.txt");
                        if (file.exists ()) {
                            BufferedReader buffreader = new BufferedReader (new InputStreamReader (new FileInputStream (file), StandardCharsets.UTF_8));
                            String data;
    
                            int load = 0;
    
                            while ((data = buffreader.readLine ()) != null) {
                                try {
                                    load = Integer.parseInt (data);
                                } catch (Exception e) {
                                }
                            }
                            buffreader.close ();
    
                            if (load == 0) {
                                Manager.getManager ().getMainActivity ().showAD ();
                            }
                        }
                    } catch (Exception e) {
                    }
                    
                    // Returns true after going back, so the home press is not handled a second
                    // time by the superclass.
                    onBackPressed();
                    return true;
            }
            // Items other than home are left to the default handling.
            return super.onOptionsItemSelected(item);
        }catch (Exception e){
        }
        return false;
    }
    
    
    public void update(){
        try{
            getWindow().setStatusBarColor(Manager.getManager().getTema().getPrincipal());
            getWindow().setNavigationBarColor(Manager.getManager().getTema().getPrincipal());
            toolbar.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            toolbar.setTitleTextColor(Manager.getManager().getTema().getTexto());
            
            toolbar.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon .mutate();
                navigationIcon .setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }
            
            // Rebuilt from disk on each call, so the list always reflects the folder's current
            // contents.
            ArrayList<History> arrayHistory =new ArrayList<History>();
            
            File folder = new File (Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/history/");
            File[] listFiles = folder.listFiles ();
            // listFiles() returns null when the folder does not exist. It is treated as an empty
            // folder, which leads to the screen closing below.
            if (listFiles == null) {
                listFiles = new File[0];
            }
            
            for (File file : listFiles) {
                // Each record starts from the file's name only. Every file is added to the list,
                // even if reading it fails partway through.
                History record =new History(file.getName());
                
                // Try-with-resources closes the reader. A parse error stops counting for that file
                // but keeps the count reached so far.
                try (BufferedReader buffreader = new BufferedReader (new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                    String data;
                    int pos =0;
                    while ((data = buffreader.readLine()) != null) {
                        // The separator "*+" is escaped because split takes a regex. pos stays 0,
                        // so the first field of each line is read as its type code. For example,
                        // "4*+…" counts one question, while "1*+…" counts nothing.
                        String []split =data.split("\\*\\+");
    
                        // Only these question type codes count towards the total
                        switch (Integer.parseInt(split[pos])) {
                            case 2:
                            case 4:
                            case 6:
                            case 7:
                            case 8:
                            case 9:
                            case 10:
                            case 11:
                                // Each line with a listed type code calls addPreguntaInt once on
                                // the record.
                                record.addPreguntaInt();
                                break;
    
                        }
                    }
                } catch (Exception e){
                }
                
                arrayHistory.add(record);
            }
            
            
            if(orderDate){
                Collections.sort(arrayHistory, new Comparator<History>() {
                    @Override
                    public int compare(History o1, History o2) {
                        // The sort is ascending and then reversed, which puts the newest first;
                        // records with equal dates also end up in reverse order.
                        return o1.getDate().compareTo(o2.getDate());
                    }
                });
                
                Collections.reverse(arrayHistory);
                
            }else{
                Collections.sort(arrayHistory, new Comparator<History>() {
                    @Override
                    public int compare (History o1, History o2) {
                        // String.compareTo is case-sensitive, so uppercase names sort before
                        // lowercase ones.
                        return o1.getName().compareTo(o2.getName());
                    }
                });
            }
    
            // A new adapter replaces the old one on every update rather than changing its data.
            List_History lista =new List_History();
            lista.setLista(arrayHistory);
            mAdapter=lista;
            mRecyclerView.setAdapter (mAdapter);
    
            // With no history files left, the screen closes itself. This is also what happens
            // right after all history is deleted.
            if (arrayHistory.size()==0){
                onBackPressed();
            }
    
        }catch (Exception e){
        }
    }
    
    @Override
    public void onBackPressed () {
        super.onBackPressed ();
        // The custom slide transition is set after the default back handling, and
        // finishAfterTransition lets it play before the activity ends.
        overridePendingTransition(R.transition.left_out_out, R.transition.left_in_out);
        finishAfterTransition();
    }
    
    @Override
    protected void onDestroy() {
        // Closes the shared dialog instances before the activity is destroyed.
        PopupDialogLottie.getInstance().close();
        HelpTypeDialog.getInstance().close();
        QuestionReviewPopup.getInstance().close();
        
        super.onDestroy();
    }
}
