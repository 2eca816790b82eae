package com.renravex.questionizer;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.renravex.questionizer.ui.home.LogIn;

import org.junit.Test;

import java.util.List;

public class StartTest extends AppTest {

    /** The app starts at LogIn and, with nobody signed in, shows the login screen. */
    @Test
    public void startsAtTheLoginScreen() {
        Activity logIn = launch();
        assertTrue(logIn instanceof LogIn);
        waitFor(() -> logIn.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        List<String> texts = texts(logIn.getWindow().getDecorView());
        System.out.println("First screen (" + logIn.getClass().getSimpleName() + "):\n  " + String.join("\n  ", texts));
        assertTrue(texts.contains(logIn.getString(R.string.app_name)));
        assertTrue(logIn.findViewById(R.id.bt_login).isShown());

        // Turning the phone rebuilds the screen: the carousel's first page keeps its text.
        Activity turned = turn(logIn);
        waitFor(() -> turned.findViewById(R.id.data).getVisibility() == View.VISIBLE);
        assertTrue(texts(turned.getWindow().getDecorView()).contains(turned.getString(R.string.infologin0)));
    }
}
