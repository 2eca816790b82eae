/*
 * Backs a RecyclerView listing a student's exam attempts. Each row shows the attempt number, the
 * correct and incorrect counts and the grade, plus two progress bars. An icon shows whether the
 * attempt is finished, and theme colors come from Manager. The watch button opens ReviewView for
 * that attempt through Manager's result screen, but only when that screen's getShowIntent returns
 * true.
 */
package com.renravex.questionizer.objetos;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.review.ReviewView;

import java.util.ArrayList;

/**
 * Adaptador para la lista de intentos de un estudiante
 */
public class List_Intentos extends RecyclerView.Adapter<List_Intentos.ViewHolder> {

    //-------------------------
    // Class Atributes
    //-------------------------
    private ArrayList<Intento> lista;

    //-------------------------
    // Constructor
    //-------------------------
    public List_Intentos(){
        // Starts empty; rows appear only after add or setLista.
        lista = new ArrayList<Intento>();
    }


    //-------------------------
    // Get && Set
    //-------------------------
    public ArrayList<Intento> getLista() {
        // Returns the live list; edits through it skip the notify calls.
        return lista;
    }
    public void add(Intento object){
        lista.add(object);
        notifyDataSetChanged();
    }
    public void remove(int position){
        lista.remove(position);
        notifyItemRemoved(position);
        // Rows from the removed index onward are rebound so the watch button captures each row's
        // new position.
        notifyItemRangeChanged(position, getItemCount());
    }
    public void removeAll(){
        // Replaces the list reference instead of clearing it, so earlier getLista results keep
        // their items.
        lista = new ArrayList<Intento>();
        notifyDataSetChanged();
    }
    public void setLista(ArrayList<Intento> lista) {
        // Keeps the caller's list object itself, without copying it.
        this.lista = lista;
        notifyDataSetChanged();
    }

    //-------------------------
    // Implements
    //-------------------------
    @NonNull
    @Override
    public List_Intentos.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_student_intento, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Any exception while binding is swallowed and the row is left partly bound.
        try{
            if(Manager.getManager().getTema().isDark_mode()){
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                holder.bt_watch.setTextColor(Manager.getManager().getTema().getBotones());
                // mutate gives this button its own background drawable state, so the tint does not
                // spread to other buttons that share it.
                holder.bt_watch.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC_ATOP);
            }else{
                holder.rowView.setBackgroundColor(Color.WHITE);
                holder.bt_watch.setTextColor(Manager.getManager().getTema().getTexto());
                holder.bt_watch.getBackground().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            holder.txt_intento.setTextColor(Manager.getManager().getTema().getTexto());
            // Concatenating with an empty string turns the numbers into text.
            holder.txt_intento.setText(""+lista.get(position).getIntento());

            // Bar filled with the attempt's percentage of correct answers.
            holder.pb_preguntas.setProgress(lista.get(position).getCorrectasPorcentaje());

            holder.txt_correct.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_correct.setText(""+lista.get(position).getCorrectas());

            holder.txt_total.setTextColor(Manager.getManager().getTema().getTexto());
            // This field shows the incorrect-answer count.
            holder.txt_total.setText(""+lista.get(position).getIncorrectas());

            holder.txt_grade.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_grade.setText(""+lista.get(position).getNota());

            holder.progress_grade.setProgress(lista.get(position).getNota());

            // The separator is recolored only when position is above 0; at position 0 it is left
            // as the holder already has it.
            if(position > 0){
                holder.ly_separator.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            }

            // Finished attempts show a static check; unfinished ones show the update drawable,
            // started as a frame animation.
            if(lista.get(position).isTerminado()){
                holder.img_update.setImageDrawable(Questionizer.app.getDrawable(R.drawable.check));
                holder.img_update.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            }else{
                holder.img_update.setImageDrawable(Questionizer.app.getDrawable(R.drawable.update));
                Drawable drawable = holder.img_update.getDrawable();
                if(drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                    ((AnimationDrawable) drawable).start();
                }
                // This filter replaces the button tint set just above, so in both branches the
                // icon ends up in the theme's text color.
                holder.img_update.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            }

            holder.bt_watch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Manager.getManager().getResultProfesor().getShowIntent()) {
                        Intent intent = new Intent(Manager.getManager().getResultProfesor(), ReviewView.class);
                        // ReviewView is started with these extras under these key names.
                        // "position" is the attempt's own number, as the row shows it.
                        intent.putExtra("intent", lista.get(position).getId());
                        intent.putExtra("student", lista.get(position).getStudentId());
                        intent.putExtra("position", lista.get(position).getIntento());
                        intent.putExtra("cantidad", lista.get(position).getCantidad());
                        intent.putExtra("correctas", lista.get(position).getCorrectas());
                        // The result screen performs the transition to ReviewView with the
                        // prepared intent.
                        Manager.getManager().getResultProfesor().transition(intent);
                    }
                }
            });

        }catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return lista.size();
    }


    //-------------------------
    // ViewHolder
    //-------------------------
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private View rowView;
        private TextView txt_grade;
        private Button bt_watch;
        private TextView txt_intento;
        private TextView txt_correct;
        private TextView txt_total;
        private HorizontalScrollView scroll_datos;
        private ProgressBar pb_preguntas;
        private ProgressBar progress_grade;
        private LinearLayout ly_separator;
        private ImageView img_update;

        /**
         * Looks up each child view once per holder; scroll_datos is not looked up here.
         */
        public ViewHolder(View v) {
            super(v);
            this.rowView = v;
            txt_grade = v.findViewById(R.id.txt_grade);
            bt_watch = v.findViewById(R.id.bt_watch);
            txt_intento = v.findViewById(R.id.txt_intento);
            txt_correct = v.findViewById(R.id.txt_correct);
            txt_total = v.findViewById(R.id.txt_total);
            pb_preguntas = v.findViewById(R.id.pb_preguntas);
            progress_grade = v.findViewById(R.id.progress_grade);
            ly_separator = v.findViewById(R.id.ly_separator);
            img_update = v.findViewById(R.id.img_update);
        }

    }

}
