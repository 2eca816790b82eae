package com.renravex.questionizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.renravex.questionizer.objetos.Examen;


import java.time.Duration;

/** Helpers for the authoring tests: Lottie controls act when their animation ends, so the clock is run on. */
public abstract class AuthoringBase extends AppTest {

    /** Lets the app's animations and posted work run for a while of app time. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The text of the message popup shown over screen; it is closed by its visible button. */
    static String message(Activity screen) {
        Dialog shown = dialog();
        Context owner = shown.getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame("the popup belongs to the screen in front", screen, owner);
        String text = ((TextView) shown.findViewById(R.id.lb_info)).getText().toString();
        View ok = shown.findViewById(R.id.bt_aceptar);
        click(ok.isShown() ? ok : shown.findViewById(R.id.bt_cancel));
        return text;
    }

    static String string(int id) {
        return Questionizer.app.getString(id);
    }

    /**
     * Starts the app signed in with a new account that the server's operator gave access: the flag
     * access_users/<uid>/enable is put in the database as the operator would, before the app reads it.
     */
    static Activity startAdmin(String email) {
        Task<AuthResult> account = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        waitFor(account::isComplete);
        Task<Void> access = FirebaseDatabase.getInstance().getReference("access_users")
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("enable").setValue(true);
        waitFor(access::isComplete);
        Activity main = next(launch());
        waitFor(Questionizer.app::isButtonAccess);
        return main;
    }

    /** The app screen that from started, brought up; requests to the system's permission dialog are passed by. */
    static Activity open(Activity from) {
        Intent[] intent = new Intent[1];
        waitFor(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null && intent[0].getComponent() != null);
        return launch(intent[0]);
    }

    /** EditExam's add button: the AddQuestion screen. */
    static Activity addQuestion(Activity edit) {
        click(edit.findViewById(R.id.fab_add_questions));
        return open(edit);
    }

    /** The row of a list, laid out. */
    static View row(RecyclerView list, int position) {
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A question row's edit control: the AddQuestion screen on that question. */
    static Activity editQuestion(Activity edit, int position) {
        View row = row(edit.findViewById(R.id.recycler_Datos), position);
        play(((androidx.appcompat.widget.Toolbar) row.findViewById(R.id.card_toolbar)).getMenu()
                .findItem(R.id.me_edit_question).getActionView().findViewById(R.id.watch_animation));
        return open(edit);
    }

    /** Picks a type in AddQuestion's spinner; returns the page of that type. */
    static View page(Activity add, int position) {
        Spinner types = add.findViewById(R.id.sp_type_question);
        if (types.isShown()) types.setSelection(position);
        settle();
        return ((FragmentActivity) add).getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** Types the texts into the fields of ids, in order. */
    static void fill(View page, int[] ids, String... texts) {
        for (int i = 0; i < ids.length; i++) type(page, ids[i], texts[i]);
    }

    static final int[] ANSWERS = {R.id.txt_question, R.id.txt_answer0, R.id.txt_answer1, R.id.txt_answer2, R.id.txt_answer3};

    /** Taps save; returns the refusal it shows, or "" when the page closed with the question saved. */
    static String save(Activity add, View page) {
        click(page.findViewById(R.id.bt_save));
        return add.isFinishing() ? "" : message(add);
    }

    /** The exam being edited, read back from its file. */
    static Examen reload() {
        return new SaveLoadExams().loadExamen(Manager.getManager().getExamenActual().getNombre());
    }

    /** The numbered question titles EditExam lists. */
    static void assertListed(Activity edit, String... questions) {
        RecyclerView list = edit.findViewById(R.id.recycler_Datos);
        settle();
        assertEquals(questions.length, list.getAdapter().getItemCount());
        for (int i = 0; i < questions.length; i++) {
            assertEquals(questions[i], ((TextView) row(list, i).findViewById(R.id.txt_question)).getText().toString());
        }
    }
}
