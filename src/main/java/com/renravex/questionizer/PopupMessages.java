/*
 * Builds and shows the app's themed pop-up dialogs, covering exam links, administration, creating,
 * uploading and assigning exams, suggestions, help pages and starting an exam. Each dialog is
 * inflated from a layout, coloured from Manager's current theme and made non-cancelable, so only
 * its own buttons close it. In dark mode most dialogs use the theme's secondary colour for the
 * background and its primary colour for buttons; in light mode they use white and the button
 * colour. The dialogs then call Manager, Questionizer.app, the Firebase database or
 * DownloadServerData. Most entry points return at once and finish their work in database, link or
 * click callbacks, so results appear later in the same dialog or in a PopupDialogLottie. The
 * instance fields carry toggle state that the exam-creation and assignment dialogs share when one
 * object serves both, and sendTo leads to createPass or sendExamToServer, which act on Manager's
 * current exam.
 */
package com.renravex.questionizer;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.InfoLogIn;
import com.renravex.questionizer.objetos.List_Server_Data;
import com.renravex.questionizer.objetos.Pais;
import com.renravex.questionizer.objetos.Suggestion;
import com.renravex.questionizer.ui.NumberPickerDialog;
import com.renravex.questionizer.ui.PopupDialog;
import com.renravex.questionizer.ui.PopupDialogLottie;
import com.renravex.questionizer.ui.exam.Exam;
import com.renravex.questionizer.ui.home.PagerAdapterLogin;
import com.renravex.questionizer.ui.tools.EditExam;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class PopupMessages {

    /**
     * Toggle state for the exam-creation and assignment dialogs. The click listeners there flip
     * these fields, and the radio buttons only mirror them; the save actions read the fields, not
     * the buttons. addExamen resets answers, random_questions and random_answers on every opening
     * (true, true, false). createPass resets only answers (false) and enable (true), so its two
     * random switches start from whatever the last dialog on this instance left. enable is read
     * only by createPass.
     */
    private boolean answers, random_answers = false, random_questions = true, enable;


    /**
     * Turns an exam into a short Firebase Dynamic Link, copies it to the clipboard and prints it
     * in the dialog. The dialog opens at once with a looping animation and a spinner, and the
     * label stays hidden until the link request or the database check answers. context must be an
     * AppCompatActivity, because it is cast both to run code on the UI thread and to scope the
     * link listener. With privado true the exam must still exist on the server, and the copied
     * text also carries the exam password.
     */
    public void showCopyLink(Context context, Examen exam, boolean privado) {
        try {
            // R.style.alert_dialog serves twice: here as the dialog theme, and later as the window
            // animation style set just before show().
            AlertDialog.Builder linkDialogBuilder = new AlertDialog.Builder(context,R.style.alert_dialog);

            // A plain TextView is used as the custom title so its background and text can take the
            // theme colours, which the builder's default title would not.
            TextView titulo = new TextView(context);
            titulo.setText(Questionizer.app.getString(R.string.copy_link));
            titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            linkDialogBuilder.setCustomTitle(titulo);
            // The dialog does not close on back press. Together with
            // setCanceledOnTouchOutside(false) further down, this leaves the Close button as the
            // only way to dismiss it.
            linkDialogBuilder.setCancelable(false);

            LayoutInflater linkLayoutInflater = LayoutInflater.from(context);
            View linkPopupView = linkLayoutInflater.inflate(R.layout.popup_copy_link, null);

            LottieAnimationView animation = linkPopupView.findViewById(R.id.img_info);
            // The "**" key path matches every layer of the animation, so the single value callback
            // below recolours the whole drawing.
            KeyPath keyPath = new KeyPath("**");

            // PorterDuff SRC replaces every drawn colour with the theme's text colour, turning the
            // animation into a one-colour icon that reads on both dark and light backgrounds.
            LottieValueCallback<ColorFilter> callback = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getTexto(),
                            PorterDuff.Mode.SRC
                    )
            );
            animation.addValueCallback(keyPath, LottieProperty.COLOR_FILTER, callback);
            animation.setProgress(1);
            animation.setSpeed(1);
            animation.setRenderMode(RenderMode.SOFTWARE);
            // An INFINITE repeat count keeps the link clip looping while the request is pending.
            // It is replaced only by the delete clip, when the exam turns out to be gone.
            animation.setRepeatCount(LottieDrawable.INFINITE);

            TextView lb_Texto = linkPopupView.findViewById(R.id.lb_info);
            lb_Texto.setTextColor(Manager.getManager().getTema().getTexto());
            lb_Texto.setClickable(false);
            // The label stays hidden until a callback writes one of three texts into it: the link,
            // the failure message or the deleted notice. Each of those paths also hides the
            // spinner.
            lb_Texto.setVisibility(View.GONE);

            animation.setAnimation(R.raw.link);
            animation.playAnimation();

            Button linkButtonNo = linkPopupView.findViewById(R.id.bt_cancel);
            ProgressBar progress_server_circular = linkPopupView.findViewById(R.id.circularProgressbar);
            // SRC_IN tints only the spinner's visible pixels with the button colour, so the ring
            // keeps its shape.
            progress_server_circular.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);

            linkButtonNo.setText(Questionizer.app.getString(R.string.close));
            linkPopupView.setBackgroundColor(Manager.getManager().getTema().getBackgroundPopup());
            linkButtonNo.setTextColor(Manager.getManager().getTema().getTextBotones());
            // mutate() gives this button its own copy of the drawable state, so the colour filter
            // does not spread to other views that share the same background resource.
            linkButtonNo.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBackgroundBotonesPopup(), PorterDuff.Mode.SRC));

            linkDialogBuilder.setView(linkPopupView);
            // The dialog is created here but shown only at the end of the method. The callbacks
            // below touch only lb_Texto, the spinner and the animation, which all belong to its
            // view, so results that arrive after show() appear in the open dialog.
            final AlertDialog linkDialog = linkDialogBuilder.create();

            // Private exams go through a server existence check before any link is built. Public
            // exams skip that check and request the link straight away.
            if (privado) {
                // The exam still exists on the server only while its name entry is present, under
                // "professor" or, failing that, under "privado"
                Manager.getManager().getDatabase().getReference("professor").child(exam.getId()).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
                    // fallback is false during the first read under "professor". It is set to true
                    // just before the same listener is registered again on "privado", so a second
                    // empty result falls through to the deleted branch instead of looping.
                    private boolean fallback;

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Trace of the cases. If the name is missing under professor and fallback
                        // is false, the listener queries privado. If the name is found under
                        // either path, the link is built. If it is missing under privado too
                        // (fallback now true), the teacher-delete message is shown.
                        if (snapshot.getValue() == null && !fallback) {
                            fallback = true;
                            // Passing this reuses the same anonymous listener object, so the
                            // second read sees the fallback value set on the line above.
                            Manager.getManager().getDatabase().getReference("privado").child(exam.getId()).child("name").addListenerForSingleValueEvent(this);
                        } else if (snapshot.getValue() != null) {
                            // The long link carries the exam id under the professor path and the
                            // URL-encoded display name used as the preview title.
                            // buildShortDynamicLink asks the service for a SHORT-suffix link. The
                            // completion listener is registered with the activity, so it is
                            // removed when that activity stops.
                            FirebaseDynamicLinks.getInstance().createDynamicLink()
                                    .setLongLink(Uri.parse("https://questionizer.page.link/?link=https://questionizer.page.link/exam/professor/" + exam.getId() + "&apn=com.renravex.questionizer&ofl=https://play.google.com/store/apps/details?id=com.renravex.questionizer&st=Questionizer - " + Uri.encode(exam.getShowName()) + "&sd=Permite+hacer+tests+y+organizar+las+respuestas+en+diferentes+categor%C3%ADas.&si=https://lh3.googleusercontent.com/RXq5aDOq4GAXKYpgQAEYKFRJQrQgN2zZmyUNZfA9rDMJBRCdAAyHezeypaLZKqdDhfM%3Ds180-rw&amv=123"))
                                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                                    .addOnCompleteListener((AppCompatActivity) context, new OnCompleteListener<ShortDynamicLink>() {
                                        @SuppressLint("SetTextI18n")
                                        @Override
                                        public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                            // Only a successful task carries a short link. A
                                            // failure puts R.string.send_fail in the label and
                                            // hides the spinner, but leaves the link animation
                                            // looping.
                                            if (task.isSuccessful()) {
                                                Uri link = task.getResult().getShortLink();
                                                try {
                                                    // The link is rebuilt from the fixed host and the
                                                    // returned path. Spaces are then replaced with %20,
                                                    // so neither the copied text nor the label holds a
                                                    // raw space.
                                                    String enlaceCorto = ("https://questionizer.page.link" + link.getPath()).replace(" ", "%20");
                                                    // This inner try lets a clipboard failure pass
                                                    // without stopping the label update that follows.
                                                    try {
                                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                                        // The clipboard gets two lines: the link after the
                                                        // R.string.exam label, and exam.getContrasena()
                                                        // after the R.string.password label. The first
                                                        // argument is only the clip's label.
                                                        ClipData clip = ClipData.newPlainText("activity_exam", Questionizer.app.getString(R.string.exam) + ": " + enlaceCorto + "\n" + Questionizer.app.getString(R.string.password) + ": " + exam.getContrasena());
                                                        clipboard.setPrimaryClip(clip);
                                                    } catch (Exception e2) {
                                                    }

                                                    ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                // R.string.link_exam holds a ";" placeholder, and
                                                                // replace() puts the same two-line link-and-password
                                                                // text that went to the clipboard in its place.
                                                                lb_Texto.setText(Questionizer.app.getString(R.string.link_exam).replace(";", Questionizer.app.getString(R.string.exam) + ": " + enlaceCorto + "\n" + Questionizer.app.getString(R.string.password) + ": " + exam.getContrasena()));
                                                                lb_Texto.setVisibility(View.VISIBLE);
                                                                progress_server_circular.setVisibility(View.GONE);
                                                            } catch (Exception e) {

                                                            }

                                                        }
                                                    });


                                                } catch (Exception e) {

                                                }
                                            } else {
                                                lb_Texto.setText(Questionizer.app.getString(R.string.send_fail));
                                                lb_Texto.setVisibility(View.VISIBLE);
                                                progress_server_circular.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                        } else {
                            // This branch is reached only after both the professor and privado
                            // reads came back empty. The animation switches to the delete clip and
                            // the label shows R.string.teacher_delete before Manager is told
                            // through teacherDelete().
                            animation.setAnimation(R.raw.delete);
                            animation.playAnimation();
                            lb_Texto.setText(Questionizer.app.getString(R.string.teacher_delete));
                            lb_Texto.setVisibility(View.VISIBLE);
                            progress_server_circular.setVisibility(View.GONE);
                            Manager.getManager().teacherDelete();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A cancelled read, such as one denied by database rules, ends with the
                        // same send-failure text. No fallback read is tried after it.
                        lb_Texto.setText(Questionizer.app.getString(R.string.send_fail));
                        lb_Texto.setVisibility(View.VISIBLE);
                        progress_server_circular.setVisibility(View.GONE);
                    }
                });
            } else {
                // Public branch: the long link points at the exam's public path, and only the
                // short link, with no password, is copied and shown. Here the clipboard call
                // shares the try with the label update, so a clipboard failure also skips the
                // label and the spinner keeps turning.
                FirebaseDynamicLinks.getInstance().createDynamicLink()
                        .setLongLink(Uri.parse("https://questionizer.page.link/?link=https://questionizer.page.link/exam/public/" + exam.getId() + "&apn=com.renravex.questionizer&ofl=https://play.google.com/store/apps/details?id=com.renravex.questionizer&st=Questionizer - " + Uri.encode(exam.getShowName()) + "&sd=Permite+hacer+tests+y+organizar+las+respuestas+en+diferentes+categor%C3%ADas.&si=https://lh3.googleusercontent.com/RXq5aDOq4GAXKYpgQAEYKFRJQrQgN2zZmyUNZfA9rDMJBRCdAAyHezeypaLZKqdDhfM%3Ds180-rw&amv=123"))
                        .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                        .addOnCompleteListener((AppCompatActivity) context, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                                if (task.isSuccessful()) {
                                    Uri link = task.getResult().getShortLink();
                                    try {
                                        String enlaceCorto = ("https://questionizer.page.link" + link.getPath()).replace(" ", "%20");
                                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData clip = ClipData.newPlainText("activity_exam", enlaceCorto);
                                        clipboard.setPrimaryClip(clip);
                                        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // Same placeholder substitution as in the private
                                                    // branch, but with the link alone.
                                                    lb_Texto.setText(Questionizer.app.getString(R.string.link_exam).replace(";", enlaceCorto));
                                                    lb_Texto.setVisibility(View.VISIBLE);
                                                    progress_server_circular.setVisibility(View.GONE);
                                                } catch (Exception e) {

                                                }

                                            }
                                        });


                                    } catch (Exception e) {

                                    }
                                } else {
                                    lb_Texto.setText(Questionizer.app.getString(R.string.send_fail));
                                    lb_Texto.setVisibility(View.VISIBLE);
                                    progress_server_circular.setVisibility(View.GONE);
                                }
                            }
                        });
            }



            // Close only dismisses the dialog. It does not cancel a database read or link request
            // that is still pending.
            linkButtonNo.setOnClickListener(v -> linkDialog.cancel());

            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The window animation is set before show(), so the opening transition
                        // already uses it.
                        linkDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                        linkDialog.setCanceledOnTouchOutside(false);
                        linkDialog.setCancelable(false);
                        // show() runs through runOnUiThread, so the method can be called from a
                        // background thread. The outer catch drops any failure without a message,
                        // including a context that is not an activity.
                        linkDialog.show();
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Opens an admin overview with the list of user suggestions and the current announcement text,
     * both read once from the Firebase database. It does nothing unless Questionizer.app reports
     * both button access and full access and the main activity exists. The two reads are chained,
     * suggestions first and announcements second, and the dialog is shown only inside the second
     * callback. So nothing appears if either read is cancelled or the announcements node is empty.
     */
    public void datosServer() {
        try {
            if (Questionizer.app.isButtonAccess() && Questionizer.app.isAccess_full()) {
                if (Manager.getManager().getMainActivity() != null) {
                    AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);

                    TextView titulo = new TextView(Manager.getManager().getMainActivity());
                    titulo.setText("Datos de Administración");
                    titulo.setPadding(10, 10, 10, 10);
                    titulo.setGravity(Gravity.CENTER);
                    titulo.setTextColor(Manager.getManager().getTema().getTexto());
                    titulo.setTextSize(20);
                    menuDialogBuilder.setCustomTitle(titulo);
                    menuDialogBuilder.setCancelable(false);

                    LayoutInflater menuLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                    View menuPopupView = menuLayoutInflater.inflate(R.layout.popup_server_data, null);

                    ImageView img_cat = menuPopupView.findViewById(R.id.img_server_data);
                    // SRC_ATOP keeps the icon's transparency, so only its opaque pixels take the
                    // text colour. mutate() keeps the tint from reaching other views that use the
                    // same drawable.
                    img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                    Button BT_Cancel = menuPopupView.findViewById(R.id.bt_cancel);

                    // Dark mode uses the secondary colour for the title and background and the
                    // primary colour for the cards and the button, with button-coloured text.
                    // Light mode uses white for the cards and background and keeps the primary
                    // colour for the title.
                    if (Manager.getManager().getTema().isDark_mode()) {

                        titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                        menuPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                        ((CardView) menuPopupView.findViewById(R.id.cv_anuncios)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        ((CardView) menuPopupView.findViewById(R.id.cv_sugerencias)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                        BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());
                    } else {
                        titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                        menuPopupView.setBackgroundColor(Color.WHITE);

                        ((CardView) menuPopupView.findViewById(R.id.cv_anuncios)).setCardBackgroundColor(Color.WHITE);
                        ((CardView) menuPopupView.findViewById(R.id.cv_sugerencias)).setCardBackgroundColor(Color.WHITE);
                        BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                        BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                    }
                    ((TextView) menuPopupView.findViewById(R.id.lb_server)).setTextColor(Manager.getManager().getTema().getTexto());
                    ((TextView) menuPopupView.findViewById(R.id.lb_anuncios)).setTextColor(Manager.getManager().getTema().getTexto());
                    ((TextView) menuPopupView.findViewById(R.id.lb_sugerencias)).setTextColor(Manager.getManager().getTema().getTexto());
                    menuDialogBuilder.setView(menuPopupView);
                    final AlertDialog menuDialog = menuDialogBuilder.create();

                    final TextView lb_anuncios = menuPopupView.findViewById(R.id.lb_anuncios);
                    menuDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;

                    RecyclerView mRecyclerView = menuPopupView.findViewById(R.id.recycler_Datos);
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(Manager.getManager().getMainActivity()));
                    // Registers the list for long-press context menus. The menu itself is built in
                    // the main activity's context-menu callbacks, not here.
                    Manager.getManager().getMainActivity().registerForContextMenu(mRecyclerView);

                    // List_Server_Data also serves as the RecyclerView adapter. Suggestions are
                    // added to it while reading, and it is attached only after the announcements
                    // have arrived.
                    final List_Server_Data lista = new List_Server_Data();

                    // A single-value read takes one snapshot and does not keep the listener, so
                    // suggestions added later appear only when the dialog is opened again.
                    Manager.getManager().getDatabase().getReference("sugerencias").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                if (snapshot.getValue() != null) {
                                    DataSnapshot respuestasSnapshot = snapshot;
                                    // Each child is one pushed suggestion, keyed by its push id.
                                    // It holds the date, message, uid and user fields that
                                    // sendSuggestions writes.
                                    for (DataSnapshot dataSnapshot : respuestasSnapshot.getChildren()) {
                                        // user is optional and shows as "-" when absent, but date,
                                        // message and uid are not. If a child lacks one of them,
                                        // toString() throws and the catch ends this callback, so
                                        // the announcements read never starts and no dialog opens.
                                        if (dataSnapshot.child("user").getValue() != null) {
                                            lista.addSuggestion(new Suggestion(dataSnapshot.getKey(), dataSnapshot.child("date").getValue().toString(), dataSnapshot.child("message").getValue().toString(), dataSnapshot.child("uid").getValue().toString(), dataSnapshot.child("user").getValue().toString()));
                                        } else {
                                            lista.addSuggestion(new Suggestion(dataSnapshot.getKey(), dataSnapshot.child("date").getValue().toString(), dataSnapshot.child("message").getValue().toString(), dataSnapshot.child("uid").getValue().toString(), "-"));
                                        }
                                    }
                                }

                                // The announcements read is nested inside the suggestions
                                // callback, so the list is complete before the dialog is shown.
                                Manager.getManager().getDatabase().getReference("anuncios").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        // If the announcements value is missing, the dialog stays
                                        // unshown, even when suggestions were loaded.
                                        if (snapshot.getValue() != null) {
                                            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        // An empty list hides the RecyclerView instead of
                                                        // attaching an empty adapter. notifyDataSetChanged
                                                        // makes the newly attached adapter draw every item
                                                        // gathered above.
                                                        if(lista.getItemCount()>0){
                                                            mRecyclerView.setAdapter(lista);
                                                            lista.notifyDataSetChanged();
                                                        }else{
                                                            mRecyclerView.setVisibility(View.GONE);
                                                        }
                                                        // The announcement is printed with toString(), so a
                                                        // node with children would show in its map form
                                                        // rather than as plain text.
                                                        lb_anuncios.setText("Anuncios: " + snapshot.getValue().toString());
                                                        menuDialog.show();
                                                    }catch (Exception e){

                                                    }

                                                }
                                            });

                                        }
                                    }

                                    // A cancelled announcements read is ignored, so the dialog
                                    // simply never appears.
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {
                                    }
                                });
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                        }
                    });

                    // Close only dismisses the dialog. Because database callbacks arrive later on
                    // the main thread, this listener is attached before either callback can show
                    // the dialog.
                    BT_Cancel.setOnClickListener(v -> menuDialog.cancel());
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Asks for the administrator password in a themed dialog and checks it with
     * Questionizer.app.isPassword. A match shows an authorised-access PopupDialog and closes the
     * prompt. An empty or wrong entry shows the same invalid-password message from the main
     * activity and keeps the prompt open for another try.
     */
    public void getAccessFull() {
        try {
            if (Manager.getManager().getMainActivity() != null) {
                AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


                TextView titulo = new TextView(Manager.getManager().getMainActivity());
                titulo.setText("Acceso Administrativo");
                // Same dark/light split for the title as in the other dialogs: secondary colour in
                // dark mode, primary colour otherwise.
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                editExamDialogBuilder.setCustomTitle(titulo);

                editExamDialogBuilder.setCancelable(false);

                LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_administrative_access, null);

                ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
                img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


                if (Manager.getManager().getTema().isDark_mode()) {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_pass_admin)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                } else {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_pass_admin)).setCardBackgroundColor(Color.WHITE);
                }

                ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_pass_admin);
                img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                TextInputLayout layout = addExamPopupView.findViewById(R.id.field_pass_admin);
                // The TextInputLayout needs both hint colours: setHintTextColor for the floating
                // label and setDefaultHintTextColor for the resting hint. The end icon is tinted
                // to the text colour as well.
                layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

                TextInputEditText txt_pass = addExamPopupView.findViewById(R.id.txt_pass_admin);
                txt_pass.setTextColor(Manager.getManager().getTema().getTexto());
                txt_pass.setHintTextColor(Manager.getManager().getTema().getTexto());
                txt_pass.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                txt_pass.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
                Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

                // popup_administrative_access is shared with getPassExamProfessor, which gives
                // this button a different label.
                BT_Guardar.setText("Ingresar");

                if (Manager.getManager().getTema().isDark_mode()) {

                    addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    addExamPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                editExamDialogBuilder.setView(addExamPopupView);
                // The listeners are attached after show(), but they still take effect before any
                // tap, because clicks are handled only once this method has returned on the UI
                // thread.
                final AlertDialog editExamDialog = editExamDialogBuilder.create();
                editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                editExamDialog.show();

                BT_Guardar.setOnClickListener(v -> {
                    // The text is trimmed first, so a password made only of spaces counts as empty
                    // and gets the invalid message.
                    if(txt_pass.getText().toString().trim().length()>0) {

                        // The trimmed text goes to isPassword. What a match changes in the app is
                        // decided there; this dialog only reports the outcome.
                        if(Questionizer.app.isPassword(txt_pass.getText().toString().trim())){
                            Context context = Manager.getManager().getMainActivity();
                            PopupDialog popup = PopupDialog.getInstance();
                            popup.showMessage(context,"Acceso Administrativo", "Acceso autorizado.", context.getDrawable(R.drawable.user), context.getResources().getString(R.string.accept), context.getResources().getString(R.string.no));
                            popup.buttonCancel(false);
                            editExamDialog.cancel();
                        }else{
                            Manager.getManager().getMainActivity().Mensaje("Contraseña inválida.");
                        }


                    }else{
                        Manager.getManager().getMainActivity().Mensaje("Contraseña inválida.");
                    }
                });

                BT_Cancel.setOnClickListener(v -> editExamDialog.cancel());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Opens the create-exam dialog: a name field plus three toggles for showing answers, random
     * question order and random answer order, each with an animated help icon. Saving validates
     * the name and prefixes it with the first code of the theme's current country and an
     * underscore. It then asks Manager.addExam to register the exam and, on success, makes it the
     * current exam and opens EditExam. For users without button access, a small counter file then
     * decides whether to load an ad.
     */
    public void addExamen() {
        try {
            if (Manager.getManager().getMainActivity() != null) {
                AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


                TextView titulo = new TextView(Manager.getManager().getMainActivity());
                titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.add_exam));
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                editExamDialogBuilder.setCustomTitle(titulo);

                editExamDialogBuilder.setCancelable(false);

                LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_exam, null);

                // All help icons follow one pattern. Each rests on its last frame (progress 1)
                // tinted with the button colour. A tap replays the clip at the app's animation
                // speed, and the explanation popup opens only in onAnimationEnd, so the popup
                // waits for the clip to finish.
                LottieAnimationView img_info = addExamPopupView.findViewById(R.id.img_info_answers);
                img_info.setAnimation(R.raw.info);
                LottieValueCallback<ColorFilter> callback_info = new LottieValueCallback<>(
                        new PorterDuffColorFilter(
                                Manager.getManager().getTema().getBotones(),
                                PorterDuff.Mode.SRC)
                );
                // One key path object is shared by all three icons, but each icon gets its own
                // callback instance.
                KeyPath keyPath_bell = new KeyPath("**");

                img_info.addValueCallback(keyPath_bell, LottieProperty.COLOR_FILTER, callback_info);
                img_info.setProgress(1f);
                // Manager.getAnimation() gives the playback speed multiplier. A value of 2 would
                // play the clip twice as fast and so open the popup sooner.
                img_info.setSpeed(Manager.getManager().getAnimation());
                img_info.setRenderMode(RenderMode.SOFTWARE);
                img_info.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        // The main activity is looked up when the clip ends, not when the dialog
                        // was built.
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.info_answers_createexam),
                                R.raw.info,
                                context.getResources().getString(R.string.yes),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
                img_info.setOnClickListener(v -> {
                    img_info.playAnimation();
                });

                // The second help icon uses the same tap-then-popup pattern and explains random
                // question order.
                LottieAnimationView img_info2 = addExamPopupView.findViewById(R.id.img_random_info_questions);
                img_info2.setAnimation(R.raw.info);
                LottieValueCallback<ColorFilter> callback_info2 = new LottieValueCallback<>(
                        new PorterDuffColorFilter(
                                Manager.getManager().getTema().getBotones(),
                                PorterDuff.Mode.SRC)
                );
                img_info2.addValueCallback(keyPath_bell, LottieProperty.COLOR_FILTER, callback_info2);
                img_info2.setProgress(1f);
                img_info2.setSpeed(Manager.getManager().getAnimation());
                img_info2.setRenderMode(RenderMode.SOFTWARE);
                img_info2.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.info_random_questions),
                                R.raw.info,
                                context.getResources().getString(R.string.yes),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
                img_info2.setOnClickListener(v -> {
                    img_info2.playAnimation();
                });

                // The third help icon explains random answer order.
                LottieAnimationView img_info3 = addExamPopupView.findViewById(R.id.img_random_info_answers);
                img_info3.setAnimation(R.raw.info);
                LottieValueCallback<ColorFilter> callback_info3 = new LottieValueCallback<>(
                        new PorterDuffColorFilter(
                                Manager.getManager().getTema().getBotones(),
                                PorterDuff.Mode.SRC)
                );
                img_info3.addValueCallback(keyPath_bell, LottieProperty.COLOR_FILTER, callback_info3);
                img_info3.setProgress(1f);
                img_info3.setSpeed(Manager.getManager().getAnimation());
                img_info3.setRenderMode(RenderMode.SOFTWARE);
                img_info3.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.info_random_answers),
                                R.raw.info,
                                context.getResources().getString(R.string.yes),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
                img_info3.setOnClickListener(v -> {
                    img_info3.playAnimation();
                });

                // A RadioButton checks itself on a tap but never unchecks itself. The listener
                // therefore flips the field and sets the checked state explicitly, which gives the
                // button on-off behaviour.
                RadioButton bt_answers = addExamPopupView.findViewById(R.id.bt_answers);
                bt_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
                bt_answers.setOnClickListener(v -> {
                    answers = !answers;
                    bt_answers.setChecked(answers);
                });
                // The defaults are reapplied on every opening, so earlier choices never carry over
                // into a new exam. Showing answers starts on, random questions on and random
                // answers off.
                answers = true;
                bt_answers.setChecked(true);

                RadioButton bt_random = addExamPopupView.findViewById(R.id.bt_random_questions);
                bt_random.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
                bt_random.setOnClickListener(v -> {
                    random_questions = !random_questions;
                    bt_random.setChecked(random_questions);
                });
                random_questions = true;
                bt_random.setChecked(true);

                RadioButton bt_random_answers = addExamPopupView.findViewById(R.id.bt_random_answers);
                bt_random_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
                bt_random_answers.setOnClickListener(v -> {
                    random_answers = !random_answers;
                    bt_random_answers.setChecked(random_answers);
                });
                random_answers = false;
                bt_random_answers.setChecked(false);

                ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
                img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


                // The cards follow the same dark/light split as the rest of the dialog: primary
                // colour in dark mode, white otherwise.
                if (Manager.getManager().getTema().isDark_mode()) {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                    ((CardView) addExamPopupView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                    ((CardView) addExamPopupView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                    ((CardView) addExamPopupView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                } else {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Color.WHITE);
                    ((CardView) addExamPopupView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Color.WHITE);
                    ((CardView) addExamPopupView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Color.WHITE);
                    ((CardView) addExamPopupView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Color.WHITE);
                }
                ((TextView) addExamPopupView.findViewById(R.id.lb_answers)).setTextColor(Manager.getManager().getTema().getTexto());
                ((TextView) addExamPopupView.findViewById(R.id.lb_random_answers)).setTextColor(Manager.getManager().getTema().getTexto());
                ((TextView) addExamPopupView.findViewById(R.id.lb_random_questions)).setTextColor(Manager.getManager().getTema().getTexto());

                ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_name_exam);
                img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                TextInputLayout layout = addExamPopupView.findViewById(R.id.field_name_exam);
                layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

                TextInputEditText txt_name = addExamPopupView.findViewById(R.id.txt_name_exam);
                txt_name.setTextColor(Manager.getManager().getTema().getTexto());
                txt_name.setHintTextColor(Manager.getManager().getTema().getTexto());
                txt_name.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                txt_name.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
                Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

                if (Manager.getManager().getTema().isDark_mode()) {

                    addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    addExamPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                editExamDialogBuilder.setView(addExamPopupView);
                final AlertDialog editExamDialog = editExamDialogBuilder.create();
                editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                editExamDialog.show();

                // The save button takes the add-questions label, because a successful save leads
                // straight to the EditExam screen.
                BT_Guardar.setText(Questionizer.app.getString(R.string.add_questions));

                // The checks run in this order: empty name, underscore, then length. The first
                // check that fails shows its message and leaves the dialog open.
                BT_Guardar.setOnClickListener(v -> {
                    if (txt_name.getText().toString().trim().length() > 0) {
                        // The underscore test uses the untrimmed text, so an underscore anywhere
                        // is refused. The stored name has the form code_name, so the separator
                        // stays its only underscore.
                        if (!txt_name.getText().toString().contains("_")) {
                            // The trimmed length must be below 144, so 143 characters is the
                            // longest name accepted. A 144-character name shows
                            // R.string.number_characters.
                            if (txt_name.getText().toString().trim().length() < 144) {
                                // The stored name is the theme country's first code, then "_",
                                // then the trimmed name. With the code "es" and the input " Math
                                // ", Manager.addExam receives "es_Math". A false result shows
                                // R.string.exam_exists and keeps the dialog open.
                                if (Manager.getManager().addExam(Manager.getManager().getCounties().get(Manager.getManager().getTema().getCountry()).getCodes().get(0) + "_" + txt_name.getText().toString().trim(), answers, random_questions, random_answers)) {
                                    editExamDialog.cancel();
                                    Intent intent = new Intent(Manager.getManager().getMainActivity(), EditExam.class);
                                    // A new Examen with the same name and the three flags becomes
                                    // Manager's current exam before the transition to EditExam
                                    // starts.
                                    Manager.getManager().setExamenActual(new Examen(Manager.getManager().getCounties().get(Manager.getManager().getTema().getCountry()).getCodes().get(0) + "_" + txt_name.getText().toString().trim(), answers, random_questions, random_answers));
                                    Manager.getManager().getMainActivity().transition(intent);
                                    try{
                                        // Counter of created exams, used to show an ad every few creations
                                        if(!Questionizer.app.isButtonAccess()) {
                                            // The counter is stored as temp_edit.txt in the app's
                                            // external files directory. A missing file is created
                                            // with 0, and no ad is loaded that time.
                                            File ad = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_edit.txt");
                                            if (ad.exists()) {
                                                BufferedReader br = new BufferedReader(
                                                        new InputStreamReader(new FileInputStream(ad), StandardCharsets.UTF_8)
                                                );
                                                int current = 0;
                                                String strLine;
                                                // Every line is parsed and the last numeric one
                                                // wins. Lines that are not numbers are skipped, and
                                                // an empty file leaves the count at 0.
                                                while ((strLine = br.readLine()) != null) {
                                                    try {
                                                        current = Integer.parseInt(strLine);
                                                    } catch (Exception e) {

                                                    }
                                                }
                                                br.close();


                                                // The stored count cycles through 0, 1, 2 and back
                                                // to 0. Below 2 it is raised and written back; at 2
                                                // the file is reset to 0 while current stays 2. Only
                                                // a freshly raised 1 loads an ad, so from a fresh
                                                // install ads follow the 2nd, 5th and 8th creations,
                                                // one in every three.
                                                if (current < 2) {
                                                    current += 1;
                                                    OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                                    fout.write(current+"\n");
                                                    fout.flush();
                                                    fout.close();
                                                }else{
                                                    OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                                    fout.write("0\n");
                                                    fout.flush();
                                                    fout.close();
                                                }
                                                if(current==1){
                                                    Manager.getManager().getMainActivity().loadAD();
                                                }
                                            } else {


                                                OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                                fout.write("0\n");
                                                fout.flush();
                                                fout.close();

                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                } else {
                                    Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.exam_exists));
                                }
                            } else {
                                Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.number_characters));
                            }
                        } else {
                            Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.allow_value) + " _");
                        }
                    } else {
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.name_needed));
                    }
                });

                BT_Cancel.setOnClickListener(v -> editExamDialog.cancel());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uploads the current exam to the shared server list after the user picks a country and
     * confirms a display name. The name is checked against the "examenes" node with a prefix
     * query. If no server exam starts with it and the local rename succeeds, the exam is renamed
     * locally and its row at position in the user's exam list is refreshed. Its exam file is then
     * handed to DownloadServerData for upload. While the query runs, the form is swapped for a
     * progress view, so the send button cannot be pressed twice.
     */
    public void sendExamToServer(int position) {
        try {
            if (Manager.getManager().getMainActivity() != null) {
                AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


                TextView titulo = new TextView(Manager.getManager().getMainActivity());
                titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.server));
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                editExamDialogBuilder.setCustomTitle(titulo);

                editExamDialogBuilder.setCancelable(false);

                LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                final View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_send_country, null);


                // Initial state: the form is visible and the progress block hidden. The send
                // handler swaps them, and the failure paths swap them back.
                ProgressBar circularProgressbar = addExamPopupView.findViewById(R.id.circularProgressbar);
                LinearLayout data = addExamPopupView.findViewById(R.id.data);
                LinearLayout data_progress = addExamPopupView.findViewById(R.id.data_progress);
                data_progress.setVisibility(View.GONE);
                circularProgressbar.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);
                data.setVisibility(View.VISIBLE);

                LottieAnimationView img_info = addExamPopupView.findViewById(R.id.img_info_country);
                img_info.setAnimation(R.raw.info);
                KeyPath keyPath_bell = new KeyPath("**");
                LottieValueCallback<ColorFilter> callback_info = new LottieValueCallback<>(
                        new PorterDuffColorFilter(
                                Manager.getManager().getTema().getBotones(),
                                PorterDuff.Mode.SRC)
                );
                img_info.addValueCallback(keyPath_bell, LottieProperty.COLOR_FILTER, callback_info);
                img_info.setProgress(1f);
                img_info.setSpeed(Manager.getManager().getAnimation());
                img_info.setRenderMode(RenderMode.SOFTWARE);
                img_info.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(@NonNull Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(@NonNull Animator animation) {
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.info_exam_country),
                                R.raw.info,
                                context.getResources().getString(R.string.yes),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(@NonNull Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(@NonNull Animator animation) {

                    }
                });
                // The help icon explains the country choice, with the same tap-then-popup pattern
                // as in addExamen.
                img_info.setOnClickListener(v -> {
                    img_info.playAnimation();
                });

                ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
                img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                ((TextView) addExamPopupView.findViewById(R.id.lb_country)).setTextColor(Manager.getManager().getTema().getTexto());
                Spinner sp_Country = addExamPopupView.findViewById(R.id.sp_country);

                // The spinner entries follow the order of Manager's country list, so a spinner
                // position is also an index into getCounties(). Both the theme's country index and
                // the name prefix below depend on this.
                List<String> list = new ArrayList<String>();

                for (Pais pais : Manager.getManager().getCounties()) {
                    list.add(pais.getName());
                }


                // getDropDownView reuses getView's row, so the open list and the closed spinner
                // share one layout, and both are recoloured with the text colour.
                sp_Country.setAdapter(new ArrayAdapter<String>(Manager.getManager().getMainActivity(), android.R.layout.simple_spinner_dropdown_item, list) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View textView = super.getView(position, convertView, parent);
                        ((TextView) textView.findViewById(android.R.id.text1)).setTextColor(Manager.getManager().getTema().getTexto());
                        return textView;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View textView = super.getView(position, convertView, parent);
                        ((TextView) textView.findViewById(android.R.id.text1)).setTextColor(Manager.getManager().getTema().getTexto());
                        return textView;
                    }
                });
                if (Manager.getManager().getTema().isDark_mode()) {
                    // Only dark mode recolours the drop-down popup background; light mode keeps
                    // the platform's default popup.
                    sp_Country.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC_ATOP);
                }
                // The spinner starts on the country index stored in the theme.
                sp_Country.setSelection(Manager.getManager().getTema().getCountry());
                sp_Country.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                sp_Country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                        // Each selection is written straight into the theme, even if the upload is
                        // later cancelled. addExamen and the rename below read the same index.
                        Manager.getManager().getTema().setCountry(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) {
                    }
                });

                if (Manager.getManager().getTema().isDark_mode()) {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                } else {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Color.WHITE);
                }

                ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_name_exam);
                img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                TextInputLayout layout = addExamPopupView.findViewById(R.id.field_name_exam);
                layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

                TextInputEditText txt_name = addExamPopupView.findViewById(R.id.txt_name_exam);
                txt_name.setTextColor(Manager.getManager().getTema().getTexto());
                txt_name.setHintTextColor(Manager.getManager().getTema().getTexto());
                txt_name.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                txt_name.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
                Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

                // The name field is prefilled with the current exam's display name, and the user
                // may edit it before sending.
                txt_name.setText(Manager.getManager().getExamenActual().getShowName());

                if (Manager.getManager().getTema().isDark_mode()) {

                    addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    addExamPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                editExamDialogBuilder.setView(addExamPopupView);
                final AlertDialog editExamDialog = editExamDialogBuilder.create();
                editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                editExamDialog.show();

                BT_Guardar.setText(Questionizer.app.getString(R.string.send_suggestions));

                // The name rules match addExamen: non-empty after trimming, no underscore, and
                // fewer than 144 characters.
                BT_Guardar.setOnClickListener(v -> {
                    if (txt_name.getText().toString().trim().length() > 0) {
                        if (!txt_name.getText().toString().contains("_")) {
                            if (txt_name.getText().toString().trim().length() < 144) {
                                try {
                                    // The form and the send button are hidden and the spinner
                                    // shown while the server is queried.
                                    data_progress.setVisibility(View.VISIBLE);
                                    data.setVisibility(View.GONE);
                                    BT_Guardar.setVisibility(View.GONE);


                                    // The current exam is captured once, when Send is pressed. The
                                    // callbacks below rename and upload that same object.
                                    Examen examen = Manager.getManager().getExamenActual();
                                    // The target name is the first code of the country chosen in
                                    // the spinner, an underscore and the trimmed name; for example
                                    // "fr" and "Quiz" give "fr_Quiz".
                                    String nombre = Manager.getManager().getCounties().get(sp_Country.getSelectedItemPosition()).getCodes().get(0) + "_" + txt_name.getText().toString().trim();

                                    // Prefix query: looks for any server exam whose name starts with this one
                                    Manager.getManager().getDatabase().getReference("examenes")
                                            .orderByChild("name")
                                            .startAt(nombre)
                                            .endAt(nombre + "\uf8ff")
                                            .addListenerForSingleValueEvent(new ValueEventListener() {
                                                @SuppressLint("ShowToast")
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                                    try {
                                                        // Any child in the range counts. With "es_Math", an
                                                        // existing "es_Math 2" also starts with the same
                                                        // text, so the upload is refused for both. Only a
                                                        // name the server accepts renames the local exam
                                                        // (its prefix from the theme's country index, which
                                                        // the spinner listener keeps equal to the spinner's);
                                                        // a name another exam here holds is refused too.
                                                        if (dataSnapshot.hasChildren() || (!nombre.equals(examen.getNombre()) && !Manager.getManager().renameExam(examen.getNombre(), Manager.getManager().getCounties().get(Manager.getManager().getTema().getCountry()).getCodes().get(0) + "_" + txt_name.getText().toString().trim()))) {
                                                            // Refusal path. The form and the send button come
                                                            // back, and the exam-exists popup is shown. This
                                                            // dialog stays open so the name can be changed and
                                                            // sent again.
                                                            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                                                        @SuppressLint("ResourceType")
                                                                        @Override
                                                                        public void run() {
                                                                            data_progress.setVisibility(View.GONE);
                                                                            data.setVisibility(View.VISIBLE);
                                                                            BT_Guardar.setVisibility(View.VISIBLE);

                                                                            Context context = Manager.getManager().getMainActivity();
                                                                            PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                                                            // The rename and cancel strings are passed as the
                                                                            // popup's two button labels.
                                                                            lottie.showMessage(context,
                                                                                    context.getResources().getString(R.string.information),
                                                                                    context.getResources().getString(R.string.exam_exists),
                                                                                    R.raw.info,
                                                                                    context.getResources().getString(R.string.rename),
                                                                                    context.getResources().getString(R.string.cancel));
                                                                            lottie.buttonAccept(false);
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                        } else {
                                                            // Success path. The in-memory exam takes the new
                                                            // name first, because the file path and the upload
                                                            // below both read examen.getNombre().
                                                            examen.setNombre(nombre);
                                                            Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // The upload dialog closes before the list row is
                                                                    // renamed and the file is looked up.
                                                                    editExamDialog.cancel();


                                                                    // The row at position in the user's exam list gets
                                                                    // the same code_name value and is redrawn, so
                                                                    // position must index getListMyExams().
                                                                    Manager.getManager().getListMyExams().getExam(position).setNombre(Manager.getManager().getCounties().get(sp_Country.getSelectedItemPosition()).getCodes().get(0) + "_" + txt_name.getText().toString().trim());
                                                                    Manager.getManager().getListMyExams().notifyItemChanged(position);

                                                                    // The exam file is expected at the external files
                                                                    // directory plus "/<name>_examen.txt". If it does
                                                                    // not exist, no upload starts and the dialog has
                                                                    // already closed without a message.
                                                                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + examen.getNombre() + "_examen.txt");
                                                                    if (file.exists()) {
                                                                        // FileProvider wraps the file in a content URI under
                                                                        // the app's provider authority, which has to match
                                                                        // the provider declared in the manifest.
                                                                        Uri contentUri = FileProvider.getUriForFile(Manager.getManager().getMainActivity(), "com.renravex.questionizer.provider", file);
                                                                        // The upload receives the file URI, the exam name
                                                                        // and the signed-in user's email, so a signed-in
                                                                        // user is required at this point.
                                                                        new DownloadServerData().sendExamToServer(contentUri, examen.getNombre(), Questionizer.app.getmAuth().getCurrentUser().getEmail());
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }catch (Exception e){

                                                    }
                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    // A cancelled query brings the form back without any
                                                    // message, so the user can try again.
                                                    data_progress.setVisibility(View.GONE);
                                                    data.setVisibility(View.VISIBLE);
                                                    BT_Guardar.setVisibility(View.VISIBLE);
                                                }
                                            });

                                } catch (Exception e) {

                                }
                            } else {
                                Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.number_characters));
                            }
                        } else {
                            Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.allow_value) + " _");
                        }
                    } else {
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.name_needed));
                    }
                });

                BT_Cancel.setOnClickListener(v -> {
                    editExamDialog.cancel();
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * Lets a signed-in user write a free-text suggestion and pushes it as a new child of
     * "sugerencias", the same node datosServer reads back. The dialog closes and a thank-you
     * message appears as soon as the write is issued, without waiting for the database to confirm
     * it. An empty or blank text shows a prompt to write something instead.
     */
    public void sendSuggestions() {
        try {
            if (Manager.getManager().getMainActivity() != null) {
                AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


                TextView titulo = new TextView(Manager.getManager().getMainActivity());
                titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.send_suggestion));
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                editExamDialogBuilder.setCustomTitle(titulo);

                editExamDialogBuilder.setCancelable(false);

                LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                // The suggestions layout reuses the exam-name field ids (cv_name_exam,
                // txt_name_exam), so the same theming code applies as in the other name dialogs.
                View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_suggestions, null);

                ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
                img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                if (Manager.getManager().getTema().isDark_mode()) {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                } else {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_name_exam)).setCardBackgroundColor(Color.WHITE);
                }

                ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_name_exam);
                img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                TextInputLayout layout = addExamPopupView.findViewById(R.id.field_name_exam);
                layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

                TextInputEditText txt_name = addExamPopupView.findViewById(R.id.txt_name_exam);
                txt_name.setTextColor(Manager.getManager().getTema().getTexto());
                txt_name.setHintTextColor(Manager.getManager().getTema().getTexto());
                txt_name.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                txt_name.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
                Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

                if (Manager.getManager().getTema().isDark_mode()) {

                    addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    addExamPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                editExamDialogBuilder.setView(addExamPopupView);
                final AlertDialog editExamDialog = editExamDialogBuilder.create();
                editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                editExamDialog.show();

                BT_Guardar.setOnClickListener(v -> {
                    if (txt_name.getText().toString().trim().length() > 0) {

                        // Keep the keys uid, user, message and date as they are: datosServer reads
                        // exactly these keys and requires date, message and uid in every entry.
                        HashMap<String, Object> sugerencia = new HashMap<>();
                        sugerencia.put("uid", Questionizer.app.getmAuth().getCurrentUser().getUid());
                        sugerencia.put("user", Questionizer.app.getmAuth().getCurrentUser().getEmail());
                        sugerencia.put("message", txt_name.getText().toString().trim());
                        // The date is stored as Date.toString() text in the device's time zone,
                        // not as a number, so readers get display text only.
                        sugerencia.put("date", new Date().toString());
                        // push() creates a new unique key, so repeated suggestions never overwrite
                        // each other.
                        Manager.getManager().getDatabase().getReference("sugerencias").push().setValue(sugerencia);
                        editExamDialog.cancel();
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.thanks_suggestions));
                    } else {
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.must_write_suggestion));
                    }
                });

                BT_Cancel.setOnClickListener(v -> editExamDialog.cancel());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a simple information dialog built from popup_info2 on the given activity. context must
     * be an AppCompatActivity, and the main activity must exist because the title text is read
     * from its resources. A null context shows nothing.
     */
    @SuppressLint("SetTextI18n")
    public void info(Context context) {
        if(context != null) {
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(context,R.style.alert_dialog);

            TextView titulo = new TextView(context);
            titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.information));
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            infoDialogBuilder.setCustomTitle(titulo);

            infoDialogBuilder.setCancelable(false);

            LayoutInflater infoLayoutInflater = LayoutInflater.from(context);
            View infoPopupView = infoLayoutInflater.inflate(R.layout.popup_info2, null);

            ImageView img_cat = infoPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            // Only the label's colour is set here; its text is whatever popup_info2 defines.
            TextView lb_label = infoPopupView.findViewById(R.id.lb_info);
            lb_label.setTextColor(Manager.getManager().getTema().getTexto());


            Button BT_Ok = infoPopupView.findViewById(R.id.bt_ok);

            if (Manager.getManager().getTema().isDark_mode()) {
                infoPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getBotones());

            } else {
                infoPopupView.setBackgroundColor(Color.WHITE);
                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getTexto());
            }

            // The builder is finished off the UI thread if need be, but create() and show() below
            // run on it through the cast activity.
            infoDialogBuilder.setView(infoPopupView);
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog infoDialog = infoDialogBuilder.create();
                    infoDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                    infoDialog.show();

                    // The OK listener is attached inside the Runnable because infoDialog exists
                    // only there.
                    BT_Ok.setOnClickListener(v -> infoDialog.cancel());
                }
            });
        }
    }

    /**
     * Shows a help dialog with a swipeable pager of ten image-and-caption pages and a tab strip as
     * page indicator. The pages are built fresh on each call: Spanish screenshots when
     * R.string.code equals "es-ES", and the default set otherwise. Both branches use the same
     * caption resources in the same order, so only the images differ.
     */
    public void showInfo() {
        if(Manager.getManager().getMainActivity()!=null) {
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);

            TextView titulo = new TextView(Manager.getManager().getMainActivity());
            titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.help));
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            infoDialogBuilder.setCustomTitle(titulo);

            infoDialogBuilder.setCancelable(false);

            LayoutInflater infoLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
            View infoPopupView = infoLayoutInflater.inflate(R.layout.popup_info, null);

            ImageView img_cat = infoPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


            Button BT_Ok = infoPopupView.findViewById(R.id.bt_ok);

            if (Manager.getManager().getTema().isDark_mode()) {
                infoPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getBotones());

            } else {
                infoPopupView.setBackgroundColor(Color.WHITE);
                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getTexto());
            }
            // Each InfoLogIn pairs an image scaled by Manager.getDrawableSized with its caption,
            // and the list order is the page order.
            ArrayList<InfoLogIn> lista = new ArrayList<InfoLogIn>();

            // This compares the locale-resolved R.string.code resource with "es-ES", unlike
            // downloadPlantilla, which checks the device's display-language name.
            if(Questionizer.app.getString(R.string.code).equals("es-ES")) {
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin0_es)), Questionizer.app.getString(R.string.infologin0)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin2_es)), Questionizer.app.getString(R.string.infologin2)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin3_es)), Questionizer.app.getString(R.string.infologin3)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin4_es)), Questionizer.app.getString(R.string.infologin4)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin1)), Questionizer.app.getString(R.string.infologin1)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help0_es)), Questionizer.app.getString(R.string.download_link_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help1_es)), Questionizer.app.getString(R.string.download_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin5_es)), Questionizer.app.getString(R.string.infologin5)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help0)), Questionizer.app.getString(R.string.excel_template_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin6)), Questionizer.app.getString(R.string.infologin6)));
            }else{
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin0)), Questionizer.app.getString(R.string.infologin0)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin2)), Questionizer.app.getString(R.string.infologin2)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin3)), Questionizer.app.getString(R.string.infologin3)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin4)), Questionizer.app.getString(R.string.infologin4)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin1)), Questionizer.app.getString(R.string.infologin1)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help1)), Questionizer.app.getString(R.string.download_link_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help2)), Questionizer.app.getString(R.string.download_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin5)), Questionizer.app.getString(R.string.infologin5)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.help0)), Questionizer.app.getString(R.string.excel_template_example)));
                lista.add(new InfoLogIn(Manager.getManager().getDrawableSized(Questionizer.app.getDrawable(R.drawable.infologin6)), Questionizer.app.getString(R.string.infologin6)));
            }


            // PagerAdapterLogin gets its list before it is set on the pager, and the pager opens
            // on page 0.
            ViewPager2 viewPager = infoPopupView.findViewById(R.id.pager);
            PagerAdapterLogin mPagerAdapter = new PagerAdapterLogin(Manager.getManager().getMainActivity());
            mPagerAdapter.setLista(lista);
            viewPager.setAdapter(mPagerAdapter);
            viewPager.setCurrentItem(0);


            TabLayout tabLayout = infoPopupView.findViewById(R.id.tab);
            // TabLayoutMediator needs the pager's adapter set before attach(), or it throws. The
            // empty configure callback leaves the tabs without text, so they act as bare page
            // markers.
            new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {

                }
            }).attach();


            infoDialogBuilder.setView(infoPopupView);
            final AlertDialog infoDialog = infoDialogBuilder.create();
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            infoDialog.show();

            BT_Ok.setOnClickListener(v -> infoDialog.cancel());
        }
    }

    /**
     * Shows message in an information dialog over the server-download screen. It does nothing when
     * Manager has no server-download activity. The title still comes from the main activity's
     * resources, so that activity must exist as well.
     */
    public void showInfoExamServer(String message) {
        if (Manager.getManager().getServerDownload() != null) {
            // The builder uses the server-download activity as its context, so the dialog opens
            // over that screen, not over the main one.
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(Manager.getManager().getServerDownload(), R.style.alert_dialog);

            TextView titulo = new TextView(Manager.getManager().getServerDownload());
            titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.information));
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            infoDialogBuilder.setCustomTitle(titulo);

            infoDialogBuilder.setCancelable(false);

            LayoutInflater infoLayoutInflater = LayoutInflater.from(Manager.getManager().getServerDownload());
            View infoPopupView = infoLayoutInflater.inflate(R.layout.popup_info2, null);

            ImageView img_cat = infoPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            TextView lb_label = infoPopupView.findViewById(R.id.lb_info);
            lb_label.setTextColor(Manager.getManager().getTema().getTexto());
            // message is shown exactly as given, with no formatting or placeholder substitution.
            lb_label.setText(message);

            Button BT_Ok = infoPopupView.findViewById(R.id.bt_ok);

            if (Manager.getManager().getTema().isDark_mode()) {
                infoPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getBotones());

            } else {
                infoPopupView.setBackgroundColor(Color.WHITE);
                BT_Ok.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Ok.setTextColor(Manager.getManager().getTema().getTexto());
            }


            infoDialogBuilder.setView(infoPopupView);
            final AlertDialog infoDialog = infoDialogBuilder.create();
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            infoDialog.show();

            BT_Ok.setOnClickListener(v -> infoDialog.cancel());
        }
    }

    /**
     * Starts the current exam in the Exam screen. It first asks how many questions to take, unless
     * the exam has a user set. id and time pass through unchanged as intent extras. If a user is
     * set, all questions are used at once; otherwise a NumberPicker dialog from 1 to the question
     * count picks the amount. In both paths the questions are shuffled first when the exam asks
     * for random order, and runs of more than four questions load an ad.
     */
    public void askAmountQuestions(int id, int time, Context activity) {
        if (activity != null) {
            try{
            // A non-null user skips the prompt and starts with every question; createPass sets
            // this user before sending an exam to students.
            if (Manager.getManager().getExamenActual().getUser() != null) {


                if (Manager.getManager().getExamenActual().isRandom_questions()) {
                    // Manager reorders its question list before the Exam screen starts, and the
                    // random_questions flag is passed along as well.
                    Manager.getManager().preguntasAleatorio();
                }

                Intent intent = new Intent(activity, Exam.class);
                intent.putExtra("id", id);
                intent.putExtra("time", time);
                // Here amount is the full question count; in the prompt path it is the picker
                // value.
                intent.putExtra("amount", Manager.getManager().getExamenActual().getListaPreguntas().size());
                intent.putExtra("random_answers", Manager.getManager().getExamenActual().isRandom_answers());
                intent.putExtra("random_questions", Manager.getManager().getExamenActual().isRandom_questions());
                intent.putExtra("show_answers", Manager.getManager().getExamenActual().isShow_answers());

                Manager.getManager().getMainActivity().transition(intent);
                // More than four questions loads an ad right after the transition. This path uses
                // no counter file.
                if(Manager.getManager().getExamenActual().getListaPreguntas().size()>4) {
                    Manager.getManager().getMainActivity().loadAD();
                }
            } else {
                // The prompt uses the passed activity as its context, while the strings and the
                // transition come from Manager's main activity, so both must exist.
                AlertDialog.Builder popupDialogBuilder = new AlertDialog.Builder(activity, R.style.alert_dialog);
                TextView titulo = new TextView(activity);
                // The title shows the available total in brackets, for example "(12)" for twelve
                // questions.
                titulo.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.ask_amount) + " (" + Manager.getManager().getExamenActual().getListaPreguntas().size() + ")");
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                popupDialogBuilder.setCustomTitle(titulo);

                popupDialogBuilder.setCancelable(false);
                LayoutInflater editLayoutInflater = LayoutInflater.from(activity);
                View popupDialogPopupView = editLayoutInflater.inflate(R.layout.popup_amount, null);


                NumberPicker picker = popupDialogPopupView.findViewById(R.id.amount_questions);
                // The range is 1 to the question total. The default is 5 when there are more than
                // four questions and 1 otherwise, so 3 questions open on 1 and 12 open on 5.
                picker.setMinValue(1);
                picker.setMaxValue(Manager.getManager().getExamenActual().getListaPreguntas().size());
                setNumberPickerTextColor(picker);
                if (Manager.getManager().getExamenActual().getListaPreguntas().size() > 4) {
                    picker.setValue(5);
                } else {
                    picker.setValue(1);
                }
                popupDialogBuilder.setView(popupDialogPopupView);
                // The dialog is created here but shown only at the end of the method, after both
                // buttons have been themed.
                final AlertDialog popupDialogDialog = popupDialogBuilder.create();

                Button BT_Guardar = popupDialogPopupView.findViewById(R.id.bt_aceptar);
                BT_Guardar.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.accept));
                // The shuffle runs when Accept is pressed, not when the prompt opens.
                BT_Guardar.setOnClickListener(v -> {
                    if (Manager.getManager().getExamenActual().isRandom_questions()) {
                        Manager.getManager().preguntasAleatorio();
                    }

                    // The cast requires activity to be an AppCompatActivity, although the
                    // transition itself is made by the main activity.
                    Intent intent = new Intent((AppCompatActivity) activity, Exam.class);
                    intent.putExtra("id", id);
                    intent.putExtra("time", time);
                    // The amount is read when Accept is pressed, so it is the value the picker
                    // shows at that moment.
                    intent.putExtra("amount", picker.getValue());
                    intent.putExtra("random_answers", Manager.getManager().getExamenActual().isRandom_answers());
                    intent.putExtra("random_questions", Manager.getManager().getExamenActual().isRandom_questions());
                    intent.putExtra("show_answers", Manager.getManager().getExamenActual().isShow_answers());

                    Manager.getManager().getMainActivity().transition(intent);
                    // Runs of more than four questions load an ad at once. Shorter runs go through
                    // the temp_show_exam.txt counter instead, and only for users without button
                    // access.
                    if (picker.getValue() > 4) {
                        Manager.getManager().getMainActivity().loadAD();
                    }else{
                        try{
                            // Counter of short exams, used to show an ad every few of them
                            if(!Questionizer.app.isButtonAccess()) {
                                // A missing counter file is created with 1 rather than 0, so this
                                // first short run already counts.
                                File ad = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp_show_exam.txt");
                                if (ad.exists()) {
                                    BufferedReader br = new BufferedReader(
                                            new InputStreamReader(new FileInputStream(ad), StandardCharsets.UTF_8)
                                    );
                                    int current=0;
                                    String strLine;
                                    // Same parsing as the creation counter: the last numeric line
                                    // wins and other lines are skipped.
                                    while ((strLine = br.readLine()) != null) {
                                        try {
                                            current = Integer.parseInt(strLine);
                                        } catch (Exception e) {

                                        }
                                    }
                                    br.close();


                                    // The count goes 1, 2, 3; at 3 the file resets to 0 and an ad
                                    // loads. From a fresh install the 1st short run writes 1, the
                                    // 2nd 2, the 3rd 3, the 4th loads an ad and writes 0, and the
                                    // 5th writes 1, so an ad comes every fourth short run.
                                    if(current < 3){
                                        current+=1;
                                        OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                        fout.write(current+"\n");
                                        fout.flush();
                                        fout.close();
                                    }else{
                                        OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                        fout.write("0\n");
                                        fout.flush();
                                        fout.close();
                                        Manager.getManager().getMainActivity().loadAD();
                                    }
                                }else {
                                    OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(ad), StandardCharsets.UTF_8);
                                    fout.write("1\n");
                                    fout.flush();
                                    fout.close();
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                    // The prompt closes after the transition and the ad handling, whatever the
                    // counter did. File errors are swallowed by the catch above.
                    popupDialogDialog.cancel();
                });

                Button BT_Cancel = popupDialogPopupView.findViewById(R.id.bt_cancel);


                if (Manager.getManager().getTema().isDark_mode()) {

                    popupDialogPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    popupDialogPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }
                BT_Cancel.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.cancel));
                BT_Cancel.setOnClickListener(v -> {
                    popupDialogDialog.cancel();
                });
                popupDialogDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                popupDialogDialog.show();
            }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Colours a NumberPicker's numbers with the theme's button colour. From API 29 the public
     * setTextColor is used. Below that, the wheel's paint and divider are changed through
     * reflection, and the visible edit field is recoloured directly. askAmountQuestions calls it
     * right after setting the picker's range.
     */
    public static void setNumberPickerTextColor(NumberPicker numberPicker)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            // Before API 29 the picker colours are only reachable through its private fields
            try{
                // mSelectorWheelPaint is the paint the picker draws its wheel numbers with, and
                // changing its colour recolours those numbers.
                Field selectorWheelPaintField = numberPicker.getClass()
                        .getDeclaredField("mSelectorWheelPaint");
                selectorWheelPaintField.setAccessible(true);
                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(Manager.getManager().getTema().getBotones());
                // mSelectionDivider is replaced with a solid drawable in the text colour, so the
                // divider lines match the theme.
                Field selectionDivider = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(numberPicker, new ColorDrawable(Manager.getManager().getTema().getTexto()));
            }
            catch(Exception e){

            }

            // The centre value is shown by an EditText child that the wheel paint does not cover,
            // so it is coloured separately. This loop runs even when the reflection above failed.
            final int count = numberPicker.getChildCount();
            for(int i = 0; i < count; i++){
                View child = numberPicker.getChildAt(i);
                if(child instanceof EditText)
                {
                    ((EditText) child).setTextColor(Manager.getManager().getTema().getBotones());
                }
            }
            // invalidate() forces a redraw, so the changed paint shows at once.
            numberPicker.invalidate();
        }else{
            // NumberPicker.setTextColor exists only from API 29, which is what the version check
            // guards.
            numberPicker.setTextColor(Manager.getManager().getTema().getBotones());
        }



    }

    /**
     * Offers where to send the current exam: to students through createPass, or to the shared
     * server through sendExamToServer. The title uses the entry at position in Manager's exam-name
     * list, while the checks and uploads read Manager's current exam, and position is passed on
     * unchanged. A third option calling Manager.enviar has a listener, but its button is hidden.
     */
    public void sendTo(int position) {
        if(Manager.getManager().getMainActivity()!=null) {
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);
            TextView titulo = new TextView(Manager.getManager().getMainActivity());
            titulo.setText(Manager.getManager().getList_examNames().get(position).getShowName());
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            infoDialogBuilder.setCustomTitle(titulo);

            infoDialogBuilder.setCancelable(false);

            LayoutInflater infoLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
            View infoPopupView = infoLayoutInflater.inflate(R.layout.popup_send, null);

            ImageView img_cat = infoPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            TextView lb_SendTo = infoPopupView.findViewById(R.id.lb_info);
            lb_SendTo.setTextColor(Manager.getManager().getTema().getTexto());
            // A colon is appended to the layout's own label text.
            lb_SendTo.setText(lb_SendTo.getText() + ":");


            Button BT_Estudiantes = infoPopupView.findViewById(R.id.bt_students);
            Button BT_Servidor = infoPopupView.findViewById(R.id.bt_server);
            Button BT_Otro = infoPopupView.findViewById(R.id.bt_other);
            // With the third button hidden, the dialog shows the students, server and cancel
            // buttons.
            BT_Otro.setVisibility(View.GONE);
            Button BT_Cancel = infoPopupView.findViewById(R.id.bt_cancel);

            if (Manager.getManager().getTema().isDark_mode()) {
                infoPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Estudiantes.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Estudiantes.setTextColor(Manager.getManager().getTema().getBotones());

                BT_Servidor.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Servidor.setTextColor(Manager.getManager().getTema().getBotones());

                BT_Otro.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Otro.setTextColor(Manager.getManager().getTema().getBotones());

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

            } else {
                infoPopupView.setBackgroundColor(Color.WHITE);

                BT_Estudiantes.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Estudiantes.setTextColor(Manager.getManager().getTema().getTexto());

                BT_Servidor.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Servidor.setTextColor(Manager.getManager().getTema().getTexto());

                BT_Otro.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Otro.setTextColor(Manager.getManager().getTema().getTexto());

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
            }


            infoDialogBuilder.setView(infoPopupView);
            final AlertDialog infoDialog = infoDialogBuilder.create();


                // Students option: this dialog closes and the assignment dialog opens for the same
                // position.
                BT_Estudiantes.setVisibility(View.VISIBLE);
                BT_Estudiantes.setOnClickListener(v -> {
                    infoDialog.cancel();
                    createPass(position);
                });


                // Server option: this dialog closes first, so every outcome below appears as a new
                // popup or dialog.
                BT_Servidor.setOnClickListener(v -> {
                    infoDialog.cancel();

                    Examen examen = Manager.getManager().getExamenActual();
                    int cantCategorias = 0;
                    // cantCategorias is the total number of items across all categories, not the
                    // number of categories.
                    for (Categoria categoria : examen.getListaCategorias()) {
                        cantCategorias += categoria.size();
                    }
                    // Sending is allowed when the exam has questions and its categories hold
                    // either no items or at least four in total. For example, 10 questions with 0
                    // items pass, with 3 items fail and with 4 pass; an exam with 0 questions
                    // always fails.
                    if ((examen.sizePregunta() > 0 && cantCategorias >= 4) || (examen.sizePregunta() > 0 && cantCategorias==0)) {
                        // Without a signed-in user nothing happens and no message is shown, since
                        // this dialog is already closed.
                        if(Questionizer.app.getmAuth().getCurrentUser()!=null) {
                            // An offline device gets the no-internet popup instead of the upload
                            // dialog.
                            if(!Manager.getManager().isInternetConnection()){
                                Context context = Manager.getManager().getMainActivity();
                                PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                lottie.showMessage(context,
                                        context.getResources().getString(R.string.information),
                                        context.getResources().getString(R.string.no_internet),
                                        R.raw.wifi,
                                        context.getResources().getString(R.string.yes),
                                        context.getResources().getString(R.string.accept));
                                lottie.buttonAccept(false);
                            }else {
                                // sendExamToServer opens its own dialog for the country and the
                                // name, and it reads the current exam.
                                sendExamToServer(position);
                            }
                        }
                    }else{
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.no_question_exam),
                                R.raw.info,
                                context.getResources().getString(R.string.accept),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }
                });

                // Applies the same content check as the server option, then passes the current
                // exam to Manager.enviar.
                BT_Otro.setOnClickListener(v -> {
                    infoDialog.cancel();
                    Examen examen = Manager.getManager().getExamenActual();
                    int cantCategorias = 0;
                    for (Categoria categoria : examen.getListaCategorias()) {
                        cantCategorias += categoria.size();
                    }
                    if ((examen.sizePregunta() > 0 && cantCategorias >= 4) || (examen.sizePregunta() > 0 && cantCategorias==0)) {
                            Manager.getManager().enviar(examen);
                    }else{
                        Context context = Manager.getManager().getMainActivity();
                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                        lottie.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.no_question_exam),
                                R.raw.info,
                                context.getResources().getString(R.string.accept),
                                context.getResources().getString(R.string.accept));
                        lottie.buttonAccept(false);
                    }
                });

                BT_Cancel.setOnClickListener(v -> infoDialog.cancel());
                infoDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                infoDialog.show();

        }
    }

    /**
     * Opens the assignment dialog, where a teacher sets a password, the number of questions, a
     * time limit and four switches: show answers, random answers, random questions and enable.
     * Saving sends the current exam to students through Manager.sendExamToServerStudents. The
     * dialog opens only when the main activity exists and a user is signed in; otherwise the
     * method only resets the two fields and shows nothing.
     */
    public void createPass(int position) {
        // On each call answers is forced off and enable on, while the two random fields keep their
        // earlier values.
        answers = false;
        enable = true;

        if(Manager.getManager().getMainActivity()!=null && Questionizer.app.getmAuth().getCurrentUser()!=null) {
            AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


            TextView titulo = new TextView(Manager.getManager().getMainActivity());
            titulo.setText(Manager.getManager().getList_examNames().get(position).getShowName());
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            editExamDialogBuilder.setCustomTitle(titulo);

            editExamDialogBuilder.setCancelable(false);

            LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
            View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_pass, null);

            ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            // The number and clock icons are tinted with the button colour, unlike the
            // text-coloured info icon. They also act as tap targets for the pickers below.
            ImageView img_cat2 = addExamPopupView.findViewById(R.id.img_number);
            img_cat2.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            ImageView img_cat3 = addExamPopupView.findViewById(R.id.img_time);
            img_cat3.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
            Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

            ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_pass_admin);
            img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            TextInputLayout layout = addExamPopupView.findViewById(R.id.field_pass_admin);
            layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
            layout.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

            TextInputEditText txt_pass = addExamPopupView.findViewById(R.id.txt_pass_admin);
            txt_pass.setTextColor(Manager.getManager().getTema().getTexto());
            txt_pass.setHintTextColor(Manager.getManager().getTema().getTexto());
            txt_pass.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            txt_pass.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

            // Five help icons follow: questions, time, answers, random answers and random
            // questions, plus enable. They use the addExamen pattern of replaying the clip on a
            // tap and opening the explanation when it ends. Each has its own key path and
            // callback.
            LottieAnimationView img_info = addExamPopupView.findViewById(R.id.img_info_questions);
            img_info.setAnimation(R.raw.info);
            KeyPath keyPath_bell = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info.addValueCallback(keyPath_bell, LottieProperty.COLOR_FILTER, callback_info);
            img_info.setProgress(1f);
            img_info.setSpeed(Manager.getManager().getAnimation());
            img_info.setRenderMode(RenderMode.SOFTWARE);
            img_info.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.help_questions),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info.setOnClickListener(v -> {
                img_info.playAnimation();
            });

            LottieAnimationView img_info2 = addExamPopupView.findViewById(R.id.img_info_time);
            img_info2.setAnimation(R.raw.info);
            KeyPath keyPath_bell2 = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info2 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info2.addValueCallback(keyPath_bell2, LottieProperty.COLOR_FILTER, callback_info2);
            img_info2.setProgress(1f);
            img_info2.setSpeed(Manager.getManager().getAnimation());
            img_info2.setRenderMode(RenderMode.SOFTWARE);
            img_info2.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.help_time),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info2.setOnClickListener(v -> img_info2.playAnimation());


            LottieAnimationView img_info3 = addExamPopupView.findViewById(R.id.img_info_answers);
            img_info3.setAnimation(R.raw.info);
            KeyPath keyPath_bell3 = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info3 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info3.addValueCallback(keyPath_bell3, LottieProperty.COLOR_FILTER, callback_info3);
            img_info3.setProgress(1f);
            img_info3.setSpeed(Manager.getManager().getAnimation());
            img_info3.setRenderMode(RenderMode.SOFTWARE);
            img_info3.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.help_answers),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info3.setOnClickListener(v -> img_info3.playAnimation());

            LottieAnimationView img_info5 = addExamPopupView.findViewById(R.id.img_info_random_answers);
            img_info5.setAnimation(R.raw.info);
            KeyPath keyPath_bell5 = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info5 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info5.addValueCallback(keyPath_bell5, LottieProperty.COLOR_FILTER, callback_info5);
            img_info5.setProgress(1f);
            img_info5.setSpeed(Manager.getManager().getAnimation());
            img_info5.setRenderMode(RenderMode.SOFTWARE);
            img_info5.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.info_random_answers),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info5.setOnClickListener(v -> img_info5.playAnimation());

            LottieAnimationView img_info6 = addExamPopupView.findViewById(R.id.img_info_random_questions);
            img_info6.setAnimation(R.raw.info);
            KeyPath keyPath_bell6 = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info6 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info6.addValueCallback(keyPath_bell6, LottieProperty.COLOR_FILTER, callback_info6);
            img_info6.setProgress(1f);
            img_info6.setSpeed(Manager.getManager().getAnimation());
            img_info6.setRenderMode(RenderMode.SOFTWARE);
            img_info6.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.info_random_questions),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info6.setOnClickListener(v -> img_info6.playAnimation());

            // The enable help icon opens R.string.help_enable once its clip ends.
            LottieAnimationView img_info7 = addExamPopupView.findViewById(R.id.img_info_enable);
            img_info7.setAnimation(R.raw.info);
            KeyPath keyPath_enable = new KeyPath("**");
            LottieValueCallback<ColorFilter> callback_info7 = new LottieValueCallback<>(
                    new PorterDuffColorFilter(
                            Manager.getManager().getTema().getBotones(),
                            PorterDuff.Mode.SRC)
            );
            img_info7.addValueCallback(keyPath_enable, LottieProperty.COLOR_FILTER, callback_info7);
            img_info7.setProgress(1f);
            img_info7.setSpeed(Manager.getManager().getAnimation());
            img_info7.setRenderMode(RenderMode.SOFTWARE);
            img_info7.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {
                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    Context context = Manager.getManager().getMainActivity();
                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                    lottie.showMessage(context,
                            context.getResources().getString(R.string.information),
                            context.getResources().getString(R.string.help_enable),
                            R.raw.info,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.accept));
                    lottie.buttonAccept(false);
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            img_info7.setOnClickListener(v -> {
                img_info7.playAnimation();
            });


            TextView txt_preguntas = addExamPopupView.findViewById(R.id.txt_questions);
            txt_preguntas.setTextColor(Manager.getManager().getTema().getTexto());
            ((TextView) addExamPopupView.findViewById(R.id.lb_questions)).setTextColor(Manager.getManager().getTema().getTexto());
            // The question field defaults to the current exam's full question count as text, and
            // the save handler parses it back.
            txt_preguntas.setText("" + Manager.getManager().getExamenActual().getListaPreguntas().size());

            TextView txt_time = addExamPopupView.findViewById(R.id.txt_time);
            txt_time.setTextColor(Manager.getManager().getTema().getTexto());


            TextView lb_time = addExamPopupView.findViewById(R.id.lb_time);
            lb_time.setTextColor(Manager.getManager().getTema().getTexto());
            // A colon is added to the time label, which sits next to the HH:mm value chosen below.
            lb_time.setText(Questionizer.app.getString(R.string.time) + ":");

            // Both time-picker listeners share this calendar. The three get() calls only read
            // fields and leave its values unchanged.
            final Calendar mCalendar = Calendar.getInstance();
            mCalendar.get(Calendar.YEAR);
            mCalendar.get(Calendar.MONTH);
            mCalendar.get(Calendar.DAY_OF_MONTH);

            // Each opening resets the calendar to 00:30, so the picker always starts at half an
            // hour, not at the last choice or the current time.
            img_cat3.setOnClickListener(v -> {
                try {
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 30);
                    TimePickerDialog timePickerDialog;

                    // The final true selects a 24-hour picker. The chosen hour and minute go back
                    // into the shared calendar and are shown as HH:mm, so 1 and 5 show "01:05".
                    timePickerDialog = new TimePickerDialog(Manager.getManager().getMainActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @RequiresApi(api = Build.VERSION_CODES.N)
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mCalendar.set(Calendar.MINUTE, minute);
                            // The display uses the device locale, while the save handler parses
                            // the same text with a UTC "HH:mm" format.
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            txt_time.setText(format.format(mCalendar.getTime()));
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    timePickerDialog.show();
                } catch (Exception e) {

                }
            });

            CardView cv_time = addExamPopupView.findViewById(R.id.cv_time);
            // Tapping the time card opens the same picker as the clock icon.
            cv_time.setOnClickListener(v -> {
                try {
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 30);
                    TimePickerDialog timePickerDialog;

                    timePickerDialog = new TimePickerDialog(Manager.getManager().getMainActivity(), new TimePickerDialog.OnTimeSetListener() {
                        @RequiresApi(api = Build.VERSION_CODES.N)
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            mCalendar.set(Calendar.MINUTE, minute);
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
                            txt_time.setText(format.format(mCalendar.getTime()));
                        }
                    }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    timePickerDialog.show();
                } catch (Exception e) {

                }

            });

            img_cat2.setOnClickListener(v -> {
                try {
                    NumberPickerDialog timePicker = new NumberPickerDialog();
                    // NumberPickerDialog receives the question total and txt_preguntas, the view
                    // that the save handler parses.
                    timePicker.setContext(Manager.getManager().getMainActivity(), Manager.getManager().getExamenActual().getListaPreguntas().size(), txt_preguntas);
                    timePicker.show(Manager.getManager().getMainActivity().getSupportFragmentManager(), "time picker");
                } catch (Exception e) {

                }
            });


            CardView cv_questions = addExamPopupView.findViewById(R.id.cv_questions);
            // Tapping the questions card opens the same number picker as the number icon.
            cv_questions.setOnClickListener(v -> {
                try {
                    NumberPickerDialog timePicker = new NumberPickerDialog();
                    timePicker.setContext(Manager.getManager().getMainActivity(), Manager.getManager().getExamenActual().getListaPreguntas().size(), txt_preguntas);
                    timePicker.show(Manager.getManager().getMainActivity().getSupportFragmentManager(), "time picker");
                } catch (Exception e) {

                }
            });


            RadioButton bt_answers = addExamPopupView.findViewById(R.id.bt_answers);
            bt_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            // Same on-off toggle pattern as in addExamen: the field holds the value and the button
            // mirrors it.
            bt_answers.setOnClickListener(v -> {
                answers = !answers;
                bt_answers.setChecked(answers);
            });
            // Shows the value reset at the top of createPass, which is off.
            bt_answers.setChecked(answers);

            RadioButton bt_random_answers = addExamPopupView.findViewById(R.id.bt_random_answers);
            bt_random_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            bt_random_answers.setOnClickListener(v -> {
                random_answers = !random_answers;
                bt_random_answers.setChecked(
                        random_answers);
            });
            // The random switches show whatever the fields hold now, since createPass does not
            // reset them.
            bt_random_answers.setChecked(random_answers);

            RadioButton bt_random_questions = addExamPopupView.findViewById(R.id.bt_random_questions);
            bt_random_questions.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            bt_random_questions.setOnClickListener(v -> {
                random_questions = !random_questions;
                bt_random_questions.setChecked(random_questions);
            });
            bt_random_questions.setChecked(random_questions);

            RadioButton bt_enable = addExamPopupView.findViewById(R.id.bt_enable);
            bt_enable.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
            bt_enable.setOnClickListener(v -> {
                enable = !enable;
                bt_enable.setChecked(enable);
            });
            // enable starts on, because createPass sets it to true on each opening.
            bt_enable.setChecked(enable);

            ((TextView) addExamPopupView.findViewById(R.id.lb_answers)).setTextColor(Manager.getManager().getTema().getTexto());
            ((TextView) addExamPopupView.findViewById(R.id.lb_random_answers)).setTextColor(Manager.getManager().getTema().getTexto());
            ((TextView) addExamPopupView.findViewById(R.id.lb_random_questions)).setTextColor(Manager.getManager().getTema().getTexto());

            ((TextView) addExamPopupView.findViewById(R.id.lb_enable)).setTextColor(Manager.getManager().getTema().getTexto());


            if (Manager.getManager().getTema().isDark_mode()) {

                addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());


                ((CardView) addExamPopupView.findViewById(R.id.cv_pass)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_questions)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_time)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                ((CardView) addExamPopupView.findViewById(R.id.cv_enable)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            } else {
                addExamPopupView.setBackgroundColor(Color.WHITE);

                BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());

                ((CardView) addExamPopupView.findViewById(R.id.cv_pass)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_questions)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_time)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Color.WHITE);
                ((CardView) addExamPopupView.findViewById(R.id.cv_enable)).setCardBackgroundColor(Color.WHITE);

            }

            editExamDialogBuilder.setView(
                    addExamPopupView);
            final AlertDialog editExamDialog = editExamDialogBuilder.create();
            editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            editExamDialog.show();

            // Validation order: password, question text, question range, time text, time range,
            // then exam content. Each failing check shows its own popup or message and keeps the
            // dialog open. Parse errors are caught and ignored without any message.
            BT_Guardar.setOnClickListener(v -> {
                try {
                    // A password made only of spaces is treated as empty.
                    if (txt_pass.getText().toString().trim().length() > 0) {
                        if (txt_preguntas.getText().toString().trim().length() > 0) {
                            // Integer.parseInt throws on non-numeric text, and the catch at the
                            // end then ends the click silently.
                            int cant_pregunta = Integer.parseInt(txt_preguntas.getText().toString().trim());
                            // The upper bound is the question count of the list entry at position,
                            // and the error text puts that bound in place of ";". With 20
                            // questions, 0 and 21 are refused and 1 to 20 pass.
                            if (cant_pregunta > 0 && cant_pregunta <= Manager.getManager().getList_examNames().get(position).getQuestions()) {

                                // Duration is parsed as a time of day; UTC keeps "00:00" at zero in every time zone
                                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                                // An empty time field gets the write-time popup instead of a parse
                                // attempt.
                                if (txt_time.getText().toString().trim().length() > 0) {
                                    // The parsed duration must be above 0 and at most 23:59, which
                                    // is 86,340,000 ms. "00:30" gives 1,800,000 and passes;
                                    // "00:00" gives 0 and is refused. Lenient parsing turns
                                    // "25:00" into 90,000,000, which is refused too.
                                    if (format.parse(txt_time.getText().toString().trim()).getTime() > 0 && format.parse(txt_time.getText().toString().trim()).getTime() <= format.parse("23:59").getTime()) {
                                        // The password, the owner's email and uid are stored on
                                        // the current exam, and editing is turned off, before the
                                        // content check, so these values stay set even when that
                                        // check fails.
                                        Manager.getManager().getExamenActual().setContrasena(txt_pass.getText().toString().trim());
                                        Manager.getManager().getExamenActual().setUser(Questionizer.app.getmAuth().getCurrentUser().getEmail());
                                        Manager.getManager().getExamenActual().setUser_uid(Questionizer.app.getmAuth().getCurrentUser().getUid());
                                        Manager.getManager().getExamenActual().setEdit(false);
                                        Examen examen = Manager.getManager().getExamenActual();
                                        // Same content rule as in sendTo: the exam must have
                                        // questions, and its categories must hold either no items
                                        // or at least four in total.
                                        int cantCategorias = 0;
                                        for (Categoria categoria : examen.getListaCategorias()) {
                                            cantCategorias += categoria.size();
                                        }
                                        if ((examen.sizePregunta() > 0 && cantCategorias >= 4) || (examen.sizePregunta() > 0 && cantCategorias == 0)) {
                                            if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                                                // Sends enable, the HH:mm text as entered, the three
                                                // switches and the parsed question count. A
                                                // signed-in user was already required to open this
                                                // dialog.
                                                Manager.getManager().sendExamToServerStudents(examen, position, enable, txt_time.getText().toString().trim(), answers, random_answers, random_questions, Integer.parseInt(txt_preguntas.getText().toString().trim()));
                                            }
                                        } else {
                                            Context context = Manager.getManager().getMainActivity();
                                            PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                            lottie.showMessage(context,
                                                    context.getResources().getString(R.string.information),
                                                    context.getResources().getString(R.string.no_question_exam),
                                                    R.raw.info,
                                                    context.getResources().getString(R.string.accept),
                                                    context.getResources().getString(R.string.accept));
                                            lottie.buttonAccept(false);
                                        }

                                        // This line runs for both content outcomes, so the dialog
                                        // closes even when the no-questions popup is shown.
                                        editExamDialog.cancel();
                                    } else {

                                        Context context = Manager.getManager().getMainActivity();
                                        PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                        lottie.showMessage(context,
                                                context.getResources().getString(R.string.information),
                                                context.getResources().getString(R.string.error_time_invalid),
                                                R.raw.info,
                                                context.getResources().getString(R.string.yes),
                                                context.getResources().getString(R.string.accept));
                                        lottie.buttonAccept(false);

                                    }
                                } else {

                                    Context context = Manager.getManager().getMainActivity();
                                    PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                    lottie.showMessage(context,
                                            context.getResources().getString(R.string.information),
                                            context.getResources().getString(R.string.error_write_time),
                                            R.raw.info,
                                            context.getResources().getString(R.string.yes),
                                            context.getResources().getString(R.string.accept));
                                    lottie.buttonAccept(false);

                                }
                            } else {


                                Context context = Manager.getManager().getMainActivity();
                                PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                                lottie.showMessage(context,
                                        context.getResources().getString(R.string.information),
                                        context.getResources().getString(R.string.error_amount_questions).replace(";", "" + Manager.getManager().getList_examNames().get(position).getQuestions()),
                                        R.raw.info,
                                        context.getResources().getString(R.string.yes),
                                        context.getResources().getString(R.string.accept));
                                lottie.buttonAccept(false);

                            }
                        } else {


                            Context context = Manager.getManager().getMainActivity();
                            PopupDialogLottie lottie = PopupDialogLottie.getInstance();
                            lottie.showMessage(context,
                                    context.getResources().getString(R.string.information),
                                    context.getResources().getString(R.string.error_write_questions),
                                    R.raw.info,
                                    context.getResources().getString(R.string.yes),
                                    context.getResources().getString(R.string.accept));
                            lottie.buttonAccept(false);

                        }
                    } else {
                        // An empty password gets a short message from the main activity instead of
                        // a popup.
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.write_pass));
                    }
                } catch (Exception e) {

                }
            });

            BT_Cancel.setOnClickListener(v -> {
                editExamDialog.cancel();
            });
        }
    }

    /**
     * Offers the spreadsheet template for preparing exams. On Save it opens the template in a
     * browser through an ACTION_VIEW intent and closes the dialog; Cancel only closes it.
     */
    public void downloadPlantilla() {
        if(Manager.getManager().getMainActivity()!=null) {
            AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);


            TextView titulo = new TextView(Manager.getManager().getMainActivity());
            titulo.setText(Questionizer.app.getString(R.string.excel));
            if (Manager.getManager().getTema().isDark_mode()) {
                titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            } else {
                titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
            }
            titulo.setPadding(10, 10, 10, 10);
            titulo.setGravity(Gravity.CENTER);
            titulo.setTextColor(Manager.getManager().getTema().getTexto());
            titulo.setTextSize(20);
            infoDialogBuilder.setCustomTitle(titulo);

            infoDialogBuilder.setCancelable(false);

            LayoutInflater infoLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
            // popup_excel supplies lb_user and the Save and Cancel buttons. Only their colours are
            // set here, and their texts come from the layout.
            View infoPopupView = infoLayoutInflater.inflate(R.layout.popup_excel, null);

            ImageView img_cat = infoPopupView.findViewById(R.id.img_info);
            img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            TextView lb_label = infoPopupView.findViewById(R.id.lb_user);
            Button BT_Save = infoPopupView.findViewById(R.id.bt_save);
            Button BT_Cancel = infoPopupView.findViewById(R.id.bt_cancel);


            lb_label.setTextColor(Manager.getManager().getTema().getTexto());
            if (Manager.getManager().getTema().isDark_mode()) {
                infoPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                BT_Save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                BT_Save.setTextColor(Manager.getManager().getTema().getBotones());
            } else {
                infoPopupView.setBackgroundColor(Color.WHITE);

                BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());

                BT_Save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                BT_Save.setTextColor(Manager.getManager().getTema().getTexto());
            }


            infoDialogBuilder.setView(infoPopupView);
            final AlertDialog infoDialog = infoDialogBuilder.create();
            infoDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            infoDialog.show();

            BT_Save.setOnClickListener(v -> {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // getDisplayLanguage() names the language in the device's own language, so a
                // device set to Spanish reports "español" and gets the Spanish template. Every
                // other language gets the other template.
                if (Locale.getDefault().getDisplayLanguage().equals("español"))
                    browserIntent.setData(Uri.parse("https://docs.app.example/docs/creador_examenes.xlsm"));
                else
                    browserIntent.setData(Uri.parse("https://docs.app.example/docs/test_loader.xlsm"));

                // The browser is started before the dialog closes.
                Manager.getManager().getMainActivity().startActivity(browserIntent);
                infoDialog.cancel();

            });

            BT_Cancel.setOnClickListener(v -> infoDialog.cancel());
        }
    }

    /**
     * Asks for the password of a teacher's exam identified by id and hands it to
     * DownloadServerData.downloadExamProfesor, along with the signed-in user's uid and email. It
     * reuses the administrative-access layout and relabels its button for downloading. The dialog
     * is created and shown on the UI thread and is passed to the download call instead of being
     * closed here.
     */
    public void getPassExamProfessor(String id) {
        try {
            if (Manager.getManager().getMainActivity() != null) {
                AlertDialog.Builder editExamDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);

                TextView titulo = new TextView(Manager.getManager().getMainActivity());
                titulo.setText(Questionizer.app.getString(R.string.download_exam));
                if (Manager.getManager().getTema().isDark_mode()) {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titulo.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titulo.setPadding(10, 10, 10, 10);
                titulo.setGravity(Gravity.CENTER);
                titulo.setTextColor(Manager.getManager().getTema().getTexto());
                titulo.setTextSize(20);
                editExamDialogBuilder.setCustomTitle(titulo);

                editExamDialogBuilder.setCancelable(false);

                LayoutInflater editLayoutInflater = LayoutInflater.from(Manager.getManager().getMainActivity());
                View addExamPopupView = editLayoutInflater.inflate(R.layout.popup_administrative_access, null);

                ImageView img_cat = addExamPopupView.findViewById(R.id.img_info);
                img_cat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


                if (Manager.getManager().getTema().isDark_mode()) {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_pass_admin)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
                } else {
                    ((CardView) addExamPopupView.findViewById(R.id.cv_pass_admin)).setCardBackgroundColor(Color.WHITE);
                }

                ImageView img_nameCat = addExamPopupView.findViewById(R.id.img_pass_admin);
                img_nameCat.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                TextInputLayout layout = addExamPopupView.findViewById(R.id.field_pass_admin);
                layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
                layout.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));

                TextInputEditText txt_pass = addExamPopupView.findViewById(R.id.txt_pass_admin);
                txt_pass.setTextColor(Manager.getManager().getTema().getTexto());
                txt_pass.setHintTextColor(Manager.getManager().getTema().getTexto());
                txt_pass.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                txt_pass.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

                Button BT_Guardar = addExamPopupView.findViewById(R.id.bt_save);
                Button BT_Cancel = addExamPopupView.findViewById(R.id.bt_cancel);

                // This label is overwritten further down by the download label, so only that final
                // text is visible.
                BT_Guardar.setText("Ingresar");

                if (Manager.getManager().getTema().isDark_mode()) {

                    addExamPopupView.setBackgroundColor(Manager.getManager().getTema().getSecundario());

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getBotones());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    addExamPopupView.setBackgroundColor(Color.WHITE);

                    BT_Guardar.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Guardar.setTextColor(Manager.getManager().getTema().getTexto());

                    BT_Cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    BT_Cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                // The builder is complete here, but the dialog is created inside the Runnable, so
                // the button listeners are attached there too.
                editExamDialogBuilder.setView(addExamPopupView);

                BT_Guardar.setText(Questionizer.app.getString(R.string.download));
                // Creation, show() and the listeners run together on the UI thread, because the
                // listeners need the dialog instance created there.
                Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog editExamDialog = editExamDialogBuilder.create();
                        editExamDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                        editExamDialog.show();
                        BT_Guardar.setOnClickListener(v -> {
                            if (txt_pass.getText().toString().trim().length() > 0) {
                                // The dialog stays open while downloadExamProfesor works. That
                                // call receives the dialog together with the id, the trimmed
                                // password, the uid and the email, so a signed-in user is
                                // required.
                                new DownloadServerData().downloadExamProfesor(editExamDialog, id, txt_pass.getText().toString().trim(), Questionizer.app.getmAuth().getCurrentUser().getUid(), Questionizer.app.getmAuth().getCurrentUser().getEmail());
                            } else {
                                Manager.getManager().getMainActivity().Mensaje(Questionizer.app.getString(R.string.invalid_pass));
                            }
                        });
                        // Cancel only dismisses the dialog; no download has started at that point.
                        BT_Cancel.setOnClickListener(v -> editExamDialog.cancel());
                    }
                });

            }
        } catch (Exception e) {

        }
    }
}
