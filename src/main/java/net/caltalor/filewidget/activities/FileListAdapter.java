/*
 * Shows a list of file paths as rows, each with a name, an optional parent path, an icon or
 * thumbnail, and an optional popup menu. The owner passes in the path list and then sets the
 * listener, selection filter and name formatter. FileViewHolder is an inner class, so each row
 * reads those adapter fields when it is created or bound. Row taps and menu choices go back
 * through the adapter by position to the listener, and a REMOVE_ITEM result deletes that path from
 * the list and the row from the view.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import net.caltalor.filewidget.R;
import net.caltalor.filewidget.files.FileTypes;

public class FileListAdapter extends RecyclerView.Adapter {

    /**
     * A value of -1 means rows get no popup menu, and the menu button is hidden.
     */
    private final int menuResId;

    private boolean showPaths;

    /**
     * This is the same list object the caller passed in, so removals made through the menu change
     * it directly.
     */
    private final List<String> paths;

    private final Context context;

    private ItemListener listener;

    private SelectionFilter selectionFilter;

    private net.caltalor.filewidget.settings2.ExtensionStripper nameFormatter;

    /**
     * REMOVE_ITEM tells the adapter to delete the row the menu action came from, while NONE leaves
     * the list as it is.
     */
    public enum MenuResult {
        NONE, REMOVE_ITEM
    }

    public interface ItemListener {

        void onItemSelected(String path);
        MenuResult onMenuAction(String path, MenuItem menuItem);
    }

    public interface SelectionFilter {

        boolean isDisabled(String path);
    }

    class FileViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        private final TextView pathView;

        private final ImageView imageView;

        private final ImageView fileIcon;

        private final ImageView folderIcon;

        private final ImageView videoIcon;

        FileViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            pathView = (TextView) itemView.findViewById(R.id.path);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            fileIcon = (ImageView) itemView.findViewById(R.id.file_icon);
            folderIcon = (ImageView) itemView.findViewById(R.id.folder_icon);
            videoIcon = (ImageView) itemView.findViewById(R.id.video_marker);

            // The menu is built once per holder, not on every bind. The popup reads the row's
            // position when an item is picked, so it still follows the right row after recycling.
            setupMenu(menuResId, itemView.findViewById(R.id.menu));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyItemSelected(getAdapterPosition());
                }
            });
        }

        private void setupMenu(int menuResId, View menuButton) {
            boolean haveMenu = menuResId != -1;
            menuButton.setVisibility(haveMenu ? View.VISIBLE : View.GONE);
            if (haveMenu) {
                final PopupMenu popup = new PopupMenu(context, menuButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(menuResId, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        handleMenuAction(getAdapterPosition(), menuItem);
                        return true;
                    }
                });

                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popup.show();
                    }
                });
            }
        }

        /**
         * Every visibility is set on every bind because holders are recycled; without the reset, a
         * row could keep the icon or thumbnail of the file it showed before.
         */
        void bindFile(String path) {
            File file = new File(path);
            String name = file.getName();
            if (nameFormatter != null) {
                // The formatter is optional, and without one the full file name is shown.
                name = nameFormatter.stripExtension(name);
            }
            nameView.setText(name);
            pathView.setText(file.getParent());
            pathView.setVisibility(showPaths ? View.VISIBLE : View.GONE);
            imageView.setVisibility(View.INVISIBLE);
            // A path that is neither a file nor a directory, such as one that no longer exists,
            // shows neither icon.
            fileIcon.setVisibility(file.isFile() ? View.VISIBLE : View.INVISIBLE);
            folderIcon.setVisibility(file.isDirectory() ? View.VISIBLE : View.INVISIBLE);

            boolean isVideo = FileTypes.isVideo(file);
            videoIcon.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);

            boolean isVisual = FileTypes.isVisual(file);
            if (isVisual) {
                imageView.setVisibility(View.VISIBLE);
                // Stacking order puts the thumbnail above the icons, then the video marker above
                // the thumbnail so the marker stays visible.
                imageView.bringToFront();
                videoIcon.bringToFront();
                // Keying Glide's cache on the modification time means a changed file is loaded
                // again instead of being served from the cache.
                ObjectKey signature = new ObjectKey(Long.toString(file.lastModified()));
                Glide.with(context).asBitmap().load(file)
                        .apply(RequestOptions.centerCropTransform().signature(signature))
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .into(imageView);
            }

            // With no filter set, every row is enabled.
            boolean disabled = selectionFilter != null && selectionFilter.isDisabled(path);
            nameView.setEnabled(!disabled);
            // itemView is the holder's item view
            itemView.setEnabled(!disabled);
        }
    }

    /**
     * The position is the holder's adapter position at tap time, so it indexes the current list
     * even after removals have shifted rows.
     */
    private void notifyItemSelected(int position) {
        if (listener != null) {
            listener.onItemSelected(paths.get(position));
        }
    }

    private void handleMenuAction(int position, MenuItem item) {
        if (listener != null) {
            MenuResult result = listener.onMenuAction(paths.get(position), item);
            if (MenuResult.REMOVE_ITEM.equals(result)) {
                // The path is removed from the list first, so getItemCount already reflects the
                // removal when RecyclerView is notified.
                paths.remove(position);
                notifyItemRemoved(position);
            }
        }
    }

    FileListAdapter(Context context, List<String> paths) {
        // The two-argument form gives rows no menu.
        this(context, paths, -1);
    }

    FileListAdapter(Context context, List<String> paths, int menuResId) {
        this.context = context;
        this.paths = paths;
        this.menuResId = menuResId;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public FileViewHolder createFileHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.choose_file_item, parent, false);
        return new FileViewHolder(view);
    }

    public void bindHolder(FileViewHolder holder, int position) {
        holder.bindFile(paths.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFileHolder(parent, viewType);
    }

    /**
     * These fields are read at bind time, so setters must be called before rows are bound for the
     * change to reach them.
     */
    void setShowPaths(boolean showPaths) {
        this.showPaths = showPaths;
    }

    void setSelectionFilter(SelectionFilter selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    void setListener(ItemListener listener) {
        this.listener = listener;
    }

    void setNameFormatter(net.caltalor.filewidget.settings2.ExtensionStripper nameFormatter) {
        this.nameFormatter = nameFormatter;
    }
}
