/*
 * Lets the user walk through directories and choose one, reporting the pick-button press and taps
 * on files to a host activity. Setup follows the lifecycle: onCreate resolves the start directory
 * and button text from the arguments, onViewCreated looks up the views, and onActivityCreated
 * creates the settings and file lister and starts the first load. Each move to another directory
 * sets currentDir and calls reloadDirectory, which shows the path and lists the directory on a
 * background task. That task then installs a fresh FileListAdapter with this fragment as its
 * listener and selection filter.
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
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.settings.SortOrder;
import net.caltalor.filewidget.ui.ListDividerDecoration;

public class FileChooserFragment extends Fragment
                                implements FileListAdapter.SelectionFilter,
                                          FileListAdapter.ItemListener {


    /**
     * Besides item taps and menu actions, the host also handles the pick button, and onAttach
     * rejects any context that does not implement this interface.
     */
    public interface ChooserHost extends FileListAdapter.ItemListener {
        void onChooseClicked();
    }

    private ChooserHost host;

    private Settings settings;

    private FileList lister;

    private File currentDir;

    private String buttonText;

    /**
     * Compared as an exact string in isDisabled, so a row with this path is shown disabled even
     * though it is a directory.
     */
    private String disablePath;

    private RecyclerView recyclerView;

    private View progressView;

    private View emptyView;

    private TextView pathText;

    public static FileChooserFragment newInstance(String initialDir, String buttonText, String disablePath) {
        FileChooserFragment fragment = new FileChooserFragment();
        Bundle args = new Bundle();
        args.putString("INITIAL_DIR", initialDir);
        args.putString("BUTTON_TEXT", buttonText);
        args.putString("DISABLE_PATH", disablePath);
        fragment.setArguments(args);
        return fragment;
    }

    public FileChooserFragment() {
        // Required empty public constructor
    }

    /**
     * This may run only after onViewCreated and onActivityCreated, because it writes to pathText
     * and the task uses lister, settings and the list views. Each call starts a new task that
     * builds a new adapter.
     */
    private void reloadDirectory() {
        pathText.setText(currentDir.getPath());
        new LoadDirectoryTask().execute(currentDir.getPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.choose_file_fragment, container, false);
    }

    /**
     * This is the absolute form of the current directory, whereas the path label shows getPath,
     * which stays relative if a relative initial path was passed.
     */
    public String getCurrentPath() {
        return currentDir.getAbsolutePath();
    }

    @Override
    public FileListAdapter.MenuResult onMenuAction(String path, MenuItem menuItem) {
        return host.onMenuAction(path, menuItem);
    }

    // The context we are attached to must act as the host
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ChooserHost) {
            host = (ChooserHost) context;
        } else {
            throw new RuntimeException(context.toString()
                + " must implement " + ChooserHost.class.toString());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller may have specified an initial directory.  If we were
        // not given a directory, start at the storage root.
        File initialDir = null;
        // Arguments are absent when the fragment is built with the public constructor instead of
        // newInstance, which leaves buttonText null and fails the check below.
        if (getArguments() != null) {
            String initialDirPath = getArguments().getString("INITIAL_DIR");
            if (initialDirPath != null) {
                initialDir = new File(initialDirPath);
            }
            buttonText = getArguments().getString("BUTTON_TEXT");
            disablePath = getArguments().getString("DISABLE_PATH");
        }
        if (initialDir != null && initialDir.isDirectory()) {
            currentDir = initialDir;
        } else {
            currentDir = Environment.getExternalStorageDirectory();
        }
        // The pick button's label is required, so creating the fragment without BUTTON_TEXT fails
        // here instead of later when the view is built.
        if (buttonText == null) {
            throw new NullPointerException("Button text cannot be null");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // Converts 70dp to pixels for the divider inset; at a density of 3.0 that gives 210
        // pixels.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                70, getResources().getDisplayMetrics());
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), padding));
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_list);
        pathText = (TextView) view.findViewById(R.id.dir_path);

        Button pickButton = (Button) view.findViewById(R.id.path_button);
        pickButton.setText(buttonText);
        pickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                host.onChooseClicked();
            }
        });
    }

    @Override
    public void onItemSelected(String path) {
        File target = new File(path);
        // Directories are opened in place, and any other path, such as a file, is passed on to the
        // host.
        if (target.isDirectory()) {
            currentDir = target;
            reloadDirectory();
        } else {
            host.onItemSelected(path);
        }
    }

    /**
     * Returns false without reloading when the current directory has no parent, as for the root
     * "/". From /storage/emulated/0, for example, it moves to /storage/emulated.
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
    public boolean isDisabled(String path) {
        File file = new File(path);
        // Disables the excluded path and every regular file, so only directories stay selectable.
        // A path that does not exist is neither, and it stays enabled.
        return path.equals(disablePath) || file.isFile();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Unlike onItemSelected, a path that is not a directory is ignored silently instead of being
     * passed to the host.
     */
    public void navigateTo(String path) {
        File target = new File(path);
        if (target.isDirectory()) {
            currentDir = target;
            reloadDirectory();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        settings = AppFactory.getSettings(getContext());
        lister = AppFactory.createFileModel(getContext(), SortOrder.NAME_ASCENDING);

        reloadDirectory();
    }

    /**
     * Lists the directory off the main thread. onPreExecute and onPostExecute run on the main
     * thread and switch between the list, the progress view and the empty view.
     */
    private class LoadDirectoryTask extends AsyncTask<String, Void, List<String>> {

        @Override
        protected List<String> doInBackground(String... params) {
            String rootPath = params[0];
            // The lister is shared fragment state: it is pointed at the directory, then read, and
            // the results are reduced to path strings.
            lister.setDirectory(rootPath);
            List<String> paths = new ArrayList<>();
            for (File file : lister.getFiles()) {
                paths.add(file.getPath());
            }
            return paths;
        }

        @Override
        protected void onPostExecute(List<String> files) {
            // A new adapter is built for each load and takes the path list. The list is shown if
            // it has entries; otherwise the empty view is shown.
            FileListAdapter adapter = new FileListAdapter(getContext(), files);
            adapter.setListener(FileChooserFragment.this);
            adapter.setSelectionFilter(FileChooserFragment.this);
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
