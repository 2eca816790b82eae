/*
 * Shows the user's saved exams as cards in a RecyclerView and turns each card's buttons and menu
 * items into actions on the exam at that row's index. onCreateViewHolder builds a ViewHolder and
 * calls setMenu once, which fills three toolbars and pulls out the Lottie views that act as
 * buttons. onBindViewHolder then sets the grade-style icon, colour and progress from
 * getRealized(), shows or hides menu items by owner and edit state, and attaches listeners. Each
 * button only plays its animation when tapped, and its onAnimationEnd callback does the real work
 * through the shared Manager singleton, usually after calling setExamenActual(position). Two small
 * counter files in the app's external files directory decide when loadAD() is called from the edit
 * and teacher-results paths.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.PopupMessages;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.tools.EditExam;
import com.renravex.questionizer.ui.tools.ResultProfesor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Adapter over an in-memory list of Examen. Rows are addressed by their index in that list, and
 * listeners keep the index they were bound with.
 */
public class List_MyExams extends RecyclerView.Adapter<List_MyExams.ViewHolder> {

    /**
     * Backing list for every row. setLista can swap it for a caller's list, and removeAll swaps it
     * for a fresh one, so other code should not keep a reference across those calls.
     */
    private ArrayList<Examen> lista = new ArrayList<>();

    public List_MyExams(){
    }

    /**
     * Plain index lookup. An index outside 0..size-1 throws from ArrayList.get, because nothing
     * here guards it.
     */
    public Examen getExam(int position){
        return lista.get(position);
    }

    /**
     * Returns the live list, not a copy. Changes the caller makes show up in the adapter only
     * after the caller sends its own notify call.
     */
    public ArrayList<Examen> getLista(){
        return lista;
    }

    /**
     * The new exam goes at the end, so the inserted position is the old size. Example: with 3
     * exams, the new one lands at index 3, which is size()-1 after the add.
     */
    public void addExam(Examen something) {
        lista.add(something);
        notifyItemInserted(lista.size() - 1);
    }

    /**
     * Removes one row and then has the edit screen held by Manager refresh its views. Any
     * exception, including a bad index, is swallowed, so nothing is reported if the position is
     * invalid.
     */
    public void removeExamen(int position) {
        try {
            lista.remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one now sit one index lower, but their listeners still hold
            // the old index. Marking the range as changed makes them rebind, and rebinding
            // captures the new positions.
            notifyItemRangeChanged(position, lista.size());
            Manager.getManager().getEditExam().showViews();
        } catch (Exception e){}
    }

    /**
     * Replaces the list object instead of clearing it. A list handed in through setLista or read
     * through getLista keeps its items.
     */
    public void removeAll() {
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list by reference, so the adapter and the caller share one list from then
     * on. notifyDataSetChanged rebinds every visible row.
     */
    public void setLista(ArrayList<Examen> lista) {
        this.lista = lista;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself. Attaching it here
        // would add it twice.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_exam, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // setMenu must run before any bind, because it is the only place the Lottie button fields
        // are assigned. onBindViewHolder relies on those fields being non-null.
        viewHolder.setMenu();
        return viewHolder;
    }

    /**
     * Binds one row. The steps are: clear old listeners, pick the icon and colour from
     * getRealized(), set the progress, apply theme colours, attach action listeners, set the
     * texts, then set menu visibility. Everything sits in one try block, so an exception partway
     * through leaves the row partly bound and shows no error.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        try{

            // Holders are recycled, and addAnimatorListener adds to a list instead of replacing.
            // Without these calls a reused row would keep earlier listeners, and each tap would
            // also run actions for the positions it showed before.
            holder.lottie_edit.removeAllAnimatorListeners();
            holder.lottie_link.removeAllAnimatorListeners();
            holder.lottie_config.removeAllAnimatorListeners();
            holder.lottie_see_data.removeAllAnimatorListeners();
            holder.lottie_lock.removeAllAnimatorListeners();
            holder.lottie_img_exam.removeAllAnimatorListeners();

            // getRealized() picks one of seven looks. Values 0 to 5 each have their own animation
            // and colour, and anything else, including 6 or a negative number, falls to default.
            // The same colour tints both the icon and the progress bar.
            switch (lista.get(position).getRealized()){
                case 0:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_dplus);

                    // The "**" key path matches every layer, and PorterDuff SRC replaces each
                    // pixel's colour. Together they draw the whole animation in one flat colour.
                    KeyPath keyPathD = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#ED391E"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD, LottieProperty.COLOR_FILTER, callbackD);
                    // Progress 1f shows the last frame while idle. playAnimation later runs it
                    // from the start, and the end of that run triggers the card's action.
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    // Software rendering is set for every Lottie view in this adapter, both here
                    // and in setMenu.
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ED391E")));

                    break;

                case 1:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_c);

                    KeyPath keyPathD2 = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD2 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#ED491D"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD2, LottieProperty.COLOR_FILTER, callbackD2);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#ED491D")));

                    break;

                case 2:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_cplus);

                    KeyPath keyPathD3 = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD3 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#EE561C"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD3, LottieProperty.COLOR_FILTER, callbackD3);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#EE561C")));

                    break;

                case 3:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_b);

                    KeyPath keyPathD4= new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD4 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#EF731A"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD4, LottieProperty.COLOR_FILTER, callbackD4);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#EF731A")));

                    break;

                case 4:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_bplus);

                    KeyPath keyPathD5 = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD5 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#F29F12"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD5, LottieProperty.COLOR_FILTER, callbackD5);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F29F12")));

                    break;

                case 5:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_a);

                    KeyPath keyPathD6 = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD6 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#F5BE08"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD6, LottieProperty.COLOR_FILTER, callbackD6);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F5BE08")));

                    break;

                // Any getRealized() value outside 0..5 uses the top animation and colour.
                default:

                    holder.lottie_img_exam.setAnimation(R.raw.exam_aplus);

                    KeyPath keyPathD7 = new KeyPath("**");
                    LottieValueCallback<ColorFilter> callbackD7 = new LottieValueCallback<>(
                            new PorterDuffColorFilter(Color.parseColor("#F7D000"), PorterDuff.Mode.SRC)
                    );
                    holder.lottie_img_exam.addValueCallback(keyPathD7, LottieProperty.COLOR_FILTER, callbackD7);
                    holder.lottie_img_exam.setProgress(1f);
                    holder.lottie_img_exam.setSpeed(Manager.getManager().getAnimation());
                    holder.lottie_img_exam.setRenderMode(RenderMode.SOFTWARE);
                    holder.progress_exam.setProgressTintList(ColorStateList.valueOf(Color.parseColor("#F7D000")));
            }

            try{
                // Maps realized steps onto 0 to 100 with integer division by 6. Examples: 3 gives
                // 300/6 = 50, 1 gives 100/6 = 16, and 6 gives 100. A value above 6 gives more than
                // 100, which the ProgressBar clamps to its max.
                holder.progress_exam.setProgress((lista.get(position).getRealized() * 100) / 6);
            } catch (Exception e){};

            // Lets long exam names wrap to many lines instead of being cut short.
            holder.txt_Titulo.setMaxLines(50);

            if (Manager.getManager().getTema().isDark_mode()){
                // mutate() gives this card its own copy of the background drawable. Without it,
                // the colour filter could spread to other cards that share the same drawable
                // state.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            } else{
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            }

            // Tapping the card or choosing me_enter plays this animation, and the exam opens only
            // when it ends. This listener is the one place that opens the exam.
            holder.lottie_img_exam.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Uses the row index captured at bind time, not an exam object.
                    DialogMainActivity.getInstance().enterExam(position, Manager.getManager().getMainActivity());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.txt_Titulo.setTextColor(Manager.getManager().getTema().getTexto());
            holder.ic_txt_cant.setTextColor(Manager.getManager().getTema().getTexto());

            // The edit flow starts after the edit icon finishes its animation. It opens the
            // editor, then updates the ad counter.
            holder.lottie_edit.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Intent i = new Intent(Manager.getManager().getMainActivity(), EditExam.class);
                    // The current exam is set before the transition, so the editor can read it
                    // from Manager.
                    Manager.getManager().setExamenActual(position);
                    Manager.getManager().getMainActivity().transition(i);
                    try{
                        // loadAD ad
                        int contador = 0;
                        // The counter runs only when isButtonAccess() is false. Otherwise no file
                        // is read or written and loadAD is never called from this path.
                        if (!Questionizer.app.isButtonAccess()){
                            boolean sinContador = true;
                            // temp_edit.txt holds a single counter value. If the file is missing,
                            // the else branch creates it with 0.
                            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_edit.txt");
                            if (file.exists()){
                                sinContador = false;
                            }

                            if (!sinContador){
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

                                String line;
                                // Only the last line that parses as an integer is kept.
                                // Unparseable lines are skipped. An empty file leaves contador at 0.
                                while ((line = bufferedReader.readLine()) != null) {
                                    try{
                                        contador = Integer.parseInt(line);
                                    } catch (Exception ignored){
                                    }
                                }
                                bufferedReader.close();

                                // Cycles the stored value 0, 1, 2, 0. At 2 the file is reset to 0,
                                // but contador stays 2 in memory. Trace from no file: first edit
                                // writes 0 (contador 0), second writes 1, third writes 2, fourth
                                // reads 2 and writes 0 (contador 2), fifth writes 1.
                                if (contador < 2){
                                    contador += 1;
                                    OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                    fw.write(contador + "\n");
                                    fw.flush();
                                    fw.close();
                                } else {
                                    OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                    fw.write("0" + "\n");
                                    fw.flush();
                                    fw.close();
                                }

                            } else {
                                OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                fw.write("0" + "\n");
                                fw.flush();
                                fw.close();
                            }

                            // contador is 1 only on the pass that writes 1, so the ad loads on the
                            // second edit and then every third edit after it (second, fifth,
                            // eighth, and so on). IO errors skip the ad silently.
                            if (contador == 1){
                                Manager.getManager().getMainActivity().loadAD();
                            }

                        }
                    } catch (Exception ignored){}
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // A tap only starts the animation. The action runs in onAnimationEnd above, so it
            // waits until the animation finishes.
            holder.lottie_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_edit.playAnimation();
                }
            });

            // Handles the row's overflow menu. Each case works on the bind-time position, and the
            // method returns true for every item, including ones with no case.
            holder.menudata.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        // Deleting asks for confirmation first. Nothing changes until the popup's
                        // button is pressed.
                        case R.id.delete_exam:

                            Context context = Manager.getManager().getMainActivity();
                            final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            popup.showMessage(context, context.getResources().getString(R.string.delete_exam), context.getResources().getString(R.string.sure_delete_exam), R.raw.delete, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                            popup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The exam is passed to saveHistoryExamen before
                                    // Manager.removeExam is called, so it is read while still at
                                    // that index.
                                    popup.close();
                                    Manager.getManager().saveHistoryExamen(lista.get(position));
                                    Manager.getManager().removeExam(position);
                                    try {
                                        // Only the adapter notifications and showViews are inside
                                        // the inner try. A failure in saveHistoryExamen or
                                        // removeExam goes to the outer menu handler and is not
                                        // caught there.
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(position, lista.size());
                                        Manager.getManager().getMainActivity().showViews();
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            break;
                        // Marks the exam as current and passes Manager's current exam to
                        // SaveLoadExams.saveExamenCopy.
                        case R.id.me_copy:
                            Manager.getManager().setExamenActual(position);
                            new SaveLoadExams().saveExamenCopy(Manager.getManager().getExamenActual());
                            break;
                        // Goes through the card's animation, so this opens the exam the same way a
                        // tap on the card does.
                        case R.id.me_enter:
                            holder.lottie_img_exam.playAnimation();
                            break;
                        // The current exam is set and the row index is passed to
                        // PopupMessages.sendTo.
                        case R.id.me_send:
                            Manager.getManager().setExamenActual(position);
                            Manager.getManager().getPopupMessages().sendTo(position);
                            break;
                    }
                    return true;
                }
            });

            // The link button copies a sharing link, but only when Manager reports an internet
            // connection.
            holder.lottie_link.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Manager.getManager().setExamenActual(position);
                    if (!Manager.getManager().isInternetConnection()){
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        // With no connection, a Lottie popup with the wifi animation is shown.
                        // buttonAccept(false) is called on it, and no link is produced.
                        popup.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    } else {
                        // The final true argument is passed through to showCopyLink unchanged.
                        new PopupMessages().showCopyLink(Manager.getManager().getMainActivity(), Manager.getManager().getExamenActual(), true);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_link.playAnimation();
                }
            });

            // After the config icon's animation ends, this marks the exam as current and opens the
            // teacher dialog through DialogMainActivity.
            holder.lottie_config.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Manager.getManager().setExamenActual(position);
                    DialogMainActivity.getInstance().showDialogProffesor(Manager.getManager().getMainActivity());
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_config.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_config.playAnimation();
                }
            });

            // The results button checks connectivity first and then reads the database. Which
            // screen or message appears depends on the database answer.
            holder.lottie_see_data.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Manager.getManager().setExamenActual(position);
                    if (!Manager.getManager().isInternetConnection()){
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                        // Returns early so no database request is made while Manager reports no
                        // connection.
                        return;
                    }

                    // The teacher name is looked up first under "professor" and then under
                    // "privado". The result screen opens if either has a non-null value. If both
                    // are empty, the teacher_delete message is shown and teacherDelete() runs.
                    // A failed read shows the error message in a popup.
                    Manager.getManager().getDatabase().getReference("professor").child(Manager.getManager().getExamenActual().getId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.getValue() != null){
                                try{
                                    // loadAD ad
                                    if (!Questionizer.app.isButtonAccess()){
                                        int contador = 0;
                                        boolean sinContador = true;
                                        // temp_profesor.txt is a separate counter from the edit
                                        // one, with its own timing.
                                        File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_profesor.txt");
                                        if (file.exists()){
                                            sinContador = false;
                                        }

                                        // Unlike the edit path, here the ad loads when the value
                                        // resets or the file is created. Trace from no file: first
                                        // view creates 0 and loads the ad, second writes 1, third
                                        // writes 2, fourth reads 2, writes 0 and loads the ad. So
                                        // the ad shows on the first view and every third after it.
                                        if (!sinContador){
                                            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

                                            String line;
                                            while ((line = bufferedReader.readLine()) != null) {
                                                try{
                                                    contador = Integer.parseInt(line);
                                                } catch (Exception ignored){
                                                }
                                            }
                                            bufferedReader.close();

                                            if (contador < 2){
                                                contador += 1;
                                                OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                                fw.write(contador + "\n");
                                                fw.flush();
                                                fw.close();
                                            } else {
                                                OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                                fw.write("0" + "\n");
                                                fw.flush();
                                                fw.close();

                                                // encendemos el loadAD
                                                Manager.getManager().getMainActivity().loadAD();
                                            }

                                        } else {
                                            OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                            fw.write("0" + "\n");
                                            fw.flush();
                                            fw.close();

                                            // encendemos el loadAD
                                            Manager.getManager().getMainActivity().loadAD();
                                        }

                                    }
                                } catch (Exception ignored){}

                                // The result screen opens after the counter step, even if that
                                // step threw, because the counter has its own try/catch.
                                Intent i = new Intent(Manager.getManager().getMainActivity(), ResultProfesor.class);
                                Manager.getManager().getMainActivity().transition(i);
                            } else {
                                // Reached only when the "professor" lookup has no value. It
                                // repeats the same counter and navigation for the "privado" node
                                // of the same exam id.
                                Manager.getManager().getDatabase().getReference("privado").child(Manager.getManager().getExamenActual().getId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if (snapshot.getValue() != null){
                                            try{
                                                // loadAD ad
                                                if (!Questionizer.app.isButtonAccess()){
                                                    int contador = 0;
                                                    boolean sinContador = true;
                                                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_profesor.txt");
                                                    if (file.exists()){
                                                        sinContador = false;
                                                    }

                                                    if (!sinContador){
                                                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

                                                        String line;
                                                        while ((line = bufferedReader.readLine()) != null) {
                                                            try{
                                                                contador = Integer.parseInt(line);
                                                            } catch (Exception ignored){
                                                            }
                                                        }
                                                        bufferedReader.close();

                                                        if (contador < 2){
                                                            contador += 1;
                                                            OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                                            fw.write(contador + "\n");
                                                            fw.flush();
                                                            fw.close();
                                                        } else {
                                                            OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                                            fw.write("0" + "\n");
                                                            fw.flush();
                                                            fw.close();

                                                            // encendemos el loadAD
                                                            Manager.getManager().getMainActivity().loadAD();
                                                        }

                                                    } else {
                                                        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                                                        fw.write("0" + "\n");
                                                        fw.flush();
                                                        fw.close();

                                                        // encendemos el loadAD
                                                        Manager.getManager().getMainActivity().loadAD();
                                                    }

                                                }
                                            } catch (Exception ignored){}

                                            Intent i = new Intent(Manager.getManager().getMainActivity(), ResultProfesor.class);
                                            Manager.getManager().getMainActivity().transition(i);
                                        } else {
                                            // Neither node has a name, so the user is told the
                                            // teacher entry is gone and Manager.teacherDelete() is
                                            // called. That call takes no argument here.
                                            Context context = Manager.getManager().getMainActivity();
                                            PopupDialog popup = PopupDialog.getInstance();
                                            popup.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.teacher_delete), context.getDrawable(R.drawable.disable), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                            popup.buttonAccept(false);
                                            Manager.getManager().teacherDelete();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                        // A failed or cancelled second read uses the same
                                        // send_fail popup as the first.
                                        showReadError();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            // A failed first read ends the flow here, so the "privado" lookup is
                            // not tried.
                            showReadError();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_see_data.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_see_data.playAnimation();
                }
            });

            // The lock button only shows an informational popup. It changes no exam state and does
            // not set the current exam.
            holder.lottie_lock.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(context, context.getString(R.string.locked), context.getString(R.string.lock_profesor), R.raw.lock, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                    // buttonCancel(false) is called on this popup.
                    popup.buttonCancel(false);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_lock.playAnimation();
                }
            });

            // The whole card starts the icon animation, so the listener at the top of the bind
            // opens the exam when it ends.
            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_img_exam.playAnimation();
                }
            });

            // Shows getShowName(), and the count is the localized "questions" label, a space, then
            // getQuestions().
            holder.txt_Titulo.setText(lista.get(position).getShowName());
            holder.ic_txt_cant.setText(Questionizer.app.getString(R.string.questions) + " " + lista.get(position).getQuestions());

            // mutate() keeps this colour filter on this row's copy of the overflow icon, so one
            // row's tint does not change the shared drawable.
            final Drawable overflowIcon = holder.menudata.getOverflowIcon();
            if (overflowIcon != null) {
                overflowIcon.mutate();
                overflowIcon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // Tints the icon of the first data-menu item, which setMenu did not tint because it
            // handles its items by id.
            Drawable drawable = holder.menudata.getMenu().getItem(0).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            // Resets visibility on every bind, because a recycled holder may carry visibility from
            // an earlier exam. The defaults are: send and edit shown, all teacher items and the
            // copy link hidden.
            holder.menudata.getMenu().findItem(R.id.me_send).setVisible(true);
            holder.menudata.getMenu().findItem(R.id.me_edit).setVisible(true);

            // PRIVATE

            holder.menuprivate.getMenu().findItem(R.id.me_lock).setVisible(false);
            // Each teacher item starts hidden here, and the branch below turns on only the ones
            // this exam allows.
            holder.menuprivate.getMenu().findItem(R.id.me_infoprofesor).setVisible(false);
            holder.menuprivate.getMenu().findItem(R.id.me_configprofesor).setVisible(false);
            holder.menulink.getMenu().findItem(R.id.me_copy_link).setVisible(false);

            // A non-null user separates shared exams from local ones. Local exams keep send and
            // edit but lose copy.
            if (lista.get(position).getUser() != null){

                // Editable shared exam: results, teacher config, copy link and copy are shown,
                // while send and edit are hidden.
                if (lista.get(position).isEdit()){
                    holder.menuprivate.getMenu().findItem(R.id.me_infoprofesor).setVisible(true);
                    holder.menudata.getMenu().findItem(R.id.me_send).setVisible(false);
                    holder.menudata.getMenu().findItem(R.id.me_copy).setVisible(true);
                    holder.menudata.getMenu().findItem(R.id.me_edit).setVisible(false);

                    holder.menuprivate.getMenu().findItem(R.id.me_configprofesor).setVisible(true);
                    holder.menulink.getMenu().findItem(R.id.me_copy_link).setVisible(true);
                } else {
                    // Shared exam that cannot be edited: only the lock button shows, and send,
                    // edit and copy are hidden.
                    holder.menuprivate.getMenu().findItem(R.id.me_lock).setVisible(true);
                    holder.menudata.getMenu().findItem(R.id.me_send).setVisible(false);
                    holder.menudata.getMenu().findItem(R.id.me_edit).setVisible(false);
                    holder.menudata.getMenu().findItem(R.id.me_copy).setVisible(false);
                }
            } else {
                holder.menudata.getMenu().findItem(R.id.me_copy).setVisible(false);
            }

            // Replays the entry animation on the progress area on every bind, including when a row
            // is rebound after scrolling.
            holder.layout_progress_exam.startAnimation(AnimationUtils.loadAnimation(Manager.getManager().getMainActivity(), R.anim.transition_exam));
        } catch (Exception e){}

    }

    @Override
    public int getItemCount() {
        // Counts the current backing list, so it follows any swap made by setLista or removeAll.
        return lista.size();
    }

    /**
     * Shared by both database onCancelled callbacks. It shows the send_fail message with the
     * disable icon and calls buttonAccept(false).
     */
    private void showReadError() {
        Context context = Manager.getManager().getMainActivity();
        PopupDialog popup = PopupDialog.getInstance();
        popup.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.send_fail), context.getDrawable(R.drawable.disable), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
        popup.buttonAccept(false);
    }

    // ViewHolder Class

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Layout views are found in the constructor. The Lottie fields and the toolbar menus are
         * filled in later by setMenu.
         */
        private View rowView;
        private CardView cv;
        private TextView txt_Titulo;
        private TextView ic_txt_cant;
        private Toolbar menuprivate;
        private Toolbar menudata;
        private ProgressBar progress_exam;
        private FrameLayout layout_progress_exam;
        private LottieAnimationView lottie_img_exam;
        private Toolbar menulink;
        private LottieAnimationView lottie_config;
        private LottieAnimationView lottie_lock;
        private LottieAnimationView lottie_see_data;
        private LottieAnimationView lottie_edit;
        private LottieAnimationView lottie_link;

        /**
         * Runs once per holder from onCreateViewHolder. Calling it again would inflate each menu a
         * second time, giving duplicate items, because inflateMenu adds to the existing menu.
         */
        public void setMenu(){

            // The popup theme is chosen from the dark-mode setting when the holder is created, so
            // a theme change reaches only holders created after it.
            if (Manager.getManager().getTema().isDark_mode()){
                menuprivate.setPopupTheme(R.style.MenuItemBlack);
                menudata.setPopupTheme(R.style.MenuItemBlack);
                menulink.setPopupTheme(R.style.MenuItemBlack);
            } else {
                menuprivate.setPopupTheme(R.style.MenuItemWhite);
                menudata.setPopupTheme(R.style.MenuItemWhite);
                menulink.setPopupTheme(R.style.MenuItemWhite);
            }

            // The teacher toolbar's items use action views. Each button is the Lottie view with id
            // watch_animation inside its item's action view.
            menuprivate.inflateMenu(R.menu.menu_exam_private);

            lottie_config = menuprivate.getMenu().findItem(R.id.me_configprofesor).getActionView().findViewById(R.id.watch_animation);
            lottie_config.setAnimation(R.raw.config);
            // One key path is reused for every button in this method. Each button still gets its
            // own callback object, all with the same button colour.
            KeyPath keyPathView2 = new KeyPath("**");
            LottieValueCallback<ColorFilter> callbackView2 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_config.addValueCallback(keyPathView2, LottieProperty.COLOR_FILTER, callbackView2);
            // Each button starts on its last frame, so it looks finished until tapped.
            lottie_config.setProgress(1f);
            lottie_config.setSpeed(Manager.getManager().getAnimation());
            lottie_config.setRenderMode(RenderMode.SOFTWARE);

            lottie_lock = menuprivate.getMenu().findItem(R.id.me_lock).getActionView().findViewById(R.id.watch_animation);
            lottie_lock.setAnimation(R.raw.lock);
            LottieValueCallback<ColorFilter> callbackView3 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_lock.addValueCallback(keyPathView2, LottieProperty.COLOR_FILTER, callbackView3);
            lottie_lock.setProgress(1f);
            lottie_lock.setSpeed(Manager.getManager().getAnimation());
            lottie_lock.setRenderMode(RenderMode.SOFTWARE);

            lottie_see_data = menuprivate.getMenu().findItem(R.id.me_infoprofesor).getActionView().findViewById(R.id.watch_animation);
            lottie_see_data.setAnimation(R.raw.see_data);
            LottieValueCallback<ColorFilter> callbackView4 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_see_data.addValueCallback(keyPathView2, LottieProperty.COLOR_FILTER, callbackView4);
            lottie_see_data.setProgress(1f);
            lottie_see_data.setSpeed(Manager.getManager().getAnimation());
            lottie_see_data.setRenderMode(RenderMode.SOFTWARE);


            // These four items show text plus an icon in the overflow menu. me_edit is not among
            // them because it uses a Lottie action view instead.
            menudata.inflateMenu(R.menu.menu_exam_data);
            menuIconWithText(menudata.getMenu().findItem(R.id.me_enter));
            menuIconWithText(menudata.getMenu().findItem(R.id.me_send));
            menuIconWithText(menudata.getMenu().findItem(R.id.delete_exam));
            menuIconWithText(menudata.getMenu().findItem(R.id.me_copy));

            lottie_edit = menudata.getMenu().findItem(R.id.me_edit).getActionView().findViewById(R.id.watch_animation);
            lottie_edit.setAnimation(R.raw.edit);
            LottieValueCallback<ColorFilter> callbackEdit = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_edit.addValueCallback(keyPathView2, LottieProperty.COLOR_FILTER, callbackEdit);
            lottie_edit.setProgress(1f);
            lottie_edit.setSpeed(Manager.getManager().getAnimation());
            lottie_edit.setRenderMode(RenderMode.SOFTWARE);

            // Link-menu items get the text colour only, with no icon, which is done by
            // menuIconWithText2.
            menulink.inflateMenu(R.menu.menu_professor_link);
            for (int i = 0; i < menulink.getMenu().size(); i++){
                menuIconWithText2(menulink.getMenu().getItem(i));
            }

            // Must come after the loop above because it reads the inflated me_copy_link item.
            lottie_link = menulink.getMenu().findItem(R.id.me_copy_link).getActionView().findViewById(R.id.watch_animation);
            lottie_link.setAnimation(R.raw.link);
            LottieValueCallback<ColorFilter> callbackLink = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_link.addValueCallback(keyPathView2, LottieProperty.COLOR_FILTER, callbackLink);
            lottie_link.setProgress(1f);
            lottie_link.setSpeed(Manager.getManager().getAnimation());
            lottie_link.setRenderMode(RenderMode.SOFTWARE);
        }

        /**
         * Turns a menu item's title into text with an icon in front. It assumes the item has an
         * icon, since getIcon() is used without a null check.
         */
        private void menuIconWithText(MenuItem r) {

            Drawable drawable = r.getIcon();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            // Bounds are required before an ImageSpan can draw the drawable. They are fixed at 60
            // by 60 pixels, not density-scaled.
            drawable.setBounds(0, 0, 60, 60);

            // The four leading spaces make room for the icon. The colour span covers title length
            // + 4, which is the full new string, for example 4 + 6 = 10 characters for the title
            // "Delete".
            SpannableString sb = new SpannableString("    " + r.getTitle());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Manager.getManager().getTema().getTexto());
            sb.setSpan(foregroundColorSpan, 0, r.getTitle().length() + 4, 0);

            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            // The icon replaces only the first of the four spaces, and the other three stay as a
            // gap before the text.
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            r.setTitle(sb);
        }

        /**
         * Same four-space prefix and text colour as menuIconWithText but with no icon, so the
         * title lines up with the items that have one.
         */
        private void menuIconWithText2(MenuItem r) {
            SpannableString sb = new SpannableString("    " + r.getTitle());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Manager.getManager().getTema().getTexto());
            sb.setSpan(foregroundColorSpan, 0, r.getTitle().length() + 4, 0);

            r.setTitle(sb);
        }

        /**
         * Only looks up the row's layout views. Menus and Lottie buttons need setMenu afterwards.
         */
        public ViewHolder(View v) {
            super(v);
            rowView = v;

            cv = rowView.findViewById(R.id.ic_cardview);
            txt_Titulo = rowView.findViewById(R.id.ic_txt_titulo);
            ic_txt_cant = rowView.findViewById(R.id.ic_txt_cant);
            menuprivate = rowView.findViewById(R.id.tb_private);
            menudata = rowView.findViewById(R.id.tb_data);
            progress_exam = rowView.findViewById(R.id.progress_exam);
            layout_progress_exam = rowView.findViewById(R.id.layout_progress_exam);
            lottie_img_exam = rowView.findViewById(R.id.img_exam);
            menulink = rowView.findViewById(R.id.tb_menulink);
        }
    }
}
