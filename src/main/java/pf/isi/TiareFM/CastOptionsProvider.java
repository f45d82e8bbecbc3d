package pf.isi.TiareFM;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

/**
 * Named in the manifest's OPTIONS_PROVIDER_CLASS_NAME meta-data: CastContext builds its shared
 * instance from these options.
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(context.getString(R.string.app_id))
                .build();
    }
}
