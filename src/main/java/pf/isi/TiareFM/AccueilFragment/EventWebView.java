/*
 * Builds the events page by inflating its layout and loading an inline HTML string into the
 * WebView. The string holds a style rule and a script that writes a further script tag, which
 * fetches content from a remote delivery address with a random number and page details as query
 * parameters. A noscript link and image take its place when scripts do not run.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pf.isi.TiareFM.R;

public class EventWebView {

    private View v;


    public View getEventView(LayoutInflater inflater, ViewGroup container, Context m_context) {

        v = inflater.inflate(R.layout.event, container, false);

        // The style positions every image absolutely and shifts it back by half its size on each
        // axis, which centres it. It also forces full width and proportional height.
        String myHtmlString = "<style>img {position: absolute; top: 50%; left: 50%;    transform: translateX(-50%) translateY(-50%);" +
                "margin: 0 !important; " +
                "width: 100% !important; " +
                "height: auto !important; vertical-align: center;}</style>" +
                "<script type='text/javascript'><!--//<![CDATA[\n" +
                "   var m3_u = (location.protocol=='https:'?'https://ads.regie.example/delivery/ajs.php':'https://ads.regie.example/delivery/ajs.php');\n" +
                "   var m3_r = Math.floor(Math.random()*99999999999);\n" +
                "   if (!document.MAX_used) document.MAX_used = ',';\n" +
                "   document.write (\"<scr\"+\"ipt type='text/javascript' src='\"+m3_u);\n" +
                "   document.write (\"?zoneid=61\");\n" +
                "   document.write ('&amp;cb=' + m3_r);\n" +
                "   if (document.MAX_used != ',') document.write (\"&amp;exclude=\" + document.MAX_used);\n" +
                "   document.write (document.charset ? '&amp;charset='+document.charset : (document.characterSet ? '&amp;charset='+document.characterSet : ''));\n" +
                "   document.write (\"&amp;loc=\" + escape(window.location));\n" +
                "   if (document.referrer) document.write (\"&amp;referer=\" + escape(document.referrer));\n" +
                "   if (document.context) document.write (\"&context=\" + escape(document.context));\n" +
                "   if (document.mmm_fo) document.write (\"&amp;mmm_fo=1\");\n" +
                "   document.write (\"'><\\/scr\"+\"ipt>\");\n" +
                "//]]>--></script><noscript><a href='https://ads.regie.example/delivery/ck.php?n=abb9f759&amp;cb=123456' target='_blank'>" +
                "\t<img src='https://ads.regie.example/delivery/avw.php?zoneid=61&amp;cb=123456&amp;n=abb9f759' border='0' alt='' />" +
                "</a></noscript>\n";

        WebView wv = v.findViewById(R.id.eventWebView);
        // JavaScript must be on for the script block to run; without it the noscript link and
        // image show instead.
        wv.getSettings().setJavaScriptEnabled(true);
        // loadData takes the string itself as the page, declared as UTF-8 text/html, with no base
        // address of its own.
        wv.loadData(myHtmlString, "text/html", "UTF-8");

        return v;
    }
}
