/*
 * Fetches web pages as text and pulls an artist and a title out of the on-air page. getPage reads
 * any https address as UTF-8. getOnairPage reads one fixed address over http or https as
 * ISO-8859-1. Each returns the joined body lines, an error string or null. parseOnairPage takes
 * getOnairPage's text and scans it for fixed markup markers.
 */
package pf.isi.TiareFM.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class TiareFMWebParser {

    /**
     * Returns null for a non-https address, Error reading data for any status but 200, and Error
     * in connection for any exception; body lines are joined with their line breaks removed.
     */
    public static String getPage(String address) {

        URL uri = null;
        InputStream is = null;
        StringBuilder content = new StringBuilder();

        try {
            uri = new URL(address);
            URLConnection connection = uri.openConnection();

            // Only the https subtype passes, so a plain http address falls through to null.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
                httpConnection.setAllowUserInteraction(false);
                /* https redirection */
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                int httpResponse = httpConnection.getResponseCode();
                if (httpResponse == HttpsURLConnection.HTTP_OK) {
                    is = httpConnection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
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
                // A close failure here replaces whatever the try returned, even a fetched body.
                return "Error: " + e.getMessage();
            }
        }
        return content.toString();
    }
    /**
     * Differs from getPage in two ways: plain http connections are handled too, and bytes are
     * decoded as ISO-8859-1, which maps each byte to one character so decoding never fails; a
     * UTF-8 body would show each accented letter as two characters.
     */
    public static String getOnairPage() {
        URL uri = null;
        InputStream is = null;
        StringBuilder content = new StringBuilder();

        String url = "https://www.radio-station.example/Onair_json.php";
        try {
            uri = new URL(url);
            URLConnection connection = uri.openConnection();
            // HttpsURLConnection is a subclass of HttpURLConnection; both branches do the same
            // work, and only a scheme that is neither reaches null.
            if (connection instanceof HttpsURLConnection) {
                HttpsURLConnection httpConnection = (HttpsURLConnection) connection;
                httpConnection.setAllowUserInteraction(false);
                /* https redirection */
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                int httpResponse = httpConnection.getResponseCode();
                // Only 200 is accepted; another success code such as 204 also gives the error
                // string.
                if (httpResponse == HttpURLConnection.HTTP_OK) {
                    is = httpConnection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        content.append(line);
                    }
                    in.close();
                    is.close();
                    httpConnection.disconnect();
                } else {
                    httpConnection.disconnect();
                    return "Error reading data";
                }
            } else if (connection instanceof HttpURLConnection) {
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setAllowUserInteraction(false);
                httpConnection.setInstanceFollowRedirects(true);
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();
                int httpResponse = httpConnection.getResponseCode();
                if (httpResponse == HttpURLConnection.HTTP_OK) {
                    is = httpConnection.getInputStream();
                    BufferedReader in = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
                    String line;
                    while ((line = in.readLine()) != null) {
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

    /**
     * page must be non-null. Both keys are always present and stay empty when the table marker is
     * missing, which includes every error string from getOnairPage. After the marker, the first
     * SIZE=5> span is read as the artist and the second, when there is one, as the title.
     */
    public static Map<String, String> parseOnairPage(String page ) {
        int startIndex;
        int endIndex;

        String artiste = "";
        String titre = "";
        Map<String, String> map = new HashMap<String, String>();

        // The marker must match exactly, including case, attribute order and quoting; any other
        // markup leaves both values empty.
        startIndex = page.indexOf("<TABLE CELLPADDING=\"2\" ALIGN=\"Center\">");
        if (startIndex != -1) {
            startIndex = page.indexOf("SIZE=5>", startIndex);
            endIndex = page.indexOf("</FONT>", startIndex);
            // The offset 7 is the length of SIZE=5>, so for ...SIZE=5>Bob</FONT> the substring
            // starts at B and stops before </FONT>, giving Bob.
            artiste = page.substring(startIndex + 7, endIndex);

            // Searching from endIndex starts past the artist's closing tag, so the same span is
            // not matched twice.
            startIndex = page.indexOf("SIZE=5>", endIndex);
            if (startIndex != -1) {
                endIndex = page.indexOf("</FONT>", startIndex);
                // Values are returned raw: entities are not decoded and spaces are not trimmed.
                titre = page.substring(startIndex + 7, endIndex);
            }
        }

        map.put("artiste", artiste);
        map.put("titre", titre);

        return map;
    }
}
