/*
 * Robolectric tests that drive the main activity through the Station helper. Station builds
 * Accueil, finds a page by its tab title, temporarily swaps a served response, and runs a started
 * MediaPlayerService. The tests cover the tab titles, the Cast route buttons, liking the current
 * song, restoring pages after a process kill, the events banner, the contact dial intents, and
 * handing the live stream to a Cast receiver.
 */
package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pf.isi.TiareFM.utils.MediaPlayerService;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    /**
     * Key of the on-air response without a scheme, as Station.serving expects. By default that
     * response names "Coco Hotahota" and "Tiaré Tahiti".
     */
    private static final String ONAIR = "www.radio-station.example/Onair_json.php";

    @Test
    public void opensWithToolbarCastButtonsAndFiveTabs() {
        Accueil accueil = Station.accueil().get();
        TabLayout tabs = accueil.findViewById(R.id.tabs);
        // The tab order matters: every other test reaches its page by one of these exact titles.
        String[] titles = {"Radio", "R\u00e9-\u00e9coute", "Actu", "Ev\u00e8nements", "Contact"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        // The control category derived from the receiver app id. Both the layout button and the
        // toolbar menu item must select routes for it, or no device shows up.
        String receiver = CastMediaControlIntent.categoryForCast(accueil.getString(R.string.app_id));
        MediaRouteButton button = accueil.findViewById(R.id.media_route_button);
        assertTrue(button.getRouteSelector().hasControlCategory(receiver));
        Toolbar toolbar = accueil.findViewById(R.id.toolbar);
        MediaRouteActionProvider provider = (MediaRouteActionProvider)
                MenuItemCompat.getActionProvider(toolbar.getMenu().findItem(R.id.media_route_menu_item));
        assertTrue(provider.getRouteSelector().hasControlCategory(receiver));
    }

    @Test
    public void theServedSongCanBeLikedOnceUntilTheNextSong() throws Exception {
        ActivityController<Accueil> controller = Station.accueil();
        View radio = Station.page(controller.get(), "Radio");
        TextView artiste = radio.findViewById(R.id.artiste);
        TextView titre = radio.findViewById(R.id.titre);
        ImageView like = radio.findViewById(R.id.button_like);
        // The song arrives asynchronously, so the title is awaited before the artist is read.
        Station.await(() -> "Tiar\u00e9 Tahiti".equals(titre.getText().toString()));
        assertEquals("Coco Hotahota", artiste.getText().toString());

        like.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation text is the artist, a space, then the title.
        assertEquals("Coco Hotahota Tiar\u00e9 Tahiti", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming disables the button and switches it to the lit star until the song changes.
        Station.await(() -> !like.isEnabled());
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(like.getDrawable()).getCreatedFromResId());

        // Pausing and resuming fetches the song again. When a different song comes back, the like
        // button is enabled again with the unlit star.
        Station.serving(ONAIR, "{\"artiste\": \"Bobby\", \"titre\": \"Maururu\"}", () -> {
            controller.pause().resume();
            Station.await(() -> "Maururu".equals(titre.getText().toString()));
        });
        assertTrue(like.isEnabled());
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pagesTheSystemRestoresKeepTheirTitleAndStream() {
        ActivityController<Accueil> killed = Station.accueil();
        Bundle saved = new Bundle();
        // A full stop, save and destroy mimics the system killing the process. The restored
        // activity is then built from the same intent and the saved bundle.
        killed.pause().stop().saveInstanceState(saved).destroy();
        Accueil restored = Robolectric.buildActivity(Accueil.class, killed.getIntent()).setup(saved).get();
        // Restored pages must still know the live stream address, which the start intent's url
        // extra proves.
        Station.page(restored, "Radio").findViewById(R.id.button_stream).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Station.STREAM, start.getStringExtra("url"));
    }

    @Test
    public void evenementsLoadsItsBannerPage() {
        WebView web = Station.page(Station.accueil().get(), "Ev\u00e8nements").findViewById(R.id.eventWebView);
        assertEquals("text/html", shadowOf(web).getLastLoadData().mimeType);
        // The banner is loaded as inline HTML that pulls the ad server's script, not as a URL.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://ads.regie.example/delivery/ajs.php"));
    }

    @Test
    public void eachContactRowDialsItsOwnNumber() {
        Accueil accueil = Station.accueil().get();
        View contact = Station.page(accueil, "Contact");
        // Rows in display order. Each dials the shared prefix followed by its 1-based position;
        // for example, the third row, standard, ends in 3.
        int[] rows = {R.id.repondeur_layout, R.id.antenne_layout, R.id.standard_layout, R.id.redaction_layout};
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            Intent dial = shadowOf(accueil).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:4000000" + (i + 1), dial.getDataString());
        }
    }

    @Test
    public void aStartingCastSessionStopsLocalPlaybackAndLoadsTheStreamOnTheReceiver() {
        Accueil accueil = Station.accueil().get();
        View radio = Station.page(accueil, "Radio");
        View play = radio.findViewById(R.id.button_stream);
        View stop = radio.findViewById(R.id.button_stop);
        play.performClick();
        // Runs the started service so it reaches prepared, and the page swaps play for stop.
        Station.runStartedService(null, 3_600_000);
        Station.await(() -> stop.getVisibility() == View.VISIBLE);

        SessionManager sessions = CastContext.getSharedInstance(accueil).getSessionManager();
        // Starting a session must stop the local service and restore the play control, so that
        // audio does not play twice.
        sessions.startSession("session-1");
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(MediaPlayerService.class.getName(), stopped.getComponent().getClassName());
        Station.await(() -> play.getVisibility() == View.VISIBLE && stop.getVisibility() == View.INVISIBLE);

        RemoteMediaClient receiver = sessions.getCurrentCastSession().getRemoteMediaClient();
        MediaInfo media = receiver.getMediaInfo();
        // The receiver gets the same live stream, typed as MP3 audio, titled "TiareFM" and set to
        // autoplay.
        assertEquals(Station.STREAM, media.getContentId());
        assertEquals("audio/mpeg", media.getContentType());
        assertEquals("TiareFM", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertTrue(receiver.getMediaLoadOptions().getAutoplay());
    }
}
