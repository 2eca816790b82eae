/*
 * Adapter that shows the questions of the exam being edited as numbered cards. Each card holds the
 * question text and a type icon that opens help for that type; type 0 questions also show a
 * category name and type 5 questions a decoded picture. onCreateViewHolder calls setMenu, so each
 * holder has Lottie edit and delete icons in its card toolbar, and onBindViewHolder attaches
 * listeners that act when those animations end. Edit hands the position to the screen returned by
 * Manager.getManager().getEditExam(), or shows an information popup for type 0. Delete asks for
 * confirmation, removes the question through removeQuestion, then saves getExamenActual() with
 * SaveLoadExams.
 */
package com.renravex.questionizer.objetos;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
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
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.ui.HelpTypeDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.util.ArrayList;

public class List_Questions extends RecyclerView.Adapter<List_Questions.ViewHolder> {

    /**
     * Caches each card's views; lottie_edit and lottie_delete stay null until setMenu runs.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private View rowView;
        private TextView txt_Titulo;
        private TextView txt_category;
        private TextView txt_number;
        private Toolbar menu;
        private LottieAnimationView lottie_edit;
        private LottieAnimationView lottie_delete;
        private ImageView typeQuestion;
        private CardView cv;
        private CardView cv_img;
        private ImageView img_question;

        /**
         * Inflates the card toolbar menu and styles its two Lottie icons. onBindViewHolder uses
         * both, so this must run once before the first bind.
         */
        public void setMenu() {

            menu.inflateMenu(R.menu.menu_questions);

            MenuItem edit = menu.getMenu().findItem(R.id.me_edit_question);
            // Each item's action view holds a view with the same id, so the lookup goes through
            // that item's action view to reach the right instance.
            lottie_edit = edit.getActionView().findViewById(R.id.watch_animation);
            lottie_edit.setAnimation(R.raw.edit);
            // The "**" key path matches every layer, so the filter recolors the whole animation
            // with getBotones(); the same key serves both icons.
            KeyPath colorKey = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_edit.addValueCallback(colorKey, LottieProperty.COLOR_FILTER, callback);
            // Starting on the last frame shows the finished icon until a tap plays it.
            lottie_edit.setProgress(1f);
            lottie_edit.setSpeed(Manager.getManager().getAnimation());
            lottie_edit.setRenderMode(RenderMode.SOFTWARE);


            MenuItem delete = menu.getMenu().findItem(R.id.me_delete_question);
            lottie_delete = delete.getActionView().findViewById(R.id.watch_animation);
            lottie_delete.setAnimation(R.raw.delete);
            // The delete icon gets its own callback object with the same color.
            LottieValueCallback<ColorFilter> callback_delete = new LottieValueCallback<>(
                    new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
            );
            lottie_delete.addValueCallback(colorKey, LottieProperty.COLOR_FILTER, callback_delete);
            lottie_delete.setProgress(1f);
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);
        }

        /**
         * Turns a menu title into icon plus text. Four leading spaces are added, the first is
         * replaced by a tinted icon with 60x60 bounds, and the whole string is colored with
         * getTexto(). For the title "Edit" the string is "    Edit", the color span covers 0 to 8
         * and the image span 0 to 1.
         */
        private void menuIconWithText(MenuItem r) {

            Drawable drawable = r.getIcon();
            drawable.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            drawable.setBounds(0, 0, 60, 60);
            SpannableString sb = new SpannableString("    " + r.getTitle());
            sb.setSpan(new ForegroundColorSpan(Manager.getManager().getTema().getTexto()), 0, r.getTitle().length() + 4, 0);
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            r.setTitle(sb);
        }

        public ViewHolder(View v) {
            super(v);
            rowView = v;

            cv = v.findViewById(R.id.ic_cardview);
            cv_img = v.findViewById(R.id.cv_img);
            txt_Titulo = v.findViewById(R.id.txt_question);
            txt_category = v.findViewById(R.id.txt_category);
            typeQuestion = v.findViewById(R.id.img_type_question);
            img_question = v.findViewById(R.id.img_question);
            txt_number = v.findViewById(R.id.txt_number);
            menu = v.findViewById(R.id.card_toolbar);
        }

    }

    private ArrayList<Question> lista = new ArrayList<>();

    /**
     * Keeps the given list by reference, so the adapter and the caller share the same question
     * list.
     */
    public List_Questions(ArrayList<Question> list) {

        this.lista = list;
    }

    /**
     * Devolver una pregunta
     */
    public Question getQuestion(int index) {

        // Throws IndexOutOfBoundsException for an index outside the list.
        return this.lista.get(index);
    }

    /**
     * Devolver la lista.
     */
    public ArrayList<Question> getLista() {

        return this.lista;
    }

    /**
     * Añadir una pregunta.
     */
    public void addQuestion(Question valor) {

        lista.add(valor);
        // The new item sits at the last index: when the list grows from 3 to 4, index 3 is
        // reported as inserted.
        notifyItemInserted(lista.size() - 1);
    }

    /**
     * Remover una pregunta.
     */
    public void removeQuestion(final int position) {

        // An out-of-range position throws in remove before any notification, and the exception is
        // ignored, so neither the list nor the screen changes.
        try {
            lista.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from position onward so their "n." numbers shift down after the
            // removal.
            notifyItemRangeChanged(position, lista.size());
            // showViews() on the editing screen runs after every removal that succeeds.
            Manager.getManager().getEditExam().showViews();
        } catch (Exception ex) {

        }
    }

    /**
     * Remover todos los elementos de una lista.
     */
    public void removeAll() {

        // A fresh list replaces the old one, so a list given to the constructor or to setLista
        // keeps its items.
        lista = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Establecer la lista.
     */
    public void setLista(ArrayList<Question> lista) {

        this.lista = lista;
        notifyDataSetChanged();
    }

    @Override
    public List_Questions.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_question, parent, false);

        ViewHolder vh = new ViewHolder(v);
        // Menu setup happens once per holder here, because binding uses the Lottie fields it
        // creates, and inflating on every bind would add the menu items again.
        vh.setMenu();

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Any exception during binding is caught at the end and ignored, so a failing row keeps
        // whatever was applied before the error.
        try {

            // Recycled holders still carry listeners from earlier binds. Removing them first keeps
            // one tap from also firing edit or delete for an older position.
            holder.lottie_edit.removeAllAnimatorListeners();
            holder.lottie_delete.removeAllAnimatorListeners();

            // Type 5 entries are SingleChoiceImage instances whose getImage() is Base64 text. It
            // is decoded to bytes, then to a Bitmap shown center-cropped; other types hide the
            // image card.
            if (lista.get(position).getType() == 5) {

                holder.cv_img.setVisibility(View.VISIBLE);

                byte[] decodedString = Base64.decode(((SingleChoiceImage) lista.get(position)).getImage(), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                holder.img_question.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.img_question.setImageBitmap(bitmap);
            } else {
                holder.cv_img.setVisibility(View.GONE);
            }
            // Type 0 entries are cast to UniqueSelection, and their category value is looked up in
            // the current exam to show its name. INVISIBLE, unlike GONE, keeps the label's space,
            // so cards of other types keep the same layout.
            if (lista.get(position).getType() == 0) {
                holder.txt_category.setVisibility(View.VISIBLE);
                holder.txt_category.setText(Manager.getManager().getExamenActual().getCategory(((UniqueSelection) lista.get(position)).getCategory()).getNombre());
                holder.txt_category.setTextColor(Manager.getManager().getTema().getTexto());
            } else {
                holder.txt_category.setVisibility(View.INVISIBLE);
            }


            holder.txt_Titulo.setMaxLines(100);

            if (Manager.getManager().getTema().isDark_mode()) {

                // mutate() gives this card its own background state, so the SRC filter, which
                // replaces the color with getSecundario() or white, does not reach other cards
                // sharing the drawable.
                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            } else {

                holder.cv.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC));
            }

            holder.typeQuestion.setImageDrawable(HelpTypeDialog.getInstance().getDrawableType(lista.get(position).getType()));

            holder.typeQuestion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HelpTypeDialog.getInstance().showTypeQuestion(Manager.getManager().getEditExam(), lista.get(position).getType(), 0);
                }
            });

            holder.txt_Titulo.setTextColor(Manager.getManager().getTema().getTexto());
            holder.txt_number.setTextColor(Manager.getManager().getTema().getTexto());
            // Numbers are 1-based: position 0 shows "1.".
            holder.txt_number.setText((position + 1) + ".");
            holder.txt_Titulo.setText(lista.get(position).getQuestion());

            // getIcon() can be null for an item without an icon, hence the checks. Each icon is
            // mutated before tinting so the change stays with this menu.
            Drawable icon = holder.menu.getMenu().findItem(R.id.me_edit_question).getIcon();

            if (icon != null) {
                icon.mutate();
                icon.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            Drawable icon_delete = holder.menu.getMenu().findItem(R.id.me_delete_question).getIcon();

            if (icon_delete != null) {
                icon_delete.mutate();
                icon_delete.setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            }

            holder.lottie_edit.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // When isButtonAccess() is true, every type goes straight to editing.
                    // Otherwise type 0 questions get an information popup whose two buttons both
                    // read accept, and other types go to editing.
                    if (Questionizer.app.isButtonAccess()) {
                        Manager.getManager().getEditExam().setEdit(position);
                    } else {
                        if (lista.get(position).getType() == 0) {
                            final Context wrapper = Manager.getManager().getEditExam();
                            final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            String title = wrapper.getResources().getString(R.string.information);
                            String message = wrapper.getResources().getString(R.string.single_choice_edit);
                            String btnTrue = wrapper.getResources().getString(R.string.accept);
                            String btnFalse = wrapper.getResources().getString(R.string.accept);
                            Integer animation_popup = R.raw.info;

                            popup.showMessage(wrapper, title, message, animation_popup, btnTrue, btnFalse);

                            popup.buttonAccept(false);
                        } else {
                            Manager.getManager().getEditExam().setEdit(position);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            holder.lottie_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.lottie_edit.playAnimation();
                }
            });

            holder.lottie_delete.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The confirmation popup is shown on the editing screen's Context.
                    final Context wrapper = Manager.getManager().getEditExam();
                    final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    String title = wrapper.getResources().getString(R.string.delete_question);
                    String message = wrapper.getResources().getString(R.string.sure_delete_question);
                    String btnTrue = wrapper.getResources().getString(R.string.yes);
                    String btnFalse = wrapper.getResources().getString(R.string.no);
                    Integer animation_popup = R.raw.delete;

                    popup.showMessage(wrapper, title, message, animation_popup, btnTrue, btnFalse);

                    // On the popup's click, the question at the position captured by this bind is
                    // removed, and only then is the current exam saved with the flag true.
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.close();
                            removeQuestion(position);
                            SaveLoadExams slexam = new SaveLoadExams();
                            slexam.saveExamen(Manager.getManager().getExamenActual(), true);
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
                    holder.lottie_delete.playAnimation();
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {

        return lista.size();
    }
}
