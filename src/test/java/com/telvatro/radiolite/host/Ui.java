package com.telvatro.radiolite.host;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.HomeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the tests share: open the app, find and tap a shown text, pick a Home tab, write a database copy. */
public final class Ui {

    private Ui() {}

    /** Starts the host and opens the app from the launcher until Home shows. */
    public static HomeActivity open() throws Exception {
        AppHost.startHost();
        return AppHost.launchUntil(AppHost.launcherIntent(), HomeActivity.class, 20000);
    }

    /** The first shown text view under the root with exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown text (the nearest view that listens to clicks) and lets the app react. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("not shown: " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        AppHost.idle(300);
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** The view of the fragment of this type (a page of Home, say). */
    public static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view of the dialog fragment of this type while it shows, else null. */
    public static View dialog(FragmentManager manager, Class<? extends DialogFragment> type) {
        manager.executePendingTransactions();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(type.getSimpleName());
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog.getView() : null;
    }

    /** Taps the tab of Home at this position (0 radios, 1 podcasts, 2 news, 3 articles). */
    public static void homeTab(Activity home, int position) {
        TabLayout tabs = home.findViewById(R.id.station_tab_layout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        AppHost.idle(500);
    }

    /** Starts the screen the app asked for and checks it is a web page of this type, title and address. */
    public static Activity webPage(Class<?> type, String title, String url) {
        Activity web = AppHost.followNextStarted();
        assertTrue(String.valueOf(web), type.isInstance(web));
        assertEquals(title, ((AppCompatActivity) web).getSupportActionBar().getTitle());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        return web;
    }

    /** A copy of stubs/database.json changed by the editor, read by the database stand-in from now on. */
    public static void useDatabase(Consumer<JsonObject> editor) throws Exception {
        JsonObject root = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/database.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        editor.accept(root);
        File file = File.createTempFile("database", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("radiolite.database", file.getPath());
    }
}
