/*
 * Receives Firebase push messages and shows the title and body of those carrying a notification
 * part, when the user's setting allows. Data-only messages are ignored.
 */
package com.renravex.questionizer;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The settings file is read on each message, and displayNotification checks the same flag
        // again through seguir, so both checks must pass.
        if (display() && remoteMessage.getNotification() != null){
            // A new instance rather than getNoti(); since the id is fixed, it still replaces a
            // notification posted by the shared instance.
            DisplayNotification display = new DisplayNotification();
            display.displayNotification(Questionizer.app.getApplicationContext(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Reads the same flag as DisplayNotification.seguir (the notification setting, index 2 of
     * tema.txt's first line) but defaults to false. Without a readable file, no push message is shown.
     */
    public boolean display(){
        boolean mostrar = false;

        File file = new File (Questionizer.app.getExternalFilesDir(null).getAbsolutePath() + "/tema.txt");
        try (FileInputStream f = new FileInputStream(file)) {

            InputStreamReader isr = new InputStreamReader(f);
            BufferedReader br = new BufferedReader(isr);
            String linea = br.readLine();
            if (linea != null){
                String[] data = linea.split(",");
                mostrar = Boolean.parseBoolean(data[2]);
            }

            br.close();
            isr.close();
        } catch (Exception e){

        }

        return mostrar;
    }

}
