/*
 * Callback for a tap on a photo, given its index_position.
 */
package melnobex.spider.wallpapers;

public interface PhotoClickListener {
    void onPhotoClick(int index_position);
}
