/*
 * Adds two mutable flags to a media row for its grid cell. Selected starts false and enabled
 * starts true, so a newly built item is unpicked and pickable until a caller changes either flag
 * through its setter.
 */
package media.picker.data.model;

/**
 * A media row as a cell of the picker grid: picked or not, and usable (enabled) until the pick
 * limit is reached.
 */
public class ImageItem extends MediaItem {
    private boolean selected;
    private boolean enabled = true;

    public ImageItem(String path, int bucketId, String date, int mediaType, long duration) {
        super(path, bucketId, date, mediaType, duration);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
