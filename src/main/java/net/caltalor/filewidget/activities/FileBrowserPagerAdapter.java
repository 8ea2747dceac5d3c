/*
 * Supplies the three pages of the file browser's pager and tracks which page's fragment is on
 * screen. The TITLES array sets both the page count and each tab label, so getItem, getCount and
 * getPageTitle must stay in step with it. getCurrentFragment reports the fragment the pager last
 * made primary, and is null until that first happens.
 */
package net.caltalor.filewidget.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class FileBrowserPagerAdapter extends FragmentPagerAdapter {

    /**
     * The order matches the positions in getItem: 0 is recent files, 1 is the folder chooser and 2
     * is images.
     */
    private static final String[] TITLES = { "Recent", "All Files", "Images" };

    private final String rootDir;

    private Fragment currentFragment;

    FileBrowserPagerAdapter(FragmentManager fm, String rootDir) {
        super(fm);
        this.rootDir = rootDir;
    }
    
    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 2 falls through the switch and returns null.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = RecentFilesFragment.newInstance();
                break;

            case 1:
                fragment = FolderChooserFragment.newInstance(rootDir);
                break;

            case 2:
                fragment = ImageBrowserFragment.newInstance();
                break;
                
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    // Remembers the page currently shown
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (currentFragment != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

}
