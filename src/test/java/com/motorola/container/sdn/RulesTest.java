/*
 * The rules and error paths that the jobs rest on.
 */
package com.motorola.container.sdn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RulesTest extends ContainerTestCase {

    private static String carrierPath(String operator, String mcc) {
        // Both the SIM operator and the resource mcc qualifier are set before the path is read.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSimOperator(operator);
        RuntimeEnvironment.setQualifiers(mcc);
        return ContainerManager.getInstance(RuntimeEnvironment.getApplication()).getXmlCarrierPath();
    }

    @Test
    public void carrierFileFollowsOperatorThenMccThenDefault() {
        // The full operator code wins even though the qualifier names another mcc.
        assertEquals("/system/etc/334020_container_sdn.xml", carrierPath("334020", "mcc704"));
        // For operator 70401, the mcc file is chosen.
        assertEquals("/system/etc/704_container_sdn.xml", carrierPath("70401", "mcc704"));
        assertEquals("/system/etc/706_container_sdn.xml", carrierPath("70601", "mcc706"));
        // Neither an operator file nor an mcc file is chosen here, so the default name is used.
        assertEquals("/system/etc/" + DEFAULT_FILE, carrierPath("31026", "mcc310"));
    }

    @Test
    public void addressesKeepHttpAndMarketAndGetHttpOtherwise() throws Exception {
        write(DEFAULT_FILE, main("grid", "dark", ""),
                entry("url", "Http", "root", "<addr>http://example.com/a</addr>"),
                entry("url", "Market", "root", "<addr>market://details?id=a</addr>"),
                entry("lateApp", "Late", "root", "<package>com.example.missing</package>"
                        + "<class>com.example.missing.Main</class><addr>example.com/late</addr>"));
        Activity activity = launch();
        assertEquals(Uri.parse("http://example.com/a"), tap(activity, 0).getData());
        assertEquals(Uri.parse("market://details?id=a"), tap(activity, 1).getData());
        assertEquals(Uri.parse("http://example.com/late"), tap(activity, 2).getData());
    }

    @Test
    public void missingRequiredTagReportsTheEntrysError() throws Exception {
        String url = entry("url", "A", "root", "<addr>a</addr>");
        // Each case pairs an XML fragment, missing a tag it needs, with the error string the
        // dialog is expected to show.
        Object[][] cases = {
            {"<main><title>T</title><icon>i</icon><layout>grid</layout></main>" + url, R.string.main_tags_error},
            {"<url><title>A</title><root>root</root><addr>a</addr></url>", R.string.common_tags_error},
            {entry("app", "App", "root", "<package>p</package>"), R.string.app_tags_error},
            {entry("lateApp", "Late", "root", "<package>p</package><class>c</class>"), R.string.app_tags_error},
            {entry("folder", "F", "root", "<layout>grid</layout>"), R.string.folder_tags_error},
            {entry("url", "U", "root", ""), R.string.url_tags_error},
            {entry("dial", "D", "root", ""), R.string.dial_tags_error},
            {entry("htmlFile", "H", "root", ""), R.string.html_tags_error},
            {entry("popup", "P", "root", "<message>m</message>"), R.string.popup_tags_error},
        };
        for (Object[] c : cases) {
            // Each case needs a fresh singleton and an empty directory, or the previous case's
            // parse would be reused.
            newProcess();
            String xml = (String) c[0];
            // A case that already holds main gets no second one, and the trailing valid url means
            // each file has two top-level entries.
            write(DEFAULT_FILE, xml.startsWith("<main>") ? "" : main("grid", "dark", ""), xml, url);
            Activity activity = launch();
            // The fragment is the assertion message, so a failure shows which case broke.
            assertEquals(xml, activity.getString((Integer) c[1]),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
