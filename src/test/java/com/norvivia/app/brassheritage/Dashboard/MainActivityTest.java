package com.norvivia.app.brassheritage.Dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.norvivia.app.brassheritage.AppTestCase;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;

import org.junit.Test;

public class MainActivityTest extends AppTestCase {

    @Test
    public void loggedOutLauncherOpensTheLoginIntro() {
        MainActivity main = start(MainActivity.class, new Intent());
        Intent next = nextStarted(main);
        assertEquals(LoginIntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        LoginIntroActivity intro = start(LoginIntroActivity.class, next);
        String shown = texts(intro.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Get started") && shown.contains("Try the demo"));
    }
}
