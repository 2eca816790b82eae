/*
 * Shows a themed, non-cancelable alert from one shared instance, with a looping Lottie animation
 * as the icon, tinted in the theme's text colour. showMessage builds the views on the calling
 * thread and then posts creation and showing to the activity's UI thread. The flags showPending
 * and cancelPending, read and written under the instance lock, cover the gap between those two
 * steps. During that gap a second showMessage returns early, and close() records a cancellation
 * that the posted step honours by not creating the dialog. The chainable setters work on the views
 * from the latest showMessage, so they must be called after it.
 */
package com.renravex.questionizer.ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.R;

public class PopupDialogLottie {
    /**
     * Every caller shares this one instance and its view fields.
     */
    private static PopupDialogLottie popupDialog = new PopupDialogLottie();
    private View popupInputDialogView;
    private Button bt_ok,bt_cancel;
    private LottieAnimationView lottie_icon;
    private TextView lb_Texto;
    private ProgressBar progressBar;
    private TextView title;
    private Context context;

    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * True from the moment showMessage accepts a request until its UI-thread step starts or the
     * build throws. It is only read or written while holding the lock on this instance.
     */
    private boolean showPending;
    /**
     * Set by close() only while a show is pending, and cleared by the UI-thread step that acts on
     * it.
     */
    private boolean cancelPending;

    public static PopupDialogLottie getInstance(){
        return popupDialog;
    }

    public void setContext(Context context){
        this.context=context;
    }

    /**
     * Cancels a dialog that is showing or about to be shown, and any exception is ignored, so
     * calling this with nothing open does nothing.
     */
    public void close(){
        try {
            // This uses the same monitor as showMessage and the posted runnable, so checking the
            // flag and setting it cannot interleave. For example, if close() runs after
            // showMessage but before the runnable, cancelPending becomes true, the runnable
            // returns early, and no dialog is shown.
            synchronized (this) {
                if (showPending) {
                    cancelPending = true;
                    return;
                }
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.cancel();
            }
        }catch (Exception e){}
    }


    /**
     * These setters dereference view fields that are null until showMessage has built the views at
     * least once.
     */
    public PopupDialogLottie buttonAccept(boolean visible){
        if(visible) {
            bt_ok.setVisibility(View.VISIBLE);
        }
        else {
            bt_ok.setVisibility(View.GONE);
        }
        return this;

    }

    public PopupDialogLottie progressBar(boolean visible){
        if(visible) {
            progressBar.setVisibility(View.VISIBLE);
        }
        else progressBar.setVisibility(View.GONE);
        return this;
    }

    /**
     * op is measured against a max of 100, so 25 fills a quarter of the bar once progressBar(true)
     * has shown it.
     */
    public PopupDialogLottie setProgress(int op){
        progressBar.setProgress(op);
        return this;
    }

    public PopupDialogLottie buttonCancel(boolean visible){
        if(visible) {
            bt_cancel.setVisibility(View.VISIBLE);
        }
        else bt_cancel.setVisibility(View.GONE);
        return this;
    }


    public PopupDialogLottie messageLabel(boolean visible){
        if(visible) {
            lb_Texto.setVisibility(View.VISIBLE);
        }
        else lb_Texto.setVisibility(View.GONE);
        return this;
    }

    /**
     * This replaces the default listener that cancels the dialog, so the new listener must call
     * close() itself if the popup should go away.
     */
    public PopupDialogLottie setOnClickListener(View.OnClickListener onClickListener){
        bt_ok.setOnClickListener(onClickListener);
        return this;
    }
    public PopupDialogLottie setCancelOnClickListener(View.OnClickListener onClickListener){
        bt_cancel.setOnClickListener(onClickListener);
        return this;
    }

    public LottieAnimationView getIcon(){
        return lottie_icon;
    }

    /**
     * drawable is a raw animation resource id passed to setAnimation. If a dialog is already
     * showing or about to be shown, this returns immediately and ignores every argument. context must be an
     * AppCompatActivity. Any exception, including a failed cast, is swallowed and then no dialog
     * appears.
     */
    public PopupDialogLottie showMessage(Context context, String titulo, String message, int drawable, String button1, String button2) {
        try {
            synchronized (this) {
                if (showPending || (alertDialog != null && alertDialog.isShowing())) {
                    return popupDialog;
                }
                // Each accepted request starts with no cancellation recorded.
                showPending = true;
                cancelPending = false;
            }
            this.context=context;
            alertDialogBuilder = new AlertDialog.Builder(context,R.style.alert_dialog);


            title= new TextView(context);
            title.setText(titulo);
            title.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            title.setPadding(10,10,10,10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Manager.getManager().getTema().getTexto());
            title.setTextSize(20);

            alertDialogBuilder.setCustomTitle(title);
            alertDialogBuilder.setCancelable(false);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            popupInputDialogView = layoutInflater.inflate(R.layout.popup_dialog_lottie, null);

            lottie_icon=popupInputDialogView.findViewById(R.id.img_info);
            lottie_icon.setAnimation(drawable);
            // The "**" key path matches every layer, and the SRC colour filter draws each layer in
            // the theme's text colour.
            KeyPath keyPath = new KeyPath("**");
            LottieValueCallback<ColorFilter> valueCallback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC));
            lottie_icon.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, valueCallback);
            lottie_icon.setProgress(1f);
            lottie_icon.setSpeed(1f);
            lottie_icon.setRenderMode(RenderMode.SOFTWARE);
            // With an infinite repeat count the animation keeps looping while the popup is open.
            lottie_icon.setRepeatCount(LottieDrawable.INFINITE);
            lottie_icon.playAnimation();
            lb_Texto=popupInputDialogView.findViewById(R.id.lb_info);
            lb_Texto.setTextColor(Manager.getManager().getTema().getTexto());
            lb_Texto.setText(message);
            lb_Texto.setClickable(false);
            progressBar = popupInputDialogView.findViewById(R.id.progress_data);
            progressBar.setMax(100);
            progressBar.setProgress(0);

            bt_ok=popupInputDialogView.findViewById(R.id.bt_aceptar);
            bt_ok.setText(button1);

            bt_cancel=popupInputDialogView.findViewById(R.id.bt_cancel);
            bt_cancel.setText(button2);

            // These default listeners only cancel the dialog. setOnClickListener and
            // setCancelOnClickListener replace them.
            bt_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.cancel();
                }
            });

            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getBackgroundPopup());
            bt_cancel.setTextColor(Manager.getManager().getTema().getTextBotones());
            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBackgroundBotonesPopup(), PorterDuff.Mode.SRC));
            bt_ok.setTextColor(Manager.getManager().getTema().getTextBotones());
            bt_ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBackgroundBotonesPopup(), PorterDuff.Mode.SRC));

            progressBar.setVisibility(View.GONE);
            alertDialogBuilder.setView(popupInputDialogView);
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        synchronized (PopupDialogLottie.this) {
                            // showPending is cleared first, so from here on the guard in
                            // showMessage relies on alertDialog.isShowing().
                            showPending = false;
                            // A close() made during the pending gap is used up here, and no dialog
                            // is created for this request.
                            if (cancelPending) {
                                cancelPending = false;
                                return;
                            }
                        }
                        // alertDialog is assigned only when this runnable runs. Until then,
                        // showPending lets close() and the guard account for this dialog.
                        alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    // An exception while creating or showing is swallowed, and because showPending
                    // was already cleared, a later showMessage can still try again.
                    alertDialog.show();
                        }
                    catch (Exception e){

                        }
                }
            });
        }catch (Exception e){
            // The build failed before the UI-thread step was posted, so the pending flag is
            // cleared here. Otherwise every later showMessage and close() would keep treating a
            // show as pending.
            synchronized (this) {
                showPending = false;
            }
        }

        return this;
    }

}
