/*
 * Robolectric tests of what the user sees while MediaPlayerService runs. Clicking play shows a
 * loading control at once, and Station.runStartedService then runs the queued start so the
 * prepared broadcast swaps in stop or pause. The tests follow the live stream, podcast rows taking
 * over from each other and from the radio, a playing state that follows a recycled row, and
 * completion resetting the row. Started and stopped services are read from the application shadow.
 */
package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import pf.isi.TiareFM.utils.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Records every started and stopped service intent, so clicks can be checked without a real
     * service.
     */
    private final ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());

    private static void assertShown(View shown, View hidden) {
        assertEquals(View.VISIBLE, shown.getVisibility());
        // The hidden control may be INVISIBLE or GONE; it only must not be VISIBLE.
        assertFalse(hidden.getVisibility() == View.VISIBLE);
    }

    private static ListView podcasts(Accueil accueil) {
        ListView list = Station.page(accueil, "R\u00e9-\u00e9coute").findViewById(R.id.podcastListView);
        Station.await(() -> list.getChildCount() >= 2);
        return list;
    }

    @Test
    public void liveStreamPlaysInTheForegroundUntilStopped() {
        View radio = Station.page(Station.accueil().get(), "Radio");
        View play = radio.findViewById(R.id.button_stream);
        View loading = radio.findViewById(R.id.button_play2);
        View stop = radio.findViewById(R.id.button_stop);
        play.performClick();
        // The loading control replaces play right away, before the service has prepared anything.
        assertShown(loading, play);

        // Peeking leaves the intent queued, so the service run below still receives it.
        Intent start = application.peekNextStartedService();
        assertEquals(Station.STREAM, start.getStringExtra("url"));
        ServiceController<MediaPlayerService> service = Station.runStartedService(null, 3_600_000);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("TiareFM", notification.extras.getString(Notification.EXTRA_TITLE));
        // These come from the start intent's title and currentContent extras.
        assertEquals("Live", notification.extras.getString(Notification.EXTRA_TEXT));
        Station.await(() -> stop.getVisibility() == View.VISIBLE);
        assertFalse(loading.getVisibility() == View.VISIBLE);

        stop.performClick();
        // Stop asks the system to stop the service. Destroying it then sends "stopAll", which
        // brings back play and hides both stop and loading.
        assertEquals(MediaPlayerService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertShown(play, stop);
        assertShown(play, loading);
    }

    @Test
    public void aPodcastRowPlaysItsMediaRevertsTheOtherRowAndResetsTheRadio() {
        Accueil accueil = Station.accueil().get();
        View radio = Station.page(accueil, "Radio");
        radio.findViewById(R.id.button_stream).performClick();
        ServiceController<MediaPlayerService> service = Station.runStartedService(null, 3_600_000);
        Station.await(() -> radio.findViewById(R.id.button_stop).getVisibility() == View.VISIBLE);

        ListView list = podcasts(accueil);
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        // Tapping a row's picture starts playback just as its play button does. The row's
        // position, 0 here, goes out as newId.
        first.findViewById(R.id.podcastPicture).performClick();
        assertShown(first.findViewById(R.id.button_pause), first.findViewById(R.id.button_stream));
        Intent start = application.peekNextStartedService();
        assertEquals("https://www.podcast-host.example/media/reveil.mp3", start.getStringExtra("url"));
        assertEquals(0, start.getIntExtra("newId", -1));
        // Feeds the same service a second start, which swaps players without "stopAll". The radio
        // page still resets, because the prepared broadcast names a different page.
        Station.runStartedService(service, 3_600_000);
        Station.await(() -> radio.findViewById(R.id.button_stream).getVisibility() == View.VISIBLE);
        assertShown(radio.findViewById(R.id.button_stream), radio.findViewById(R.id.button_stop));

        second.findViewById(R.id.button_stream).performClick();
        // Starting the second row reverts the first at once, without waiting for the service.
        assertShown(first.findViewById(R.id.button_stream), first.findViewById(R.id.button_pause));
        assertShown(second.findViewById(R.id.button_pause), second.findViewById(R.id.button_stream));
        assertEquals("https://www.podcast-host.example/media/hit-parade.mp3", application.peekNextStartedService().getStringExtra("url"));
        Station.runStartedService(service, 3_600_000);
        // A second of idling shows that the prepared broadcast leaves the newly playing row in its
        // pause state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(second.findViewById(R.id.button_pause), second.findViewById(R.id.button_stream));

        second.findViewById(R.id.button_pause).performClick();
        // Pause stops the service and puts the row's play control back.
        assertEquals(MediaPlayerService.class.getName(), application.getNextStoppedService().getComponent().getClassName());
        assertShown(second.findViewById(R.id.button_stream), second.findViewById(R.id.button_pause));
    }

    @Test
    public void stopResetsThePlayingRowWhereverItCameBack() {
        ListView list = podcasts(Station.accueil().get());
        Station.await(() -> list.getChildCount() >= 3);
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        first.findViewById(R.id.button_stream).performClick();
        // What a scroll away and back does: the first row's view now shows row 2, the third's row 0.
        ListAdapter adapter = list.getAdapter();
        adapter.getView(2, first, list);
        adapter.getView(0, third, list);
        // The pause state follows the playing position, 0, into whichever view now shows it, not
        // the view that was clicked.
        assertShown(third.findViewById(R.id.button_pause), third.findViewById(R.id.button_stream));

        third.findViewById(R.id.button_pause).performClick();
        assertShown(third.findViewById(R.id.button_stream), third.findViewById(R.id.button_pause));
    }

    @Test
    public void aPodcastThatCompletesResetsItsRow() {
        View row = podcasts(Station.accueil().get()).getChildAt(0);
        row.findViewById(R.id.button_stream).performClick();
        // This run is expected to end with the service stopping itself, as the last assertion
        // checks.
        ServiceController<MediaPlayerService> service = Station.runStartedService(null, -1);
        Station.await(() -> row.findViewById(R.id.button_stream).getVisibility() == View.VISIBLE);
        assertShown(row.findViewById(R.id.button_stream), row.findViewById(R.id.button_pause));
        // The completion path calls stopSelf, so the service ends without any stop request from a
        // page.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
