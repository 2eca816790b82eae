/*
 * Lists server-stored exams as cards, each with a title and a toolbar menu holding a
 * download-or-enter item and Lottie-animated copy-link, delete and info buttons. An animated
 * button only plays its animation when clicked; the real action runs in onAnimationEnd. Two lists
 * are kept. lista is what the RecyclerView shows, and list_full is the source that the name filter
 * searches. Add, remove, setLista and removeAll update both, while filter results replace lista's
 * contents. Theme colours, the context for dialogs, the database and the download and delete
 * operations all come from the Manager singleton.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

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
import com.renravex.questionizer.ui.DialogMainActivity;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class List_Server extends RecyclerView.Adapter<List_Server.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; after filtering it holds only matching exams.
     */
    private ArrayList<ExamServer> lista = new ArrayList<>();
    /**
     * Unfiltered source for the name filter; the filter reads it and never writes it.
     */
    private ArrayList<ExamServer> list_full = new ArrayList<>();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private CardView cv;
        private TextView txt_Titulo;
        private Toolbar menu;
        private LottieAnimationView lottie_link;
        private LottieAnimationView lottie_delete;
        private LottieAnimationView lottie_info;
        private HorizontalScrollView scroll_datos;

        /**
         * Prepara el menu y sus animaciones
         */
        public void setMenu(){
            // Must run before onBindViewHolder, which reads the three Lottie fields set here;
            // onCreateViewHolder calls it right after building the holder.
            menu.inflateMenu(R.menu.menu_download);

            View actionView = menu.getMenu().findItem(R.id.md_copy_link).getActionView();
            lottie_link = actionView.findViewById(R.id.watch_animation);
            lottie_link.setAnimation(R.raw.link);
            // The "**" key path matches every layer, so the SRC colour filter repaints the whole
            // animation in the theme's button colour.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_link.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            // Progress 1 shows the last frame while idle, so the icon looks complete until it is
            // clicked.
            lottie_link.setProgress(1f);
            lottie_link.setSpeed( Manager.getManager().getAnimation());
            lottie_link.setRenderMode(RenderMode.SOFTWARE);

            //animacion delete server
            actionView = menu.getMenu().findItem(R.id.delete_server).getActionView();
            lottie_delete = actionView.findViewById(R.id.watch_animation);
            lottie_delete.setAnimation(R.raw.delete);
            callback = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed( Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);

            //animacion information server
            actionView = menu.getMenu().findItem(R.id.md_information).getActionView();
            lottie_info = actionView.findViewById(R.id.watch_animation);
            lottie_info.setAnimation(R.raw.info);
            callback = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_info.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            lottie_info.setProgress(1f);
            lottie_info.setSpeed( Manager.getManager().getAnimation());
            lottie_info.setRenderMode(RenderMode.SOFTWARE);
        }

        /**
         * Builds a title that shows the icon inline. Four spaces are prefixed, the text colour
         * spans the spaces plus the title, and the image replaces the first space. For the title
         * "Copy" the colour spans 0 to 8 and the icon occupies position 0. The bounds fix the icon
         * at 60 by 60 pixels.
         */
        private void menuIconWithText(MenuItem r) {
            Drawable drawable = r.getIcon();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            drawable.setBounds(0, 0, 60, 60);
            SpannableString sb = new SpannableString("    " + r.getTitle());
            sb.setSpan(new ForegroundColorSpan(Manager.getManager().getTema().getTexto()), 0, r.getTitle().length() + 4, 0);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.setTitle(sb);
        }

        public ViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            this.cv = rowView.findViewById(R.id.ic_cardview);
            this.txt_Titulo = rowView.findViewById(R.id.ic_txt_titulo);
            this.menu = rowView.findViewById(R.id.card_toolbar);
        }
    }

    /**
     * Devuelve un dato
     */
    public ExamServer getExamServer(int position) {
        return lista.get(position);
    }

    /**
     * Devuelve la lista
     */
    public ArrayList<ExamServer> getList() {
        return lista;
    }

    public void addExamServer(ExamServer dato) {
        lista.add(dato);
        notifyItemInserted(lista.size() - 1);
        // The new exam is also added to the filter source, so a later search can find it.
        list_full.add(dato);
    }

    /**
     * Ordena los datos alfabeticamente
     */
    public void orderData(){
        // Sorts only lista by display name; list_full keeps its own order, so a later filter pass
        // lists matches in that order.
        Collections.sort(lista, new Comparator<ExamServer>() {
            @Override
            public int compare(ExamServer lhs, ExamServer rhs) {
                return lhs.getShowName().compareTo(rhs.getShowName());
            }
        });
        notifyDataSetChanged();
    }

    public void removeExamServer(int position) {
        // The exam leaves both the visible list and list_full, so a later filter pass cannot show
        // it again.
        ExamServer removed = lista.remove(position);
        list_full.remove(removed);
        notifyItemRemoved(position);
    }

    /**
     * Elimina todos los datos
     */
    public void removeAll() {
        // Fresh lists rather than clear(), so a list handed in through setLista is not emptied.
        list_full  = new ArrayList<>();
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Establece la lista entera
     */
    public void setLista(ArrayList<ExamServer> lista) {
        // lista keeps the caller's object while list_full gets a copy; publishResults later clears
        // and refills lista, which is then that same caller-owned list.
        this.lista = lista;
        list_full = new ArrayList<>(lista);
        notifyDataSetChanged();
    }



    //Contenido lista
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_big_dato, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.setMenu();
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Rows are recycled, so the animator listeners added for the previous position are
            // removed first; otherwise one animation end would run the actions of several exams.
            holder.lottie_link.removeAllAnimatorListeners();
            holder.lottie_delete.removeAllAnimatorListeners();
            holder.lottie_info.removeAllAnimatorListeners();

            holder.txt_Titulo.setMaxLines(100);

            if (Manager.getManager().getTema().isDark_mode()) {
                // mutate() gives this card its own drawable state, so the colour filter does not
                // spread to other cards sharing the same background resource.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            } else {
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            }

            holder.txt_Titulo.setTextColor(Manager.getManager().getTema().getTexto());

            // Menu item 1 is reset to the download icon on every bind, then either tinted as is or
            // swapped for the enter icon, so a recycled row never keeps the previous exam's icon.
            holder.menu.getMenu().getItem(1).setIcon(R.drawable.download);

            ExamServer examen = lista.get(position);

            holder.txt_Titulo.setText(examen.getShowName());

            if (examen.isDownload()){
                Drawable wrappedDrawable = holder.menu.getMenu().getItem(1).getIcon();
                if (wrappedDrawable != null){
                    wrappedDrawable.mutate();
                    wrappedDrawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                }
            }else{
                holder.menu.getMenu().getItem(1).setIcon(R.drawable.enter);

                Drawable wrappedDrawable = holder.menu.getMenu().getItem(1).getIcon();
                if (wrappedDrawable != null){
                    wrappedDrawable.mutate();
                    wrappedDrawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                }
            }

            holder.lottie_link.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Offline, only a no-internet notice is shown. Online, an Examen is built from
                    // the exam's name and server id so the copy-link popup can use it.
                    if (!Manager.getManager().isInternetConnection()){
                        Context context = Manager.getManager().getServerDownload();
                        PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(context, context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.no_internet), R.raw.wifi,
                                context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        popup.buttonAccept(false);
                    }else {
                        Examen exam = new Examen(lista.get(position).getName(), true, true, true);
                        exam.setId(lista.get(position).getId());
                        PopupMessages popupMessages = new PopupMessages();
                        popupMessages.showCopyLink(Manager.getManager().getServerDownload(), exam, false);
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
            holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    Context context = Manager.getManager().getServerDownload();
                    PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(context, context.getResources().getString(R.string.delete_exam),
                            context.getResources().getString(R.string.sure_delete_exam), R.raw.delete,
                            context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));

                    // Deleting needs confirmation. The popup closes first, then Manager receives
                    // the position and this adapter to carry out the deletion.
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.close();
                            Manager.getManager().deleteExamStorage(position, List_Server.this);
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
            holder.lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_delete.playAnimation();

                }
            });


            holder.menu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.md_d_download:
                            // When isDownload is false, the exam is opened. Its index is found by
                            // linear search for the same name in Manager's exam list. For example,
                            // with names ["A", "B"] and name "B" the index is 1. With no match the
                            // index stays -1 and nothing opens.
                            if (!examen.isDownload()){
                                holder.menu.getMenu().getItem(1).setEnabled(true);
                                //cargar examen: buscar su posicion en la lista de examenes
                                int index = -1;
                                for (int i = 0; i < Manager.getManager().getList_examNames().size(); i++){
                                    if(Manager.getManager().getList_examNames().get(i).getNombre().equals(lista.get(position).getName())){
                                        index = i;
                                        break;
                                    }
                                }
                                if (index != -1){
                                    DialogMainActivity.getInstance().enterExam(index, Manager.getManager().getServerDownload());
                                }
                            }else{
                                // When isDownload is true, the item is disabled so it cannot be
                                // tapped twice. The icon is tinted and started as a frame
                                // animation, then Manager downloads the exam for this position.
                                holder.menu.getMenu().getItem(1).setEnabled(false);
                                Drawable wrappedDrawable = holder.menu.getMenu().getItem(1).getIcon();
                                if (wrappedDrawable != null){
                                    wrappedDrawable.mutate();
                                    wrappedDrawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                                    ((AnimationDrawable) wrappedDrawable).start();
                                }
                                Manager.getManager().downloadExam(position, List_Server.this);
                            }
                            break;
                    }
                    return true;
                }
            });

            holder.lottie_info.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Reads the node "examenes"/<id> once rather than subscribing, so the info
                        // text reflects the database at the moment of the click.
                        Manager.getManager().getDatabase().getReference("examenes").child(lista.get(position).getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                try {
                                    String info = "";
                                    // Builds one labelled line per field. If a child is absent,
                                    // getValue() returns null and toString throws; the catch then
                                    // ends the callback before any popup is shown.
                                    info += "Examen: " + snapshot.child("name").getValue().toString() + "\n";
                                    String correo = snapshot.child("user").getValue(String.class);
                                    info += "Creador: " + correo + "\n";
                                    info += "Descargas: " + snapshot.child("downloads").getValue().toString() + "\n";
                                    info += "Realizado: " + snapshot.child("views").getValue().toString() + "\n\n";

                                    Manager.getManager().getPopupMessages().showInfoExamServer(info);

                                }catch (Exception e){

                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {

                            }
                        });
                    }catch (Exception e){

                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            holder.lottie_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_info.playAnimation();
                }
            });

            // Delete is visible when the exam allows deletion or the app has full access; info is
            // visible only with full access.
            if (examen.isDelete() || Questionizer.app.isAccess_full()) {
                holder.menu.getMenu().findItem(R.id.delete_server).setVisible(true);
            }else {
                holder.menu.getMenu().findItem(R.id.delete_server).setVisible(false);
            }

            if (Questionizer.app.isAccess_full()){
                holder.menu.getMenu().findItem(R.id.md_information).setVisible(true);
            }else{
                holder.menu.getMenu().findItem(R.id.md_information).setVisible(false);
            }

        }catch (Exception e){

        }
    }


    @Override
    public int getItemCount() {
        return lista.size();
    }


    @Override
    public Filter getFilter() {
        return filtername;
    }

    private Filter filtername = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ExamServer> filterList = new ArrayList<>();

            // A null or empty constraint restores every exam from list_full. Otherwise the
            // constraint is lowercased and trimmed and matched as a substring. For example, " Mat
            // " becomes "mat" and matches the name "Matematicas".
            if (constraint == null || constraint.length() == 0) {
                filterList.addAll(list_full);
            } else {
                String filterPattern = constraint.toString().toLowerCase().trim();
                for (ExamServer examServer : list_full) {
                    if (examServer.getShowName().toLowerCase().trim().contains(filterPattern)) {
                        filterList.add(examServer);
                    }
                }
            }

            FilterResults results = new FilterResults();
            results.values = filterList;

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs performFiltering off the main thread and publishResults on it. lista is
            // therefore changed here, on the UI thread, just before notifyDataSetChanged.
            lista.clear();

            lista.addAll((List)results.values);
            notifyDataSetChanged();
        }
    };


}
