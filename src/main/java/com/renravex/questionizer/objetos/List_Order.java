/*
 * Adapter that lists ValorAsocie entries as numbered cards, colored on every bind from the theme
 * returned by Manager.getManager().getTema(), with an optional delete icon and an optional image
 * per row. onCreateViewHolder calls setMenu, so each holder owns its Lottie delete icon before
 * onBindViewHolder wires it up. Tapping the icon plays the animation, its end opens a confirmation
 * popup, and the popup's click listener removes that row. Rows are reordered through move or
 * through the ItemTouchHelperAdapter methods onItemMove and onItemDismiss. All of them edit the
 * same lista that getLista returns and setLista replaces.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;
import java.util.Collections;

public class List_Order extends RecyclerView.Adapter<List_Order.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Caches the row's views once, so binding does not search the layout again; lottie_delete
     * stays null until setMenu runs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {


        private View rowView;
        private TextView txt_dato;
        private ImageView img_igual;
        private CardView cv;
        private Toolbar toolbar;
        private LottieAnimationView lottie_delete;

        public ViewHolder(View v) {
            super(v);
            rowView = v;

            txt_dato = v.findViewById(R.id.txt_dato);
            toolbar = v.findViewById(R.id.card_toolbar);
            cv = v.findViewById(R.id.ic_cardview);
            img_igual = v.findViewById(R.id.img_igual);
        }

        /**
         * Builds the toolbar's delete action and must run before the first bind, because
         * onBindViewHolder uses lottie_delete; the popup style is picked from isDark_mode() before
         * the menu is inflated.
         */
        public void setMenu(){

            if (Manager.getManager().getTema().isDark_mode()) {
                toolbar.setPopupTheme(R.style.MenuItemBlack);
            } else {
                toolbar.setPopupTheme(R.style.MenuItemWhite);
            }

            toolbar.inflateMenu(R.menu.menu_remove_temp);

            MenuItem deleteItem = toolbar.getMenu().findItem(R.id.delete_temp);

            // The Lottie view lives in the delete item's action view, not in the row layout
            // itself.
            lottie_delete = deleteItem.getActionView().findViewById(R.id.watch_animation);
            lottie_delete.setAnimation(R.raw.delete);
            // The "**" key path matches every layer, so the SRC filter paints the whole animation
            // in the getBotones() color.
            KeyPath colorKey = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_delete.addValueCallback(colorKey, LottieProperty.COLOR_FILTER,callback);
            // Starting on the last frame shows the finished icon at rest until a tap plays the
            // animation.
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);
        }

    }

    /**
     * Backing list. removeAll and setLista replace it instead of clearing it, so a list taken
     * earlier with getLista can differ from the one the adapter now shows.
     */
    private ArrayList<ValorAsocie> lista = new ArrayList<>();

    /**
     * When true and the theme is in dark mode, the row and card background colors are swapped; it
     * has no effect in light mode.
     */
    private boolean dark = false;
    /**
     * showDelete toggles the card toolbar and showImage toggles img_igual; both are read only
     * during binding, and the setters do not notify, so a change shows once rows are bound again.
     */
    private boolean showDelete = true;
    private boolean showImage = false;

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public boolean isShowImage() {
        return showImage;
    }

    public void setShowImage(boolean showImage) {
        this.showImage = showImage;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Moves the item at from to just before the item that was at to. With [A,B,C,D], move(0,3)
     * gives [B,C,A,D], because removing A first shifts D to index 2. move(3,1) gives [A,D,B,C].
     */
    public void move(int from, int to) {
        ValorAsocie item = lista.get(from);
        lista.remove(from);

        // A target after the source is used minus one, because the removal above has already
        // shifted the later items left.
        if (to <= from) {
            lista.add(to, item);
        } else {
            lista.add(to - 1, item);
        }

        // A full refresh rebinds every row, so the "n." prefixes follow the new order.
        notifyDataSetChanged();
    }

    /**
     * Devolver la lista.
     */
    public ArrayList<ValorAsocie> getLista() {
        // Returns the live list, not a copy; edits made through it reach the screen only after a
        // notify call.
        return this.lista;
    }

    /**
     * Añadir un registro.
     */
    public void add(ValorAsocie valor) {

        lista.add(valor);
        notifyDataSetChanged();
    }

    /**
     * Remover un registro.
     */
    public void remove(final int position) {

        lista.remove(position);
        // The range change rebinds the rows from position onward so their numbers shift: removing
        // the second of five rows turns the labels 3., 4., 5. into 2., 3., 4.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, this.getItemCount());
    }

    /**
     * Remover todos los elementos de una lista.
     */
    public void removeAll() {

        // A new empty list is assigned instead of clearing the old one, so a list handed in
        // through setLista keeps its contents.
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Establecer la lista.
     */
    public void setLista(ArrayList<ValorAsocie> lista) {

        // Keeps the caller's list by reference; later changes the caller makes to it appear after
        // the next notify.
        this.lista = lista;
        notifyDataSetChanged();
    }

    @Override
    public List_Order.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // setMenu runs here, once per holder, because binding needs lottie_delete to exist, and
        // inflating on every bind would add the menu items again.
        vh.setMenu();

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Any exception in this block is caught and ignored, so a failing row keeps whatever was
        // applied before the error.
        try {
            // Holders are recycled, so listeners from an earlier bind are dropped first. Without
            // this, one animation end would run every old listener and open a popup for each past
            // position.
            holder.lottie_delete.removeAllAnimatorListeners();

            // Dark mode puts getPrincipal() behind the row and getSecundario() on the card,
            // swapped when dark is set; light mode uses getFondo() and a white card.
            if (Manager.getManager().getTema().isDark_mode()) {
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

                if (dark) {
                    holder.rowView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                    holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
            } else {
                holder.rowView.setBackgroundColor(Manager.getManager().getTema().getFondo());
                holder.cv.setCardBackgroundColor(Color.WHITE);
            }

            holder.txt_dato.setTextColor(Manager.getManager().getTema().getTexto());
            // Numbers are 1-based: position 2 with the value "Paris" shows "3.  Paris".
            holder.txt_dato.setText((position + 1) + ".  " + lista.get(position).getValor());

            // Type 0 and type 1 entries override the themed card color with getCorrecto() or
            // getIncorrecto(); entries of any other type keep the theme color set above.
            if (lista.get(position).getType() == 0) {
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getCorrecto());
            } else if (lista.get(position).getType() == 1) {
                holder.cv.setCardBackgroundColor(Manager.getManager().getTema().getIncorrecto());
            }

            holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The popup is built on the Context returned by getAddQuestion(), not on the
                    // RecyclerView's own context.
                    final Context wrapper = Manager.getManager().getAddQuestion();
                    final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    String title = wrapper.getResources().getString(R.string.delete_answer);
                    String message = wrapper.getResources().getString(R.string.sure_delete_answer);
                    String btnTrue = wrapper.getResources().getString(R.string.yes);
                    String btnFalse = wrapper.getResources().getString(R.string.no);
                    Integer animation_popup = R.raw.delete;

                    popup.showMessage(wrapper, title, message, animation_popup, btnTrue,btnFalse);

                    // When the popup's click fires, the popup closes, the entry at the position
                    // captured by this bind is removed, and every row is rebound so the numbering
                    // is updated.
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.close();
                            lista.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap only plays the animation; the confirmation appears when the animation
                    // ends.
                    holder.lottie_delete.playAnimation();
                }
            });

            if (showDelete == false) {
                holder.toolbar.setVisibility(View.GONE);
            } else {
                holder.toolbar.setVisibility(View.VISIBLE);
            }

            // mutate() gives this row its own drawable state, so tinting it does not recolor the
            // same image resource shown in other rows.
            holder.img_igual.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            if (showImage == false) {
                holder.img_igual.setVisibility(View.GONE);
            } else {
                holder.img_igual.setVisibility(View.VISIBLE);
            }

        }catch (Exception ex){}
    }

    @Override
    public int getItemCount() {

        return lista.size();
    }

    @Override
    public void onItemDismiss(int position) {
        // Only the removed row is notified, unlike remove, which also rebinds the rows after it.
        lista.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Adjacent swaps carry the item to exactly toPosition: onItemMove(0,2) on [A,B,C,D] gives
        // [B,A,C,D], then [B,C,A,D]. Unlike move, the target index is not adjusted.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(lista, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(lista, i, i - 1);
            }
        }
        // Animates a single move without rebinding the other rows; true reports that the move was
        // applied.
        notifyItemMoved(fromPosition, toPosition);
        return true;

    }
}
