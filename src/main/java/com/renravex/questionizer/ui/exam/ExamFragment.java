/*
 * Shows the user's exams in a vertical RecyclerView inside the main activity. When the view is
 * created, the fragment registers itself with the main activity, links list scrolling to hiding
 * and showing the main activity's views, and enables a context menu on the list. update repaints
 * the background from the current theme and attaches the exam-list adapter that Manager holds.
 */
package com.renravex.questionizer.ui.exam;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ScrollListener_Recycler;

public class ExamFragment extends Fragment {

    private NavController navController;
    private View root;

    /**
     * Recycler list
     */

    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers this fragment with the main activity under index 0 before its view is
        // inflated.
        Manager.getManager().getMainActivity().setFragment(this, 0);
        root = inflater.inflate(R.layout.fragment_exam, container, false);

        setHasOptionsMenu(true);
        mRecyclerView = root.findViewById(R.id.recycler_tests);

        mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Scrolling the list hides or shows the main activity's views.
        mRecyclerView.setOnScrollListener(new ScrollListener_Recycler() {
            @Override
            public void onHide() {
                Manager.getManager().getMainActivity().hideViews();
            }

            @Override
            public void onShow() {
                Manager.getManager().getMainActivity().showViews();
            }

        });

        // Long-pressing list items opens a context menu for this fragment.
        registerForContextMenu(mRecyclerView);
        update();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navController = Navigation.findNavController(view);

    }

    /**
     * Posted to the main activity's UI thread, so it can be called from any thread; it uses root
     * and the RecyclerView and therefore needs onCreateView to have run.
     */
    public void update() {
        try {
            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(Manager.getManager().getTema().isDark_mode()==false){
                        root.setBackgroundColor(Color.WHITE);
                    }
                    root.setBackgroundColor(Manager.getManager().getTema().getFondo());
                    // The adapter is taken from Manager on each update, so the list shows
                    // Manager's current exams.
                    mAdapter = Manager.getManager().getListMyExams();
                    mRecyclerView.setAdapter(mAdapter);
                }
            });
        }catch (Exception ex){}
    }


}
