/*
 * Tests the helpers outside any activity. It covers the on-air page parser, the caption stripper,
 * the RSS converter for podcasts and articles, the three downloaders and their error answers, and
 * the picture loader's check against a rebound view. Responses come from files that Station serves
 * by host and path, and a host or path with no file gives a network failure.
 */
package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pf.isi.TiareFM.model.Posts;
import pf.isi.TiareFM.utils.ImageDownloader;
import pf.isi.TiareFM.utils.MyXMLPostsHandler;
import pf.isi.TiareFM.utils.TiareFMWebParser;
import pf.isi.TiareFM.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The first address has a served feed, the second a path with nothing behind it, and the third
     * an unknown host.
     */
    private static final String PODCASTS = "https://www.podcast-host.example/custom-rss/rss-podcasts/";
    private static final String MISSING = "https://www.podcast-host.example/missing";
    private static final String UNKNOWN_HOST = "https://unknown.example/";

    @Test
    public void parseOnairPageReadsTheTwoSpansAfterTheTable() {
        // Artist and title are the first two size-5 font cells after the centred table. A missing
        // cell gives an empty string, never null, even for an error text with no table at all.
        Map<String, String> song = TiareFMWebParser.parseOnairPage("<p>x</p><TABLE CELLPADDING=\"2\" ALIGN=\"Center\">"
                + "<TR><TD><FONT SIZE=5>Coco</FONT></TD><TD><FONT SIZE=5>Tiare</FONT></TD></TR></TABLE>");
        assertEquals("Coco", song.get("artiste"));
        assertEquals("Tiare", song.get("titre"));
        song = TiareFMWebParser.parseOnairPage("<TABLE CELLPADDING=\"2\" ALIGN=\"Center\"><TR><TD><FONT SIZE=5>Coco</FONT></TD></TR></TABLE>");
        assertEquals("Coco", song.get("artiste"));
        assertEquals("", song.get("titre"));
        song = TiareFMWebParser.parseOnairPage("Error in connection");
        assertEquals("", song.get("artiste"));
        assertEquals("", song.get("titre"));
    }

    @Test
    public void removeCaptionTextDropsOnlyALeadingCaption() {
        // Only a leading wp-caption div or a paragraph opening with a wp-image picture is cut, up
        // to but not including the first closing tag. Other leading tags stay untouched.
        assertEquals("</div>y", Utils.removeCaptionText("<div class=\"wp-caption\">x</div>y"));
        assertEquals("</p>Texte", Utils.removeCaptionText("<p><img class=\"wp-image-7\" src=\"a.jpg\"/></p>Texte"));
        assertEquals("<div class=\"box\">x</div>y", Utils.removeCaptionText("<div class=\"box\">x</div>y"));
        assertEquals("<p>Texte</p>", Utils.removeCaptionText("<p>Texte</p>"));
    }

    @Test
    public void convertXmlKeepsItemsWithMediaOrPictureAndAudioOnlyForPodcasts() throws Exception {
        // Read straight from the fixture, so the converter is tested without any network.
        String rss = new String(Files.readAllBytes(Station.ROOT.resolve("www.podcast-host.example/custom-rss/rss-podcasts/index")), "UTF-8");
        // In podcast mode all three items carry both a media and a picture address.
        ArrayList<Posts> podcasts = MyXMLPostsHandler.convertXML(rss, "podcast");
        assertEquals(3, podcasts.size());
        assertEquals("Le r\u00e9veil de Tiare & ses invit\u00e9s", podcasts.get(0).getTitle());
        assertEquals("https://www.podcast-host.example/podcasts/reveil", podcasts.get(0).getLink());
        assertEquals("https://www.podcast-host.example/media/reveil.mp3", podcasts.get(0).getMedia());
        assertEquals("https://www.podcast-host.example/pictures/ep1.jpg", podcasts.get(0).getPicture());

        ArrayList<Posts> articles = MyXMLPostsHandler.convertXML(rss, "article");
        assertEquals(3, articles.size());
        // Article mode keeps the same items but never fills media.
        assertNull(articles.get(0).getMedia());
        // Pictures are accepted whether the enclosure type reads image/jpg or image/jpeg.
        ArrayList<Posts> jpeg = MyXMLPostsHandler.convertXML(rss.replace("image/jpg", "image/jpeg"), "article");
        assertEquals(3, jpeg.size());
        assertEquals("https://www.podcast-host.example/pictures/ep1.jpg", jpeg.get(0).getPicture());
        // Items with no enclosure at all are dropped, leaving an empty list rather than null.
        assertEquals(0, MyXMLPostsHandler.convertXML(rss.replaceAll("<enclosure[^>]*/>", ""), "podcast").size());
        // Malformed XML gives null, so callers must handle null apart from an empty list.
        assertNull(MyXMLPostsHandler.convertXML("<rss><channel><item><title>x</item>", "podcast"));
    }

    @Test
    public void downloadersAnswerTheirErrorStrings() {
        // There is no newline between the declaration and the root element, so this downloader
        // joins lines without breaks.
        String feed = MyXMLPostsHandler.download(PODCASTS);
        assertTrue(feed.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss"));
        // Errors come back as strings: a missing path reads as a data error and an unknown host as
        // a connection error. The plain http address gives null instead.
        assertEquals("Error reading data", MyXMLPostsHandler.download(MISSING));
        assertEquals("Error in connection", MyXMLPostsHandler.download(UNKNOWN_HOST));
        assertNull(MyXMLPostsHandler.download("http://www.podcast-host.example/"));

        // getPage shares that contract and returns the same body for the same feed.
        assertEquals(feed, TiareFMWebParser.getPage(PODCASTS));
        assertEquals("Error reading data", TiareFMWebParser.getPage(MISSING));
        assertEquals("Error in connection", TiareFMWebParser.getPage(UNKNOWN_HOST));
        assertNull(TiareFMWebParser.getPage("http://www.podcast-host.example/"));
    }

    @Test
    public void getOnairPageDecodesLatin1AndAnswersErrors() throws Exception {
        // The on-air answer must come out with "é" intact, which needs Latin-1 decoding. An absent
        // response reads as a data error.
        assertEquals("{\"artiste\": \"Coco Hotahota\", \"titre\": \"Tiar\u00e9 Tahiti\"}", TiareFMWebParser.getOnairPage());
        Station.serving("www.radio-station.example/Onair_json.php", null,
                () -> assertEquals("Error reading data", TiareFMWebParser.getOnairPage()));
    }

    @Test
    public void connectKeepsLineBreaksAndAnswersNullOnErrors() {
        // Unlike download, connect keeps the line break after the declaration. It answers null for
        // every failure.
        assertTrue(Utils.connect(PODCASTS).startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss"));
        assertNull(Utils.connect(MISSING));
        assertNull(Utils.connect(UNKNOWN_HOST));
        assertNull(Utils.connect("http://www.podcast-host.example/"));
    }

    @Test
    public void aReboundPictureNeverGetsTheOlderDownload() throws Exception {
        ImageView picture = new ImageView(RuntimeEnvironment.getApplication());
        ImageDownloader downloader = new ImageDownloader();
        downloader.download("https://www.podcast-host.example/pictures/ep1.jpg", picture);
        // Rebinding changes the view's tag, so the first download fails the tag check. The second
        // download fetches nothing that decodes, so it yields a null bitmap.
        downloader.download("https://www.podcast-host.example/pictures/none.jpg", picture);
        // About a second of main-looper idling, checked at each step, so neither result can slip
        // in late.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(picture.getDrawable());
        }
    }
}
