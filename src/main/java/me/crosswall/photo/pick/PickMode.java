package me.crosswall.photo.pick;

/**
 * Pick modes of CustomPickPhotoView.
 */
public class PickMode
{
    /** One picture: a tap returns it at once. */
    public static final int SINGLE = 0;
    /** Several pictures: a tap checks or unchecks one. */
    public static final int MULTIPLE = 1;
}
