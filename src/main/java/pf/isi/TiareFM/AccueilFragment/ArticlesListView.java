/*
 * Builds the news page: it inflates the podcast layout, downloads a feed in the background, parses
 * it into Posts and lists them with a single "read more" footer. Pulling to refresh reruns the
 * same task, and the spinner is stopped after each run whether or not it produced data. Tapping an
 * article opens its link in a full-screen popup WebView and logs a read event; the WebView is
 * built on the first tap and reused afterwards. The footer opens a dialog that can hand the site
 * to an outside app, and onDestroy dismisses whichever dialogs and popup exist.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import pf.isi.TiareFM.R;
import pf.isi.TiareFM.model.Posts;
import pf.isi.TiareFM.utils.ImageDownloader;
import pf.isi.TiareFM.utils.MyXMLPostsHandler;

public class ArticlesListView implements SwipeRefreshLayout.OnRefreshListener {

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Replaced only when a download parses into at least one post. A failed or empty refresh
     * leaves the previous list and adapter on screen.
     */
    private ArrayList<Posts> postsList =  null;
    private Context mContext;
    private View v;
    private ListView mListView;
    private ProgressDialog dialog = null;
    /**
     * wv, popupNews and progressDialog are built on the first article tap and reused by every
     * later tap.
     */
    private WebView wv;
    private PopupWindow popupNews;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout podcastSwipeContainer;

    public View getArticlesView(LayoutInflater inflater, ViewGroup container, Context m_context) {

        mContext = m_context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        v = inflater.inflate(R.layout.podcast, container, false);
        // The task starts before podcastSwipeContainer is looked up. onPostExecute runs on the
        // main thread after this method has returned, so the field is set by the time
        // setSwipeRefreshing uses it.
        new fillData().execute();

        podcastSwipeContainer = v.findViewById(R.id.podcastSwipeContainer);

        podcastSwipeContainer.setOnRefreshListener(this);

        // add colors to the animation
        podcastSwipeContainer.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorAccent, R.color.colorLight,
                android.R.color.holo_blue_dark);


        return v;
    }

    @SuppressLint("StaticFieldLeak")
    class fillData extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            // Ne fait rien ...
        }

        @Override
        protected String doInBackground(Void... params) {

            String url = "https://www.station-info.example/custom-rss/rss-actus-station/";

            // onPostExecute treats a null or empty string as nothing to show.
            return MyXMLPostsHandler.download(url);
        }

        @Override
        protected void onPostExecute(final String result) {

            if ((result != null) && (result.length() > 0)) {
                // Affiche les infos de l'actualité...
                ArrayList<Posts> parsedList = MyXMLPostsHandler.convertXML(result, "article");

                if (parsedList != null && parsedList.size() > 0) {
                    postsList = parsedList;

                    mListView = v.findViewById(R.id.podcastListView);
                    // Each successful load sets a new adapter over the freshly parsed list instead
                    // of updating the old one.
                    mListView.setAdapter(new articlesAdapter(mContext, postsList));
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View footerView = inflater.inflate(R.layout.button_more, null, false);
                    Button lireplusBouton = footerView.findViewById(R.id.lireplusBouton);
                    lireplusBouton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            plusActusPopup();
                        }
                    });

                    // Un seul bouton "lire plus", même après un rafraîchissement
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(footerView);
                    }

                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // Le pied de liste n'est pas un article
                            if (position >= postsList.size()) {
                                return;
                            }

                            // Reads the outer postsList at click time, so after a refresh it
                            // indexes the new list. With 10 posts, positions 0 to 9 are articles
                            // and the footer sits at 10, which the check above stops.
                            Posts p = postsList.get(position);

                            showUrlPopUp(p);

                        }
                    });
                }

            }
            // Runs for every result, so a failed download still stops the refresh spinner.
            setSwipeRefreshing(false);
        }

    }

    private void setSwipeRefreshing(final Boolean state){

        podcastSwipeContainer.setRefreshing(state);
    }

    /**
     * Keeps the three subviews of a row in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {

        TextView nom_valeur;
        TextView description;
        ImageView picture;
    }

    /**
     * Holds its own reference to the list it was built with; a new adapter and list replace it on
     * each successful load.
     */
    public class articlesAdapter extends BaseAdapter {

        int mGalleryItemBackground;
        private Context mContext;
        private ArrayList<Posts> postsList;
        private final ImageDownloader imageDownloader = new ImageDownloader();
        private LayoutInflater mInflater;


        public articlesAdapter(Context c, ArrayList<Posts> l_postsList) {

            mContext = c;
            postsList = l_postsList;
        }

        @Override
        public int getCount() {
            return postsList.size();
        }

        @Override
        public Object getItem(int position) {
            return postsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                mInflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.post, parent,
                        false);
                holder = new ViewHolder();
                holder.nom_valeur = convertView
                        .findViewById(R.id.postTitle);

                holder.description = convertView
                        .findViewById(R.id.postDescription);

                holder.picture = convertView
                        .findViewById(R.id.postPicture);

                // association de la view contenant toutes les sous-vues à nôtre objet
                // holder pour le stocker dans le tag de la vue
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Posts p = postsList.get(position);

            // Titre
            holder.nom_valeur.setText(p.getTitle());

            // Description
            Spanned spanned = Html.fromHtml(p.getDescription());
            // fromHtml above has turned the markup into styled text, and toString plus trim keep
            // only the plain text, so "<p>Hello</p>" shows as "Hello".
            holder.description.setText(spanned.toString().trim());

            // Picture
            if(p.getPicture() != null && p.getPicture().length() > 0) {
                // Reached only for a non-null, non-empty picture address.
                imageDownloader.download(p.getPicture(), holder.picture);
            }

            return convertView;
        }

    }

    @Override
    public void onRefresh() {

        // Starts a new fillData because a task instance can run only once. Its onPostExecute stops
        // the spinner that the swipe started.
        new fillData().execute();

    }


    @SuppressLint("SetJavaScriptEnabled")
    private void showUrlPopUp(Posts p) {

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("Chargement...");
        }
        // Shown before the page starts loading, and closed by the chrome client below once
        // progress passes 40 on the 0 to 100 scale.
        progressDialog.show();

        if(wv == null) {
            wv = new WebView(mContext);
            WebSettings ws = wv.getSettings();
            ws.setDefaultTextEncodingName("utf-8"); // Sinon, tous les accents merdent !
            ws.setJavaScriptEnabled(true);
            wv.setHorizontalScrollBarEnabled(false);
            v.setVerticalScrollBarEnabled(true);
            // Loads each followed link in this same WebView, so navigation stays inside the popup
            // instead of leaving for another app.
            wv.setWebViewClient(new WebViewClient() { @Override public boolean shouldOverrideUrlLoading(WebView view, String url) { view.loadUrl(url); return false; } });

        }

        wv.loadUrl(p.getLink() );

        // Set again on every tap, replacing the previous client. It closes the loading dialog at
        // the first progress report above 40.
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress > 40 && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onProgressChanged(view, progress);
            }
        });

        // Built once, full screen, focusable and closable by an outside touch.
        if(popupNews == null) {
            popupNews = new PopupWindow(wv, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
            popupNews.setOutsideTouchable(true);
            popupNews.setFocusable(true);
            // Le background qu'il faut mettre pour faire marcher le OutsideTouch
            popupNews.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        else {
            // Réaffecte la WebView au popup existant
            popupNews.setContentView(wv);

        }

        // mListView only supplies the window to attach to. With MATCH_PARENT size, Gravity.BOTTOM
        // and zero offsets, the popup covers the whole window.
        popupNews.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);

        // Logs a "read" event with the "actus" category and the post title after the popup is
        // shown.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "actus");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, p.getTitle());
        mFirebaseAnalytics.logEvent("read", params);
    }

    /**
     * Builds the confirmation dialog for the footer button. setView is called twice on the
     * builder, and the later call with msg replaces the empty FrameLayout, so the dialog body is
     * the message text.
     */
    private void plusActusPopup() {

        FrameLayout frm = new FrameLayout(mContext);

        AlertDialog.Builder b = new AlertDialog.Builder(mContext)
                .setView(frm)
                .setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                } );

        TextView title = new TextView(mContext);
        title.setText("Plus d'actu sur station-info.example");
        title.setPadding(20,20,20,10);
        title.setTextAppearance(mContext, R.style.TextAppearance_CustomDialogWindowTitle);
        title.setGravity(Gravity.CENTER );
        b.setCustomTitle(title);
        b.setIcon(R.drawable.ic_launcher);

        TextView msg = new TextView(mContext);
        msg.setText("Vous allez \u00eatre redirig\u00e9 sur station-info.example pour consulter toute l'info locale");
        msg.setTextColor(Color.BLACK);
        msg.setPadding(20,10,20,20);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(15);
        b.setView(msg);

        // Dismisses the dialog and sends an ACTION_VIEW intent for the site's news address, which
        // the system hands to an app that can show it.
        b.setPositiveButton("Ouvrir", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                dialogInterface.dismiss();
                Intent gotoPortailRadioSite = new Intent(Intent.ACTION_VIEW);
                gotoPortailRadioSite.setData(Uri.parse("http://www.station-info.example/category/actus/" ));
                mContext.startActivity(gotoPortailRadioSite);

            }

        });

        b.show();
    }

    /**
     * Each dialog and the popup are created lazily, hence the null checks. AccueilFragment calls
     * this from onDestroyView when this is its page.
     */
    public void onDestroy() {

        if (dialog != null)
            dialog.dismiss();
        if (progressDialog != null)
            progressDialog.dismiss();
        if (popupNews != null)
            popupNews.dismiss();
    }

    /**
     * Empty; AccueilFragment does not call onPause or onResume for this page.
     */
    public void onPause() {

    }

    public void onResume() {

    }

}
