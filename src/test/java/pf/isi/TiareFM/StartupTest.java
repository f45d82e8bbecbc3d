package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private static final String VERSION = "www.apps.example/app-versions/TiareFM.android";

    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    private Startup start() {
        return Robolectric.buildActivity(Startup.class).setup().get();
    }

    private AlertDialog dialog() {
        // The looper is run in 50 ms turns until a dialog exists; the wait fails after 30 seconds.
        Station.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private Intent started() {
        // Peeking leaves the intent queued, so the get below consumes that same intent.
        Station.await(() -> application.peekNextStartedActivity() != null);
        return application.getNextStartedActivity();
    }

    @Test
    public void aSupportedVersionOpensAccueilWithTheServedStream() {
        // With the served file as the build left it, Startup opens Accueil and finishes itself.
        Startup startup = start();
        Intent accueil = started();
        assertEquals(Accueil.class.getName(), accueil.getComponent().getClassName());
        assertEquals(Station.STREAM, accueil.getStringExtra("streamUrl"));
        assertTrue(startup.isFinishing());
    }

    @Test
    public void deactivateShowsTheMaintenanceDialogWithTheServedMessage() throws Exception {
        Station.serving(VERSION, "{\"deactivate\": true, \"message\": \"Retour \u00e0 18h\"}", () -> {
            start();
            AlertDialog dialog = dialog();
            assertEquals("Service temporairement indisponible", shadowOf(dialog).getTitle().toString());
            assertEquals("Retour \u00e0 18h", shadowOf(dialog).getMessage().toString());
        });
    }

    @Test
    public void aHigherMinimumVersionAsksForTheUpdateFromTheStore() throws Exception {
        Station.serving(VERSION, "{\"minimumVersion\": 12, \"streamUrlHttps\": \"" + Station.STREAM + "\", \"showFullScreenAd\": 0}", () -> {
            start();
            AlertDialog dialog = dialog();
            assertEquals("Mise \u00e0 jour obligatoire", shadowOf(dialog).getTitle().toString());
            // The positive button is the one expected to open the store listing.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent store = started();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=pf.isi.TiareFM", store.getDataString());
        });
    }

    @Test
    public void noAnswerOrAMissingKeyShowsTheLaunchError() throws Exception {
        String error = "Erreur lors du lancement de l'application, merci de relancer l'application";
        Station.serving(VERSION, null, () -> {
            start();
            assertEquals(error, shadowOf(dialog()).getMessage().toString());
        });
        // Without the reset, the first run's dialog would satisfy dialog() at once, before the
        // second run shows its own.
        ShadowAlertDialog.reset();
        // The answer lacks streamUrlHttps, so only the error dialog is expected and no activity
        // starts.
        Station.serving(VERSION, "{\"minimumVersion\": 10, \"showFullScreenAd\": 0}", () -> {
            start();
            assertEquals(error, shadowOf(dialog()).getMessage().toString());
            assertNull(application.peekNextStartedActivity());
        });
    }

    @Test
    public void leavingBeforeTheVersionAnswersOpensNothing() throws Exception {
        // The version check runs on AsyncTask's serial executor: it waits there until the user has left.
        CountDownLatch left = new CountDownLatch(1);
        // This task blocks the serial executor, so the version check queued by setup cannot run
        // until the latch opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                left.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        ActivityController<Startup> controller = Robolectric.buildActivity(Startup.class).setup();
        // The activity is torn down while its check is still queued behind the blocker.
        controller.pause().stop().destroy();
        left.countDown();
        CountDownLatch answered = new CountDownLatch(1);
        // The serial executor runs tasks in order, so when this one counts down the version check
        // has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        // Two seconds of main-looper time let any posted result run before checking that nothing
        // opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(application.peekNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineTheUserCanContinueToAccueil() {
        // Reports Wi-Fi as disconnected so Startup takes its offline path.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.DISCONNECTED));
        start();
        AlertDialog dialog = dialog();
        assertEquals("Aucune connexion internet trouv\u00e9e", shadowOf(dialog).getTitle().toString());
        assertNull(application.peekNextStartedActivity());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent accueil = started();
        assertEquals(Accueil.class.getName(), accueil.getComponent().getClassName());
        // Offline there is no version answer, so Accueil gets no stream URL.
        assertFalse(accueil.hasExtra("streamUrl"));
    }
}
