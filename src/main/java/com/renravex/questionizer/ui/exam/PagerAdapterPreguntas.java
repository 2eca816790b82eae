/*
 * Supplies the exam pager's pages: one question fragment for each position below amount, chosen by
 * that question's type code, and one results page at the end. setExamen must run before the
 * adapter is attached, since the page count and every fragment depend on the exam index, time and
 * amount it stores.
 */
package com.renravex.questionizer.ui.exam;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renravex.questionizer.Manager;

public class PagerAdapterPreguntas extends FragmentStateAdapter {
    /**
     * Values from setExamen, passed unchanged to every page fragment.
     */
    private int examen;
    private int time;
    private int amount;

    public void setExamen(int examen, int time, int amount) {
        this.examen = examen;
        this.time = time;
        this.amount = amount;
    }

    public PagerAdapterPreguntas(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemCount() {
        // One extra page for results, e.g. amount 10 gives 11 pages: 0 to 9 for questions and 10
        // for results.
        return amount+1;
    }

    // one page per question type, plus a final results page
    public Fragment getFragment(int position){
        // Maps type codes 0 to 7 to their fragment classes; a code outside that range leaves the
        // result null.
        Fragment fragment = null;
        if(position<amount){
         if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 0) {
            fragment = new Pregunta_SeleccionUnica_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 1) {
            fragment = new Pregunta_FalsoVerdadero_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 2) {
            fragment = new Pregunta_SeleccionMultiple_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 3) {
            fragment = new Pregunta_Asocie_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 4) {
            fragment = new Pregunta_Order_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 5) {
             fragment = new Pregunta_SeleccionUnicaImagen_Fragment(examen, position, time);
        } else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 6) {
             fragment = new Pregunta_Audio_Fragment(examen, position, time);
        }else if (Manager.getManager().getExamenActual().getQuestion(position).getType() == 7) {
             fragment = new Pregunta_SeleccionUnicaSimple_Fragment(examen, position, time);
        }
        }
        else{
            // The last position, equal to amount, shows the results with the time and question
            // count.
            fragment = new ResultadoFragment(time, amount);
        }

        return fragment;
    }
}
