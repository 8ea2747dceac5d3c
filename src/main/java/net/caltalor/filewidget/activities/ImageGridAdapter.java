/*
 * Shows image paths as square thumbnails in a grid and reports the path of a tapped image to a
 * listener. Cell size is fixed when each holder is created, from the RecyclerView's width and the
 * grid's span count. Binding then only loads the bitmap through Glide.
 */
package net.caltalor.filewidget.activities;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.File;
import java.util.List;

import net.caltalor.filewidget.R;

public class ImageGridAdapter extends RecyclerView.Adapter {

    /**
     * Used as given and never changed by the adapter.
     */
    private final List<String> paths;

    private final Context context;

    /**
     * Optional; with none set, taps are ignored.
     */
    private ImageListener listener;

    public interface ImageListener {

        void onImageSelected(String path);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imageView;

        ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The adapter position is read at tap time, so it maps to the current entry in
                    // paths.
                    notifyImageSelected(getAdapterPosition());
                }
            });
        }

        void bind(String path) {
            File file = new File(path);
            // The modification time serves as Glide's cache signature, so an edited image is
            // decoded again instead of being taken from the cache.
            ObjectKey signature = new ObjectKey(Long.toString(file.lastModified()));
            Glide.with(context).asBitmap().load(file)
                    .apply(RequestOptions.centerCropTransform().signature(signature))
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    private void notifyImageSelected(int position) {
        if (listener != null) {
            listener.onImageSelected(paths.get(position));
        }
    }

    public ImageGridAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public ImageViewHolder createImageHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.choose_image_item, parent, false);
        // Sizing applies only inside a RecyclerView with a GridLayoutManager; otherwise the item
        // keeps the size given in its layout.
        if (parent instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) parent;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                int columns = gridLayoutManager.getSpanCount();
                // Splits the width evenly across columns with integer division: a 1080-pixel-wide
                // list with 3 columns gives 360-pixel cells, and 1000 pixels with 3 columns gives
                // 333.
                int thumbnailSize = (int) Math.floor(parent.getMeasuredWidth() / columns);
                // Width and height are set to the same value so that each cell is square.
                view.getLayoutParams().width = thumbnailSize;
                view.getLayoutParams().height = thumbnailSize;
            }
        }
        return new ImageViewHolder(view);
    }

    public void bindHolder(ImageViewHolder holder, int position) {
        holder.bind(paths.get(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createImageHolder(parent, viewType);
    }

    public void setListener(ImageListener listener) {
        this.listener = listener;
    }
}
