package me.crosswall.photo.pick;

/**
 * What CustomPickPhotoView tells its host (the activity it is shown in) about its cells.
 */
public interface PickListener
{
    /** A picture's cell was bound; the argument is its view holder. */
    void onPictureBound(Object viewHolder);

    /** A picture was tapped; the argument is its position. */
    void onPictureClick(Object position);

    /** A picture was checked or unchecked; the argument is the picture (path or drawable id). */
    void onPictureCheckChanged(Object item);

    /** A picture was picked in single mode; the argument is its path or its drawable id. */
    void onPicturePicked(Object item);

    /** A picture was tapped when as many as allowed are checked; the argument is its position. */
    void onMaxPicturesReached(Object position);

    /** An ad's cell was bound; the argument is its view holder. */
    void onAdBound(Object viewHolder);
}
