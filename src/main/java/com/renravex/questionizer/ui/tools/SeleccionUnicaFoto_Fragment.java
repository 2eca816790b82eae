/*
 * Builds a form for one single-choice question with four text answers and a required picture,
 * either adding it to the current exam or changing the question at the index that
 * Manager.getManager().getEditExam().getEdit() returns. onCreateView binds the views, attaches
 * listeners, applies theme colors through update() and, in edit mode, fills the form from the
 * stored question. The picture comes from a gallery pick or a camera capture into a fixed file,
 * and onActivityResult loads it into image_final and sets the foto and editing flags. Save runs
 * four checks in a fixed order, then stores the question with a Base64 JPEG from getResizedBitmap,
 * saves the whole exam and goes back. showBigImage opens a dialog that pans and pinch-zooms the
 * picture through the shared matrix fields.
 */
package com.renravex.questionizer.ui.tools;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.renravex.questionizer.Manager;
import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;
import com.renravex.questionizer.SaveLoadExams;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields hold the bound views, the chosen correct index and the picture state that the pick
 * and capture callbacks, the save handler and the viewer dialog all read and write.
 */
public class SeleccionUnicaFoto_Fragment extends Fragment {

    /**
     * The inflated layout, kept so onCreateView can return it after every view has been looked up
     * from it.
     */
    private View root;

    //Declaracion de componentes
    private final int READ_EXTERNAL_STORAGE = 1,WRITE_EXTERNAL_STORAGE=2;

    /**
     * Index 0 to 3 of the answer marked correct. It changes only through setCorrect and is passed
     * as is into SingleChoiceImage on save.
     */
    private int correct;


    private LinearLayout ly_options;
    private CardView cv_item, cv_photo, cv_search, cv_question;
    private TextInputEditText txt_question;

    private TextInputEditText txt_answer0;
    private TextInputEditText txt_answer1;
    private TextInputEditText txt_answer2;
    private TextInputEditText txt_answer3;
    private TextInputLayout field_question;

    private TextInputLayout field_answer0;
    private TextInputLayout field_answer1;
    private TextInputLayout field_answer2;
    private TextInputLayout field_answer3;
    private ImageView img_foto,img_search,img_photo;

    private Button bt_save,bt_cancel;
    private RadioButton bt_answer0,bt_answer1,bt_answer2,bt_answer3;
    private CardView cv_answer0,cv_answer1,cv_answer2,cv_answer3;

    //Foto
    private Bitmap image_final;
    /**
     * foto becomes true once a picture is loaded, and both save and tap-to-enlarge require it.
     * editing is true only while image_final was decoded from the stored question and has not been
     * replaced, which makes getResizedBitmap skip scaling. Both start false, so unboxing them
     * never meets null.
     */
    private Boolean foto = false,editing=false;


    /**
     * update() runs only after every view is found because it touches all of them, and the edit
     * preload runs after update() so that its setCorrect call sets the final radio state.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        root = inflater.inflate(R.layout.fragment_add_seleccionunica_foto, container, false);

        ly_options = root.findViewById(R.id.ly_options);

        txt_question = root.findViewById(R.id.txt_question);
        field_question = root.findViewById(R.id.field_question);
        txt_answer0 =  root.findViewById(R.id.txt_answer0);
        field_answer0 =  root.findViewById(R.id.field_answer0);

        txt_answer1 =  root.findViewById(R.id.txt_answer1);
        field_answer1 =  root.findViewById(R.id.field_answer1);
        txt_answer2 =  root.findViewById(R.id.txt_answer2);
        field_answer2 =  root.findViewById(R.id.field_answer2);
        txt_answer3 =  root.findViewById(R.id.txt_answer3);
        field_answer3 =  root.findViewById(R.id.field_answer3);
        cv_question = root.findViewById(R.id.cv_question);

        cv_answer0 = root.findViewById(R.id.cv_answer0);
        cv_answer1 = root.findViewById(R.id.cv_answer1);
        cv_answer2 = root.findViewById(R.id.cv_answer2);
        cv_answer3 = root.findViewById(R.id.cv_answer3);

        bt_answer0 = root.findViewById(R.id.bt_answer0);
        bt_answer1 = root.findViewById(R.id.bt_answer1);
        bt_answer2 = root.findViewById(R.id.bt_answer2);
        bt_answer3 = root.findViewById(R.id.bt_answer3);

        // Each radio button passes its own index to setCorrect, and setCorrect unchecks the other
        // three, so only one stays marked.
        bt_answer0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCorrect(0);
            }
        });
        bt_answer1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                setCorrect(1);
            }
        });
        bt_answer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCorrect(2);
            }
        });
        bt_answer3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setCorrect(3);
            }
        });

        cv_item = root.findViewById(R.id.cv_item);
        cv_search = root.findViewById(R.id.cv_search);
        cv_photo = root.findViewById(R.id.cv_photo);

        img_foto =  root.findViewById(R.id.img_foto);
        // The preview opens the viewer only once foto is set, because before that image_final has
        // no bitmap to show.
        img_foto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(foto)
                    showBigImage();
            }
        });
        img_search = root.findViewById(R.id.img_search);
        // mutate() gives this drawable its own state, so the tint does not spread to other users
        // of the same icon resource. SRC_ATOP keeps the icon's shape and recolors only its visible
        // pixels.
        img_search.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // revisarPermisos may only start a permission request and return false, so the
                // picker opens on a later tap once access is granted.
                if(revisarPermisos())
                {
                    // The picker accepts any image MIME type, and its result comes back to
                    // onActivityResult under request code 1777.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, 1777);
                }
            }
        });
        img_photo = root.findViewById(R.id.img_photo);
        img_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(revisarPermisos())
                {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes to one fixed path under the app's external files
                    // directory, so each capture overwrites the previous one. createNewFile throws
                    // if the temp folder is missing, and the catch below reports that.
                    File ImageFile = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/foto.jpg");
                    try {
                        if (!ImageFile.exists()) {
                            ImageFile.createNewFile();
                        }
                        // FileProvider builds a content URI only for an authority declared for it
                        // in the app manifest; otherwise it throws, and the catch below shows the
                        // error.
                        Uri photoURI = FileProvider.getUriForFile(Manager.getManager().getMainActivity(),
                                "com.renravex.questionizer.provider",
                                ImageFile);
                        // With EXTRA_OUTPUT set, the camera saves to the file instead of returning
                        // a bitmap, so onActivityResult reads the picture back from that same
                        // path.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        startActivityForResult(cameraIntent, 1888);
                    } catch (Exception e) {
                        // Any failure while preparing the capture is shown to the user as text
                        // through Mensaje, and the camera is not started.
                        Manager.getManager().getAddQuestion().Mensaje(e.toString());
                    }
                }
            }
        });

        bt_save = root.findViewById(R.id.bt_save);
        bt_cancel = root.findViewById(R.id.bt_cancel);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hands off to the host activity's back handling, so the input on screen is
                // not stored.
                Manager.getManager().getAddQuestion().onBackPressed();
            }
        });


        // Both branches run the same checks in the same order, and the first one that fails shows
        // its message and stops the save.
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // -1 means a new question is being added; any other value is the position in
                    // getListaPreguntas of the question being edited.
                    if (Manager.getManager().getEditExam().getEdit() == -1) {

                        // The checks run as: all answers filled, no duplicate answers, question
                        // not blank, picture present. For example, answers "A","A","B","C" with a
                        // blank question show incorrect_answers, not question_needed.
                        if (getRespuesta()) {
                            if(!revisarRespuestas())
                            {
                                if (txt_question.getText().toString().trim().length() > 0) {

                                    if (foto) {
                                        String[] answers;
                                        // The answers stay in screen order, so the index in
                                        // correct points at the same entry in this array.
                                        answers = new String[]{txt_answer0.getText().toString().trim(),
                                                txt_answer1.getText().toString().trim(),
                                                txt_answer2.getText().toString().trim(),
                                                txt_answer3.getText().toString().trim()
                                        };
                                        // getResizedBitmap is called here, at save time, so the
                                        // picture is scaled and encoded once for each save.
                                        Manager.getManager().getExamenActual().addPregunta(new SingleChoiceImage(txt_question.getText().toString().trim(), answers, getResizedBitmap(), correct));
                                        // The whole exam is written out after the new question is
                                        // appended to it.
                                        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                        // The form closes only after a save succeeds. Every
                                        // validation message leaves it open with its input intact.
                                        Manager.getManager().getAddQuestion().onBackPressed();
                                    } else {
                                        Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.image_needed));

                                    }

                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));

                                }

                            }
                            else
                            {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));
                            }


                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));

                        }

                    } else {

                        // The edit path runs the same validation chain as the add path above.
                        if (getRespuesta()) {
                            if(!revisarRespuestas())
                            {


                                if (txt_question.getText().toString().trim().length() > 0) {
                                    if (foto) {
                                        String[] answers;
                                        answers = new String[]{txt_answer0.getText().toString().trim(),
                                                txt_answer1.getText().toString().trim(),
                                                txt_answer2.getText().toString().trim(),
                                                txt_answer3.getText().toString().trim()
                                        };
                                        // The cast expects the question at the edit index to be a
                                        // SingleChoiceImage. If it is not, the exception lands in
                                        // the outer catch and is shown as text.
                                        SingleChoiceImage temp = (SingleChoiceImage) Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit());
                                        // The setters change the stored object in place, so the
                                        // question keeps its position in the exam's list.
                                        temp.setAnswer(correct);
                                        temp.setAnswers(answers);
                                        temp.setQuestion(txt_question.getText().toString().trim());
                                        // If the picture was never replaced, editing is still true
                                        // and the decoded bitmap is encoded again at its current
                                        // size. A newly picked or captured picture is scaled down
                                        // first.
                                        temp.setImage(getResizedBitmap());
                                        new SaveLoadExams().saveExamen(Manager.getManager().getExamenActual(), true);
                                        Manager.getManager().getAddQuestion().onBackPressed();
                                    } else {
                                        Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.image_needed));

                                    }

                                } else {
                                    Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.question_needed));

                                }
                            }
                            else
                            {
                                Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.incorrect_answers));

                            }

                        } else {
                            Manager.getManager().getAddQuestion().Mensaje(Manager.getManager().getMainActivity().getResources().getString(R.string.answer_needed));

                        }
                    }
                }catch(Exception e){
                    // Any exception from validation, casting or saving is shown as its toString
                    // text, and the form stays open.
                    Manager.getManager().getAddQuestion().Mensaje(e.toString());
                }
            }
        });

        // All four answer fields get the same hint text.
        field_answer0.setHint(Questionizer.app.getString(R.string.answer));
        field_answer1.setHint(Questionizer.app.getString(R.string.answer));
        field_answer2.setHint(Questionizer.app.getString(R.string.answer));
        field_answer3.setHint(Questionizer.app.getString(R.string.answer));

        // correct must be set before update() runs, because update() calls setCorrect(correct).
        // Setting it to 0 leaves the first radio checked by default.
        correct = 0;
        update();



        // The form is filled only in edit mode and only when the stored question's type code is 5.
        // Any other type leaves the form empty.
        if (Manager.getManager().getEditExam().getEdit() != -1) {
            if (Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()).getType() == 5) {

                try {
                    // The preload reads answers 0 to 3 and the stored image. Any exception stops
                    // it without a message, and fields already set keep their values.
                    SingleChoiceImage temp = (SingleChoiceImage) (Manager.getManager().getExamenActual().getListaPreguntas().get(Manager.getManager().getEditExam().getEdit()));
                    txt_question.setText(temp.getQuestion());
                    txt_answer0.setText(temp.getAnswers()[0]);
                    txt_answer1.setText(temp.getAnswers()[1]);
                    txt_answer2.setText(temp.getAnswers()[2]);
                    txt_answer3.setText(temp.getAnswers()[3]);
                    // The stored image is the Base64 JPEG text that getResizedBitmap produced. It
                    // is decoded back into a bitmap for the preview and for a later save.
                    byte[] imageAsBytes = Base64.decode(temp.getImage(), Base64.DEFAULT);
                    image_final = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
                    img_foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img_foto.setImageBitmap(image_final);
                    // setCorrect runs after the text fields are filled, so the radio buttons match
                    // the stored answer index.
                    setCorrect(temp.getAnswer());
                    // foto lets the save pass without a new picture, and editing keeps the stored
                    // picture from being scaled a second time.
                    foto = true;
                    editing = true;

                } catch (Exception e)
                {

                }
            }
        }

        return root;
    }

    /**
     * Applies the theme colors to one field and its layout: the floating and default hint, the
     * typed text, the underline tint and background, and the end icon.
     */
    public void inputTextColor(TextInputEditText text,TextInputLayout layout) {

        layout.setHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        layout.setDefaultHintTextColor(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
        text.setTextColor(Manager.getManager().getTema().getTexto());
        text.setHintTextColor(Manager.getManager().getTema().getTexto());
        text.setSupportBackgroundTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        Drawable background;
        // mutate() keeps this filter on this field only. SRC mode paints with the filter color
        // instead of the drawable's own colors, unlike SRC_ATOP on the icons.
        background = (Drawable) text.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
        layout.setEndIconTintList(ColorStateList.valueOf(Manager.getManager().getTema().getTexto()));
    }



    /**
     * Reads every color fresh from Manager.getManager().getTema(), so calling it again after a
     * theme change recolors the form. It needs all views bound first.
     */
    public void update()
    {

        img_photo.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
        inputTextColor(txt_question,field_question);
        inputTextColor(txt_answer0,field_answer0);
        inputTextColor(txt_answer1,field_answer1);
        inputTextColor(txt_answer2,field_answer2);
        inputTextColor(txt_answer3,field_answer3);

        bt_answer0.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer1.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer2.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));
        bt_answer3.setButtonTintList(ColorStateList.valueOf(Manager.getManager().getTema().getBotones()));

        ly_options.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

        // Checks the radio for the current correct index again, which also resets any radio state
        // that was changed.
        setCorrect(correct);

        // getRootView returns the top view of the whole window, so the background color covers
        // more than this fragment's own layout.
        bt_save.getRootView().setBackgroundColor(Manager.getManager().getTema().getFondo());




        // In dark mode, cards and button backgrounds use the secondary color and the icons and
        // button text use the button color. In light mode, cards are white or use the button
        // color, and text uses the text color.
        if(Manager.getManager().getTema().isDark_mode())
        {
            cv_photo.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_item.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_search.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            img_search.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);
            img_photo.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC_ATOP);

            Drawable background;
            background = (Drawable) bt_save.getBackground().mutate();
            background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getBotones());

            background = (Drawable) bt_cancel.getBackground().mutate();
            background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getSecundario(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getBotones());


            cv_question.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());

            cv_answer0.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer1.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer2.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
            cv_answer3.setCardBackgroundColor(Manager.getManager().getTema().getSecundario());
        }
        else
        {
            cv_photo.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
            cv_item.setCardBackgroundColor(Color.WHITE);
            cv_search.setCardBackgroundColor(Manager.getManager().getTema().getBotones());
            img_search.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);
            img_photo.getDrawable().mutate().setColorFilter(Manager.getManager().getTema().getTexto(), PorterDuff.Mode.SRC_ATOP);

            Drawable background;
            background = (Drawable) bt_save.getBackground().mutate();
            background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_save.setTextColor(Manager.getManager().getTema().getTexto());

            background = (Drawable) bt_cancel.getBackground().mutate();
            background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
            bt_cancel.setTextColor(Manager.getManager().getTema().getTexto());

            cv_question.setCardBackgroundColor(Color.WHITE);
            cv_answer0.setCardBackgroundColor(Color.WHITE);
            cv_answer1.setCardBackgroundColor(Color.WHITE);
            cv_answer2.setCardBackgroundColor(Color.WHITE);
            cv_answer3.setCardBackgroundColor(Color.WHITE);
        }

        txt_question.setTextColor(Manager.getManager().getTema().getTexto());
        txt_question.setHintTextColor(Manager.getManager().getTema().getTexto());

        txt_answer0.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer0.setHintTextColor(Manager.getManager().getTema().getTexto());

        txt_answer1.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer1.setHintTextColor(Manager.getManager().getTema().getTexto());

        txt_answer2.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer2.setHintTextColor(Manager.getManager().getTema().getTexto());

        txt_answer3.setTextColor(Manager.getManager().getTema().getTexto());
        txt_answer3.setHintTextColor(Manager.getManager().getTema().getTexto());

        Drawable background;
        background = (Drawable) txt_question.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

        background = (Drawable) txt_answer0.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

        background = (Drawable) txt_answer1.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

        background = (Drawable) txt_answer2.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

        background = (Drawable) txt_answer3.getBackground().mutate();
        background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));

    }



    /**
     * Stores the index and checks only the matching radio. For example, setCorrect(2) checks
     * bt_answer2 and unchecks 0, 1 and 3. A value outside 0 to 3 is still stored, but no radio
     * changes.
     */
    public void setCorrect(int correct) {

        this.correct = correct;

        switch (correct)
        {
            case 0:
                bt_answer0.setChecked(true);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);

                break;
            case 1:
                bt_answer1.setChecked(true);

                bt_answer0.setChecked(false);
                bt_answer2.setChecked(false);
                bt_answer3.setChecked(false);

                break;
            case 2:
                bt_answer2.setChecked(true);

                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer3.setChecked(false);

                break;
            case 3:
                bt_answer3.setChecked(true);

                bt_answer0.setChecked(false);
                bt_answer1.setChecked(false);
                bt_answer2.setChecked(false);
                break;
        }

    }

    /**
     * Returns true only when all four answers are non-empty after trimming. An answer of only
     * spaces trims to "" and makes the result false.
     */
    public boolean getRespuesta() {
        String answer0 = txt_answer0.getText().toString().trim();
        String answer1 = txt_answer1.getText().toString().trim();
        String answer2 = txt_answer2.getText().toString().trim();
        String answer3 = txt_answer3.getText().toString().trim();

        if (answer0.length()>0) {
            if (answer1.length()>0) {
                if (answer2.length()>0) {
                    if (answer3.length()>0) return true;
                    else return false;
                } else return false;
            } else return false;
        } else return false;



    }

    /**
     * Compares all six pairs of the four trimmed answers and returns true if any pair matches,
     * which the save handler treats as a failure. The match is exact and case-sensitive, so
     * "Paris" and "paris" both pass.
     */
    public boolean revisarRespuestas()
    {
        String answer0 = txt_answer0.getText().toString().trim();
        String answer1 = txt_answer1.getText().toString().trim();
        String answer2 = txt_answer2.getText().toString().trim();
        String answer3 = txt_answer3.getText().toString().trim();
        List<String> strings = new ArrayList<String>();
        strings.add(answer0);
        strings.add(answer1);
        strings.add(answer2);
        strings.add(answer3);

        boolean sameText = isSameText(strings.get(0), strings.get(1))//0-1
                || isSameText(strings.get(0), strings.get(2))//0-2
                || isSameText(strings.get(0), strings.get(3))//0-3
                || isSameText(strings.get(1), strings.get(2))//1-2
                || isSameText(strings.get(1), strings.get(3))//1-3
                || isSameText(strings.get(2), strings.get(3));//2-3

        return sameText;
    }

    /**
     * String.equals with no case folding. The callers here always pass strings from toString(), so
     * text1 is never null.
     */
    public boolean isSameText(String text1, String text2)
    {
        boolean equals = text1.equals(text2);
        return equals;
    }

    /**
     * When denied, the permission is requested and false
     * is returned, so the user has to tap again after granting. The request result goes to the
     * activity, not to this fragment.
     */
    public boolean checkPermission(String permission,int code) {
        // The permission is checked and requested against the getAddQuestion() activity, not
        // against this fragment.
        if ((ContextCompat.checkSelfPermission(Manager.getManager().getAddQuestion(),permission)== PackageManager.PERMISSION_DENIED)) {
            ActivityCompat.requestPermissions(Manager.getManager().getAddQuestion(), new String[]{permission},code);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Because && short-circuits, write access is checked only once read access is granted. With
     * both denied, tap one requests read, tap two requests write, and tap three proceeds.
     */
    public boolean revisarPermisos()
    {
        if( checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,READ_EXTERNAL_STORAGE) &&
                checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,WRITE_EXTERNAL_STORAGE) ) {
            return true;
        }else

            return false;
    }




    /**
     * Results are matched by request code. A result other than RESULT_OK, such as a cancel, leaves
     * the previous picture and both flags as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1777) {
            try {
                if (resultCode == RESULT_OK) {
                    img_foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // getBitmap loads the full-resolution picture into image_final, while
                    // setImageURI loads the preview separately from the same URI. Scaling happens
                    // later, at save time.
                    image_final =
                            MediaStore.Images.Media.getBitmap(Questionizer.app.getContentResolver(), data.getData());
                    img_foto.setImageURI(data.getData());

                    foto = true;
                    // editing becomes false so the new picture is scaled when the question is
                    // saved.
                    editing = false;
                }
            } catch (Exception e) {
                Manager.getManager().getAddQuestion().Mensaje(e.toString());
            }
        }
        else
        if (requestCode == 1888) {
            if (resultCode == RESULT_OK) {
                try {
                    // Reads back the file the camera wrote to. The file URI is used only by this
                    // app's own content resolver.
                    image_final =
                            MediaStore.Images.Media.getBitmap(Questionizer.app.getContentResolver(), Uri.fromFile(new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null).getAbsolutePath(), "temp/foto.jpg")));
                    img_foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    img_foto.setImageBitmap(image_final);
                    foto = true;
                    editing = false;
                } catch (Exception e) {
                    Manager.getManager().getAddQuestion().Mensaje(e.toString());
                }
            }
        }
    }

    /**
     * Returns the picture as Base64 JPEG text. An unchanged stored picture is encoded at quality
     * 100 with no resize. A new one is scaled to fit 1280x720 with its aspect ratio kept, then
     * encoded at quality 80. Any exception returns null.
     */
    public String getResizedBitmap()
    {
        try {
            float width_final=1280;
            float height_final=720;
            if(editing)
            {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image_final.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // Base64.DEFAULT adds line breaks to long output, and the Base64.DEFAULT decode in
                // onCreateView reads them back without trouble.
                return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            }
            else {
                int width = image_final.getWidth();
                int height = image_final.getHeight();
                float ratioWidth = width_final / width;
                float ratioHeight = height_final / height;
                // Keep the smaller ratio so the image fits within 1280x720
                float ratio = (ratioWidth > ratioHeight) ? ratioHeight : ratioWidth;
                Matrix matrix = new Matrix();
                matrix.postScale(ratio, ratio);
                // The filter flag set to true asks for smooth sampling while scaling. The output
                // size is the source size times the ratio.
                Bitmap resizedBitmap = Bitmap.createBitmap(image_final, 0, 0, width, height, matrix, true);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] byteArrayImage = baos.toByteArray();
                return Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            }
        }catch(Exception e){return null;}
    }



    // These matrices will be used to move and zoom image
    private Matrix matrix = new Matrix();
    /**
     * A snapshot taken when a gesture starts. Each move rebuilds matrix from this snapshot, so
     * offsets and scale factors never pile up between events.
     */
    private Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    /**
     * The current gesture state: a drag starts with one finger, a zoom with a second finger, and
     * any lifted finger ends it.
     */
    private int mode = NONE;

    // Remember some things for zooming
    private PointF start = new PointF();
    private PointF mid = new PointF();
    /**
     * The finger distance when the pinch began. Every zoom scale is divided by it.
     */
    private float oldDist = 1f;


    private static final float MIN_ZOOM = 1f, MAX_ZOOM = 1;
    /**
     * true until the first touch fits the picture into the view. matrix and first are fragment
     * fields, so the zoom state of one viewer dialog carries into the next one opened.
     */
    private boolean first=true;


    /**
     * Builds a themed dialog with a title, the full picture and one accept button. It is not
     * cancelable, so only that button closes it. Nothing happens if getAddQuestion() returns null.
     */
    public void showBigImage() {

        if (Manager.getManager().getAddQuestion() != null) {
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(Manager.getManager().getAddQuestion(), R.style.alert_dialog);
            TextView title = new TextView(Manager.getManager().getAddQuestion());
            title.setText(Manager.getManager().getMainActivity().getResources().getString(R.string.pictures_viewer));
           if(Manager.getManager().getTema().isDark_mode())
                title.setBackgroundColor(Manager.getManager().getTema().getSecundario());
            else
            title.setBackgroundColor(Manager.getManager().getTema().getPrincipal());

            title.setPadding(10, 10, 10, 10);
            title.setGravity(Gravity.CENTER);
            title.setTextColor(Manager.getManager().getTema().getTexto());
            title.setTextSize(20);
            builder.setCustomTitle(title);
            builder.setCancelable(false);

            LayoutInflater inflater = LayoutInflater.from(Manager.getManager().getAddQuestion());
            View item_option = inflater.inflate(R.layout.popup_show_image, null);

            ImageView item = item_option.findViewById(R.id.img_item);
            item.setImageBitmap(image_final);
            Button bt = item_option.findViewById(R.id.bt_accept);
            if(Manager.getManager().getTema().isDark_mode())
            {
                item_option.setBackgroundColor(Manager.getManager().getTema().getSecundario());
                Drawable background;
                background = (Drawable) bt.getBackground().mutate();
                background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getPrincipal(), PorterDuff.Mode.SRC));
                bt.setTextColor(Manager.getManager().getTema().getBotones());
            }
            else
            {
                item_option.setBackgroundColor(Color.WHITE);
                Drawable background;
                background = (Drawable) bt.getBackground().mutate();
                background.setColorFilter(new PorterDuffColorFilter(Manager.getManager().getTema().getBotones(), PorterDuff.Mode.SRC));
                bt.setTextColor(Manager.getManager().getTema().getTexto());
            }
            builder.setView(item_option);
            final AlertDialog alertDialog = builder.create();
            // The entry and exit animation comes from the same style resource as the dialog theme.
            alertDialog.getWindow().getAttributes().windowAnimations = R.style.alert_dialog;
            alertDialog.show();

            // alertDialog is final, so this listener can close the dialog that was already shown
            // above.
            bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.cancel();
                }
            });


            item.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // The MATRIX scale type is needed before setImageMatrix has any effect.
                    // Setting it on the first touch leaves the default display until the user
                    // touches the picture.
                    item.setScaleType(ImageView.ScaleType.MATRIX);
                    if(first)
                    {
                        // On the first touch, the drawable is fitted and centered in the view's
                        // measured size. The dialog is already showing, so those sizes are known.
                        RectF drawableRect = new RectF(0, 0, item.getDrawable().getIntrinsicWidth(), item.getDrawable().getIntrinsicHeight());
                        RectF viewRect = new RectF(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
                        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);
                        first=false;
                    }
                    // ACTION_MASK removes the pointer index bits, so a second finger going down or
                    // up matches POINTER_DOWN and POINTER_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            savedMatrix.set(matrix);
                            start.set(event.getX(), event.getY());
                            mode = DRAG;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            oldDist = spacing(event);

                            // Under 5 pixels of spacing the pinch does not start, which avoids
                            // huge scale factors from dividing by a tiny distance.
                            if (oldDist > 5f) {
                                savedMatrix.set(matrix);
                                midPoint(mid, event);
                                mode = ZOOM;
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_POINTER_UP:
                            mode = NONE;
                            break;
                        case MotionEvent.ACTION_MOVE:

                            if (mode == DRAG) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(event.getX() - start.x, event.getY() - start.y); // create the transformation in the matrix of points

                            }
                            else if (mode == ZOOM) { // pinch zooming
                                float newDist = spacing(event);
                                if (newDist > 5f) {
                                    matrix.set(savedMatrix);
                                    // For example, a pinch that starts 100 pixels apart and moves
                                    // to 150 gives a scale of 1.5 around the midpoint saved when
                                    // it began.
                                    float scale = (newDist / oldDist); // scaling factor relative to the initial finger distance

                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }
                            }

                            // The matrix is applied on every move event. In the NONE state it has
                            // not changed, so the picture stays still.
                            item.setImageMatrix(matrix);

                            break;
                    }

                    // Returning true keeps the later move and up events of the gesture coming to
                    // this listener.
                    return true;
                }
            });
        }

    }

    // Determine the space between the first two fingers
    private float spacing(MotionEvent event) {
        // Uses pointers 0 and 1. It is called only when a second finger goes down or during a zoom
        // move, so two pointers exist. Offsets of 3 and 4 give a spacing of 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // Calculate the mid point of the first two fingers
    private void midPoint(PointF point, MotionEvent event) {
        // Averages the two finger positions. For example, fingers at x 100 and x 300 give a
        // midpoint at x 200.
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


}
