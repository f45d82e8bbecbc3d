/*
 * Helpers for reading an https address into a string and for stripping a leading caption block
 * from post HTML. connect opens the connection and hands its stream to convertStreamToString,
 * which reads it as UTF-8. Failures are printed and come back as null.
 */
package pf.isi.TiareFM.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class Utils {

    /**
     * Appends a newline after every line, the last included, so a\r\nb becomes a\nb\n; a read
     * error returns the text read so far.
     */
    private static String convertStreamToString(InputStream is) {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 16);

            StringBuilder sb = new StringBuilder();
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An http address fails the cast and gives null; no status is checked, so an error status
     * surfaces as an exception from getInputStream and also gives null.
     */
    public static String connect(String httpUrl) {
        try {
            URL url = new URL(httpUrl);
            HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
            InputStream in = urlConnection.getInputStream();
            String s = convertStreamToString(in);
            in.close();
            return s;
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Only a block at the very start is looked at, and it is cut up to but not including its
     * closing tag: <div class="wp-caption">img</div><p>Hi</p> becomes </div><p>Hi</p>. replace
     * removes every copy of that text.
     */
    public static String removeCaptionText(String text) {

        if (text.startsWith("<div")) {
            String captionTag = text.substring(text.indexOf("<div"),
                    text.indexOf("</div>"));
            if (captionTag.contains("wp-caption")) {
                text = text.replace(captionTag, "");
            }

        } else if (text.startsWith("<p>")) {
            String captionTag = text.substring(text.indexOf("<p>"),
                    text.indexOf("</p>"));
            if (captionTag.contains("wp-image")) {
                text = text.replace(captionTag, "");
            }
        }
        return text;
    }
}
