/*
 * Holds one media-store row as five final values, set once in the constructor and read back
 * through getters; ImageItem extends it with the grid's pick state. Nothing here converts or
 * checks the values, so the item never changes after construction.
 */
package media.picker.data.model;

/**
 * One row of the device's media store: the file, its folder (bucket), when it was added (seconds
 * since the epoch, as MediaStore gives it), its media type (1 image, 3 video) and a video's
 * length in milliseconds.
 */
public class MediaItem {
    private final String path;
    private final int bucketId;
    /**
     * Kept as the text the caller passed; nothing in this class parses it into a number.
     */
    private final String date;
    private final int mediaType;
    private final long duration;

    /**
     * Stored as given, without checks, so a null path or date stays null.
     */
    public MediaItem(String path, int bucketId, String date, int mediaType, long duration) {
        this.path = path;
        this.bucketId = bucketId;
        this.date = date;
        this.mediaType = mediaType;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getBucketId() {
        return bucketId;
    }

    public String getDate() {
        return date;
    }

    public int getMediaType() {
        return mediaType;
    }

    public long getDuration() {
        return duration;
    }
}
