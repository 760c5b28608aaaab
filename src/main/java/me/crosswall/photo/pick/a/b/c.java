package me.crosswall.photo.pick.a.b;

/**
 * What CustomPickPhotoView tells its host (the activity it is shown in) about its cells.
 */
public interface c
{
    /** A picture's cell was bound; the argument is its view holder. */
    void a(Object viewHolder);

    /** A picture was tapped; the argument is its position. */
    void b(Object position);

    /** A picture was checked or unchecked; the argument is the picture (path or drawable id). */
    void c(Object item);

    /** A picture was picked in single mode; the argument is its path or its drawable id. */
    void d(Object position);

    /** A picture was tapped when as many as allowed are checked; the argument is its position. */
    void e(Object position);

    /** An ad's cell was bound; the argument is its view holder. */
    void f(Object viewHolder);
}
