/*
 * Shows the answers of a question being edited as cards in a RecyclerView. Each card has a toolbar
 * menu that shows either a delete item or a lock item, depending on the answer's remove flag.
 * Deleting asks for confirmation in a popup, then removes the answer both through Manager, for the
 * current exam's question at the edit index, and from this adapter's list. Choosing lock only
 * shows an informational popup. Card, text and icon colors are read from Manager's current theme
 * on every bind.
 */
package com.renravex.questionizer.objetos;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;

public class List_Answers extends RecyclerView.Adapter<List_Answers.ViewHolder> {

    private ArrayList<Answer>lista = new ArrayList<>();
    /**
     * Position whose card is hidden when that answer is not removable. Stays 0 until setRealAnswer
     * is called.
     */
    private int real;

    //Variables
    public void setRealAnswer(int real){
        this.real = real;
    }

    //Item
    public Object getAnswer(int position){
        // Returns the Answer at that position typed as Object, and throws for an out-of-range
        // position.
        return lista.get(position);
    }
    public ArrayList<Answer> getLista() {
        return lista;
    }
    public void addAnswer(Answer respuesta){
        lista.add(respuesta);
        notifyItemInserted(lista.size() - 1);
    }
    public void removeAnswer(int index){
        lista.remove(index);
        // Does a full refresh instead of notifyItemRemoved so every remaining row rebinds and its
        // delete listener captures its new position.
        notifyDataSetChanged();
    }
    public void removeAll(){
        // Replaces the list rather than clearing it, so a list earlier passed to setLista or taken
        // from getLista keeps its contents.
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }
    public void setLista(ArrayList<Answer> lista) {
        // Keeps the caller's list object itself, so later edits the caller makes to it appear only
        // after a notify call.
        this.lista = lista;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View rowView;

        private CardView cv;
        private TextView txt_Titulo;
        private Toolbar menu;

        public void setMenu() {
            // Called once per holder from onCreateViewHolder, so rebinding a recycled holder does
            // not inflate the menu again.
            menu.inflateMenu(R.menu.menu_remove_answer);
        }

        public ViewHolder(View itemView) {

            super(itemView);
            rowView = itemView;

            cv = itemView.findViewById(R.id.ic_cardview);
            txt_Titulo = itemView.findViewById(R.id.ic_txt_titulo);
            menu = itemView.findViewById(R.id.card_toolbar);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_big_dato, parent, false);
        ViewHolder vh = new ViewHolder(v);
        vh.setMenu();
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        try {
            // The whole bind runs inside a try block whose exceptions are ignored, so a failing
            // step leaves the row partly bound with no error reported.
            holder.txt_Titulo.setMaxLines(100);

            if (Manager.getManager().getTema().isDark_mode()) {
                // mutate() gives this card its own background drawable, so the color filter does
                // not reach other views that share the same drawable state.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            } else
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            holder.txt_Titulo.setTextColor(Manager.getManager().getTema().getTexto());

            holder.menu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.ma_lock: {

                            Context con = Manager.getManager().getAddQuestion();

                            final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            // No click listener is set on this popup and buttonCancel(false) is
                            // applied, so it only informs.
                            popup.showMessage(con,con.getResources().getString(R.string.delete_answer), con.getResources().getString(R.string.lock_delete_answer), R.raw.info, con.getResources().getString(R.string.accept), con.getResources().getString(R.string.no));
                            popup.buttonCancel(false);

                            return true;
                        }
                        case R.id.ma_delete: {

                            Context con = Manager.getManager().getAddQuestion();

                            final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            popup.showMessage(con,con.getResources().getString(R.string.delete_answer), con.getResources().getString(R.string.sure_delete_answer), R.raw.delete, con.getResources().getString(R.string.yes), con.getResources().getString(R.string.no));
                            popup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    popup.close();

                                    // Both removals use the position captured when this row was
                                    // bound, which keeps Manager's answers and this list on the
                                    // same index. removeAnswer then refreshes all rows so the
                                    // captured positions update.
                                    Manager.getManager().removeAnswer(((UniqueSelection) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit())).getCategory(), position);

                                    removeAnswer(position);
                                }
                            });

                            return true;
                        }
                    }
                    return true;
                }
            });
            // Visibility is reset on every bind because holders are recycled and an earlier bind
            // may have hidden the card.
            holder.menu.setVisibility(View.VISIBLE);
            holder.cv.setVisibility(View.VISIBLE);

            holder.txt_Titulo.setText(lista.get(position).getAnswer());

            if (lista.get(position).isRemove()) {
                holder.menu.getMenu().findItem(R.id.ma_delete).setVisible(true);
                holder.menu.getMenu().findItem(R.id.ma_lock).setVisible(false);

                // The icon is mutated before tinting so the tint applies only to this menu item's
                // drawable.
                Drawable drawable = holder.menu.getMenu().findItem(R.id.ma_delete).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                }

            } else {

                // A non-removable answer at position real has its card hidden. The row still
                // counts in getItemCount. With real at 0, the first answer is hidden when locked
                // but shown when removable.
                if (position == real) holder.cv.setVisibility(View.GONE);
                holder.menu.getMenu().findItem(R.id.ma_lock).setVisible(true);
                holder.menu.getMenu().findItem(R.id.ma_delete).setVisible(false);

                Drawable drawable = holder.menu.getMenu().findItem(R.id.ma_lock).getIcon();
                if (drawable != null) {
                    drawable.mutate();
                    drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                }

            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount()
    {
        return lista.size();
    }

}
