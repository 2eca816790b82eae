/*
 * Adapter that lists Registro results as cards. Each card shows the exam name, a block with
 * difficulty, time and user, the result as a number or a letter grade, and a progress bar of the
 * result. Each bind reads the colors and the grade mode from Manager.getManager().getTema() and
 * splits getExamen() on ":" into the title and the difficulty text.
 */
package com.renravex.questionizer.objetos;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

import java.util.ArrayList;

public class List_Registry extends RecyclerView.Adapter<List_Registry.ViewHolder> {

    /**
     * Caches each card's views, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View rowView;
        private CardView student_card;
        private TextView lb_examen;
        private TextView lb_data;
        private TextView txt_grade;
        private ProgressBar progress_grade;

        public ViewHolder(View v) {
            super(v);
            rowView = v;

            student_card = v.findViewById(R.id.student_card);
            lb_examen = v.findViewById(R.id.lb_examen);
            lb_data = v.findViewById(R.id.lb_data);
            txt_grade = v.findViewById(R.id.txt_grade);
            progress_grade = v.findViewById(R.id.progress_grade);
        }

    }

    /**
     * Backing list; removeAll and setLista replace it instead of editing it in place, and getLista
     * returns it without copying.
     */
    private ArrayList<Registro> lista = new ArrayList<>();

    /**
     * Devolver la lista.
     */
    public ArrayList<Registro> getLista() {
        return this.lista;
    }

    /**
     * Añadir un registro.
     */
    public void add(Registro registro) {

        lista.add(registro);
        notifyDataSetChanged();
    }

    /**
     * Remover un registro.
     */
    public void remove(final int position) {

        lista.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows from position onward after the removal, so their content is redrawn at
        // the new indexes.
        notifyItemRangeChanged(position, this.getItemCount());
    }

    /**
     * Remover todos los elementos de una lista.
     */
    public void removeAll() {

        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Establecer la lista.
     */
    public void setLista(ArrayList<Registro> lista) {

        this.lista = lista;
        notifyDataSetChanged();
    }

    @Override
    public List_Registry.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_registry, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Any exception, such as getExamen() without a ":" or a non-numeric getResultado(), is
        // caught and ignored, leaving the row partly bound.
        try {
            holder.rowView.setBackgroundColor(Manager.getManager().getTema().getFondo());

            if (Manager.getManager().getTema().isDark_mode()) {

                holder.student_card.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                holder.student_card.setCardBackgroundColor(Color.WHITE);
            }

            holder.lb_examen.setTextColor(Manager.getManager().getTema().getTexto());
            holder.lb_data.setTextColor(Manager.getManager().getTema().getTexto());

            // getExamen() holds the title before the first ":" and the difficulty after it:
            // "Math:Hard" shows "Math" as the title and the R.string.difficult label followed by
            // ": Hard". Only the second segment is used, so "A:B:C" shows "B".
            String dificultad = Questionizer.app.getString(R.string.difficult) + ": " + lista.get(position).getExamen().split(":")[1];
            String tiempo = Questionizer.app.getString(R.string.time) + ": " + lista.get(position).getTiempo();
            String usuario = Questionizer.app.getString(R.string.user) + ": " + lista.get(position).getUser();

            String data = dificultad + "\n" + tiempo + "\n" + usuario;

            holder.lb_examen.setText(lista.get(position).getExamen().split(":")[0]);
            holder.lb_data.setText(data);

            holder.txt_grade.setTextColor(Manager.getManager().getTema().getTexto());

            // Without grade mode the raw result text is shown. In grade mode the integer result
            // maps to letters: 90 and up gives A, 80 to 89 B, 70 to 79 C, 60 to 69 D, 0 to 59 F,
            // so 85 shows B; a negative result matches no branch.
            if (!Manager.getManager().getTema().isGrade()) {

                holder.txt_grade.setText(lista.get(position).getResultado() + "");
            } else {

                String grade = "";

                if (Integer.parseInt(lista.get(position).getResultado()) >= 90) {

                    grade = "A";
                } else if (Integer.parseInt(lista.get(position).getResultado()) >= 80) {

                    grade = "B";
                } else if (Integer.parseInt(lista.get(position).getResultado()) >= 70) {

                    grade = "C";
                } else if (Integer.parseInt(lista.get(position).getResultado()) >= 60) {

                    grade = "D";
                } else if (Integer.parseInt(lista.get(position).getResultado()) >= 0) {

                    grade = "F";
                }

                holder.txt_grade.setText(grade);
            }

            // The bar takes the raw integer result; ProgressBar clamps values outside 0 to its
            // max.
            holder.progress_grade.setProgress(Integer.parseInt(lista.get(position).getResultado()));
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {

        return lista.size();
    }

}
