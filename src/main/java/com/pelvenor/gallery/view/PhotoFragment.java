/*
 * Shows the device's photos in a three-column grid that switches between two adapters.
 * onCreateView scans MediaStore once into images and builds folders with counts and covers; goBack
 * then shows folderAdapter. Tapping a folder calls openFolder, which swaps in a PickerGridAdapter
 * given the whole images list and that folder's bucket id. folderOpen records which adapter is
 * showing, so a host can ask canGoBack before calling goBack.
 */
package com.pelvenor.gallery.view;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvenor.gallery.utils.scroll.FastScrollRecyclerView;
import com.pelvenor.gallery.view.adapter.PickerGridAdapter;
import com.zenrato.photovideomaker.lyricalvideo.R;

import java.util.ArrayList;

import media.picker.data.model.ImageItem;

/**
 * The device's photos from MediaStore, newest first, grouped by folder: first the folders ("All
 * photos" and each bucket), then the photos of the folder tapped, in a PickerGridAdapter with the
 * picker's limit. Back from a folder returns to the folder list. Every folder shares one list of
 * items, so picks count against the limit across folders.
 */
public class PhotoFragment extends Fragment {

    /** Keeps the grid position of the last photo picked. */
    public static final class SelectionManager {
        /**
         * Stays -1 until select is first called.
         */
        public static int lastPicked = -1;

        public static void select(int position) {
            lastPicked = position;
        }
    }

    /**
     * One row of the folder list; count and cover are filled in while loadImages scans.
     */
    private static final class Folder {
        final int bucketId;
        final String name;
        String cover;
        int count;

        Folder(int bucketId, String name) {
            this.bucketId = bucketId;
            this.name = name;
        }
    }

    private static final class FolderHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        FolderHolder(View view) {
            super(view);
            cover = view.findViewById(R.id.album_cover);
            name = view.findViewById(R.id.album_name);
        }
    }

    /**
     * One list backs every folder's grid and is refilled only when the view is created.
     */
    private final ArrayList<ImageItem> images = new ArrayList<>();
    private final ArrayList<Folder> folders = new ArrayList<>();
    private FastScrollRecyclerView recyclerView;
    private boolean folderOpen;

    private final RecyclerView.Adapter<FolderHolder> folderAdapter = new RecyclerView.Adapter<FolderHolder>() {
        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FolderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder holder, int position) {
            Folder folder = folders.get(position);
            // Shows the folder name followed by its photo count in brackets, such as "Camera
            // (12)".
            holder.name.setText(folder.name + " (" + folder.count + ")");
            // Glide.with on the fragment ties each load to this fragment's lifecycle.
            Glide.with(PhotoFragment.this).load(folder.cover).centerCrop().into(holder.cover);
            // The listener is set on every bind, so a recycled row opens the folder it now shows.
            holder.itemView.setOnClickListener(v -> openFolder(folder.bucketId));
        }

        @Override
        public int getItemCount() {
            return folders.size();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);
        recyclerView = view.findViewById(R.id.photo_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // The scan runs on the calling thread before the view is returned; goBack then makes the
        // folder list the first thing shown.
        loadImages();
        goBack();
        return view;
    }

    private void loadImages() {
        images.clear();
        folders.clear();
        // The "All photos" entry uses bucket id 0 and is always first in the list.
        Folder all = new Folder(0, getString(R.string.gallery_all_photos));
        folders.add(all);
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // Columns are read by their position in projection: 0 path, 1 bucket id, 2 bucket
            // name, 3 date added. A null cursor leaves only an empty "All photos" entry.
            while (cursor != null && cursor.moveToNext()) {
                ImageItem item = new ImageItem(cursor.getString(0), cursor.getInt(1), cursor.getString(3),
                        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, 0);
                images.add(item);
                Folder folder = null;
                for (Folder f : folders) {
                    // Excluding all stops a bucket whose id is 0 from being merged into "All
                    // photos". The loop does not stop at a match, but a new folder is added only
                    // when none matched, so ids stay unique.
                    if (f.bucketId == item.getBucketId() && f != all) {
                        folder = f;
                    }
                }
                // A bucket's first photo creates its folder, named from column 2.
                if (folder == null) {
                    folder = new Folder(item.getBucketId(), cursor.getString(2));
                    folders.add(folder);
                }
                for (Folder f : new Folder[]{all, folder}) {
                    // Post-increment tests the old count, so only each folder's first photo
                    // becomes its cover. Because of the DESC sort order, that is its newest photo.
                    if (f.count++ == 0) {
                        f.cover = item.getPath();
                    }
                }
            }
        }
    }

    private void openFolder(int bucketId) {
        folderOpen = true;
        // The cast means this fragment works only inside PickerActivity. Each open builds a new
        // adapter over the full images list with the tapped bucket id and the activity's images
        // limit.
        recyclerView.setAdapter(new PickerGridAdapter(requireActivity(), images, bucketId,
                ((PickerActivity) requireActivity()).getImagesLimit()));
    }

    public boolean canGoBack() {
        return folderOpen;
    }

    public void goBack() {
        folderOpen = false;
        // Reattaches the adapter built earlier; folders are not rescanned.
        recyclerView.setAdapter(folderAdapter);
    }
}
