/*
 * Shows two kinds of themed, non-cancelable dialogs through one shared instance: a help card for a
 * question type, and a viewer for an image that can be dragged and pinch-zoomed. Both build a
 * custom title, inflate a layout, color it from the theme in Manager and keep the dialog in
 * alertDialog. That field is also the guard: while it is showing, further show calls return, and
 * close cancels it. The viewer's touch listener drives the Matrix fields. mode switches between
 * NONE, DRAG and ZOOM as fingers go down and up, savedMatrix holds the state at the start of a
 * gesture, and each move rebuilds matrix from it. getDrawableType maps the same tipo codes that
 * showTypeQuestion labels.
 */
package com.renravex.questionizer.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Matrix.ScaleToFit;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

public class HelpTypeDialog {
    /**
     * Created eagerly. All callers share this object, its dialog and its gesture state.
     */
    private static HelpTypeDialog helpTypeDialog = new HelpTypeDialog();
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    private Context context;
    /**
     * View of the latest dialog. Each show call replaces it.
     */
    private View popupInputDialogView = null;


    /**
     * Variable que almacena el Zoom y el detalle de movimiento de la imagen cuando se muestra
     */
    private Matrix matrix = new Matrix();
    /**
     * Snapshot taken when a gesture starts. Each move copies it into matrix before adding the
     * offset or scale, so changes are measured from the gesture start rather than summed over
     * events.
     */
    private Matrix savedMatrix = new Matrix();

    // Definición de los modos de operación
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * NONE ignores moves, DRAG translates, and ZOOM scales about mid.
     */
    private int mode = NONE;

    // Variables para el manejo de puntos
    private PointF start = new PointF();
    /**
     * Midpoint of the two fingers when a zoom starts, used as the pivot for scaling.
     */
    private PointF mid = new PointF();

    /**
     * Finger distance when a zoom starts. Each zoom move scales by the current distance divided by
     * this value.
     */
    private float oldDist = 1f;
    private static final float MIN_ZOOM = 1f,MAX_ZOOM = 1f;

    /**
     * Indica si aún hay que ajustar la imagen a la vista en el primer toque
     */
    private boolean first = true;

    public static HelpTypeDialog getInstance() {
        return helpTypeDialog;
    }

    /**
     * Cancels only a dialog that is showing. Any exception from cancel is ignored.
     */
    public void close() {
        try {
            if (alertDialog != null) if (alertDialog.isShowing()) alertDialog.cancel();
        } catch (Exception e) {}
    }

    /**
     * tipo 0 and 7 share the same label and image. Any tipo outside 0 to 7 leaves the label as the
     * layout sets it and gets a null image.
     */
    public void showTypeQuestion(Context context, int tipo, int opcion) {
        // Showing is refused while any dialog from this instance is open, whether it is a help
        // card or the image viewer.
        if (alertDialog != null) if (alertDialog.isShowing()) return;
        this.context = context;
        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);
        TextView tv = new TextView(context);
        tv.setText(context.getResources().getString(R.string.type));
        // The title is on the secundario color in dark mode and on principal otherwise. The same
        // rule applies in showBigImage.
        if (Manager.getManager().getTema().isDark_mode()) {
            tv.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            tv.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        tv.setPadding(10, 10, 10, 10); // Set Padding
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Manager.getManager().getTema().getTexto());
        tv.setTextSize(20);
        alertDialogBuilder.setCustomTitle(tv);
        // Back and outside taps do not close the dialog. Only the button or close() does.
        alertDialogBuilder.setCancelable(false);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        popupInputDialogView = layoutInflaterAndroid.inflate(R.layout.popup_type_question, null);


        ImageView img_tipo = popupInputDialogView.findViewById(R.id.img_info);
        TextView tv_tipo = popupInputDialogView.findViewById(R.id.lb_info);
        tv_tipo.setTextColor(Manager.getManager().getTema().getTexto());
        img_tipo.setImageDrawable(getDrawableType(tipo));
        switch (tipo) {
            case 0:
            case 7:
                tv_tipo.setText(Questionizer.app.getString(R.string.single_choice));
                break;
            case 1:
                tv_tipo.setText(Questionizer.app.getString(R.string.true_false));
                break;
            case 2:
                tv_tipo.setText(Questionizer.app.getString(R.string.multiple_choice));
                break;
            case 3:
                tv_tipo.setText(Questionizer.app.getString(R.string.associate));
                break;
            case 4:
                tv_tipo.setText(Questionizer.app.getString(R.string.order));
                break;
            case 5:
                tv_tipo.setText(Questionizer.app.getString(R.string.single_image));
                break;
            case 6:
                tv_tipo.setText(Questionizer.app.getString(R.string.audio));
                break;
        }
        Button bt_aceptar = popupInputDialogView.findViewById(R.id.bt_aceptar);
        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            // mutate keeps the color filter from changing the background drawable that other
            // buttons may share. SRC mode paints the button with the theme color in place of its
            // own pixels.
            bt_aceptar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(),
                PorterDuff.Mode.SRC));
            bt_aceptar.setTextColor(Manager.getManager().getTema().getBotones());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_aceptar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(),
                PorterDuff.Mode.SRC));
            bt_aceptar.setTextColor(Manager.getManager().getTema().getTexto());
        }
        alertDialogBuilder.setView(popupInputDialogView);
        alertDialog = alertDialogBuilder.create();
        // The animation style is set on the window attributes before show, so it already applies
        // to the opening.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        bt_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });


    }


    /**
     * Returns a new drawable from the app's resources for tipo 0 to 7, and null for any other
     * value.
     */
    public Drawable getDrawableType(int tipo) {
        Drawable drawable = null;
        switch (tipo) {
            case 0:
            case 7:
                drawable = Questionizer.app.getDrawable(R.drawable.type0);
                break;
            case 1:
                drawable = Questionizer.app.getDrawable(R.drawable.type1);
                break;
            case 2:
                drawable = Questionizer.app.getDrawable(R.drawable.type2);
                break;
            case 3:
                drawable = Questionizer.app.getDrawable(R.drawable.type3);
                break;
            case 4:
                drawable = Questionizer.app.getDrawable(R.drawable.type4);
                break;
            case 5:
                drawable = Questionizer.app.getDrawable(R.drawable.type5);
                break;
            case 6:
                drawable = Questionizer.app.getDrawable(R.drawable.type6);
                break;

        }
        return drawable;
    }

    /**
     * Resets all gesture state first, so zoom and pan from an earlier viewing do not carry over to
     * this image.
     */
    public void showBigImage(Context context, ImageView img) {
        if (alertDialog != null) if (alertDialog.isShowing()) return;
        this.context = context;
        // Variable que almacena el Zoom y el detalle de movimiento de la imagen cuando se muestra
        matrix = new Matrix();
        savedMatrix = new Matrix();
        start = new PointF();
        mid = new PointF();
        oldDist = 1f;
        mode = NONE;

        first = true;

        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);
        TextView tv = new TextView(context);
        tv.setText(context.getResources().getString(R.string.pictures_viewer));
        if (Manager.getManager().getTema().isDark_mode()) {
            tv.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            tv.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        tv.setPadding(10, 10, 10, 10); // Set Padding
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Manager.getManager().getTema().getTexto());
        tv.setTextSize(20);
        alertDialogBuilder.setCustomTitle(tv);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
        popupInputDialogView = layoutInflaterAndroid.inflate(R.layout.popup_show_image, null);


        ImageView img_item = popupInputDialogView.findViewById(R.id.img_item);
        // The viewer shows the same Drawable object as the source ImageView. Zooming changes only
        // this view's matrix.
        img_item.setImageDrawable(img.getDrawable());

        Button bt_aceptar = popupInputDialogView.findViewById(R.id.bt_accept);
        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_aceptar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(),
                PorterDuff.Mode.SRC));
            bt_aceptar.setTextColor(Manager.getManager().getTema().getBotones());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_aceptar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(),
                PorterDuff.Mode.SRC));
            bt_aceptar.setTextColor(Manager.getManager().getTema().getTexto());
        }
        alertDialogBuilder.setView(popupInputDialogView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        bt_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });

        // Every touch is consumed (the listener returns true), so the view keeps receiving move
        // and up events for the gesture.
        img_item.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent rawEvent) {
                ImageView view = img_item;
                // With MATRIX scale type the view draws using setImageMatrix. Any other scale type
                // would ignore the matrix built below.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                float scale;

                // On the first touch, the image is fitted uniformly and centered, starting from
                // the layout's own placement. For example, a 1000x500 drawable in a 500x500 view
                // scales by 0.5 to 500x250 and shifts down 125.
                if (first) {
                    RectF drawableRect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(),
                        view.getDrawable().getIntrinsicHeight());
                    RectF viewRect = new RectF(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
                    matrix.setRectToRect(drawableRect, viewRect, ScaleToFit.CENTER);
                    first = false;
                }

                // Masking drops the pointer index bits, so a second finger arrives as
                // ACTION_POINTER_DOWN rather than an unknown code.
                switch (rawEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        savedMatrix.set(matrix);
                        start.set(rawEvent.getX(), rawEvent.getY());
                        mode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A distance of 5 or less keeps the current mode. ZOOM is entered only
                        // with a divisor above 5, which keeps the later scale ratio away from a
                        // near-zero divisor.
                        oldDist = spacing(rawEvent);
                        if (oldDist > 5f) {
                            savedMatrix.set(matrix);
                            midPoint(mid, rawEvent);
                            mode = ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    // Any finger lifting ends the gesture. A finger still down does nothing until
                    // all fingers lift and a new ACTION_DOWN starts a drag.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG) {
                            matrix.set(savedMatrix);
                            // Moves the image by the finger's offset from where the drag began.
                            matrix.postTranslate(rawEvent.getX() - start.x, rawEvent.getY() - start.y);
                        } else if (mode == ZOOM) {
                            float newDist = spacing(rawEvent);
                            if (newDist > 5f) {
                                matrix.set(savedMatrix);
                                // For example, fingers 100 apart at the start and 150 apart now
                                // give a scale of 1.5 about mid.
                                scale = (newDist / oldDist);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                        // Applied on every move. In mode NONE the matrix is unchanged.
                        img_item.setImageMatrix(matrix);
                        break;
                }

                return true;
            }
        });

    }

    /**
     * Distancia entre los dos primeros dedos que tocan la pantalla, usada para hacer el zoom
     */
    private float spacing(MotionEvent event) {
        // Needs at least two pointers. It is called only on ACTION_POINTER_DOWN and on moves in
        // ZOOM mode, and ZOOM ends when any finger lifts.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Determinar el punto medio entre los dos primeros dedos, para hacer el zoom centrado.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

}
