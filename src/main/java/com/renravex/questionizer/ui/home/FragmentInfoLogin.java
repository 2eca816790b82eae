package com.renravex.questionizer.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.objetos.InfoLogIn;

/**
 * Page of the login carousel that shows the image and description of one InfoLogIn.
 */
public class FragmentInfoLogin extends Fragment {

    private ViewGroup rootView;
    private ImageView img;
    private TextView description;
    private InfoLogIn data;

    public FragmentInfoLogin() { }

    /**
     * data is kept only in a field. The instance is retained, so a rotation keeps it with its data;
     * one rebuilt through the empty constructor after the process was killed has no data.
     */
    public FragmentInfoLogin(InfoLogIn data) {
        this.data = data;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get a reference to the root view of the fragment's layout
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_info_login, container, false);
        img = rootView.findViewById(R.id.img_dato);
        description = rootView.findViewById(R.id.txt_description);
        // The text colour is set before the null check so it follows the theme even when there is
        // no data.
        description.setTextColor(Manager.getManager().getTema().getTexto());
        // With null data the image and the text keep their layout defaults.
        if (data != null) {
            img.setImageBitmap(data.getBitmap());
            description.setText(data.getDescription());
        }

        // Return the fragment's view
        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
