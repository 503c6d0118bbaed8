package com.dormelor.citytaxit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import app.model.AppHelper;
import backend.DispatchServer;

/** Test harness: the backend stand-in on 127.0.0.1 with the base-URL settings pointed at it. */
final class StandIn {
    static final String[] URL_KEYS = {"core", "sockets", "url_posicion", "url_pagos", "url_php", "url_taxia", "taxia_plus", "here"};

    static DispatchServer start() throws IOException {
        DispatchServer server = new DispatchServer().start(0);
        server.route();
        Context context = RuntimeEnvironment.getApplication();
        for (String key : URL_KEYS) {
            new AppHelper().persistValue(context, key, server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (what background threads post is delivered). */
    static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.nanoTime() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The view under root that shows this text, or null. */
    static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The process-wide crash handler, with System.exit turned into an exception; true when it exits. */
    @SuppressWarnings("removal")
    static boolean crash() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
            return false;
        } catch (SecurityException exit) {
            return true;
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** The stand-in's driver logged in on this device with the token. */
    static void logIn(DispatchServer server, String token) {
        server.drivers.get("1020304050").token = token;
        new AppHelper().persistValue(RuntimeEnvironment.getApplication(), "token", token);
    }

    static String pref(String key) {
        return new AppHelper().getPreference(RuntimeEnvironment.getApplication(), key);
    }
}
