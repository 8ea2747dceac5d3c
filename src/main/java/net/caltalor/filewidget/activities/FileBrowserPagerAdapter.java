package net.caltalor.filewidget.activities;

import android.support.v4.b.m;
import android.support.v4.b.r;
import android.support.v4.b.v;
import android.view.ViewGroup;

public class FileBrowserPagerAdapter extends v {

    /**
     * Page count comes from this array. A new page needs both a title here and a case in the
     * switch.
     */
    private static final String[] TITLES = { "Recent", "All Files", "Images" };

    private final String rootDir;

    private m currentFragment;

    FileBrowserPagerAdapter(r fm, String rootDir) {
        super(fm);
        this.rootDir = rootDir;
    }
    
    @Override
    public m a(int position) {
        m fragment = null;
        // Positions outside 0 to 2 return null.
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
    public int b() {
        return TITLES.length;
    }

    // Remembers the page currently shown
    @Override
    public void b(ViewGroup container, int position, Object object) {
        // Records the object last passed in, so getCurrentFragment follows the page the pager
        // reports.
        if (currentFragment != object) {
            currentFragment = (m) object;
        }
        super.b(container, position, object);
    }

    /**
     * Null until the method above has been called once.
     */
    m getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public CharSequence c(int position) {
        return TITLES[position];
    }

}
