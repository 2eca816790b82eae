/*
 * Robolectric tests of sign-up, email sign-in and sign-out, password reset, Google and Facebook
 * sign-in and launch links. Each test drives the real screens through AppTest's helpers against
 * the Firebase services the app uses. A test starts from launch or startSignedIn, taps views and
 * waits for dialogs or fragments. It then checks FirebaseAuth's current user, database values
 * fetched through read, or the intents the activity started. The private helpers fill the login
 * dialog, read the text of its answer dialogs and build the ID tokens carried in the Google and
 * Facebook answers.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.facebook.AccessToken;
import com.facebook.login.LoginClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.ui.MainActivity;
import com.renravex.questionizer.ui.exam.ExamFragment;
import com.renravex.questionizer.ui.tools.ToolsFragment;
import com.renravex.questionizer.ui.user.UserFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class AccountTest extends AppTest {

    /** Without a user, the login screen's policy link asks the browser for the policy page. */
    @Test
    public void policyLinkOpensThePolicyPage() {
        Activity logIn = launch();
        // Taps are made only once the login screen's data view is shown.
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.lb_policy_link));
        // getNextStartedActivity returns the intent the activity asked to start without opening
        // it, so the browser intent can be checked directly.
        Intent browser = shadowOf(logIn).getNextStartedActivity();
        // It must be a view intent whose data string is the policy page address.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://policy-site.example/en-US/Home/QuestionizerPolicy", browser.getDataString());
    }

    /** A user already signed in goes straight to MainActivity: toolbar, menu and the three tabs. */
    @Test
    public void signedInUserGoesStraightToTheMainScreen() {
        Activity main = startSignedIn("ana@example.com");
        assertTrue(main instanceof MainActivity);
        // ExamFragment is the tab expected first; shown reads the navigation host's primary
        // fragment.
        waitFor(() -> shown(main) instanceof ExamFragment);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.isShown());
        assertEquals(main.getString(R.string.examen), toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.mp_download_exam).isVisible());
        // Each tab is checked in turn, and the last tap goes home again, so the bottom navigation
        // must switch back to ExamFragment.
        click(main.findViewById(R.id.nav_user));
        waitFor(() -> shown(main) instanceof UserFragment);
        // a colour update builds the toolbar anew, titled after the tab shown when it lands
        awaitAppThreads();
        assertEquals(main.getString(R.string.user), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        click(main.findViewById(R.id.nav_config));
        waitFor(() -> shown(main) instanceof ToolsFragment);
        awaitAppThreads();
        assertEquals(main.getString(R.string.tools), ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        click(main.findViewById(R.id.nav_home));
        waitFor(() -> shown(main) instanceof ExamFragment);
    }

    /** Sign-up opens MainActivity signed in and records the user in users/<uid>/user. */
    @Test
    public void signUpByEmail() {
        // launch opens the login screen, since no user is signed in, and signUp is given that
        // activity.
        Activity main = signUp(launch(), "bea@example.com", "secret1");
        assertTrue(main instanceof MainActivity);
        assertEquals("bea@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // read turns the stored value into a string, so the user node must hold the e-mail.
        assertEquals("bea@example.com", read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/user"));
    }

    /** Sign-up refuses, with its own messages, what it must not send; nobody is signed in. */
    @Test
    public void signUpRefusesBadInput() {
        // The account is created and then signed out, so its e-mail already exists while the form
        // runs with nobody signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("taken@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity logIn = launch();
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_logup));
        Dialog form = dialog();
        // Four refusals are tried on the same dialog, in order: a blank e-mail, a five-character
        // password, passwords that differ and an e-mail already taken. refusal closes each message
        // dialog, so every try starts from the form.
        assertEquals(logIn.getString(R.string.invalid_data), refusal(form, " ", "secret1", "secret1"));
        assertEquals(logIn.getString(R.string.invalid_pass), refusal(form, "new@example.com", "12345", "12345"));
        assertEquals(logIn.getString(R.string.pass_match), refusal(form, "new@example.com", "secret1", "secret2"));
        assertEquals(logIn.getString(R.string.user_exist), refusal(form, "taken@example.com", "secret1", "secret1"));
        // No current user and no started activity show that none of the four tries got through.
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(null, shadowOf(logIn).getNextStartedActivity());
    }

    /** After signing out from the user tab, a wrong password is refused and the right one signs in. */
    @Test
    public void signInByEmailAfterSigningOut() {
        Activity main = signUp(launch(), "cris@example.com", "secret1");
        click(main.findViewById(R.id.nav_user));
        waitFor(() -> shown(main) instanceof UserFragment);
        // txt_login on the user tab asks to sign out, and accepting its dialog clears the current
        // user and opens the login screen.
        click(main.findViewById(R.id.txt_login));
        click(dialog().findViewById(R.id.bt_aceptar));
        assertEquals(null, FirebaseAuth.getInstance().getCurrentUser());
        Activity logIn = next(main);
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_login));
        Dialog form = dialog();
        // A null confirm makes refusal type only the e-mail and the password.
        assertEquals(logIn.getString(R.string.invalid_data), refusal(form, "cris@example.com", "secret2", null));
        // Only the password is retyped, and the e-mail stays from the refused try.
        type(form.findViewById(R.id.layout_data), R.id.txt_pass, "secret1");
        assertTrue(form.findViewById(R.id.bt_save).isEnabled());
        click(form.findViewById(R.id.bt_save));
        Activity again = next(logIn);
        assertTrue(again instanceof MainActivity);
        assertEquals("cris@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** The reset link sends for a known e-mail and refuses an unknown or a short one. */
    @Test
    public void passwordReset() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("dani@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity logIn = launch();
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_login));
        Dialog form = dialog();
        // A five-character address gets most_write_email, and that message is closed with
        // bt_cancel before the next try.
        assertEquals(logIn.getString(R.string.most_write_email), reset(form, "a@b.c"));
        click(dialog().findViewById(R.id.bt_cancel));
        // A longer address first gets the send_email confirmation. Accepting it answers
        // user_dont_exist for an unknown e-mail and sent_email for a known one.
        assertEquals(logIn.getString(R.string.send_email), reset(form, "nobody@example.com"));
        click(dialog().findViewById(R.id.bt_aceptar));
        assertEquals(logIn.getString(R.string.user_dont_exist), message(dialog()));
        click(dialog().findViewById(R.id.bt_cancel));
        // The return value is not checked, as the send_email confirmation was already checked
        // above.
        reset(form, "dani@example.com");
        click(dialog().findViewById(R.id.bt_aceptar));
        assertEquals(logIn.getString(R.string.sent_email), message(dialog()));
    }

    /** Google: the account service's answer to the library's sign-in intent signs in the user its ID token names. */
    @Test
    public void signInWithGoogle() throws Exception {
        Activity logIn = launch();
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_login));
        // The tap goes to the first child of the google view.
        click(((ViewGroup) dialog().findViewById(R.id.google)).getChildAt(0));
        // The sign-in intent is captured, not run, and the answer is fed back with receiveResult
        // in place of the account service.
        ShadowActivity.IntentForResult asked = shadowOf(logIn).getNextStartedActivityForResult();
        // The account in the library's own JSON form (what its sign-in store restores), with the ID token the service issues.
        GoogleSignInAccount account = GoogleSignInAccount.zab(new JSONObject().put("id", "g-42").put("tokenId", jwt("g-42", "eva@example.com"))
                .put("email", "eva@example.com").put("expirationTime", "4102444800").put("obfuscatedIdentifier", "g-42")
                .put("grantedScopes", new JSONArray()).toString());
        // The extras hold the account and a success status under the keys the library reads from
        // the result intent.
        Intent answer = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(logIn).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Activity main = next(logIn);
        assertTrue(main instanceof MainActivity);
        assertEquals("eva@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("eva@example.com", read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/user"));
    }

    /** Facebook: a cancelled login gives the form back; the login activity's answer, through the CallbackManager, signs in the user its token names. */
    @Test
    public void signInWithFacebook() {
        Activity logIn = launch();
        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        click(logIn.findViewById(R.id.bt_login));
        click(dialog().findViewById(R.id.login_button));
        ShadowActivity.IntentForResult asked = shadowOf(logIn).getNextStartedActivityForResult();
        // A cancelled result must hide the progress bar, so the form can be used again.
        shadowOf(logIn).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertFalse(dialog().findViewById(R.id.circularProgressbar).isShown());
        click(dialog().findViewById(R.id.login_button));
        asked = shadowOf(logIn).getNextStartedActivityForResult();
        // The request the login activity was started with supplies the application id and
        // permissions, so the token matches what was asked.
        LoginClient.Request request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken(jwt("f-7", "fer@example.com"), request.getApplicationId(), "f-7",
                request.getPermissions(), null, null, null, null, null, null);
        // createTokenResult wraps the token as a successful login result under the key the login
        // fragment reads.
        Intent answer = new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
        shadowOf(logIn).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        Activity main = next(logIn);
        assertTrue(main instanceof MainActivity);
        assertEquals("fer@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
    }

    /** A launch link to a public exam, opened before signing up: the exam is downloaded once signed in. */
    @Test
    public void launchLinkOpensThePublicExam() {
        String name = "US_Capitals";
        // An empty public exam is saved here only to get a file to upload. The file is deleted
        // after the upload, so its reappearance proves the download.
        new SaveLoadExams().saveExamen(new Examen(name, true, true, false), false);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name + "_examen.txt");
        // The storage metadata names the same owner as the user field of the database record.
        Task<?> upload = FirebaseStorage.getInstance().getReference().child("Examenes/" + name + "_examen.txt")
                .putFile(Uri.fromFile(file), new StorageMetadata.Builder().setCustomMetadata("user", "gil@example.com").build());
        waitFor(upload::isComplete);
        assertTrue(file.delete());
        String key = FirebaseDatabase.getInstance().getReference("examenes").push().getKey();
        Map<String, Object> record = new HashMap<>();
        record.put("name", name);
        record.put("user", "gil@example.com");
        // downloads starts at 0, so the final "1" shows that exactly one download was counted.
        record.put("downloads", 0);
        record.put("views", 0);
        FirebaseDatabase.getInstance().getReference("examenes").child(key).updateChildren(record);
        // The long link carries the exam path with the new record's key, and shortening it gives
        // the link a user would share.
        Task<ShortDynamicLink> link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse("https://questionizer.page.link/?link=https://questionizer.page.link/exam/public/" + key + "&apn=com.renravex.questionizer"))
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT);
        waitFor(link::isComplete);

        Intent view = new Intent(Intent.ACTION_VIEW, link.getResult().getShortLink());
        // The component is resolved, so the view intent opens this app's activity for the link.
        view.setComponent(view.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        // Sign-up is done on the screen the link opened, so the link must survive signing up.
        Activity main = signUp(launch(view), "hugo@example.com", "secret1");
        assertTrue(main instanceof MainActivity);
        waitFor(file::exists);
        // message gives null while no dialog shows, hence the null check before equals.
        waitFor(() -> message(dialog()) != null && message(dialog()).equals(main.getString(R.string.exam_added)));
        assertEquals("1", read("examenes/" + key + "/downloads"));
    }

    private static Fragment shown(Activity main) {
        // The current tab is the NavHostFragment's primary navigation fragment.
        NavHostFragment host = (NavHostFragment) ((AppCompatActivity) main).getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Fills the login dialog and taps save; returns the message it answers with, then closes it. */
    private static String refusal(Dialog form, String email, String password, String confirm) {
        type(form.findViewById(R.id.layout_data), R.id.txt_user, email);
        type(form.findViewById(R.id.layout_data), R.id.txt_pass, password);
        if (confirm != null) type(form.findViewById(R.id.layout_data), R.id.txt_pass_confirm, confirm);
        // Save is tapped only once enabled, so the typed values must first pass the form's checks.
        waitFor(() -> form.findViewById(R.id.bt_save).isEnabled());
        click(form.findViewById(R.id.bt_save));
        Dialog[] popup = new Dialog[1];
        // The one-element array lets the lambda keep the dialog it saw. The wait ends on a showing
        // dialog other than the form.
        waitFor(() -> (popup[0] = dialog()) != form && popup[0].isShowing());
        String message = message(popup[0]);
        click(popup[0].findViewById(R.id.bt_aceptar));
        return message;
    }

    /**
     * Types the e-mail, taps the change-password label and returns the text of the dialog that
     * follows, or null if none shows.
     */
    private static String reset(Dialog form, String email) {
        type(form.findViewById(R.id.layout_data), R.id.txt_user, email);
        click(form.findViewById(R.id.lb_changepass));
        return message(dialog());
    }

    private static String message(Dialog dialog) {
        // Null when the dialog is not showing, so callers can wait on or compare its text.
        return dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.lb_info)).getText().toString() : null;
    }

    /** An unsigned JWT whose payload names the user, as an account service's token would. */
    private static String jwt(String sub, String email) {
        try {
            String payload = new JSONObject().put("sub", sub).put("email", email).toString();
            // JWT segments are URL-safe Base64 without padding or line breaks.
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            // The header names no algorithm and the signature part is empty, so the token ends
            // with a bare dot after the payload.
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                    + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8), flags) + ".";
        } catch (Exception e) {
            // JSONObject.put declares a checked exception, so it is rethrown unchecked and callers
            // need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /** A value of the database, read back as the app reads it. */
    private static String read(String path) {
        // A missing node gives null rather than failing, so tests can compare it directly.
        Object value = db(path).getValue();
        return value == null ? null : value.toString();
    }
}
