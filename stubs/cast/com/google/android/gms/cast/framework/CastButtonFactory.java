/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.google.android.gms.cast.CastMediaControlIntent;

/**
 * Gives cast buttons a route selector for the receiver application id of the CastOptions.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        button.setRouteSelector(selector(context));
    }

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setRouteSelector(selector(context));
        return item;
    }

    private static MediaRouteSelector selector(Context context) {
        String applicationId = CastContext.getSharedInstance(context).getCastOptions().getReceiverApplicationId();
        return new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(applicationId))
                .build();
    }
}
