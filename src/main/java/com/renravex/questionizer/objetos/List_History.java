/*
 * Backs a RecyclerView listing saved exam versions, each row showing the version's name, date and
 * question count in colors taken from the theme that Manager holds. Each row's toolbar menu
 * carries two actions. Delete plays a Lottie animation first, and when it ends a confirmation
 * dialog appears; confirming removes the stored file and asks the history view to update. Restore
 * shows its own confirmation, copies the stored file over the current exam file, reloads data
 * through Manager, and reports success. Every dialog takes Manager's history view as its context.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * Adaptador para la lista de versiones guardadas en el historial de examenes
 */
public class List_History extends RecyclerView.Adapter<List_History.ViewHolder> {

    //-------------------------
    // Class Atributes
    //-------------------------
    private ArrayList<History> lista;

    //-------------------------
    // Constructor
    //-------------------------
    public List_History(){
        // Starts with an empty list, so no rows are shown until add or setLista is called.
        lista = new ArrayList<History>();
    }


    //-------------------------
    // Get && Set
    //-------------------------
    public ArrayList<History> getLista() {
        // Returns the live list, so changes made through this reference bypass the notify calls
        // and the RecyclerView is not told about them.
        return lista;
    }
    public void add(History object){
        lista.add(object);
        // A full refresh rebinds every row even though only one item was appended at the end.
        notifyDataSetChanged();
    }
    public void remove(int position){
        lista.remove(position);
        notifyItemRemoved(position);
        // getItemCount is already the reduced size here; rows from the removed index onward are
        // rebound so their listeners capture their new positions, e.g. removing index 1 from four
        // items rebinds what are now indices 1 and 2.
        notifyItemRangeChanged(position, getItemCount());
    }
    public void removeAll(){
        // Swaps in a new list instead of clearing the old one, so a list obtained earlier from
        // getLista keeps its items but is no longer the adapter's.
        lista = new ArrayList<History>();
        notifyDataSetChanged();
    }
    public void setLista(ArrayList<History> lista) {
        // Keeps the caller's list object itself, so later edits the caller makes to it appear only
        // after another notify.
        this.lista = lista;
        notifyDataSetChanged();
    }

    //-------------------------
    // Implements
    //-------------------------
    @NonNull
    @Override
    public List_History.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_history, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // setMenu must run before any bind: it is the only place lottie_delete is assigned, and
        // binding uses that view first.
        viewHolder.setMenu();
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception during binding is swallowed, so a failure stops at that step and leaves
        // the rest of the row with whatever the recycled holder had.
        try{
            // Holders are reused for other positions; clearing listeners first keeps a listener
            // from an earlier bind, holding an older position, from firing as well when the
            // animation ends.
            holder.lottie_delete.removeAllAnimatorListeners();

            holder.rowView.setBackgroundColor(Manager.getManager().getTema().getFondo());
            // In dark mode the card takes the theme's secondary color; otherwise it is plain
            // white.
            if(Manager.getManager().getTema().isDark_mode()){
                holder.ic_cardview.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            }else{
                holder.ic_cardview.setCardBackgroundColor(Color.WHITE);
            }

            holder.ic_txt_name.setTextColor(Manager.getManager().getTema().getTexto());
            holder.ic_txt_name.setText(lista.get(position).getName());

            holder.ic_txt_date.setTextColor(Manager.getManager().getTema().getTexto());
            // Shown through the date object's toString, so the format is whatever that method
            // yields.
            holder.ic_txt_date.setText(lista.get(position).getDate().toString());

            holder.ic_txt_questions.setTextColor(Manager.getManager().getTema().getTexto());
            // Builds the localized questions label, a space and the count, e.g. the label followed
            // by " 12".
            holder.ic_txt_questions.setText(Questionizer.app.getApplicationContext().getString(R.string.questions)+" "+lista.get(position).getQuestions());

            // The delete flow runs from the animation: the click only plays it, and the
            // confirmation dialog opens when it finishes.
            holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {}

                @Override
                public void onAnimationEnd(Animator animation) {
                    Context ctx = Manager.getManager().getHistoryView();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(ctx, ctx.getResources().getString(R.string.delete_exam_history), ctx.getResources().getString(R.string.ask_delete_one_history), R.raw.delete, ctx.getResources().getString(R.string.yes), ctx.getResources().getString(R.string.no));
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // The dialog is closed before the file work so it is gone even if
                                // a later step throws.
                                popup.close();

                                // The stored version lives in the history folder under the app's
                                // external files directory, named by getRealname of the item at
                                // the position captured at bind time.
                                File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/history/"+lista.get(position).getRealname());
                                if(file.exists()){
                                    file.delete();
                                }
                                // The adapter's own list is not changed here; refreshing the rows
                                // is left to the history view's update.
                                Manager.getManager().getHistoryView().update();
                            }catch (Exception e){

                            }
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}
            });
            holder.lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only starts the animation; the deletion prompt comes from the listener on
                    // animation end.
                    holder.lottie_delete.playAnimation();
                }
            });

            holder.card_toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try{
                        // Only the restore item is handled here; every other item falls through
                        // and the method returns false.
                        if(item.getItemId() == R.id.mih_restore){
                            Context ctx = Manager.getManager().getHistoryView();
                            PopupDialog popup = PopupDialog.getInstance();
                            popup.showMessage(ctx, ctx.getResources().getString(R.string.restore_previous_version), ctx.getResources().getString(R.string.ask_restore_previous_version), ctx.getDrawable(R.drawable.restore), ctx.getResources().getString(R.string.yes), ctx.getResources().getString(R.string.no));
                            popup.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    try{
                                        popup.close();
                                        FileChannel source=null;
                                        FileChannel destination=null;
                                        // Set only after the copy completes, and it decides
                                        // whether the success dialog is shown.
                                        boolean restored = false;

                                        File examenFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+lista.get(position).getRealNameShow()+"_examen.txt");
                                        // The existence check means a missing file is skipped
                                        // rather than treated as an error.
                                        if(examenFile.exists()){
                                            examenFile.delete();
                                        }

                                        // Copia la version guardada del historial sobre el examen actual
                                        try {
                                            // Source is the stored version under the history
                                            // folder; File(parent, child) joins the two parts.
                                            File origen = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "/history/" +lista.get(position).getRealname());
                                            if (origen.exists()) {
                                                File destino = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), lista.get(position).getRealNameShow()+"_examen.txt");
                                                source = new FileInputStream(origen).getChannel();
                                                // FileOutputStream creates the destination file, or
                                                // truncates it if present, before the copy.
                                                destination = new FileOutputStream(destino).getChannel();
                                                // Copies from position 0 up to source.size() bytes
                                                // of the stored version into the destination.
                                                destination.transferFrom(source, 0, source.size());
                                                restored = true;
                                            }
                                        }catch (Exception e){

                                        }finally {
                                            // Both channels are closed in finally whether the copy
                                            // succeeded or threw; the null checks cover a channel
                                            // that never opened.
                                            try {
                                                if(source != null) {
                                                    source.close();
                                                }
                                                if(destination != null) {
                                                    destination.close();
                                                }
                                            }catch (Exception e){

                                            }
                                        }



                                        // Data is reloaded whether or not the copy happened.
                                        Manager.getManager().loadData();
                                        if(restored){
                                            Context historyView = Manager.getManager().getHistoryView();
                                            PopupDialog instance = PopupDialog.getInstance();
                                            instance.showMessage(historyView, historyView.getResources().getString(R.string.restore_previous_version), historyView.getResources().getString(R.string.exam_successfully_restored), historyView.getDrawable(R.drawable.check), historyView.getResources().getString(R.string.accept), historyView.getResources().getString(R.string.accept));
                                            // Both buttons of this dialog carry the accept label.
                                            instance.buttonAccept(false);
                                        }

                                    }catch (Exception e){

                                    }
                                }
                            });
                            // True marks the restore click as handled once the confirmation dialog
                            // is shown.
                            return true;
                        }

                    }catch (Exception e){

                    }
                    // Also reached when an exception is thrown before the restore branch returns.
                    return false;
                }
            });

        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        // Row count is the current list size.
        return lista.size();
    }


    //-------------------------
    // ViewHolder
    //-------------------------
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private View rowView;
        private CardView ic_cardview;
        private TextView ic_txt_name;
        private TextView ic_txt_date;
        private TextView ic_txt_questions;
        private Toolbar card_toolbar;
        /**
         * Not looked up in the constructor; setMenu fills it from the delete menu item's action
         * view.
         */
        private LottieAnimationView lottie_delete;

        /**
         * Caches the row's child views once, so binding does not search for them again.
         */
        public ViewHolder(View v) {
            super(v);
            this.rowView = v;
            ic_cardview = v.findViewById(R.id.ic_cardview);
            ic_txt_name = v.findViewById(R.id.ic_txt_name);
            ic_txt_date = v.findViewById(R.id.ic_txt_date);
            card_toolbar = v.findViewById(R.id.card_toolbar);
            ic_txt_questions = v.findViewById(R.id.ic_txt_questions);
        }

        /**
         * Any failure here is swallowed, which leaves lottie_delete null; binding then throws at
         * its first step, and that exception is caught there.
         */
        public void setMenu(){
            try{
                card_toolbar.inflateMenu(R.menu.menu_item_history);
                menuIconWithText(card_toolbar.getMenu().findItem(R.id.mih_restore));
                // The Lottie view lives inside the custom action view of the delete menu item, not
                // in the row layout.
                lottie_delete = card_toolbar.getMenu().findItem(R.id.mih_delete).getActionView().findViewById(R.id.watch_animation);
                lottie_delete.setAnimation(R.raw.delete);
                // The "**" key path matches every layer, so the filter recolors the whole
                // animation.
                KeyPath keyPath = new KeyPath("**");
                LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(
                        new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);

                // Progress 1 shows the last frame while the view is idle.
                lottie_delete.setProgress(1);
                // Playback speed comes from Manager's animation setting.
                lottie_delete.setSpeed(Manager.getManager().getAnimation());
                // Software rendering draws the animation on the CPU.
                lottie_delete.setRenderMode(RenderMode.SOFTWARE);
            }catch (Exception e){

            }



        }

        /**
         * Puts the item's icon inline with its title. For a seven-character title the text is four
         * spaces plus the title, 11 characters, colored over all 11, with the icon covering
         * character 0.
         */
        private void menuIconWithText(MenuItem r) {
            Drawable drawable = r.getIcon();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            // ImageSpan draws the drawable at these bounds, so the icon is 60 by 60 pixels.
            drawable.setBounds(0, 0, 60, 60);
            // The four leading spaces give the icon room: the first is covered by the icon and the
            // other three separate it from the title.
            SpannableString sb = new SpannableString("    "+r.getTitle());
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Manager.getManager().getTema().getTexto()); //Especificar color y transparencia
            // The end is the title length plus the four spaces, which is the full length of the
            // spanned text.
            sb.setSpan(foregroundColorSpan, 0, r.getTitle().length()+4, 0);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.setTitle(sb);
        }

    }

}
