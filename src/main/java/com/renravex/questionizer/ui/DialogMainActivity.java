/*
 * Builds and drives the app's modal dialogs from one shared instance: a teacher settings editor
 * for the current exam, an entry dialog that reads the teacher's settings and downloads the exam
 * from the Firebase Realtime Database before starting the Exam activity, a timing choice for local
 * exams, a paste-a-link importer and two small add-answer forms. Each dialog is stored in the same
 * alertDialog and popupInputDialogView fields, and the cancel buttons and close() act on whatever
 * dialog those fields hold at that moment. Cloud reads are single-value listeners that try the
 * professor tree first and fall back to the privado tree when the node is missing. Manager
 * supplies the current exam, theme colours, database and activities, while toggled settings live
 * in instance fields between a dialog's load and its save click.
 */
package com.renravex.questionizer.ui;

import android.animation.Animator;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.PopupMessages;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_Order;
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.objetos.SingleChoiceSimple;
import com.renravex.questionizer.objetos.TrueFalse;
import com.renravex.questionizer.objetos.UniqueSelection;
import com.renravex.questionizer.objetos.ValorAsocie;
import com.renravex.questionizer.ui.exam.Exam;
import com.renravex.questionizer.ui.tools.Order_Fragment;
import com.renravex.questionizer.ui.tools.ResultProfesor;
import com.renravex.questionizer.ui.tools.SeleccionUnica_Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Only the static instance is used, so its fields persist across calls: the dialog, inflated view
 * and context are overwritten by each opener, and the boolean and counter fields carry values from
 * a database read to the click handlers that run later.
 */
public class DialogMainActivity {
    /**
     * Created eagerly when the class loads and returned by getInstance(); every caller that goes
     * through it shares the state declared below.
     */
    private static DialogMainActivity dialogMainActivity = new DialogMainActivity();
    /**
     * Rebuilt by each opener and used only to create alertDialog, so it does not need to outlive
     * the method that set it.
     */
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * The one dialog this class currently tracks; the is-showing guards and close() read it, and
     * each dialog button listener cancels through this field rather than a local, so it targets
     * the most recently created dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Root of the most recently inflated layout; the async database callbacks in
     * showDialogProffesor and enterExam look views up through this field when their data arrives.
     */
    private View popupInputDialogView;
    /**
     * Last context stored by setContext, showDialogProffesor or enterExam; showCopyLink picks
     * which screen receives the short link from its runtime type.
     */
    private Context context;
    /**
     * Number of questions the teacher's settings ask for, parsed from questions_number in
     * enterExam and sent to the Exam activity as the amount extra; reset to 0 at the start of
     * every enterExam.
     */
    private int cantidad = 0;

    /**
     * enable is the editor's current toggle state, while activado remembers the value loaded from
     * the database, so the save handler can detect a change from enabled to disabled and ask for
     * confirmation before writing.
     */
    private boolean enable, activado;

    /**
     * Time limit text as stored by the teacher in HH:mm form; enterExam copies it here and
     * forwards it as the time_professor extra, and it is reset to an empty string at the start of
     * each enterExam.
     */
    private String time_professor = "";
    /**
     * show_answers setting read by enterExam and forwarded unchanged to the Exam activity; starts
     * as true and is set back to true at the start of every enterExam.
     */
    private boolean showAnswers = true;

    /**
     * Answer-shuffle flag for the Exam activity, set by enterExam from random_answers or to true
     * when that child is absent.
     */
    private boolean random_answers = true;

    /**
     * random is the editor's answer-shuffle toggle that save writes as random_answers;
     * random_questions is shared by both flows, written by the editor and read by enterExam to
     * decide whether the question list is shuffled before launch.
     */
    private boolean random, random_questions;
    /**
     * Editor toggle that save writes as show_answers; it is overwritten from the database once the
     * settings load.
     */
    private boolean answers;
    /**
     * Count of stored cloud questions, taken from the children of
     * professor_questions/<id>/questions or privado/<id>/questions, and passed to
     * NumberPickerDialog when the teacher opens the question-count picker.
     */
    private int questions;


    /**
     * Returns the shared instance; showCopyLink depends on a context stored earlier through
     * setContext or one of the openers.
     */
    public static DialogMainActivity getInstance() {
        return dialogMainActivity;
    }

    /**
     * Cancels the tracked dialog only when it is showing; a null field or a dialog already
     * dismissed is a no-op, and any exception from cancel is swallowed so close() never throws to
     * its caller.
     */
    public void close() {
        try {
            if (this.alertDialog != null) {
                if (this.alertDialog.isShowing()) {
                    this.alertDialog.cancel();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stores the context that showCopyLink later checks to decide which screen displays the
     * generated link.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reports whether child resolves inside folder after canonicalisation, which resolves dot-dot
     * segments and symbolic links; it guards writing a downloaded image whose file name comes from
     * the database. Any exception while resolving paths yields false, and the download is then
     * skipped.
     */
    private static boolean isInsideFolder(File folder, File child) {
        try {
            // Appending the separator stops a sibling folder with the same prefix from matching:
            // for folder /f/temp the base is /f/temp/, so /f/temp/a.jpg passes, /f/temp2/a.jpg
            // fails, and /f/temp/../a.jpg canonicalises to /f/a.jpg and fails as well.
            String base = folder.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(base);
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Opens the teacher settings editor for the current exam: it builds and themes the widgets,
     * starts two async reads that fill the question count and the toggles, shows the dialog behind
     * a spinner, and on save validates the inputs and writes them to whichever of professor/<id>
     * or privado/<id> exists, provided the signed-in user owns that node.
     */
    public void showDialogProffesor(Context context) {
        // Only one tracked dialog at a time: if a dialog from this class is already on screen the
        // call is ignored rather than stacking a second one.
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return;
            }
        }

        // The editor needs the database to load and save, so without a connection only the
        // no-internet popup appears and no dialog state changes.
        if (!Manager.getManager().isInternetConnection()) {
            PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
            PopupDialogLottie.getInstance().buttonAccept(false);
            return;
        }

        // Stored so that showCopyLink, reached from the link label below, sees this screen's
        // context; the anonymous listeners in this method use the parameter, which shadows the
        // field.
        this.context = context;
        alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);


        TextView titleTextView = new TextView(context);
        // Title joins the tools label and the exam's display name; in dark mode the bar uses the
        // theme's secondary colour, otherwise its primary colour.
        titleTextView.setText(context.getResources().getString(R.string.tools) + " - " + Manager.getManager().getExamenActual().getShowName());
        if (Manager.getManager().getTema().isDark_mode()) {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }
        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
        titleTextView.setTextSize(20); // larger text size

        alertDialogBuilder.setCustomTitle(titleTextView);

        // Back presses and outside taps do not dismiss it, so it closes only through its buttons,
        // close(), or the save paths that cancel it.
        alertDialogBuilder.setCancelable(false);


        // Inflated without a parent because the AlertDialog attaches it through setView; the view
        // is also kept in the shared field for the async callbacks.
        popupInputDialogView = LayoutInflater.from(context).inflate(R.layout.popup_config_professor, null);

        alertDialogBuilder.setView(popupInputDialogView);

        // Created here but shown only after all widgets are themed and wired; the database
        // callbacks arrive later on the main thread and update this view in place.
        alertDialog = alertDialogBuilder.create();

        ImageView img_number = popupInputDialogView.findViewById(R.id.img_number);
        // mutate() gives this ImageView its own drawable state, so the button-colour tint does not
        // spread to other views that load the same resource.
        img_number.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

        ImageView img_time = popupInputDialogView.findViewById(R.id.img_time);
        img_time.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

        ProgressBar progressBardialog = popupInputDialogView.findViewById(R.id.circularProgressbar);
        // Tints the indeterminate spinner inside data_progress, which stays visible while the
        // settings load.
        progressBardialog.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);


        LottieAnimationView img_info_questions = popupInputDialogView.findViewById(R.id.img_info_questions);
        img_info_questions.setAnimation(R.raw.info);
        // The ** wildcard key path matches every layer, so the colour filter recolours the whole
        // animation in the theme's button colour.
        KeyPath keyPath = new KeyPath("**");
        LottieValueCallback<ColorFilter> callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_questions.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        // Parked on the last frame so the icon looks complete until tapped; each tap replays it at
        // the speed Manager reports for animations.
        img_info_questions.setProgress(1f);
        img_info_questions.setSpeed(Manager.getManager().getAnimation());
        img_info_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing old listeners first keeps repeated taps from stacking end callbacks,
                // which would otherwise open the help popup once for every earlier tap.
                img_info_questions.removeAllAnimatorListeners();
                img_info_questions.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The help text opens only after the animation has finished, so a tap
                        // gives visible feedback before the popup covers the editor.
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.help_questions), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_questions.playAnimation();
            }
        });

        // Same info-icon setup as above, showing the time help text when its animation ends.
        LottieAnimationView img_info_time = popupInputDialogView.findViewById(R.id.img_info_time);
        img_info_time.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_time.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_time.setProgress(1f);
        img_info_time.setSpeed(Manager.getManager().getAnimation());
        img_info_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_time.removeAllAnimatorListeners();
                img_info_time.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.help_time), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_time.playAnimation();
            }
        });


        // Same info-icon setup, showing the show-answers help text.
        LottieAnimationView img_info_answers = popupInputDialogView.findViewById(R.id.img_info_answers);
        img_info_answers.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_answers.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_answers.setProgress(1f);
        img_info_answers.setSpeed(Manager.getManager().getAnimation());
        img_info_answers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_answers.removeAllAnimatorListeners();
                img_info_answers.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.help_answers), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_answers.playAnimation();
            }
        });

        // Same info-icon setup, showing the random-questions help text.
        LottieAnimationView img_info_random_questions = popupInputDialogView.findViewById(R.id.img_random_info_questions);
        img_info_random_questions.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_random_questions.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_random_questions.setProgress(1f);
        img_info_random_questions.setSpeed(Manager.getManager().getAnimation());
        img_info_random_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_random_questions.removeAllAnimatorListeners();
                img_info_random_questions.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.info_random_questions), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_random_questions.playAnimation();
            }
        });

        // Same info-icon setup, showing the random-answers help text.
        LottieAnimationView img_info_random_answers = popupInputDialogView.findViewById(R.id.img_random_info_answers);
        img_info_random_answers.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_random_answers.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_random_answers.setProgress(1f);
        img_info_random_answers.setSpeed(Manager.getManager().getAnimation());
        img_info_random_answers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_random_answers.removeAllAnimatorListeners();
                img_info_random_answers.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.info_random_answers), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_random_answers.playAnimation();
            }
        });

        // Same info-icon setup, showing the enable help text.
        LottieAnimationView img_info_enable = popupInputDialogView.findViewById(R.id.img_info_enable);
        img_info_enable.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_enable.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_enable.setProgress(1f);
        img_info_enable.setSpeed(Manager.getManager().getAnimation());
        img_info_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_enable.removeAllAnimatorListeners();
                img_info_enable.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.help_enable), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_enable.playAnimation();
            }
        });


        // Same info-icon setup, showing the link help text.
        LottieAnimationView img_info_link = popupInputDialogView.findViewById(R.id.img_info_link);
        img_info_link.setAnimation(R.raw.info);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_info_link.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_info_link.setProgress(1f);
        img_info_link.setSpeed(Manager.getManager().getAnimation());
        img_info_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_info_link.removeAllAnimatorListeners();
                img_info_link.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.help_link), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_info_link.playAnimation();
            }
        });

        // Link icon: same tint and replay setup as the info icons, but its animation end hands the
        // current exam to PopupMessages instead of opening a help text.
        LottieAnimationView img_link = popupInputDialogView.findViewById(R.id.img_link);
        img_link.setAnimation(R.raw.link);
        keyPath = new KeyPath("**");
        callback = new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        img_link.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                callback
        );
        img_link.setProgress(1f);
        img_link.setSpeed(Manager.getManager().getAnimation());
        img_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_link.removeAllAnimatorListeners();
                img_link.addAnimatorListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // A new PopupMessages is used with true as the third argument, a different
                        // route from the label below, which calls this class's own showCopyLink.
                        new PopupMessages().showCopyLink(context, Manager.getManager().getExamenActual(), true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                img_link.playAnimation();
            }
        });

        TextView lb_link = popupInputDialogView.findViewById(R.id.lb_link);
        lb_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label skips the animation and builds the short link directly, using
                // the context stored at the start of this method.
                showCopyLink(Manager.getManager().getExamenActual());
            }
        });


        TextView txt_questions = popupInputDialogView.findViewById(R.id.txt_questions);
        txt_questions.setTextColor(Manager.getManager().getTema().getTexto());

        TextView lb_questions = popupInputDialogView.findViewById(R.id.lb_questions);
        lb_questions.setTextColor(Manager.getManager().getTema().getTexto());

        TextView txt_time = popupInputDialogView.findViewById(R.id.txt_time);
        txt_time.setTextColor(Manager.getManager().getTema().getTexto());

        TextView lb_time = popupInputDialogView.findViewById(R.id.lb_time);
        lb_time.setTextColor(Manager.getManager().getTema().getTexto());
        // The label is set in code as the time string followed by a colon.
        lb_time.setText(Questionizer.app.getString(R.string.time) + ":");


        // One Calendar is shared by both time pickers, and only its hour and minute are read when
        // a time is chosen.
        final Calendar mCalendar = Calendar.getInstance();
        final int mYear = mCalendar.get(Calendar.YEAR); // current year
        final int mMonth = mCalendar.get(Calendar.MONTH); // current month
        final int mDay = mCalendar.get(Calendar.DAY_OF_MONTH); // current day

        img_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Reset to 0 hours 30 minutes before every opening, so the picker starts at
                    // half an hour rather than at the previous pick or the loaded value in
                    // txt_time.
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 30);
                    // time picker dialog
                    TimePickerDialog picker = new TimePickerDialog(context,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker tp, int horario, int minuto) {
                                    // The chosen hour and minute go back into the shared calendar
                                    // and are then formatted, so 1 hour 5 minutes shows as 01:05;
                                    // the field is read again only when save is pressed.
                                    mCalendar.set(Calendar.HOUR_OF_DAY, horario);
                                    mCalendar.set(Calendar.MINUTE, minuto);

                                    SimpleDateFormat formato = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                    txt_time.setText(formato.format(mCalendar.getTime()));
                                }
                            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    // The final true makes the picker use 24-hour mode; any exception while
                    // building or showing it is swallowed and no picker opens.
                    picker.show();
                } catch (Exception error) {

                }

            }
        });

        // The whole time card opens the same picker as the clock icon, with the same reset to
        // 00:30 and the same formatting.
        CardView cv_time = popupInputDialogView.findViewById(R.id.cv_time);
        cv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                    mCalendar.set(Calendar.MINUTE, 30);
                    // time picker dialog
                    TimePickerDialog picker = new TimePickerDialog(context,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker tp, int horario, int minuto) {
                                    mCalendar.set(Calendar.HOUR_OF_DAY, horario);
                                    mCalendar.set(Calendar.MINUTE, minuto);

                                    SimpleDateFormat formato = new SimpleDateFormat("HH:mm", Locale.getDefault());
                                    txt_time.setText(formato.format(mCalendar.getTime()));
                                }
                            }, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);
                    picker.show();
                } catch (Exception error) {

                }

            }
        });

        // Loading state: spinner visible and form hidden until one of the database callbacks below
        // swaps them.
        LinearLayout data_progress = popupInputDialogView.findViewById(R.id.data_progress);
        data_progress.setVisibility(View.VISIBLE);

        LinearLayout linear_data = popupInputDialogView.findViewById(R.id.linear_data);
        linear_data.setVisibility(View.GONE);


        RadioButton bt_answers = popupInputDialogView.findViewById(R.id.bt_answers);
        bt_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A RadioButton does not uncheck itself on a second click, so each toggle flips
                // its field and forces the checked state to match; the field, not the button, is
                // what save writes.
                answers = !answers;
                bt_answers.setChecked(answers);
            }
        });

        RadioButton bt_random_questions = popupInputDialogView.findViewById(R.id.bt_random_questions);
        bt_random_questions.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_random_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flip-and-sync toggle, for random_questions.
                random_questions = !random_questions;
                bt_random_questions.setChecked(random_questions);
            }
        });

        RadioButton bt_random_answers = popupInputDialogView.findViewById(R.id.bt_random_answers);
        bt_random_answers.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_random_answers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for random, which save writes under the random_answers key.
                random = !random;
                bt_random_answers.setChecked(random);
            }
        });

        RadioButton bt_enable = popupInputDialogView.findViewById(R.id.bt_enable);
        bt_enable.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for enable; turning a loaded true into false makes save ask for
                // confirmation before writing.
                enable = !enable;
                bt_enable.setChecked(enable);
            }
        });


        img_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    NumberPickerDialog newFragment = new NumberPickerDialog();

                    // Passes the cloud question count as it stands at click time, plus the field
                    // the picker should write into; before the count read answers, questions still
                    // holds its value from an earlier run or 0.
                    newFragment.setContext(context, questions, txt_questions);

                    // The cast requires the context to be an AppCompatActivity; otherwise the
                    // ClassCastException is swallowed and no picker opens.
                    newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "time picker");
                } catch (Exception error) {

                }
            }
        });

        CardView cv_questions = popupInputDialogView.findViewById(R.id.cv_questions);
        // The question card opens the same picker as the number icon.
        cv_questions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    NumberPickerDialog newFragment = new NumberPickerDialog();

                    newFragment.setContext(context, questions, txt_questions);

                    newFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "time picker");
                } catch (Exception error) {

                }
            }
        });


        // Found before the reads so their callbacks can hide save or relabel cancel when the exam
        // no longer exists in the cloud.
        Button bt_save = popupInputDialogView.findViewById(R.id.bt_save);
        Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);
        Button bt_exit = popupInputDialogView.findViewById(R.id.bt_exit);


        try {
            // Counts the stored cloud questions for this exam; a null value leaves questions
            // unchanged, since this method never resets it.
            Manager.getManager().getDatabase().getReference("professor_questions").child(Manager.getManager().getExamenActual().getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        if (snapshot.getValue() != null) {
                            questions = (int) snapshot.getChildrenCount();
                        }

                    } catch (Exception ex) {

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception ex) {

        }


        try {
            // Loads the saved settings: the professor tree is read first, privado only when that
            // node does not exist, and if neither exists the exam is treated as deleted by its
            // teacher.
            Manager.getManager().getDatabase().getReference("professor").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        if (snapshot.exists()) {
                            // questions_number, time, show_answers and enable must be present: a
                            // missing child makes getValue() return null and toString() throw,
                            // which the catch swallows, leaving the spinner on screen.
                            txt_questions.setText(snapshot.child("questions_number").getValue().toString());
                            txt_time.setText(snapshot.child("time").getValue().toString());
                            bt_answers.setChecked(Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString()));
                            // random_answers and random_questions are optional and default to
                            // checked when absent, so settings without them load as shuffled.
                            if (snapshot.child("random_answers").getValue() != null) {
                                bt_random_answers.setChecked(Boolean.parseBoolean(snapshot.child("random_answers").getValue().toString()));
                            } else {
                                bt_random_answers.setChecked(true);
                            }

                            if (snapshot.child("random_questions").getValue() != null) {
                                bt_random_questions.setChecked(Boolean.parseBoolean(snapshot.child("random_questions").getValue().toString()));
                            } else {
                                bt_random_questions.setChecked(true);
                            }
                            bt_enable.setChecked(Boolean.parseBoolean(snapshot.child("enable").getValue().toString()));

                            // Fields are copied from the buttons after setting them, so save
                            // starts from the stored values; activado keeps the loaded enable
                            // state for the later comparison.
                            enable = bt_enable.isChecked();
                            activado = bt_enable.isChecked();

                            answers = bt_answers.isChecked();
                            random = bt_random_answers.isChecked();
                            random_questions = bt_random_questions.isChecked();

                            ((TextView) popupInputDialogView.findViewById(R.id.lb_delete)).setVisibility(View.GONE);
                            // Data is ready: the spinner is hidden and the form shown, with the
                            // deletion notice kept hidden because the exam still exists.
                            data_progress.setVisibility(View.GONE);
                            linear_data.setVisibility(View.VISIBLE);
                        } else {
                            try {
                                // Fallback read of the privado node with the same required and
                                // optional children; here the question count comes from this
                                // node's own questions child instead of professor_questions.
                                Manager.getManager().getDatabase().getReference("privado").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        try {
                                            if (snapshot.exists()) {
                                                txt_questions.setText(snapshot.child("questions_number").getValue().toString());
                                                txt_time.setText(snapshot.child("time").getValue().toString());
                                                bt_answers.setChecked(Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString()));

                                                if (snapshot.child("random_answers").getValue() != null) {
                                                    bt_random_answers.setChecked(Boolean.parseBoolean(snapshot.child("random_answers").getValue().toString()));
                                                } else {
                                                    bt_random_answers.setChecked(true);
                                                }

                                                if (snapshot.child("random_questions").getValue() != null) {
                                                    bt_random_questions.setChecked(Boolean.parseBoolean(snapshot.child("random_questions").getValue().toString()));
                                                } else {
                                                    bt_random_questions.setChecked(true);
                                                }
                                                bt_enable.setChecked(Boolean.parseBoolean(snapshot.child("enable").getValue().toString()));

                                                enable = bt_enable.isChecked();
                                                activado = bt_enable.isChecked();

                                                answers = bt_answers.isChecked();
                                                random = bt_random_answers.isChecked();
                                                random_questions = bt_random_questions.isChecked();

                                                //Obtenemos número de preguntas
                                                questions = (int) snapshot.child("questions").getChildrenCount();


                                                ((TextView) popupInputDialogView.findViewById(R.id.lb_delete)).setVisibility(View.GONE);
                                                data_progress.setVisibility(View.GONE);
                                                linear_data.setVisibility(View.VISIBLE);
                                            } else {
                                                // Neither node exists: every settings card and the
                                                // save button are hidden, cancel is relabelled as
                                                // accept, and the deletion notice and disabled icon
                                                // are shown.
                                                popupInputDialogView.findViewById(R.id.cv_questions).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_answers).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_time).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_random_questions).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_random_answers).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_enable).setVisibility(View.GONE);
                                                popupInputDialogView.findViewById(R.id.cv_link).setVisibility(View.GONE);
                                                bt_save.setVisibility(View.GONE);
                                                bt_cancel.setText(Questionizer.app.getString(R.string.accept));

                                                ((TextView) popupInputDialogView.findViewById(R.id.lb_delete)).setText(context.getString(R.string.teacher_delete));
                                                txt_time.setTextColor(Manager.getManager().getTema().getTexto());

                                                ((ImageView) popupInputDialogView.findViewById(R.id.img_config)).setImageDrawable(context.getDrawable(R.drawable.disable));
                                                ((ImageView) popupInputDialogView.findViewById(R.id.img_config)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                                                data_progress.setVisibility(View.GONE);
                                                linear_data.setVisibility(View.VISIBLE);

                                                // Manager.teacherDelete() runs only after the dialog
                                                // has switched to the deletion notice, inside the
                                                // same callback.
                                                Manager.getManager().teacherDelete();

                                            }
                                        } catch (Exception ex) {

                                        }

                                    }
                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            } catch (Exception ex) {

                            }

                        }

                    } catch (Exception ex) {

                    }

                }


                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception ex) {

        }


        ((ImageView) popupInputDialogView.findViewById(R.id.img_config)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);


        // Dark theme: secondary background, primary-coloured buttons with button-coloured text,
        // primary cards. Light theme: white background and cards, button-coloured buttons with the
        // theme's text colour.
        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());

            bt_exit.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_exit.setTextColor(Manager.getManager().getTema().getBotones());

            ((CardView) popupInputDialogView.findViewById(R.id.cv_questions)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_time)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_enable)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_link)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
            ((CardView) popupInputDialogView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());

            bt_exit.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_exit.setTextColor(Manager.getManager().getTema().getTexto());

            ((CardView) popupInputDialogView.findViewById(R.id.cv_questions)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_time)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_enable)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_link)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answers)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_random_answers)).setCardBackgroundColor(Color.WHITE);
            ((CardView) popupInputDialogView.findViewById(R.id.cv_random_questions)).setCardBackgroundColor(Color.WHITE);
        }

        ((TextView) popupInputDialogView.findViewById(R.id.lb_answers)).setTextColor(Manager.getManager().getTema().getTexto());
        ((TextView) popupInputDialogView.findViewById(R.id.lb_random_answers)).setTextColor(Manager.getManager().getTema().getTexto());
        ((TextView) popupInputDialogView.findViewById(R.id.lb_random_questions)).setTextColor(Manager.getManager().getTema().getTexto());
        ((TextView) popupInputDialogView.findViewById(R.id.lb_enable)).setTextColor(Manager.getManager().getTema().getTexto());
        ((TextView) popupInputDialogView.findViewById(R.id.lb_link)).setTextColor(Manager.getManager().getTema().getTexto());

        // The window animation comes from the same dialog style and is set before show(), the
        // order every opener in this class follows.
        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        //Configuramos el boton para guardar
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: a count is typed, it lies between 1 and the local question
                // total, a time is typed, and it lies between 00:01 and 23:59; each failure shows
                // its own popup and stops.
                try {
                    if (txt_questions.getText().toString().trim().length() > 0) {
                        // A non-numeric entry throws NumberFormatException, which the outer catch
                        // swallows, so nothing is shown or saved.
                        int valor = Integer.parseInt(txt_questions.getText().toString().trim());
                        // The bound is the local exam's question list: with 20 questions, 0 and 25
                        // are rejected while 1 through 20 pass.
                        if (valor > 0 && valor <= Manager.getManager().getExamenActual().getListaPreguntas().size()) {
                            // Parsed as a span from midnight UTC: 00:30 becomes 1,800,000 ms and
                            // 23:59 becomes 86,340,000 ms, so the range check below compares plain
                            // milliseconds.
                            SimpleDateFormat formato = new SimpleDateFormat("HH:mm");
                            // La hora se trata como duración, independiente de la zona horaria
                            formato.setTimeZone(TimeZone.getTimeZone("UTC"));

                            if (txt_time.getText().toString().trim().length() > 0) {
                                // 00:00 parses to 0 and fails the greater-than-zero test, so a
                                // zero limit is refused; text that cannot be parsed throws and is
                                // swallowed by the outer catch.
                                if (formato.parse(txt_time.getText().toString().trim()).getTime() > 0 && formato.parse(txt_time.getText().toString().trim()).getTime() <= formato.parse("23:59").getTime()) {

                                    // Only the change from enabled to disabled asks first;
                                    // enabling, or saving while the state is unchanged, goes
                                    // straight to the write in the else branch.
                                    if(!enable && activado) {
                                        PopupDialog popupDialog = PopupDialog.getInstance();
                                        // Yes closes this confirmation and runs the same write as
                                        // the direct path; No only closes it, leaving the editor
                                        // open with its values.
                                        popupDialog.showMessage(context, context.getResources().getString(R.string.disable), context.getResources().getString(R.string.profesor_ask_disable), context.getDrawable(R.drawable.disable), context.getResources().getString(R.string.yes), context.getResources().getString(R.string.no));
                                        popupDialog.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                popupDialog.close();

                                                // The tree holding the exam is looked up again at
                                                // save time, so the write goes to whichever node
                                                // exists now rather than the one found at load.
                                                DatabaseReference myRef = Manager.getManager().getDatabase().getReference("professor");
                                                myRef.child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                    @Override
                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                        try {

                                                            if (snapshot.exists()) {
                                                                if(snapshot.getValue() != null) {

                                                                    // The write happens only when the node's user equals
                                                                    // the signed-in uid; otherwise nothing is written
                                                                    // and the editor stays open.
                                                                    if (snapshot.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getUid())) {

                                                                        // updateChildren touches only these six keys, so
                                                                        // other children of the node, such as user, keep
                                                                        // their values.
                                                                        HashMap<String, Object> map = new HashMap<>();
                                                                        map.put("enable", enable);
                                                                        // Parsing and reformatting with the same UTC
                                                                        // formatter normalises the text to HH:mm, so 00:30
                                                                        // is stored as 00:30.
                                                                        map.put("time", formato.format(formato.parse(txt_time.getText().toString().trim()).getTime()));
                                                                        map.put("show_answers", answers);
                                                                        map.put("random_answers", random);
                                                                        map.put("random_questions", random_questions);
                                                                        map.put("questions_number", valor);
                                                                        // The write is not awaited; the editor closes as
                                                                        // soon as it has been issued.
                                                                        myRef.child(Manager.getManager().getExamenActual().getId()).updateChildren(map);
                                                                        alertDialog.cancel();
                                                                    }

                                                                }else{
                                                                    alertDialog.cancel();
                                                                }

                                                            } else {
                                                                // privado fallback with the same owner check and the
                                                                // same six-key write.
                                                                DatabaseReference myRef = Manager.getManager().getDatabase().getReference("privado");
                                                                myRef.child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                                    @Override
                                                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                        try {
                                                                            if(snapshot.getValue() != null) {
                                                                                if (snapshot.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getUid())) {

                                                                                    HashMap<String, Object> map = new HashMap<>();
                                                                                    map.put("enable", enable);
                                                                                    map.put("time", formato.format(formato.parse(txt_time.getText().toString().trim()).getTime()));
                                                                                    map.put("show_answers", answers);
                                                                                    map.put("random_answers", random);
                                                                                    map.put("random_questions", random_questions);
                                                                                    map.put("questions_number", valor);
                                                                                    myRef.child(Manager.getManager().getExamenActual().getId()).updateChildren(map);
                                                                                    alertDialog.cancel();
                                                                                }
                                                                            }else{
                                                                                alertDialog.cancel();
                                                                            }
                                                                        } catch (Exception ex) { }
                                                                    }
                                                                    // A cancelled read closes the editor without writing
                                                                    // anything.
                                                                    @Override
                                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                                        try{
                                                                            alertDialog.cancel();
                                                                        }catch(Exception ex){}
                                                                    }
                                                                });
                                                            }

                                                        } catch (Exception ex) {
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancelled(@NonNull DatabaseError error) {
                                                        try{
                                                            alertDialog.cancel();
                                                        }catch(Exception ex){}
                                                    }

                                                });
                                            }
                                        }).setCancelOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // No only closes the confirmation; the editor keeps
                                                // the toggled values.
                                                popupDialog.close();
                                            }
                                        });

                                    }else {

                                        // Direct save path with the same professor-then-privado
                                        // lookup, owner check and write as the confirmed path
                                        // above.
                                        DatabaseReference myRef = Manager.getManager().getDatabase().getReference("professor");
                                        myRef.child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                try {

                                                    if (snapshot.exists()) {
                                                        if(snapshot.getValue() != null) {
                                                            if (snapshot.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getUid())) {

                                                                HashMap<String, Object> map = new HashMap<>();
                                                                map.put("enable", enable);
                                                                map.put("time", formato.format(formato.parse(txt_time.getText().toString().trim()).getTime()));
                                                                map.put("show_answers", answers);
                                                                map.put("random_answers", random);
                                                                map.put("random_questions", random_questions);
                                                                map.put("questions_number", valor);
                                                                myRef.child(Manager.getManager().getExamenActual().getId()).updateChildren(map);
                                                                alertDialog.cancel();

                                                            }
                                                        }else{
                                                            alertDialog.cancel();
                                                        }

                                                    } else {
                                                        DatabaseReference myRef = Manager.getManager().getDatabase().getReference("privado");
                                                        myRef.child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                try {
                                                                    if(snapshot.getValue() != null) {
                                                                        if (snapshot.child("user").getValue().toString().equals(Questionizer.app.getmAuth().getCurrentUser().getUid())) {

                                                                            HashMap<String, Object> map = new HashMap<>();
                                                                            map.put("enable", enable);
                                                                            map.put("time", formato.format(formato.parse(txt_time.getText().toString().trim()).getTime()));
                                                                            map.put("show_answers", answers);
                                                                            map.put("random_answers", random);
                                                                            map.put("random_questions", random_questions);
                                                                            map.put("questions_number", valor);
                                                                            myRef.child(Manager.getManager().getExamenActual().getId()).updateChildren(map);
                                                                            alertDialog.cancel();
                                                                        }
                                                                    }else{
                                                                        alertDialog.cancel();
                                                                    }
                                                                } catch (Exception ex) { }
                                                            }
                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                try{
                                                                    alertDialog.cancel();
                                                                }catch(Exception ex){}
                                                            }
                                                        });
                                                    }

                                                } catch (Exception ex) {
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                try{
                                                    alertDialog.cancel();
                                                }catch(Exception ex){}
                                            }

                                        });
                                    }
                                } else {
                                    // Shown when the parsed time falls outside 00:01 to 23:59.
                                    PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_time_invalid), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                                    PopupDialogLottie.getInstance().buttonAccept(false);
                                }
                            } else {
                                // Shown when the time field is blank after trimming.
                                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_write_time), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                                PopupDialogLottie.getInstance().buttonAccept(false);
                            }

                        } else {
                            // The semicolon in the message is replaced by the local question
                            // total, for example 20, so the teacher sees the allowed maximum.
                            PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_amount_questions).replace(";", Manager.getManager().getExamenActual().getListaPreguntas().size() + ""), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                            PopupDialogLottie.getInstance().buttonAccept(false);
                        }
                    } else {
                        // Shown when the question count field is blank after trimming.
                        PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.error_write_questions), R.raw.info, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                        PopupDialogLottie.getInstance().buttonAccept(false);
                    }
                } catch (Exception ex) {
                }
            }
        });

        //Configuramos el boton para cancelar
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel and exit both just cancel the tracked dialog; nothing typed or toggled is
                // written.
                alertDialog.cancel();
            }
        });

        //Configuramos el boton para salir
        bt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Builds a short Dynamic Link for exam and passes it, with the exam's password, to the screen
     * the stored context belongs to. The long link carries the exam id in its deep-link path and
     * the URL-encoded display name; the returned short link's path is then appended to the same
     * fixed host before display.
     */
    public void showCopyLink(Examen exam) {
        // Uri.encode keeps spaces and reserved characters in the display name from breaking the
        // query string.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(Uri.parse("https://questionizer.page.link/?link=https://questionizer.page.link/exam/professor/" + exam.getId() + "&apn=com.renravex.questionizer&ofl=https://play.google.com/store/apps/details?id=com.renravex.questionizer&st=Questionizer - " + Uri.encode(exam.getShowName()) + "&sd=Permite+hacer+tests+y+organizar+las+respuestas+en+diferentes+categor%C3%ADas.&si=https://lh3.googleusercontent.com/RXq5aDOq4GAXKYpgQAEYKFRJQrQgN2zZmyUNZfA9rDMJBRCdAAyHezeypaLZKqdDhfM%3Ds180-rw&amv=123"))
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnCompleteListener(Manager.getManager().getMainActivity(), new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            // Only MainActivity and ResultProfesor contexts receive the link; with
                            // any other stored context the result is dropped.
                            if (context instanceof MainActivity) {
                                Manager.getManager().getMainActivity().showExamData("https://questionizer.page.link" + shortLink.getPath(), exam.getContrasena());
                            } else if (context instanceof ResultProfesor) {
                                Manager.getManager().getResultProfesor().showExamData("https://questionizer.page.link" + shortLink.getPath(), exam.getContrasena());
                            }
                        } else {
                            // Failure is reported only when there is no connection; any other
                            // failure ends silently.
                            if (!Manager.getManager().isInternetConnection()) {
                                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                                PopupDialogLottie.getInstance().buttonAccept(false);
                            }
                        }
                    }
                });
    }


    /**
     * Opens exam id. Exams with a user go through the cloud flow: read the teacher's settings,
     * show a summary, and on confirmation register the student, load categories and questions and
     * launch Exam. Exams without a user are checked for enough questions and answers and then go
     * to the difficulty chooser.
     */
    public void enterExam(int id, Context context) {

        // Reset first so values from a previous entry do not carry over when the settings read
        // does not set them.
        this.cantidad = 0;
        this.time_professor = "";
        this.showAnswers = true;

        // Makes id the current exam; every getExamenActual() below, including those inside
        // callbacks, refers to it.
        Manager.getManager().setExamenActual(id);


        // A non-null user selects the cloud flow; the null case goes to the local checks in the
        // else branch.
        if (Manager.getManager().getExamenActual().getUser() != null) {

            //Si no hay conexión mostramos el aviso
            if (!Manager.getManager().isInternetConnection()) {
                // The cloud flow needs a connection, so it stops here with the no-internet popup.
                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_internet), R.raw.wifi, context.getResources().getString(R.string.yes), context.getResources().getString(R.string.accept));
                PopupDialogLottie.getInstance().buttonAccept(false);
                return;
            }

            try {

                // This guard comes after the connection check; the local branch has its own copy.
                if (alertDialog != null) {
                    if (alertDialog.isShowing()) {
                        return;
                    }
                }

                this.context = context;

                alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);

                TextView titleTextView = new TextView(context);
                titleTextView.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.enter) + " - " + Manager.getManager().getExamenActual().getShowName());
                if (Manager.getManager().getTema().isDark_mode()) {
                    titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }
                titleTextView.setPadding(10, 10, 10, 10);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
                titleTextView.setTextSize(20); // larger text size

                alertDialogBuilder.setCustomTitle(titleTextView);

                alertDialogBuilder.setCancelable(false);

                // A separate layout from the editor; lb_data receives either the settings summary
                // or a notice.
                popupInputDialogView = LayoutInflater.from(context).inflate(R.layout.popup_enter_professor, null);

                alertDialogBuilder.setView(popupInputDialogView);

                alertDialog = alertDialogBuilder.create();
                ProgressBar progressBardialog = popupInputDialogView.findViewById(R.id.circularProgressbar);
                progressBardialog.getIndeterminateDrawable().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_IN);

                ImageView img_enter = popupInputDialogView.findViewById(R.id.img_enter);
                img_enter.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                LinearLayout data_progress = popupInputDialogView.findViewById(R.id.data_progress);
                data_progress.setVisibility(View.VISIBLE);

                LinearLayout linear_data = popupInputDialogView.findViewById(R.id.linear_data);
                linear_data.setVisibility(View.GONE);

                Button bt_save = popupInputDialogView.findViewById(R.id.bt_save);
                Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);
                Button bt_exit = popupInputDialogView.findViewById(R.id.bt_exit);

                try {
                    // Reads professor/<id> first and falls back to privado/<id>; both branches
                    // parse the children in the same way.
                    Manager.getManager().getDatabase().getReference("professor").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            try {
                                if (snapshot.exists()) {

                                    // When enable is false the summary is replaced by the disabled
                                    // notice and the start button is hidden, so the student cannot
                                    // enter.
                                    if (Boolean.parseBoolean(snapshot.child("enable").getValue().toString())) {

                                        String text_question = snapshot.child("questions_number").getValue().toString();

                                        // The teacher's count replaces the exam's own question
                                        // count and the exam is saved locally with it, before the
                                        // student has pressed anything.
                                        cantidad = Integer.parseInt(snapshot.child("questions_number").getValue().toString());
                                        //Estableecmos nuevo valor
                                        Manager.getManager().getExamenActual().setQuestions(cantidad);
                                        //guardamos el exaemn con el actual valor
                                        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), false);
                                        //actualizamos
                                        String text_time = snapshot.child("time").getValue().toString();
                                        // Kept as text and forwarded as time_professor, while the
                                        // intent's time extra is fixed at 0.
                                        time_professor = text_time;
                                        showAnswers = Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString());

                                        try {
                                            if (snapshot.child("random_answers").getValue() != null) {
                                                // getValue(Boolean.class) needs a stored boolean; if
                                                // the conversion throws, the inner catch keeps the
                                                // flags' previous values and the rest of the setup
                                                // still runs.
                                                random_answers = snapshot.child("random_answers").getValue(Boolean.class);
                                            } else {
                                                random_answers = true;
                                            }

                                            if (snapshot.child("random_questions").getValue() != null) {
                                                random_questions = snapshot.child("random_questions").getValue(Boolean.class);
                                            } else {
                                                random_questions = true;
                                            }
                                        } catch (Exception ex) {
                                        }


                                        // A true show_answers shows the yes string in the summary,
                                        // false the no string.
                                        String result_show = !Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString()) ? context.getResources().getString(R.string.no) : context.getResources().getString(R.string.yes);

                                        // Template placeholders: the semicolon becomes the count,
                                        // the comma the time and the plus sign the yes/no text;
                                        // replace swaps every occurrence, so with 10, 00:30 and
                                        // yes each sign must appear in the template only as a
                                        // placeholder.
                                        String message = context.getResources().getString(R.string.enter_exam_professor).replace(";", text_question).replace(",", text_time).replace("+", result_show);
                                        ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setText(message);


                                    } else {
                                        ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setText(context.getString(R.string.profesor_disable));

                                        ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).setImageDrawable(context.getDrawable(R.drawable.disable));
                                        ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                                        bt_save.setVisibility(View.GONE);
                                    }

                                    // Runs for both enabled and disabled settings, so the dialog
                                    // leaves the loading state whenever a node is found and
                                    // parsed.
                                    data_progress.setVisibility(View.GONE);
                                    linear_data.setVisibility(View.VISIBLE);

                                } else {
                                    try {
                                        // privado fallback with the same enabled, disabled and
                                        // summary handling as the professor branch.
                                        Manager.getManager().getDatabase().getReference("privado").child(Manager.getManager().getExamenActual().getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                try {
                                                    if (snapshot.exists()) {

                                                        if (Boolean.parseBoolean(snapshot.child("enable").getValue().toString())) {

                                                            String text_question = snapshot.child("questions_number").getValue().toString();

                                                            cantidad = Integer.parseInt(snapshot.child("questions_number").getValue().toString());
                                                            //Estableecmos nuevo valor
                                                            Manager.getManager().getExamenActual().setQuestions(cantidad);
                                                            //guardamos el exaemn con el actual valor
                                                            new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), false);
                                                            //actualizamos
                                                            String text_time = snapshot.child("time").getValue().toString();
                                                            time_professor = text_time;
                                                            showAnswers = Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString());

                                                            try {
                                                                if (snapshot.child("random_answers").getValue() != null) {
                                                                    random_answers = snapshot.child("random_answers").getValue(Boolean.class);
                                                                } else {
                                                                    random_answers = true;
                                                                }

                                                                if (snapshot.child("random_questions").getValue() != null) {
                                                                    random_questions = snapshot.child("random_questions").getValue(Boolean.class);
                                                                } else {
                                                                    random_questions = true;
                                                                }
                                                            } catch (Exception ex) {
                                                            }


                                                            String result_show = !Boolean.parseBoolean(snapshot.child("show_answers").getValue().toString()) ? context.getResources().getString(R.string.no) : context.getResources().getString(R.string.yes);

                                                            String message = context.getResources().getString(R.string.enter_exam_professor).replace(";", text_question).replace(",", text_time).replace("+", result_show);
                                                            ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setText(message);


                                                        } else {
                                                            ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setText(context.getString(R.string.profesor_disable));

                                                            ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).setImageDrawable(context.getDrawable(R.drawable.disable));
                                                            ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                                                            bt_save.setVisibility(View.GONE);
                                                        }

                                                        data_progress.setVisibility(View.GONE);
                                                        linear_data.setVisibility(View.VISIBLE);

                                                    } else {
                                                        // Neither node exists: start is hidden, cancel is
                                                        // relabelled as accept, the deletion notice is shown
                                                        // and Manager.teacherDelete() runs.
                                                        bt_save.setVisibility(View.GONE);
                                                        bt_cancel.setText(Questionizer.app.getString(R.string.accept));

                                                        ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setText(context.getString(R.string.teacher_delete));

                                                        ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).setImageDrawable(context.getDrawable(R.drawable.disable));
                                                        ((ImageView) popupInputDialogView.findViewById(R.id.img_enter)).getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

                                                        data_progress.setVisibility(View.GONE);
                                                        linear_data.setVisibility(View.VISIBLE);

                                                        Manager.getManager().teacherDelete();
                                                    }
                                                } catch (Exception ex) {

                                                }

                                            }


                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }

                                        });
                                    } catch (Exception ex) {

                                    }

                                }

                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                } catch (Exception ex) {

                }

                // Same dark and light button theming as the editor, without cards.
                if (Manager.getManager().getTema().isDark_mode()) {
                    popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                    bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_save.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_exit.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_exit.setTextColor(Manager.getManager().getTema().getBotones());

                } else {
                    popupInputDialogView.setBackgroundColor(Color.WHITE);
                    bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_save.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_exit.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_exit.setTextColor(Manager.getManager().getTema().getTexto());
                }

                ((TextView) popupInputDialogView.findViewById(R.id.lb_data)).setTextColor(Manager.getManager().getTema().getTexto());

                alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                alertDialog.show();

                //Configuramos el boton para guardar información
                bt_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Start: two independent async chains begin here, one registering the
                        // student and one loading categories and questions; the exam launches from
                        // the second chain without waiting for the first.
                        try {
                            // The value stored under profesor is compared with the signed-in
                            // email; when they match, the teacher is entering their own exam and
                            // no student entry is written.
                            Manager.getManager().getDatabase().getReference().child("professor").child(Manager.getManager().getExamenActual().getId()).child("profesor").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if (snapshot.exists()) {
                                        // The student entry is keyed by uid with the email as
                                        // user, so entering again rewrites the same entry instead
                                        // of adding another.
                                        if (!Questionizer.app.getmAuth().getCurrentUser().getEmail().equals(snapshot.getValue().toString())) {
                                            //guardamos el usuario en la base de datos
                                            Manager.getManager().getDatabase().getReference("professor_students").child(Manager.getManager().getExamenActual().getId()).child("students").child(Questionizer.app.getmAuth().getCurrentUser().getUid()).child("user").setValue(Questionizer.app.getmAuth().getCurrentUser().getEmail());
                                        }
                                    } else {
                                        // No professor node: the same comparison against
                                        // privado/<id>/profesor, writing the student under
                                        // privado/<id>/students.
                                        Manager.getManager().getDatabase().getReference().child("privado").child(Manager.getManager().getExamenActual().getId()).child("profesor").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                if (!Questionizer.app.getmAuth().getCurrentUser().getEmail().equals(snapshot.getValue().toString())) {
                                                    //guardamos el usuario en la base de datos
                                                    Manager.getManager().getDatabase().getReference("privado").child(Manager.getManager().getExamenActual().getId()).child("students").child(Questionizer.app.getmAuth().getCurrentUser().getUid()).child("user").setValue(Questionizer.app.getmAuth().getCurrentUser().getEmail());
                                                }
                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {

                                }
                            });


                            //Obtenemos categorias de la nube
                            Manager.getManager().getDatabase().getReference().child("professor_questions").child(Manager.getManager().getExamenActual().getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    try {
                                        // Each category node holds a name child plus answer0,
                                        // answer1 and so on; categories are appended to the
                                        // current exam's category list.
                                        if (snapshot.getValue() != null) {
                                            //Obtenemos todas las categorias
                                            for (DataSnapshot objeto : snapshot.getChildren()) {
                                                //Obtenemos la categoria
                                                String name = objeto.child("name").getValue().toString();
                                                // The loop runs over the child count minus the name
                                                // child: with name, answer0, answer1 and answer2 the
                                                // count is 4 and n runs from 0 to 2, so answers must
                                                // be numbered from 0 without gaps.
                                                Categoria categoria = new Categoria(name);
                                                //Buscamos todas las respuestas
                                                for (int n = 0; n < objeto.getChildrenCount() - 1; n++) {
                                                    //Añadimos cada respuesta que tenemos a cada categoria
                                                    categoria.add(objeto.child("answer" + n).getValue().toString());
                                                }
                                                //Añadimos las categorias al examen
                                                Manager.getManager().getExamenActual().addCategoria(categoria);
                                            }
                                        }

                                        // Questions are requested only after the categories have
                                        // been added, so categories are in place before the
                                        // question list is built.
                                        Manager.getManager().getDatabase().getReference().child("professor_questions").child(Manager.getManager().getExamenActual().getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                                try {
                                                    // When professor_questions holds no questions, the
                                                    // whole category and question load is repeated from
                                                    // the privado node.
                                                    if (snapshot.exists()) {
                                                        if (snapshot.getValue() != null) {
                                                            //Creamos el objeto donde almacenar todas las preguntas
                                                            ArrayList<Question> questions = new ArrayList<>();
                                                            //Obtenemos todas las preguntas
                                                            for (DataSnapshot aux : snapshot.getChildren()) {
                                                                //En función del tipo de pregunta obtendremos unos parametros diferentes.
                                                                switch (Integer.parseInt(aux.child("type").getValue().toString())) {
                                                                    //Si se trata de una seleccion unica
                                                                    case 0:
                                                                        //Obtenemos la pregunta, la categoria y la respuesta
                                                                        UniqueSelection unique = new UniqueSelection(aux.child("question").getValue().toString(), Integer.parseInt(aux.child("cat").getValue().toString()), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                        // The database key becomes the question id; for
                                                                        // image questions the same key names the file in
                                                                        // Firebase Storage.
                                                                        unique.setId(aux.getKey());

                                                                        //Añadimos la pregunta a la lista
                                                                        questions.add(unique);
                                                                        break;
                                                                    //Si se trata de verdadero o falso
                                                                    case 1:
                                                                        //Obtenemos la pregunta y la respuesta
                                                                        TrueFalse trueFalse = new TrueFalse(aux.child("question").getValue().toString(), Boolean.parseBoolean(aux.child("correct").getValue().toString()));
                                                                        // True/false questions store their answer as text in
                                                                        // correct, parsed with Boolean.parseBoolean.
                                                                        trueFalse.setId(aux.getKey());
                                                                        //Añadimos la pregunta a la lista
                                                                        questions.add(trueFalse);
                                                                        break;

                                                                    //Si se trata de multiple eleccion
                                                                    case 2:
                                                                        //Obtenemos la pregunta y las repuestas
                                                                        MultipleChoice multipleChoice = new MultipleChoice(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("corrects").getValue().toString());
                                                                        // Answers and corrects are passed on as stored
                                                                        // strings; MultipleChoice handles their format.
                                                                        multipleChoice.setId(aux.getKey());
                                                                        //Añadimos la pregunta a la lista
                                                                        questions.add(multipleChoice);
                                                                        break;

                                                                    //Si se trata de una asociación
                                                                    case 3:
                                                                        //Obtenemos la pregunta, las opciones y las respuesta
                                                                        Asocie asocie = new Asocie(aux.child("question").getValue().toString(), aux.child("options").getValue().toString(), aux.child("answers").getValue().toString());
                                                                        // Association questions pass options and answers as
                                                                        // stored strings.
                                                                        asocie.setId(aux.getKey());
                                                                        //Añadimos la pregunta a la lista
                                                                        questions.add(asocie);
                                                                        break;

                                                                    //Si se trata de un ordenamiento
                                                                    case 4:
                                                                        //Obtenemos la pregunta, respuestas
                                                                        Order order = new Order(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString());
                                                                        // Order questions carry only the question text and
                                                                        // the answers string.
                                                                        order.setId(aux.getKey());
                                                                        //añadimos la pregunta a la lista
                                                                        questions.add(order);
                                                                        break;

                                                                    // Type 5 also fetches its image into the temp folder
                                                                    // under the app's external files directory.
                                                                    case 5:
                                                                        //Obtenemos la pregunta, respuestas, la imagen y la respuesta
                                                                        SingleChoiceImage single = new SingleChoiceImage(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("image").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                        single.setId(aux.getKey());
                                                                        //añadimos la pregunta a la lista
                                                                        questions.add(single);

                                                                        // Only image names containing .jpg trigger a
                                                                        // download.
                                                                        if (single.getImage().contains(".jpg")) {
                                                                            // The temp folder is created on first use; mkdirs
                                                                            // creates any missing parents too.
                                                                            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/");
                                                                            if (!file.exists())
                                                                                file.mkdirs();

                                                                            File photo = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/" + single.getImage());

                                                                            // Downloads only when the file is not cached yet and
                                                                            // its name resolves inside temp; the local name is
                                                                            // the stored image string, the remote one the
                                                                            // question key plus .jpg.
                                                                            if (!photo.exists() && isInsideFolder(file, photo)) {
                                                                                StorageReference imagesFirebase = FirebaseStorage.getInstance().getReference("ImagesExams/" + Manager.getManager().getExamenActual().getId() + "/" + aux.getKey() + ".jpg");
                                                                                // Reads at most 5 * 1024 * 1024 = 5,242,880 bytes;
                                                                                // the question list and launch below do not wait for
                                                                                // this download.
                                                                                imagesFirebase.getBytes(5 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                                                                    @Override
                                                                                    public void onSuccess(byte[] bytes) {
                                                                                        try {
                                                                                            photo.createNewFile();
                                                                                            FileOutputStream fos = new FileOutputStream(photo.getPath());
                                                                                            try {
                                                                                                fos.write(bytes);
                                                                                            } finally {
                                                                                                // finally closes the stream even when write throws;
                                                                                                // the exception is then printed and the created file
                                                                                                // may stay empty.
                                                                                                fos.close();
                                                                                            }
                                                                                        } catch (Exception ex) {
                                                                                            ex.printStackTrace();
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }
                                                                        }

                                                                        break;

                                                                    case 6:
                                                                        //Obtenemos la pregunta, respuestas, audio y respuesta
                                                                        Audio audio = new Audio(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("audio").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                        audio.setId(aux.getKey());
                                                                        //añadimos la pregunta a la lista
                                                                        questions.add(audio);
                                                                        break;

                                                                    // Type values other than 0 through 7 match no case
                                                                    // and are skipped, so they never enter the list.
                                                                    case 7:
                                                                        //Obtenemos la pregunta, respuestas , valor de respuesta
                                                                        SingleChoiceSimple simple = new SingleChoiceSimple(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                        simple.setId(aux.getKey());
                                                                        //Añadimos la pregunta
                                                                        questions.add(simple);
                                                                        break;
                                                                }
                                                            }
                                                            //Asignamos las preguntas al examen

                                                            Manager.getManager().getExamenActual().setListaPreguntas(questions);
                                                            // With random_questions set,
                                                            // Manager.preguntasAleatorio() is applied to the
                                                            // stored list before launch, so Exam receives the
                                                            // reordered questions.
                                                            if (random_questions) {
                                                                Manager.getManager().preguntasAleatorio();
                                                            }

                                                            // Extras: exam id, time fixed at 0, the teacher's
                                                            // amount, both shuffle flags, the teacher's time
                                                            // text and the show-answers flag.
                                                            Intent intent = new Intent(context, Exam.class);
                                                            intent.putExtra("id", id);
                                                            intent.putExtra("time", 0);
                                                            intent.putExtra("amount", cantidad);
                                                            intent.putExtra("random_answers", random_answers);
                                                            intent.putExtra("random_questions", random_questions);
                                                            intent.putExtra("time_professor", time_professor);
                                                            intent.putExtra("show_answers", showAnswers);


                                                            // The transition is started through the main
                                                            // activity, whichever context opened this dialog.
                                                            Manager.getManager().getMainActivity().transition(intent);

                                                            // An ad loads only when more than 4 questions are
                                                            // requested: 4 loads none, 5 loads one.
                                                            if (cantidad > 4) {
                                                                Manager.getManager().getMainActivity().loadAD();
                                                            }

                                                            // The entry dialog closes only after the transition
                                                            // has been requested.
                                                            alertDialog.cancel();
                                                        }
                                                    } else {
                                                        // Fallback chain: categories and then questions from
                                                        // privado/<id>, with the same parsing, download and
                                                        // launch steps.
                                                        Manager.getManager().getDatabase().getReference().child("privado").child(Manager.getManager().getExamenActual().getId()).child("categories").addListenerForSingleValueEvent(new ValueEventListener() {
                                                            @Override
                                                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                try {
                                                                    if (snapshot.getValue() != null) {
                                                                        //Obtenemos todas las categorias
                                                                        for (DataSnapshot objeto : snapshot.getChildren()) {
                                                                            //Obtenemos la categoria
                                                                            String name = objeto.child("name").getValue().toString();
                                                                            Categoria categoria = new Categoria(name);
                                                                            //Buscamos todas las respuestas
                                                                            for (int n = 0; n < objeto.getChildrenCount() - 1; n++) {
                                                                                //Añadimos cada respuesta que tenemos a cada categoria
                                                                                categoria.add(objeto.child("answer" + n).getValue().toString());
                                                                            }
                                                                            //Añadimos las categorias al examen
                                                                            Manager.getManager().getExamenActual().addCategoria(categoria);
                                                                        }
                                                                    }

                                                                    Manager.getManager().getDatabase().getReference().child("privado").child(Manager.getManager().getExamenActual().getId()).child("questions").addListenerForSingleValueEvent(new ValueEventListener() {
                                                                        @Override
                                                                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                                                                            try {
                                                                                // Same parsing as above for the privado questions,
                                                                                // checked only for a non-null value.
                                                                                if (snapshot.getValue() != null) {
                                                                                    //Creamos el objeto donde almacenar todas las preguntas
                                                                                    ArrayList<Question> questions = new ArrayList<>();
                                                                                    //Obtenemos todas las preguntas
                                                                                    for (DataSnapshot aux : snapshot.getChildren()) {
                                                                                        //En función del tipo de pregunta obtendremos unos parametros diferentes.
                                                                                        switch (Integer.parseInt(aux.child("type").getValue().toString())) {
                                                                                            //Si se trata de una seleccion unica
                                                                                            case 0:
                                                                                                //Obtenemos la pregunta, la categoria y la respuesta
                                                                                                UniqueSelection unique = new UniqueSelection(aux.child("question").getValue().toString(), Integer.parseInt(aux.child("cat").getValue().toString()), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                                                unique.setId(aux.getKey());

                                                                                                //Añadimos la pregunta a la lista
                                                                                                questions.add(unique);
                                                                                                break;
                                                                                            //Si se trata de verdadero o falso
                                                                                            case 1:
                                                                                                //Obtenemos la pregunta y la respuesta
                                                                                                TrueFalse trueFalse = new TrueFalse(aux.child("question").getValue().toString(), Boolean.parseBoolean(aux.child("correct").getValue().toString()));
                                                                                                trueFalse.setId(aux.getKey());
                                                                                                //Añadimos la pregunta a la lista
                                                                                                questions.add(trueFalse);
                                                                                                break;

                                                                                            //Si se trata de multiple eleccion
                                                                                            case 2:
                                                                                                //Obtenemos la pregunta y las repuestas
                                                                                                MultipleChoice multipleChoice = new MultipleChoice(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("corrects").getValue().toString());
                                                                                                multipleChoice.setId(aux.getKey());
                                                                                                //Añadimos la pregunta a la lista
                                                                                                questions.add(multipleChoice);
                                                                                                break;

                                                                                            //Si se trata de una asociación
                                                                                            case 3:
                                                                                                //Obtenemos la pregunta, las opciones y las respuesta
                                                                                                Asocie asocie = new Asocie(aux.child("question").getValue().toString(), aux.child("options").getValue().toString(), aux.child("answers").getValue().toString());
                                                                                                asocie.setId(aux.getKey());
                                                                                                //Añadimos la pregunta a la lista
                                                                                                questions.add(asocie);
                                                                                                break;

                                                                                            //Si se trata de un ordenamiento
                                                                                            case 4:
                                                                                                //Obtenemos la pregunta, respuestas
                                                                                                Order order = new Order(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString());
                                                                                                order.setId(aux.getKey());
                                                                                                //añadimos la pregunta a la lista
                                                                                                questions.add(order);
                                                                                                break;

                                                                                            case 5:
                                                                                                //Obtenemos la pregunta, respuestas, la imagen y la respuesta
                                                                                                SingleChoiceImage single = new SingleChoiceImage(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("image").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                                                single.setId(aux.getKey());
                                                                                                //añadimos la pregunta a la lista
                                                                                                questions.add(single);

                                                                                                // Same image caching rules as the professor branch,
                                                                                                // under the same temp folder.
                                                                                                if (single.getImage().contains(".jpg")) {
                                                                                                    File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/");
                                                                                                    if (!file.exists())
                                                                                                        file.mkdirs();

                                                                                                    File photo = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/temp/" + single.getImage());

                                                                                                    if (!photo.exists() && isInsideFolder(file, photo)) {
                                                                                                        StorageReference images = FirebaseStorage.getInstance().getReference("ImagesExams/" + Manager.getManager().getExamenActual().getId() + "/" + aux.getKey() + ".jpg");
                                                                                                        images.getBytes(5 * 1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                                                                                            @Override
                                                                                                            public void onSuccess(byte[] bytes) {
                                                                                                                try {
                                                                                                                    photo.createNewFile();
                                                                                                                    FileOutputStream fos = new FileOutputStream(photo.getPath());
                                                                                                                    try {
                                                                                                                        fos.write(bytes);
                                                                                                                    } finally {
                                                                                                                        fos.close();
                                                                                                                    }
                                                                                                                } catch (Exception ex) {
                                                                                                                    ex.printStackTrace();
                                                                                                                }
                                                                                                            }
                                                                                                        });
                                                                                                    }
                                                                                                }

                                                                                                break;

                                                                                            case 6:
                                                                                                //Obtenemos la pregunta, respuestas, audio y respuesta
                                                                                                Audio audio = new Audio(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), aux.child("audio").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                                                audio.setId(aux.getKey());
                                                                                                //añadimos la pregunta a la lista
                                                                                                questions.add(audio);
                                                                                                break;

                                                                                            case 7:
                                                                                                //Obtenemos la pregunta, respuestas , valor de respuesta
                                                                                                SingleChoiceSimple simple = new SingleChoiceSimple(aux.child("question").getValue().toString(), aux.child("answers").getValue().toString(), Integer.parseInt(aux.child("answer").getValue().toString()));
                                                                                                simple.setId(aux.getKey());
                                                                                                //Añadimos la pregunta
                                                                                                questions.add(simple);
                                                                                                break;
                                                                                        }
                                                                                    }
                                                                                    //Asignamos las preguntas al examen

                                                                                    Manager.getManager().getExamenActual().setListaPreguntas(questions);
                                                                                    // Same optional shuffle before launch as in the
                                                                                    // first chain.
                                                                                    if (random_questions) {
                                                                                        Manager.getManager().preguntasAleatorio();
                                                                                    }

                                                                                    // Same extras as the first chain, so Exam cannot
                                                                                    // tell which tree the questions came from.
                                                                                    Intent intent = new Intent(context, Exam.class);
                                                                                    intent.putExtra("id", id);
                                                                                    intent.putExtra("time", 0);
                                                                                    intent.putExtra("amount", cantidad);
                                                                                    intent.putExtra("random_answers", random_answers);
                                                                                    intent.putExtra("random_questions", random_questions);
                                                                                    intent.putExtra("time_professor", time_professor);
                                                                                    intent.putExtra("show_answers", showAnswers);


                                                                                    Manager.getManager().getMainActivity().transition(intent);

                                                                                    // Same ad rule: only counts above 4.
                                                                                    if (cantidad > 4) {
                                                                                        Manager.getManager().getMainActivity().loadAD();
                                                                                    }

                                                                                    alertDialog.cancel();
                                                                                }

                                                                            } catch (Exception ex) {

                                                                            }
                                                                        }

                                                                        // A cancelled privado questions read closes the
                                                                        // dialog and shows the send-failure popup.
                                                                        @Override
                                                                        public void onCancelled(@NonNull DatabaseError error) {
                                                                            //Mostramos en cuadro de error
                                                                            alertDialog.cancel();
                                                                            PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                                                            PopupDialogLottie.getInstance().buttonAccept(false);
                                                                        }
                                                                    });
                                                                } catch (Exception ex) {

                                                                }
                                                            }

                                                            // A cancelled privado categories read closes the
                                                            // dialog and shows the same failure popup.
                                                            @Override
                                                            public void onCancelled(@NonNull DatabaseError error) {
                                                                //Mostramos en cuadro de error
                                                                alertDialog.cancel();
                                                                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                                                PopupDialogLottie.getInstance().buttonAccept(false);
                                                            }
                                                        });

                                                    }
                                                } catch (Exception ex) {

                                                }
                                            }

                                            // A cancelled professor questions read closes the
                                            // dialog and shows the failure popup.
                                            @Override
                                            public void onCancelled(@NonNull DatabaseError error) {
                                                //Mostramos en cuadro de error
                                                alertDialog.cancel();
                                                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                                PopupDialogLottie.getInstance().buttonAccept(false);
                                            }
                                        });
                                    } catch (Exception ex) {

                                    }
                                }

                                // A cancelled professor categories read closes the dialog and
                                // shows the failure popup.
                                @Override
                                public void onCancelled(@NonNull DatabaseError error) {
                                    //Mostramos en cuadro de error
                                    alertDialog.cancel();
                                    PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), Questionizer.app.getContext().getResources().getString(R.string.send_fail), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                                    PopupDialogLottie.getInstance().buttonAccept(false);
                                }
                            });
                        } catch (Exception ex) {

                        }


                    }
                });


                //Configuramos el boton para cancelar
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel and exit close without registering the student or loading
                        // anything.
                        alertDialog.cancel();
                    }
                });

                //Configuramos el boton para salir
                bt_exit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();
                    }
                });

            } catch (Exception ex) {

            }
        } else {

            // Local branch guard, identical to the cloud one.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    return;
                }
            }


            this.context = context;

            // Total answers summed over all categories of the local exam.
            int cantidadRespuestas = 0;

            for (Categoria cat : Manager.getManager().getExamenActual().getListaCategorias()) {
                cantidadRespuestas += cat.size();
            }

            // Allowed when the exam has questions and either no category answers or at least 4:
            // sizes 2 and 1 give 3 and show enough_answers, sizes 3 and 1 give 4 and pass, and no
            // categories give 0 and pass.
            if ((Manager.getManager().getExamenActual().sizePregunta() > 0 && cantidadRespuestas >= 4) || (Manager.getManager().getExamenActual().sizePregunta() > 0 && cantidadRespuestas == 0)) {
                // Without a signed-in user nothing happens: no dialog and no message.
                if (Questionizer.app.getmAuth().getCurrentUser() != null) {
                    examDiffcult(id, context);
                }
            } else if (Manager.getManager().getExamenActual().sizePregunta() > 0 && cantidadRespuestas < 4 && cantidadRespuestas > 0) {
                // One to three answers in total is too few, so the exam is not started.
                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.enough_answers), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                PopupDialogLottie.getInstance().buttonAccept(false);
            } else {
                // Reached when the exam has no questions, whatever the answer count.
                PopupDialogLottie.getInstance().showMessage(context, context.getResources().getString(R.string.information), context.getResources().getString(R.string.no_question_exam), R.raw.info, context.getResources().getString(R.string.accept), context.getResources().getString(R.string.accept));
                PopupDialogLottie.getInstance().buttonAccept(false);
            }
        }


    }

    /**
     * Shows the timing choice for a local exam and hands the chosen level, 0 for no time up to 4,
     * with the same id and context to PopupMessages.askAmountQuestions. It has no is-showing guard
     * and replaces the tracked dialog; enterExam makes that check before calling it.
     */
    public void examDiffcult(int id, Context context) {
        // A null context shows nothing.
        if (context != null) {

            try {
                alertDialogBuilder = new AlertDialog.Builder(context, R.style.alert_dialog);

                TextView titleTextView = new TextView(context);
                titleTextView.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.difficult_select));
                if (Manager.getManager().getTema().isDark_mode()) {
                    titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                } else {
                    titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
                }

                titleTextView.setPadding(10, 10, 10, 10);
                titleTextView.setGravity(Gravity.CENTER);
                titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
                titleTextView.setTextSize(20); // larger text size

                alertDialogBuilder.setCustomTitle(titleTextView);

                // Not dismissable by back or outside taps, so only a level button or cancel closes
                // it.
                alertDialogBuilder.setCancelable(false);

                //Configuramos el cuadro y el contenido
                popupInputDialogView = LayoutInflater.from(context).inflate(R.layout.popup_dificulty, null);


                Button bt_no_time = popupInputDialogView.findViewById(R.id.bt_no_time);
                Button bt_easy = popupInputDialogView.findViewById(R.id.bt_easy);
                Button bt_middle = popupInputDialogView.findViewById(R.id.bt_middle);
                Button bt_difficult = popupInputDialogView.findViewById(R.id.bt_difficult);
                Button bt_verydifficult = popupInputDialogView.findViewById(R.id.bt_verydifficult);


                // Labels append each level's time in parentheses: easy 1m, middle 30s, difficult
                // 15s, very difficult 10s.
                bt_easy.setText(Questionizer.app.getString(R.string.easy) + " (1m)");
                bt_middle.setText(Questionizer.app.getString(R.string.middle) + " (30s)");
                bt_difficult.setText(Questionizer.app.getString(R.string.difficult) + " (15s)");
                bt_verydifficult.setText(Questionizer.app.getString(R.string.verydifficult) + " (10s)");


                //Definimos boton
                Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);

                //Aplicamos los colores del tema
                if (Manager.getManager().getTema().isDark_mode()) {
                    // Same dark and light theming as the other dialogs, applied to all six
                    // buttons.
                    popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                    bt_no_time.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_no_time.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_easy.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_easy.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_middle.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_middle.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_difficult.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_difficult.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_verydifficult.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_verydifficult.setTextColor(Manager.getManager().getTema().getBotones());

                    bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                    bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
                } else {
                    popupInputDialogView.setBackgroundColor(Color.WHITE);

                    bt_no_time.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_no_time.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_easy.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_easy.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_middle.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_middle.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_difficult.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_difficult.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_verydifficult.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_verydifficult.setTextColor(Manager.getManager().getTema().getTexto());

                    bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                    bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
                }

                alertDialogBuilder.setView(popupInputDialogView);
                alertDialog = alertDialogBuilder.create();


                //Configuramos el boton sin tiempo
                bt_no_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each level button closes this dialog first and then asks for the
                        // question amount, passing its level: no time 0, easy 1, middle 2,
                        // difficult 3, very difficult 4.
                        alertDialog.cancel();

                        Manager.getManager().getPopupMessages().askAmountQuestions(id, 0, context);
                    }
                });

                //Configuramos el boton de dificultad fácil
                bt_easy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();

                        Manager.getManager().getPopupMessages().askAmountQuestions(id, 1, context);
                    }
                });

                //Configuramos el boton de dificultad media
                bt_middle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();

                        Manager.getManager().getPopupMessages().askAmountQuestions(id, 2, context);
                    }
                });

                //Configuramos el boton de dificultad difícil
                bt_difficult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();

                        Manager.getManager().getPopupMessages().askAmountQuestions(id, 3, context);
                    }
                });

                //Configuramos el boton de dificultad muy difícil
                bt_verydifficult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.cancel();

                        Manager.getManager().getPopupMessages().askAmountQuestions(id, 4, context);
                    }
                });


                //Configuramos el boton para cancelar
                bt_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel just closes; no exam is started.
                        alertDialog.cancel();
                    }
                });


                // Window animation from the dialog style, set before show() as elsewhere.
                alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
                //Mostramos el cuadro de dialogo
                alertDialog.show();

            } catch (Exception ex) {

            }


        }
    }

    /**
     * Lets the user paste an exam link, resolves it through Firebase Dynamic Links and passes the
     * deep-link path with this dialog to Manager.downloadExamLink. The dialog is built on the main
     * activity, and errors are reported there through Mensaje.
     */
    public void downloadExamLink() {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return;
            }
        }

        //Creamos un cuadro de dialogo mediante el constructor
        alertDialogBuilder = new AlertDialog.Builder(Manager.getManager().getMainActivity(), R.style.alert_dialog);

        // Built on the main activity rather than a passed context, so it shows over that screen.
        TextView titleTextView = new TextView(Manager.getManager().getMainActivity());
        titleTextView.setText(Questionizer.app.getString(R.string.download_exam));
        if (Manager.getManager().getTema().isDark_mode()) {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }

        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
        titleTextView.setTextSize(20); // larger text size

        alertDialogBuilder.setCustomTitle(titleTextView);

        alertDialogBuilder.setCancelable(false);


        popupInputDialogView = LayoutInflater.from(Manager.getManager().getMainActivity()).inflate(R.layout.popup_link, null);


        ImageView img_info = popupInputDialogView.findViewById(R.id.img_info);
        img_info.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        if (Manager.getManager().getTema().isDark_mode()) {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_link)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        } else {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_link)).setCardBackgroundColor(Color.WHITE);
        }

        ImageView img_link = popupInputDialogView.findViewById(R.id.img_link);
        img_link.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        TextInputLayout field_link = popupInputDialogView.findViewById(R.id.field_link);
        // Both the floating and the resting hint take the theme's text colour.
        field_link.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field_link.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));


        TextInputEditText txt_link = popupInputDialogView.findViewById(R.id.txt_link);
        txt_link.setTextColor(Manager.getManager().getTema().getTexto());
        txt_link.setHintTextColor(Manager.getManager().getTema().getTexto());
        // The field's background and its tint use the button colour, so the underline matches the
        // theme.
        txt_link.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_link.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));


        TextView lb_user = popupInputDialogView.findViewById(R.id.lb_user);

        // The label is the part of the link_exam string before its first colon; a string without a
        // colon is used whole.
        lb_user.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.link_exam).split(":")[0]);

        Button bt_save = popupInputDialogView.findViewById(R.id.bt_save);
        Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);

        lb_user.setTextColor(Manager.getManager().getTema().getTexto());

        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();

        //Configuramos el boton para guardar
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Input must be non-blank and contain the app's link host; otherwise
                    // must_paste_link is shown and nothing is resolved.
                    if (txt_link.getText().toString().trim().length() > 0 && txt_link.getText().toString().contains("questionizer.page.link")) {


                        // Listeners are bound to the main activity, so they are removed if it
                        // stops before the lookup finishes.
                        FirebaseDynamicLinks.getInstance().getDynamicLink(Uri.parse(txt_link.getText().toString().trim()))
                                .addOnSuccessListener(Manager.getManager().getMainActivity(), new OnSuccessListener<PendingDynamicLinkData>() {
                                    @Override
                                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                        try {
                                            String aux = "";
                                            // Get deep link from result (may be null if no link is found)
                                            Uri deepLink = null;
                                            // A null result leaves aux empty, so a link that
                                            // resolves to no deep link shows invalid_data.
                                            if (pendingDynamicLinkData != null) {
                                                deepLink = pendingDynamicLinkData.getLink();
                                                aux = deepLink.getPath();
                                            }

                                            if (aux.length() > 0) {
                                                // Only the path is passed on; this dialog stays open
                                                // and is handed to Manager along with it.
                                                Manager.getManager().downloadExamLink(aux, alertDialog);
                                            } else {
                                                Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.invalid_data));
                                            }
                                        } catch (Exception ex) {
                                            // Any exception while reading the result shows the
                                            // same invalid_data message.
                                            Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.invalid_data));
                                        }
                                    }
                                })
                                .addOnFailureListener(Manager.getManager().getMainActivity(), new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // Posts the message to the UI thread before showing it.
                                        Manager.getManager().getMainActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.invalid_data));
                                            }
                                        });
                                    }
                                });


                    } else {
                        // Shown for blank input or text without the link host.
                        Manager.getManager().getMainActivity().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.must_paste_link));
                    }
                } catch (Exception ex) {

                }
            }
        });

        //Configuramos el boton para cancelar
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without resolving anything.
                alertDialog.cancel();
            }
        });
    }


    /**
     * Asks for one more answer for an ordering question being edited: the trimmed text is appended
     * to list as a ValorAsocie and the fragment refreshes. The dialog is built on the AddQuestion
     * screen, and blank input keeps it open with the answer_needed message.
     */
    public void addRespuesta(Order_Fragment fragment, List_Order list) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return;
            }
        }

        //Creamos un cuadro de dialogo mediante el constructor
        alertDialogBuilder = new AlertDialog.Builder(Manager.getManager().getAddQuestion(), R.style.alert_dialog);

        // Title and layout use the AddQuestion screen, while strings come from the main activity's
        // resources.
        TextView titleTextView = new TextView(Manager.getManager().getAddQuestion());
        titleTextView.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.add_answer_correct));
        if (Manager.getManager().getTema().isDark_mode()) {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }

        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
        titleTextView.setTextSize(20); // larger text size

        alertDialogBuilder.setCustomTitle(titleTextView);

        alertDialogBuilder.setCancelable(false);


        //Configuramos el cuadro y el contenido
        popupInputDialogView = LayoutInflater.from(Manager.getManager().getAddQuestion()).inflate(R.layout.popup_add_answer, null);

        // Shows the current exam's display name above the input.
        TextView lb_examen = popupInputDialogView.findViewById(R.id.lb_examen);
        lb_examen.setTextColor(Manager.getManager().getTema().getTexto());
        lb_examen.setText(Manager.getManager().getExamenActual().getShowName());


        ImageView img_exam = popupInputDialogView.findViewById(R.id.img_exam);
        img_exam.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        if (Manager.getManager().getTema().isDark_mode()) {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answer)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        } else {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answer)).setCardBackgroundColor(Color.WHITE);
        }


        TextInputLayout field_answer = popupInputDialogView.findViewById(R.id.field_answer);
        field_answer.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field_answer.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));


        // Same text and tint theming as the link field.
        TextInputEditText txt_answer = popupInputDialogView.findViewById(R.id.txt_answer);
        txt_answer.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));


        //Definimos botones posibles
        Button bt_save = popupInputDialogView.findViewById(R.id.bt_save);
        Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);

        //Aplicamos los colores del tema
        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();


        //Configuramos el boton para añadir respuesta
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Trimmed text decides: blank or spaces-only input is rejected and the dialog
                // stays open.
                if (txt_answer.getText().toString().trim().length() > 0) {

                    //Añadimos la respuesta.
                    list.add(new ValorAsocie(txt_answer.getText().toString().trim()));


                    // update() runs after the add so the fragment redraws with the new entry.
                    fragment.update();

                    alertDialog.cancel();
                } else {
                    // The message is shown on the AddQuestion screen.
                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                }

            }
        });

        //Configuramos el boton para salir
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.cancel();
            }
        });
    }

    /**
     * Adds a category answer for the single-selection question being edited: the question at
     * EditExam's edit index is read from the current exam, and Manager.addAnswer adds the trimmed
     * text to that question's category before the fragment refreshes.
     */
    public void addRespuestaFalse(SeleccionUnica_Fragment fragment) {
        if (alertDialog != null) {
            if (alertDialog.isShowing()) {
                return;
            }
        }

        //Creamos un cuadro de dialogo mediante el constructor
        alertDialogBuilder = new AlertDialog.Builder(Manager.getManager().getAddQuestion(), R.style.alert_dialog);

        TextView titleTextView = new TextView(Manager.getManager().getAddQuestion());
        titleTextView.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.add_answer));
        if (Manager.getManager().getTema().isDark_mode()) {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
        } else {
            titleTextView.setBackgroundColor(Manager.getManager().getTema().getPrincipal());
        }

        titleTextView.setPadding(10, 10, 10, 10);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setTextColor(Manager.getManager().getTema().getTexto());
        titleTextView.setTextSize(20); // larger text size

        alertDialogBuilder.setCustomTitle(titleTextView);

        alertDialogBuilder.setCancelable(false);


        //Configuramos el cuadro y el contenido
        popupInputDialogView = LayoutInflater.from(Manager.getManager().getAddQuestion()).inflate(R.layout.popup_add_answer, null);

        // Same header as addRespuesta: the current exam's display name.
        TextView lb_examen = popupInputDialogView.findViewById(R.id.lb_examen);
        lb_examen.setTextColor(Manager.getManager().getTema().getTexto());
        lb_examen.setText(Manager.getManager().getExamenActual().getShowName());


        ImageView img_exam = popupInputDialogView.findViewById(R.id.img_exam);
        img_exam.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

        if (Manager.getManager().getTema().isDark_mode()) {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answer)).setCardBackgroundColor(Manager.getManager().getTema().getPrincipal());
        } else {
            ((CardView) popupInputDialogView.findViewById(R.id.cv_answer)).setCardBackgroundColor(Color.WHITE);
        }


        TextInputLayout field_answer = popupInputDialogView.findViewById(R.id.field_answer);
        field_answer.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        field_answer.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));


        TextInputEditText txt_answer = popupInputDialogView.findViewById(R.id.txt_answer);
        txt_answer.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer.setHintTextColor(Manager.getManager().getTema().getTexto());
        txt_answer.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        txt_answer.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));


        //Definimos botones posibles
        Button bt_save = popupInputDialogView.findViewById(R.id.bt_save);
        Button bt_cancel = popupInputDialogView.findViewById(R.id.bt_cancel);

        //Aplicamos los colores del tema
        if (Manager.getManager().getTema().isDark_mode()) {
            popupInputDialogView.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());
        } else {
            popupInputDialogView.setBackgroundColor(Color.WHITE);
            bt_save.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            bt_cancel.getBackground().mutate().setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());
        }

        alertDialogBuilder.setView(popupInputDialogView);

        alertDialog = alertDialogBuilder.create();

        alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
        alertDialog.show();


        //Configuramos el boton para añadir respuesta
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (txt_answer.getText().toString().trim().length() > 0) {
                    // The cast requires the edited question to be a UniqueSelection; the index
                    // comes from getEditExam().getEdit().
                    UniqueSelection actual = (UniqueSelection) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());

                    //Añadimos la respuesta.
                    Manager.getManager().addAnswer(actual.getCategory(), txt_answer.getText().toString().trim());

                    // Refreshes after the answer is added so the new option shows at once.
                    fragment.update();

                    alertDialog.cancel();
                } else {
                    // Blank input keeps the dialog open and shows answer_needed on the AddQuestion
                    // screen.
                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));
                }

            }
        });

        //Configuramos el boton para salir
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without adding an answer.
                alertDialog.cancel();
            }
        });
    }
}
