/*
 * Turns each broadcast it receives into a local app broadcast that carries whether a network is
 * connected, and shows a blocking "no connection" dialog on request. onReceive checks the active
 * network through ConnectivityManager and sends the result as a boolean extra under
 * NETWORK_AVAILABLE_ACTION through LocalBroadcastManager, so the rest of the app listens locally.
 * showAlert and cancel share the alertDialog field through the singleton. showAlert builds a
 * dialog only when none is stored, and cancel dismisses the dialog and clears the field so the
 * next showAlert builds a new one.
 */
package com.renravex.questionizer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

public class Internet_Connection extends BroadcastReceiver {
    /**
     * Shared instance that holds the dialog state. onReceive keeps no state of its own.
     */
    private static Internet_Connection internet_connection = new Internet_Connection();
    /**
     * Listeners match this action and read IS_NETWORK_AVAILABLE as a boolean extra.
     */
    public static final String NETWORK_AVAILABLE_ACTION = "com.renravex.questionizer.NetworkAvailable";
    public static final String IS_NETWORK_AVAILABLE = "isNetworkAvailable";
    private AlertDialog alertDialog;
    private AlertDialog.Builder alertDialogBuilder;


    public static Internet_Connection getInstance() {
        return internet_connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent networkStateIntent = new Intent(NETWORK_AVAILABLE_ACTION);
        networkStateIntent.putExtra(IS_NETWORK_AVAILABLE, isConnectedToInternet(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(networkStateIntent);
    }

    /**
     * Returns false for a null context, no active network, a network that is not connected, or any
     * exception during the check.
     */
    private boolean isConnectedToInternet(Context context) {
        boolean isAvailable = false;
        try {
            if (context != null) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    isAvailable = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isAvailable;
    }

    public void showAlert(Context context) {

        if (context == null) return;
        // A non-null field means a dialog was built and not yet cleared by cancel, even if it is
        // no longer showing, so showAlert does nothing.
        if (alertDialog != null) return;
        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);
        alertDialogBuilder.setCancelable(false);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);

        View popupInputDialogView = layoutInflaterAndroid.inflate(R.layout.connection_problem, null);
        ImageView img = popupInputDialogView.findViewById(R.id.img_wifi);
        // mutate keeps the tint off other uses of this drawable. SRC_ATOP recolors only the
        // drawable's opaque pixels.
        img.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
        // The image in the layout must be an AnimationDrawable, or this cast throws.
        AnimationDrawable frameAnimation = (AnimationDrawable) img.getDrawable();
        frameAnimation.start();

        TextView tv_conexion = popupInputDialogView.findViewById(R.id.lb_connection);
        tv_conexion.setTextColor(Manager.getManager().getTema().getTexto());
        tv_conexion.setText(Questionizer.app.getString(R.string.error_internet_conection));

        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
        }
        alertDialogBuilder.setView(popupInputDialogView);
        alertDialog = alertDialogBuilder.create();
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        // Places the dialog window as an application panel.
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
        alertDialog.show();


    }

    /**
     * The field must be cleared here because showAlert checks for null, not isShowing.
     */
    public void cancel() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }
}
