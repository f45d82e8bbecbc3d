/*
 * Robolectric tests of the two feed pages, "Ré-écoute" for podcasts and "Actu" for news. They
 * check the rows, titles, descriptions and pictures drawn from the served feeds, the popup
 * article, the confirm-then-browser link, and that a refresh bringing an empty feed leaves the
 * rows already shown clickable. The helpers wait for rows or pictures to appear, because loading
 * and decoding happen off the main thread.
 */
package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private static ListView list(Accueil accueil, String page, int rows) {
        ListView list = Station.page(accueil, page).findViewById(R.id.podcastListView);
        // Feeds load asynchronously, so callers get the list only once it shows at least the given
        // number of rows.
        Station.await(() -> list.getChildCount() >= rows);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits for the row's picture, and checks that it is the served JPEG's. */
    private static void assertPicture(View row, int id, int width) {
        ImageView picture = row.findViewById(id);
        Station.await(() -> picture.getDrawable() instanceof BitmapDrawable);
        // The width tells the served JPEGs apart: 120 for podcast pictures and 160 for news
        // pictures.
        assertEquals(width, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    /** What a pull on the page's list does: the spinner shows and the page fetches its feed again. */
    private static void refresh(View page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.podcastSwipeContainer);
        try {
            // The widget offers no public way to fire its listener. If this internal field name
            // changes, the lookup throws and the test fails as an AssertionError.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            swipe.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The page clears the spinner once its fetch completes, so this marks the refresh as done.
        Station.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void aRefreshThatBringsNoItemsKeepsTheShownRowsWorking() throws Exception {
        Accueil accueil = Station.accueil().get();
        ListView news = list(accueil, "Actu", 3);
        ListView podcasts = list(accueil, "R\u00e9-\u00e9coute", 3);
        // A valid feed whose channel has no items.
        String empty = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss><channel><title>Vide</title></channel></rss>";
        // The empty feed is served only for the length of each refresh, and the original returns
        // afterwards.
        Station.serving("www.station-info.example/custom-rss/rss-actus-station/index", empty, () -> refresh(Station.page(accueil, "Actu")));
        Station.serving("www.podcast-host.example/custom-rss/rss-podcasts/index", empty, () -> refresh(Station.page(accueil, "R\u00e9-\u00e9coute")));

        // After the empty refresh, old rows must still open their own article and play their own
        // media. This shows the pages keep their previous items rather than indexing into an empty
        // list.
        news.performItemClick(news.getChildAt(1), 1, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("https://www.station-info.example/actus/heiva", shadowOf((WebView) popup.getContentView()).getLastLoadedUrl());
        podcasts.getChildAt(1).findViewById(R.id.button_stream).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("https://www.podcast-host.example/media/hit-parade.mp3", start.getStringExtra("url"));
    }

    @Test
    public void podcastsListTheServedItemsWithPicturesInAlternatingLayouts() {
        ListView list = list(Station.accueil().get(), "R\u00e9-\u00e9coute", 3);
        assertEquals(3, list.getAdapter().getCount());
        // Titles in feed order, matching the three items the converter keeps in podcast mode.
        String[] titles = {"Le r\u00e9veil de Tiare & ses invit\u00e9s", "Hit Parade du Fenua", "Tama'a le dimanche"};
        for (int i = 0; i < titles.length; i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            assertEquals(titles[i], text(row, R.id.postTitle));
            // post_podcast_right puts the picture last, post_podcast_left first.
            assertEquals(i % 2 == 1, row.getChildAt(0) instanceof FrameLayout);
            assertPicture(row, R.id.podcastPicture, 120);
        }
        assertEquals("Les vingt titres pr\u00e9f\u00e9r\u00e9s des auditeurs.", text(list.getChildAt(1), R.id.postDescription));
    }

    @Test
    public void newsListOpensAnArticleInThePopupAndTheSiteInTheBrowser() {
        Accueil accueil = Station.accueil().get();
        ListView list = list(accueil, "Actu", 3);
        View row = list.getChildAt(1);
        assertEquals("Le Heiva ouvre ses portes", text(row, R.id.postTitle));
        assertEquals("Chants et danses pendant tout le mois de juillet.", text(row, R.id.postDescription));
        assertPicture(row, R.id.postPicture, 160);

        // A row click opens the item's link in a popup WebView.
        list.performItemClick(row, 1, 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("https://www.station-info.example/actus/heiva", shadowOf((WebView) popup.getContentView()).getLastLoadedUrl());

        // The "read more" control asks for confirmation first. Only the positive button opens the
        // news category in the browser over plain http.
        list.getChildAt(2).findViewById(R.id.lireplusBouton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The browser intent can arrive after the click returns, so the test waits for it before
        // reading it.
        Station.await(() -> shadowOf(accueil).peekNextStartedActivity() != null);
        Intent browser = shadowOf(accueil).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.station-info.example/category/actus/", browser.getDataString());
    }
}
