/*
 * Robolectric tests that drive the settings tab through helpers inherited from ServerAppTest, then
 * check what the app saved to tema.txt, showed on screen or started. openTools switches to the tab
 * and waits for its views, tema reads the saved settings, and checked reads one switch. The tests
 * cover settings kept across a relaunch, clearing the cache, the outside links and dark mode
 * following the system.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;

public class ToolsTabTest extends ServerAppTest {

    static Activity openTools(Activity main) {
        click(main.findViewById(R.id.nav_config));
        // The sounds switch is null until the tab's layout is in place, so both conditions are
        // polled before any test touches the tab.
        waitFor(() -> main.findViewById(R.id.sounds) != null && main.findViewById(R.id.sounds).isShown());
        return main;
    }

    static String tema() {
        try {
            // Reads the whole file as one string in the platform charset.
            return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "tema.txt").toPath()));
        } catch (Exception e) {
            // A file not yet written gives "" instead of throwing, so waitFor keeps polling until
            // the expected line appears.
            return "";
        }
    }

    static boolean checked(Activity main, int id) {
        return ((Switch) main.findViewById(id)).isChecked();
    }

    /** Each switch and the theme are saved in tema.txt (dark,sound,notification,theme,country,grade,ads) and read back after a restart. */
    @Test
    public void settingsAreKeptInTemaTxtAndReadBackAfterARestart() {
        Activity main = openTools(startSignedIn("eve@example.com"));
        // first run: the consent stand-in can't be reached, so ads are not personalised
        waitFor(() -> tema().equals("false,true,true,0,0,false,false"));
        assertTrue(checked(main, R.id.sounds) && checked(main, R.id.notifications));
        assertFalse(checked(main, R.id.grade) || checked(main, R.id.ads));

        // Each click toggles a switch: sound and notification go off, grade and ads go on.
        click(main.findViewById(R.id.sounds));
        click(main.findViewById(R.id.notifications));
        click(main.findViewById(R.id.grade));
        click(main.findViewById(R.id.ads));
        ((Spinner) main.findViewById(R.id.sp_theme)).setSelection(4);
        // Advances the main looper's clock by a second so work posted for the new spinner
        // selection runs before tema.txt is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Expected after the changes: theme 4, country still 0, and the four switches flipped.
        waitFor(() -> tema().equals("false,false,false,4,0,true,true"));
        assertFalse(Manager.getManager().isSonido());
        BottomNavigationView nav = main.findViewById(R.id.bottom_nav);
        // Theme 4 paints the bottom bar #33D2A2, read from its ColorDrawable background.
        waitFor(() -> ((ColorDrawable) nav.getBackground()).getColor() == Color.parseColor("#33D2A2"));

        // A fresh launch must rebuild every switch, the spinner and the colour from tema.txt
        // alone.
        Activity again = openTools(next(launch()));
        assertFalse(checked(again, R.id.sounds) || checked(again, R.id.notifications));
        assertTrue(checked(again, R.id.grade) && checked(again, R.id.ads));
        assertEquals(4, ((Spinner) again.findViewById(R.id.sp_theme)).getSelectedItemPosition());
        assertEquals(Color.parseColor("#33D2A2"), ((ColorDrawable) ((BottomNavigationView) again.findViewById(R.id.bottom_nav)).getBackground()).getColor());
    }

    /** Clear cache: only a history decides there is something to clear; then history/ and temp/ are emptied and the size label follows. */
    @Test
    public void clearCacheEmptiesHistoryAndTempAndUpdatesTheSizeLabel() throws Exception {
        Activity main = startSignedIn("fay@example.com");
        File temp = new File(main.getExternalFilesDir(null), "temp/foto.jpg");
        try (RandomAccessFile file = new RandomAccessFile(temp, "rw")) {
            // setLength makes a 1048576-byte file without writing data, which the label rounds to
            // "1 Mb".
            file.setLength(1024 * 1024);
        }
        openTools(main);
        TextView label = main.findViewById(R.id.txt_cache);
        waitFor(() -> label.getText().toString().equals("Clear cache (1 Mb)"));

        assertTrue(play(label, main.findViewById(R.id.img_cache)));
        // With temp files but no history the app shows no_history_item instead of the delete
        // prompt, and cancelling leaves temp untouched.
        assertEquals(main.getString(R.string.no_history_item), message());
        click(dialog().findViewById(R.id.bt_cancel));
        assertTrue(temp.exists());

        File history = new File(main.getExternalFilesDir(null), "history/en_Math_2024.txt");
        try (RandomAccessFile file = new RandomAccessFile(history, "rw")) {
            // A 2 MiB history file is what makes the next tap ask delete_cache.
            file.setLength(2 * 1024 * 1024);
        }
        assertTrue(play(label, main.findViewById(R.id.img_cache)));
        assertEquals(main.getString(R.string.delete_cache), message());
        accept();
        assertFalse(temp.exists() || history.exists());
        // With both folders empty the label drops its size in brackets.
        waitFor(() -> label.getText().toString().equals("Clear cache"));
    }

    /** The web, policy and social links open the browser. */
    @Test
    public void linksOpenTheBrowser() {
        Activity main = openTools(startSignedIn("gus@example.com"));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        int[] links = {R.id.txt_web, R.id.txt_web_policy, R.id.img_twitter, R.id.img_facebook, R.id.img_ig};
        // urls[i] is the address expected for links[i]; the two arrays must stay the same length
        // and order.
        String[] urls = {"https://studio.example/en-US/Home/Questionizer", "https://studio.example/en-US/Home/QuestionizerPolicy",
                "https://twitter.com/examplestudio", "https://www.facebook.com/examplestudio", "https://www.instagram.com/examplestudio"};
        for (int i = 0; i < links.length; i++) {
            click(main.findViewById(links[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(urls[i], intent.getDataString());
        }
    }

    /** From Android 10 there is no dark mode switch: the app follows the system's night mode. */
    @Test
    public void darkModeFollowsTheSystemAtThisSdk() {
        // Set before the activity starts, so the app reads night mode from its first
        // configuration.
        RuntimeEnvironment.setQualifiers("+night");
        Activity main = openTools(startSignedIn("hal@example.com"));
        assertEquals(View.GONE, main.findViewById(R.id.cv_darkmode).getVisibility());
        waitFor(() -> tema().startsWith("true,"));
        waitFor(() -> ((ColorDrawable) ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).getBackground()).getColor() == Color.BLACK);
    }
}
