/*
 * Shows the list of recently used files and loads it off the main thread. After the views are
 * bound in onViewCreated, onActivityCreated starts a LoadRecentTask. The task shows a progress
 * view, prunes missing files from the recent list, reads what remains and installs a
 * FileListAdapter whose item events go to the host, which must implement RecentFilesHost. An
 * adapter data observer keeps the list and the empty message in step as items are inserted or
 * removed. Detaching clears the host reference and cancels any load still in flight.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.settings2.RecentFiles;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.ui.ListDividerDecoration;

public class RecentFilesFragment extends Fragment {

  /**
   * Adds nothing to FileListAdapter.ItemListener; it names what the hosting activity must
   * implement.
   */
  public interface RecentFilesHost extends FileListAdapter.ItemListener {
  }

  private RecyclerView recyclerView;
  private View progressView;
  private TextView emptyView;
  private RecentFilesHost listener;
  private Settings settings;
  private LoadRecentTask loadRecentTask;

  public static RecentFilesFragment newInstance() {
    return new RecentFilesFragment();
  }

  /**
   * Observes only insertions and removals, and each one rechecks whether the list or the empty
   * message should be visible.
   */
  private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
      updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
      updateEmptyState();
    }

  };

  /**
   * Does nothing until the views exist and an adapter is set. An adapter reporting 0 items hides
   * the list and shows the empty text; 1 or more items does the reverse.
   */
  private void updateEmptyState() {
    if (recyclerView != null && emptyView != null) {
      RecyclerView.Adapter adapter = recyclerView.getAdapter();
      if (adapter != null) {
        boolean listHasItems = adapter.getItemCount() > 0;
        recyclerView.setVisibility(listHasItems ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(listHasItems ? View.GONE : View.VISIBLE);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.choose_file_fragment, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof RecentFilesHost) {
      listener = (RecentFilesHost) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement " + RecentFilesHost.class.toString());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    recyclerView = (RecyclerView) view.findViewById(R.id.list);
    // Converts 70 dp to pixels for the divider indent; on a screen with density 2.0 that is 140
    // pixels.
    int listIndent = (int) TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
    recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), listIndent));

    progressView = view.findViewById(R.id.progress);
    emptyView = (TextView) view.findViewById(R.id.empty_list);
    emptyView.setText(getString(R.string.no_recent_items));
    // The shared layout has a footer that this screen does not use.
    view.findViewById(R.id.footer).setVisibility(View.GONE);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    listener = null;
    // A load still running would need the context that is now gone.
    if (loadRecentTask != null) {
      // Passing false lets a running background step finish without interruption. Once a task is
      // cancelled, AsyncTask delivers its result to onCancelled instead of onPostExecute, so
      // showRecentItems does not run with the cleared listener.
      loadRecentTask.cancel(false);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    settings = AppFactory.getSettings(getContext());
    // The task's onPreExecute touches the views bound in onViewCreated(View, Bundle), so those must be set
    // before this runs.
    loadRecentTask = new LoadRecentTask();
    loadRecentTask.execute();
  }

  private class LoadRecentTask extends AsyncTask<Void, Void, List<String>> {

    @Override
    protected void onPreExecute() {
      // Hides both the list and the empty message while loading, so only the progress view shows.
      recyclerView.setVisibility(View.GONE);
      progressView.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
    }

    @Override
    protected List<String> doInBackground(Void... voids) {
      return loadRecentItems(voids);
    }

    protected List<String> loadRecentItems(Void... voids) {
      RecentFiles recentFiles = AppFactory.createRecentFiles(getContext());
      // Pruning runs before the read, so the returned list already reflects the removal.
      recentFiles.removeMissingFiles();
      return recentFiles.getRecentFiles();
    }

    @Override
    protected void onPostExecute(List<String> items) {
      showRecentItems(items);
    }

    protected void showRecentItems(List<String> items) {
      FileListAdapter adapter = new FileListAdapter(getContext(), items, R.menu.recent_item_menu);
      adapter.setListener(listener);
      adapter.setNameFormatter(settings.getExtensionStripper());
      adapter.setShowPaths(true);
      // The observer is registered before the adapter is installed, so later insertions and
      // removals update the empty state as well.
      adapter.registerAdapterDataObserver(dataObserver);
      recyclerView.setAdapter(adapter);

      progressView.setVisibility(View.GONE);
      // The initial state is set here because the observer only hears later insertions and
      // removals.
      updateEmptyState();
    }

  }

}
