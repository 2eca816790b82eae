/*
 * Moves exam and user data between the app and Firebase Realtime Database and Storage: it
 * registers users, syncs achievements, bumps view, download and ad counters, uploads and downloads
 * shared exam files, publishes professor exams question by question, rebuilds them as local exams,
 * lets students join with a password and records their attempts. Nearly every method registers a
 * listener and returns at once, and the real work runs later in callbacks that often start further
 * reads or writes. Ordering across steps therefore comes only from nesting callbacks inside one
 * another. State is shared through the Manager singleton (database, main activity, current exam,
 * download screen) and the application object's access flag and password. Most failures end in
 * empty catch blocks, so they change nothing on screen unless a failure listener shows a dialog.
 */
package com.renravex.questionizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.ExamServer;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Server;
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.objetos.SingleChoiceSimple;
import com.renravex.questionizer.objetos.TrueFalse;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields. Each call builds its own references and listeners, so instances can be created
 * freely with new DownloadServerData() and thrown away after the call. Results never come back as
 * return values; they arrive through Manager, local exam files or dialogs once the server answers.
 */
public class DownloadServerData {

    /**
     * Runs newUser on a fresh background thread. The Firebase calls inside only queue requests and
     * register a listener, so the thread ends almost immediately, and the listener's callback
     * still runs later on Firebase's own callback thread.
     */
    public void insertUser(String uid, String user, String tk){

        new Thread(new Runnable() {
            @Override
            public void run() {
                newUser(uid, user, tk);
            }
        }).start();

    }

    /**
     * Overwrites users/<uid>/achievements with the given string from a background thread. The
     * string is stored as one value, so whatever was there before is replaced, not merged.
     */
    public void saveAchievementsServer(String result, String uid) {
        // A null uid means there is no account to attach the data to, so nothing is sent and no
        // thread is started.
        if(uid != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final FirebaseDatabase database = Manager.getManager().getDatabase();
                        DatabaseReference myRef = database.getReference("users");
                        myRef.child(uid).child("achievements").setValue(result);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * Reads users/<uid>/achievements once and hands the stored string to the achievements manager.
     * When the server has nothing stored, the manager is never called, so any locally held
     * achievements stay as they are.
     */
    public void getAchievementsServer(String uid) {
        if(uid != null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        final FirebaseDatabase database = Manager.getManager().getDatabase();
                        DatabaseReference myRef = database.getReference("users");
                        myRef.child(uid).child("achievements").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                try {
                                    // getValue() is null when the node does not exist, for example
                                    // for a user who never saved achievements.
                                    if (dataSnapshot.getValue() != null) {
                                        Manager.getManager().getAchievementsManager().setAchievementsServer(dataSnapshot.getValue().toString());
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            // A cancelled read is ignored, so the local achievements are left
                            // untouched.
                            @Override
                            public void onCancelled(DatabaseError error) {
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }).start();
        }
    }

    /**
     * Writes the display name under users/<uid>/user and, when given, the token under
     * users/<uid>/tk. It then reads the whole user node once. If a token is stored there, it
     * writes the Manager's server user value to a local file.
     */
    public void newUser(String uid, String user, String tk){
        try {
            final FirebaseDatabase database = Manager.getManager().getDatabase();
            DatabaseReference myRef = database.getReference("users");
            myRef.child(uid).child("user").setValue(user);
            // A null token writes nothing, so any token already on the server stays in place.
            if(tk!= null)
                myRef.child(uid).child("tk").setValue(tk);

            // The read is registered after the writes. The check below passes when a tk child
            // exists, whether it was written just now or earlier.
            database.getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null && dataSnapshot.child("tk").getValue() != null) {
                            File appExternalDir = Questionizer.app.getApplicationContext().getExternalFilesDir(null);
                            // The file name is fixed, and FileOutputStream opens without append
                            // mode. Each write therefore replaces the previous contents of
                            // temp_user.txt.
                            final File file = new File(appExternalDir.getAbsolutePath(), "temp_user.txt");
                            OutputStreamWriter oSW = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8);
                            // The text written is the Manager's getValor_user_server value plus a
                            // newline, not the uid, user or tk arguments of this call.
                            oSW.write(Manager.getManager().getValor_user_server()+"\n");
                            oSW.flush();
                            oSW.close();
                        }
                    } catch (Exception e){}
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        } catch (Exception e){}
    }

    /**
     * Adds one to the views counter of each server exam whose name field equals id. No counting
     * happens while the button-access flag is on.
     */
    public void setView(String id){
        try {
            // The empty branch is deliberate in effect: with button access on, the method returns
            // without touching the server.
            if(Questionizer.app.isButtonAccess()) {
            } else {
                // id is the exam's name; the server's entries are keyed by push keys and hold it in "name".
                Manager.getManager().getDatabase().getReference("examenes").orderByChild("name").equalTo(id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // equalTo can match several entries that share a name, and each match
                            // gets its own increment.
                            for (DataSnapshot exam : dataSnapshot.getChildren()) {
                                DatabaseReference myRef = Manager.getManager().getDatabase().getReference("examenes");
                                // The new value is the count read in this snapshot plus one, for
                                // example views "7" becomes 8. A missing or non-numeric views
                                // child throws here. The catch then ends the loop, so later
                                // matches are not counted.
                                int anterior = Integer.parseInt(exam.child("views").getValue().toString());
                                myRef.child(exam.getKey()).child("views").setValue(anterior + 1);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
            }
        }catch (Exception e){}
    }

    /**
     * Increments the root-level anuncios counter by one. The value is read once and written back
     * as long plus one, so 41 becomes 42. If the node does not exist, nothing is written, so the
     * counter is never created here.
     */
    public void setAD(){
        try {
            Manager.getManager().getDatabase().getReference("anuncios").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null) {
                            Manager.getManager().getDatabase().getReference("anuncios").setValue(Integer.parseInt(dataSnapshot.getValue().toString()) + 1L);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) {
                }
            });
        }catch (Exception e){}
    }

    /**
     * Downloads a shared exam for a list row. It reads examenes/<id> to get the exam's name,
     * fetches the Storage file Examenes/<name>_examen.txt into the app's external files folder
     * under the same name, and reloads the local exams. It then clears the row's download flag and
     * tells the download screen. The server's downloads counter is bumped as soon as the download
     * starts.
     */
    public void downloadExamStorage(final String id, final int position, final List_Server servidor){

        try {
            Manager.getManager().getDatabase().getReference("examenes").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null) {
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            final StorageReference storageRef = storage.getReference();

                            // This path has the same shape sendExamToServer uploads to, so the
                            // stored name field must equal the name used at upload time.
                            final StorageReference fileRef = storageRef.child("Examenes/" + dataSnapshot.child("name").getValue().toString() + "_examen.txt");
                            Context context = Questionizer.app.getContext();
                            File appExternalDir = context.getApplicationContext().getExternalFilesDir(null);
                            // The local copy keeps the server file name, so downloading the same
                            // exam again writes to the same file.
                            final File localFile = new File(appExternalDir.getAbsolutePath(), dataSnapshot.child("name").getValue().toString() + "_examen.txt");
                            // The name comes from the server and could contain separators such as
                            // "../". The file is only fetched if its canonical path stays inside
                            // the external files folder. Otherwise the method returns before the
                            // download and before the counter update.
                            if (!isInsideDir(appExternalDir, localFile)) {
                                return;
                            }
                            // getFile returns at once. The success and failure listeners run
                            // later, while the code below runs immediately. The downloads counter
                            // is therefore bumped whether or not the file arrives.
                            fileRef.getFile(localFile)
                                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            try {
                                                // loadExams rereads every local exam file, so the
                                                // freshly written file shows up with the others.
                                                new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());
                                                try {
                                                    ((ExamServer) servidor.getList().get(position)).setDownload(false);
                                                    servidor.notifyItemChanged(position);
                                                } catch (Exception e) {}
                                                Manager.getManager().getServerDownload().itemChange(position);
                                                Manager.getManager().getServerDownload().addExam();
                                            }catch (Exception e){}
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // The download screen may already be gone when the failure
                                    // arrives. In that case no dialog is shown and the row is not
                                    // reset.
                                    if(Manager.getManager().getServerDownload() != null) {
                                        Context context = Manager.getManager().getServerDownload();
                                        PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.send_fail),
                                                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                        dialog.buttonCancel(false);

                                        // Resets the row on the download screen after a failed
                                        // download, so it no longer shows as in progress.
                                        Manager.getManager().getServerDownload().itemChange(position);
                                    }
                                }
                            });

                            // With button access on, downloads are not counted, as in setView.
                            if(Questionizer.app.isButtonAccess()) {
                            } else {
                                DatabaseReference myRef = Manager.getManager().getDatabase().getReference("examenes").child(id);
                                // Read-then-write from this snapshot: downloads "12" becomes 13. A
                                // missing counter throws and is caught, but by then the download
                                // has already been started.
                                int anterior = Integer.parseInt(dataSnapshot.child("downloads").getValue().toString());
                                myRef.child("downloads").setValue(anterior + 1);
                            }
                        }
                    } catch (Exception e){}

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        } catch (Exception e){
            // This catch only sees exceptions thrown while the listener is being registered.
            // Failures inside the callbacks are handled there.
            Manager.getManager().getServerDownload().itemChange(position);
        }
    }

    /**
     * Same download as the list overload, but with no list row or download screen involved. It
     * reports to the main activity instead, and only when message is true. With message false,
     * success and failure are both silent apart from the exam list reload.
     */
    public void downloadExamStorage(final String id, final boolean message){

        try {
            Manager.getManager().getDatabase().getReference("examenes").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if (dataSnapshot.getValue() != null) {
                            FirebaseStorage storage = FirebaseStorage.getInstance();
                            final StorageReference storageRef = storage.getReference();

                            final StorageReference fileRef = storageRef.child("Examenes/" + dataSnapshot.child("name").getValue().toString() + "_examen.txt");
                            Context context = Questionizer.app.getContext();
                            File appExternalDir = context.getApplicationContext().getExternalFilesDir(null);
                            final File localFile = new File(appExternalDir.getAbsolutePath(), dataSnapshot.child("name").getValue().toString() + "_examen.txt");
                            // Same containment check as the list overload. An escaping name ends
                            // the method quietly, even when message is true.
                            if (!isInsideDir(appExternalDir, localFile)) {
                                return;
                            }
                            fileRef.getFile(localFile)
                                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                            try {
                                                new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());
                                                // The confirmation is optional so that callers can
                                                // fetch exams without a popup, while the exam list
                                                // is reloaded either way.
                                                if(message) {
                                                    Context context = Manager.getManager().getMainActivity();
                                                    PopupDialog dialog = PopupDialog.getInstance();
                                                    dialog.showMessage(context, context.getResources().getString(R.string.download_exam),
                                                            context.getResources().getString(R.string.exam_added),
                                                            context.getDrawable(R.drawable.download), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                                    dialog.buttonCancel(false);
                                                }
                                            }catch (Exception e){}
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception exception) {
                                    // Failures are reported only when message is true. Otherwise a
                                    // failed download leaves no trace on screen.
                                    if(message) {
                                        Context context = Manager.getManager().getMainActivity();
                                        PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.send_fail),
                                                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                        dialog.buttonCancel(false);
                                    }
                                }
                            });

                            // The downloads counter is bumped here too, right after the download
                            // is started and without waiting for it.
                            if(Questionizer.app.isButtonAccess()) {
                            } else {
                                DatabaseReference myRef = Manager.getManager().getDatabase().getReference("examenes").child(id);
                                int anterior = Integer.parseInt(dataSnapshot.child("downloads").getValue().toString());
                                myRef.child("downloads").setValue(anterior + 1);
                            }
                        }
                    } catch (Exception e){}

                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. The trailing separator
     * stops a sibling folder that shares a prefix from passing: with dir /a/files, the file
     * /a/files2/x fails, and /a/files/../x resolves to /a/x and fails too. The IOException that
     * getCanonicalPath may throw reaches the caller's catch, which then does nothing.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Uploads a local exam file as a public exam. It shows a progress dialog and uploads to
     * Examenes/<name>_examen.txt with the uploader in custom metadata. After the upload it creates
     * a database entry with zeroed counters, builds a dynamic link to the entry's key, shortens it
     * and shows it. The dialog is closed on each path where one of the listeners runs or an
     * exception is caught.
     */
    public void sendExamToServer(final Uri filePath, final String name, String user){
        final PopupDialog dialog = PopupDialog.getInstance();
        dialog.showMessage(Manager.getManager().getMainActivity(), Questionizer.app.getString(R.string.sending_data), name,
                Questionizer.app.getDrawable(R.drawable.upload), "", "");

        dialog.progressBar(true);
        dialog.buttonAccept(false);
        dialog.buttonCancel(false);
        ((AnimationDrawable)dialog.getIcon().getDrawable()).start();

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            final StorageReference storageRef = storage.getReference();

            // The object name is built the same way the download methods build it from the
            // database's name field, which is why the same name is written to the entry below.
            final StorageReference fileRef = storageRef.child("Examenes/" + name + "_examen.txt");

            // The uploader's id travels as custom metadata named "user" on the Storage object.
            StorageMetadata metadata = new StorageMetadata.Builder().setCustomMetadata("user", user).build();

            UploadTask uploadTask = fileRef.putFile(filePath, metadata);

            uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnap) {
                    // Percent of bytes sent, for example 250 of 1000 bytes gives 25.0, shown as
                    // 25. When both counts are 0, the division gives NaN, which the int cast turns
                    // into 0.
                    double progress = (100.0 * taskSnap.getBytesTransferred()) / taskSnap.getTotalByteCount();
                    dialog.setProgress((int)progress);

                }
            });

            uploadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // On failure the progress dialog is closed before the message appears, so the
                    // two never overlap.
                    dialog.close();
                    Manager.getManager().getMainActivity().Mensaje(Questionizer.app.getContext().getResources().getString(R.string.send_fail));
                }
            });
            uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        final FirebaseDatabase database = Manager.getManager().getDatabase();
                        DatabaseReference myRef = database.getReference("examenes");

                        // Añadir datos al servidor
                        String key = myRef.push().getKey();
                        HashMap<String, Object> childUpdates = new HashMap<>();
                        childUpdates.put("name", name);
                        childUpdates.put("user", user);
                        childUpdates.put("downloads", 0);
                        childUpdates.put("views", 0);
                        // updateChildren is not awaited. The link is built and shortened even if
                        // this write later fails.
                        myRef.child(key).updateChildren(childUpdates);
                        // The link's query string carries the deep link with the exam key, the app
                        // package, a fallback page, a title, a description and an icon. The title
                        // uses the second underscore-separated part of name: for "a_b_c" it is
                        // "b". A name without an underscore throws here. The catch then closes the
                        // dialog, but the database entry is already written.
                        String link = "https://questionizer.page.link/?link=https://questionizer.page.link/exam/public/" + key + "&apn=com.renravex.questionizer&ofl=https://play.google.com/store/apps/details?id=com.renravex.questionizer&st=Questionizer - " + Uri.encode(name.split("_")[1]) +
                                "&sd=Permite+hacer+tests+y+organizar+las+respuestas+en+diferentes+categor%C3%ADas.&si=https://images.example/icon.png&amv=123";
                        // The completion listener is registered with the main activity, and the
                        // Tasks API drops listeners bound to an activity once that activity stops.
                        // The dialog then stays open if the activity stops first.
                        FirebaseDynamicLinks.getInstance().createDynamicLink()
                                .setLongLink(Uri.parse(link))
                                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                                .addOnCompleteListener(Manager.getManager().getMainActivity(), new OnCompleteListener<ShortDynamicLink>() {
                                    @Override
                                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                        if (task.isSuccessful()) {
                                            // Short link created
                                            Uri shortLink = task.getResult().getShortLink();

                                            dialog.close();
                                            // The shown link is rebuilt from a fixed host plus the
                                            // short link's path, so only the path of the returned
                                            // URI is used.
                                            Manager.getManager().getMainActivity().showExamData("https://questionizer.page.link"+shortLink.getPath());

                                            // Reloads the Manager's data so the newly published
                                            // exam appears.
                                            Manager.getManager().loadData();

                                        } else {
                                            dialog.close();
                                            // When shortening fails while online, the dialog just
                                            // closes with no message. The no-internet popup
                                            // appears only when Manager reports no connection.
                                            if(!Manager.getManager().isInternetConnection()) {
                                                Context context = Manager.getManager().getMainActivity();
                                                // This local dialog hides the outer progress dialog
                                                // variable for the rest of the block.
                                                PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                                dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet),
                                                        R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                                                dialog.buttonAccept(false);
                                            }
                                        }
                                    }
                                });
                    } catch (Exception ex){
                        dialog.close();
                    }

                }
            });
        } catch (Exception e){
            dialog.close();
        }
    }

    /**
     * Removes a shared exam. The Storage file Examenes/<name>_examen.txt is deleted first. Only
     * after that succeeds are the examenes/<id> entry and the list row removed. If the file
     * deletion fails, the database entry and the row stay, and a popup is shown on the download
     * screen.
     */
    public void deleteExamStorage(final String id, final String name, final int position, final List_Server servidor){

        try {
            FirebaseStorage storage = FirebaseStorage.getInstance();
            final StorageReference storageRef = storage.getReference();

            final StorageReference fileRef = storageRef.child("Examenes/" + name + "_examen.txt" );

            fileRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    try {
                        final FirebaseDatabase database = Manager.getManager().getDatabase();
                        DatabaseReference myRef = database.getReference("examenes").child(id);
                        // removeValue is not awaited, so the row is removed from the list even if
                        // the database delete later fails.
                        myRef.removeValue();
                        try {
                            // The adapter and the download screen each drop the same position. The
                            // adapter step may fail on its own without stopping the screen update.
                            servidor.removeExamServer(position);
                        } catch (Exception e){}
                        Manager.getManager().getServerDownload().deleteServer(position);
                    }catch (Exception e){}
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // The download screen doubles as the dialog's context here, so it must still
                    // exist when the failure arrives.
                    Context context = Manager.getManager().getServerDownload();
                    PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                    dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.send_fail),
                            R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                    dialog.buttonCancel(false);
                }
            });

        } catch (Exception e){
        }
    }

    /**
     * Reads access_users/<uid> once to set the button-access flag from its enable child. When
     * access is granted, it also starts listening for the access password. setTypeAd is called
     * whether or not the node exists, so the ad type is picked only once the flag is settled.
     */
    public void accessUser(String uid){
        try {
            final FirebaseDatabase database = Manager.getManager().getDatabase();
            database.getReference("access_users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        if(dataSnapshot.getValue() != null){
                            // getValue(Boolean.class) reads enable as a Boolean, and a node
                            // without enable gives null.
                            Questionizer.app.setButtonAccess(dataSnapshot.child("enable").getValue(Boolean.class));
                            if(Questionizer.app.isButtonAccess()){
                                // The password listener is registered only for users with access.
                                // Users without it never receive the value.
                                getDataAccessFull();
                            }
                            Manager.getManager().getMainActivity().setTypeAd();
                        } else {
                            Manager.getManager().getMainActivity().setTypeAd();
                        }
                    } catch (Exception e){}
                }

                @Override
                public void onCancelled(DatabaseError error) {

                }
            });
        }catch (Exception e){}
    }

    /**
     * Unlike the other reads, this listener stays registered: each later change to access_full
     * updates the stored password again. Each call adds another listener, so repeated calls make
     * every change arrive once per listener.
     */
    public void getDataAccessFull(){
        final FirebaseDatabase database = Manager.getManager().getDatabase();
        database.getReference("access_full").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The whole access_full node is read as a String and handed to the application
                // object.
                Questionizer.app.setPassword(dataSnapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Deletes a professor exam from the server. Two independent reads run, one on
     * privado/<id>/questions and one on professor_questions/<id>/questions. For each type-5
     * question whose stored image names a .jpg, the image in ImagesExams/<id>/<questionKey>.jpg is
     * deleted. The exam's nodes are removed only afterwards, and only when questions were found.
     */
    public void deleteExamProfesor(Examen examen){

        try {

            Manager.getManager().getDatabase().getReference().child("privado").child(examen.getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    try {
                        if (dataSnapshot.getValue() != null) {

                            List<Question> listaPreguntas = new ArrayList<>();
                            for (DataSnapshot questionSnapshot : dataSnapshot.getChildren()) {
                                // Only type 5 does any work. The empty cases let other question
                                // types pass, and unknown types fall through the switch silently.
                                switch (Integer.parseInt(questionSnapshot.child("type").getValue().toString())) {
                                    case 0:

                                        break;
                                    case 1:

                                        break;
                                    case 2:

                                        break;
                                    case 3:

                                        break;
                                    case 4:

                                        break;
                                    case 5:
                                        // The question object is built only to read its image
                                        // field. A missing child makes toString throw, and the
                                        // catch then skips the rest of the loop and the node
                                        // removal.
                                        SingleChoiceImage question5 = new SingleChoiceImage(questionSnapshot.child("question").getValue().toString(),
                                                questionSnapshot.child("answers").getValue().toString(),
                                                questionSnapshot.child("image").getValue().toString(),
                                                Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));

                                        // saveImageExam stores the image field as
                                        // "<examKey>_<questionKey>.jpg", so a .jpg name marks an
                                        // image that lives in Storage. Other values are not
                                        // treated as Storage images, and nothing is deleted for
                                        // them.
                                        if (question5.getImage().contains(".jpg")) {
                                            FirebaseStorage storage = FirebaseStorage.getInstance();
                                            final StorageReference storageRef = storage.getReference();
                                            // The path mirrors the one saveImageExam uploads to,
                                            // built from the exam id and the question's push key.
                                            final StorageReference fileRef = storageRef.child("ImagesExams/" + examen.getId() + "/" + questionSnapshot.getKey() + ".jpg");
                                            fileRef.delete();
                                        }

                                        break;
                                    case 6:

                                        break;
                                    case 7:

                                        break;
                                }
                            }

                            // Reached only when privado/<id> has questions, so a privado exam with
                            // no questions is not removed by this branch.
                            Manager.getManager().getDatabase().getReference("privado").child(examen.getId()).removeValue();
                        }
                    } catch (Exception e){}


                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (Exception ignored) {}

        // A second, separate try, so the professor nodes are still handled if the privado read
        // could not be registered.
        try {
            Manager.getManager().getDatabase().getReference().child("professor_questions").child(examen.getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        if(dataSnapshot.getValue() != null) {

                            List<Question> listaPreguntas = new ArrayList<>();
                            for (DataSnapshot questionSnapshot : dataSnapshot.getChildren()) {
                                switch (Integer.parseInt(questionSnapshot.child("type").getValue().toString())) {
                                    case 0:

                                        break;
                                    case 1:

                                        break;
                                    case 2:

                                        break;
                                    case 3:

                                        break;
                                    case 4:

                                        break;
                                    case 5:
                                        SingleChoiceImage question5 = new SingleChoiceImage(questionSnapshot.child("question").getValue().toString(),
                                                questionSnapshot.child("answers").getValue().toString(),
                                                questionSnapshot.child("image").getValue().toString(),
                                                Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));

                                        // Same image check as the privado branch, applied to the
                                        // professor copy of the questions.
                                        if (question5.getImage().contains(".jpg")) {
                                            FirebaseStorage storage = FirebaseStorage.getInstance();
                                            final StorageReference storageRef = storage.getReference();
                                            final StorageReference fileRef = storageRef.child("ImagesExams/" + examen.getId() + "/" + questionSnapshot.getKey() + ".jpg");
                                            fileRef.delete();
                                        }

                                        break;
                                    case 6:

                                        break;
                                    case 7:

                                        break;
                                }
                            }

                            try {
                                // Each removal has its own catch, so one failing to start does not
                                // stop the next. The removals run only when the exam has
                                // questions.
                                Manager.getManager().getDatabase().getReference("professor").child(examen.getId()).removeValue();
                            } catch (Exception e){}
                            try {
                                Manager.getManager().getDatabase().getReference("professor_questions").child(examen.getId()).removeValue();
                            } catch (Exception e){}

                            Manager.getManager().getDatabase().getReference("professor_students").child(examen.getId()).removeValue();
                            // the students' answers, privado/<id>/students/<uid>/<attempt>/questions
                            Manager.getManager().getDatabase().getReference("privado").child(examen.getId()).removeValue();

                        }
                    }catch (Exception e){}
                }


                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Rebuilds, as local exams, every exam the signed-in user published, from both professor and
     * privado. Each exam's metadata comes from the query result. Its categories are then read, and
     * only after that its questions, so categories exist on the exam before questions are added.
     * Finally the exam is saved locally and the exam list is reloaded. A signed-in user is
     * required: without one, getUid throws straight out of this method.
     */
    public void loadExamProfesorList(){

        Manager.getManager().getDatabase().getReference("professor").orderByChild("user").equalTo(Questionizer.app.getmAuth().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // hasChildren is checked as well, so a query that matches nothing skips the
                    // loop.
                    if (dataSnapshot.getValue() != null && dataSnapshot.hasChildren()){
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            // The shared try around the loop means one exam with a missing field,
                            // such as questions_number, stops the loop for every exam after it.
                            final Examen examen = new Examen(childSnapshot.child("name").getValue().toString(), true, true, false);
                            examen.setContrasena(childSnapshot.child("pass").getValue().toString());
                            examen.setId(childSnapshot.getKey());
                            examen.setEdit(false);
                            // profesor holds the name shown for the author, while user holds the
                            // author's uid, the field the query filters on.
                            examen.setUser(childSnapshot.child("profesor").getValue().toString());
                            examen.setUser_uid(childSnapshot.child("user").getValue().toString());

                            examen.setQuestions(Integer.parseInt(childSnapshot.child("questions_number").getValue().toString()));
                            try {
                                Manager.getManager().getDatabase().getReference().child("professor_questions").child(examen.getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getValue() != null) {
                                            for (DataSnapshot snap2 : dataSnapshot.getChildren()) {
                                                Categoria categoriaAux = new Categoria(snap2.child("name").getValue().toString());
                                                // Each category node has one name child plus answer0
                                                // to answerN-1, so the count minus one is the number
                                                // of answers. A node with name, answer0, answer1 and
                                                // answer2 has 4 children and gives i = 0..2. This is
                                                // the layout sendExamToServerStudents writes.
                                                for (int i = 0; i < snap2.getChildrenCount() - 1; i++) {
                                                    categoriaAux.add(snap2.child("answer" + i).getValue().toString());
                                                }
                                                examen.addCategoria(categoriaAux);
                                            }
                                        }

                                        // Nested inside the categories callback, so questions are
                                        // only read once categories are attached, even when there
                                        // are no categories.
                                        Manager.getManager().getDatabase().getReference().child("professor_questions").child(examen.getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {

                                                    if (dataSnapshot.getValue() != null) {
                                                        for (DataSnapshot questionSnapshot : dataSnapshot.getChildren()) {
                                                            // The type codes map to the same classes and fields
                                                            // that sendExamToServerStudents writes. A type
                                                            // outside 0 to 7 is skipped without error.
                                                            switch (Integer.parseInt(questionSnapshot.child("type").getValue().toString())) {
                                                                case 0:
                                                                    UniqueSelection question0 = new UniqueSelection(questionSnapshot.child("question").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("cat").getValue().toString()),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question0);
                                                                    break;
                                                                case 1:
                                                                    TrueFalse question1 = new TrueFalse(questionSnapshot.child("question").getValue().toString(),
                                                                            Boolean.parseBoolean(questionSnapshot.child("correct").getValue().toString()));
                                                                    examen.addPregunta(question1);
                                                                    break;
                                                                case 2:
                                                                    MultipleChoice question2 = new MultipleChoice(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("corrects").getValue().toString());
                                                                    examen.addPregunta(question2);
                                                                    break;
                                                                case 3:
                                                                    Asocie question3 = new Asocie(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("options").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString());
                                                                    examen.addPregunta(question3);
                                                                    break;
                                                                case 4:
                                                                    Order question4 = new Order(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString());
                                                                    examen.addPregunta(question4);
                                                                    break;
                                                                case 5:
                                                                    SingleChoiceImage question5 = new SingleChoiceImage(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("image").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question5);
                                                                    break;
                                                                case 6:
                                                                    Audio question6 = new Audio(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("audio").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question6);
                                                                    break;
                                                                case 7:
                                                                    SingleChoiceSimple question7 = new SingleChoiceSimple(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question7);
                                                                    break;
                                                            }
                                                        }
                                                    }

                                                    // The exam is saved even when no questions were
                                                    // found, so an empty exam still appears locally.
                                                    new SaveLoadExams().saveExamen(examen, false);

                                                    // Reloading happens once per exam, so publishing
                                                    // three exams reloads the list three times as the
                                                    // answers arrive.
                                                    new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());

                                                } catch (Exception e) {

                                                }

                                            }
                                            @Override
                                            public void onCancelled(DatabaseError error) {
                                            }
                                        });
                                    }
                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                            } catch (Exception e) {}
                        }
                    }
                }catch (Exception e){}
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });

        // Same rebuild for exams stored under privado. This query runs alongside the professor
        // one, so exams from the two trees can finish loading in either order.
        Manager.getManager().getDatabase().getReference("privado").orderByChild("user").equalTo(Questionizer.app.getmAuth().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    if (dataSnapshot.getValue() != null && dataSnapshot.hasChildren()){
                        for (DataSnapshot childSnapshot : dataSnapshot.getChildren()) {
                            final Examen examen = new Examen(childSnapshot.child("name").getValue().toString(), true, true, false);
                            examen.setContrasena(childSnapshot.child("pass").getValue().toString());
                            examen.setId(childSnapshot.getKey());
                            examen.setEdit(false);
                            examen.setUser(childSnapshot.child("profesor").getValue().toString());
                            examen.setUser_uid(childSnapshot.child("user").getValue().toString());

                            examen.setQuestions(Integer.parseInt(childSnapshot.child("questions_number").getValue().toString()));
                            try {
                                // Categories and questions for these exams are read from the
                                // exam's own node in privado rather than from a separate questions
                                // tree.
                                Manager.getManager().getDatabase().getReference().child("privado").child(examen.getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if (dataSnapshot.getValue() != null) {
                                            for (DataSnapshot snap2 : dataSnapshot.getChildren()) {
                                                Categoria categoriaAux = new Categoria(snap2.child("name").getValue().toString());
                                                for (int i = 0; i < snap2.getChildrenCount() - 1; i++) {
                                                    categoriaAux.add(snap2.child("answer" + i).getValue().toString());
                                                }
                                                examen.addCategoria(categoriaAux);
                                            }
                                        }

                                        Manager.getManager().getDatabase().getReference().child("privado").child(examen.getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                try {

                                                    if (dataSnapshot.getValue() != null) {
                                                        for (DataSnapshot questionSnapshot : dataSnapshot.getChildren()) {
                                                            switch (Integer.parseInt(questionSnapshot.child("type").getValue().toString())) {
                                                                case 0:
                                                                    UniqueSelection question0 = new UniqueSelection(questionSnapshot.child("question").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("cat").getValue().toString()),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question0);
                                                                    break;
                                                                case 1:
                                                                    TrueFalse question1 = new TrueFalse(questionSnapshot.child("question").getValue().toString(),
                                                                            Boolean.parseBoolean(questionSnapshot.child("correct").getValue().toString()));
                                                                    examen.addPregunta(question1);
                                                                    break;
                                                                case 2:
                                                                    MultipleChoice question2 = new MultipleChoice(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("corrects").getValue().toString());
                                                                    examen.addPregunta(question2);
                                                                    break;
                                                                case 3:
                                                                    Asocie question3 = new Asocie(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("options").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString());
                                                                    examen.addPregunta(question3);
                                                                    break;
                                                                case 4:
                                                                    Order question4 = new Order(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString());
                                                                    examen.addPregunta(question4);
                                                                    break;
                                                                case 5:
                                                                    SingleChoiceImage question5 = new SingleChoiceImage(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("image").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question5);
                                                                    break;
                                                                case 6:
                                                                    Audio question6 = new Audio(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            questionSnapshot.child("audio").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question6);
                                                                    break;
                                                                case 7:
                                                                    SingleChoiceSimple question7 = new SingleChoiceSimple(questionSnapshot.child("question").getValue().toString(),
                                                                            questionSnapshot.child("answers").getValue().toString(),
                                                                            Integer.parseInt(questionSnapshot.child("answer").getValue().toString()));
                                                                    examen.addPregunta(question7);
                                                                    break;
                                                            }
                                                        }
                                                    }

                                                    new SaveLoadExams().saveExamen(examen, false);

                                                    new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());

                                                } catch (Exception e) {

                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError error) {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError error) {

                                    }
                                });
                            } catch (Exception e) {}
                        }
                    }
                }catch (Exception e){}
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
    }

    /**
     * Publishes the current exam for students. A new key is taken under professor, set as the
     * current exam's id and saved locally, and the metadata is written there. Once that write
     * succeeds, categories and questions are written under professor_questions/<key>, and a short
     * link to the key is built and shown with the password. The name comes from examen, while
     * categories and questions come from Manager's current exam.
     */
    public void sendExamToServerStudents(final Examen examen, final String uid, final String profesor, final String pass,
                                         final int intentoRepetir, final Boolean habilitado, final String tiempo,
                                         final Boolean mostrarCorrectas, final boolean random_answers, final boolean random_questions, final int questions_number){
        final PopupDialog dialog = PopupDialog.getInstance();
        dialog.showMessage(Manager.getManager().getMainActivity(), Questionizer.app.getString(R.string.sending_data), examen.getShowName(),
                Questionizer.app.getDrawable(R.drawable.upload), "", "");

        dialog.progressBar(true);
        dialog.buttonAccept(false);
        dialog.buttonCancel(false);
        ((AnimationDrawable)dialog.getIcon().getDrawable()).start();

        try {

            // push() gives the key without contacting the server, so the id can be stored locally
            // before anything is sent.
            final DatabaseReference myRef = Manager.getManager().getDatabase().getReference("professor").push();
            Manager.getManager().getExamenActual().setId(myRef.getKey());

            // Saving before the upload means the local copy carries the server id even if the
            // upload below fails.
            new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), false);

            Map<String, Object> datos = new HashMap<>();
            datos.put("profesor", profesor);
            datos.put("user", uid);
            datos.put("name", examen.getNombre());
            datos.put("enable", habilitado);
            datos.put("time", tiempo);
            datos.put("show_answers", mostrarCorrectas);
            datos.put("random_answers", random_answers);
            datos.put("random_questions", random_questions);
            datos.put("questions_number", questions_number);
            datos.put("pass", pass);
            // The date is formatted like 2000-01-31 and stored under the key exactly as spelled,
            // "ceate_date".
            try {
                datos.put("ceate_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            } catch (Exception e){}

            final String keyExam = myRef.getKey();
            // Categories and questions wait for this metadata write. If it fails, the user sees
            // send_fail and no questions are written.
            myRef.updateChildren(datos)
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // This myRef points at professor_questions/<key> and hides the
                                // method's professor reference inside the callback.
                                final DatabaseReference myRef = Manager.getManager().getDatabase().getReference("professor_questions/" + keyExam);

                                for (Categoria cat : Manager.getManager().getExamenActual().getListaCategorias()) {
                                    // Each category gets its own push key. Its name and each
                                    // answer are separate writes, answer0, answer1 and so on, and
                                    // loadExamProfesorList counts these children to rebuild the
                                    // list.
                                    String key = myRef.child("categories").push().getKey();
                                    myRef.child("categories").child(key).child("name").setValue(cat.getNombre());
                                    for (int i = 0; i < cat.getLista().size(); i++) {
                                        myRef.child("categories").child(key).child("answer" + i).setValue(cat.getLista().get(i));
                                    }
                                }

                                for (int i = 0; i < Manager.getManager().getExamenActual().getListaPreguntas().size(); i++) {
                                    Question pregunta = (Question) Manager.getManager().getExamenActual().getListaPreguntas().get(i);

                                    // Push keys sort by creation time, so reading the questions
                                    // back in key order returns them in the order of this loop.
                                    String key = myRef.child("questions").push().getKey();
                                    switch (pregunta.getType()) {
                                        case 0:
                                            UniqueSelection question0 = (UniqueSelection) pregunta;
                                            // Declared in case 0, this variable stays in scope for
                                            // the later cases because the switch body is one
                                            // block. Those cases only assign a new map to it.
                                            Map<String, Object> datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question0.getQuestion());
                                            datos.put("cat", question0.getCategory());
                                            datos.put("answer", question0.getAnswer());
                                            myRef.child("questions").child(key).updateChildren(datos);
                                            break;
                                        case 1:
                                            TrueFalse question1 = (TrueFalse) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question1.getQuestion());
                                            datos.put("correct", question1.isCorrect());
                                            myRef.child("questions").child(key).updateChildren(datos);
                                            break;
                                        case 2:
                                            MultipleChoice question2 = (MultipleChoice) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question2.getQuestion());
                                            datos.put("answers", question2.getAnswersString());
                                            datos.put("corrects", question2.getCorrectsString());
                                            myRef.child("questions").child(key).updateChildren(datos);
                                            break;
                                        case 3:
                                            Asocie question3 = (Asocie) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question3.getQuestion());
                                            datos.put("answers", question3.getAnswersString());
                                            datos.put("options", question3.getOptionsString());
                                            myRef.child("questions").child(key).updateChildren(datos);
                                            break;
                                        case 4:
                                            Order question4 = (Order) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question4.getQuestion());
                                            datos.put("answers", question4.getAnswersString());
                                            myRef.child("questions").child(key).updateChildren(datos);
                                            break;
                                        case 5:

                                            // Image questions are written by saveImageExam, which
                                            // stores the question fields only after its image
                                            // upload succeeds, so this question can appear on the
                                            // server after the others.
                                            saveImageExam(myRef, key, (SingleChoiceImage) pregunta);

                                            break;
                                        case 6:

                                            Audio question6 = (Audio) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question6.getQuestion());
                                            datos.put("answers", question6.getAnswersString());
                                            datos.put("audio", question6.getAudio());
                                            datos.put("answer", question6.getAnswer());
                                            myRef.child("questions").child(key).updateChildren(datos);

                                            break;
                                        case 7:

                                            SingleChoiceSimple question7 = (SingleChoiceSimple) pregunta;
                                            datos = new HashMap<>();
                                            datos.put("type", pregunta.getType());
                                            datos.put("question", question7.getQuestion());
                                            datos.put("answers", question7.getAnswersString());
                                            datos.put("answer", question7.getAnswer());
                                            myRef.child("questions").child(key).updateChildren(datos);

                                            break;
                                    }

                                    // Integer percent of questions handled so far: with 10
                                    // questions it shows 0, 10, up to 90, and the dialog closes
                                    // before reaching 100. With no questions the loop never runs,
                                    // so there is no division by zero.
                                    dialog.setProgress(i * 100 / Manager.getManager().getExamenActual().getListaPreguntas().size());
                                }

                                // myRef.getKey() is the last path segment, the same key used for
                                // professor, so the link points at the exam. The title is the
                                // exam's display name, URI-encoded.
                                String link = "https://questionizer.page.link/?link=https://questionizer.page.link/exam/professor/" + myRef.getKey() + "&apn=com.renravex.questionizer&ofl=https://play.google.com/store/apps/details?id=com.renravex.questionizer&st=Questionizer - " + Uri.encode(examen.getShowName()) +
                                        "&sd=Permite+hacer+tests+y+organizar+las+respuestas+en+diferentes+categor%C3%ADas.&si=https://images.example/icon.png&amv=123";
                                FirebaseDynamicLinks.getInstance().createDynamicLink()
                                        .setLongLink(Uri.parse(link))
                                        .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                                        .addOnCompleteListener(Manager.getManager().getMainActivity(), new OnCompleteListener<ShortDynamicLink>() {
                                            @Override
                                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                                if (task.isSuccessful()) {
                                                    // Short link created
                                                    Uri shortLink = task.getResult().getShortLink();

                                                    dialog.close();
                                                    // The password is passed along with the link so both
                                                    // can be shown to the professor.
                                                    Manager.getManager().getMainActivity().showExamData("https://questionizer.page.link"+shortLink.getPath(), pass);

                                                    Manager.getManager().loadData();

                                                } else {
                                                    dialog.close();
                                                    // As in sendExamToServer, a failure while online
                                                    // only closes the progress dialog.
                                                    if(!Manager.getManager().isInternetConnection()) {
                                                        Context context = Manager.getManager().getMainActivity();
                                                        PopupDialog dialog = PopupDialog.getInstance();
                                                        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet),
                                                                context.getDrawable(R.drawable.wifi), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                                                        dialog.buttonAccept(false);
                                                    }
                                                }
                                            }
                                        });
                                // Runs right after shortening is requested, without waiting for
                                // the link.
                                Manager.getManager().loadAllData();
                            } else {
                                Manager.getManager().getMainActivity().Mensaje(Questionizer.app.getContext().getResources().getString(R.string.send_fail));
                                dialog.close();
                            }

                        }
                    });

        } catch (Exception e){
            dialog.close();
        }
    }

    /**
     * Uploads one image question. The base64 image held by the question is decoded and re-encoded
     * as JPEG at quality 100, written to temp/<examKey>_<questionKey>.jpg under the external files
     * folder, and uploaded to ImagesExams/<examKey>/<questionKey>.jpg with the uploader's uid as
     * metadata. Only when the upload succeeds are the question fields written, with the image
     * field holding the file name instead of the data. The return value is null on every path.
     */
    public String saveImageExam(DatabaseReference ref, String key, SingleChoiceImage pregunta){
        try {
            SingleChoiceImage question5 = pregunta;
            HashMap datos = new HashMap();
            datos.put("type", pregunta.getType());
            datos.put("question", question5.getQuestion());
            datos.put("answers", question5.getAnswersString());
            // With exam key K and question key Q, this stores "K_Q.jpg". deleteExamProfesor relies
            // on the ".jpg" in it to find images to delete.
            datos.put("image", ref.getKey() + "_" + key + ".jpg");
            datos.put("answer", question5.getAnswer());


            //save image
            String imageDataString = question5.getImage();
            // A string that is not valid base64 makes decode throw, which ends in the error popup
            // below.
            byte[] decodedString = Base64.decode(imageDataString, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image. The compress call then
            // throws, which also leads to the error popup.
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            decodedByte.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
            byte[] b = baos2.toByteArray();
            // Creates the temp folder on first use. Later calls find it already there.
            File temp = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/");
            if (!temp.exists()) {
                temp.mkdirs();
            }
            final File image = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/" + ref.getKey() + "_" + key + ".jpg");
            // An existing file with this name is reused. FileOutputStream then truncates it before
            // writing.
            image.createNewFile();
            FileOutputStream fos = null;
            fos = new FileOutputStream(image.getPath());
            fos.write(b);
            fos.close();

            // getUriForFile throws if the file lies outside the paths configured for this provider
            // authority. That exception also leads to the error popup.
            Uri file = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider", image);

            FirebaseStorage storage = FirebaseStorage.getInstance();
            final StorageReference storageRef = storage.getReference();

            final StorageReference imagesRef = storageRef.child("ImagesExams/" + ref.getKey() + "/" + key + ".jpg");

            // The uploader's uid goes into the image's custom metadata, as sendExamToServer does
            // for exam files.
            StorageMetadata metadata = new StorageMetadata.Builder().setCustomMetadata("user", Questionizer.app.getmAuth().getCurrentUser().getUid()).build();

            UploadTask uploadTask = imagesRef.putFile(file, metadata);
            uploadTask.addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                    // Question fields are written only after a successful upload, so a failed
                    // image leaves no question entry on the server.
                    if (task.isSuccessful()) {
                        // ref is professor_questions/<examKey>, so the entry lands under questions
                        // with the same key the image path uses.
                        ref.child("questions").child(key).updateChildren(datos);
                    } else {
                        showImageSendError();
                    }
                }
            });
        } catch (Exception e){
            showImageSendError();
        }

        return null;
    }

    /** Tells the user that an image question's picture did not reach Storage. */
    private void showImageSendError() {
        Context context = Manager.getManager().getMainActivity();
        PopupDialogLottie dialog = PopupDialogLottie.getInstance();
        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_sending_image),
                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
        dialog.buttonCancel(false);
    }

    /**
     * Lets a student join a professor exam with its id and password. The professor tree is tried
     * first, and privado/<id> only when that node is absent. With a matching password and an exam
     * that is not the student's own, a local exam with just the metadata is saved and the list
     * reloaded. The student's email is then recorded under the exam's students and the password
     * dialog is closed. Any other outcome shows a popup.
     */
    public void downloadExamProfesor(final AlertDialog passwordDialog, final String id_exam, final String pass, final String uid, final String extra){
        new Thread(new Runnable() {
            public void run() {
                try {
                    final FirebaseDatabase database = Manager.getManager().getDatabase();
                    database.getReference("professor").child(id_exam).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                if (dataSnapshot.getValue() != null) {
                                    // The password must match exactly, as a string, the pass
                                    // stored with the exam.
                                    if(dataSnapshot.child("pass").getValue().toString().equals(pass)){
                                        // uid is compared with the author's uid so professors
                                        // cannot join their own exams.
                                        if(!dataSnapshot.child("user").getValue().toString().equals(uid)) {
                                            final Examen examen = new Examen(dataSnapshot.child("name").getValue().toString(), true, true, false);
                                            examen.setContrasena(dataSnapshot.child("pass").getValue().toString());
                                            examen.setId(id_exam);
                                            examen.setEdit(false);
                                            // The author name is left blank on the student's copy.
                                            examen.setUser("");

                                            examen.setQuestions(Integer.parseInt(dataSnapshot.child("questions_number").getValue().toString()));

                                            // Only metadata is saved here. No questions are
                                            // fetched or stored by this method.
                                            new SaveLoadExams().saveExamen(examen, false);


                                            try {
                                                new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());
                                            } catch (Exception e) {}

                                            // The student is listed by uid with their email, in
                                            // the professor_students tree kept apart from the exam
                                            // itself.
                                            Manager.getManager().getDatabase()
                                                    .getReference("professor_students")
                                                    .child(id_exam)
                                                    .child("students")
                                                    .child(Questionizer.app.getmAuth().getCurrentUser().getUid())
                                                    .child("user")
                                                    .setValue(Questionizer.app.getmAuth().getCurrentUser().getEmail());

                                            // The password dialog closes only on success or on the
                                            // own-exam case. After a wrong password it stays open
                                            // so the user can try again.
                                            passwordDialog.cancel();
                                        } else {
                                            passwordDialog.cancel();
                                            Context context = Manager.getManager().getMainActivity();
                                            PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                            dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_own_exam),
                                                    R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                            dialog.buttonCancel(false);
                                        }
                                    } else {
                                        Context context = Manager.getManager().getMainActivity();
                                        PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.invalid_data),
                                                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                        dialog.buttonCancel(false);
                                    }
                                } else {
                                    // Reached only when no professor/<id> node exists. The privado
                                    // tree is checked the same way, and keeps its students inside
                                    // the exam node itself.
                                    DatabaseReference myRef = Manager.getManager().getDatabase().getReference("privado");
                                    myRef.child(id_exam).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            try {
                                                if (dataSnapshot.getValue() != null) {
                                                    if(dataSnapshot.child("pass").getValue().toString().equals(pass)){
                                                        if(!dataSnapshot.child("user").getValue().toString().equals(uid)) {
                                                            final Examen examen = new Examen(dataSnapshot.child("name").getValue().toString(), true, true, false);
                                                            examen.setContrasena(dataSnapshot.child("pass").getValue().toString());
                                                            examen.setId(id_exam);
                                                            examen.setEdit(false);
                                                            examen.setUser("");
                                                            examen.setQuestions(Integer.parseInt(dataSnapshot.child("questions_number").getValue().toString()));

                                                            new SaveLoadExams().saveExamen(examen, false);

                                                            try {
                                                                new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());
                                                            } catch (Exception e) {}

                                                            // For privado exams the student entry goes under
                                                            // privado/<id>/students/<uid>, the same node
                                                            // setProgressExamStudent counts later.
                                                            myRef.child(id_exam).child("students")
                                                                    .child(Questionizer.app.getmAuth().getCurrentUser().getUid()).child("user")
                                                                    .setValue(Questionizer.app.getmAuth().getCurrentUser().getEmail());

                                                            passwordDialog.cancel();
                                                        } else {
                                                            passwordDialog.cancel();
                                                            Context context = Manager.getManager().getMainActivity();
                                                            PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                                            dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_own_exam),
                                                                    R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                                            dialog.buttonCancel(false);
                                                        }
                                                    } else {
                                                        Context context = Manager.getManager().getMainActivity();
                                                        PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                                        dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.invalid_data),
                                                                R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                                        dialog.buttonCancel(false);
                                                    }
                                                } else {
                                                    // When the id exists in neither tree, the same
                                                    // invalid-data popup as a wrong password is shown.
                                                    Context context = Manager.getManager().getMainActivity();
                                                    PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                                    dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.invalid_data),
                                                            R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                                    dialog.buttonCancel(false);
                                                }
                                            }catch (Exception e){}
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError error) {
                                            Context context = Manager.getManager().getMainActivity();
                                            PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                                            dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.invalid_data),
                                                    R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                                            dialog.buttonCancel(false);
                                        }
                                    });
                                }
                            }catch (Exception e){}

                        }

                        @Override
                        public void onCancelled(DatabaseError error) {
                            // A cancelled professor read also shows invalid_data, and the privado
                            // tree is not tried.
                            Context context = Manager.getManager().getMainActivity();
                            PopupDialogLottie dialog = PopupDialogLottie.getInstance();
                            dialog.showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.invalid_data),
                                    R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                            dialog.buttonCancel(false);
                        }
                    });
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Records a student's attempt. The exam is looked up under professor, or under privado when
     * absent, and the password and enable flag are checked. With no key, a new attempt key is
     * created, passed to the current exam view and numbered. Then the count, correct answers, time
     * and finished flag are merged into that attempt. A wrong password or a disabled exam writes
     * nothing.
     */
    public void setProgressExamStudent(final String key, final String id_exam, final String pass, final String user_uid, final int cantidad, final int correctas,
                                       final String tiempo, final boolean terminado){
        new Thread(new Runnable() {
            public void run() {
                try {
                    final FirebaseDatabase database = Manager.getManager().getDatabase();
                    database.getReference("professor").child(id_exam).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                if (dataSnapshot.getValue() != null) {
                                    if(dataSnapshot.child("pass").getValue().toString().equals(pass)){

                                        // enable is parsed from its string form, so only a true
                                        // value, stored as a Boolean or as the text "true",
                                        // passes.
                                        if(Boolean.parseBoolean(dataSnapshot.child("enable").getValue().toString())) {

                                            DatabaseReference myRef = Manager.getManager().getDatabase().getReference("professor_students");
                                            // A null key marks the first report of an attempt.
                                            // Later reports pass the key the exam view received,
                                            // so they update the same attempt instead of creating
                                            // new ones.
                                            String keyAttempt = key;
                                            if (keyAttempt == null) {
                                                // This local key hides the null parameter for the
                                                // rest of the block.
                                                String key = myRef.child(id_exam).child("students").child(user_uid).push().getKey();
                                                // The exam view is given the new key so its next
                                                // report for this attempt can pass it back.
                                                if(Manager.getManager().getExamView() != null)
                                                    Manager.getManager().getExamView().setKey(key);
                                                try {
                                                    // Numbered by the student's entries under "professor_students": the user and the earlier attempts
                                                    myRef.child(id_exam).child("students").child(user_uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        @Override
                                                        public void onDataChange(DataSnapshot student) {
                                                            // The number is one more than the earlier attempts,
                                                            // because the student's user entry is also a child.
                                                            // With user and two earlier attempts, that is 3. The
                                                            // new attempt is subtracted if the merge below has
                                                            // already reached the server when this read runs, so
                                                            // the result is 3 either way.
                                                            myRef.child(id_exam).child("students").child(user_uid).child(key)
                                                                    .child("intento").setValue(student.getChildrenCount() - (student.child(key).exists() ? 1 : 0));
                                                        }

                                                        @Override
                                                        public void onCancelled(DatabaseError error) {
                                                        }
                                                    });
                                                }catch (Exception e){}
                                                keyAttempt = key;
                                            }

                                            final Map<String, Object> datos = new HashMap<>();
                                            datos.put("cantidad", cantidad);
                                            datos.put("correctas", correctas);
                                            datos.put("tiempo", tiempo);
                                            datos.put("terminado", terminado);

                                            // updateChildren merges, so the intento value written
                                            // by the listener and these progress fields live side
                                            // by side in the same attempt.
                                            myRef.child(id_exam).child("students").child(user_uid).child(keyAttempt).updateChildren(datos);
                                        }
                                    }
                                } else {
                                    // Runs only when no professor/<id> node exists. The same
                                    // checks are applied to the privado copy.
                                    final DatabaseReference myRef = Manager.getManager().getDatabase().getReference("privado");
                                    myRef.child(id_exam).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            try {
                                                if (dataSnapshot.getValue() != null) {
                                                    if (dataSnapshot.child("pass").getValue().toString().equals(pass)) {
                                                        if (Boolean.parseBoolean(dataSnapshot.child("enable").getValue().toString())) {

                                                            String keyAttempt = key;
                                                            if (keyAttempt == null) {
                                                                // Here the number comes from the exam snapshot
                                                                // already in hand, taken before the new key existed.
                                                                // With the user entry and one earlier attempt that
                                                                // is 2, numbering this attempt as the second.
                                                                String key = myRef.child(id_exam).child("students").child(user_uid).push().getKey();
                                                                if(Manager.getManager().getExamView() != null)
                                                                    Manager.getManager().getExamView().setKey(key);
                                                                try {
                                                                    myRef.child(id_exam).child("students").child(user_uid).child(key)
                                                                            .child("intento").setValue(dataSnapshot.child("students").child(user_uid).getChildrenCount());
                                                                } catch (Exception e){}
                                                                keyAttempt = key;
                                                            }

                                                            final Map<String, Object> datos = new HashMap<>();
                                                            datos.put("cantidad", cantidad);
                                                            datos.put("correctas", correctas);
                                                            datos.put("tiempo", tiempo);
                                                            datos.put("terminado", terminado);

                                                            // Progress for privado exams is stored inside the
                                                            // exam node, under
                                                            // privado/<id>/students/<uid>/<attempt>.
                                                            myRef.child(id_exam).child("students").child(user_uid).child(keyAttempt).updateChildren(datos);
                                                        }
                                                    }
                                                }
                                            }catch (Exception e){}
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError error) {
                                        }
                                    });
                                }
                            }catch (Exception e){}
                        }
                        @Override
                        public void onCancelled(DatabaseError error) {
                        }
                    });
                } catch (Exception e) {}
            }
        }).start();
    }
}
