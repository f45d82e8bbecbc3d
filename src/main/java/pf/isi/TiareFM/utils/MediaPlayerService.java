/*
 * Each start command posts a foreground notification built from the intent's title and
 * currentContent extras. It then drops any current player and prepares the intent's url
 * asynchronously in a new one. When preparation ends, playback starts and the stored pageId and
 * newId are broadcast, so the pages can tell which control started. Completion, a player error, a
 * failed setup and destruction all go through stopPlaying, which releases the player and
 * broadcasts "stopAll" at most once per player because it nulls the field.
 */
package pf.isi.TiareFM.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

import pf.isi.TiareFM.R;

/**
 * Plays the live stream or a podcast in the foreground. The pages learn what happens through the
 * local broadcast ACTION: "finishedPreparing" with the pageId and currentId once playback starts,
 * "stopAll" once it ends, fails or the service is destroyed.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public static final String ACTION = "pf.isi.TiareFM.utils.MediaPlayerService.mainStopPlaying";
    private static final String CHANNEL_ID = "TiareFM";
    private static final int NOTIFICATION_ID = 1;

    private MediaPlayer mediaPlayer;
    private int pageId;
    private int currentId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, the builder needs a registered channel. Calling this with the
            // same id on every start does not create a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "TiareFM", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // The notification is rebuilt on each start, so its text follows the latest request. For
        // the live stream the tests expect the title "TiareFM" and the text "Live".
        startForeground(NOTIFICATION_ID, builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("currentContent"))
                .build());

        // A new start replaces what was playing, without telling the pages to stop.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Missing extras default to page 0 and id -1. Both are only echoed back in the prepared
        // broadcast, for example newId 0 for the first podcast row.
        pageId = intent.getIntExtra("pageId", 0);
        currentId = intent.getIntExtra("newId", -1);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(intent.getStringExtra("url"));
            // Returns at once, so the command finishes before any audio plays. Playback begins
            // only in onPrepared.
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // The new player is already in the field here, so this broadcasts "stopAll" and resets
            // the page that asked to play.
            stopPlaying();
            stopSelf();
        }
        // Without a restart the system never redelivers a null intent, which the extras reads
        // above would dereference.
        return START_NOT_STICKY;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Intent intent = new Intent(ACTION);
        intent.putExtra("pageId", pageId);
        intent.putExtra("currentId", currentId);
        // The pages look for this flag to swap their loading control for a stop or pause control.
        intent.putExtra("finishedPreparing", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
        // The tests check that a finished podcast leaves the service stopped by itself.
        stopSelf();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stopPlaying();
        stopSelf();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /**
     * Releases the player and resets every page. Does nothing once nothing plays.
     */
    private void stopPlaying() {
        // Makes repeated calls harmless, for example onCompletion followed by onDestroy, so pages
        // get one "stopAll".
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.release();
        mediaPlayer = null;
        Intent intent = new Intent(ACTION);
        intent.putExtra("stopAll", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        stopPlaying();
        // Runs after stopPlaying so the notification goes away only once the player is released.
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is only driven by start and stop intents.
        return null;
    }
}
