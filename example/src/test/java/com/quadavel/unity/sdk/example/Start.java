/*
 * Reads three system properties: store (true when unset) decides whether the store package and its
 * billing binder are registered, part is only printed, and calls names a file of lines
 * "Class|method|arg|...". Each line is turned into a reflective static call on the plugin package.
 * After the launch and after every call, settle drains the loopers, prints new Unity messages and
 * toasts, and runs each started activity through runActivity. runActivity settles again itself, so
 * screens opened by a screen finish before it returns its result. live holds every activity built,
 * with the player activity always at index 0.
 */
package com.quadavel.unity.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.quadavel.android.billing.StandInStore;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Does Unity's part for one part of the plugin: launches its ArioUnityPlayerActivity, makes the
 * calls of a file as C# scripts do, and prints what comes back. After each call it plays
 * Android's part: it runs the looper and background work, runs each started activity whose class
 * is here and hands its result back, and prints each intent for an app that is not here.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Package prefix for both the player activity and the class named first on each line of the
     * calls file.
     */
    private static final String PLUGIN = "com.quadavel.unity.sdk.android.";

    private Application app;
    private final List<Activity> live = new ArrayList<>();
    /**
     * getLastIntentSenderRequest keeps returning the same request, so requests already answered
     * are remembered here to route each one only once.
     */
    private final List<ShadowActivity.IntentSenderRequest> seenSenders = new ArrayList<>();
    /**
     * Counts of log messages and toasts already printed, so each printNews shows only the new
     * ones.
     */
    private int messagesShown;
    private int toastsShown;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        boolean store = Boolean.parseBoolean(System.getProperty("store", "true"));
        System.out.println("== " + System.getProperty("part") + (store ? ", with the store app" : ", without the store app"));
        if (store) {
            shadowOf(app.getPackageManager()).addPackage("com.quadavel.android");
            // Binding to the component "billing" in the store package now yields the StandInStore
            // binder for this application.
            shadowOf(app).setComponentNameAndServiceForBindService(
                    new ComponentName("com.quadavel.android", "billing"), StandInStore.of(app));
        }
        System.out.println("> launch ArioUnityPlayerActivity");
        // Stays at index 0 of live; runActivity looks for for-result starts on it.
        live.add(Robolectric.buildActivity(Class.forName(PLUGIN + "ArioUnityPlayerActivity").asSubclass(Activity.class)).setup().get());
        settle();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Blank lines and lines starting with # are skipped.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                // The limit of -1 keeps trailing empty fields: "C|m|a|" gives the words C, m, a
                // and an empty string, so a method with two parameters is looked for.
                call(line.split("\\|", -1));
                settle();
            }
        }
    }

    private void call(String[] words) throws IllegalAccessException {
        Class<?> type;
        try {
            type = Class.forName(PLUGIN + words[0]);
        } catch (ClassNotFoundException e) {
            System.out.println("  ! no class " + words[0]);
            return;
        }
        Method method = null;
        // Methods are told apart by name and argument count only; among overloads with the same
        // count, the one met last in getDeclaredMethods order is taken.
        for (Method m : type.getDeclaredMethods()) {
            if (m.getName().equals(words[1]) && m.getParameterCount() == words.length - 2) {
                method = m;
            }
        }
        if (method == null) {
            System.out.println("  ! no method " + words[1] + " with " + (words.length - 2) + " arguments");
            return;
        }
        Object[] args = new Object[words.length - 2];
        for (int i = 0; i < args.length; i++) {
            Class<?> parameter = method.getParameterTypes()[i];
            String word = words[i + 2];
            // int, long and boolean parameters are parsed from the word, and any other parameter
            // gets the word as a String. A word that is not a number for an int or long throws
            // NumberFormatException out of call, and Boolean.parseBoolean gives false for anything
            // but "true" in any case.
            args[i] = parameter == int.class ? Integer.parseInt(word) : parameter == long.class ? Long.parseLong(word)
                    : parameter == boolean.class ? Boolean.parseBoolean(word) : word;
        }
        // Allows non-public methods; invoke with a null target below means only static methods can
        // be called.
        method.setAccessible(true);
        try {
            Object result = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  returns " + result);
            }
        } catch (InvocationTargetException e) {
            System.out.println("  ! throws " + e.getCause());
        }
    }

    /** Lets Android finish what the call set going, and prints what Unity and the player got. */
    private void settle() {
        while (true) {
            // Background loopers are idled first and the main looper again after them, so work
            // they post to the main thread runs in the same pass.
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            printNews();
            // Takes the newest start; the loop repeats until no started activity is left, running
            // each one fully before looking again.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started == null) {
                return;
            }
            runActivity(started);
        }
    }

    private void runActivity(Intent intent) {
        Activity requester = null;
        int requestCode = -1;
        ShadowActivity.IntentForResult forResult = shadowOf(live.get(0)).peekNextStartedActivityForResult();
        // filterEquals compares action, data, type, class, package and categories, not extras. A
        // matching for-result start on the player activity is taken off its list, and its result
        // goes to UnityPlayer.currentActivity with the same request code.
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(live.get(0)).getNextStartedActivityForResult();
            requester = UnityPlayer.currentActivity;
            requestCode = forResult.requestCode;
        }
        // An IntentSender request not yet seen, such as a PendingIntent started for a result,
        // overrides the match above, and the activity that made it becomes the requester.
        for (Activity activity : live) {
            ShadowActivity.IntentSenderRequest sender = shadowOf(activity).getLastIntentSenderRequest();
            if (sender != null && !seenSenders.contains(sender)) {
                seenSenders.add(sender);
                requester = activity;
                requestCode = sender.requestCode;
            }
        }
        Class<? extends Activity> type = null;
        try {
            // An intent without a component, such as one with only an action and a package, makes
            // getComponent null; that is caught like an unknown class and printed as an intent for
            // another app.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("  intent for another app: " + describe(intent));
            return;
        }
        System.out.println("  runs " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        live.add(activity);
        // Anything this screen starts runs to its end first. A result is delivered only if the
        // screen finished; one that stays open returns nothing and stays in live.
        settle();
        if (requester != null && activity.isFinishing()) {
            shadowOf(requester).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
    }

    private void printNews() {
        List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
        for (; messagesShown < messages.size(); messagesShown++) {
            // Messages logged under UnityPlayer.TAG are "object|method|argument"; the limit of 3
            // keeps any further bars inside the argument.
            String[] message = messages.get(messagesShown).msg.split("\\|", 3);
            System.out.println("  Unity: " + message[0] + "." + message[1] + "(\"" + message[2] + "\")");
        }
        // If several toasts were shown since the last check, only the latest text is printed,
        // though the count moves past all of them.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder("action=" + intent.getAction() + " data=" + intent.getData()
                + " package=" + intent.getPackage() + " extras={");
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            // Nested intents are described recursively, byte arrays by length only, and object
            // arrays by their elements.
            text.append(" ").append(key).append("=").append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return text.append(" }").toString();
    }
}
