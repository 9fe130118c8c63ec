package com.galvinix.csoleto.tabs.TabsSheet;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Feeds MainActivity's ViewPager: position 0 RRHH (TabFragment4), 1 AVISOS (TabFragment2),
 * 2 INFO (TabFragment3). The page count is the number of tabs MainActivity created.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new TabFragment4();   //RRHH
            case 1:
                return new TabFragment2();   //AVISOS
            default:
                return new TabFragment3();   //INFO
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
