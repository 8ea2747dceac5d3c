/*
 * Lets the user browse directories and sends either the directory being viewed (via the button) or
 * a tapped file to a host activity. Setup follows the lifecycle: onCreate picks the start
 * directory from the "initial_dir" argument or falls back to the external storage root.
 * onViewCreated looks up the views and wires the button, and onActivityCreated creates the
 * settings and lister and runs the first load. Every directory change sets currentDir and calls
 * reloadDirectory, whose background task lists the directory and installs a new FileListAdapter
 * with this fragment as listener and filter.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.AppFactory;
import net.caltalor.filewidget.R;
import net.caltalor.filewidget.files.FileList;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.SortOrder;
import net.caltalor.filewidget.ui.ListDividerDecoration;

public class FolderChooserFragment extends Fragment implements FileListAdapter.SelectionFilter,
                                                     FileListAdapter.ItemListener {
    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private FolderChooserHost host;

    private Settings settings;

    private File currentDir;

    private FileList lister;

    private RecyclerView recyclerView;

    private View progressView;

    private View emptyView;

    private TextView pathText;

    public FolderChooserFragment()
    { }

    /**
     * Needs the views from onViewCreated and the lister and settings from onActivityCreated, so it
     * must not be called before both have run.
     */
    private void reloadDirectory() {
        pathText.setText(currentDir.getPath());
        new LoadFolderTask().execute(currentDir.getPath());
    }

    public static FolderChooserFragment newInstance(String initialDir) {
        FolderChooserFragment fragment = new FolderChooserFragment();
        Bundle args = new Bundle();
        args.putString("initial_dir", initialDir);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_file_fragment, container, false);
    }

    @Override
    public FileListAdapter.MenuResult onMenuAction(String path, MenuItem menuItem) {
        return host.onMenuAction(path, menuItem);
    }

    // The context we are attached to must act as the host
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FolderChooserHost) {
            host = (FolderChooserHost) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement " + FolderChooserHost.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller may have specified an initial directory.  If we were
        // not given a directory, start at the storage root.
        File initialDir = null;
        if (getArguments() != null) {
            String initialDirPath = getArguments().getString("initial_dir");
            if (initialDirPath != null) {
                initialDir = new File(initialDirPath);
            }
        }
        // A missing, non-existent or non-directory initial path falls back to the external storage
        // root.
        if (initialDir != null && initialDir.isDirectory()) {
            currentDir = initialDir;
        } else {
            currentDir = Environment.getExternalStorageDirectory();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Converts 70dp to pixels for the divider inset, for example 140 pixels at a density of
        // 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                70, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), padding));
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_list);
        pathText = (TextView) view.findViewById(R.id.dir_path);

        Button pathButton = (Button) view.findViewById(R.id.path_button);
        pathButton.setText(getString(R.string.browse_in_widget_button_text));
        pathButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button reports the directory being viewed through the same onItemSelected
                // callback used for tapped files, so the host receives both kinds of path there.
                host.onItemSelected(currentDir.getPath());
            }
        });
    }

    /**
     * At a root such as "/", getParentFile returns null, so this returns false and leaves the
     * listing unchanged.
     */
    public boolean navigateUp() {
        File parentDir = currentDir.getParentFile();
        if (parentDir == null) {
            return false;
        }

        currentDir = parentDir;
        reloadDirectory();
        return true;
    }

    @Override
    public void onItemSelected(String path) {
        File target = new File(path);
        // Directories are opened inside the fragment, while other paths go to the host.
        if (target.isDirectory()) {
            currentDir = target;
            reloadDirectory();
        } else {
            host.onItemSelected(path);
        }
    }

    @Override
    public boolean isDisabled(String path) {
        File file = new File(path);
        // Only directories and files that FileTypes reports as previewable stay enabled; every
        // other file is shown disabled.
        return !(FileTypes.isPreviewable(file) || file.isDirectory());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = AppFactory.getSettings(getContext());
        // The listing is always sorted by name in ascending order.
        lister = AppFactory.createFileModel(getContext(), SortOrder.NAME_ASCENDING);
        reloadDirectory();
    }

    /**
     * Paths that are not directories are ignored without notice.
     */
    public void navigateTo(String path) {
        File target = new File(path);
        if (target.isDirectory()) {
            currentDir = target;
            reloadDirectory();
        }
    }

    /**
     * Adds nothing to ItemListener; it names the contract that onAttach checks for.
     */
    public interface FolderChooserHost extends FileListAdapter.ItemListener {
    }

    /**
     * Loads on a background thread, while onPreExecute and onPostExecute run on the main thread
     * and toggle the list, progress and empty views around it.
     */
    private class LoadFolderTask extends AsyncTask<String, Void, List<String>> {
        @Override
        protected List<String> doInBackground(String... params) {
            String rootPath = params[0];
            // The shared lister is re-pointed at the directory before its files are read.
            lister.setDirectory(rootPath);
            List<String> paths = new ArrayList<>();
            for (File file : lister.getFiles()) {
                paths.add(file.getPath());
            }
            return paths;
        }

        @Override
        protected void onPostExecute(List<String> files) {
            // Each load replaces the adapter, and the empty view appears when the directory yields
            // no entries.
            FileListAdapter adapter = new FileListAdapter(getContext(), files);
            adapter.setListener(FolderChooserFragment.this);
            adapter.setSelectionFilter(FolderChooserFragment.this);
            adapter.setNameFormatter(settings.getExtensionStripper());
            recyclerView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            boolean haveFiles = adapter.getItemCount() > 0;
            recyclerView.setVisibility(haveFiles ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(haveFiles ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            recyclerView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }
}
