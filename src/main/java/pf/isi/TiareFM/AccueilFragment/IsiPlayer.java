/*
 * Builds the live-radio player screen and keeps it in step with playback and the on-air song.
 * getIsiPlayerView inflates the layout and wires up the stream, stop and like buttons. Starting
 * the stream sends an intent to MediaPlayerService and registers a local broadcast receiver. That
 * receiver puts the buttons back when playback stops or another page takes over. onResume starts a
 * timer that polls the on-air JSON and pushes changes to the views on the UI thread; onPause
 * cancels it, and onDestroy unregisters the receiver and stops the service if it is still playing.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.util.Util;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import pf.isi.TiareFM.R;
import pf.isi.TiareFM.model.SongInfos;
import pf.isi.TiareFM.utils.ImageDownloader;
import pf.isi.TiareFM.utils.MediaPlayerService;
import pf.isi.TiareFM.utils.TiareFMWebParser;

public class IsiPlayer {

    /**
     * Holds the Activity passed to getIsiPlayerView; the timer task casts it back to Activity to
     * reach the UI thread.
     */
    private Context mContext;
    private View v;
    private ImageView play2Button;
    private ImageView stopButton;
    private ImageView streamButton;

    private TextView artiste;
    private TextView titre;
    private ImageView cover;
    private ImageView likeButton;
    /**
     * Shared by the stream button, the receiver and onDestroy; it is set in getIsiPlayerView, so
     * every other member relies on that call coming first.
     */
    LocalBroadcastManager bm;
    private RelativeLayout bannerAdLayout;

    private ImageDownloader imageDownloader;
    // Audio Stream
    private boolean isPlaying = false;
    /**
     * A single intent serves both the start and stop calls, so stopService targets the same
     * MediaPlayerService component that startStreamingAudio launched.
     */
    private Intent playbackServiceIntent;

    Intent i;
    /**
     * Tracks whether broadcastReceiver is registered with bm, so each unregister path runs at most
     * once and the next stream click can register it again.
     */
    private boolean isBroacastRegistered = false;

    private Timer mTimer;
    private AlertDialog dialog;
    /**
     * The current fields hold the song on screen; the new fields hold the latest poll result and
     * keep their previous value when a poll omits a key.
     */
    private String currentArtiste = "";
    private String currentSong = "";
    private String newArtiste = "";
    private String newSong = "";
    private SongInfos mSongInfos;
    private String streamUrl = "";
    private FirebaseAnalytics mFirebaseAnalytics;
    String TAG = "IsiPlayer";

    /**
     * Must run before any other method: it sets the context, the broadcast manager and analytics,
     * and it builds the views that the listeners, the receiver and the timer task use. It returns
     * the inflated main layout for the caller to attach.
     */
    public View getIsiPlayerView(LayoutInflater inflater, ViewGroup container, Activity mContext, String streamUrl) {
        this.mContext = mContext;

        imageDownloader = new ImageDownloader();
        bm = LocalBroadcastManager.getInstance(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int dpWidth = metrics.widthPixels * DisplayMetrics.DENSITY_DEFAULT / metrics.densityDpi;

        this.streamUrl = streamUrl;
        v = inflater.inflate(R.layout.main, container, false);
        playbackServiceIntent = new Intent(mContext, MediaPlayerService.class);
        // initControls looks its buttons up in v, so it has to follow the inflate above.
        initControls();

        artiste = v.findViewById(R.id.artiste);
        titre = v.findViewById(R.id.titre);

        cover = v.findViewById(R.id.cover);
        likeButton = v.findViewById(R.id.button_like);
        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty FrameLayout is the dialog's custom view; the message itself carries the
                // artist and the title.
                FrameLayout frameLayout = new FrameLayout(mContext);
                dialog  = new AlertDialog.Builder(mContext).setView(frameLayout)
                        .setMessage(artiste.getText() + " " + titre.getText()).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNeutralButton("Fiu", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The Fiu and J'aime!!! buttons both disable the like button and
                                // show the filled star until the timer task sees a new song; the
                                // only difference is the analytics event name logged.
                                likeButton.setEnabled(false);
                                likeButton.setImageResource(android.R.drawable.btn_star_big_on);
                                // Do analytics
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "music");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, artiste.getText() + " - " + titre.getText());

                                mFirebaseAnalytics.logEvent("unlike", bundle);

                                dialog.dismiss();
                            }
                        }).setPositiveButton("J'aime!!!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                likeButton.setEnabled(false);
                                likeButton.setImageResource(android.R.drawable.btn_star_big_on);
                                // Do analytics
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "music");
                                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, artiste.getText() + " - " + titre.getText());

                                mFirebaseAnalytics.logEvent("like", bundle);

                                dialog.dismiss();
                            }
                        }).create();

                // The message view exists only once the dialog is shown, so the lookup of
                // android.R.id.message has to come after show().
                dialog.show();
                TextView messageText = dialog.findViewById(android.R.id.message);
                messageText.setGravity(Gravity.CENTER);
                messageText.setTextSize(15);
            }
        });

        return v;
    }

    /**
     * Listens for the mainStopPlaying action. pageId defaults to -2 when absent, so an intent
     * without it takes the stop branch, just like stopAll or any page id other than the 0 that
     * startStreamingAudio sends.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean stopAll = intent.getBooleanExtra("stopAll", false);
            int pageId = intent.getIntExtra("pageId", -2);

            if(stopAll || pageId != 0) {
                streamButton.setEnabled(true);
                streamButton.setVisibility(View.VISIBLE);
                play2Button.setVisibility(View.INVISIBLE);

                stopButton.setEnabled(false);
                stopButton.setVisibility(View.INVISIBLE);

                isPlaying = false;
                // The receiver unregisters itself here; the next stream click registers it again.
                if(isBroacastRegistered) {
                    bm.unregisterReceiver(broadcastReceiver);
                    isBroacastRegistered = false;
                }
            } else {
                // Only a finishedPreparing broadcast swaps play2Button for the stop button, which
                // the stream click left enabled but invisible.
                boolean finishedPreparing = intent.getBooleanExtra("finishedPreparing", false);
                if(finishedPreparing) {
                    play2Button.setVisibility(View.INVISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void initControls() {
        play2Button =  v.findViewById(R.id.button_play2);
        streamButton = v.findViewById(R.id.button_stream);
        streamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click hides the stream button and shows play2Button until the service
                // reports it has finished preparing.
                streamButton.setEnabled(false);
                streamButton.setVisibility(View.INVISIBLE);
                play2Button.setVisibility(View.VISIBLE);

                stopButton.setEnabled(true);
                stopButton.setVisibility(View.INVISIBLE);

                isPlaying = true;
                startStreamingAudio();
                // Registration happens after the service start; the receiver, the stop button and
                // onDestroy clear it and reset the flag.
                bm.registerReceiver(broadcastReceiver, new IntentFilter("pf.isi.TiareFM.utils.MediaPlayerService.mainStopPlaying"));
                isBroacastRegistered = true;
                // Do analytics
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "radio");
                mFirebaseAnalytics.logEvent("ecoute_live", bundle);
            }
        });

        stopButton =  v.findViewById(R.id.button_stop);
        stopButton.setEnabled(false);
        stopButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Stops the service directly, then restores the idle button state itself instead
                // of waiting for a broadcast.
                mContext.stopService(playbackServiceIntent);
                streamButton.setEnabled(true);
                streamButton.setVisibility(View.VISIBLE);
                play2Button.setVisibility(View.INVISIBLE);

                stopButton.setEnabled(false);
                stopButton.setVisibility(View.INVISIBLE);

                isPlaying = false;
                if(isBroacastRegistered) {
                    bm.unregisterReceiver(broadcastReceiver);
                    isBroacastRegistered = false;
                }
            }
        });
    }

    private void startStreamingAudio() {
        // newId -1 and pageId 0 mark live playback; the podcast list sends its row index and
        // pageId 1. Each extra is overwritten on every call, because the intent object is reused.
        playbackServiceIntent.putExtra("newId", -1);
        playbackServiceIntent.putExtra("pageId", 0);
        playbackServiceIntent.putExtra("url", streamUrl);
        playbackServiceIntent.putExtra("title", "TiareFM");
        playbackServiceIntent.putExtra("currentContent", "Live");
        // ExoPlayer's Util.startForegroundService calls startForegroundService on API 26 and later
        // and startService before that.
        Util.startForegroundService(mContext, playbackServiceIntent);
    }

    public void onDestroy() {
        if (isBroacastRegistered) {
            bm.unregisterReceiver(broadcastReceiver);
            isBroacastRegistered = false;
        }
        // isPlaying is cleared by the stop button and the receiver, so a stream that is already
        // stopped or taken over is not stopped again here.
        if (isPlaying) {
            mContext.stopService(playbackServiceIntent);
        }
    }

    public void onResume() {
        // Creates a new Timer each time, because a cancelled Timer cannot schedule again. The
        // first poll runs at once, then one runs every 15000 ms (15 s).
        mTimer = new Timer();
        mTimer.schedule(new mUpdateTimeTask(), 0, 15000);
    }

    public void onPause() {
        // Assumes onResume ran first; mTimer is null before that.
        mTimer.cancel();
    }

    /**
     * Runs on the Timer's background thread, so the page fetch is done here, while view updates go
     * through runOnUiThread.
     */
    private class mUpdateTimeTask extends TimerTask {
        public void run() {
            String onairJson = TiareFMWebParser.getOnairPage();
            try {
                // Malformed text throws JSONException, which is caught below and leaves the
                // display unchanged.
                JSONObject mJsonObject = new JSONObject(onairJson);
                if (mJsonObject.has("artiste")) {
                    newArtiste = mJsonObject.getString("artiste");
                }

                if (mJsonObject.has("titre")) {
                    newSong = mJsonObject.getString("titre");
                }

                // The comparison ignores case: "Song" followed by "SONG" from the same artist
                // counts as no change, so the like button is not re-enabled.
                if (!newSong.equalsIgnoreCase(currentSong) || !newArtiste.equalsIgnoreCase(currentArtiste)) {
                    currentSong = newSong;
                    currentArtiste = newArtiste;

                    ((Activity)mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            artiste.setText(newArtiste);
                            titre.setText(newSong);
                            // A new song clears the liked state: the star goes off and the button
                            // is enabled again.
                            likeButton.setEnabled(true);
                            likeButton.setImageResource(android.R.drawable.btn_star_big_off);
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
