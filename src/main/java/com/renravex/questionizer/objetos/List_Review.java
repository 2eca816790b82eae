/*
 * Shows a review list of questions as numbered cards. Each card's background uses the theme's
 * correct or incorrect colour depending on the question's result. Tapping the type icon opens a
 * help dialog for that question type, and tapping the card opens a popup reviewing the answer.
 * Both popups use Manager's review context. lista is the only state. Single adds and removes
 * notify just the affected row, while removeAll and setLista redraw everything.
 */
package com.renravex.questionizer.objetos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.review.QuestionReviewPopup;

import java.util.ArrayList;

public class List_Review extends RecyclerView.Adapter<List_Review.ViewHolder> {

    /**
     * Starts empty rather than null, so getItemCount works before any data is set.
     */
    private ArrayList<Question> lista = new ArrayList<>();

    /**
     * Looks up the card, title, type icon and number views once per inflated row, so binding can
     * reuse them when the row is recycled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private CardView cv;
        private TextView txt_Titulo;
        private ImageView typeQuestion;
        private TextView txt_number;

        public ViewHolder(View rowView) {
            super(rowView);
            this.rowView = rowView;
            this.cv = rowView.findViewById(R.id.ic_cardview);
            this.txt_Titulo = rowView.findViewById(R.id.txt_question);
            this.typeQuestion = rowView.findViewById(R.id.img_type_question);
            this.txt_number = rowView.findViewById(R.id.txt_number);
        }
    }

    /**
     * Devuelve un dato
     */
    public Question getQuestion(int position) {
        return lista.get(position);
    }

    /**
     * Devuelve la lista
     */
    public ArrayList<Question> getLista() {
        return lista;
    }

    /**
     * Appends at the end and notifies that single index; for example, adding to a list of 3
     * notifies position 3.
     */
    public void addQuestion(Question dato) {
        lista.add(dato);
        notifyItemInserted(lista.size() - 1);
    }

    /**
     * ArrayList.remove shifts later items down by one, and notifyItemRemoved lets the RecyclerView
     * animate that shift instead of redrawing every row.
     */
    public void removeQuestion(int position) {
        lista.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Elimina todos los datos
     */
    public void removeAll() {
        // Replaces the list instead of clearing it, so a list passed in through setLista or the
        // constructor keeps its items.
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Establece la lista entera
     */
    public void setLista(ArrayList<Question> lista) {
        // Keeps the caller's list object without copying it, so later changes the caller makes
        // show up at the next notify.
        this.lista = lista;
        notifyDataSetChanged();
    }

    public List_Review() {

    }

    public List_Review( ArrayList<Question> lista) {
        this.lista = lista;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_review, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // Lifts the line limit so long question text wraps instead of being cut short.
            holder.txt_Titulo.setMaxLines(100);

            holder.typeQuestion.setImageDrawable(HelpTypeDialog.getInstance().getDrawableType(lista.get(position).getType()));
            holder.typeQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelpTypeDialog.getInstance().showTypeQuestion(Manager.getManager().getReview(), lista.get(position).getType(), 0);
                }
            });

            holder.txt_Titulo.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_number.setTextColor(Manager.getManager().getTema().getTexto());

            // Numbers are one-based: position 0 shows "1.".
            holder.txt_number.setText((position+1) + ".");
            holder.txt_Titulo.setText(lista.get(position).getQuestion());
            if (lista.get(position).isCorrecto()) {
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            }else {
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }

            holder.cv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuestionReviewPopup.getInstance().ShowAnswerReview(Manager.getManager().getReview(), lista.get(position));
                }
            });
        }catch (Exception e){

        }
    }


    @Override
    public int getItemCount() {
        return lista.size();
    }

}
