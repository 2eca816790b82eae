/*
 * RecyclerView adapter that shows Achievement items as cards coloured from the current theme held
 * by Manager. setLista swaps in a whole new list and redraws every row. ViewHolder caches an item
 * layout's child views, and onBindViewHolder fills them for each position. Unlocked items show
 * their own name and image, while locked ones show a generic label and a grey-tinted lock icon.
 */
package com.renravex.questionizer;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.objetos.Achievement;

import java.util.ArrayList;

public class List_Achievements extends RecyclerView.Adapter<List_Achievements.ViewHolder> {

    private ArrayList<Achievement> lista = new ArrayList<>();

    public ArrayList<Achievement> getLista() {
        return lista;
    }

    public void setLista(ArrayList<Achievement> lista) {
        // Keeps a reference to the caller's list, not a copy; the full refresh redraws every row
        // because no finer change information is given.
        this.lista = lista;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_achievement_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Any exception while binding leaves the row partly filled, with no error shown.
        try{

            holder.txt_logro.setMaxLines(3);
            holder.txt_logro_d.setMaxLines(5);

            // Tema
            holder.txt_logro.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_logro_d.setTextColor(Manager.getManager().getTema().getTexto());

            holder.logro.setImageDrawable(lista.get(position).getLogro());
            if (lista.get(position).isWin()){
                holder.txt_logro.setText(lista.get(position).getName());
            } else{
                // Locked rows hide the real name but still show the description.
                holder.txt_logro.setText(Questionizer.app.getResources().getString(R.string.locked));
            }
            holder.txt_logro_d.setText(lista.get(position).getDescription());


            holder.layout_title.setBackgroundColor(Manager.getManager().getTema().getSecundario());

            // Dark themes use the secondary colour for the card body; light themes use plain
            // white.
            if (Manager.getManager().getTema().isDark_mode()){
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else{
                holder.cv.setCardBackgroundColor(Color.WHITE);
            }

            if (lista.get(position).isWin()){
                holder.logro.setImageDrawable(lista.get(position).getLogro());
                // mutate() gives this drawable its own state, so the filter affects only this row;
                // a transparent colour with OVERLAY leaves the picture looking as it is.
                holder.logro.getDrawable().mutate().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            } else{
                holder.logro.setImageDrawable(Questionizer.app.getDrawable(R.drawable.logro_locked));
                // MULTIPLY by grey darkens every pixel, so for instance white areas become grey.
                holder.logro.getDrawable().mutate().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            }

        } catch (Exception e){

        }

    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private CardView cv;
        private TextView txt_logro, txt_logro_d;
        private ImageView logro;
        private LinearLayout layout_title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.ic_cardview);
            logro = itemView.findViewById(R.id.img_logro);
            txt_logro = itemView.findViewById(R.id.txt_logro);
            txt_logro_d = itemView.findViewById(R.id.txt_logro_d);
            layout_title = itemView.findViewById(R.id.layout_title);
        }
    }
}
