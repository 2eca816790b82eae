package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.renravex.questionizer.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;

public class BackgroundJobsTest extends ServerAppTest {

    /** A notification message as Firebase Messaging hands it to the app's service. */
    static RemoteMessage notification(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        return new RemoteMessage(bundle);
    }

    /** A push notification is posted while the notifications switch is on, and not once it is off. */
    @Test
    public void pushNotificationFollowsTheNotificationsSwitch() {
        Activity main = ToolsTabTest.openTools(startSignedIn("lou@example.com"));
        waitFor(() -> ToolsTabTest.tema().equals("false,true,true,0,0,false,false"));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        MessagingService service = Robolectric.setupService(MessagingService.class);

        service.onMessageReceived(notification("New exam", "Math 2 is on the server"));
        assertEquals(1, notifications.size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("New exam", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Math 2 is on the server", shown.extras.getString(Notification.EXTRA_TEXT));
        // A message with data only shows nothing.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        assertEquals(1, notifications.size());

        manager.cancelAll();
        click(main.findViewById(R.id.notifications));
        waitFor(() -> ToolsTabTest.tema().equals("false,true,false,0,0,false,false"));
        service.onMessageReceived(notification("Another", "Not shown"));
        assertEquals(0, notifications.size());
    }

    /**
     * First run: the welcome exam the server holds is downloaded (its downloads counted) and the consent
     * check runs through its stand-in (ads not personalised); bienvenida.txt keeps it from running again.
     */
    @Test
    public void welcomeExamIsDownloadedOnceAtFirstRun() throws Exception {
        put("examenes/-M7T9EYDZnCGAVnaHyNv/name", "en_Welcome");
        put("examenes/-M7T9EYDZnCGAVnaHyNv/user", "team@example.com");
        put("examenes/-M7T9EYDZnCGAVnaHyNv/downloads", 4);
        put("examenes/-M7T9EYDZnCGAVnaHyNv/views", 0);
        upload("Examenes/en_Welcome_examen.txt", "30*+1\n11*+How many sides has a square?*+3-/4-/5-/6*+1\n");

        Activity main = startSignedIn("max@example.com");
        waitFor(() -> texts(main.findViewById(R.id.recycler_tests)).contains("Welcome"));
        assertEquals(5L, read("examenes/-M7T9EYDZnCGAVnaHyNv/downloads"));
        assertTrue(new File(main.getExternalFilesDir(null), "en_Welcome_examen.txt").exists());
        waitFor(() -> ToolsTabTest.tema().endsWith(",false"));
        File marker = new File(main.getExternalFilesDir(null), "bienvenida.txt");
        waitFor(marker::exists);

        ToolsTabTest.openTools(main);
        click(main.findViewById(R.id.ads));
        waitFor(() -> ToolsTabTest.tema().endsWith(",true"));
        Activity again = next(launch());
        waitFor(() -> texts(again.findViewById(R.id.recycler_tests)).contains("Welcome"));
        assertEquals(5L, read("examenes/-M7T9EYDZnCGAVnaHyNv/downloads"));
        assertTrue(ToolsTabTest.tema().endsWith(",true"));
    }

    /**
     * After the access read the interstitial is made; the server button's counter (temp_server.txt) arms an
     * ad every third tap, the ad never loads, and leaving the server screen waits on nothing.
     */
    @Test
    public void adCountersArmAnAdThatNeverLoadsAndNothingWaits() throws Exception {
        MainActivity main = (MainActivity) startSignedIn("ned@example.com");
        File counter = new File(main.getExternalFilesDir(null), "temp_server.txt");
        String[] expected = {"0", "1", "2", "0"};
        for (String value : expected) {
            playMenu(main, R.id.mp_download_exam);
            assertEquals(value, new String(Files.readAllBytes(counter.toPath())).trim());
            assertEquals(!value.equals("1"), main.isShowResult());
            Activity server = next(main);
            server.onBackPressed();
            assertTrue(main.isShowResult());
        }
    }
}
