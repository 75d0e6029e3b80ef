/*
 * Serves pages to a FragmentStatePagerAdapter from a list of fragments kept in the order they were
 * added. clearFragments can empty the list. Neither adding nor clearing notifies the pager, so it
 * learns of the change only when it next asks for the count.
 */
package cn.ralvitor.ecalendar.common.component.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentListStatePagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentListStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * After clearing, getCount is 0 and getItem would throw for any position until fragments are
     * added again.
     */
    public void clearFragments() {
        if (fragments != null && !fragments.isEmpty()) {
            fragments.clear();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
