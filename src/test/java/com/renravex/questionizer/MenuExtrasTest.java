/*
 * Drives three main-menu entries through the helpers inherited from ServerAppTest: help, the Excel
 * template and suggestions. Each test signs a user in, opens a menu item and acts on the dialog it
 * shows. It then checks the texts shown, the intent the template starts, or the data stored under
 * sugerencias. offline changes the shared application's connectivity, so the test that uses it
 * calls it only after its online checks.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

public class MenuExtrasTest extends ServerAppTest {

    /**
     * Clearing the active network info makes every later connectivity check in this test report no
     * connection.
     */
    static void offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Help shows a carousel of ten pages; the Excel template opens the browser on the workbook. */
    @Test
    public void helpCarouselAndExcelTemplate() {
        Activity main = startSignedIn("ida@example.com");
        menu(main, R.id.mp_show_info);
        Dialog help = dialog();
        // Runs main-looper work due within half a second, so the help dialog's pages are laid out
        // before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(texts(help.getWindow().getDecorView()).contains(main.getString(R.string.help)));
        ViewPager2 pager = help.findViewById(R.id.pager);
        assertEquals(10, pager.getAdapter().getItemCount());
        assertTrue(texts(pager).contains(main.getString(R.string.infologin0)));
        click(help.findViewById(R.id.bt_ok));
        assertFalse(help.isShowing());

        menu(main, R.id.mp_plantilla);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.excel)));
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(dialog().findViewById(R.id.bt_save));
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.app.example/docs/test_loader.xlsm", browser.getDataString());
    }

    /** A suggestion is stored as sugerencias/<key> {uid, user, message, date} and thanked for. */
    @Test
    public void sendASuggestion() {
        Activity main = startSignedIn("jon@example.com");
        menu(main, R.id.mp_suggestions);
        // The padding is deliberate: the stored message is checked below without it, so the
        // suggestion is trimmed before storing.
        type(dialog().findViewById(R.id.bt_save).getRootView(), R.id.txt_name_exam, "  More exams, please  ");
        click(dialog().findViewById(R.id.bt_save));
        assertEquals(main.getString(R.string.thanks_suggestions), message());
        // The node is read as a map from generated keys to suggestions, and exactly one must
        // exist.
        Map<?, ?> all = (Map<?, ?>) read("sugerencias");
        assertEquals(1, all.size());
        Map<?, ?> suggestion = (Map<?, ?>) all.values().iterator().next();
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), suggestion.get("uid"));
        assertEquals("jon@example.com", suggestion.get("user"));
        assertEquals("More exams, please", suggestion.get("message"));
        // Only checks that a date was written, since its value depends on the clock.
        assertTrue(suggestion.get("date").toString().length() > 0);
    }

    /** Refused: a blank suggestion; without a connection the template and suggestions say so. */
    @Test
    public void blankSuggestionAndNoConnectionAreRefused() {
        Activity main = startSignedIn("kim@example.com");
        menu(main, R.id.mp_suggestions);
        Dialog form = dialog();
        // Spaces alone count as blank and must give must_write_suggestion, not a stored entry.
        type(form.findViewById(R.id.bt_save).getRootView(), R.id.txt_name_exam, "   ");
        click(form.findViewById(R.id.bt_save));
        assertEquals(main.getString(R.string.must_write_suggestion), message());
        // Closes the refusal message first; the form, still held in form, is then cancelled.
        click(dialog().findViewById(R.id.bt_aceptar));
        click(form.findViewById(R.id.bt_cancel));
        assertNull(read("sugerencias"));

        // From here the same signed-in activity sees no connection, so both menu entries must
        // refuse before opening their dialogs.
        offline();
        menu(main, R.id.mp_plantilla);
        assertEquals(main.getString(R.string.no_internet), message());
        click(dialog().findViewById(R.id.bt_cancel));
        menu(main, R.id.mp_suggestions);
        assertEquals(main.getString(R.string.no_internet), message());
    }
}
