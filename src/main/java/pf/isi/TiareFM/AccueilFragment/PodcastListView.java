/*
 * Shows a pull-to-refresh list of podcast episodes fetched from an RSS feed and plays the chosen
 * one through MediaPlayerService. getPodcastView starts fillData, which downloads and parses the
 * feed off the UI thread and installs a podcastAdapter; a swipe runs it again. current holds the
 * playing row index (-1 for none) and mViewHolder holds that row's view holder. The row click
 * handlers, the local broadcast receiver and stopPlayerIcon share these two fields to move the
 * pause button from row to row. onDestroy unregisters the receiver and stops the service if
 * playback is still on.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import pf.isi.TiareFM.R;
import pf.isi.TiareFM.model.Posts;
import pf.isi.TiareFM.utils.ImageDownloader;
import pf.isi.TiareFM.utils.MediaPlayerService;
import pf.isi.TiareFM.utils.MyXMLPostsHandler;

public class PodcastListView implements SwipeRefreshLayout.OnRefreshListener {

    private Context mContext;
    private View v;

    /**
     * Replaced only when a refresh yields a non-empty list; startStreamingAudio indexes it by row
     * position.
     */
    private ArrayList<Posts> postsList = null;
    /**
     * Index of the playing row, or -1 when none is playing; stopPlayerIcon does nothing while it
     * is -1.
     */
    private int current = -1;
    private SwipeRefreshLayout podcastSwipeContainer;

    private boolean isPlaying = false;
    private Intent playbackServiceIntent;

    LocalBroadcastManager bm;
    private boolean isBroacastRegistered = false;

    private ListView mListView;
    /**
     * Holder of the row showing the pause button, kept so it can be flipped back. Rows are
     * recycled, so getView re-points it whenever the playing position is bound again.
     */
    private ViewHolder mViewHolder;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Must be called first: it sets the context, the broadcast manager, analytics and the root
     * view that fillData and initControls rely on.
     */
    public View getPodcastView(LayoutInflater inflater, ViewGroup container, Context mContext) {
        this.mContext = mContext;
        bm = LocalBroadcastManager.getInstance(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);

        v = inflater.inflate(R.layout.podcast, container, false);
        playbackServiceIntent = new Intent(mContext, MediaPlayerService.class);

        fillData fillData = new fillData();
        fillData.execute();

        podcastSwipeContainer = v.findViewById(R.id.podcastSwipeContainer);
        podcastSwipeContainer.setOnRefreshListener(this);
        podcastSwipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorLight, android.R.color.holo_blue_dark);

        return v;
    }

    @Override
    public void onRefresh() {
        // Each refresh runs a new task, because an AsyncTask instance can execute only once.
        fillData fillData = new fillData();
        fillData.execute();
    }

    private void setSwipeRefreshing(Boolean refreshing) {
        podcastSwipeContainer.setRefreshing(refreshing);
    }

    /**
     * Keeps its own reference to the list passed in, so a refresh installs a new adapter rather
     * than updating this one.
     */
    public class podcastAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        int mGalleryItemBackground;
        private ArrayList<Posts> postsList;
        private Context mContext;
        private final ImageDownloader imageDownloader = new ImageDownloader();

        public podcastAdapter(Context c, ArrayList<Posts> pL) {
            this.mContext = c;
            this.postsList = pL;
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
        public int getViewTypeCount() {
            // Two view types keep recycling within one layout. getItemViewType alternates 0, 1,
            // 0…, so rows 0, 2 and 4 use post_podcast_right and rows 1, 3 and 5 use
            // post_podcast_left, and a convertView always matches its position's layout.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position % 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;

            if (convertView == null) {

                mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                int LayoutId = (getItemViewType(position) == 0) ? R.layout.post_podcast_right : R.layout.post_podcast_left;

                convertView = mInflater.inflate(LayoutId, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.nom_valeur = convertView.findViewById(R.id.postTitle);
                viewHolder.description = convertView.findViewById(R.id.postDescription);
                viewHolder.streamButton = convertView.findViewById(R.id.button_stream);
                viewHolder.pauseButton = convertView.findViewById(R.id.button_pause);
                viewHolder.picture = convertView.findViewById(R.id.podcastPicture);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Posts posts = postsList.get(position);

            viewHolder.nom_valeur.setText(posts.getTitle());
            viewHolder.description.setText(posts.getDescription());

            // Listeners are set again on every bind, so they capture this position and not the one
            // the recycled view showed before.
            initControls(viewHolder, position);

            if (current == position) {
                // The playing row may come back in another recycled row.
                mViewHolder = viewHolder;
                viewHolder.pauseButton.setEnabled(true);
                viewHolder.pauseButton.setVisibility(View.VISIBLE);
                viewHolder.streamButton.setEnabled(false);
                viewHolder.streamButton.setVisibility(View.GONE);
            } else {
                // A recycled view may still show a pause button from another position, so every
                // row that is not playing is reset here.
                viewHolder.streamButton.setEnabled(true);
                viewHolder.streamButton.setVisibility(View.VISIBLE);
                viewHolder.pauseButton.setEnabled(false);
                viewHolder.pauseButton.setVisibility(View.GONE);
            }

            if (posts.getPicture() != null && posts.getPicture().length() > 0) {
                imageDownloader.download(posts.getPicture(), viewHolder.picture);
            } else {
                // A recycled row drops the previous post's picture and any download still due to it.
                viewHolder.picture.setTag(null);
                viewHolder.picture.setImageDrawable(null);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views in the convertView tag, so getView skips repeated findViewById
     * calls.
     */
    private static class ViewHolder {
        TextView nom_valeur;
        TextView description;
        ImageView streamButton;
        ImageView pauseButton;
        ImageView picture;
    }

    /**
     * Binds the stream, pause and picture clicks for one row; position and vhf are final copies
     * captured by the listeners.
     */
    private void initControls(ViewHolder viewHolder, int index) {

        ImageView play = viewHolder.streamButton;
        ImageView stop = viewHolder.pauseButton;
        final int position = index;
        final ViewHolder vhf = viewHolder;
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a different row was playing, its holder gets its stream button back before
                // this row switches to pause.
                if(current != position) {
                    if(current != -1) {
                        if(mViewHolder != null) {// revert current item
                            mViewHolder.streamButton.setEnabled(true);
                            mViewHolder.streamButton.setVisibility(View.VISIBLE);
                            mViewHolder.pauseButton.setEnabled(false);
                            mViewHolder.pauseButton.setVisibility(View.GONE);
                        }
                    }
                }
                vhf.streamButton.setEnabled(false);
                vhf.streamButton.setVisibility(View.GONE);
                vhf.pauseButton.setEnabled(true);
                vhf.pauseButton.setVisibility(View.VISIBLE);

                startStreamingAudio(position);

                // current and mViewHolder change together, so stopPlayerIcon and getView find the
                // same playing row.
                current = position;
                mViewHolder = vhf;
            }
        });


        stop.setEnabled(false);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the service directly; stopPlayerIcon then resets the row and unregisters
                // the receiver.
                mContext.stopService(playbackServiceIntent);
                stopPlayerIcon();
            }
        });

        viewHolder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picture tap acts as whichever button is live: it starts the row when the row
                // is idle and stops it when it is playing.
                if (vhf.streamButton.isEnabled()) {
                    vhf.streamButton.performClick();
                } else {
                    vhf.pauseButton.performClick();
                }
            }
        });
    }

    private void startStreamingAudio(int pos) {

        // pos is also sent as newId and stored in current, which the receiver compares with the
        // broadcast's currentId.
        Posts p = postsList.get(pos);
        playbackServiceIntent.putExtra("url", p.getMedia());

        playbackServiceIntent.putExtra("newId", pos);
        playbackServiceIntent.putExtra("pageId", 1);
        playbackServiceIntent.putExtra("title", "TiareFM - Podcast");
        playbackServiceIntent.putExtra("currentContent", p.getTitle());
        Util.startForegroundService(mContext, playbackServiceIntent);
        // Registered after every start; stopPlayerIcon and onDestroy clear it.
        bm.registerReceiver(broadcastReceiver, new IntentFilter("pf.isi.TiareFM.utils.MediaPlayerService.mainStopPlaying"));
        isBroacastRegistered = true;
        isPlaying = true;
        // Do analytics
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "podcast");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, p.getTitle());
        mFirebaseAnalytics.logEvent("ecoute", bundle);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean stopAll = intent.getBooleanExtra("stopAll", false);
            // A missing pageId defaults to -1, which is not 1, so the icon is reset.
            int pageId = intent.getIntExtra("pageId", -1);
            boolean finishedPreparing = intent.getBooleanExtra("finishedPreparing", false);

            // Resets when all playback stops, when a page other than 1 plays, or when a
            // not-yet-prepared broadcast names a different item. Example: with current 3, pageId
            // 1, finishedPreparing false and currentId 5, the row is reset; with currentId 3, it
            // is kept.
            if(stopAll || pageId != 1 || (!finishedPreparing && current != intent.getIntExtra("currentId", -1) )) {
                stopPlayerIcon();
            }
        }
    };

    public void onPause() {
    }

    public void onResume() {

    }

    public void onDestroy() {
        if (isBroacastRegistered) {
            bm.unregisterReceiver(broadcastReceiver);
            isBroacastRegistered = false;
        }
        if (isPlaying) {
            // Skipped once stopPlayerIcon has cleared isPlaying, so playback that is already over
            // is not stopped again.
            mContext.stopService(playbackServiceIntent);
        }
    }

    /**
     * Puts the playing row back to its stream button and clears the playing state. It does nothing
     * while current is -1, so a second call from the pause click or the receiver has no effect.
     */
    public void stopPlayerIcon() {
        if(current != -1) {
            if(mViewHolder != null) {
                mViewHolder.streamButton.setEnabled(true);
                mViewHolder.streamButton.setVisibility(View.VISIBLE);
                mViewHolder.pauseButton.setEnabled(false);
                mViewHolder.pauseButton.setVisibility(View.GONE);
            }

            if(isBroacastRegistered) {
                bm.unregisterReceiver(broadcastReceiver);
                isBroacastRegistered = false;
            }
            isPlaying = false;
            current = -1;
        }
    }

    /**
     * Fetches the feed off the UI thread and installs the result on it.
     */
    class fillData extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Void... params) {
            return MyXMLPostsHandler.download("https://www.podcast-host.example/custom-rss/rss-podcasts/");
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed or empty download keeps the present list and adapter.
            if (result != null && result.length() > 0) {
                ArrayList<Posts> parsedList = MyXMLPostsHandler.convertXML(result, "podcast");

                if (parsedList != null && parsedList.size() > 0) {
                    postsList = parsedList;
                    // A new adapter rebinds every row; current is not cleared, so the row at that
                    // index shows the pause button again.
                    mListView = v.findViewById(R.id.podcastListView);
                    mListView.setAdapter(new podcastAdapter(mContext, postsList));
                }
            }

            // Runs on every path, so the refresh spinner stops even when the download or the parse
            // gave nothing.
            setSwipeRefreshing(false);
        }
    }
}
