/*
 * One test for each job of the container, started as Android starts the app.
 */
package com.motorola.container.sdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Most tests write a carrier file, launch the root screen as Android would, and check what the
 * screen shows or which intent a tap starts.
 */
public class JobsTest extends ContainerTestCase {

    /**
     * The same tone is used by the root header in job1 and by every folder() entry.
     */
    private static final String TONE = "file:///sdcard/tone.ogg";
    /**
     * The late app's address is a market link; job6 and job13 check that a tap opens it while the
     * package is missing and starts the named class once the package is installed.
     */
    private static final String LATE_APP = entry("lateApp", "Late", "root",
            "<package>com.example.late</package><class>com.example.late.Main</class><addr>market://details?id=com.example.late</addr>");

    /**
     * Counts MediaPlayer objects created, one for each tone the screens start.
     */
    private int tonesPlayed;

    private void countTones() {
        // The shadow player accepts only data sources that have registered media info, so a tone
        // left unregistered fails as in job14.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TONE), new ShadowMediaPlayer.MediaInfo());
        // The listener runs once for each new player, which gives the count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> tonesPlayed++);
    }

    /**
     * The folder carries its own layout, font, tone and wallpaper; job3 and job15 check the
     * wallpaper through top_layout's background.
     */
    private static String folder(String layout, String font) {
        return entry("folder", "Folder", "root", "<layout>" + layout + "</layout><font>" + font
                + "</font><tone>" + TONE + "</tone><wallpaper>" + ICON + "</wallpaper>");
    }

    private static String url(String title, String parent) {
        return entry("url", title, parent, "<addr>example.com/" + title + "</addr>");
    }

    private static void installLateApp() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.late";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // nonLocalizedLabel is the label the package manager reports; job6 expects it to replace
        // the XML title.
        info.applicationInfo.nonLocalizedLabel = "Installed Late";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the folder on the root screen and returns the folder's screen; tones are counted. */
    private ActivityController<FolderActivity> openFolder(String layout, String font) throws Exception {
        // Folder is at position 0 of the root screen, and Inside is the only entry whose parent is
        // Folder.
        write(DEFAULT_FILE, main("grid", "dark", ""), folder(layout, font), url("A", "root"),
                url("Inside", "Folder"));
        Intent intent = tap(launch(), 0);
        // Counting starts after the root screen is up, so only players created by the folder's
        // screen are counted.
        countTones();
        // The controller is returned, not the activity, so job15 can rotate the screen and save
        // its state.
        return Robolectric.buildActivity(FolderActivity.class, intent).setup();
    }

    @Test
    public void job1_showsTopLevelEntriesInFileOrderWithHeader() throws Exception {
        countTones();
        // C's position tag puts it first, so the expected order is C, A, B rather than file order.
        write(DEFAULT_FILE, main("grid", "dark", "<tone>" + TONE + "</tone>"), url("A", "root"),
                url("B", "root"), entry("url", "C", "root", "<addr>c</addr><position>0</position>"));
        FolderActivity activity = launch();

        assertEquals(Arrays.asList("C", "A", "B"), titles(activity));
        // The dark font gives titles the colour rgb(31, 31, 31); job1 later checks that the light
        // font gives white.
        assertEquals(Color.rgb(31, 31, 31), titleViews(activity).get(0).getCurrentTextColor());
        // The grid layout gives three columns, and the "other" layout checked below still shows a
        // grid with two.
        assertEquals(3, ((GridView) activity.findViewById(R.id.gridview)).getNumColumns());
        assertEquals("Carrier", ((TextView) activity.findViewById(R.id.Text_title)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.Img_title)).getDrawable());
        // The header tone creates one player.
        assertEquals(1, tonesPlayed);

        // newProcess resets the singleton and clears the directory before the second file is
        // written.
        newProcess();
        write(DEFAULT_FILE, main("list", "light", ""), url("A", "root"), url("B", "root"));
        activity = launch();
        assertNotNull(activity.findViewById(R.id.lista));
        assertEquals(Color.WHITE, titleViews(activity).get(0).getCurrentTextColor());

        newProcess();
        write(DEFAULT_FILE, main("other", "light", ""), url("A", "root"), url("B", "root"));
        assertEquals(2, ((GridView) launch().findViewById(R.id.gridview)).getNumColumns());
    }

    @Test
    public void job2_readsTheOperatorsFile() throws Exception {
        // With this SIM operator set, a file named after the operator is present alongside the
        // default one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimOperator("72406");
        write(DEFAULT_FILE, main("grid", "dark", ""), url("Default", "root"), url("B", "root"));
        write("72406_container_sdn.xml", main("grid", "dark", ""), url("Operator", "root"), url("B", "root"));
        // The operator's file wins, so its first entry is shown.
        assertEquals("Operator", titles(launch()).get(0));
    }

    @Test
    public void job3_opensAFolder() throws Exception {
        FolderActivity folder = openFolder("list", "dark").get();

        // Only entries whose root names the folder appear on its screen.
        assertEquals(Arrays.asList("Inside"), titles(folder));
        assertEquals(Color.rgb(31, 31, 31), titleViews(folder).get(0).getCurrentTextColor());
        assertNotNull(folder.findViewById(R.id.top_layout).getBackground());
        assertEquals("Folder", ((TextView) folder.findViewById(R.id.Text_title)).getText().toString());
        // One player is created, for the folder's tone.
        assertEquals(1, tonesPlayed);
    }

    @Test
    public void job4_backReturnsToTheParent() throws Exception {
        FolderActivity folder = openFolder("grid", "dark").get();
        ContainerManager cm = ContainerManager.getInstance(folder);
        // The singleton tracks the title of the open folder; the top level is "root".
        assertEquals("Folder", cm.getLocation());

        // Only a key-down event is sent, and that is enough to move back to the parent.
        folder.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("root", cm.getLocation());
    }

    @Test
    public void job5_launchesAnApp() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"),
                entry("app", "App", "root", "<package>com.example.app</package><class>com.example.app.Main</class>"));
        FolderActivity activity = launch();
        // An app entry starts an explicit intent naming its package and class.
        assertEquals(new ComponentName("com.example.app", "com.example.app.Main"), tap(activity, 1).getComponent());

        // With activity checking on, an intent that resolves to nothing throws
        // ActivityNotFoundException, so nothing is recorded and the app shows its not-found toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(tap(activity, 1));
        assertEquals(activity.getString(R.string.app_not_found_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job6_lateAppOpensItsAddressUntilInstalled() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"), LATE_APP);
        FolderActivity activity = launch();
        // While the package is missing, the title comes from the XML.
        assertEquals("Late", titles(activity).get(1));
        Intent intent = tap(activity, 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.late"), intent.getData());

        newProcess();
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"), LATE_APP);
        installLateApp();
        Drawable icon = new ColorDrawable(Color.RED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.example.late", icon);
        activity = launch();
        // Once installed, both the label and the icon come from the package manager.
        assertEquals("Installed Late", titles(activity).get(1));
        ImageView image = (ImageView) entries(activity).getAdapter().getView(1, null, entries(activity))
                .findViewById(R.id.Image_item);
        assertEquals(icon, image.getDrawable());
        assertEquals(new ComponentName("com.example.late", "com.example.late.Main"), tap(activity, 1).getComponent());
    }

    @Test
    public void job7_opensAWebAddress() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"), url("B", "root"));
        Intent intent = tap(launch(), 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://example.com/B"), intent.getData());
    }

    @Test
    public void job8_opensAnHtmlFile() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"),
                entry("htmlFile", "Page", "root", "<location>sdcard/page.html</location>"));
        Intent intent = tap(launch(), 1);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file:///sdcard/page.html"), intent.getData());
        assertEquals("text/html", intent.getType());
        // The page opens in the HTML viewer component, with the type set to text/html.
        assertEquals(new ComponentName("com.android.htmlviewer", "com.android.htmlviewer.HTMLViewerActivity"),
                intent.getComponent());
    }

    @Test
    public void job9_showsAPopup() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"),
                entry("popup", "Popup", "root", "<head>Hello</head><message>Welcome</message>"));
        Intent intent = tap(launch(), 1);
        // The popup intent is handed to a popup activity built here, which shows the entry's head
        // and message.
        ActivityController<PopupActivity> controller = Robolectric.buildActivity(PopupActivity.class, intent).setup();
        PopupActivity popup = controller.get();
        assertEquals("Hello", ((TextView) popup.findViewById(R.id.head)).getText().toString());
        assertEquals("Welcome", ((TextView) popup.findViewById(R.id.msg)).getText().toString());

        // Pausing and stopping the popup leaves it finishing.
        controller.pause().stop();
        assertTrue(popup.isFinishing());
    }

    @Test
    public void job10_callsANumber() throws Exception {
        // The + and # in the number must be percent-encoded in the tel URI, or # would start a URI
        // fragment.
        write(DEFAULT_FILE, main("grid", "dark", ""), entry("dial", "Call", "root", "<number>+12#3</number>"),
                entry("dial", "Emergency", "root", "<number>911</number>"));
        FolderActivity activity = launch();
        Intent intent = tap(activity, 0);
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:%2B12%233", intent.getData().toString());
        // 911 gets ACTION_DIAL, not ACTION_CALL.
        assertEquals(Intent.ACTION_DIAL, tap(activity, 1).getAction());
    }

    @Test
    public void job11_opensALoneEntry() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"));
        FolderActivity activity = launch();
        // With a single entry, the app starts that entry's intent at once and finishes without
        // showing a grid or list.
        assertTrue(activity.isFinishing());
        assertNull(activity.findViewById(R.id.gridview));
        assertEquals(Uri.parse("http://example.com/A"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    /**
     * Each key is sent as a down and then an up event.
     */
    private static void type(FolderActivity activity, int... keys) {
        for (int key : keys) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
    }

    @Test
    public void job12_showsTheVersionsForTheKey() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"), url("B", "root"));
        FolderActivity activity = launch();
        type(activity, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_2);
        // The shorter sequence "#02" opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(activity, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_0,
                KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_POUND);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The full sequence "#0105#" opens a dialog that shows the container version and the
        // version tag from the XML's main.
        assertEquals("Container version: 1.0\nXML version: 3.1", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void job13_refreshesForAnInstalledLateApp() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""), url("A", "root"), LATE_APP);
        // The first screen runs its whole life and is destroyed while the package is still
        // missing.
        Robolectric.buildActivity(FolderActivity.class).setup().pause().stop().destroy();
        installLateApp();

        Intent update = new Intent(GeneralActivity.ACTION_UPDATE).putExtra("packageName", "com.example.late");
        // The update intent names the installed package, and the new screen's tap starts the app's
        // class, not its address.
        FolderActivity activity = Robolectric.buildActivity(FolderActivity.class, update).setup().get();
        assertEquals(new ComponentName("com.example.late", "com.example.late.Main"), tap(activity, 1).getComponent());
    }

    private static void assertErrorDialog(String message, FolderActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        // Idling the main looper runs the dismiss handling, which finishes the activity.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void job14_reportsErrors() throws Exception {
        // No file is written, so opening fails.
        FolderActivity activity = launch();
        assertErrorDialog(activity.getString(R.string.xml_open_error) + ": /system/etc/" + DEFAULT_FILE, activity);

        newProcess();
        // An unclosed <url> tag gives the format error.
        write(DEFAULT_FILE, main("grid", "dark", ""), "<url>");
        activity = launch();
        assertErrorDialog(activity.getString(R.string.xml_format_error), activity);

        newProcess();
        // This tone's data source is never registered with the shadow player, so playing it fails.
        write(DEFAULT_FILE, main("grid", "dark", "<tone>file:///sdcard/missing.ogg</tone>"), url("A", "root"),
                url("B", "root"));
        activity = launch();
        assertErrorDialog(activity.getString(R.string.sound_not_found_error), activity);
    }

    @Test
    public void job15_rotatesAndRestores() throws Exception {
        ActivityController<FolderActivity> folder = openFolder("list", "light");
        Configuration landscape = new Configuration(folder.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        FolderActivity before = folder.get();
        View list = before.findViewById(R.id.lista);
        // The activity instance stays the same, so it handles the change itself rather than being
        // recreated, yet the list view is a new one.
        folder.configurationChange(landscape);
        assertSame(before, folder.get());
        assertNotSame(list, before.findViewById(R.id.lista));
        assertEquals(Arrays.asList("Inside"), titles(before));
        // The tone is not played again after rotation.
        assertEquals(1, tonesPlayed);

        Bundle saved = new Bundle();
        folder.saveInstanceState(saved);
        // A fresh activity built with no intent gets the folder's titles, header, font colour and
        // wallpaper back from the saved state alone.
        FolderActivity restored = Robolectric.buildActivity(FolderActivity.class).setup(saved).get();
        assertEquals(Arrays.asList("Inside"), titles(restored));
        assertEquals("Folder", ((TextView) restored.findViewById(R.id.Text_title)).getText().toString());
        assertEquals(Color.WHITE, titleViews(restored).get(0).getCurrentTextColor());
        assertNotNull(restored.findViewById(R.id.top_layout).getBackground());
    }
}
