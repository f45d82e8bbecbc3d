/*
 * Builds the contact page: it inflates the layout and turns four rows into tap targets. Each
 * listener logs a "call" analytics event with the "divers" category, a row name and the number. It
 * then opens the dialer with the same number filled in through ACTION_DIAL, which leaves placing
 * the call to the user.
 */
package pf.isi.TiareFM.AccueilFragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import pf.isi.TiareFM.R;

public class InfosView {

    private View v;
    private Context mContext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Rows of the layout used as buttons; all four are wired the same way in getInfosView.
     */
    private LinearLayout repondeurTelButton, antenneTelButton, redactionTelButton, standardTelButton;


    public View getInfosView(LayoutInflater inflater, ViewGroup container, Context m_context) {

        mContext = m_context;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
        v = inflater.inflate(R.layout.infos, container, false);

        repondeurTelButton = v.findViewById(R.id.repondeur_layout);

        repondeurTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "divers");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "repondeur");
                // The VALUE parameter and the tel: URI below repeat the same number by hand.
                // Changing one without the other makes the logged number differ from the dialed
                // one.
                params.putString(FirebaseAnalytics.Param.VALUE, "40000001" );
                mFirebaseAnalytics.logEvent("call", params);

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:40000001"));

                // mContext is the activity passed in by AccueilFragment, so the dialer starts from
                // it directly.
                mContext.startActivity(intent);
            }
        });

        // Same steps as the row above, with its own name and number.
        antenneTelButton = v.findViewById(R.id.antenne_layout);

        antenneTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "divers");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "antenne");
                params.putString(FirebaseAnalytics.Param.VALUE, "40000002" );
                mFirebaseAnalytics.logEvent("call", params);

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:40000002"));

                mContext.startActivity(intent);
            }
        });

        // Same pattern again, logged under the name "standard".
        standardTelButton = v.findViewById(R.id.standard_layout);

        standardTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "divers");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "standard");
                params.putString(FirebaseAnalytics.Param.VALUE, "40000003" );
                mFirebaseAnalytics.logEvent("call", params);

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:40000003"));

                mContext.startActivity(intent);
            }
        });

        // Last row, logged as "redaction"; its listener follows the same steps.
        redactionTelButton = v.findViewById(R.id.redaction_layout);

        redactionTelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "divers");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "redaction");
                params.putString(FirebaseAnalytics.Param.VALUE, "40000004" );
                mFirebaseAnalytics.logEvent("call", params);

                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:40000004"));

                mContext.startActivity(intent);
            }
        });

        return v;
    }
}
