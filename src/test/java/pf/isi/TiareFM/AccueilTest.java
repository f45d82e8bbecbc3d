package pf.isi.TiareFM;

import static org.junit.Assert.assertEquals;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccueilTest {

    @Test
    public void opensWithFiveTabsOverThePager() {
        Accueil accueil = Station.accueil();
        TabLayout tabs = accueil.findViewById(R.id.tabs);
        String[] titles = {"Radio", "R\u00e9-\u00e9coute", "Actu", "Ev\u00e8nements", "Contact"};
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
