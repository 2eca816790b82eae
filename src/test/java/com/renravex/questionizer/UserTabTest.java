/*
 * Robolectric tests of the user tab: the account's e-mail and achievements, a profile photo from
 * the gallery or the camera, logging out and deleting the account. Helpers take the tab through
 * its start, answer the picker or camera intent with a 1000 by 800 blue JPEG, and find the photo
 * both at images/perfil.jpg in the external files folder and at Images/<uid>/perfil.jpg in server
 * storage. Tests poll with waitFor because saving, uploading and reloading finish asynchronously.
 */
package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.ui.home.LogIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UserTabTest extends ServerAppTest {

    static void openUserTab(Activity main) {
        // The tab is opened only after the Manager's achievements manager exists.
        waitFor(() -> Manager.getManager().getAchievementsManager() != null);
        click(main.findViewById(R.id.nav_user));
        waitFor(() -> main.findViewById(R.id.txt_login) != null && main.findViewById(R.id.txt_login).isShown());
        waitFor(() -> localPhoto().getParentFile().exists()); // the tab's loader makes the photo's folder as it starts
    }

    /** The activity just started for a result, with this action; the record of earlier starts is cleared. */
    static Intent started(Activity main, String action) {
        // Takes the oldest start recorded for a result and checks its action.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(action, intent.getAction());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        return intent;
    }

    /** The host's picture: a JPEG written where the camera or the gallery puts it. */
    static void picture(File file) throws Exception {
        // Wider than tall, so scaling the longer side to 500 gives 500 by 400.
        Bitmap bitmap = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The user grants the storage permissions and picks a picture in the gallery. */
    static void pickFromGallery(Activity main) throws Exception {
        // Granted before the click so the picker opens at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.img_find));
        Intent pick = started(main, Intent.ACTION_GET_CONTENT);
        File picked = new File(main.getCacheDir(), "picked.jpg");
        picture(picked);
        // Answers the pick with RESULT_OK and a file Uri to the JPEG in the cache folder.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    }

    static File localPhoto() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "images/perfil.jpg");
    }

    static byte[] storedPhoto(String uid) {
        return object("Images/" + uid + "/perfil.jpg");
    }

    static boolean photoShown(Activity main) {
        // Any other drawable, or none, counts as no photo shown.
        return ((ImageView) main.findViewById(R.id.img_user)).getDrawable() instanceof RoundedBitmapDrawable;
    }

    /** The e-mail and achievements show; a gallery pick is scaled to 500 px, saved, uploaded and shown. */
    @Test
    public void userTabShowsTheAccountAndTakesAPhotoFromTheGallery() throws Exception {
        Activity main = startSignedIn("ann@example.com");
        openUserTab(main);
        assertTrue(texts(main.findViewById(R.id.txt_login).getRootView()).contains("ann@example.com"));
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recycler_achievements)).getAdapter().getItemCount() > 0);

        pickFromGallery(main);
        // Both the on-screen photo and the upload are awaited, since they finish at different
        // times.
        waitFor(() -> photoShown(main) && storedPhoto(FirebaseAuth.getInstance().getCurrentUser().getUid()) != null);
        Bitmap saved = BitmapFactory.decodeFile(localPhoto().getPath());
        // 1000 by 800 scaled to a longer side of 500 gives 500 by 400.
        assertEquals(500, Math.max(saved.getWidth(), saved.getHeight()));
        // The upload is the saved file byte for byte in length.
        assertEquals(localPhoto().length(), storedPhoto(FirebaseAuth.getInstance().getCurrentUser().getUid()).length);
    }

    /**
     * A camera photo is saved and uploaded; logging out signs out, drops the local photo and the shared
     * (teacher's) exams, reloads the exam list and opens LogIn; starting signed in again (as on a new
     * device) loads the photo back from Storage.
     */
    @Test
    public void cameraPhotoLogOutAndSignInAgainLoadsThePhotoFromStorage() throws Exception {
        File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File mine = new File(folder, "en_Mine_examen.txt"), shared = new File(folder, "en_Shared_examen.txt");
        Files.write(mine.toPath(), "30*+0\n".getBytes());
        // The shared file has an extra first line naming a teacher's account; the logout must
        // delete it and keep the one-line mine file.
        Files.write(shared.toPath(), "3*+teacher@example.com*+pw12*+-Nk1*+false*+true\n30*+0\n".getBytes());
        Activity main = startSignedIn("bob@example.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        openUserTab(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main.findViewById(R.id.img_camera));
        Intent capture = started(main, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera is told to write to a content Uri under the app's own authority.
        assertEquals("com.renravex.questionizer.provider", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // The test writes the photo where the camera would and answers with no data, so the app
        // reads it back from that path.
        picture(localPhoto());
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        waitFor(() -> photoShown(main) && storedPhoto(uid) != null);
        // The camera photo is scaled the same way: 1000 wide becomes 500.
        assertEquals(500, BitmapFactory.decodeFile(localPhoto().getPath()).getWidth());

        click(main.findViewById(R.id.txt_login));
        assertEquals(main.getString(R.string.ask_logout), message());
        accept();
        Activity logIn = next(main);
        assertTrue(logIn instanceof LogIn);
        assertTrue(main.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(localPhoto().exists());
        assertFalse(shared.exists());
        assertTrue(mine.exists());
        // After the reload only en_Mine is listed: the exam name without its _examen.txt suffix.
        waitFor(() -> Manager.getManager().getList_examNames().size() == 1 && Manager.getManager().getList_examNames().get(0).getNombre().equals("en_Mine"));

        waitFor(() -> logIn.findViewById(R.id.data).isShown());
        // FirebaseAuth here returns an already finished task, so isSuccessful can be read at once
        // without waiting.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword("bob@example.com", "secret1").isSuccessful());
        // The local photo was deleted at logout, so a photo shown in the new activity must have
        // come from storage.
        Activity again = next(launch());
        openUserTab(again);
        waitFor(() -> photoShown(again));
        assertEquals(storedPhoto(uid).length, localPhoto().length());
    }

    /**
     * Logging out reloads the list with a scan of the device's storage: an exam zip and a questionizer txt on a
     * memory card are imported (the found files consumed) and listed. The host has no /storage: the test makes it.
     */
    @Test
    public void logOutImportsTheExamsFoundOnDeviceStorage() throws Exception {
        File storage = new File("/storage"), card = new File(storage, "sdcard1/Download");
        // Records whether /storage was made here, so the cleanup removes only folders this test
        // created.
        boolean made = !storage.exists();
        try {
            assertTrue(card.mkdirs() || card.isDirectory());
            try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(card, "Backup_examen.zip")))) {
                zip.putNextEntry(new ZipEntry("en_Zipped_examen.txt"));
                zip.write("30*+0\n".getBytes());
            }
            // One semicolon-separated line in a questionizer txt, which the import turns into
            // en_Words_examen.txt.
            Files.write(new File(card, "en_Words_questionizer.txt").toPath(), "Capital of France;Paris;Capitals\n".getBytes());
            Activity main = startSignedIn("ivy@example.com");
            openUserTab(main);
            click(main.findViewById(R.id.txt_login));
            accept();
            File folder = main.getExternalFilesDir(null);
            // An empty card shows that both found files were consumed.
            waitFor(() -> card.list().length == 0 && new File(folder, "en_Words_examen.txt").exists());
            assertTrue(new String(Files.readAllBytes(new File(folder, "en_Words_examen.txt").toPath())).contains("Capital of France"));
            waitFor(() -> {
                List<String> names = new ArrayList<>();
                // Iterates a copy because the app may still be reloading the list while it is
                // polled.
                for (Examen exam : new ArrayList<>(Manager.getManager().getList_examNames())) names.add(exam.getNombre());
                return names.containsAll(Arrays.asList("en_Zipped", "en_Words"));
            });
        } finally {
            for (File file : card.listFiles()) file.delete();
            // Deletes child first, card, then sdcard1, then /storage, because File.delete removes
            // only empty folders.
            if (made) for (File folder : new File[]{card, card.getParentFile(), storage}) folder.delete();
        }
    }

    /**
     * Deleting the account removes the user's public exams and their files, the photo, users/<uid> and
     * the account; other users' exams stay; then the app logs out to LogIn.
     */
    @Test
    public void deleteAccountRemovesTheUsersServerDataAndTheAccount() throws Exception {
        Activity main = signUp(launch(), "cid@example.com", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Waits for the sign-up's users/<uid> record before seeding the server.
        waitFor(() -> read("users/" + uid + "/user") != null);
        // k1 and the p1 entry belong to this user and must go; k2 belongs to another user and must
        // stay.
        put("examenes/k1/name", "en_Mine");
        put("examenes/k1/user", "cid@example.com");
        put("examenes/k2/name", "en_Theirs");
        put("examenes/k2/user", "dan@example.com");
        put("privado/p1/profesor", "cid@example.com");
        // The file for k1's exam in storage, which the deletion must remove too.
        upload("Examenes/en_Mine_examen.txt", "30*+0\n");
        openUserTab(main);
        pickFromGallery(main);
        waitFor(() -> storedPhoto(uid) != null);

        play(main.findViewById(R.id.img_delete));
        assertEquals(main.getString(R.string.delete_account), message());
        accept();
        Activity logIn = next(main);
        assertTrue(logIn instanceof LogIn);
        assertNull(read("examenes/k1"));
        assertNull(object("Examenes/en_Mine_examen.txt"));
        assertEquals("en_Theirs", read("examenes/k2/name"));
        // The whole p1 entry goes, not only its profesor field.
        assertNull(read("privado/p1"));
        assertNull(storedPhoto(uid));
        assertNull(read("users/" + uid));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The account itself is gone, so its old password no longer signs in.
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("cid@example.com", "secret1").isSuccessful());
        assertFalse(localPhoto().exists());
    }
}
