/*
 * Shows the TempQuestion items in a RecyclerView as themed cards with the question, category,
 * correct answer and up to three false answers, plus a Lottie delete button in each card's
 * toolbar. The list in lista is changed through add, remove, removeAll and setLista, each of which
 * notifies the RecyclerView. Each ViewHolder sets up its menu and delete animation once, when it
 * is built; onBindViewHolder then applies theme colours and text on every bind. Tapping delete
 * plays the animation, and when it ends the card's current adapter position goes to Manager's add
 * form through accionMenu, so this adapter does not remove the item itself.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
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

import java.util.ArrayList;

public class List_TempQuestions extends RecyclerView.Adapter<List_TempQuestions.ViewHolder>{

    //ArrayList de resultados del recycler
    private ArrayList<TempQuestion> lista = new ArrayList<TempQuestion>();

    //Getter del ArrayList de resultados
    public ArrayList<TempQuestion> getLista() {
        // Returns the same list object the adapter draws from, so changes made through it skip the
        // notify calls and need a separate notify to show.
        return lista;
    }

    //Añadir resultado
    public void add(TempQuestion n){
        lista.add(n);
        // notifyDataSetChanged rebinds every visible row, even though only one item was appended
        // at the end.
        notifyDataSetChanged();
    }

    //Eliminar resultado por posicion
    public void remove(int ind){
        // ArrayList.remove throws for an index outside 0..size-1, before any notify is sent.
        lista.remove(ind);
        notifyItemRemoved(ind);
        // getItemCount is read after the removal, so with 5 items and ind 2 the rows from 2 onward
        // (4 items left) are rebound to their shifted data.
        notifyItemRangeChanged(ind, getItemCount());
    }

    //Eliminar todos los resultados
    public void removeAll(){
        // A new list is assigned instead of clearing the old one, so a list handed in through
        // setLista or taken from getLista keeps its items.
        lista=new ArrayList<TempQuestion>();
        notifyDataSetChanged();
    }

    //Setter del ArrayList
    public void setLista(ArrayList<TempQuestion> lista){
        // The caller's list is kept by reference, so the caller's later changes to it show up
        // after the next notify.
        this.lista=lista;
        notifyDataSetChanged();
    }

    //Se asocia la clase creada a los elementos del layout correspondiente y se eliva
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View rowView;
        private CardView cv;
        private TextView txt_question;
        private TextView txt_category;
        private TextView txt_answer;
        private TextView txt_separator;
        private TextView txt_separator2;
        private TextView txt_separator3;
        private TextView txt_separator4;
        private TextView txt_separator5;
        private TextView txt_answerFalse1;
        private TextView txt_answerFalse2;
        private TextView txt_answerFalse3;
        private Toolbar menu;
        private LottieAnimationView lottie_delete;
        private HorizontalScrollView scroll_datos;

        //Constructor del viewholder del recycler
        public ViewHolder(View v){
            super(v);
            rowView=v;

            //Obtencion de los componentes del layout
            cv=rowView.findViewById(R.id.ic_cardview);
            txt_question=rowView.findViewById(R.id.ic_txt_name);
            txt_category=rowView.findViewById(R.id.ic_txt_category);
            txt_answer=rowView.findViewById(R.id.ic_txt_date);
            txt_separator=rowView.findViewById(R.id.ic_txt_separator);
            txt_separator2=rowView.findViewById(R.id.ic_txt_separator2);
            txt_separator3=rowView.findViewById(R.id.ic_txt_separator3);
            txt_separator4=rowView.findViewById(R.id.ic_txt_separator4);
            txt_separator5=rowView.findViewById(R.id.ic_txt_separator5);
            txt_answerFalse1=rowView.findViewById(R.id.ic_txt_answer2);
            txt_answerFalse2=rowView.findViewById(R.id.ic_txt_answer3);
            txt_answerFalse3=rowView.findViewById(R.id.ic_txt_answer4);
            menu=rowView.findViewById(R.id.card_toolbar);
            // The menu is inflated once per holder, so recycled holders reuse the same toolbar
            // items and animation view.
            menu.inflateMenu(R.menu.menu_remove_temp);
            // The Lottie view lives inside the action view of the delete_temp menu item, not in
            // the row layout itself.
            lottie_delete= menu.getMenu().findItem(R.id.delete_temp).getActionView().findViewById(R.id.watch_animation);

            //Establecer la animacion a la lottie animation
            lottie_delete.setAnimation(R.raw.delete);

            // The "**" key path matches every layer, so the SRC filter replaces all of the
            // animation's colours with the theme's button colour.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            // Progress 1 shows the last frame while idle, until a tap plays the animation again.
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);

        }

    }

    //Crear un viewholder a traves del viewgroup (Se infla el layout deseado)
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_temp_dato,parent,false);
        return new ViewHolder(v);
    }

    //Se asocian los elementos al layout creado (El position es el indicador de la posicion del recycler)
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int  position) {

        // Any exception while binding is swallowed, which can leave the row only partly filled.
        try {

            //Quitar todos los posibles listener anteriores debido a la reutilizacion de elementos del recycler
            holder.lottie_delete.removeAllAnimatorListeners();

            holder.txt_question.setMaxLines(100);
            holder.txt_category.setMaxLines(10);
            holder.txt_answer.setMaxLines(100);

            //Ponemos los separadores del color principal
            holder.txt_separator.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            holder.txt_separator2.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            holder.txt_separator3.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            holder.txt_separator4.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            holder.txt_separator5.setBackgroundColor(Manager.getManager().getTema().getPrincipal());


            //Poner un listener a la lottie animation
            holder.lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The end listener is attached at tap time, just before playAnimation, so
                    // onAnimationEnd runs when this play finishes.
                    holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {

                        //Al iniciarse la animacion
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        //Al terminar la animacion lanza la eliminacion al formulario
                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // The position is read when the animation ends, not captured at bind
                            // time, so it stays right after earlier removals have shifted rows;
                            // NO_POSITION means the holder no longer maps to an item.
                            int pos = holder.getAdapterPosition();
                            if (pos != RecyclerView.NO_POSITION) {
                                // Deletion is handed to the add form with the adapter position;
                                // that form decides what to remove from the list.
                                Manager.getManager().getAddForm().accionMenu(pos);
                            }
                        }

                        //Al cancelarse la animacion
                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        //Al repetirse la animacion
                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    holder.lottie_delete.playAnimation();
                }
            });

            //Asignacion de los colores
            if(Manager.getManager().getTema().isDark_mode()){
                // mutate gives this card its own drawable state, so the filter does not also tint
                // other views that share the same background.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            }else{
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            }

            holder.txt_question.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_category.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_answer.setTextColor(Manager.getManager().getTema().getTexto());

            //Asignacion de los valores a la vista
            holder.txt_question.setText(lista.get(position).getQuestion());
            holder.txt_answer.setText(lista.get(position).getAnswer());
            holder.txt_category.setText(lista.get(position).getCategory());
            // Visibility is reset on every bind because a recycled holder may still have views
            // hidden by the item it showed before.
            holder.txt_answerFalse1.setVisibility(View.VISIBLE);
            holder.txt_answerFalse2.setVisibility(View.VISIBLE);
            holder.txt_answerFalse3.setVisibility(View.VISIBLE);
            holder.txt_separator3.setVisibility(View.VISIBLE);
            holder.txt_separator4.setVisibility(View.VISIBLE);
            holder.txt_separator5.setVisibility(View.VISIBLE);

            // False answers fill in order, and the first null hides that slot and every later one
            // with its separator; for example, false1 set and false2 null shows only false1 and
            // separator3 and hides separators 4 and 5.
            if (lista.get(position).getAnswerFalse1() != null) {
                holder.txt_answerFalse1.setText(lista.get(position).getAnswerFalse1());
                // With one or two false answers all of them are red, but once a third exists only
                // the third stays red and the first two are switched to the theme text colour.
                holder.txt_answerFalse1.setTextColor(Color.RED);
                if (lista.get(position).getAnswerFalse2() != null) {
                    holder.txt_answerFalse2.setText(lista.get(position).getAnswerFalse2());
                    holder.txt_answerFalse2.setTextColor(Color.RED);
                    if(lista.get(position).getAnswerFalse3()!=null){
                        holder.txt_answerFalse3.setText(lista.get(position).getAnswerFalse3());
                        holder.txt_answerFalse3.setTextColor(Color.RED);
                        holder.txt_answerFalse2.setTextColor(Manager.getManager().getTema().getTexto());
                        holder.txt_answerFalse1.setTextColor(Manager.getManager().getTema().getTexto());
                    }else{
                        holder.txt_answerFalse3.setVisibility(View.GONE);
                        holder.txt_separator5.setVisibility(View.GONE);
                    }
                } else {
                    holder.txt_answerFalse2.setVisibility(View.GONE);
                    holder.txt_answerFalse3.setVisibility(View.GONE);
                    holder.txt_separator4.setVisibility(View.GONE);
                    holder.txt_separator5.setVisibility(View.GONE);
                }
            } else {
                holder.txt_answerFalse1.setVisibility(View.GONE);
                holder.txt_answerFalse2.setVisibility(View.GONE);
                holder.txt_answerFalse3.setVisibility(View.GONE);
                holder.txt_separator3.setVisibility(View.GONE);
                holder.txt_separator4.setVisibility(View.GONE);
                holder.txt_separator5.setVisibility(View.GONE);
            }
        }catch(Exception ex){}
    }

    //Tamaño del arraylist de resultados
    @Override
    public int getItemCount() {
        // The count is read live from lista, so a list swapped in by setLista or removeAll is
        // reflected at once.
        return lista.size();
    }
}
