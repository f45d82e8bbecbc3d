/*
 * Launch screen that logs an analytics event, checks the network, and then decides whether to open
 * Accueil. When connected, a background task fetches a JSON version document. Its result selects a
 * maintenance dialog, a forced-update dialog, an error dialog, or the delayed start of Accueil
 * with the stream URL. When offline, a dialog lets the user go on to Accueil without a stream URL.
 * onDestroy cancels the fetch if it is still pending.
 */
package pf.isi.TiareFM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

import pf.isi.TiareFM.utils.Utils;

public class Startup extends Activity {

	private int showFullScreenAd;
	private String streamUrl;
	private Intent accueil;
	/**
	 * Delay in milliseconds before Accueil starts: 1000 is one second.
	 */
	private int SPLASH_DISPLAY_LENGHT = 1000;
	private FirebaseAnalytics mFirebaseAnalytics;
	private ConnectivityManager connexion;
	private NetworkInfo networkInfo;
	private String labelConnection;
	AsyncTask<Void, Void, String> mRegisterTask;
	/**
	 * Points to the outer activity so that anonymous listeners and task callbacks can finish it or
	 * use it as a context.
	 */
	private final Startup active_instance = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//FirebaseAnalytics
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(active_instance);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.startup);

		accueil = new Intent(active_instance, Accueil.class);
		// NEW_TASK together with CLEAR_TASK makes Accueil the root of a fresh task, so Back does
		// not return to this screen.
		accueil.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		accueil.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

		Bundle bundleAccueil = new Bundle();
		bundleAccueil.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "app_event");
		mFirebaseAnalytics.logEvent("startup", bundleAccueil);
	
		connexion = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connexion.getActiveNetworkInfo();

		// labelConnection is set to "wifi" only when Wi-Fi is connected; otherwise it stays null.
		if (connexion.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) labelConnection = "wifi";
		// The active network decides between the version check and the offline dialog.
		if (networkInfo != null && networkInfo.isConnected()) {
			mRegisterTask = new AsyncCheckVersion().execute();
		} else {
			FrameLayout lay = new FrameLayout(active_instance);
			new AlertDialog.Builder(active_instance)
				.setView(lay)
				.setTitle("Aucune connexion internet trouvée")
				.setMessage("Cette application nécessite une connexion internet pour bien fonctionner")
				.setPositiveButton("Continuer", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// On the offline path streamUrl is still null, so splashScreen adds no
						// extra.
						splashScreen();
					}
				}).create().show();
		}
    }
	
	private void splashScreen() {
		// A null or empty URL is left out, and Accueil then finds no streamUrl extra.
		if (null != streamUrl && streamUrl.length() > 0)
			accueil.putExtra("streamUrl", streamUrl);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Runs on the main thread after the delay. It finishes this activity and then
				// starts Accueil.
				active_instance.finish();
				active_instance.startActivity(accueil);
			}
		}, this.SPLASH_DISPLAY_LENGHT);
	}

    @Override
    public void onDestroy()
    {
		// Cancel AsyncTask
		if (null != mRegisterTask) {
			// cancel(true) interrupts the running fetch. A cancelled AsyncTask does not call
			// onPostExecute, so no dialog or navigation follows after the activity is gone.
			mRegisterTask.cancel(true);
		}
		super.onDestroy();
    }

    private class AsyncCheckVersion extends AsyncTask<Void, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(String response) {
            // A null response shows an error dialog whose only button finishes the activity.
            if (null == response) {
				FrameLayout lay = new FrameLayout(active_instance);
				new AlertDialog.Builder(active_instance)
					.setView(lay)
					.setMessage("Erreur lors du lancement de l'application, merci de relancer l'application")
					.setPositiveButton("Quitter", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							active_instance.finish();
						}
					}).create().show();
			} else {
				try {
					JSONObject jsonRoot = new JSONObject(response);

					PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					// A true "deactivate" takes priority over the version check. An optional
					// "message" replaces the default maintenance text.
					if (jsonRoot.has("deactivate") && jsonRoot.getBoolean("deactivate")) {
						String message = "TiareFM Mobile est actuellement en maintenance. Veuillez réessayer ultérieurement";
						if (jsonRoot.has("message")) {
							message = jsonRoot.getString("message");
						}
						FrameLayout lay = new FrameLayout(active_instance);
						new AlertDialog.Builder(active_instance)
							.setView(lay)
							.setTitle("Service temporairement indisponible")
							.setMessage(message)
							.setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									active_instance.finish();
								}
							}).create().show();
					} else if (jsonRoot.has("minimumVersion") && jsonRoot.getInt("minimumVersion") <= packageInfo.versionCode) {
						// getString and getInt throw JSONException if "streamUrlHttps" or
						// "showFullScreenAd" is missing, which leads to the error dialog below.
						streamUrl = jsonRoot.getString("streamUrlHttps");
						showFullScreenAd = jsonRoot.getInt("showFullScreenAd");
						splashScreen();
					} else {
						FrameLayout lay = new FrameLayout(active_instance);
						new AlertDialog.Builder(active_instance)
							.setView(lay)
							.setTitle("Mise à jour obligatoire")
							.setMessage("La version actuelle de l'application n'est plus supportée. Une mise à jour est obligatoire")
							.setPositiveButton("Mettre à jour", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									active_instance.finish();
									// Opens the app's store listing after this activity has been
									// finished.
									Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=pf.isi.TiareFM"));
									startActivity(marketIntent);
								}
							}).setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									active_instance.finish();
								}
							}).create().show();
					}
				} catch (JSONException e) {
					// Malformed JSON or a missing required key ends here, with the same exit-only
					// error dialog as a null response.
					e.printStackTrace();
					FrameLayout lay = new FrameLayout(active_instance);
					new AlertDialog.Builder(active_instance)
						.setView(lay)
						.setMessage("Erreur lors du lancement de l'application, merci de relancer l'application")
						.setPositiveButton("Quitter", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								active_instance.finish();
							}
						}).create().show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
        }

        protected String doInBackground(Void... params) {
        	// Runs off the main thread; the returned string, possibly null, goes to onPostExecute.
        	return Utils.connect("https://www.apps.example/app-versions/TiareFM.android");
        }
    }
}
