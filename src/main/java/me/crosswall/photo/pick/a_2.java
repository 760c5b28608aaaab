package me.crosswall.photo.pick;

/**
 * Pick modes of CustomPickPhotoView.
 */
public class a_2
{
    /** One picture: a tap returns it at once. */
    public static final int c = 0;
    /** Several pictures: a tap checks or unchecks one. */
    public static final int d = 1;
}
