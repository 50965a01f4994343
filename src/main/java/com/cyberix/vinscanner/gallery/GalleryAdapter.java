/*
 * Feeds a RecyclerView grid with gallery items: it decodes each item's image file into its cell
 * and reports taps by adapter position. Items are only appended through addGalleryItems, which
 * tells the view about the new range, and the list is never cleared or reordered here.
 */
package com.cyberix.vinscanner.gallery;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyberix.vinscanner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the photo gallery's grid: one square cell for each gallery item.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    /**
     * Implemented by the screen that owns the grid, to learn which cell was tapped.
     */
    public interface GalleryAdapterCallBacks {
        void onItemSelected(int position);
    }

    /**
     * Owned by the adapter; callers add through addGalleryItems so the view is notified.
     */
    private final List<GalleryItem> galleryItems = new ArrayList<>();
    private final GalleryAdapterCallBacks mAdapterCallBacks;

    public GalleryAdapter(GalleryAdapterCallBacks adapterCallBacks) {
        this.mAdapterCallBacks = adapterCallBacks;
    }

    public void addGalleryItems(List<GalleryItem> galleryItems) {
        int previousSize = this.galleryItems.size();
        this.galleryItems.addAll(galleryItems);
        // The count comes from the parameter list, not the field: with 10 items shown and 5 added,
        // positions 10 to 14 are announced.
        notifyItemRangeInserted(previousSize, galleryItems.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Decodes the file at imageUri every time a cell is bound; the bitmap is not cached.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(galleryItems.get(position).imageUri));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not bind time, so it stays right after items
                // are inserted.
                mAdapterCallBacks.onItemSelected(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return galleryItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused each time the cell is bound again.
         */
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.gallery_item_image);
        }
    }
}
