/*
 * Calls onHide once the list moves more than 20 pixels down while controls show, and onShow after
 * more than 20 up while hidden. Only movement toward a change accumulates, and the check runs
 * before adding. Example: dy 15 then 10 gives 25, so the next call hides and resets to zero.
 */
package com.renravex.questionizer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollListener_Recycler extends RecyclerView.OnScrollListener {

    private static final int HIDE_THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    public abstract void onHide();
    public abstract void onShow();

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if ((scrolledDistance > HIDE_THRESHOLD) && controlsVisible) {
            onHide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if ((scrolledDistance < -HIDE_THRESHOLD) && !controlsVisible) {
            onShow();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }
}
