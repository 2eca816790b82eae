/*
 * Shows the values of a matching question as cards in a RecyclerView. Rows can be reordered
 * through explicit move calls or through drag callbacks from ItemTouchHelperAdapter, and removed
 * by index or by swipe. Each bind colors the row from Manager's theme, then overrides the card
 * color for values of type 0 or 1, and hides the equals icon when options is set. Tapping a card
 * opens a popup with the value's full text, using the context c.
 */
package com.renravex.questionizer.objetos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;
import java.util.Collections;

public class List_Asocie extends RecyclerView.Adapter<List_Asocie.ViewHolder> implements ItemTouchHelperAdapter {

    private boolean options;
    /**
     * Only read in dark mode, where it swaps the row and card colors.
     */
    private boolean dark = false;
    /**
     * Taken once, when the adapter is created, from Manager's exam view. setC replaces it for
     * popups shown later.
     */
    private Context c = Manager.getManager().getExamView();
    private ArrayList<ValorAsocie> lista = new ArrayList<>();

    //Variables
    public void setDark(boolean dark) {
        this.dark = dark;
    }
    public void setC(Context c) {
        this.c = c;
    }
    public boolean isOptions() {
        return options;
    }
    public void setOptions(boolean options) {
        this.options = options;
    }

    //Lista
    public void move(int from, int to) {
        // Removing first shifts later items left, so a target after the source is reduced by one.
        // Moving index 0 to 2 in [A,B,C,D] gives [B,A,C,D], which puts A just before the item that
        // was at index 2.
        ValorAsocie prev = lista.get(from);
        lista.remove(from);
            if (to <= from) {
            lista.add(to, prev);
        } else {
            lista.add(to - 1, prev);
        }
        notifyDataSetChanged();
    }
    public ArrayList<ValorAsocie> getLista() {
        return lista;
    }
    public void add(ValorAsocie add){
        lista.add(add);
        notifyDataSetChanged();
    }
    public void remove(int index){
        lista.remove(index);

        notifyItemRemoved(index);
        // Rebinds the rows from index onward because their click listeners captured their old
        // positions.
        notifyItemRangeChanged(index, getItemCount());
    }
    public void removeAll(){
        // Replaces the list rather than clearing it, so a list earlier passed in or taken from
        // getLista keeps its contents.
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    public void setLista(ArrayList<ValorAsocie> lista) {
        this.lista = lista;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView txt_dato;
        private ImageView img_igual;
        private CardView cv;
        private View rowView;

        public ViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            txt_dato = itemView.findViewById(R.id.txt_dato);
            img_igual = itemView.findViewById(R.id.img_igual);
            cv = itemView.findViewById(R.id.ic_cardview);
        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asocie, parent, false);

        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        try {
            if (Manager.getManager().getTema().isDark_mode()){
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                if (dark){
                    holder.rowView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                    holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
            }
            else {
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getFondo());
                holder.cv.setCardBackgroundColor(Color.WHITE);
            }

            // One line only here; tapping the card shows the full text.
            holder.txt_dato.setMaxLines(1);
            holder.txt_dato.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_dato.setText(lista.get(position).getValor());
            // mutate() keeps the tint on this image's own drawable copy.
            holder.img_igual.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            if (options)holder.img_igual.setVisibility(View.GONE);

            // Type 0 gets the correct color and type 1 the incorrect color. Any other type keeps
            // the theme card color set above.
            if (lista.get(position).getType() == 0) holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            else if (lista.get(position).getType() == 1)
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());

            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the value at the position captured at bind time. remove and move
                    // rebind rows afterwards so this position stays current.
                    showData(lista.get(position).getValor());
                }
            });
        }catch (Exception ignored){}
    }

    @Override
    public int getItemCount()
    {
        return lista.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Only this item is reported removed, so unlike remove the later rows are not rebound.
        lista.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps neighbors one step at a time so the dragged item ends exactly at toPosition. From
        // 0 to 2 in [A,B,C] this gives [B,A,C] and then [B,C,A]; unlike move, the target is not
        // reduced by one.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(lista, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(lista, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    //Show data
    public void showData(String text){

        // Uses c, so the popup opens in the context current at creation or last given to setC. The
        // confirm button only closes it, and buttonCancel(false) is applied after the listener is
        // set.
        final PopupDialogLottie popup = PopupDialogLottie.getInstance();
        popup.showMessage(c,c.getResources().getString(R.string.information), text, R.raw.info, c.getResources().getString(R.string.accept), c.getResources().getString(R.string.no));
        popup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.close();
            }
        });
        popup.buttonCancel(false);

    }

}
