/*
 * Shared set-up of the tests: each test starts as a new process would, with a fresh
 * ContainerManager, and writes its carrier XML under #directoryXml/ of the working directory.
 */
package com.motorola.container.sdn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The runner lets the activities and Android shadows used by every subclass run on the JVM;
 * subclasses inherit it and only add tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ContainerTestCase {

    /**
     * The fallback carrier file name; job14 expects the open-error message to show it under
     * /system/etc/.
     */
    static final String DEFAULT_FILE = "default_en_container_sdn.xml";
    /** An image file, as seen from the tests' working directory. */
    static final String ICON = "../res/drawable/icon.png";

    /**
     * Runs before each test, and tests also call it partway through to start a second scenario
     * from a clean state.
     */
    @Before
    public void newProcess() throws Exception {
        // Replacing the static instance field with a new object means no parsed tree or location
        // from an earlier test or scenario reaches the next one.
        Constructor<ContainerManager> constructor = ContainerManager.class.getDeclaredConstructor();
        // setAccessible lets the no-argument constructor be called whatever access it declares.
        constructor.setAccessible(true);
        Field instance = ContainerManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        // A static flag keeps its value between tests in the same JVM, so it is set back to true
        // here.
        GeneralActivity.isNecessaryUpdate = true;
        // The directory is relative to the working directory; mkdirs does nothing if it already
        // exists.
        File dir = new File("#directoryXml");
        dir.mkdirs();
        // Deleting leftover files matters because a file written by an earlier test, such as an
        // operator-named one, could otherwise be picked instead of this test's file.
        for (File f : dir.listFiles()) {
            f.delete();
        }
    }

    /**
     * The version is fixed at 3.1, which job12 expects in its dialog; tags goes inside main, for
     * extras such as a tone.
     */
    static String main(String layout, String font, String tags) {
        return "<main><title>Carrier</title><icon>" + ICON + "</icon><layout>" + layout
                + "</layout><font>" + font + "</font><version>3.1</version>" + tags + "</main>";
    }

    /**
     * For example, entry("url", "A", "root", "<addr>a</addr>") gives
     * <url><title>A</title><icon>/icons/A.png</icon><root>root</root><addr>a</addr></url>; "root"
     * marks a top-level entry.
     */
    static String entry(String type, String title, String parent, String tags) {
        return "<" + type + "><title>" + title + "</title><icon>/icons/" + title + ".png</icon><root>"
                + parent + "</root>" + tags + "</" + type + ">";
    }

    /**
     * Each call replaces the whole file; try-with-resources closes the writer, so the text is on
     * disk before an activity reads it.
     */
    static void write(String file, String... parts) throws IOException {
        try (FileWriter w = new FileWriter(new File("#directoryXml", file))) {
            w.write("<container>" + String.join("", parts) + "</container>");
        }
    }

    static FolderActivity launch() {
        return Robolectric.buildActivity(FolderActivity.class).setup().get();
    }

    /**
     * A screen shows either the grid or the list, depending on its layout, so callers work with
     * both; it returns null if neither is shown.
     */
    static AdapterView<?> entries(Activity activity) {
        AdapterView<?> view = activity.findViewById(R.id.gridview);
        return view != null ? view : (AdapterView<?>) activity.findViewById(R.id.lista);
    }

    /** The title views of the shown entries, drawn by the screen's adapter. */
    static List<TextView> titleViews(Activity activity) {
        AdapterView<?> view = entries(activity);
        // The title view's id differs between the grid row and the list row.
        int id = view.getId() == R.id.gridview ? R.id.Text_item : R.id.Title_item_list;
        List<TextView> titles = new ArrayList<TextView>();
        // getView with a null convertView builds a fresh row for each position.
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            titles.add((TextView) view.getAdapter().getView(i, null, view).findViewById(id));
        }
        return titles;
    }

    static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<String>();
        for (TextView t : titleViews(activity)) {
            titles.add(t.getText().toString());
        }
        return titles;
    }

    /** Taps entry at position and returns the intent it started, or null. */
    static Intent tap(Activity activity, int position) {
        // The view argument is null and the id is 0; only the position matters to the click
        // listener.
        entries(activity).performItemClick(null, position, 0);
        // getNextStartedActivity removes the intent from the recorded queue, so two taps give two
        // separate intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
