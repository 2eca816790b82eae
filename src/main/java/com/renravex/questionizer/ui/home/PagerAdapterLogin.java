/*
 * Supplies a ViewPager2 with one FragmentInfoLogin page per InfoLogIn item in the list given to
 * setLista. Both the page count and each page's data come from that list, so setLista must run
 * before the pager asks for items.
 */
package com.renravex.questionizer.ui.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.renravex.questionizer.objetos.InfoLogIn;

import java.util.ArrayList;

public class PagerAdapterLogin extends FragmentStateAdapter {

    private ArrayList<InfoLogIn> lista;

    public void setLista(ArrayList<InfoLogIn> lista) {
        this.lista = lista;
    }

    public PagerAdapterLogin(@NonNull FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public Fragment getFragment(int position) {
        return new FragmentInfoLogin(lista.get(position));
    }

}
