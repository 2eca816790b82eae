package com.renravex.questionizer.objetos;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

import java.util.ArrayList;

/**
 * Adapter for student rows. Each row can be expanded to show that student's attempts in a nested
 * list.
 */
public class List_Students extends RecyclerView.Adapter<List_Students.ViewHolder>{

    //ArrayList de datos del recycler
    private ArrayList<Student> lista = new ArrayList<Student>();

    //Getter del arraylist de datos
    public ArrayList<Student> getLista() {
        return lista;
    }

    //Añadir un nuevo estudiante
    public void add(Student n){
        lista.add(n);
        // The whole list is rebound on each add, not just the inserted row.
        notifyDataSetChanged();
    }

    //Eliminar un estudiante por posicion
    public void remove(int ind){
        lista.remove(ind);
        notifyItemRemoved(ind);
        // Rebinding the rows after ind refreshes the positions captured by their click listeners.
        notifyItemRangeChanged(ind, getItemCount());
    }

    //Eliminar todos los estudiantes
    public void removeAll(){
        lista = new ArrayList<Student>();
        notifyDataSetChanged();
    }

    //Setter del ArrayList de datos del recycler
    public void setLista(ArrayList<Student> lista){
        this.lista=lista;
        notifyDataSetChanged();
    }

    //Se asocia la clase creada a los elementos del layout correspondiente y se eliva
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private View rowView;
        private RecyclerView mRecyclerView;
        private RecyclerView.Adapter mAdapter;
        private LinearLayoutManager mLayoutManager;
        private ImageView bt_desplegable;
        private CardView general_card;
        private CardView intents_card;
        private TextView lb_datos_generales;
        private TextView txt_intentos;
        private HorizontalScrollView scroll_datos;

        //Constructor del viewholder del recycler
        public ViewHolder(View v) {
            super(v);
            rowView = v;

            //Obtencion de los componentes del layout
            general_card=rowView.findViewById(R.id.general_card);
            intents_card=rowView.findViewById(R.id.intents_card);
            lb_datos_generales=rowView.findViewById(R.id.lb_datos_generales);
            txt_intentos=rowView.findViewById(R.id.txt_intentos);
            mRecyclerView=rowView.findViewById(R.id.recycler_Datos2);
            // Each holder gets its own layout manager, since a layout manager can be attached to
            // only one RecyclerView at a time.
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getResultProfesor());
            mRecyclerView.setLayoutManager(mLayoutManager);
            bt_desplegable=rowView.findViewById(R.id.bt_desplegable);
        }
    }

    //Crear un viewholder a traves del viewgroup (Se infla el layout deseado)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_result_student,viewGroup,false);
        return new ViewHolder(v);
    }

    //Se asocian los elementos al layout creado (El position es el indicador de la posicion del recycler)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {

        try {

            //Si el estudiante esta desplegado
            if(lista.get(position).isShow()){
                // The arrow image follows the stored isShow flag, so the expanded state survives
                // row recycling.
                holder.bt_desplegable.setImageDrawable(Questionizer.app.getDrawable(R.drawable.flecha_desplegable2));
            }else{
                holder.bt_desplegable.setImageDrawable(Questionizer.app.getDrawable(R.drawable.flecha_desplegable1));
            }
            // mutate keeps the tint on this row's drawable instead of the shared resource state.
            holder.bt_desplegable.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            holder.general_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Cambiar desplegada/plegada
                    lista.get(position).setShow(!lista.get(position).isShow());
                    // Rebinding the row after the toggle updates both the arrow and the visibility
                    // of the nested list.
                    notifyItemChanged(position);
                }
            });

            //Establecer los colores
            if(Manager.getManager().getTema().isDark_mode()){
                holder.general_card.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                holder.intents_card.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                // In dark mode the cards use the secondary colour and the row behind them the main
                // colour; otherwise all three are white.
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }else {
                holder.rowView.setBackgroundColor(Color.WHITE);
                holder.general_card.setCardBackgroundColor(Color.WHITE);
                holder.intents_card.setCardBackgroundColor(Color.WHITE);
            }

            //Establecer los valores a los campos de texto
            holder.lb_datos_generales.setTextColor(Manager.getManager().getTema().getTexto());
            holder.lb_datos_generales.setText(lista.get(position).getCorreo());
            holder.txt_intentos.setTextColor(Manager.getManager().getTema().getTexto());
            // Shows the localised attempts label followed by the count, for example "<label>: 3".
            holder.txt_intentos.setText(Questionizer.app.getString(R.string.attempts)+": "+lista.get(position).getIntentos());

            //Si el estudiante esta desplegado se muestran sus datos
            if(lista.get(position).isShow()) {
                // A new List_Intentos is built on each bind of an expanded row, over the student's
                // own attempt list.
                List_Intentos actual = new List_Intentos();
                actual.setLista(lista.get(position).getLista());
                holder.mAdapter = actual;
                holder.mRecyclerView.setAdapter(holder.mAdapter);
                holder.mRecyclerView.setVisibility(View.VISIBLE);
            }else
                holder.mRecyclerView.setVisibility(View.GONE);
        }catch(Exception e){}

    }

    //Tamaño del arraylist de datos del recycler
    @Override
    public int getItemCount() {
        return lista.size();
    }

}
