/*
 * Starts one app entry point inside Robolectric and reports what it shows. run() picks the entry
 * from system properties. For an activity it builds the class name with resolve(), the intent with
 * intentFor(), then waits in settle(); for the widget it lets runWidget() send the broadcast and
 * poll for views. printTexts() walks the resulting view tree, and save() draws it to a PNG; both
 * do nothing when the view is null.
 */
package com.evvaro.meteogram;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The README's start command: runs one entry point of the app in Robolectric as Android would
 * start it, after MyApplication.onCreate, against the server that the "serverUrl" setting names
 * (by default the stand-in on 127.0.0.1:8790). -Dentry names an activity (MeteogramMain, the
 * launcher, is the default with -Dtest=RunApp; -Dextras=key=value,... become intent extras) or
 * MeteogramWidget with -Daction=... and -DwidgetId=N (a broadcast to the widget provider). It
 * prints the title, the visible texts and the URL a WebView loaded, and saves a screenshot as
 * target/run-<entry>.png. Without -Dentry or -Dtest=RunApp it does nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void run() throws Exception {
        // The default "MeteogramMain" applies only when -Dtest is exactly RunApp; otherwise a
        // missing -Dentry leaves null, and the Assume marks the test skipped rather than failed.
        String entry = System.getProperty("entry", "RunApp".equals(System.getProperty("test")) ? "MeteogramMain" : null);
        Assume.assumeTrue("start with -Dtest=RunApp [-Dentry=...]", entry != null);
        Context context = ApplicationProvider.getApplicationContext();
        View screen;
        if (entry.equals("MeteogramWidget")) {
            screen = runWidget(context);
        } else {
            // asSubclass throws ClassCastException if the named class is not an Activity; setup()
            // runs the lifecycle through resume.
            Activity activity = Robolectric.buildActivity(Class.forName(resolve(context, entry)).asSubclass(Activity.class), intentFor(context, entry)).setup().get();
            settle(activity);
            // Uses the support action bar's title when an AppCompat activity has one, otherwise
            // the activity's own title.
            System.out.println("Title: " + (activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                    ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle()));
            screen = activity.getWindow().getDecorView();
        }
        printTexts(screen);
        save(screen, new File("target/run-" + entry + ".png"));
    }

    /** The launcher activity as the manifest declares it, or the named activity. */
    private static String resolve(Context context, String entry) {
        if (entry.equals("MeteogramMain")) {
            // Asks the package manager for the app's own launcher activity and takes the first
            // match; with none found, "MeteogramMain" falls through to the name rule below.
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
            List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
            if (!found.isEmpty()) return found.get(0).activityInfo.name;
        }
        // A name containing a dot is taken as a full class name; any other is prefixed with the
        // app's package name.
        return entry.contains(".") ? entry : context.getPackageName() + "." + entry;
    }

    private static Intent intentFor(Context context, String entry) {
        // Only the launcher entry gets ACTION_MAIN and the launcher category; every other entry
        // gets a null action.
        Intent intent = new Intent(entry.equals("MeteogramMain") ? Intent.ACTION_MAIN : null)
                .setComponent(new ComponentName(context, resolve(context, entry)));
        if (entry.equals("MeteogramMain")) intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String extras = System.getProperty("extras", "");
        // An empty -Dextras splits to one empty string, which has no '=' and is skipped. Splitting
        // at the first '=' means "a=5,b=true,c=x=y" gives int 5, boolean true and String "x=y". A
        // value with a comma cannot be passed, and digit strings outside the int range throw
        // NumberFormatException.
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            if (value.matches("-?\\d+")) intent.putExtra(key, Integer.parseInt(value));
            else if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else intent.putExtra(key, value);
        }
        return intent;
    }

    private static View runWidget(Context context) throws Exception {
        int widgetId = Integer.getInteger("widgetId", 1);
        String action = System.getProperty("action", AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        ComponentName provider = new ComponentName(context, MeteogramWidget.class);
        // Binds the id to the widget provider so the shadow can return the views set for it.
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(widgetId, provider);
        context.sendBroadcast(new Intent(action).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        View view = null;
        // Polls every 200 ms, for up to waitMillis (15000 by default), until the provider has set
        // views for the id.
        long end = System.currentTimeMillis() + Long.getLong("waitMillis", 15000L);
        while (view == null && System.currentTimeMillis() < end) {
            idle(200);
            view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        }
        // An extra 500 ms lets later updates land before the views are read a final time.
        idle(500);
        view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
        System.out.println("Widget " + widgetId + " after " + action + (view == null ? ": no views set" : ""));
        if (view != null) {
            // The widget view is given an exact 1080×540 size, so save() has a nonzero area to
            // draw.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 540);
        }
        return view;
    }

    /** Runs the main looper while background work (integrity check, requests, work) finishes. */
    private static void settle(Activity activity) throws InterruptedException {
        // Only a MeteogramWebView gets a wait below; for anything else the deadline is now, so the
        // loop never runs and shadowOf is never called on a null page.
        WebView page = findWebView(activity.getWindow().getDecorView());
        // A width of 0 is taken to mean the page has not received a size yet.
        if (page instanceof MeteogramWebView && ((MeteogramWebView) page).width == 0) {
            // Robolectric's WebView keeps no frame, so the size a layout pass would report is
            // passed on as Android does on the first layout (which starts the page load).
            View parent = (View) page.getParent();
            ((MeteogramWebView) page).onSizeChanged(parent.getWidth(), parent.getHeight() - parent.getPaddingTop() - parent.getPaddingBottom(), 0, 0);
        }
        long end = System.currentTimeMillis() + (page instanceof MeteogramWebView ? Long.getLong("waitMillis", 15000L) : 0L);
        while (System.currentTimeMillis() < end) {
            idle(200);
            // Stops as soon as the WebView has loaded any URL.
            if (shadowOf(page).getLastLoadedUrl() != null) break;
        }
        idle(500);
    }

    private static void idle(long millis) throws InterruptedException {
        // A real sleep lets background threads progress; idleFor then advances the main looper's
        // clock by the same time, so delayed messages due by then run.
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    private static WebView findWebView(View view) {
        // Depth-first: the first WebView in child order is returned, or null if the tree holds
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("Text: " + ((TextView) view).getText());
        }
        if (view instanceof WebView) {
            System.out.println("WebView URL: " + shadowOf((WebView) view).getLastLoadedUrl());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void save(View view, File file) throws Exception {
        // Null or zero-sized views, such as a widget that set no views, produce no file.
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the parent directory, resolved against the working directory, before writing the
        // PNG at quality 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
