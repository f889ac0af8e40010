package com.quanoto.hengji;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoto.hengji.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The README's start command, the host's part: starts the backend stand-in on 127.0.0.1 with its
 * seed data, points the app at it, launches LoginActivity in Robolectric and prints the texts its
 * screen shows (an empty field shows its hint in brackets).
 */
public class Start {

    public static void main(String[] args) {
        BackendServer backend = BackendServer.start(0);
        String url = "http://127.0.0.1:" + backend.getPort();
        System.setProperty("hengji.server.url", url);
        System.setProperty("hengji.image.url", url + "/image/");
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Screen.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        backend.stop();
        // Robolectric's looper threads would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void show() {
            print(Robolectric.setupActivity(LoginActivity.class).getWindow().getDecorView());
        }
    }

    static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
