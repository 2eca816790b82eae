/*
 * Adapter for a ViewPager2 that creates a new question-editor fragment for each page position. The
 * page count comes from the size of the list passed to setLista, so that setter must be called
 * before the pager asks for its item count. The admin flag changes which fragment appears at page
 * 0 and adds an eighth page.
 */
package com.renravex.questionizer.ui.tools;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;

public class PagerAdapter_AddQuestion extends FragmentStateAdapter{

    /**
     * Only the list's size is used, to decide how many pages there are.
     */
    private ArrayList<String> lista;

    private boolean admin;
    public void setLista(ArrayList<String> entrada) {
        lista = entrada;
    }
    public void setAdmin(Boolean entrada){
        admin = entrada;
    }

    public PagerAdapter_AddQuestion(FragmentActivity fa) {
        super(fa);

    }
    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemCount() {
        return  lista.size();
    }


    /**
     * Positions 0 to 7 have fragments in admin mode and 0 to 6 otherwise. Any other position, such
     * as 7 when admin is false, returns null.
     */
    public Fragment getFragment(int position)
    {
        if(admin)
        {
            switch (position)
            {
                // Admins get SeleccionUnica_Fragment at page 0, while other users get
                // SeleccionUnicaSimple_Fragment there; admins see that one at page 7 instead.
                case 0:return new SeleccionUnica_Fragment();
                case 1:return  new FalsoVerdadero_Fragment();
                case 2:return new SeleccionMultiple_Fragment();
                case 3:return new Asocie_Fragment();
                case 4:return new Order_Fragment();
                case 5:return new SeleccionUnicaFoto_Fragment();
                case 6:return new Audio_Fragment();
                case 7:return  new SeleccionUnicaSimple_Fragment();
            }
        }
        else{
            switch (position)
            {
                case 0:return new SeleccionUnicaSimple_Fragment();
                case 1:return new FalsoVerdadero_Fragment();
                case 2:return new SeleccionMultiple_Fragment();
                case 3:return new Asocie_Fragment();
                case 4:return new Order_Fragment();
                case 5:return new SeleccionUnicaFoto_Fragment();
                case 6:return new Audio_Fragment();
            }

        }
        return null;
    }
}
