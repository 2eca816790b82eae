package com.renravex.questionizer.objetos;

import android.animation.Animator;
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
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;

/**
 * Adapter for suggestion cards. Each row shows the message and date, a user menu item and an
 * animated delete control that removes the suggestion from the database and from the list.
 */
public class List_Server_Data extends RecyclerView.Adapter<List_Server_Data.ViewHolder> {

    //ArrayList de los datos
    private ArrayList<Suggestion> lista = new ArrayList<Suggestion>();

    //Getter del ArrayList
    public ArrayList<Suggestion> getList(){ return this.lista; }

    //Añadir una nueva sugerencia
    public void addSuggestion(Suggestion sg){
        lista.add(sg);
        // The new item always goes at the end, so only its index, size minus one, is reported as
        // inserted.
        notifyItemInserted(lista.size()-1);
    }

    //Eliminar una sugerencia por posicion
    public void removeSuggestion(int position){
        lista.remove(position);
        notifyItemRemoved(position);
        // Rows after the removed one move down by one index. Rebinding them refreshes the
        // positions their click listeners captured in onBindViewHolder, so a later delete or user
        // tap reaches the right item.
        notifyItemRangeChanged(position, getItemCount());
    }

    //Eliminar todas las sugerencias
    public void removeAll(){
        // A new list replaces the old one, so a list taken earlier through getList is no longer
        // shown by the adapter.
        lista = new ArrayList<Suggestion>();
        notifyDataSetChanged();
    }

    //Setter del ArrayList
    public void setLista(ArrayList<Suggestion> lista){
        // The adapter keeps the given list itself. Changes the caller makes to it later show only
        // after another notify call.
        this.lista=lista;
        notifyDataSetChanged();
    }

    //Se asocia la clase creada a los elementos del layout correspondiente y se eliva
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View rowView;
        private CardView cv;
        private TextView txt_message;
        private TextView txt_date;
        private Toolbar menu;
        private LottieAnimationView lottie_delete;

        //Construir el menu del recycler
        public void setMenu(){

            //Obtencion de los componentes a traves del layout
            menu.inflateMenu(R.menu.menu_server_data);
            // The delete control is the action view of the msd_delete item, so the menu must be
            // inflated before it can be found.
            lottie_delete= menu.getMenu().findItem(R.id.msd_delete).getActionView().findViewById(R.id.watch_animation);

            //Establecer la animacion a la lottie animation
            lottie_delete.setAnimation(R.raw.delete);
            // The "**" path matches every layer, so the filter tints the whole animation in the
            // theme button colour.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            // Progress 1 leaves the animation on its last frame while it is idle.
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);
        }

        //Rellena con texto los iconos del menu
        private void menuIconWithText(MenuItem r) {

            //Obtencion de un icono y su color
            Drawable drawable = r.getIcon();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            // The icon bounds are fixed at 60 by 60 pixels. The item must have an icon, since
            // getIcon is used without a null check.
            drawable.setBounds(0, 0, 60, 60);
            // The title gets four leading spaces. The first is covered by the icon span and the
            // other three separate the icon from the title.
            SpannableString sb = new SpannableString("    " + r.getTitle());
            ForegroundColorSpan f = new ForegroundColorSpan(Manager.getManager().getTema().getTexto());
            // The colour span covers the whole string, the title length plus the four spaces. A
            // title "Borrar" gives a span from 0 to 10.
            sb.setSpan(f, 0, r.getTitle().length() + 4, 0);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            r.setTitle(sb);
        }

        //Constructor del viewholder del recycler
        public ViewHolder(View v){
            super(v);
            rowView=v;
            cv=rowView.findViewById(R.id.ic_cardview);
            txt_message=rowView.findViewById(R.id.ic_txt_message);
            txt_date=rowView.findViewById(R.id.ic_txt_date);
            menu=rowView.findViewById(R.id.card_toolbar);
        }
    }



    //Crear un viewholder a traves del viewgroup (Se infla el layout deseado)
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_suggestion,parent,false);
        ViewHolder holder = new ViewHolder(v);
        // setMenu runs once per holder here, not on every bind, so the menu is inflated only once
        // per row view.
        holder.setMenu();
        return holder;
    }

    //Se asocian los elementos al layout creado (El position es el indicador de la posicion del recycler)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        try {

            //Quitar todos los posibles listener anteriores debido a la reutilizacion de elementos del recycler
            holder.lottie_delete.removeAllAnimatorListeners();

            holder.txt_message.setMaxLines(100);

            //Asignar a la cardview el color correspondiente al tema
            if(Manager.getManager().getTema().isDark_mode()){
                // mutate gives this card its own drawable state, so tinting it leaves other views
                // built from the same resource untouched.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            }else{
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            }

            //Asignar los valores correspondientes a cada elemento del recycler
            holder.txt_message.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_message.setText(lista.get(position).getMessage());
            holder.txt_date.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_date.setText(lista.get(position).getDate());
            holder.menu.getMenu().findItem(R.id.msd_user).getIcon().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            //Asignar un listener al animator del control delete
            holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {

                //Al iniciar la animacion
                @Override
                public void onAnimationStart(Animator animation) {
                }

                //Al finalizar la animacion salta esta interfaz permitiendo asi ejecutar la eliminacion
                @Override
                public void onAnimationEnd(Animator animation) {

                    //Se lanza un popup tipo messageDialog
                    Context c = Manager.getManager().getMainActivity();
                    PopupDialogLottie alerta = PopupDialogLottie.getInstance();
                    alerta.showMessage(c, c.getResources().getString(R.string.delete),"¿Está seguro que desea eliminarlo?",R.raw.delete,c.getResources().getString(R.string.yes),c.getResources().getString(R.string.no)); //Sustituir todo por recursos
                    alerta.setOnClickListener(new View.OnClickListener() {

                        //Al hacer clic en si se ejecuta la accion de eliminar la sugerencia
                        @Override
                        public void onClick(View view) {

                            //Eliminar sugerencia del a base de datos
                            Manager.getManager().getDatabase().getReference("sugerencias").child(lista.get(position).getId()).removeValue();

                            // The list change and the dialog close run on the main thread, where
                            // RecyclerView updates must happen.
                            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    //Eliminar sugerencia del recycler
                                    try { removeSuggestion(position); }
                                    catch (Exception e) { }
                                    alerta.close();
                                }
                            });

                        }
                    });
                }

                //Al cancelar una animacion
                @Override
                public void onAnimationCancel(Animator animation) {

                }

                //Al repetir una animacion
                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            //Poner un listener al control delete para ejecutar la animacion y desencadenar la eliminacion
            holder.lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playing the animation is the only trigger here; the confirmation dialog
                    // appears from onAnimationEnd once it finishes.
                    holder.lottie_delete.playAnimation();
                }
            });

            //Poner un listener al menu para desencadenar la vista de usuario
            holder.menu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem r) {
                    switch (r.getItemId()) {
                        case R.id.msd_user:

                            //Correo del usuario que envio la sugerencia
                            Manager.getManager().getMainActivity().Mensaje("USUARIO\n"+lista.get(position).getUser());
                            break;
                    }
                    // Returning true marks every menu click as handled, not only msd_user.
                    return true;
                }
            });
        }catch(Exception ex){}
    }

    //Tamaño del recycler (.size() del arraylist)
    @Override
    public int getItemCount() {
        return lista.size();
    }
}
