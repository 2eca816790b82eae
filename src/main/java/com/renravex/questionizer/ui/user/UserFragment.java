/*
 * Runs the user profile screen: the signed-in email, a round profile picture, an achievements
 * list, and buttons to log out, reset achievements or delete the account. onCreateView binds the
 * views and wires the listeners, starts a background load of the picture, and ends by calling
 * update(), which applies theme colours and refreshes the parts that depend on login state on the
 * UI thread. New pictures come back through onActivityResult under request codes 1777 (gallery)
 * and 1888 (camera), are cropped to a square and rounded for display, then saveImageProfile
 * shrinks, writes and uploads them. The file images/perfil.jpg in the app's external files
 * directory is shared by the loader, the camera, the save step and the logout paths, which delete
 * it.
 */
package com.renravex.questionizer.ui.user;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.UploadTask;
import com.renravex.questionizer.List_Achievements;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.home.LogIn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The view fields are set in onCreateView, and update() and every listener assume that binding has
 * already happened.
 */
public class UserFragment extends Fragment {

    private TextView lb_user, txt_user, txt_login, txt_logros;
    private TextView lb_title_logros;
    /**
     * Cached current user, read again on every update(). The login button decides what to do from
     * it, and the logout paths clear it, so between updates it can differ from the auth state.
     */
    private FirebaseUser user;
    private CardView cv_login, cv_find, cv_camera, cv_logros, ic_cardview_name;
    private LinearLayout linearLayout_user;
    private ImageView img_user, img_find, img_camera, img_full_logros;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Full-size bitmap from the last gallery pick or camera shot. saveImageProfile reads it, so
     * onActivityResult sets it before calling that method.
     */
    private Bitmap image_final;
    private View root;
    private Boolean unlock = false;
    /**
     * Request codes passed to requestPermissions for the read and write storage permissions.
     */
    private final int READ_EXTERNAL_STORAGE = 1;
    private final int WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Animated delete button; the account deletion dialog opens only when its animation reaches
     * the end.
     */
    private LottieAnimationView lottie_delete;
    /**
     * Achievements adapter, replaced with a new instance on every update().
     */
    private List_Achievements list;
    String resultado = "";


    /**
     * Binds views, attaches every listener, starts the picture load and applies the theme through
     * update(). Any exception during setup is swallowed and root is returned as it stands, which
     * is null if inflation itself failed.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        try {
            Manager.getManager().getMainActivity().setFragment(this, 1);
            root = inflater.inflate(R.layout.fragment_users, container, false);


            linearLayout_user = root.findViewById(R.id.layout_user);
            ic_cardview_name = root.findViewById(R.id.ic_cardview_name);
            cv_login = root.findViewById(R.id.cv_login);
            cv_logros = root.findViewById(R.id.cv_logros);
            img_user = root.findViewById(R.id.img_user);
            img_find = root.findViewById(R.id.img_find);
            img_camera = root.findViewById(R.id.img_camera);
            img_full_logros = root.findViewById(R.id.img_full_logros);
            lottie_delete = root.findViewById(R.id.img_delete);


            // Progress 1 leaves the idle button on its last frame until a tap plays the animation.
            lottie_delete.setAnimation(R.raw.delete);
            // The "**" key path matches every layer, so the filter below gives all of the
            // animation's paint the theme's getBotones colour.
            KeyPath keyPath = new KeyPath("**");
            final LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter
                    (Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            lottie_delete.setProgress(1f);
            // Playback speed follows the animation setting held by Manager.
            lottie_delete.setSpeed(Manager.getManager().getAnimation());
            lottie_delete.setRenderMode(RenderMode.SOFTWARE);
            // Only onAnimationEnd does anything, so the confirmation dialog appears only after the
            // animation has fully played.
            lottie_delete.addAnimatorListener(
                    new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            final Context con = Manager.getManager().getMainActivity();
                            final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                            popup.showMessage(con, con.getResources().getString(R.string.user), con.getResources().getString(R.string.delete_account), R.raw.delete, con.getResources().getString(R.string.yes), con.getResources().getString(R.string.no));
                            // Runs when the user confirms deletion. The dialog is closed first,
                            // and the whole chain of deletions starts from a new thread.
                            popup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    popup.close();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                // With no signed-in user nothing is deleted and the
                                                // closed dialog is the only effect.
                                                if (Questionizer.app.getmAuth().getCurrentUser() != null) {

                                                    //ELIMINAR EXAMENES DE PRIVADO
                                                    Manager.getManager().getDatabase().getReference("privado").orderByChild("profesor").
                                                            equalTo(Questionizer.app.getmAuth().getCurrentUser().getEmail()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                        // First step: removes every privado node whose
                                                        // profesor field equals the user's email. The
                                                        // removeValue calls are started without waiting for
                                                        // them. The examenes query is issued only from
                                                        // inside this callback, so it runs after this query
                                                        // has answered.
                                                        @Override
                                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                                            try {
                                                                // getValue() is null when nothing matches. That
                                                                // skips the loop, but the chain still goes on to the
                                                                // exams step.
                                                                if (dataSnapshot.getValue() != null)
                                                                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                        Manager.getManager().getDatabase().getReference("privado").child(child.getKey()).removeValue();
                                                                    }


                                                                //ELIMINAR EXAMENES DE ALMACENAMIENTO Y DE HISTORIAL
                                                                Manager.getManager().getDatabase().getReference("examenes").orderByChild("user").equalTo(Questionizer.app.getmAuth().getCurrentUser().getEmail()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    // Second step: for each examenes node whose user
                                                                    // field is the email, deletes its stored file
                                                                    // Examenes/<name>_examen.txt and then the node
                                                                    // itself.
                                                                    @Override
                                                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                                                        try {
                                                                            if (dataSnapshot.getValue() != null) {
                                                                                for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                                                    // A synchronous exception while starting one storage
                                                                                    // delete is caught per entry, so the loop still
                                                                                    // removes the remaining nodes.
                                                                                    try {
                                                                                        FirebaseStorage.getInstance().getReference().child("Examenes" + "/" + child.child("name").getValue(String.class) + "_examen" + ".txt").delete();

                                                                                    } catch (Exception ex) {
                                                                                    }

                                                                                    Manager.getManager().getDatabase().getReference("examenes").child(child.getKey()).removeValue();
                                                                                }
                                                                            }

                                                                            //ELIMINAR IMAGEN DE PERFIL
                                                                            try {
                                                                                // The profile picture in storage sits at
                                                                                // Images/<uid>/perfil.jpg, the same path the loader
                                                                                // downloads from and saveImageProfile uploads to.
                                                                                FirebaseStorage.getInstance().getReference().child("Images" + "/" + Questionizer.app.getmAuth().getCurrentUser().getUid() + "/perfil.jpg").delete();

                                                                            } catch (Exception ex) {
                                                                            }

                                                                            //ELIMINAR USUARIO DE LISTA
                                                                            try {
                                                                                // Removes the users/<uid> node for this account.
                                                                                Manager.getManager().getDatabase().getReference("users").child(Questionizer.app.getmAuth().getCurrentUser().getUid()).removeValue();

                                                                            } catch (Exception ex) {
                                                                            }
                                                                            //ELIMINAR USUARIO DE AUTHENTICATION
                                                                            Questionizer.app.getmAuth().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                                // The auth account is deleted last because every
                                                                                // earlier step reads the current user's uid or
                                                                                // email, and those are gone once the account is
                                                                                // removed. On success the local session is torn down
                                                                                // in the same order as a normal logout.
                                                                                @Override
                                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                                    try {
                                                                                        if (task.isSuccessful()) {
                                                                                            //CERRAR SESION LOCALMENTE
                                                                                            Questionizer.app.logout();
                                                                                            Manager.getManager().nullUser();
                                                                                            user = null;
                                                                                            Manager.getManager().deleteLockExams();
                                                                                            Manager.getManager().getMainActivity().startActivity(new Intent(Manager.getManager().getMainActivity(), LogIn.class));
                                                                                            // Starting LogIn and then finishing the main
                                                                                            // activity leaves only the login screen.
                                                                                            Manager.getManager().getMainActivity().finish();

                                                                                            //Eliminar imagen de perfil
                                                                                            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
                                                                                            // Removing the cached picture stops a later account
                                                                                            // from seeing this one. The loader downloads a fresh
                                                                                            // copy whenever the file is missing.
                                                                                            if (file.exists())
                                                                                                file.delete();
                                                                                        }
                                                                                    } catch (Exception ex) {
                                                                                    }
                                                                                }
                                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                                // If deleting the auth account fails, a
                                                                                // single-choice dialog reports it. Accepting logs
                                                                                // the user out locally exactly as on success, and
                                                                                // the data removed in earlier steps stays removed.
                                                                                @Override
                                                                                public void onFailure(@NonNull Exception e) {
                                                                                    final Context con = Manager.getManager().getMainActivity();
                                                                                    final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                                                                                    popup.showMessage(con, con.getResources().getString(R.string.user), con.getResources().getString(R.string.error_delete_user), R.raw.delete, con.getResources().getString(R.string.accept), con.getResources().getString(R.string.accept));
                                                                                    popup.progressBar(false);
                                                                                    popup.buttonCancel(false);
                                                                                    popup.setOnClickListener(new View.OnClickListener() {
                                                                                        @Override
                                                                                        public void onClick(View v) {
                                                                                            popup.close();

                                                                                            Questionizer.app.logout();
                                                                                            Manager.getManager().nullUser();
                                                                                            user = null;
                                                                                            Manager.getManager().deleteLockExams();
                                                                                            Manager.getManager().getMainActivity().startActivity(new Intent(Manager.getManager().getMainActivity(), LogIn.class));
                                                                                            Manager.getManager().getMainActivity().finish();

                                                                                            //Eliminar imagen de perfil
                                                                                            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
                                                                                            if (file.exists())
                                                                                                file.delete();
                                                                                        }
                                                                                    });
                                                                                }
                                                                            });

                                                                        } catch (Exception ex) {
                                                                        }

                                                                    }

                                                                    // A cancelled exams query ends the chain here, so
                                                                    // the picture, user node and auth account are left
                                                                    // as they are.
                                                                    @Override
                                                                    public void onCancelled(DatabaseError databaseError) {

                                                                    }
                                                                });
                                                            } catch (Exception ex) {
                                                            }
                                                        }

                                                        // A cancelled first query likewise stops the chain
                                                        // before the exams or the account are touched.
                                                        @Override
                                                        public void onCancelled(DatabaseError databaseError) {

                                                        }
                                                    });


                                                }
                                            } catch (Exception ex) {
                                            }
                                        }
                                    }).start();
                                }

                            });

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });


            // A tap only plays the animation; the dialog comes from the animation's end listener.
            lottie_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lottie_delete.playAnimation();
                }
            });

            lb_user = root.findViewById(R.id.lb_user);
            txt_user = root.findViewById(R.id.txt_user);


            txt_login = root.findViewById(R.id.txt_login);
            txt_logros = root.findViewById(R.id.txt_logros);
            lb_title_logros = root.findViewById(R.id.lb_title_logros);
            cv_find = root.findViewById(R.id.cv_find);
            cv_camera = root.findViewById(R.id.cv_camera);
            // When checkAll reports success, the full badge drawable is shown; otherwise the
            // current icon is tinted with getSecundario. mutate() gives this view its own drawable
            // state, so the tint does not spread to other views using the same resource.
            if (Manager.getManager().getAchievementsManager().checkAll())
                img_full_logros.setImageDrawable(Questionizer.app.getDrawable(R.drawable.full_logros));
            else
                img_full_logros.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC_ATOP);
            // Gallery pick: it goes ahead only when both storage permissions are already granted,
            // and the result returns to onActivityResult under 1777.
            img_find.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (revisarPermisos()) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                        startActivityForResult(intent, 1777);

                    }


                }
            });

            // Camera capture writes straight into images/perfil.jpg. The file is exposed through
            // FileProvider as EXTRA_OUTPUT, and onActivityResult under 1888 reads that same file
            // back.
            img_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (revisarPermisos()) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
                        try {
                            if (!file.exists()) {
                                // createNewFile needs the images directory, which the loader
                                // thread below creates. If it throws, the catch drops the request
                                // without any message.
                                file.createNewFile();
                            }
                            Uri imageUri = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider", file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, 1888);

                        } catch (Exception ex) {
                        }
                    }

                }
            });

            // Loads the profile picture off the UI thread. The local file serves as a cache, and
            // only when it is absent is the copy at Images/<uid>/perfil.jpg downloaded into it.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
                    // Creates the images directory that the camera and save paths also write into.
                    if (!file.getParentFile().exists())
                        file.getParentFile().mkdirs();

                    if (!file.exists()) {
                        // Signed out with no cached file: there is nothing to fetch, so the
                        // layout's default image stays.
                        if (Questionizer.app.getmAuth().getCurrentUser() == null)
                            return;
                        final File finalFile = file;
                        // getFile writes the download into the cache file, so later opens of the
                        // screen take the local branch instead.
                        FirebaseStorage.getInstance().getReference().child("Images" + "/" + Questionizer.app.getmAuth().getCurrentUser().getUid() + "/perfil.jpg").getFile(file).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                try {
                                    if (finalFile.exists()) {
                                        Bitmap bitmap = BitmapFactory.decodeFile(finalFile.getAbsolutePath());

                                        // Crops to a square from the top-left corner with side
                                        // equal to the shorter edge. An 800x600 image keeps x
                                        // 0..599 and y 0..599; a 600x800 image keeps its top 600
                                        // rows. Square images pass unchanged.
                                        if (bitmap.getWidth() > bitmap.getHeight()) {
                                            bitmap = Bitmap.createBitmap(
                                                    bitmap,
                                                    0,
                                                    0,
                                                    bitmap.getHeight(),
                                                    bitmap.getHeight()
                                            );

                                        } else if (bitmap.getWidth() < bitmap.getHeight()) {
                                            bitmap = Bitmap.createBitmap(
                                                    bitmap,
                                                    0,
                                                    0,
                                                    bitmap.getWidth(),
                                                    bitmap.getWidth()
                                            );
                                        }

                                        // A corner radius equal to the full side is at least half
                                        // of it, so the corners meet and the square shows as a
                                        // circle.
                                        RoundedBitmapDrawable roundedDrawable =
                                                RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                        roundedDrawable.setCornerRadius(bitmap.getWidth());

                                        // Views may only be changed on the UI thread, so the
                                        // finished drawable is posted there from the download
                                        // callback.
                                        Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                img_user.setImageDrawable(roundedDrawable);
                                            }
                                        });
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } else {
                        try {
                            // decodeFile gives null for an empty or unreadable file. The exception
                            // that follows is caught, and the view keeps its default image.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                bitmap = Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getHeight(),
                                        bitmap.getHeight()
                                );

                            } else if (bitmap.getWidth() < bitmap.getHeight()) {
                                bitmap = Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getWidth(),
                                        bitmap.getWidth()
                                );
                            }

                            RoundedBitmapDrawable roundedDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                            roundedDrawable.setCornerRadius(bitmap.getWidth());

                            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    img_user.setImageDrawable(roundedDrawable);
                                }
                            });
                        } catch (Exception ex) {
                        }
                    }

                }
            }).start();

            // Acts only when user is set, which update() fills in; with no signed-in user this
            // click does nothing.
            txt_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (user != null) {
                        try {
                            final Context con = Manager.getManager().getMainActivity();
                            final PopupDialog popup = PopupDialog.getInstance();
                            popup.showMessage(con, con.getResources().getString(R.string.logout), con.getResources().getString(R.string.ask_logout), con.getDrawable(R.drawable.user), con.getResources().getString(R.string.yes), con.getResources().getString(R.string.no));
                            // On confirm, the local session is torn down: auth sign-out, the user
                            // cleared in Manager, locked exams dropped, and then LogIn replaces
                            // the main activity.
                            popup.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        popup.close();
                                        Questionizer.app.logout();
                                        Manager.getManager().nullUser();
                                        user = null;
                                        Manager.getManager().deleteLockExams();
                                        Manager.getManager().getMainActivity().startActivity(new Intent(Manager.getManager().getMainActivity(), LogIn.class));
                                        Manager.getManager().getMainActivity().finish();


                                        //Eliminar imagen de perfil
                                        File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
                                        // Deleting the cached picture makes the next account's
                                        // loader fetch its own image instead of showing this one.
                                        if (file.exists())
                                            file.delete();
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        } catch (Exception ex) {
                        }
                    }

                }
            });

            // Asks for confirmation before calling Manager.restartAchievements.
            txt_logros.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Context con = Manager.getManager().getMainActivity();
                    final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(con, con.getResources().getString(R.string.restart_achievements), con.getResources().getString(R.string.res_achiev_sure), R.raw.delete, con.getResources().getString(R.string.yes), con.getResources().getString(R.string.no));
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popup.close();
                            Manager.getManager().restartAchievements();
                        }
                    });

                }
            });

            //Title
            lb_user.setText(Questionizer.app.getResources().getString(R.string.email));

            //Get Recycler View And His Manager
            mRecyclerView = root.findViewById(R.id.recycler_achievements);
            // LinearLayoutManager lays the achievements out as a single vertical list by default.
            mLayoutManager = new LinearLayoutManager(Manager.getManager().getMainActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            // Registers the list for long-press context menus.
            registerForContextMenu(mRecyclerView);


            // update() is public and can be called again later to reapply colours and
            // login-dependent views.
            update();
        } catch (Exception ex) {
        }
        return root;
    }

    //FUNCIÓN PARA LA ACTUALIZACIÓN DE COLORES
    public void update() {
        // All work is posted through runOnUiThread. It runs at once when update() is called on the
        // UI thread and is queued otherwise, so callers on other threads return before the views
        // change.
        Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    //Preguntar si el usuario esta logeado
                    user = Questionizer.app.getmAuth().getCurrentUser();

                    // INVISIBLE rather than GONE keeps the achievements card's space in the layout
                    // while signed out.
                    if (user != null)
                        cv_logros.setVisibility(View.VISIBLE);
                    else
                        cv_logros.setVisibility(View.INVISIBLE);


                    linearLayout_user.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                    lb_user.setTextColor(Manager.getManager().getTema().getTexto());
                    txt_user.setTextColor(Manager.getManager().getTema().getTexto());
                    lb_title_logros.setTextColor(Manager.getManager().getTema().getTexto());
                    root.setBackgroundColor(Manager.getManager().getTema().getFondo());

                    // Dark mode puts the buttons on getSecundario cards with getBotones icons and
                    // text. Light mode uses getBotones cards with getTexto icons and text, and a
                    // white name card.
                    if (Manager.getManager().getTema().isDark_mode()) {
                        ic_cardview_name.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                        img_find.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        img_camera.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                        // The colour callback is set again on each update, so the delete animation
                        // is recoloured to match the current mode.
                        KeyPath keyPath = new KeyPath("**");
                        final LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter
                                (Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                        lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
                        cv_find.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                        cv_camera.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                        cv_login.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                        txt_login.setTextColor(Manager.getManager().getTema().getBotones());
                        txt_logros.setTextColor(Manager.getManager().getTema().getBotones());
                        cv_logros.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                    } else {
                        ic_cardview_name.setCardBackgroundColor(Color.WHITE);
                        cv_find.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                        cv_camera.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                        img_find.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                        img_camera.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                        KeyPath keyPath = new KeyPath("**");
                        final LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(new PorterDuffColorFilter
                                (Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC));
                        lottie_delete.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
                        cv_login.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                        txt_login.setTextColor(Manager.getManager().getTema().getTexto());
                        txt_logros.setTextColor(Manager.getManager().getTema().getTexto());
                        cv_logros.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                    }

                    //LOGEADO
                    String cadena = "";
                    if (user != null) {
                        txt_user.setText(user.getEmail());


                        String email = "" + user.getEmail();
                        cadena = cadena + email;
                        int tamano = cadena.length();
                        cadena = "";
                        for (int i = 0; i < tamano; i++) {
                            cadena += "*";
                        }
                    } else {
                        txt_user.setText("");
                    }

                    //TITULO
                    if (user == null) {
                        // Signed out: the button shows the login text and the email card is
                        // removed from the layout with GONE.
                        txt_login.setText(Questionizer.app.getResources().getString(R.string.login));
                        ic_cardview_name.setVisibility(View.GONE);
                    } else {
                        txt_login.setText(Questionizer.app.getResources().getString(R.string.logout));
                        ic_cardview_name.setVisibility(View.VISIBLE);
                    }


                    //Adapter
                    list = new List_Achievements();
                    // A new adapter is made on every update. If the achievements manager does not
                    // exist yet, a background thread fills the list once it appears, while the
                    // adapter is attached to the view right away, before that fill.
                    if (Manager.getManager().getAchievementsManager() != null)
                        list.setLista(Manager.getManager().getAchievementsManager().getList());
                    else {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Polls every 15 ms with no upper bound until Manager returns an
                                // achievements manager.
                                while (Manager.getManager().getAchievementsManager() == null) {
                                    try {
                                        Thread.sleep(15);
                                    } catch (Exception ex) {
                                    }
                                }
                                try {
                                    list.setLista(Manager.getManager().getAchievementsManager().getList());
                                } catch (Exception ex) {
                                }
                            }
                        }).start();
                    }

                    mAdapter = list;
                    mRecyclerView.setAdapter(mAdapter);

                } catch (Exception ex) {
                }
            }
        });
    }


    //Checkear Permisos
    public boolean checkPermission(String permission, int requestCode) {
        // Returns true only when the permission is already granted. When it is denied, the system
        // request is started and false is returned at once, because the answer arrives later; the
        // caller's action is not retried, so the user taps again after granting.
        if (ContextCompat.checkSelfPermission(Manager.getManager().getMainActivity(), permission) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(Manager.getManager().getMainActivity(), new String[]{permission}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    //REVISAR PERMISOS
    public boolean revisarPermisos() {
        // Write is checked only once read is granted, so a first-time user may need up to three
        // taps: one for each permission request and one that acts.
        if (checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE)) {
            return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        } else {
            return false;
        }
    }



    //CUANDO HEMOS CARGADO ALGO
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 1777 is the gallery request from img_find, and data.getData() is the content Uri of
            // the picked image.
            if (requestCode == 1777) {
                if (resultCode == Activity.RESULT_OK) {
                    // CENTER_CROP fills the image view without stretching the picture.
                    img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Uri path = data.getData();
                    // The full-size bitmap is kept in image_final for saveImageProfile; the square
                    // crop below is only for display.
                    image_final = MediaStore.Images.Media.getBitmap(
                            Questionizer.app.getContentResolver(), path);


                    Bitmap bitmap = image_final;
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getHeight(),
                                bitmap.getHeight()
                        );

                    } else if (bitmap.getWidth() < bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getWidth(),
                                bitmap.getWidth()
                        );
                    }

                    RoundedBitmapDrawable roundedDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedDrawable.setCornerRadius(bitmap.getWidth());

                    Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_user.setImageDrawable(roundedDrawable);
                        }
                    });
                    // The save runs after the new picture is shown, so a failed save or upload
                    // leaves the display as it is.
                    saveImageProfile();
                }
            } else if (requestCode == 1888) {
                // 1888 is the camera request. The camera has already written the shot into
                // images/perfil.jpg, which is read back through a file Uri.
                if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
                    image_final = MediaStore.Images.Media.getBitmap(
                            Questionizer.app.getContentResolver(), Uri.fromFile(new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg")));
                    img_user.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    Bitmap bitmap = image_final;
                    if (bitmap.getWidth() > bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getHeight(),
                                bitmap.getHeight()
                        );

                    } else if (bitmap.getWidth() < bitmap.getHeight()) {
                        bitmap = Bitmap.createBitmap(
                                bitmap,
                                0,
                                0,
                                bitmap.getWidth(),
                                bitmap.getWidth()
                        );
                    }


                    RoundedBitmapDrawable roundedDrawable =
                            RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                    roundedDrawable.setCornerRadius(bitmap.getWidth());

                    Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            img_user.setImageDrawable(roundedDrawable);

                        }
                    });
                    // saveImageProfile then overwrites that same file with the scaled-down copy.
                    saveImageProfile();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Needs image_final to be set and, for the upload, a signed-in user. It returns null on every
     * path, and both callers ignore the result.
     */
    public String saveImageProfile() {
        try {
            int width = image_final.getWidth();
            int height = image_final.getHeight();
            // Scales so the longer side becomes 500 pixels while keeping the aspect ratio. For
            // 1000x2000 the scales are 0.5 and 0.25, and the smaller 0.25 is used for both, giving
            // 250x500. Smaller images grow the same way, so 250x100 becomes 500x200.
            float scaleWidth = ((float) 500) / width;
            float scaleHeight = ((float) 500) / height;
            if (scaleWidth > scaleHeight)
                scaleWidth = scaleHeight;
            else
                scaleHeight = scaleWidth;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(
                    image_final, 0, 0, width, height, matrix, true);
            ByteArrayOutputStream blob = new ByteArrayOutputStream();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 80; these bytes become both the local cache and the upload source.
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();

            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "images/perfil.jpg");
            // Creating the file needs the images directory, which the loader thread made when the
            // screen opened.
            if (!file.exists())
                file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file.getPath());
            // The finally block closes the stream even when the write throws.
            try {
                fos.write(byteArray);
            } finally {
                fos.close();
            }
            // The upload goes through a FileProvider Uri of the file just written.
            Uri imageUri = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider", file);
            // Uploads to Images/<uid>/perfil.jpg with a custom "user" metadata entry set to the
            // email. With no signed-in user, getUid throws after the local write, and the catch
            // returns null.
            FirebaseStorage.getInstance().getReference().child("Images" + "/" + Questionizer.app.getmAuth().getCurrentUser().getUid() + "/perfil.jpg").putFile(imageUri, new StorageMetadata.Builder().setCustomMetadata("user", Questionizer.app.getmAuth().getCurrentUser().getEmail()).build()).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                }
            });
            return null;
        } catch (Exception ex) {
            return null;
        }
    }


}
