package net.caltalor.filewidget.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.WidgetConfig;
import net.caltalor.filewidget.WidgetIntents;
import net.caltalor.filewidget.WidgetStore;
import net.caltalor.filewidget.WidgetUpdater;
import net.caltalor.filewidget.files.FileUtils;

/**
 * Picks what one widget shows from the Recent, All Files and Images pages. A pick from any page is
 * saved to the widget's config, added to the recent files and shown, then the activity finishes.
 */
public class ChooseActivity extends AppCompatActivity implements RecentFilesFragment.RecentFilesHost,
    FolderChooserFragment.FolderChooserHost, ImageBrowserFragment.ImageBrowserHost {
  private static final String EXTRA_FIRST_SETUP = "EXTRA_FIRST_SETUP";

  private WidgetStore store;
  private WidgetConfig config;
  private FileBrowserPagerAdapter pagerAdapter;

  /**
   * firstSetup is true from the setup view and false from the widget menu's Change.
   */
  public static Intent newIntent(Context context, int widgetId, boolean firstSetup) {
    Intent intent = new Intent(context, ChooseActivity.class);
    WidgetIntents.putWidgetId(intent, widgetId);
    intent.putExtra(EXTRA_FIRST_SETUP, firstSetup);
    return intent;
  }

  private void choosePath(String path) {
    // The widget counts as set up from its first pick on.
    config.setPath(path);
    config.setSetupComplete(true);
    store.saveConfig(config);
    AppFactory.createRecentFiles(this).addRecentFile(path);
    WidgetUpdater.updateWidget(this, config.getWidgetId());
    finish();
  }

  @Override
  public void onItemSelected(String path) {
    choosePath(path);
  }

  @Override
  public void onImageSelected(String path) {
    choosePath(path);
  }

  @Override
  public FileListAdapter.MenuResult onMenuAction(String path, MenuItem menuItem) {
    FileListAdapter.MenuResult result = FileListAdapter.MenuResult.NONE;
    switch (menuItem.getItemId()) {
      // Only the Recent page has a row menu. REMOVE_ITEM makes the adapter drop the row.
      case R.id.remove_recent_item:
        AppFactory.createRecentFiles(this).removeRecentFile(path);
        result = FileListAdapter.MenuResult.REMOVE_ITEM;
        break;
    }
    return result;
  }

  @Override
  public void onBackPressed() {
    // On the All Files page back goes up a folder. At the root, or on another page, it closes.
    Fragment currentFragment = pagerAdapter.getCurrentFragment();
    if (!(currentFragment instanceof FolderChooserFragment
        && ((FolderChooserFragment) currentFragment).navigateUp())) {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that it takes effect for this activity's
    // views.
    AppFactory.createThemeProvider(this).getTheme().applyThemeResource(this, R.style.AppTheme_Chooser);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.choose_activity);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    setTitle(getString(R.string.choose_activity_title));

    store = AppFactory.createWidgetStore(this);
    config = store.getConfig(WidgetIntents.getWidgetId(getIntent()));
    // All Files starts at the widget's folder, or at the folder holding the widget's file.
    String rootDir = FileUtils.nearestDirectory(config.getFile()).getPath();

    ViewPager pager = (ViewPager) findViewById(R.id.pager);
    pagerAdapter = new FileBrowserPagerAdapter(getSupportFragmentManager(), rootDir);
    pager.setAdapter(pagerAdapter);
    // Recent is still empty on the first setup, so that opens on All Files. A change opens on
    // Recent.
    if (getIntent().getBooleanExtra(EXTRA_FIRST_SETUP, false)) {
      pager.setCurrentItem(1);
    }
    TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
    tabs.setupWithViewPager(pager);
  }
}
