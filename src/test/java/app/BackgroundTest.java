/*
 * Drives the app under Robolectric through an AppHarness that owns a local TaxiServer, and checks
 * the work done away from the visible screens. Each test builds its own harness, and tearDown
 * stops it, so every test must assign the harness field. The helpers closeUi, fireAlarm and back
 * push the app through the exit dialog, the poller's alarm and the back key. In the tests that use
 * both, closeUi comes first, so the poller runs with the activity and service already destroyed.
 * Notifications, alarms, started services and location listeners are read back from the shadows of
 * the system services.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import androidx.appcompat.app.AlertDialog;
import app.connection.ServerRoute;
import app.fragments.AddressMapFragment;
import app.fragments.NewsFragment;
import app.resources.StringResources;
import app.resources.ViewIds;
import app.taxi.AppSettings;
import com.google.firebase.messaging.RemoteMessage;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import ru.calbeto.maximaclient.background.BackgroundScheduledService;
import ru.calbeto.maximaclient.fcm.GCMIntentService;
import ru.calbeto.maximaclient.fcm.MyFirebaseMessagingService;
import ru.calbeto.maximaclient.service.MaximaClientService;
import ru.calbeto.maximaclient.service.MaximaServiceBridge;
import standin.TaxiServer;

/**
 * Jobs beside the screens: server discovery and failover, push and the device token, location,
 * back and exit, permissions, the forced update, the background poller with boot start, and the
 * SMS and call receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Built anew in each test; tearDown stops whichever harness the test left here.
     */
    private AppHarness harness;

    @After
    public void tearDown() {
        harness.stop();
    }

    @Test
    public void discoveryTakesTheFirstLiveRouteAndFailsOverWhenItStopsAnswering() throws Exception {
        harness = new AppHarness();
        // A second server with the same cipher key and IV as the app settings, so the app can read
        // its answers; its route, id 2, is appended after the first server's route.
        TaxiServer second = new TaxiServer(AppSettings.cipherKey, AppSettings.cipherIv).start();
        AppSettings.serverRoutes.add(new ServerRoute(2, second.getAddress(), false));
        try {
            harness.launch().registerClient("9163334455");
            // Registration has bound the app to the first route, so serverKey holds the first
            // server's address.
            assertEquals(harness.server.getAddress(), AppSettings.serverKey);
            closeUi();
            harness.server.stop();
            fireAlarm(); // the poller walks the routes: the first is dead, the second answers
            harness.waitFor("the poller on the second route", () -> second.getAddress().equals(AppSettings.serverUrl));
            harness.launch(); // the next start pings the dead address once, then takes the active route
            harness.waitFor("the app on the second route", () -> second.getAddress().equals(AppSettings.serverKey));
            second.stop();
            MaximaServiceBridge.getInstance().reconnect(); // as each new binding of the activity does
            harness.idle(500); // no route answers: the discovery thread waits to try again
            // The count is taken while the waiting thread is alive; after one more reconnect it
            // must be the same, which shows a reconnect ends the old discovery thread instead of
            // adding a second one beside it.
            long discoveries = discoveryThreads();
            MaximaServiceBridge.getInstance().reconnect();
            harness.idle(300);
            assertEquals(discoveries, discoveryThreads()); // the replaced discovery thread has ended
        } finally {
            // Stopped again in finally so a failed assertion does not leave the second server
            // running; on success stop is called twice.
            second.stop();
        }
    }

    /**
     * Counts live threads by the name the discovery thread carries; the failover test compares
     * this count before and after a reconnect.
     */
    private static long discoveryThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("Server connection initialization")).count();
    }

    @Test
    public void pushMessageBecomesANotification() throws Exception {
        harness = new AppHarness();
        // A data-only payload: m_id becomes the notification id, so m_id -4 is read back as
        // notification id -4.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("standin@fcm.googleapis.com")
                        .addData("m_id", "-4").addData("title", "Новости").addData("message", "Скидка 10%").build());
        Notification n = shadowOf(notifications()).getNotification(-4);
        assertEquals("Новости", n.extras.getString(Notification.EXTRA_TITLE));
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived( // an m_id that is no number
                new RemoteMessage.Builder("standin@fcm.googleapis.com")
                        .addData("m_id", "").addData("title", "Акция").addData("message", "Поездка в подарок").build());
        // With an m_id that does not parse as a number, the notification is posted under id 0.
        assertEquals("Акция", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));

        GCMIntentService gcm = Robolectric.setupService(GCMIntentService.class); // a message without a Google message id
        // Both the intent without a Google message id and the null intent of a retried start
        // return START_NOT_STICKY and stop the service, so Android does not restart it with
        // nothing to do.
        assertEquals(Service.START_NOT_STICKY, gcm.onStartCommand(new Intent(harness.app, GCMIntentService.class)
                .putExtra("message", "Скидка 10%"), 0, 1));
        assertTrue(shadowOf(gcm).isStoppedBySelf());
        gcm = Robolectric.setupService(GCMIntentService.class); // restarted by Android with no intent
        assertEquals(Service.START_NOT_STICKY, gcm.onStartCommand(null, Service.START_FLAG_RETRY, 2));
        assertTrue(shadowOf(gcm).isStoppedBySelf());
    }

    @Test
    public void theDeviceTokenReachesTheServer() throws Exception {
        harness = new AppHarness().launch();
        // The token arrives before registration; the client registered afterwards must still carry
        // it to the server, where it is filed under the phone with the country digit 7 in front.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-token-1");
        harness.registerClient("9161112233");
        harness.waitFor("the token on the server", () -> harness.server.deviceTokens("79161112233").contains("fcm-token-1"));
    }

    @Test
    public void backLeavesAScreenThenOffersExitWhichShutsDown() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        harness.activity.findViewById(ViewIds.btnDrawerNews).performClick();
        harness.waitForFragment(NewsFragment.class);
        back();
        harness.waitForFragment(AddressMapFragment.class);
        // On the map, back does not leave the activity: it opens the exit question, and only the
        // positive button finishes.
        back();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(200);
        assertTrue(harness.activity.isFinishing());
    }

    @Test
    public void deniedLocationAsksAgainAndAllowedRestartsTrackingWhoseFixMovesThePin() throws Exception {
        harness = new AppHarness().launch();
        harness.waitForFragment(AddressMapFragment.class);
        // Tracking starts before any answer about the permission, so a listener is registered
        // while the rationale dialog is showing.
        harness.waitFor("location tracking", () -> !shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppHarness.text(rationale.getWindow().getDecorView())
                .contains(harness.app.getString(StringResources.request_permission_for__location)));
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(100);
        PermissionsRequest asked = shadowOf(harness.activity).getLastRequestedPermission();
        // The listeners before the answer, kept to tell whether a later step registered tracking
        // anew.
        List<LocationListener> tracking = shadowOf(locations()).getLocationUpdateListeners();
        int[] results = new int[asked.requestedPermissions.length];
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission is refused.
        java.util.Arrays.fill(results, -1);
        harness.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        harness.idle(300);
        assertTrue(rationale.isShowing()); // the blocking rationale comes back
        // A refusal leaves the same listener list: tracking is not restarted.
        assertEquals(tracking, shadowOf(locations()).getLocationUpdateListeners());
        harness.allowPermissions();
        harness.idle(300);
        assertFalse(rationale.isShowing());
        assertFalse(tracking.equals(shadowOf(locations()).getLocationUpdateListeners())); // tracking restarted
        AddressMapFragment map = harness.waitForFragment(AddressMapFragment.class);
        fix(0, 55.7518, 37.5967); // the locator drops its first fix
        fix(1, 55.7518, 37.5967);
        harness.waitFor("the address at the fix", () -> AppHarness.text(map.getView()).contains("Арбат, 10"));
    }

    @Test
    public void leavingTheAppEndsTheServicesGpsWarmUp() throws Exception {
        harness = new AppHarness();
        // Granting both location permissions before launch skips the rationale, so the service
        // registers its own GPS listener right away.
        shadowOf(harness.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        harness.launch().waitForFragment(AddressMapFragment.class);
        MaximaClientService service = harness.service;
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().contains(service));
        closeUi();
        // The service object itself is the listener, and destroying the service must unregister
        // it.
        assertFalse(shadowOf(locations()).getLocationUpdateListeners().contains(service));
    }

    @Test
    public void aForcedUpdateShowsTheServersMessageStartsNoTrackingAndClosingItExits() throws Exception {
        harness = new AppHarness();
        // The server is set to demand an update that carries this message.
        harness.server.requireUpdate("Обновите приложение");
        harness.launch();
        harness.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppHarness.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Обновите приложение"));
        // While the update dialog is up, no location listener has been registered.
        assertTrue(shadowOf(locations()).getLocationUpdateListeners().isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        harness.idle(300);
        assertTrue(harness.activity.isFinishing());
    }

    @Test
    public void thePollerNotifiesOrderStatesWithTheUiClosedAndSmsOrCallsDismissThem() throws Exception {
        harness = new AppHarness().launch();
        harness.registerClient("9162223344");
        int id = harness.createOrder();
        closeUi();
        // The car is assigned only after closeUi, so the state change can reach the user only
        // through the poller.
        harness.server.assignCar(id);
        fireAlarm();
        harness.waitFor("the crew-left notification", () -> shadowOf(notifications()).getNotification(id) != null);
        assertEquals(harness.app.getString(StringResources.notification_crew_has_left),
                shadowOf(notifications()).getNotification(id).extras.getString(Notification.EXTRA_TITLE));
        // A ringing call from the driver's number cancels the order's notification.
        harness.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+79160000011")); // the driver calls
        harness.idle(100);
        assertNull(shadowOf(notifications()).getNotification(id));

        harness.server.arrive(id);
        fireAlarm();
        harness.waitFor("the crew-waiting notification", () -> shadowOf(notifications()).getNotification(id) != null);
        harness.app.sendBroadcast(sms("+74950000000")); // the dispatcher's SMS about the order
        harness.idle(100);
        assertNull(shadowOf(notifications()).getNotification(id));
    }

    @Test
    public void bootSchedulesTheAlarmThatStartsThePoller() throws Exception {
        harness = new AppHarness();
        harness.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        harness.idle(100);
        ScheduledAlarm alarm = shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // 900,000 ms is a repeat every 15 minutes.
        assertEquals(900_000L, alarm.interval);
        // Sending the alarm's PendingIntent must start the poller service.
        alarm.operation.send();
        harness.idle(100);
        Intent started = shadowOf(harness.app).getNextStartedService();
        assertEquals(BackgroundScheduledService.class.getName(), started.getComponent().getClassName());
    }

    /** The user leaves by the exit dialog; Android then destroys the stopped service. */
    private void closeUi() {
        String question = harness.app.getString(StringResources.question_exit_app);
        // Presses back at most three times, stopping as soon as the showing dialog holds the exit
        // question.
        for (int i = 0; i < 3 && !(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppHarness.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(question)); i++) {
            back();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        harness.idle(200);
        // The activity goes through pause, stop and destroy, and the service's onDestroy is called
        // directly; both fields are then cleared.
        harness.controller.pause().stop().destroy();
        harness.controller = null;
        harness.service.onDestroy();
        harness.service = null;
    }

    /** The monitor's alarm goes off, and the poller it starts handles its intent (on its own thread). */
    private void fireAlarm() throws Exception {
        // Needs an alarm already scheduled; with none, getNextScheduledAlarm gives null and this
        // line throws.
        shadowOf((AlarmManager) harness.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        harness.idle(100);
        Intent started;
        // Started services are taken from the queue one by one until the poller's intent appears;
        // others started in between are passed over, and an empty queue gives null and a
        // NullPointerException.
        do {
            started = shadowOf(harness.app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(BackgroundScheduledService.class.getName()));
        // Robolectric does not run the service from the intent by itself, so the service is built
        // here with that intent, created and given one start command.
        BackgroundScheduledService poller = Robolectric.buildService(BackgroundScheduledService.class, started)
                .create().startCommand(0, 1).get();
        // The poller's run is over once it has stopped itself.
        harness.waitFor("the poller's run", () -> shadowOf(poller).isStoppedBySelf());
    }

    private void back() {
        // Only ACTION_DOWN is sent, straight to the activity's onKeyDown; the idle lets fragment
        // changes and dialogs settle.
        harness.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        harness.idle(200);
    }

    /** A GPS fix, n * 11 s after the first (the locator asks for one every 10 s). */
    private void fix(int n, double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // n = 0 gives the current time and n = 1 adds 11,000,000,000 ns, so consecutive fixes lie
        // more than the 10 s request interval apart.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + n * 11_000_000_000L);
        shadowOf(locations()).simulateLocation(fix);
    }

    /** SMS_RECEIVED with one 3GPP SMS-DELIVER PDU from an international number (11 digits). */
    private static Intent sms(String from) {
        StringBuilder pdu = new StringBuilder("00040B91");
        // The digits after the plus are padded with F and each pair swapped, so +74950000000 gives
        // 74950000000F and then 4759000000F0; the number needs an odd digit count, or the last
        // charAt(i + 1) runs past the end.
        String digits = from.substring(1) + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        pdu.append("0000521010214365000141"); // PID, DCS, time stamp, one 7-bit character
        // Each two hex characters become one byte, so the built string must have an even length.
        byte[] bytes = new byte[pdu.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(pdu.substring(2 * i, 2 * i + 2), 16);
        }
        // The extras carry the PDU array and the 3gpp format, which Android's SMS parsing reads.
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {bytes}).putExtra("format", "3gpp");
    }

    private NotificationManager notifications() {
        return (NotificationManager) harness.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private LocationManager locations() {
        return (LocationManager) harness.app.getSystemService(Context.LOCATION_SERVICE);
    }
}
