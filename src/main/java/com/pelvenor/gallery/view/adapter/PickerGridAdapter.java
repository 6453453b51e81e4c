/*
 * RecyclerView grid for picking media items, showing either the whole list or only the items of
 * one bucket. When maxSelection is non-zero, the selected count, taken over the full list, caps
 * the choice: once the cap is reached, unselected items in the shown list are disabled and dimmed.
 * Tapping an item toggles it. Selecting an item under a cap also launches a UCrop crop sized to
 * the canvas, with output to a file named after the current preview slot. A long-press opens a
 * dialog with the full image, which DialogTouchListener dismisses when the touch ends. Thumbnails
 * and dialog images are loaded with Glide through anko's doAsync and BackgroundRunner, and each
 * item's date also supplies the fast-scroll section label.
 */
package com.pelvenor.gallery.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zenrato.photovideomaker.lyricalvideo.CommonClass.AppState;
import com.zenrato.photovideomaker.lyricalvideo.R;
import com.zenrato.photovideomaker.lyricalvideo.activity.VideoPreviewActivity;
import com.pelvenor.gallery.utils.BackgroundRunner;
import com.pelvenor.gallery.utils.DateFormatter;
import com.pelvenor.gallery.utils.SquareLayout;
import com.pelvenor.gallery.utils.scroll.FastScrollRecyclerView;
import com.pelvenor.gallery.view.PhotoFragment;
import com.yalantis.ucrop.UCrop;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;

import media.picker.data.model.ImageItem;

public final class PickerGridAdapter extends RecyclerView.Adapter<PickerGridAdapter.GridViewHolder> implements  FastScrollRecyclerView.SectionProvider {
    /**
     * Items shown in the grid: either the very list passed in (bucket 0) or a filtered copy of it.
     */
    private ArrayList<ImageItem> images = new ArrayList<>();
    /**
     * Full list across all buckets. The selected count is taken from here, so selections made in
     * other buckets count toward the cap.
     */
    private ArrayList<ImageItem> allImages = new ArrayList<>();
    /**
     * A value of 0 removes the cap: both the bind step and the click handler then skip all
     * enabling and limit logic.
     */
    private int maxSelection = 100;
    public Activity activity;


    public PickerGridAdapter(){

    }

    /**
     * With bucket 0 both fields point at the same list. With any other bucket, only matching items
     * are shown, but the count still spans allImages.
     */
    public PickerGridAdapter(Activity ctx, ArrayList<ImageItem> imageList, int bucketId, int maxSelection) {
        this();

        this.allImages = imageList;
        this.maxSelection = maxSelection;
        this.activity = ctx;

        // Bucket 0 shares the whole list, any other bucket gets its own filtered copy
        if (bucketId == 0) {
            this.images = imageList;
        } else {
            // For example, with bucketId 7 and items in buckets 7, 3 and 7, two items are shown.
            ArrayList<ImageItem> list = new ArrayList<>();
            for (ImageItem item : imageList) {
                if (item.getBucketId() == bucketId) {
                    list.add(item);
                }
            }

            // The matches are appended to the empty list that this() created for images.
            for (ImageItem item : list) {
                this.images.add(item);
            }
        }

    }

    /**
     * Each bit of defaultsMask swaps an argument for a default: 2 uses an empty list, 4 uses
     * bucket 0 and 8 uses a cap of 4. For example, mask 12 keeps the given list but shows all
     * buckets with a cap of 4.
     */
    public PickerGridAdapter(Activity ctx, ArrayList<ImageItem> imageList, int bucketId, int maxSelection, int defaultsMask, DefaultConstructorMarker marker) {
        this(ctx, (defaultsMask & 2) != 0 ? new ArrayList() : imageList, (defaultsMask & 4) != 0 ? 0 : bucketId, (defaultsMask & 8) != 0 ? 4 : maxSelection);
    }

    /**
     * Greatest common divisor of the canvas sides, used to reduce them to a ratio. For example,
     * 1080 and 1920 give 120, which reduces to 9:16.
     */
    private final int gcd2(int w, int h) {
        return BigInteger.valueOf(w).gcd(BigInteger.valueOf(h)).intValue();
    }

    /**
     * Walks allImages rather than images and returns 0 for an empty list.
     */
    private final int countSelected() {

        ArrayList<ImageItem> allImages = this.allImages;

        int count = 0;
        if (!allImages.isEmpty()) {
            Iterator<ImageItem> iterator = allImages.iterator();

            while (iterator.hasNext()) {
                if (iterator.next().isSelected()) {
                    ++count;
                }
            }
        }
        return count;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final int getMaxSelection() {
        return this.maxSelection;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(final PickerGridAdapter.GridViewHolder holder, int position) {

        // The enabled flags are rebuilt on every bind, but only for items in the shown list. For
        // example, with a cap of 3 and 3 items selected, every unselected shown item is disabled.
        // When a selection drops the count to 2, every shown item is enabled again.
        if (maxSelection != 0) {
            if (countSelected() >= maxSelection) {
                Iterable<ImageItem> imageItems = this.images;

                ArrayList<ImageItem> unchecked = new ArrayList<>();
                for (ImageItem item : imageItems) {
                    if (!item.isSelected()) {
                        unchecked.add(item);
                    }
                }

                for (Iterator<ImageItem> it = unchecked.iterator(); it.hasNext(); ) {
                    it.next().setEnabled(false);
                }
            } else {
                Iterator<ImageItem> it = this.images.iterator();
                while (it.hasNext()) {
                    it.next().setEnabled(true);
                }
            }
        }

        // The thumbnail request starts off the bind path, so rendering the rest of the holder does
        // not wait on Glide.
        org.jetbrains.anko.AsyncKt.doAsync(this, null, new GlideLoader(holder));

        // Items are read by the holder's current adapter position instead of the position
        // argument. A disabled item gets a 0.3 alpha frame and a hidden checkbox, and because the
        // image view is disabled, it ignores taps.
        if (this.images.get(holder.getAdapterPosition()).isEnabled()) {
            FrameLayout frame = holder.getFrame();
            frame.setAlpha(1.0F);
            ImageView image = holder.getImage();
            image.setAlpha(1.0F);
            image.setEnabled(true);
            ImageView checkbox = holder.getCheckbox();
            checkbox.setVisibility(View.VISIBLE);
        } else {
            FrameLayout frame = holder.getFrame();
            frame.setAlpha(0.3F);
            ImageView image = holder.getImage();
            image.setEnabled(false);
            ImageView checkbox = holder.getCheckbox();
            checkbox.setVisibility(View.INVISIBLE);
        }

        // Only video items show the duration frame, with the item's duration formatted by
        // DateFormatter.
        if (this.images.get(holder.getAdapterPosition()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            FrameLayout durationFrame = holder.getDurationFrame();
            durationFrame.setVisibility(View.VISIBLE);
            TextView durationLabel = holder.getDurationLabel();
            durationLabel.setText((new DateFormatter()).formatDuration(this.images.get(holder.getAdapterPosition()).getDuration()));
        } else {
            FrameLayout durationFrame = holder.getDurationFrame();
            durationFrame.setVisibility(View.GONE);
        }

        // The checkbox icon reflects the item's selected flag: tick when selected, round when not.
        if(this.images.get(holder.getAdapterPosition()).isSelected()) {
            ImageView checkbox = holder.getCheckbox();
            checkbox.setImageResource(R.drawable.tick);
        }else {
            ImageView checkbox = holder.getCheckbox();
            checkbox.setImageResource(R.drawable.round);
        }

        holder.getImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                int index;
                    // Capped mode. Toggling is allowed only while the count across allImages is at
                    // or below the cap.
                    if (PickerGridAdapter.this.getMaxSelection() != 0) {
                        if (PickerGridAdapter.getSelectedCount(PickerGridAdapter.this) <= PickerGridAdapter.this.getMaxSelection()) {
                            // Deselect path. The icon updates at once, without a notify.
                            if (((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).isSelected()) {
                                ((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).setSelected(false);
                                ImageView checkbox = holder.getCheckbox();
                                checkbox.setImageResource(R.drawable.round);
                                // The count equals cap minus one right after a deselect, when the
                                // cap has just been left. For example, with a cap of 5, a count of
                                // 5 falls to 4. All shown items are then enabled again.
                                if (PickerGridAdapter.getSelectedCount(PickerGridAdapter.this) == PickerGridAdapter.this.getMaxSelection() - 1 && !((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).isSelected()) {
                                    Iterator allItems = PickerGridAdapter.getImages(PickerGridAdapter.this).iterator();

                                    while (allItems.hasNext()) {
                                        ImageItem item = (ImageItem) allItems.next();
                                        item.setEnabled(true);
                                    }

                                    // Only rows that are now enabled and unselected are redrawn.
                                    // The index counts positions in the shown list, matching
                                    // adapter positions.
                                    Iterator items = ((Iterable) PickerGridAdapter.getImages(PickerGridAdapter.this)).iterator();
                                    index = 0;

                                    while (items.hasNext()) {
                                        ImageItem item = (ImageItem) items.next();
                                        if (item.isEnabled()) {

                                            if (!((ImageItem) item).isSelected()) {
                                                PickerGridAdapter.this.notifyItemChanged(index);
                                            }

                                        }

                                        ++index;
                                    }
                                }
                            } else {
                                // Select path. The position is passed to PhotoFragment's
                                // SelectionManager before the item is marked selected.
                                PhotoFragment.SelectionManager.select(holder.getAdapterPosition());
                                ((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).setSelected(true);
                                ImageView checkbox = holder.getCheckbox();
                                checkbox.setImageResource(R.drawable.tick);

                                // Crop output goes into a Custome folder under the app folder,
                                // which is created if it does not exist yet.
                                File customeFolder = new File(AppState.getFolderPath(AppState.appFolder) + "/" + "Custome");
                                if (!customeFolder.exists()) {
                                    customeFolder.mkdirs();
                                }

                                // The file name comes from the preview slot, not the grid
                                // position. With previewMode 3 the output is img3.jpg, so choosing
                                // again for the same slot writes the same file.
                                AppState.currentImageIndex = VideoPreviewActivity.previewMode;
                                String destinationUri = customeFolder.toString() + "/img" + AppState.currentImageIndex + ".jpg";
                                // The canvas sides reduced by their gcd give UCrop's aspect ratio.
                                // A 1080x1920 canvas gives 9:16 and caps the result at 1080x1920.
                                // UCrop.start hands the crop to its own screen, and the result
                                // comes back to this activity.
                                int gcd = gcdOf(PickerGridAdapter.this, AppState.canvasWidth, AppState.canvasHeight);
                                UCrop.of(Uri.fromFile(new File(((ImageItem)
                                                PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).getPath())), Uri.fromFile(new File(destinationUri))).withAspectRatio((float) (AppState.canvasWidth / gcd), (float) (AppState.canvasHeight / gcd)).withMaxResultSize(AppState.canvasWidth, AppState.canvasHeight).start(PickerGridAdapter.this.getActivity());


                                // A selection that brings the count exactly to the cap disables
                                // every unselected shown item. It then redraws each disabled row
                                // so it shows as dimmed.
                                if (PickerGridAdapter.getSelectedCount(PickerGridAdapter.this)
                                        == PickerGridAdapter.this.getMaxSelection() && ((ImageItem)
                                        PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).isSelected())
                                {

                                    Iterable imageItems = (Iterable) PickerGridAdapter.getImages(PickerGridAdapter.this);
                                    ArrayList unchecked = new ArrayList();

                                    for (Object element : imageItems) {
                                        if (!((ImageItem) element).isSelected()) {
                                            unchecked.add(element);
                                        }
                                    }

                                    Iterator uncheckedItems = ((Iterable)unchecked).iterator();

                                    while(uncheckedItems.hasNext()) {
                                        ((ImageItem)uncheckedItems.next()).setEnabled(false);
                                    }

                                    Iterator items = ((Iterable)PickerGridAdapter.getImages(PickerGridAdapter.this)).iterator();

                                    index = 0;

                                    while(items.hasNext()) {
                                        ImageItem item = (ImageItem)items.next();

                                        if (!item.isEnabled()) {
                                            PickerGridAdapter.this.notifyItemChanged(index);
                                        }

                                        ++index;
                                    }
                                }
                            }
                        } else if (PickerGridAdapter.getSelectedCount(PickerGridAdapter.this) > PickerGridAdapter.this.getMaxSelection()) {

                            Iterator allItems = PickerGridAdapter.getImages(PickerGridAdapter.this).iterator();

                            while (allItems.hasNext()) {
                                allItems.next();
                                Iterable imageItems = (Iterable) PickerGridAdapter.getImages(PickerGridAdapter.this);
                                ArrayList toUncheck = new ArrayList();

                                for (Object element : imageItems) {
                                    ImageItem img = (ImageItem) element;

                                    if (img.isSelected() && !img.isEnabled()) {
                                        toUncheck.add(element);
                                    }
                                }

                                Iterator uncheckItems = ((Iterable) toUncheck).iterator();

                                while (uncheckItems.hasNext()) {
                                    ((ImageItem) uncheckItems.next()).setSelected(false);
                                }
                            }
                        }
                    } else {
                        if (((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).isSelected()) {
                            ((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).setSelected(false);
                            ImageView checkbox = holder.getCheckbox();
                            checkbox.setImageResource(R.drawable.round);
                        } else {
                            ((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).setSelected(true);
                            ImageView checkbox = holder.getCheckbox();
                            checkbox.setImageResource(R.drawable.tick);
                        }

                        PickerGridAdapter.this.notifyItemChanged(holder.getAdapterPosition());
                    }

            }
        });

        // A fresh reference is made on each bind and shared by the long-press handler, which fills
        // it, and the touch listener, which dismisses what it holds.
        final Ref.ObjectRef dialogRef = new Ref.ObjectRef();
        dialogRef.element = null;
        holder.getImage().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {

            // Each long-press creates a new dialog and stores it in the reference before setup, so
            // the touch listener can dismiss it once the press is released.
            dialogRef.element = new Dialog(PickerGridAdapter.this.getActivity());
            if ((Dialog) dialogRef.element != null) {
                Dialog dialog = (Dialog) dialogRef.element;
                if (dialog != null) {
                    // The title feature has to be requested before setContentView, as Android
                    // requires window features to be set before content is added.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                }

                dialog = (Dialog) dialogRef.element;
                if (dialog != null) {
                    dialog.setContentView(R.layout.detailedimage);
                }

                dialog = (Dialog) dialogRef.element;
                if (dialog != null) {
                    Window window;
                    if ((window = dialog.getWindow()) != null) {

                        // Only the image shows over the screen.
                        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }

                // The full image loads into the dialog asynchronously, so the dialog can show
                // before the image arrives.
                org.jetbrains.anko.AsyncKt.doAsync(PickerGridAdapter.this, null, new DialogLoader(holder, dialogRef));

            Dialog shownDialog = (Dialog) dialogRef.element;
            if (shownDialog != null) {
                shownDialog.show();
            }
        }

            // Returning true consumes the long press, so the click handler does not also toggle
            // the item.
            return true;
        }

        });
        // When the long press ends with a release or cancel, this listener closes the dialog.
        holder.getImage().setOnTouchListener(new DialogTouchListener(dialogRef));
    }
    @Override
    public String getSectionName(int position) {
        // The item date is stored as seconds in a string and is multiplied by 1000 to get
        // milliseconds. For example, "1600000000" becomes 1600000000000. A non-numeric string
        // makes parseLong throw NumberFormatException.
        return (new DateFormatter()).formatDate(Long.parseLong(this.images.get(position).getDate()) * 1000L);
    }

    @Override
    public PickerGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
        return new GridViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return this.images.size();
    }


    /**
     * Holder that caches the child views of one grid cell.
     */
    public static final class GridViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView checkbox;
        private SquareLayout frame;
        private final FrameLayout durationFrame;
        private final TextView durationLabel;

        public final ImageView getImage() {
            return this.image;
        }

        public final ImageView getCheckbox() {
            return this.checkbox;
        }

        public final SquareLayout getFrame() {
            return this.frame;
        }

        public final FrameLayout getDurationFrame() {
            return this.durationFrame;
        }

        public final TextView getDurationLabel() {
            return this.durationLabel;
        }

        /**
         * Child views are looked up once per holder and reused across binds.
         */
        public GridViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.gridImage);
            this.checkbox = view.findViewById(R.id.gridCheckbox);
            this.frame = view.findViewById(R.id.gridSquare);
            this.durationFrame = view.findViewById(R.id.gridDurationFrame);
            this.durationLabel = view.findViewById(R.id.gridDurationLabel);
        }
    }

    /**
     * Static accessors that give the nested handlers access to private state.
     */
    public static final ArrayList getImages(PickerGridAdapter adapter) {
        return adapter.images;
    }

    public static final int getSelectedCount(PickerGridAdapter adapter) {
        return adapter.countSelected();
    }

    public static final int gcdOf(PickerGridAdapter adapter, int a, int b) {
        return adapter.gcd2(a, b);
    }


    /**
     * Runs under doAsync and passes a task to BackgroundRunner with the activity. The task builds
     * the Glide request for the holder's image.
     */
    final class GlideLoader extends Lambda<Unit> implements kotlin.jvm.functions.Function1<org.jetbrains.anko.AnkoAsyncContext<PickerGridAdapter>, Unit> {
        private final GridViewHolder holder;

        public final void load(org.jetbrains.anko.AnkoAsyncContext<PickerGridAdapter> receiver) {

            final class GlideLoaderTask extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {

                GlideLoaderTask() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    this.load();
                    return Unit.INSTANCE;
                }

                public final void load() {
                    // Any exception while building the request is swallowed, so the cell just
                    // keeps whatever it showed before.
                    try {
                        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                ImageView image = holder.getImage();
                                image.setAlpha(0.3F);
                                image = holder.getImage();
                                image.setEnabled(false);
                                image = holder.getCheckbox();
                                image.setVisibility(View.INVISIBLE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide put the drawable into the ImageView
                                // itself.
                                return false;
                            }
                        };
                        // The item is looked up when the task runs, by the holder's position at
                        // that moment. Its image is decoded at 100 pixels, center-cropped and
                        // faded in.
                        Glide.with(PickerGridAdapter.this.getActivity())
                                .load(((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).getPath())
                                .apply((new RequestOptions())
                                        .centerCrop().override(100))
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .listener(listener)
                                .into(holder.getImage());

                    } catch (Exception ignored) {
                    }
                }
            }

            (new BackgroundRunner(PickerGridAdapter.this.getActivity())).run(new GlideLoaderTask());
        }

        @Override
        public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<PickerGridAdapter> receiver) {
            this.load(receiver);
            return Unit.INSTANCE;
        }

        GlideLoader(GridViewHolder holder) {
            super(1);
            this.holder = holder;
        }
    }


    /**
     * Long-press counterpart of GlideLoader. It loads the item's image at its natural size into
     * the detailImage view of the dialog held in the shared reference.
     */
    final class DialogLoader extends Lambda implements kotlin.jvm.functions.Function1 {
        private final GridViewHolder holder;
        private final Ref.ObjectRef dialogRef;

        public final void load(org.jetbrains.anko.AnkoAsyncContext receiver) {

            final class DialogLoaderTask extends Lambda implements kotlin.jvm.functions.Function0 {

                DialogLoaderTask() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.load();
                    return Unit.INSTANCE;
                }

                public final void load() {
                    // Unlike the thumbnail request, this one sets no size override or crop.
                    RequestBuilder<Drawable> request = Glide.with(PickerGridAdapter.this.getActivity())
                            .load(((ImageItem) PickerGridAdapter.getImages(PickerGridAdapter.this).get(holder.getAdapterPosition())).getPath());

                    // The dialog is read from the shared reference when the task runs, so it is
                    // the one the long-press created.
                    Dialog dialog = (Dialog) dialogRef.element;
                    ImageView detailImage;
                    if (dialog != null) {
                        detailImage = dialog.findViewById(R.id.detailImage);
                    } else {
                        detailImage = null;
                    }

                    request.into(detailImage);
                }
            }

            (new BackgroundRunner(PickerGridAdapter.this.getActivity())).run(new DialogLoaderTask());
        }

        @Override
        public Object invoke(Object arg) {
            this.load((org.jetbrains.anko.AnkoAsyncContext) arg);
            return Unit.INSTANCE;
        }

        DialogLoader(GridViewHolder holder, Ref.ObjectRef dialogRef) {
            super(1);
            this.holder = holder;
            this.dialogRef = dialogRef;
        }
    }


}
