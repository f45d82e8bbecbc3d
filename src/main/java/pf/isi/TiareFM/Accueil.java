/*
 * Hosts the main tabbed screen and casts the live radio stream to a Cast receiver once a Cast
 * session starts. The stream URL comes from the launching intent and is handed to the pager
 * adapter that builds the tabs. A session listener is registered in onResume and removed in
 * onPause, and mCastSession is refreshed at the same points. When a session is starting, local
 * playback is stopped and a local broadcast goes out; once it has started, loadMedia pushes the
 * live stream to the receiver.
 */
package pf.isi.TiareFM;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import pf.isi.TiareFM.AccueilFragment.AccueilFragmentAdapter;
import pf.isi.TiareFM.utils.MediaPlayerService;

public class Accueil extends AppCompatActivity
{
	private String message;
	private ViewPager mPager;
	private AccueilFragmentAdapter mAdapter;
	private String streamUrl;

	private CastSession mCastSession;
	private SessionManager mSessionManager;
	private MediaRouteButton mMediaRouteButton;

	private CastContext mCastContext;
	private String linkUrl;
	private Intent broadcastIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The session manager is taken from the shared CastContext even before super.onCreate, so
		// it is ready for onResume.
		mSessionManager = CastContext.getSharedInstance(this).getSessionManager();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.accueil_tabs);
		setSupportActionBar(findViewById(R.id.toolbar));
		mMediaRouteButton = findViewById(R.id.media_route_button);
		CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mMediaRouteButton);

		mCastContext = CastContext.getSharedInstance(this);
		Bundle extras = getIntent().getExtras();
		// If the intent has no extras, streamUrl stays null; if the extras lack the key, it
		// becomes "". Startup only adds the extra when its URL is non-empty.
		if (extras != null){
			streamUrl = extras.getString("streamUrl", "");
		}

		// The adapter gets the stream URL so that the pages it creates can use it.
		mAdapter = new AccueilFragmentAdapter(getSupportFragmentManager(), streamUrl);
		mPager = findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		// Keeps up to five pages on each side of the current one alive, so switching tabs does not
		// recreate their fragments.
		mPager.setOffscreenPageLimit(5);

		TabLayout tabLayout = findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(mPager);
	}

	/**
	 * Fallback metadata that loadMedia uses when it is given null: a music-track entry with a
	 * fixed title, artist line and logo image.
	 */
	public MediaMetadata setDefaultMediaMetadata() {
		MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
		mediaMetadata.putString(MediaMetadata.KEY_TITLE, "TiareFM");
		mediaMetadata.putString(MediaMetadata.KEY_ARTIST, "En direct de TiareFM");

		mediaMetadata.addImage(new WebImage(Uri.parse("https://www.radio.example/cms/wp-content/themes/radio/img/logo-radio.jpg")));

		return mediaMetadata;
	}

	/**
	 * Needs mCastSession to be set. onSessionStarted sets it just before calling this method, and
	 * onPause clears it to null.
	 */
	public void loadMedia(MediaMetadata mediaMetadata) {
		if (null == mediaMetadata) {
			mediaMetadata = setDefaultMediaMetadata();
		}

		// Described as a live audio/mpeg stream with unknown duration; autoplay makes the receiver
		// start playing as soon as it loads.
		MediaInfo mediaInfo = new MediaInfo.Builder(streamUrl)
				.setStreamType(MediaInfo.STREAM_TYPE_LIVE)
				.setContentType("audio/mpeg")
				.setMetadata(mediaMetadata)
				.setStreamDuration(MediaInfo.UNKNOWN_DURATION)
				.build();
		RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
		remoteMediaClient.load(mediaInfo,
				new MediaLoadOptions.Builder()
						.setAutoplay(true)
						.build());

		// Notification actions are play/pause toggle and stop casting; indices 0 and 1 show both
		// in the compact notification.
		List<String> buttonActions = new ArrayList<>();
		buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
		buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);
		int[] compatButtonActionsIndicies = new int[] {0,1};

		NotificationOptions notificationOptions = new NotificationOptions.Builder()
				.setActions(buttonActions, compatButtonActionsIndicies)
				.build();
		CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
				.setNotificationOptions(notificationOptions)
				.build();
		CastOptions castOptions = new CastOptions.Builder()
				.setReceiverApplicationId(getString(R.string.app_id))
				.setCastMediaOptions(mediaOptions)
				.build();
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();	
	}
	
	@Override
	protected void onResume() {
		// Re-reads the current session because it may have started or ended while the activity was
		// paused. Adding the listener here and removing it in onPause means callbacks arrive only
		// while the activity is in the foreground.
		mCastSession = mSessionManager.getCurrentCastSession();
		mSessionManager.addSessionManagerListener(mSessionManagerListener);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

		mSessionManager.removeSessionManagerListener(mSessionManagerListener);
		mCastSession = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.cast_menu, menu);
		// A second route button in the action bar menu, next to the one placed in the layout in
		// onCreate.
		CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu,
				R.id.media_route_menu_item);

		return true;
	}

	/**
	 * A single listener instance, so that onPause removes the same object that onResume added.
	 */
	private final SessionManagerListener mSessionManagerListener =
			new SessionManagerListenerImpl();

	private class SessionManagerListenerImpl implements SessionManagerListener {
		
		@Override
		public void onSessionStarting(Session session) {
			// Stops the local MediaPlayerService before the receiver takes over, then sends the
			// stop action with pageId -3 to in-process receivers of that action.
			stopService(new Intent(getApplicationContext(), MediaPlayerService.class));
			broadcastIntent = new Intent("pf.isi.TiareFM.utils.MediaPlayerService.mainStopPlaying");
			broadcastIntent.putExtra("pageId", -3);
			LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
		}

		@Override
		public void onSessionStartFailed(Session session, int error) {}

		@Override
		public void onSessionStarted(Session session, String sessionId) {
			// Reads the session from the manager, loads the stream with default metadata, and
			// redraws the menu so the cast item reflects the new state.
			mCastSession = mSessionManager.getCurrentCastSession();
			loadMedia(null);
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionResumed(Session session, boolean wasSuspended) {
			// On resume only the menu is refreshed; no media is loaded again.
			invalidateOptionsMenu();
		}

		@Override
		public void onSessionEnded(Session session, int i) {}

		@Override
		public void onSessionEnding(Session session) {}

		@Override
		public void onSessionResumeFailed(Session session, int error) {}

		@Override
		public void onSessionResuming(Session session, String s) {}

		@Override
		public void onSessionSuspended(Session session, int error) {}
	}
}
