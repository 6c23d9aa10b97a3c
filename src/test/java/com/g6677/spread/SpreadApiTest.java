/*
 * Drives the spread API against the test server. The server answers each path from the file serve
 * wrote and keeps the request lines it saw. Replies are built as JSON strings: app makes one list
 * entry and startReply wraps entries in a start reply. Tests check which app the alert and banner
 * pick, which requests go out and with what parameters, and what survives a modelled restart.
 * Later tests skip the server's list by handing alerts in through a data source set after the
 * start reply is handled.
 */
package com.g6677.spread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.g6677.game.spread.R;
import com.g6677.game.spread.SpreadBanner;
import com.g6677.game.spread.SpreadDialog;
import com.g6677.spread.data.NormalAlertDO;
import com.g6677.spread.util.SpreadUtil;

import host.AppTestBase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SpreadApiTest extends AppTestBase {

    /**
     * Bare success reply, used for endpoints whose body no test inspects, such as startApp and
     * adsView.
     */
    static final String OK = "{\"status\":\"1\"}";

    /**
     * Builds one appList entry in which appLocalUrl equals the id and every field is a string, so
     * app("a", "A", 2) carries appWeight "2".
     */
    static String app(String id, String name, int weight) {
        return "{\"appID\":\"" + id + "\",\"appName\":\"" + name + "\",\"appDesc\":\"about " + name
                + "\",\"appLocalUrl\":\"" + id + "\",\"appAddress\":\"https://example.com/" + id
                + "\",\"appWeight\":\"" + weight + "\"}";
    }

    /**
     * Wraps the entries in a status-1 reply with updateStatus 0 and a single alertList item of
     * alertType 1; with no arguments the appList is empty, which the backfill test relies on.
     */
    static String startReply(String... apps) {
        return "{\"status\":\"1\",\"updateStatus\":\"0\",\"serverTime\":\"2026-12-12 10:00:00\","
                + "\"alertList\":[{\"alertType\":\"1\",\"appList\":[" + String.join(",", apps) + "]}]}";
    }

    /**
     * Records each delegate callback by name so tests can assert which ones fired; the
     * copy-on-write list lets idleUntil read it while entries are being added.
     */
    static class RecordingDelegate extends SpreadApiDelegate {
        final List<String> events = new CopyOnWriteArrayList<>();
        public void normalAlertIsPresented() { events.add("alertPresented"); }
        public void normalAlertIsClicked() { events.add("alertClicked"); }
        public void normalBannerIsPresented() { events.add("bannerPresented"); }
        public void normalBannerIsClicked() { events.add("bannerClicked"); }
    }

    /**
     * The test reassigns alert between shows, so each show gets whatever was last set, including
     * null.
     */
    static class FixedDataSource extends SpreadApiDataSource {
        NormalAlertDO alert;
        public NormalAlertDO getNormalAlertDO() { return alert; }
    }

    /**
     * Builds an alert directly with its local url equal to its id; the tests then expect the store
     * intent to name that id.
     */
    static NormalAlertDO alert(String id, String name) {
        NormalAlertDO alert = new NormalAlertDO();
        alert.setAppID(id);
        alert.setAppName(name);
        alert.setAppLocalUrl(id);
        alert.setAppAddress("https://example.com/" + id);
        return alert;
    }

    /**
     * Plain substring match over every recorded request line, so "startTimes=1" would also match
     * "startTimes=10".
     */
    private boolean requested(String part) {
        return server.getRequests().stream().anyMatch(r -> r.contains(part));
    }

    @Test
    public void startRequestShowsTheAlertPickedByWeightSkippingInstalledAppsAndThisApp() throws Exception {
        // This app has weight 5 yet must not be picked, because it counts as installed.
        installApp("com.example.installed");
        String self = RuntimeEnvironment.getApplication().getPackageName();
        // The installed entry and this app's own package are excluded and Zero has weight 0,
        // leaving Picked as the app the test expects. The replace turns updateStatus 0 into 1 and
        // adds update fields, so getUpdateDO gets filled.
        serve("spread/start.json", startReply(app("com.example.installed", "Installed", 5),
                app(self, "Self", 5), app("com.example.zero", "Zero", 0), app("com.example.picked", "Picked", 2))
                .replace("\"updateStatus\":\"0\"", "\"updateStatus\":\"1\",\"updateVersion\":\"2.0\","
                        + "\"updateVerDesc\":\"new levels\",\"updateAppUrl\":\"market://details?id=" + self + "\""));
        serve("spread/startApp.json", OK);
        RecordingDelegate delegate = new RecordingDelegate();
        SpreadApi.getInstance().setDelegate(delegate);
        startGame();
        SpreadApi.showNormalAlert(false);

        // The reply is handled asynchronously, so the main looper is pumped until the banner shows
        // the picked name.
        idleUntil(() -> bannerName().equals("Picked"));
        // The first request must be the start action on the primary path, and startTimes=1 shows
        // that this first launch was counted.
        assertTrue(server.getRequests().get(0).matches("/spread/\\?.*action=start.*"));
        assertTrue(requested("startTimes=1"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Picked", shadowOf(dialog).getTitle());
        // containsAll ignores order and extra entries, so other events being recorded would not
        // fail this check.
        assertTrue(delegate.events.containsAll(List.of("bannerPresented", "alertPresented")));
        assertEquals("2.0", SpreadApi.getInstance().getUpdateDO().getUpdateVersion());
    }

    @Test
    public void emptyListAsksForTheBackfillListAndShowsItsAlert() throws Exception {
        serve("spread/start.json", startReply());
        serve("spread/more.json", "{\"status\":\"1\",\"serverTime\":\"2026-12-12 10:00:00\",\"appList\":["
                + app("com.example.more", "More", 1) + "]}");
        startGame();
        SpreadApi.showNewNormalAlert(false);

        idleUntil(() -> bannerName().equals("More"));
        // The test expects no update object when the reply carries updateStatus 0.
        assertNull(SpreadApi.getInstance().getUpdateDO());
        // An empty appList makes the API fetch more.json, and that reply's appList supplies the
        // alert.
        assertTrue(requested("/spread/more.json?"));
        // showNewNormalAlert shows the custom SpreadDialog, whereas the first test sees
        // showNormalAlert produce a plain AlertDialog.
        SpreadDialog dialog = (SpreadDialog) ShadowDialog.getLatestDialog();
        assertEquals("More", ((TextView) dialog.findViewById(R.id.spread_dialog_name)).getText().toString());
    }

    @Test
    public void firstStartReportsStartAppAndNextStartReportsViewsThenPrunesThem() throws Exception {
        serve("spread/start.json", startReply(app("com.example.viewed", "Viewed", 1)));
        serve("spread/startApp.json", OK);
        serve("spread/adsView.json", OK);
        startGame();
        SpreadApi.showNormalAlert(false);
        idleUntil(() -> bannerName().equals("Viewed") && requested("action=startApp"));
        // After the first launch, the local list records one start of the viewed app.
        assertEquals("1", SpreadUtil.getLocalAppInfoList(activity).get(0).getAppStartTimes());

        // Destroying the activity and clearing the singletons models a new process; stored
        // preferences stay, so the first run's view record survives.
        controller.pause().stop().destroy();
        host.AppProcess.restart();
        // Clearing the log leaves only the second launch's requests for the checks below.
        server.getRequests().clear();
        startGame();
        // On the second start, the stored view is reported with adsView and then removed from the
        // local list.
        idleUntil(() -> requested("action=adsView") && SpreadUtil.getLocalAppInfoList(activity).isEmpty());
        assertTrue(requested("viewAppId=com.example.viewed"));
        assertTrue(requested("viewShowTimes=1"));
        assertTrue(requested("viewShowTypes=1"));
        // The begin time is the start reply's serverTime, form-encoded so that the space becomes +
        // and each colon becomes %3A; the seconds are left unchecked.
        assertTrue(requested("viewBeginTime=2026-12-12+10%3A00%3A"));
        // The test expects startApp only on the first launch.
        assertFalse(requested("action=startApp"));
    }

    @Test
    public void failedStartRequestIsRetriedOnceOnTheBackupUrlWithoutCountingAgain() throws Exception {
        // Only the backup path has a start reply, so the primary request gets no answer and the
        // API has to retry on the backup path.
        serve("backup/start.json", startReply(app("com.example.backup", "Backup", 1)));
        startGame();
        SpreadApi.showNormalAlert(false);

        idleUntil(() -> bannerName().equals("Backup"));
        // Matches action=start as a whole parameter, either followed by & or ending the line, so
        // action=startApp is not counted.
        List<String> starts = server.getRequests().stream().filter(r -> r.contains("action=start&")
                || r.endsWith("action=start")).toList();
        // One request goes to the primary path and one retry goes to the backup; the retry still
        // carries startTimes=1, so the launch was counted once.
        assertEquals(2, starts.size());
        assertTrue(starts.get(0).startsWith("/spread/"));
        assertTrue(starts.get(1).startsWith("/backup/") && starts.get(1).contains("startTimes=1"));
    }

    /** Starts the game, waits for the start reply, then hands the alerts in through a data source. */
    private FixedDataSource startWithDataSource(NormalAlertDO first) throws Exception {
        serve("spread/start.json", startReply(app("com.example.first", "First", 1)));
        startGame();
        // Waiting for isPreparedToShowAlert makes sure the start reply has been handled before the
        // data source is installed.
        idleUntil(() -> SpreadApi.getInstance().isPreparedToShowAlert());
        FixedDataSource source = new FixedDataSource();
        source.alert = first;
        SpreadApi.getInstance().setDataSource(source);
        return source;
    }

    @Test
    public void okOrBannerTapOpensTheStorePageOrTheInstalledApp() throws Exception {
        FixedDataSource source = startWithDataSource(alert("com.example.store", "Store"));
        RecordingDelegate delegate = new RecordingDelegate();
        SpreadApi.getInstance().setDelegate(delegate);

        SpreadApi.showNewNormalAlert(false);
        SpreadDialog dialog = (SpreadDialog) ShadowDialog.getLatestDialog();
        // OK on an app that is not installed starts a VIEW intent for its store page, built from
        // the app id, and dismisses the dialog.
        dialog.findViewById(R.id.spread_dialog_ok).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.store", store.getDataString());
        assertFalse(dialog.isShowing());
        // The test idles until the click callback is recorded instead of checking it at once.
        idleUntil(() -> delegate.events.contains("alertClicked"));
        // The banner's submit button leads to the same store page as the dialog.
        SpreadBanner.getInstance(activity).findViewById(R.id.submitBtn).performClick();
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        // Once the package is installed, a banner tap starts its launcher activity instead of the
        // store page; installApp registers that activity as the package name plus ".Main".
        installApp("com.example.installed");
        source.alert = alert("com.example.installed", "Installed");
        SpreadApi.showNewNormalAlert(false);
        SpreadBanner.getInstance(activity).findViewById(R.id.submitBtn).performClick();
        assertEquals("com.example.installed.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerOnlyShowsNoDialogAndTheBannerRefreshesEvery30Seconds() throws Exception {
        FixedDataSource source = startWithDataSource(alert("com.example.one", "One"));
        // Banner-only mode shows no dialog, and autorefresh makes the banner ask the data source
        // again on a timer.
        SpreadApi.getInstance().setBannerOnly(true);
        SpreadApi.getInstance().setAutorefreshEnabled(true);

        SpreadApi.showNormalAlert(false);
        assertEquals("One", bannerName());
        assertNull(ShadowDialog.getLatestDialog());
        source.alert = alert("com.example.two", "Two");
        // After 29 seconds of looper time the banner still shows One, and the 30th second brings
        // Two, which pins the interval at 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("One", bannerName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Two", bannerName());
    }

    /** How many global layout listeners the banner's window holds. */
    private int layoutListeners() throws Exception {
        // ViewTreeObserver exposes no listener count, so the private list is read by reflection
        // and its size method is called reflectively too.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(SpreadBanner.getInstance(activity).getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(listeners);
    }

    @Test
    public void aShowWithNoAdOrOnlyABannerLeavesTheNextShowFreeAndAddsNoSecondLayoutListener() throws Exception {
        // The first show has a null alert, and the test checks that this empty show does not block
        // the next one.
        FixedDataSource source = startWithDataSource(null);
        SpreadApi.getInstance().setBannerOnly(true);
        SpreadApi.showNormalAlert(false);
        source.alert = alert("com.example.one", "One");
        SpreadApi.showNormalAlert(false);
        assertEquals("One", bannerName());
        // The count is taken after a banner-only show, so the later dialog show can be checked for
        // adding another listener.
        int listeners = layoutListeners();

        SpreadApi.getInstance().setBannerOnly(false);
        SpreadApi.showNormalAlert(false);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The count is unchanged after the dialog show, so no second layout listener was
        // registered.
        assertEquals(listeners, layoutListeners());
    }
}
