/*
 * Stand-in for the Google Cast framework (play-services-cast-framework), which needs the cast module
 * of Google Play services on a phone and a receiver device; neither is here. Only what the app calls.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * One per application, built from the OptionsProvider that the manifest names.
 */
public class CastContext {

    static final String OPTIONS_PROVIDER_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext sharedInstance;

    private final Context application;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager();

    private CastContext(Context application, CastOptions castOptions) {
        this.application = application;
        this.castOptions = castOptions;
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.application != application) {
            try {
                ApplicationInfo info = application.getPackageManager()
                        .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
                String providerName = info.metaData.getString(OPTIONS_PROVIDER_KEY);
                OptionsProvider provider = (OptionsProvider) Class.forName(providerName)
                        .getDeclaredConstructor().newInstance();
                sharedInstance = new CastContext(application, provider.getCastOptions(application));
            } catch (Exception e) {
                throw new IllegalStateException("No usable " + OPTIONS_PROVIDER_KEY + " in the manifest", e);
            }
        }
        return sharedInstance;
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }
}
