/*
 * Supplies the home pager with five pages, one AccueilFragment per position, each given its page
 * index, its title and the shared stream address. The order of titles fixes the index each page
 * receives, so position 0 reaches case 0 of AccueilFragment's switch and position 4 reaches case
 * 4.
 */
package pf.isi.TiareFM.AccueilFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class AccueilFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles = new ArrayList<>( Arrays.asList("Radio", "R\u00e9-\u00e9coute", "Actu", "Ev\u00e8nements", "Contact") );
    private String streamUrl;

    public AccueilFragmentAdapter(FragmentManager fm, String m_streamUrl) {
        super(fm);
        streamUrl = m_streamUrl;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem est appelé pour instancier le fragment de la page sélectionnée.
        // Retourne une instance de AccueilFragment
        return AccueilFragment.newInstance(position % titles.size(), titles.get(position), streamUrl);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position % titles.size());
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // Finds an existing fragment by title in the current list. After setTitles, a fragment
        // titled "Actu" found at index 1 moves there, and one whose title is gone returns
        // POSITION_NONE so the pager drops it.
        int index = titles.indexOf (((AccueilFragment) object).getTitle());
        if (index >= 0)
            return index;
        else
            return POSITION_NONE;
    }
}
