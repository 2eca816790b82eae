/*
 * Builds the settings screen. It inflates a layout and binds toggles for dark mode, sound,
 * notifications, grade and ads, plus a thirteen-entry theme picker, external links and a
 * cache-clearing control. It then paints every view from the current theme held by Manager. Each
 * toggle writes its new state through Manager and re-tints its own thumb; dark mode and theme
 * changes also ask the main activity to update. update() recolours all views from the theme and
 * needs the fields that onCreateView fills. The cache label is computed off the main thread by
 * loadSizeHistory and is computed again after the history and temp folders are emptied.
 */
package com.renravex.questionizer.ui.tools;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.RenderMode;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.ui.PopupDialogLottie;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

/**
 * Holds view references only as fields, so every method after onCreateView relies on that method
 * having run first; theme colours and settings are always read back from Manager rather than
 * cached here.
 */
public class ToolsFragment extends Fragment {

    /**
     * Text views: the info block (version, company, nameapp, about, txt_raca), the two link
     * labels, and txt_cache, whose text carries the cache size.
     */
    private TextView version, company, nameapp, about, txt_raca, web, web_policy, txt_cache;
    /**
     * Icons tinted by update(); img_sounds and img_notifications are also swapped between on and
     * off images by their toggles.
     */
    private ImageView logo, img_confi, img_dark, img_sounds, img_notifications, img_grade, img_ads;
    /**
     * Setting toggles whose thumbs are tinted with the buttons colour when checked and white when
     * unchecked.
     */
    private Switch dark, sound, notification, grade, ads;
    private Spinner sp_theme;
    private ImageView img_twitter, img_ig, img_facebook;
    /**
     * Delete animation next to the cache label; finishing its playback is what opens the
     * clear-cache prompt.
     */
    private LottieAnimationView lottie_cache;
    /**
     * Kept so update() can paint the whole screen background.
     */
    private View root;
    /**
     * Cards whose background switches between the secondary colour in dark mode and the buttons
     * colour otherwise.
     */
    private CardView cv_darkmode, cv_sounds, cv_notifications, cv_web_questionizer, cv_web_policy, cv_theme,
            cv_logo, cv_grade, cv_cache, cv_ads;

    /**
     * Finds every view, wires all listeners, starts the cache size count and ends with update(),
     * so the screen is themed before it is returned.
     */
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Hands this fragment to the main activity with the value 2 before anything is inflated;
        // setDark and update are the public methods another class can call on it.
        Manager.getManager().getMainActivity().setFragment(this, 2);
        root = inflater.inflate(R.layout.fragment_tools, container, false);

        cv_logo = root.findViewById(R.id.cv_logo);

        cv_darkmode = root.findViewById(R.id.cv_darkmode);
        cv_sounds = root.findViewById(R.id.cv_sounds);
        cv_grade = root.findViewById(R.id.cv_grade);
        cv_notifications = root.findViewById(R.id.cv_notifications);
        cv_web_questionizer = root.findViewById(R.id.cv_web_questionizer);
        cv_theme = root.findViewById(R.id.cv_theme);
        cv_ads = root.findViewById(R.id.cv_ads);
        cv_cache = root.findViewById(R.id.cv_cache);
        img_confi = root.findViewById(R.id.img_confi);
        img_dark = root.findViewById(R.id.img_dark);
        img_sounds = root.findViewById(R.id.img_sounds);
        img_notifications = root.findViewById(R.id.img_notifications);
        img_twitter = root.findViewById(R.id.img_twitter);
        img_facebook = root.findViewById(R.id.img_facebook);
        img_ig = root.findViewById(R.id.img_ig);
        img_grade = root.findViewById(R.id.img_grade);
        img_ads = root.findViewById(R.id.img_ads);
        lottie_cache = root.findViewById(R.id.img_cache);
        // The "**" key path matches every layer, so the value callback below recolours the whole
        // animation with the buttons colour.
        lottie_cache.setAnimation(R.raw.delete);
        KeyPath keyPathFilter = new KeyPath("**");
        LottieValueCallback<ColorFilter> colorFilterLottieValueCallback = new LottieValueCallback<ColorFilter>(
                new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
        );
        lottie_cache.addValueCallback(keyPathFilter, LottieProperty.COLOR_FILTER, colorFilterLottieValueCallback);
        // Progress 1.0 parks the animation on its last frame, so it shows a finished image until
        // tapped.
        lottie_cache.setProgress(1.0f);

        // Playback speed comes from the shared animation setting instead of a fixed value.
        lottie_cache.setSpeed(Manager.getManager().getAnimation());
        lottie_cache.setRenderMode(RenderMode.SOFTWARE);
        // When the delete animation finishes, offer to clear the cached history
        lottie_cache.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Any exception in this block, such as a missing external files folder, is
                // swallowed and no popup appears.
                try {
                    // Only the history folder is inspected here. When it is missing or holds no
                    // entries, an information popup replaces the confirmation and the method
                    // returns early.
                    final File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath()+"/"+"history"+"/");
                    // Objects.requireNonNull throws when listFiles returns null, for example when
                    // the path cannot be listed, and the outer catch then absorbs it.
                    if (!file.exists() || Objects.requireNonNull(file.listFiles()).length == 0) {
                        final Context context = Manager.getManager().getMainActivity();
                        final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                        popup.showMessage(context,
                                context.getResources().getString(R.string.information),
                                context.getResources().getString(R.string.no_history_item),
                                R.raw.info,
                                context.getResources().getString(R.string.yes),
                                context.getResources().getString(R.string.accept));
                        // false is passed to the popup's accept-button setting for this
                        // information-only message.
                        popup.buttonAccept(false);
                        return;
                    }

                    // The history folder has entries, so the yes/no confirmation is shown;
                    // deleting happens only in its click listener.
                    Context context = Manager.getManager().getMainActivity();
                    final PopupDialogLottie popup = PopupDialogLottie.getInstance();
                    popup.showMessage(context,
                            context.getResources().getString(R.string.clear_cache),
                            context.getResources().getString(R.string.delete_cache),
                            R.raw.delete,
                            context.getResources().getString(R.string.yes),
                            context.getResources().getString(R.string.no));
                    popup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The popup is closed before the folders are emptied, so it is
                                // gone even if deleting throws.
                                popup.close();
                                final File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + "history" + "/");
                                if (file.exists()) {
                                    // Deletes each direct entry of the history folder. File.delete
                                    // removes only files and empty folders, so a sub-folder that
                                    // still holds files stays.
                                    for (File f : Objects.requireNonNull(file.listFiles())) {
                                        f.delete();
                                    }
                                }

                                // The temp folder is emptied in the same way, although its
                                // contents were not checked before the prompt.
                                final File t = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + "temp" + "/");
                                if (t.exists()) {
                                    for (File f : Objects.requireNonNull(t.listFiles())) {
                                        f.delete();
                                    }
                                }

                                // Recounts both folders on a background thread, so the label drops
                                // its size once they are empty.
                                loadSizeHistory();

                            } catch (Exception ex) {

                            }
                        }
                    });

                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        cv_web_policy = root.findViewById(R.id.cv_web_policy);
        web_policy = root.findViewById(R.id.txt_web_policy);
        sp_theme = root.findViewById(R.id.sp_theme);
        about = root.findViewById(R.id.txt_about);
        txt_raca = root.findViewById(R.id.txt_raca);
        txt_cache = root.findViewById(R.id.txt_cache);
        dark = root.findViewById(R.id.dark_mode);
        sound = root.findViewById(R.id.sounds);
        grade = root.findViewById(R.id.grade);
        ads = root.findViewById(R.id.ads);
        notification = root.findViewById(R.id.notifications);
        // The dark-mode card is shown only below Android 10 (API level Q). At Q and above it is
        // hidden and gets no listener, so the switch stays at its default state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            cv_darkmode.setVisibility(View.VISIBLE);
            dark.setChecked(Manager.getManager().getTema().isDark_mode());
            dark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean ischecked) {
                    // Saves the choice first, so the activity update and the spinner rebuild below
                    // read the new mode.
                    Manager.getManager().setDark(ischecked);
                    dark.getThumbDrawable().setColorFilter(ischecked ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    Manager.getManager().getMainActivity().update();
                    // A new adapter makes the spinner rows redraw in the colour of the new mode.
                    updateSpinner();
                }
            });
        } else
            cv_darkmode.setVisibility(View.GONE);

        sound.setChecked(Manager.getManager().isSonido());
        sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Icon and tint are recomputed here because update() is not called for this
                // toggle.
                Manager.getManager().setSonido(isChecked);
                sound.getThumbDrawable().setColorFilter(isChecked ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                if (isChecked)
                    img_sounds.setImageDrawable(Questionizer.app.getDrawable(R.drawable.sound_on));
                else
                    img_sounds.setImageDrawable(Questionizer.app.getDrawable(R.drawable.sound_off));

                // mutate() gives this drawable its own state, so the colour filter does not reach
                // other drawables loaded from the same resource.
                if (Manager.getManager().getTema().isDark_mode())
                    img_sounds.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                else
                    img_sounds.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            }
        });
        notification.setChecked(Manager.getManager().getTema().isNotification());
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Mirrors the sound toggle: stores the value, tints the thumb, swaps the icon and
                // re-tints it for the current mode.
                Manager.getManager().setNotification(isChecked);
                notification.getThumbDrawable().setColorFilter(isChecked ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);

                if (isChecked)
                    img_notifications.setImageDrawable(Questionizer.app.getDrawable(R.drawable.notification_on));
                else
                    img_notifications.setImageDrawable(Questionizer.app.getDrawable(R.drawable.notification_off));

                if (Manager.getManager().getTema().isDark_mode())
                    img_notifications.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                else
                    img_notifications.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            }
        });

        grade.setChecked(Manager.getManager().getTema().isGrade());
        grade.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Grade is stored straight on the theme object, and only the thumb tint changes;
                // the icon stays as it is.
                Manager.getManager().getTema().setGrade(isChecked);
                grade.getThumbDrawable().setColorFilter(isChecked ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        });

        ads.setChecked(Manager.getManager().getTema().isAds());
        ads.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Ads is handled like grade: stored on the theme object, with only the thumb
                // re-tinted.
                Manager.getManager().getTema().setADs(isChecked);
                ads.getThumbDrawable().setColorFilter(isChecked ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
        });

        logo = root.findViewById(R.id.img_logo);
        version = root.findViewById(R.id.txt_version);
        company = root.findViewById(R.id.txt_company);
        nameapp = root.findViewById(R.id.txt_nameapp);
        version.setText(Manager.getManager().getVersion());
        web = root.findViewById(R.id.txt_web);
        // Adds a fixed studio credit on a second line under the localized "created by" text.
        txt_raca.setText(getResources().getString(R.string.created_by) + "\n" + "Example Studio©");

        web_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ";" in the address is replaced with the code string resource, so the path
                // segment follows whatever value that resource has for the current configuration.
                String url = "https://studio.example/;/Home/QuestionizerPolicy";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url.replace(";", Questionizer.app.getString(R.string.code))));
                // Opens the page in any app that handles ACTION_VIEW for the built address.
                startActivity(i);
            }
        });

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same placeholder scheme as the policy link, pointing at the app page instead.
                String url = "https://studio.example/;/Home/Questionizer";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url.replace(";", Questionizer.app.getString(R.string.code))));
                startActivity(i);
            }
        });

        company.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.copyright).replace(";", "" + Calendar.getInstance().get(Calendar.YEAR)));
        nameapp.setText(getResources().getString(R.string.app_name));
        // Thirteen labels in order. List position equals the theme index, so getTipoTema value 4
        // selects "Theme 5" and picking "Theme 1" stores 0.
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 1");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 2");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 3");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 4");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 5");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 6");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 7");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 8");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 9");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 10");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 11");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 12");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 13");


        // Item colours are read from the theme each time a row is bound, so rows built after a
        // mode change pick up the new colours.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Manager.getManager().getMainActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The drop-down row is built through super.getView, so it uses the same layout and
                // colouring path as the closed spinner item.
                View view = super.getView(position, convertView, parent);
                TextView itemText = view.findViewById(android.R.id.text1);
                // Dark mode uses the buttons colour for text, otherwise the text colour, matching
                // the other labels on this screen.
                if (Manager.getManager().getTema().isDark_mode())
                    itemText.setTextColor(Manager.getManager().getTema().getBotones());
                else
                    itemText.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView itemText = view.findViewById(android.R.id.text1);
                if (Manager.getManager().getTema().isDark_mode())
                    itemText.setTextColor(Manager.getManager().getTema().getBotones());
                else
                    itemText.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }
        };
        sp_theme.setAdapter(adapter);
        // Restores the saved theme before the listener is attached; the index must fall between 0
        // and 12 to match the list.
        sp_theme.setSelection(Manager.getManager().getTema().getTipoTema());
        sp_theme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The chosen position is stored as the theme index, and the activity is then asked
                // to repaint with it.
                Manager.getManager().getTema().setTipoTema(i);
                Manager.getManager().getMainActivity().update();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The three social icons each open a fixed profile address in whatever app handles
        // ACTION_VIEW.
        img_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://twitter.com/examplestudio";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        img_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.facebook.com/examplestudio";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        img_ig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.instagram.com/examplestudio";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Starts the background size count so the cache label shows the current total shortly
        // after the screen opens.
        loadSizeHistory();

        // A tap only plays the delete animation; the prompt appears from the animator listener
        // once playback ends.
        txt_cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lottie_cache.playAnimation();
            }
        });

        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the application's isButtonAccess flag is true does the version tap
                // show a short fixed toast.
                if (Questionizer.app.isButtonAccess()) {

                    Toast.makeText(Manager.getManager().getMainActivity(), "208", Toast.LENGTH_SHORT).show();
                }
            }
        });

        nameapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under the same isButtonAccess gate, the "anuncios" node is read once from the
                // Firebase Realtime Database and its value is shown as a toast.
                if (Questionizer.app.isButtonAccess()) {
                    Manager.getManager().getDatabase().getReference("anuncios").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // A missing node yields a null value and shows nothing; a cancelled
                            // read is ignored too.
                            if (snapshot.getValue() != null)
                                Toast.makeText(Manager.getManager().getMainActivity(), snapshot.getValue().toString(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });

                }
            }
        });

        // Called last because it touches nearly every field found above.
        update();
        return root;
    }

    /**
     * Sums the sizes of the direct entries in the history and temp folders on a new thread, since
     * listing files is disk work. It then posts the label to the UI thread, because views may only
     * be changed there.
     */
    private void loadSizeHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    final File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + "history" + "/");

                    // txt stays empty and byt stays 0 when neither folder exists.
                    String txt = "";
                    long byt = 0;
                    if (file.exists()) {
                        for (File f : Objects.requireNonNull(file.listFiles())) {
                            // Sizes are summed in bytes and the total is rounded up to whole
                            // megabytes only for the label, so small files still show a size.
                            byt += f.length();
                        }
                        // Ceiling division by 1,048,576. For example, 1 byte gives (1 + 1048575) /
                        // 1048576 = 1, so "1 Mb", and 1,048,577 bytes gives 2 Mb.
                        txt = (byt + 1024 * 1024 - 1) / (1024 * 1024) + " Mb";
                    }

                    // byt is not reset, so temp sizes add to the history total.
                    final File t = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/" + "temp" + "/");
                    if (t.exists()) {
                        for (File f : Objects.requireNonNull(t.listFiles())) {
                            byt += f.length();
                        }
                        // Recomputes the label from the combined total. If only temp exists, the
                        // label reflects temp alone; if both exist, it reflects their sum.
                        txt = (byt + 1024 * 1024 - 1) / (1024 * 1024) + " Mb";
                    }

                    // Copies into final locals so the UI-thread runnable can capture them.
                    final String finalTxt = txt;
                    final long finalByt = byt;
                    // A detached fragment has no activity; the result is then dropped instead of
                    // posted.
                    if (getActivity() != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A total of 0 covers both folders missing or holding no data. In
                                // those cases the label shows without a size.
                                if (finalByt > 0)
                                    txt_cache.setText(Questionizer.app.getText(R.string.clear_cache) + " (" + finalTxt + ")");
                                else
                                    txt_cache.setText(Questionizer.app.getText(R.string.clear_cache));
                            }
                        });

                } catch (Exception ignored) {
                }
            }
        }).start();
    }

    /**
     * CompoundButton calls its listener only when the checked state actually changes. Below
     * Android 10 a change here runs the full dark-mode flow; at Q and above no listener is
     * attached, so only the checked state moves.
     */
    public void setDark(boolean dark) {
        this.dark.setChecked(dark);
    }


    /**
     * Builds a fresh adapter with the same thirteen labels as onCreateView, so rows are redrawn in
     * the current colours, then reselects the stored theme index.
     */
    private void updateSpinner() {
        List<String> spinnerArray = new ArrayList<>();
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 1");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 2");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 3");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 4");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 5");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 6");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 7");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 8");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 9");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 10");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 11");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 12");
        spinnerArray.add(Questionizer.app.getString(R.string.theme) + " 13");


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Manager.getManager().getMainActivity(), android.R.layout.simple_spinner_dropdown_item, spinnerArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView itemText = view.findViewById(android.R.id.text1);
                if (Manager.getManager().getTema().isDark_mode())
                    itemText.setTextColor(Manager.getManager().getTema().getBotones());
                else
                    itemText.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView itemText = view.findViewById(android.R.id.text1);
                if (Manager.getManager().getTema().isDark_mode())
                    itemText.setTextColor(Manager.getManager().getTema().getBotones());
                else
                    itemText.setTextColor(Manager.getManager().getTema().getTexto());
                return view;
            }
        };
        // Setting a new adapter clears the spinner's selection, which is why the stored index is
        // applied again right after.
        sp_theme.setAdapter(adapter);
        sp_theme.setSelection(Manager.getManager().getTema().getTipoTema());
    }

    /**
     * Repaints every view from the current theme: icons and cards first, then the dark or light
     * colour set, then the thumbs and info texts. If it is called before onCreateView has run, the
     * first null field throws, the catch absorbs it and nothing changes.
     */
    public void update() {
        try {
            // Sound and notification icons are chosen from the theme object's flags, then tinted
            // further down in the branch.
            if (Manager.getManager().getTema().isSonido())
                img_sounds.setImageDrawable(Questionizer.app.getDrawable(R.drawable.sound_on));
            else
                img_sounds.setImageDrawable(Questionizer.app.getDrawable(R.drawable.sound_off));

            if (Manager.getManager().getTema().isNotification())
                img_notifications.setImageDrawable(Questionizer.app.getDrawable(R.drawable.notification_on));
            else
                img_notifications.setImageDrawable(Questionizer.app.getDrawable(R.drawable.notification_off));

            // The logo card and the screen background take the same colours in both modes.
            cv_logo.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            root.setBackgroundColor(Manager.getManager().getTema().getFondo());
            if (Manager.getManager().getTema().isDark_mode()) {
                // In dark mode the spinner popup takes the principal colour, cards the secondary
                // colour, and labels and icons the buttons colour.
                sp_theme.getPopupBackground().mutate().setColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC_ATOP);
                sp_theme.getBackground().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                img_dark.setImageDrawable(Questionizer.app.getDrawable(R.drawable.dark_on));
                img_dark.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                img_sounds.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                img_notifications.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                img_grade.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                img_ads.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
                KeyPath keyPathFilter = new KeyPath("**");
                LottieValueCallback<ColorFilter> colorFilterLottieValueCallback = new LottieValueCallback<ColorFilter>(
                        new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC)
                );
                // Re-adds the "**" colour callback so the delete animation follows the mode's icon
                // colour.
                lottie_cache.addValueCallback(keyPathFilter, LottieProperty.COLOR_FILTER, colorFilterLottieValueCallback);
                cv_darkmode.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_sounds.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_notifications.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_web_questionizer.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_web_policy.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_theme.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_grade.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_ads.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                cv_cache.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
                dark.setTextColor(Manager.getManager().getTema().getBotones());
                sound.setTextColor(Manager.getManager().getTema().getBotones());
                notification.setTextColor(Manager.getManager().getTema().getBotones());
                grade.setTextColor(Manager.getManager().getTema().getBotones());
                ads.setTextColor(Manager.getManager().getTema().getBotones());
                web.setTextColor(Manager.getManager().getTema().getBotones());
                web_policy.setTextColor(Manager.getManager().getTema().getBotones());
                txt_cache.setTextColor(Manager.getManager().getTema().getBotones());

            } else {
                // In light mode the spinner popup turns white, cards take the buttons colour, and
                // labels and icons take the text colour.
                sp_theme.getPopupBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                sp_theme.getBackground().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                img_dark.setImageDrawable(Questionizer.app.getDrawable(R.drawable.dark_off));
                img_dark.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                img_sounds.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                img_notifications.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                img_grade.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                img_ads.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
                KeyPath keyPathFilter = new KeyPath("**");
                LottieValueCallback<ColorFilter> colorFilterLottieValueCallback = new LottieValueCallback<ColorFilter>(
                        new PorterDuffColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC)
                );
                // Same full-animation recolour as in the dark branch, but with the text colour.
                lottie_cache.addValueCallback(keyPathFilter, LottieProperty.COLOR_FILTER, colorFilterLottieValueCallback);
                cv_darkmode.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_sounds.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_notifications.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_web_questionizer.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_web_policy.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_theme.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_grade.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_ads.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                cv_cache.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
                dark.setTextColor(Manager.getManager().getTema().getTexto());
                sound.setTextColor(Manager.getManager().getTema().getTexto());
                notification.setTextColor(Manager.getManager().getTema().getTexto());
                grade.setTextColor(Manager.getManager().getTema().getTexto());
                ads.setTextColor(Manager.getManager().getTema().getTexto());
                web.setTextColor(Manager.getManager().getTema().getTexto());
                web_policy.setTextColor(Manager.getManager().getTema().getTexto());
                txt_cache.setTextColor(Manager.getManager().getTema().getTexto());
            }
            // The settings header icon always uses the text colour, whatever the mode.
            img_confi.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            // Thumbs follow each switch's current checked state: the buttons colour when on and
            // white when off, applied with MULTIPLY as in the listeners.
            dark.getThumbDrawable().setColorFilter(dark.isChecked() ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            sound.getThumbDrawable().setColorFilter(sound.isChecked() ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            notification.getThumbDrawable().setColorFilter(notification.isChecked() ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            grade.getThumbDrawable().setColorFilter(grade.isChecked() ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            ads.getThumbDrawable().setColorFilter(ads.isChecked() ? Manager.getManager().getTema().getBotones() : Color.WHITE, PorterDuff.Mode.MULTIPLY);
            // The info block texts use the text colour in both modes.
            version.setTextColor(Manager.getManager().getTema().getTexto());
            company.setTextColor(Manager.getManager().getTema().getTexto());
            nameapp.setTextColor(Manager.getManager().getTema().getTexto());
            about.setTextColor(Manager.getManager().getTema().getTexto());
            txt_raca.setTextColor(Manager.getManager().getTema().getTexto());
        } catch (Exception ignored) {
        }


    }

}
