/*
 * Callbacks a list adapter exposes for swipe-to-dismiss and drag-to-reorder, plus a full refresh.
 */
package com.renravex.questionizer.objetos;

public interface ItemTouchHelperAdapter {
    void onItemDismiss(int position);
    boolean onItemMove(int fromPosition, int toPosition);
    void notifyDataSetChanged();
}
