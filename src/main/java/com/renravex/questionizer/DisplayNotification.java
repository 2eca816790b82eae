/*
 * Shows and cancels one app notification whose fixed id makes each new post replace the previous
 * one. A shared instance is created when the class loads and returned by getNoti, and the manager
 * and last built notification are kept in fields. displayNotification first checks the user's
 * setting through seguir. It then builds the notification, and on Android O and later registers a
 * high-importance channel before posting. Every method swallows its exceptions, so callers never
 * see a failure.
 */
package com.renravex.questionizer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class DisplayNotification {
    /**
     * Fixed id used by both notify and cancel, so a new post replaces the shown notification
     * instead of adding a second one.
     */
    private int idNotificacion = 13245676;
    private String channelId = "channel-01";
    private String channelName = "Channel_Q_RACA";
    private NotificationManager notificationManager;
    private Notification notification;
    private static DisplayNotification noti;

    static {
        // Eager instance built at class load; the constructor stays public, so other instances can
        // still be made, as MessagingService does.
        noti = new DisplayNotification();
    }

    public static DisplayNotification getNoti() {
        return noti;
    }

    public void displayNotification(Context c, String titulo, String mensaje){
        try {
            if (seguir(c)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notification = new Notification.Builder(c, channelId)
                            .setSmallIcon(R.drawable.logo)
                            .setContentTitle(titulo)
                            .setContentText(mensaje)
                            .setOnlyAlertOnce(true)
                            .setOngoing(false)
                            .build();

                    notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
                    // Registering a channel id that already exists does not duplicate it, so this
                    // can run on every display.
                    NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationManager.notify(idNotificacion, notification);

                } else {
                    // Before Android O the builder takes no channel id.
                    notification = new Notification.Builder(c)
                            .setSmallIcon(R.drawable.logo)
                            .setContentTitle(titulo)
                            .setContentText(mensaje)
                            .setOnlyAlertOnce(true)
                            .setOngoing(false)
                            .build();

                    notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
                    notificationManager.notify(idNotificacion, notification);
                }
            }
        } catch (Exception e){

        }
    }

    /**
     * Returns the notification setting, the third comma-separated field of the first line of
     * tema.txt, as a boolean. It defaults to true, so a missing or empty file, or a line with fewer
     * than three fields, leaves notifications on. parseBoolean treats anything other than "true" (any
     * case) as false.
     */
    public boolean seguir(Context c){
        boolean mostrar = true;

        // Same file that MessagingService.display reads, in the app's external files directory.
        File file = new File (c.getExternalFilesDir(null).getAbsolutePath() + "/tema.txt");
        try (FileInputStream f = new FileInputStream(file)) {

            InputStreamReader isr = new InputStreamReader(f);
            BufferedReader br = new BufferedReader(isr);
            String linea = br.readLine();
            if (linea != null){
                String[] data = linea.split(",");
                // Example: a first line "a,b,true" gives true and "a,b,no" gives false.
                mostrar = Boolean.parseBoolean(data[2]);
            }

            br.close();
            isr.close();
        } catch (Exception e){

        }

        return mostrar;
    }

    public void cancelNotification(Context c){
        try {
            notificationManager = (NotificationManager) c.getSystemService(c.NOTIFICATION_SERVICE);
            // Cancels by the fixed id, so it removes whatever was last posted with it by any
            // instance.
            notificationManager.cancel(idNotificacion);
        } catch (Exception e){

        }
    }

}
