/*
 * Shows one of five home pages, chosen by the integer mContent. It hands view building to a helper
 * object for that page and then forwards lifecycle calls to it. newInstance sets the index, title
 * and stream address, onSaveInstanceState writes them and onCreate reads them back, so
 * onCreateView, onPause, onDestroyView and onResume all switch on the same value. Each
 * onCreateView builds a single helper, so only the field for the chosen page is non-null, and each
 * later switch reaches only the helpers among its own cases.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

public final class AccueilFragment extends Fragment {

    private static final String KEY_CONTENT = "AccueilRestoFragment:Content";
    private static final String KEY_TITLE = "AccueilRestoFragment:Title";
    private static final String KEY_STREAM_URL = "AccueilRestoFragment:StreamUrl";

    /**
     * Starts at -1, which matches no switch case. An instance made without newInstance and without
     * saved state therefore gets the empty fallback view and no lifecycle forwarding.
     */
    private int mContent = -1;
    /**
     * AccueilFragmentAdapter.getItemPosition looks up title in its list to find where this
     * fragment now sits. streamUrl is passed only to the player page, case 0.
     */
    private String streamUrl = "",title;
    private IsiPlayer mIsiPlayer;
    private PodcastListView mPodcastListView;
    private ArticlesListView mArticlesListView;
    private EventWebView mEventWebView;
    private InfosView mInfosView;

    /**
     * mContent, the title and streamUrl are also written to the saved state, so a fragment the
     * system recreates keeps them.
     */
    public static AccueilFragment newInstance(int content, String currentTitle, String m_streamUrl) {
        AccueilFragment fragment = new AccueilFragment();
        fragment.mContent = content;
        fragment.setTitle(currentTitle);
        fragment.streamUrl = m_streamUrl;

        return fragment;
    }

    public void setTitle(String myTitle) {	title = myTitle; }
    public String getTitle() { return title; }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the page index, title and stream written in onSaveInstanceState. Without the
        // key, the values given to newInstance stay.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getInt(KEY_CONTENT);
            title = savedInstanceState.getString(KEY_TITLE);
            streamUrl = savedInstanceState.getString(KEY_STREAM_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned as is when mContent is outside 0 to 4.
        View v=new View(getActivity());

        switch (mContent) {
            case 0:
                mIsiPlayer = new IsiPlayer();
                v = mIsiPlayer.getIsiPlayerView(inflater, container, getActivity(), streamUrl);
                // Only case 0 asks to keep its fragment instance across activity recreation, so
                // the player page's fields outlive a configuration change.
                setRetainInstance(true);
                break;

            case 1:
                mPodcastListView = new PodcastListView();
                v = mPodcastListView.getPodcastView(inflater, container, getActivity());
                break;

            case 2:
                mArticlesListView = new ArticlesListView();
                v = mArticlesListView.getArticlesView(inflater, container, getActivity());
                break;

            case 3:
                mEventWebView = new EventWebView();
                v = mEventWebView.getEventView(inflater, container, getActivity());
                break;

            case 4:
                mInfosView = new InfosView();
                v = mInfosView.getInfosView(inflater, container, getActivity());
                break;

            default:
                // Rien en fait !
                break;
        }

        // Hides the soft keyboard each time a page view is built. getCurrentFocus returns null
        // when no view has focus, and the NullPointerException from that ends in the catch below.
        Activity activity = getActivity();
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        try {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Aucune vue n'a le focus : rien à masquer
        }
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate. Changing one side alone makes a
        // recreated fragment fall back to the values set by newInstance.
        outState.putInt(KEY_CONTENT, mContent);
        outState.putString(KEY_TITLE, title);
        outState.putString(KEY_STREAM_URL, streamUrl);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the player and podcast pages have pause work here; for the player, onResume below
        // makes the matching call.
        switch (mContent) {
            case 0:
                mIsiPlayer.onPause();
                break;

            case 1:
                mPodcastListView.onPause();
                break;

            default:
                // Rien en fait !
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Same pages as onPause, and the news page. Their helpers are released together with the
        // view.
        switch (mContent) {
            case 0:
                mIsiPlayer.onDestroy();
                break;

            case 1:
                mPodcastListView.onDestroy();
                break;

            case 2:
                mArticlesListView.onDestroy();
                break;

            default:
                // Rien en fait !
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        switch (mContent) {
            case 0:
                mIsiPlayer.onResume();
                break;

            default:
                break;
        }
    }
}
