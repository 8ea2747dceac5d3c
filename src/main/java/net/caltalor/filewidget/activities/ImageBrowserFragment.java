/*
 * Shows every image the MediaStore lists on external storage as a grid, newest modification first,
 * and forwards a tapped image to the host. onActivityCreated starts a background query that
 * collects the image file paths. When it completes, a new ImageGridAdapter is installed with the
 * host as its listener. onDetach cancels the task if one was started.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.R;

public class ImageBrowserFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, it also serves as the ImageGridAdapter's listener.
     */
    private ImageBrowserHost host;
    /**
     * Kept so that onDetach can cancel it; it stays null until onActivityCreated.
     */
    private LoadImagesTask loadImagesTask;

    public ImageBrowserFragment() {
        // Required empty public constructor
    }

    public static ImageBrowserFragment newInstance() {
        return new ImageBrowserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.choose_image_fragment, container, false);
    }

    // The context we are attached to must act as the host
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ImageBrowserHost) {
            host = (ImageBrowserHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + ImageBrowserHost.class.toString());
        }
    }

    private RecyclerView recyclerView;

    private View progressView;

    private View emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        // The column count is read from a resource, so it can differ by configuration, and
        // ImageGridAdapter reads the span count back to size square cells.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(),
                getResources().getInteger(R.integer.browse_grid_columns)));
        progressView = view.findViewById(R.id.progress);
        emptyView = view.findViewById(R.id.empty_list);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        // A query still running would need the context that is now gone.
        if (loadImagesTask != null) {
            // Passing false lets a running query finish instead of interrupting it; once
            // cancelled, AsyncTask skips onPostExecute.
            loadImagesTask.cancel(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadImagesTask = new LoadImagesTask();
        loadImagesTask.execute();
    }

    /**
     * Marks the host contract checked in onAttach, and taps arrive through onImageSelected.
     */
    public interface ImageBrowserHost extends ImageGridAdapter.ImageListener {

    }

    private class LoadImagesTask extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected List<String> doInBackground(Void... params) {
            List<String> images = new ArrayList<>();
            // Only the file path column, DATA, is requested.
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = getContext().getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection, null, null,
                            MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor yields an empty list, which leads to the empty view being shown.
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    while (cursor.moveToNext()) {
                        images.add(cursor.getString(columnIndex));
                    }
                } finally {
                    cursor.close();
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<String> images) {
            // Builds the grid from the collected paths in query order, newest first.
            ImageGridAdapter adapter = new ImageGridAdapter(getContext(), images);
            adapter.setListener(host);
            recyclerView.setAdapter(adapter);
            progressView.setVisibility(View.GONE);
            boolean haveFiles = adapter.getItemCount() > 0;
            recyclerView.setVisibility(haveFiles ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(haveFiles ? View.GONE : View.VISIBLE);

        }

        @Override
        protected void onPreExecute() {
            // Hides the list and the empty view while the query runs, so only the progress view
            // shows.
            recyclerView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }

    }
}
