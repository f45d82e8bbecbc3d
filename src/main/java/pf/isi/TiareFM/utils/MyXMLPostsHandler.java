/*
 * Turns an RSS feed string into a list of Posts, and separately fetches text over HTTPS.
 * convertXML walks the feed with a pull parser. An item start tag puts a new Posts in the static
 * post field, and the tags inside that item fill it. The item end tag adds it to the static
 * postsList, but only when it has a media or picture address.
 */
package pf.isi.TiareFM.utils;

import android.text.Html;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.kxml2.io.KXmlParser;

import pf.isi.TiareFM.model.Posts;

public class MyXMLPostsHandler {

    private static Posts post;
    private static ArrayList<Posts> postsList;

    /**
     * Returns null instead of a partial list when anything inside the try fails, such as a null
     * rss, malformed XML or an enclosure with too few attributes.
     */
    public static ArrayList<Posts> convertXML(String rss, String type) {

        postsList = new ArrayList<Posts>();

        try {

            KXmlParser parser = new KXmlParser();
            InputStream is = new ByteArrayInputStream(rss.getBytes("UTF-8"));
            parser.setInput(new InputStreamReader(is));
            // Stays false until the first item opens, so channel-level title, description and link
            // tags are skipped, and goes false again when each item closes.
            boolean acceptToAddToList = false;
            while (parser.next() != parser.END_DOCUMENT) {

                if (parser.getEventType() == parser.START_TAG) {


                    // Names are matched with their prefix, which is how content:encoded is found:
                    // namespace processing is off by default in the pull parser, so getName
                    // returns the prefixed name.
                    if (parser.getName().equals("item")) {
                        post = new Posts();
                        acceptToAddToList = true;
                    } else if (parser.getName().equals("title") && acceptToAddToList == true) {
                        // nextText leaves the parser on the matching end tag, which the END_TAG
                        // check below sees as title, not item, and so ignores.
                        String postTitle = parser.nextText();
                        post.setTitle(Html.fromHtml(postTitle).toString().trim());
                    } else if (parser.getName().equals("description") && acceptToAddToList == true) {
                        String postDescription = parser.nextText();
                        post.setDescription(Html.fromHtml(postDescription).toString().trim());
                    } else if (parser.getName().equals("link") && acceptToAddToList == true) {
                        String postLink = parser.nextText();
                        post.setLink(Html.fromHtml(postLink).toString().trim());
                    } else if (parser.getName().equals("content:encoded") && acceptToAddToList == true) {
                        String postContent = parser.nextText();
                        post.setContent(postContent.trim());
                    } else if (parser.getName().equals("enclosure") && acceptToAddToList == true) {
                        // Attributes are read by position, not by name: the second must hold the
                        // MIME type and the third the file address.
                        String tag = parser.getAttributeValue(1);
                        tag = Html.fromHtml(tag).toString().trim();
                        // Audio is kept only when type is podcast, compared without case, so
                        // Podcast with AUDIO/MPEG sets the media; for other types such an item
                        // survives only with a JPEG picture.
                        if (tag.equalsIgnoreCase("audio/mpeg") && type.equalsIgnoreCase("podcast") == true) {
                            String postLink = parser.getAttributeValue(2);
                            post.setMedia(Html.fromHtml(postLink).toString().trim());
                        } else if (tag.equalsIgnoreCase("image/jpg") || tag.equalsIgnoreCase("image/jpeg")) {
                            String postLink = parser.getAttributeValue(2);
                            post.setPicture(Html.fromHtml(postLink).toString().trim());
                        }
                    }

                }
                if (parser.getEventType() == parser.END_TAG) {
                    if (parser.getName().equals("item")) {
                        // only keep posts that carry a media file or a picture
                        if(post.getMedia() != null && post.getMedia().length() > 0 || post.getPicture() != null && post.getPicture().length() > 0) {
                            postsList.add(post);
                        }
                        acceptToAddToList = false;
                    }
                }

            }

        } catch (Exception e) {
            // Posts gathered before the failure are dropped, so callers must check for null rather
            // than for an empty list.
            return null;
        }

        return postsList;
    }

    /**
     * An http address yields null, a status other than 200 gives Error reading data, and any
     * exception, including a malformed address, gives Error in connection; callers can only tell
     * these from page text by comparing strings.
     */
    public static String download(String url) {
        URL uri = null;
        InputStream is = null;

        StringBuilder content = new StringBuilder();

        try {
            uri = new URL(url);
            URLConnection connection = uri.openConnection();

            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
                httpConnection.setAllowUserInteraction(false);
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                int httpResponse = httpConnection.getResponseCode();
                if (httpResponse == HttpsURLConnection.HTTP_OK) {
                    is = httpConnection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // readLine strips line breaks and none are added back, so lines a and b
                        // come out as ab.
                        content.append(line);
                    }
                    in.close();
                    is.close();
                    httpConnection.disconnect();
                } else {
                    httpConnection.disconnect();
                    return "Error reading data";
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return "Error in connection";
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                return "Error: " + e.getMessage();
            }
        }
        return content.toString();
    }


}
