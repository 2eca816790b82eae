/*
 * Drives drag-to-reorder for a RecyclerView through ItemTouchHelper. A long press starts a
 * vertical drag, and each time a row passes over another the two adapter positions go to the
 * adapter as a move; swiping is off. While a row is held, its card is tinted with the theme's
 * button color. When the row is released, the card goes back to its normal background and the
 * whole list is redrawn.
 */
package com.renravex.questionizer.objetos;

import android.graphics.Color;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;

public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;


    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // Only up and down drags are allowed; swipe flags of zero match isItemViewSwipeEnabled
        // returning false, so onSwiped is never reached.
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        final int swipeFlags = 0;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        // Returning true tells ItemTouchHelper the move was accepted, so the drag goes on from the
        // new position; the adapter has to move its own data to match.
        mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The tint is applied only for non-idle states, here a drag. ItemTouchHelper passes a null
        // holder on the idle call, and the colour reset happens in clearView instead. The item
        // layout must contain ic_cardview.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            CardView cardView =viewHolder.itemView.findViewById(R.id.ic_cardview);
            cardView.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The reset follows the theme: in dark mode getSecundario gives the dark grey, otherwise
        // the card is plain white.
        if (Manager.getManager().getTema().isDark_mode()){
            CardView cardView =viewHolder.itemView.findViewById(R.id.ic_cardview);
            cardView.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }else {
            CardView cardView =viewHolder.itemView.findViewById(R.id.ic_cardview);
            cardView.setCardBackgroundColor(Color.WHITE);
        }

        // Rebinds every row after the drop so each shows its final position.
        mAdapter.notifyDataSetChanged();
    }
}
