/*
 * Saves exams as UTF-8 text files in the app's external files folder and reads them back, and
 * imports exams found on shared storage. Each record is one line: a numeric code, then fields
 * joined by "*+". replaceEnter turns line breaks into "<br />" so every record stays on one line,
 * and replaceToEnter restores them. loadExamenes and loadExamenInitialData build summaries holding
 * settings and a question count, while loadExamen rebuilds the categories and question objects.
 * With background set, loadExams first starts one scanning thread per folder, which unzips
 * "_examen.zip" archives and converts "_questionizer.txt" files. It waits for all of them through
 * the shared thread list and then lists the saved exams into the Manager.
 */
package com.renravex.questionizer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import com.renravex.questionizer.objetos.Asocie;
import com.renravex.questionizer.objetos.Audio;
import com.renravex.questionizer.objetos.Categoria;
import com.renravex.questionizer.objetos.Examen;
import com.renravex.questionizer.objetos.List_TempQuestions;
import com.renravex.questionizer.objetos.MultipleChoice;
import com.renravex.questionizer.objetos.Order;
import com.renravex.questionizer.objetos.Question;
import com.renravex.questionizer.objetos.SingleChoiceImage;
import com.renravex.questionizer.objetos.SingleChoiceSimple;
import com.renravex.questionizer.objetos.TempQuestion;
import com.renravex.questionizer.objetos.TrueFalse;
import com.renravex.questionizer.objetos.UniqueSelection;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SaveLoadExams {

    /**
     * Starts as the main activity and is replaced by every loadExams call. loadExamenes,
     * loadExamenInitialData, loadExamen and unzip use it to find the files folder, whereas the two
     * save methods go through Questionizer.app.
     */
    private Context context = Manager.getManager().getMainActivity();
    /**
     * Holds every thread started by a background load, including one for each subfolder found. The
     * waiting loop in loadExams reads it under its own lock, and Load adds to it under the same
     * lock. Entries are never removed.
     */
    private ArrayList<Thread> lista = new ArrayList<>();
    /**
     * generateKey hashes the first string with SHA-256 to make the cipher key. The other three
     * name the cipher algorithm, the digest and the charset used for the key bytes.
     */
    private String QUESTIONIZER_TOUCH = "KEY_PLACEHOLDER",
            ALGORITM = "AES",
            TYPE = "SHA-256",
            TYPE_UTF = "UTF-8";

    /**
     * Encrypts with the derived key, then Base64-encodes the result. Android's DEFAULT flag wraps
     * the output with line breaks, so replaceEnter turns them into "<br />" to keep the result on
     * one line. Any failure gives null, including a null key from generateKey, which makes init
     * throw.
     */
    private String encriptar(String msg) {
        try {
            SecretKeySpec llave = generateKey();
            Cipher cipher = Cipher.getInstance(ALGORITM);
            cipher.init(Cipher.ENCRYPT_MODE, llave);
            byte[] encriptado = cipher.doFinal(msg.getBytes());
            String res = Base64.encodeToString(encriptado, Base64.DEFAULT);
            return replaceEnter (res);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encriptar: it restores the line breaks, Base64-decodes and decrypts. Bad Base64, a
     * wrong key or bad padding throws inside the try and gives null. Both directions turn text to
     * bytes with the platform default charset.
     */
    private String desencriptar(String msg) {
        try {
            SecretKeySpec llave = generateKey();
            Cipher cipher = Cipher.getInstance(ALGORITM);
            cipher.init(Cipher.DECRYPT_MODE, llave);
            byte[] dec = cipher.doFinal(Base64.decode(replaceToEnter (msg), Base64.DEFAULT));
            return new String(dec);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * SHA-256 always yields 32 bytes, so the key is 256 bits long whatever the length of the
     * source string. Returns null if the digest or charset is unavailable.
     */
    private SecretKeySpec generateKey() {
        try {
            MessageDigest sha = MessageDigest.getInstance(TYPE);
            byte[] key = QUESTIONIZER_TOUCH.getBytes(TYPE_UTF);
            key =  sha.digest (key);
            SecretKeySpec seckey = new SecretKeySpec(key, ALGORITM);
            return seckey;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inverse of replaceEnter. Every "<br />" becomes "\n", including one the user typed as text.
     * A "\r\n" written out also comes back as a bare "\n". For example, "a\r\nb" is saved as "a<br
     * />b" and read back as "a\nb".
     */
    public String replaceToEnter (String txt) {
        return txt.replaceAll ("<br />", "\n");
    }

    /**
     * The order of the replacements matters. "\r\n" is replaced first so that a Windows line break
     * becomes one tag. If "\r" went first, "x\r\ny" would become "x<br /><br />y" instead of "x<br
     * />y". A null txt throws NullPointerException, which the writers below catch and answer with
     * "Error".
     */
    public String replaceEnter (String txt) {
        return txt
                .replaceAll ("\\r\\n", "<br />")
                .replaceAll ("\\r", "<br />")
                .replaceAll ("\\n", "<br />");
    }

    // Each line of the file is "<code>*+<field>*+<field>..."
    public void saveExamen (Examen examen, boolean saveHistory) {
        // Writes category records, then question records, then ownership and settings records. The
        // order of codes 0 and 1 is required, because loadExamen attaches each code 1 line to the
        // category read last.
        try {
            // Manager records a history entry before the file is written, so it happens even if
            // the write then fails.
            if (saveHistory) {
                Manager.getManager().saveHistoryExamen(examen);
            }
            // The file name is the exam name plus "_examen.txt", and the loaders strip that suffix
            // to recover the name. FileOutputStream without append truncates, so this overwrites
            // the previous save of an exam with the same name.
            File file = new File(Questionizer.app.getApplicationContext()
                    .getExternalFilesDir(null)
                    .getAbsolutePath(), examen.getNombre() + "_examen.txt");
            try (OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            // Each category gives one code 0 line, followed by one code 1 line for each of its
            // entries. The entry's position in that run is the index that code 2 questions refer
            // to.
            for (Categoria categoria : examen.getListaCategorias()) {
                try {
                    // A null or failing name still writes a code 0 record with "Error". Later code
                    // 1 lines then land on that category, and the indices of the following
                    // categories do not shift.
                    fout.write("0*+" + replaceEnter(categoria.getNombre()) + "\n");
                } catch (Exception e) {
                    fout.write("0*+" + "Error" + "\n");
                }
                for (String regla : categoria.getLista()) {
                    try {
                        fout.write("1*+" + replaceEnter(regla) + "\n");
                    } catch (Exception e) {
                        fout.write("1*+" + "Error" + "\n");
                    }
                }
            }
            // The question type maps to a record code as follows: 0 to 2, 1 to 4, 2 to 6, 3 to 7,
            // 4 to 8, 5 to 9, 6 to 10 and 7 to 11. A type outside 0 to 7 writes nothing, so that
            // question is absent from the file.
            for (Question question : examen.getListaPreguntas()) {
                switch (question.getType()) {
                    case 0:
                        try {
                            // Only the question text is escaped here. The category and answer are
                            // written as numbers: the category's index in the list written above
                            // and the answer's position within it.
                            fout.write("2*+" + replaceEnter(((UniqueSelection) question).getQuestion()) + "*+" + ((UniqueSelection) question).getCategory () + "*+" + ((UniqueSelection) question).getAnswer () + "\n");
                        }catch (Exception e) {
                            fout.write("2*+" + "Error" + "*+" + ((UniqueSelection) question).getCategory () + "*+" + ((UniqueSelection) question).getAnswer () + "\n");
                        }
                        break;
                    case 1:
                        try {
                            // The middle field is always "1". loadExamen skips parts[2] and reads
                            // the truth value from parts[3].
                            fout.write("4*+" + replaceEnter(question.getQuestion ()) + "*+" + "1" + "*+" + ((TrueFalse) question).isCorrect () + "\n");
                        }catch (Exception e) {
                            fout.write("4*+" + "Error" + "*+" + "1" + "*+" + ((TrueFalse) question).isCorrect () + "\n");
                        }
                        break;
                    case 2:
                        try {
                            // The fallbacks run in two steps. If the first write throws, the
                            // question text is replaced by "Error". If that also fails, every
                            // field becomes "Error", so a record with the right field count is
                            // still written.
                            fout.write("6*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((MultipleChoice) question).getAnswersString()) + "*+" + replaceEnter(((MultipleChoice) question).getCorrectsString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("6*+" + "Error" + "*+" + replaceEnter(((MultipleChoice) question).getAnswersString()) + "*+" + replaceEnter(((MultipleChoice) question).getCorrectsString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("6*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 3:
                        try {
                            // Options come before answers, the order in which loadExamen passes
                            // them to the Asocie constructor.
                            fout.write("7*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Asocie) question).getOptionsString()) + "*+" + replaceEnter(((Asocie) question).getAnswersString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("7*+" + "Error" + "*+" + replaceEnter(((Asocie) question).getOptionsString()) + "*+" + replaceEnter(((Asocie) question).getAnswersString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("7*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 4:
                        try {
                            // Order records have only two fields: the question and the escaped
                            // answers string.
                            fout.write("8*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Order) question).getAnswersString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("8*+" + "Error" + "*+" + replaceEnter(((Order) question).getAnswersString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("8*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 5:
                        try {
                            // The image reference and the answer index are written without
                            // escaping. loadExamen reads them back raw, as parts[3] and an int
                            // from parts[4].
                            fout.write("9*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((SingleChoiceImage) question).getAnswersString()) + "*+" + ((SingleChoiceImage) question).getImage() + "*+" + ((SingleChoiceImage) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("9*+" + "Error" + "*+" + replaceEnter(((SingleChoiceImage) question).getAnswersString()) + "*+" + ((SingleChoiceImage) question).getImage() + "*+" + ((SingleChoiceImage) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("9*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 6:
                        try {
                            // Same layout as code 9, with the audio reference in the third field.
                            fout.write("10*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Audio) question).getAnswersString()) + "*+" + ((Audio) question).getAudio() + "*+" + ((Audio) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("10*+" + "Error" + "*+" + replaceEnter(((Audio) question).getAnswersString()) + "*+" + ((Audio) question).getAudio() + "*+" + ((Audio) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("10*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 7:
                        try {
                            // The last fallback writes four "Error" fields while the normal record
                            // has three. Reading it back fails at Integer.parseInt of parts[3].
                            fout.write("11*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((SingleChoiceSimple) question).getAnswersString()) + "*+" + ((SingleChoiceSimple) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("11*+" + "Error" + "*+" + replaceEnter(((SingleChoiceSimple) question).getAnswersString()) + "*+" + ((SingleChoiceSimple) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("11*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                }
            }
            // An exam with a user writes code 30 (the question count, only when nonzero) and code
            // 3 holding the user, password, id, edit and enable fields. The loaders read enable
            // from parts[5] but never parts[4]; they work out edit again from the signed-in user
            // instead.
            if (examen.getUser () != null) {
                if (examen.getQuestions () != 0) {
                    fout.write("30*+" + examen.getQuestions()+"\n");
                }
                try {
                    fout.write("3*+" + examen.getUser() + "*+" + examen.getContrasena() + "*+" + examen.getId() + "*+" + examen.isEdit() + "*+" + examen.isEnable() + "\n");
                } catch (Exception e) {}
            }
            // An exam with no user but with an id writes only code 5 for the id. The two branches
            // exclude each other, so at most one of codes 3 and 5 appears.
            if (examen.getUser () == null && examen.getId() != null) {
                if (examen.getQuestions () != 0) {
                    fout.write("30*+" + examen.getQuestions()+"\n");
                }
                try {
                    fout.write("5*+" + examen.getId() + "\n");
                } catch (Exception e) {}
            }
            // Each setting has its own try, so a failing getter loses only its own line and the
            // later settings are still written.
            try {
                fout.write("31*+" + examen.getVersion() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("32*+" + examen.isShow_answers() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("33*+" + examen.isRandom_questions() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("34*+" + examen.isRandom_answers() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("35*+" + examen.getUser_uid() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("36*+" + examen.getRealized() + "\n");
            } catch (Exception e) {}
            // An exception anywhere outside the inner tries drops to the empty outer catch. Lines
            // written before it stay in the file, and the method returns normally.
            fout.flush();
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Writes the same category and question records as saveExamen, but skips the history entry and
     * codes 3, 5, 30, 31 and 35. The copy therefore carries no owner, id, count or version.
     */
    public void saveExamenCopy (Examen examen) {
        try {
            // There is no underscore before "copy", but the name still ends in "_examen.txt". An
            // exam named "Math" is saved as "Mathcopy_examen.txt", and the listing then loads it
            // as "Mathcopy".
            File file = new File(Questionizer.app.getApplicationContext().getExternalFilesDir(null)
                    .getAbsolutePath(), examen.getNombre()+"copy_examen.txt");
            try (OutputStreamWriter fout = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {

            for (Categoria categoria : examen.getListaCategorias()) {
                try {
                    fout.write("0*+" + replaceEnter(categoria.getNombre()) + "\n");
                } catch (Exception e) {
                    fout.write("0*+" + "Error" + "\n");
                }
                for (String regla : categoria.getLista()) {
                    try {
                        fout.write("1*+" + replaceEnter(regla) + "\n");
                    } catch (Exception e) {
                        fout.write("1*+" + "Error" + "\n");
                    }
                }
            }

            for (Question question : examen.getListaPreguntas()) {
                switch (question.getType()) {
                    case 0:
                        try {
                            fout.write("2*+" + replaceEnter(((UniqueSelection) question).getQuestion()) + "*+" + ((UniqueSelection) question).getCategory () + "*+" + ((UniqueSelection) question).getAnswer () + "\n");
                        }catch (Exception e) {
                            fout.write("2*+" + "Error" + "*+" + ((UniqueSelection) question).getCategory () + "*+" + ((UniqueSelection) question).getAnswer () + "\n");
                        }
                        break;
                    case 1:
                        try {
                            fout.write("4*+" + replaceEnter(question.getQuestion ()) + "*+" + "1" + "*+" + ((TrueFalse) question).isCorrect () + "\n");
                        }catch (Exception e) {
                            fout.write("4*+" + "Error" + "*+" + "1" + "*+" + ((TrueFalse) question).isCorrect () + "\n");
                        }
                        break;
                    case 2:
                        try {
                            fout.write("6*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((MultipleChoice) question).getAnswersString()) + "*+" + replaceEnter(((MultipleChoice) question).getCorrectsString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("6*+" + "Error" + "*+" + replaceEnter(((MultipleChoice) question).getAnswersString()) + "*+" + replaceEnter(((MultipleChoice) question).getCorrectsString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("6*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 3:
                        try {
                            fout.write("7*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Asocie) question).getOptionsString()) + "*+" + replaceEnter(((Asocie) question).getAnswersString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("7*+" + "Error" + "*+" + replaceEnter(((Asocie) question).getOptionsString()) + "*+" + replaceEnter(((Asocie) question).getAnswersString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("7*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 4:
                        try {
                            fout.write("8*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Order) question).getAnswersString()) + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("8*+" + "Error" + "*+" + replaceEnter(((Order) question).getAnswersString()) + "\n");
                            } catch (Exception e1) {
                                fout.write("8*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 5:
                        try {
                            fout.write("9*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((SingleChoiceImage) question).getAnswersString()) + "*+" + ((SingleChoiceImage) question).getImage() + "*+" + ((SingleChoiceImage) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("9*+" + "Error" + "*+" + replaceEnter(((SingleChoiceImage) question).getAnswersString()) + "*+" + ((SingleChoiceImage) question).getImage() + "*+" + ((SingleChoiceImage) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("9*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 6:
                        try {
                            fout.write("10*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((Audio) question).getAnswersString()) + "*+" + ((Audio) question).getAudio() + "*+" + ((Audio) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("10*+" + "Error" + "*+" + replaceEnter(((Audio) question).getAnswersString()) + "*+" + ((Audio) question).getAudio() + "*+" + ((Audio) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("10*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                    case 7:
                        try {
                            fout.write("11*+" + replaceEnter(question.getQuestion ()) + "*+" + replaceEnter(((SingleChoiceSimple) question).getAnswersString()) + "*+" + ((SingleChoiceSimple) question).getAnswer() + "\n");
                        }catch (Exception e) {
                            try {
                                fout.write("11*+" + "Error" + "*+" + replaceEnter(((SingleChoiceSimple) question).getAnswersString()) + "*+" + ((SingleChoiceSimple) question).getAnswer() + "\n");
                            } catch (Exception e1) {
                                fout.write("11*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "*+" + "Error" + "\n");
                            }
                        }
                        break;
                }
            }
            try {
                fout.write("32*+" + examen.isShow_answers() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("33*+" + examen.isRandom_questions() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("34*+" + examen.isRandom_answers() + "\n");
            } catch (Exception e) {}
            try {
                fout.write("36*+" + examen.getRealized() + "\n");
            } catch (Exception e) {}
            fout.flush();
            }
        } catch (Exception ignored) {
        }
        // Reloads the list on this thread and refreshes the screen, even if the write above
        // failed. addExam skips names already listed, so only a new copy shows up.
        new SaveLoadExams().loadExams(false, Manager.getManager().getMainActivity());
        Manager.getManager().getMainActivity().updateFragment();
    }

    /**
     * Stores context for all later file lookups. With background false, only the already saved
     * files are listed, on the calling thread. With true, a separate thread first scans storage
     * and then lists them.
     */
    public void loadExams (Boolean background, Context context) {
        this.context = context;
        if (!background) {
            loadExamenes();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // These two threads are added to lista before start. Only the polling thread
                    // below reads the list, and it does so only after this point, so no lock is
                    // taken here.
                    Thread load1 = new Thread(new Load("/storage/"));
                    lista.add(load1);
                    Thread load2 = new Thread(new Load("/storage/emulated/0/"));
                    lista.add(load2);
                    load1.start();
                    load2.start();
                    // Wait until every scanning thread has finished
                    boolean run = true;
                    // Polls every 150 ms until no thread in lista is alive. Load adds each child
                    // thread under the same lock before starting it, and before its parent
                    // finishes, so the loop cannot see all threads dead while a subfolder is still
                    // waiting to be scanned.
                    while (run) {
                        try {
                            Thread.sleep(150);
                        } catch (Exception e) {}
                        run = false;
                        synchronized (lista) {
                            for (int i=0; i<lista.size(); i++) {
                                if (lista.get(i) != null && lista.get(i).isAlive()) {
                                    run = true;
                                }
                            }
                        }
                    }
                    // Runs only after every scan ends, so archives extracted and questionizer
                    // files converted by the scan are included in the listing.
                    loadExamenes();
                }
            }).start();
        }

    }

    /**
     * Builds a lightweight Examen for each "_examen.txt" file, holding settings, ownership and a
     * question count, and adds it through addExam. Category records (codes 0 and 1) are ignored.
     * If listFiles returns null, the loop throws into the outer catch and the screen is not
     * refreshed.
     */
    private void loadExamenes () {
        try {
            File f = new File(context
                    .getApplicationContext()
                    .getExternalFilesDir(null)
                    .getAbsolutePath());
            File file[] = f.listFiles();
            for (int i=0; i < file.length; i++) {
                if (file[i].getName().endsWith("_examen.txt")) {
                    try {
                        // The name is the file name minus its suffix. "Bio_examen.txt" gives
                        // "Bio".
                        Examen aux = new Examen(file[i].getName().replace("_examen.txt", ""), true, true, false);
                        try (BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(file[i]), StandardCharsets.UTF_8))) {
                        String linea;
                        while ((linea = fin.readLine()) != null) {
                            // Without a limit, split drops trailing empty fields. A line "30*+"
                            // gives just ["30"], and parts[1] then throws, which abandons this
                            // file in the catch below so the exam is never added.
                            String[] parts = linea.split("\\*\\+");
                            // A line that does not start with an integer throws
                            // NumberFormatException and also abandons the whole file.
                            int flag = Integer.parseInt(parts[0]);
                            switch (flag) {
                                case 5:
                                    aux.setId(parts[1]);
                                    break;
                                case 3:
                                    aux.setUser(parts[1]);
                                    aux.setContrasena(parts[2]);
                                    aux.setId(parts[3]);
                                    // When someone is signed in, edit is true only if the stored
                                    // user equals their email. If no one is signed in, edit keeps
                                    // the value from the constructor.
                                    if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                        aux.setEdit(parts[1].equals (Questionizer.app.getmAuth().getCurrentUser ().getEmail ()));
                                    aux.setEnable(Boolean.parseBoolean (parts[5]));
                                    break;
                                case 30:
                                    aux.setQuestions(Integer.parseInt(parts[1]));
                                    break;
                                case 31:
                                    aux.setVersion(Integer.parseInt(parts[1]));
                                    break;
                                case 33:
                                    aux.setRandom_questions(Boolean.parseBoolean(parts[1]));
                                    break;
                                case 34:
                                    aux.setRandom_answers(Boolean.parseBoolean(parts[1]));
                                    break;
                                case 35:
                                    // saveExamen writes code 35 after code 3, so with a user
                                    // signed in this uid comparison replaces the email result from
                                    // code 3.
                                    aux.setUser_uid(parts[1]);
                                    if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                        aux.setEdit(Questionizer.app.getmAuth().getCurrentUser ().getUid ().equals (parts[1]));
                                    break;
                                case 36:
                                    aux.setRealized(Integer.parseInt(parts[1]));
                                    break;
                                case 32:
                                    aux.setShow_answers(Boolean.parseBoolean(parts[1]));
                                    break;
                                case 2:
                                case 4:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                    // Each question record adds one to the count without being
                                    // parsed, so malformed question records still count.
                                    aux.addPreguntaInt();
                                    break;
                            }
                        }
                        }
                        // Reached only if the whole file was read without an exception.
                        addExam(aux);
                    } catch (Exception e) {
                    }
                }
            }
            // Guards against the activity being gone. loadExams can run this method on a
            // background thread.
            if (Manager.getManager().getMainActivity () != null) {
                Manager.getManager().getMainActivity().updateFragment();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads one exam's summary the same way as loadExamenes. Here the catch sits outside the read
     * loop, so a bad line stops reading but the fields set up to that point are kept. A missing
     * file returns an Examen holding only the constructor values.
     */
    public Examen loadExamenInitialData (String name) {
        Examen aux = new Examen(name, true, true, false);
        File file = new File(context
                .getApplicationContext()
                .getExternalFilesDir(null)
                .getAbsolutePath(), name + "_examen.txt");
        if (file.exists()) {
            try {
                try (BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String linea;
                while ((linea = fin.readLine()) != null) {
                    String[] parts = linea.split("\\*\\+");
                    int flag = Integer.parseInt(parts[0]);
                    switch (flag) {
                        case 5:
                            aux.setId(parts[1]);
                            break;
                        case 3:
                            aux.setUser(parts[1]);
                            aux.setContrasena(parts[2]);
                            aux.setId(parts[3]);
                            if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                aux.setEdit(parts[1].equals (Questionizer.app.getmAuth().getCurrentUser ().getEmail ()));
                            aux.setEnable(Boolean.parseBoolean (parts[5]));
                            break;
                        case 30:
                            aux.setQuestions(Integer.parseInt(parts[1]));
                            break;
                        case 31:
                            aux.setVersion(Integer.parseInt(parts[1]));
                            break;
                        case 33:
                            aux.setRandom_questions(Boolean.parseBoolean(parts[1]));
                            break;
                        case 34:
                            aux.setRandom_answers(Boolean.parseBoolean(parts[1]));
                            break;
                        case 35:
                            aux.setUser_uid(parts[1]);
                            if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                aux.setEdit(Questionizer.app.getmAuth().getCurrentUser ().getUid ().equals (parts[1]));
                            break;
                        case 36:
                            aux.setRealized(Integer.parseInt(parts[1]));
                            break;
                        case 32:
                            aux.setShow_answers(Boolean.parseBoolean(parts[1]));
                            break;
                        case 2:
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                            aux.addPreguntaInt();
                            break;
                    }
                }
                }
            } catch (Exception e) {}
        }
        return aux;
    }

    /**
     * Rebuilds the complete exam: categories, entries and question objects. Codes 30 and 31 have
     * no case here, so the question count and version keep their constructor values.
     */
    public Examen loadExamen (String name) {
        Examen aux = new Examen(name, true, true, false);
        File file = new File(context
                .getApplicationContext()
                .getExternalFilesDir(null)
                .getAbsolutePath(), name + "_examen.txt");
        if (file.exists()) {
            try {
                try (BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
                String linea;
                while ((linea = fin.readLine()) != null) {
                    // The -1 limit keeps trailing empty fields. "8*+Q*+" gives ["8", "Q", ""], so
                    // an empty last field still reaches its constructor as "".
                    String[] parts = linea.split("\\*\\+", -1);
                    int flag = Integer.parseInt(parts[0]);
                    switch (flag) {
                        case 0:
                            // Categories are appended in file order, so their indices match the
                            // category numbers that code 2 records store.
                            aux.addCategoria(new Categoria (replaceToEnter (parts [1])));
                            break;
                        case 1:
                            // Appends to the category read last. A code 1 line before any code 0
                            // line asks for index -1, which throws and stops the read. The
                            // questions already read are kept, because aux is returned from
                            // outside the try.
                            aux.getCategory (aux.sizeCategorias ()-1).add (replaceToEnter (parts [1]));
                            break;
                        case 33:
                            aux.setRandom_questions(Boolean.parseBoolean(parts[1]));
                            break;
                        case 34:
                            aux.setRandom_answers(Boolean.parseBoolean(parts[1]));
                            break;
                        case 36:
                            aux.setRealized(Integer.parseInt(parts[1]));
                            break;
                        case 32:
                            aux.setShow_answers(Boolean.parseBoolean(parts[1]));
                            break;
                        case 2:
                            // A record whose numeric field holds "Error", written by a save
                            // fallback, throws here. Reading stops, and the later lines of the
                            // file are not loaded.
                            aux.addPregunta(new UniqueSelection (replaceToEnter (parts [1]), Integer.parseInt (parts [2]), Integer.parseInt (parts [3])));
                            break;
                        case 4:
                            // parts[2] is the constant "1" written by saveExamen and is skipped.
                            aux.addPregunta(new TrueFalse (replaceToEnter (parts [1]), Boolean.parseBoolean (parts [3])));
                            break;
                        case 6:
                            aux.addPregunta(new MultipleChoice (replaceToEnter (parts [1]), replaceToEnter (parts [2]), replaceToEnter (parts [3])));
                            break;
                        case 7:
                            aux.addPregunta(new Asocie (replaceToEnter (parts [1]), replaceToEnter (parts [2]), replaceToEnter (parts [3])));
                            break;
                        case 8:
                            aux.addPregunta(new Order (replaceToEnter (parts [1]), replaceToEnter (parts [2])));
                            break;
                        case 9:
                            // The image reference is used raw, just as it was written, while the
                            // text fields are unescaped.
                            aux.addPregunta(new SingleChoiceImage (replaceToEnter (parts [1]), replaceToEnter (parts [2]), parts [3], Integer.parseInt (parts [4])));
                            break;
                        case 10:
                            aux.addPregunta(new Audio (replaceToEnter (parts [1]), replaceToEnter (parts [2]), parts[3], Integer.parseInt (parts [4])));
                            break;
                        case 11:
                            aux.addPregunta(new SingleChoiceSimple (replaceToEnter (parts [1]), replaceToEnter (parts [2]), Integer.parseInt (parts [3])));
                            break;
                        case 5:
                            aux.setId(parts[1]);
                            break;
                        case 3:
                            // This record has its own try, so a short code 3 line does not end the
                            // read. The fields set before the missing index stay set.
                            try {
                                aux.setUser(parts[1]);
                                aux.setContrasena(parts[2]);
                                aux.setId(parts[3]);
                                if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                    aux.setEdit(parts[1].equals (Questionizer.app.getmAuth().getCurrentUser ().getEmail ()));
                                aux.setEnable(Boolean.parseBoolean (parts[5]));
                            } catch (Exception er) {}
                            break;
                        case 35:
                            aux.setUser_uid(parts[1]);
                            if (Questionizer.app.getmAuth().getCurrentUser () != null)
                                aux.setEdit(Questionizer.app.getmAuth().getCurrentUser ().getUid ().equals (parts[1]));
                            break;
                    }
                }
                }
            } catch (Exception e) {}
        }
        return aux;
    }

    /**
     * Copies out only the entries whose names end in "_examen.txt" and contain no "..". An exam
     * file that already exists is left unchanged rather than overwritten.
     */
    private void unzip (File archive) {
        try {
            FileInputStream fin;
            fin = new FileInputStream(archive.getPath());

            ZipInputStream zin;
            // The constructor that takes a charset requires API 24 (Android N), so earlier
            // versions use the single-argument one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                zin = new ZipInputStream(fin, StandardCharsets.UTF_8);
            } else {
                zin = new ZipInputStream(fin);
            }
            ZipEntry ze;
            try {
            while ((ze = zin.getNextEntry()) != null) {
                // Entries pointing outside the target folder are skipped
                if (ze.getName ().endsWith ("_examen.txt") && !ze.getName ().contains ("..")) {
                    if (!new File(context
                            .getApplicationContext()
                            .getExternalFilesDir(null)
                            .getAbsolutePath() + "/" + ze.getName()).exists()) {
                        try (FileOutputStream fout = new FileOutputStream(context
                                .getApplicationContext()
                                .getExternalFilesDir(null)
                                .getAbsolutePath() + "/" + ze.getName())) {
                        // Copies one byte at a time until read returns -1, which marks the end of
                        // the current entry, not of the archive.
                        for (int c = zin.read(); c != -1; c = zin.read()) {
                            fout.write(c);
                        }
                        zin.closeEntry();
                        }
                    }
                }
            }
            } finally {
                // The stream is closed even if an entry fails. The exception then skips the
                // deletion below.
                zin.close();
            }
            // The archive is deleted after a complete pass, even if it held no matching entries or
            // every entry already existed.
            if (archive.exists()) {
                archive.delete();
            }
        } catch (Exception e) {}
    }

    /**
     * Adds exam unless an exam with the same name is already listed. The first exam loaded under a
     * name stays, and later ones are dropped. The add is wrapped, so a failure there is silent.
     */
    private void addExam (Examen exam) {
        boolean add = true;
        for (Examen examen : Manager.getManager().getList_examNames ()) {
            if (examen.getNombre ().equals (exam.getNombre ())) {
                add = false;
            }
        }
        if (add) {
            try {
                Manager.getManager().getList_examNames ().add(exam);
            } catch (Exception e) {}
        }
    }

    /**
     * Converts a semicolon-separated question file into a saved exam. This replaces the Manager's
     * current exam, which addTempQuestion and saveExamen both work on, so those calls must come
     * after setExamenActual. "Bio_questionizer.txt" becomes the exam "Bio", saved as
     * "Bio_examen.txt".
     */
    public void loadQuestionizer (File file) {
        try {
            List_TempQuestions list_temp = new List_TempQuestions();
            try (BufferedReader fin = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String linea;
            while ((linea = fin.readLine()) != null) {
                TempQuestion temp = getTempQuestion(linea);
                if (temp != null) {
                    // Lines that getTempQuestion rejects (null) are dropped, and the other lines
                    // are still read.
                    list_temp.add(temp);
                }
            }
            }
            Manager.getManager().setExamenActual(new Examen(file.getName().replace("_questionizer.txt", ""), true, true, false));
            for (TempQuestion temp : list_temp.getLista()) {
                addTempQuestion(temp);
            }
            // saveExamen catches its own errors, so execution continues here and the source file
            // is deleted once this point is reached.
            saveExamen(Manager.getManager().getExamenActual(), false);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * One line of a questionizer txt, "question;answer;category[;wrong1;wrong2;wrong3]" split by ";".
     * Two fields take the category "categoryDefault"; fewer than two or more than six give null.
     */
    public TempQuestion getTempQuestion (String linea) {
        // split drops trailing empty fields, so "Q;A;" has two parts and gets "categoryDefault". A
        // semicolon inside the question or an answer shifts every later field.
        String[] parts = linea.split(";");
        if (parts.length == 3) {
            return new TempQuestion(parts[0], parts[1], parts[2], null, null, null);
        } else if (parts.length == 2) {
            return new TempQuestion(parts[0], parts[1], "categoryDefault", null, null, null);
        } else if (parts.length == 4) {
            return new TempQuestion(parts[0], parts[1], parts[2], parts[3], null, null);
        } else if (parts.length == 5) {
            return new TempQuestion(parts[0], parts[1], parts[2], parts[3], parts[4], null);
        } else if (parts.length == 6) {
            return new TempQuestion(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5]);
        }
        return null;
    }

    /**
     * Adds temp to the current exam: a UniqueSelection whose answer (and any wrong answers) go to
     * the category of that name, made if missing. A six-field line instead gives a
     * SingleChoiceSimple of the four answers with the 1-based correct index from its last field.
     */
    public void addTempQuestion (TempQuestion temp) {
        // A non-null third wrong answer marks a six-field line, which the else branch handles.
        if (temp.getAnswerFalse3() == null) {
            boolean cat = true;
            int num = 0;
            for (int i=0; i<Manager.getManager().getExamenActual().getListaCategorias().size(); i++) {
                // Category names are compared after trimming the incoming name, and the comparison
                // is case-sensitive. "Animals " and "Animals" match, but "animals" starts a new
                // category.
                if (Manager.getManager().getExamenActual().getListaCategorias().get(i).getNombre().equals(temp.getCategory().trim())) {
                    cat = false;
                    num = i;
                    break;
                }
            }
            if (cat) {
                Manager.getManager().getExamenActual().getListaCategorias().add(new Categoria(temp.getCategory().trim()));
                num = Manager.getManager().getExamenActual().getListaCategorias().size() - 1;
            }
            // The position returned by add becomes the answer index of the question. The wrong
            // answers are added after it, untrimmed, and the question does not record them; they
            // stay only as further entries of the category.
            int position = Manager.getManager().getExamenActual().getListaCategorias().get(num).add(temp.getAnswer().trim());
            Manager.getManager().getExamenActual().addPregunta(new UniqueSelection(temp.getQuestion().trim(), num, position));
            if (temp.getAnswerFalse1() != null) {
                Manager.getManager().getExamenActual().getListaCategorias().get(num).add(temp.getAnswerFalse1());
            }
            if (temp.getAnswerFalse2() != null) {
                Manager.getManager().getExamenActual().getListaCategorias().get(num).add(temp.getAnswerFalse2());
            }
            if (temp.getAnswerFalse3() != null) {
                Manager.getManager().getExamenActual().getListaCategorias().get(num).add(temp.getAnswerFalse3());
            }
        } else {
            try {
                // In a six-field line the third field acts as an option, not a category.
                // "Q;A;B;C;D;2" gives the options "A-/B-/C-/D" and the index 2 - 1 = 1, which
                // points at "B". A last field that is not a number throws, and that line is
                // dropped silently.
                String actualAns = temp.getAnswer().trim() + "-/" + temp.getCategory().trim() + "-/" + temp.getAnswerFalse1().trim() + "-/" + temp.getAnswerFalse2().trim();
                Manager.getManager().getExamenActual().addPregunta(new SingleChoiceSimple(temp.getQuestion().trim(), actualAns, Integer.parseInt(temp.getAnswerFalse3().trim()) - 1));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scans one folder and starts a new Load thread for each subfolder, so the whole tree is
     * covered with one thread per folder. Each matching archive is unzipped, and each questionizer
     * file is converted, on the scanning thread that found it.
     */
    private class Load implements Runnable {

        private String ruta;

        public Load (String ruta) {
            this.ruta = ruta;
        }

        @Override
        public void run() {
			
			try {
                // Parsing a plain path gives a Uri whose getPath returns that same path.
                Uri uri = Uri.parse(ruta);

                if (uri.getPath() != null) {
                    File f = new File(uri.getPath());
                    // listFiles returns null for a folder that cannot be read or for a path that
                    // is not a folder, so such paths are skipped.
                    if (f.listFiles() != null) {
                        for (File file : f.listFiles()) {
                            try {
                                if (!file.isDirectory()) {
                                    // Compares the last three characters ignoring case, but the
                                    // "_examen.zip" test below is case-sensitive. A name shorter
                                    // than three characters makes substring throw, which skips
                                    // only that file.
                                    if (file.getName().substring(file.getName().length() - 3).toLowerCase().equals("zip")) {
                                        if (file.getName().endsWith("_examen.zip")) {
                                            unzip(file);
                                        }
                                    } else {
                                        if (file.getName().endsWith("_questionizer.txt")) {
                                            loadQuestionizer(file);
                                        }
                                    }
                                } else {
                                    // Adding the thread to lista under the lock before starting it
                                    // is what the waiting loop in loadExams relies on.
                                    Thread ld = new Thread(new Load(file.getPath()));
                                    synchronized (lista) {
                                        lista.add(ld);
                                    }
                                    ld.start();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

            } catch (Exception ignored) {}
        }
    }
}
