/*
 * Draws a stack of ImageEntity objects and edits them by touch. The images list is both paint
 * order and stacking order: onDraw paints first to last, the hit test searches last to first, and
 * select moves the chosen entity to the end so it is drawn on top and framed. onTouchEvent keeps
 * gesture state in the last-point and start fields between events, and it reports each selection
 * change to the listener. Pictures are added centred, and arrangeImages can lay them out later,
 * waiting for onSizeChanged when the view has no size yet.
 */
package com.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.helpers.BitmapHelper;

import java.util.ArrayList;

/**
 * The collage: pictures and pins that a tap selects, one finger moves and two fingers scale and
 * rotate. The selected one is brought to the top and framed.
 */
public class PhotoSortrView extends View
{
    /**
     * Called from select after every change, including deselecting by a tap on empty space and
     * removal.
     */
    public interface OnSelectionChangedListener
    {
        /** The selected entity's index, or -1 when none is selected. */
        void onSelectionChanged(int selectedID);
    }

    /** A picture or pin of the collage, placed by its centre, scale and angle (degrees). */
    public static class ImageEntity
    {
        Bitmap bitmap;
        /**
         * The centre is in view pixels, scale multiplies the bitmap's pixel size, and angle is in
         * degrees as Canvas.rotate applies it.
         */
        float centerX, centerY, scale = 1f, angle;
        boolean flipped;
        boolean pin;
        /** A locked entity stays where it is and is not removed. */
        public boolean locked;

        ImageEntity(Bitmap bitmap, boolean locked, boolean pin)
        {
            this.bitmap = bitmap;
            this.locked = locked;
            this.pin = pin;
        }

        /**
         * Maps the point into the entity's own unrotated, unscaled frame and tests it against the
         * bitmap's half sizes. Example: centre (0,0), angle 90, scale 2 and a 100 by 50 bitmap map
         * the point (0,90) to local (45,0), which is inside since 45 ≤ 50 and 0 ≤ 25. A flip
         * mirrors about the centre, so it leaves the hit area unchanged.
         */
        boolean contains(float x, float y)
        {
            double radians = Math.toRadians(-angle);
            float dx = x - centerX, dy = y - centerY;
            double localX = (dx * Math.cos(radians) - dy * Math.sin(radians)) / scale;
            double localY = (dx * Math.sin(radians) + dy * Math.cos(radians)) / scale;
            return Math.abs(localX) <= bitmap.getWidth() / 2f && Math.abs(localY) <= bitmap.getHeight() / 2f;
        }

        void draw(Canvas canvas, Paint paint, Paint framePaint)
        {
            // save and restore keep this entity's transform from carrying over to the next one
            // drawn.
            canvas.save();
            canvas.translate(centerX, centerY);
            canvas.rotate(angle);
            // Translating, then rotating, then scaling makes both pivot on the centre; a negative
            // x scale mirrors the bitmap left to right.
            canvas.scale(flipped ? -scale : scale, scale);
            float halfWidth = bitmap.getWidth() / 2f, halfHeight = bitmap.getHeight() / 2f;
            canvas.drawBitmap(bitmap, -halfWidth, -halfHeight, paint);
            if (framePaint != null)
            {
                // The canvas is scaled, so dividing by scale keeps the frame 4 pixels wide on
                // screen: at scale 2 the stroke is 2 local units.
                framePaint.setStrokeWidth(4f / scale);
                canvas.drawRect(-halfWidth, -halfHeight, halfWidth, halfHeight, framePaint);
            }
            canvas.restore();
        }
    }

    /**
     * Index 0 is at the bottom and the last entry is on top.
     */
    private final ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index into images of the framed entity, or -1. It stays valid across add because add
     * appends.
     */
    private int selected = -1;
    private OnSelectionChangedListener listener;
    /** Set when the pictures are to be arranged once the view has its size. */
    private boolean arrangePending;

    // The gesture: last single-finger point, and the two-finger start.
    private float lastX, lastY;
    /**
     * Captured at the second finger's down. Each move is computed from these start values rather
     * than step by step. A startDistance of 0 means no pinch is active.
     */
    private float startDistance, startFingerAngle, startScale, startAngle, startMidX, startMidY, startCenterX, startCenterY;

    public PhotoSortrView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setListener(OnSelectionChangedListener listener)
    {
        this.listener = listener;
    }

    public ImageEntity getSelected()
    {
        return selected == -1 ? null : images.get(selected);
    }

    /** Decodes the pictures at the paths, no larger than the screen, and adds them. */
    public void loadImages(ArrayList<String> paths)
    {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        for (String path : paths)
        {
            // Decoding near screen size bounds memory; files that do not decode are skipped.
            Bitmap bitmap = BitmapHelper.decodeFile(path, metrics.widthPixels, metrics.heightPixels);
            if (bitmap != null)
                add(new ImageEntity(bitmap, false, false));
        }
        invalidate();
    }

    /** Adds a drawable as a picture, arranging all the pictures when arrange is set. */
    public void addImageResource(int resId, boolean locked, boolean arrange)
    {
        add(new ImageEntity(BitmapFactory.decodeResource(getResources(), resId), locked, false));
        if (arrange)
            arrangeImages();
        invalidate();
    }

    /** Adds a pin in the middle, on top, and selects it when select is set. */
    public void addPin(int resId, boolean select)
    {
        add(new ImageEntity(BitmapFactory.decodeResource(getResources(), resId), false, true));
        // The pin was just appended, so select finds it already last and only marks and reports
        // it.
        if (select)
            select(images.size() - 1);
        invalidate();
    }

    private void add(ImageEntity entity)
    {
        // Before layout the view has no size, so the screen's middle is used instead.
        entity.centerX = (getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels) / 2f;
        entity.centerY = (getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels) / 2f;
        images.add(entity);
    }

    /**
     * Lays the pictures (not the pins) out in a grid of nearly square cells that fills the view,
     * each upright and as large as its cell allows, so that all of them are seen.
     */
    public void arrangeImages()
    {
        // With no size there is nothing to divide, and the flag makes onSizeChanged call this
        // again.
        if (getWidth() == 0 || getHeight() == 0)
        {
            arrangePending = true;
            return;
        }
        // Pins keep their place and take no cells.
        ArrayList<ImageEntity> pictures = new ArrayList<ImageEntity>();
        for (ImageEntity entity : images)
            if (!entity.pin)
                pictures.add(entity);
        if (pictures.isEmpty())
            return;
        // Example: 5 pictures give 3 columns and 2 rows. In a 900 by 600 view each cell is 300 by
        // 300, a 1000 by 500 picture gets scale 0.9 × min(0.3, 0.6) = 0.27, and the fifth (i = 4)
        // is centred at (450, 450).
        int columns = (int) Math.ceil(Math.sqrt(pictures.size()));
        int rows = (int) Math.ceil(pictures.size() / (double) columns);
        float cellWidth = getWidth() / (float) columns, cellHeight = getHeight() / (float) rows;
        for (int i = 0; i < pictures.size(); i++)
        {
            ImageEntity entity = pictures.get(i);
            entity.angle = 0;
            // The 0.9 factor leaves a margin in each cell. The angle is reset, but a flip is kept.
            entity.scale = 0.9f * Math.min(cellWidth / entity.bitmap.getWidth(), cellHeight / entity.bitmap.getHeight());
            entity.centerX = (i % columns + 0.5f) * cellWidth;
            entity.centerY = (i / columns + 0.5f) * cellHeight;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (arrangePending && width > 0 && height > 0)
        {
            arrangePending = false;
            arrangeImages();
        }
    }

    public void removeSelected()
    {
        ImageEntity entity = getSelected();
        if (entity == null || entity.locked)
            return;
        // Removal is by index, and the bitmap is recycled only once it is out of the list, so
        // onDraw never reaches it.
        images.remove(selected);
        entity.bitmap.recycle();
        select(-1);
    }

    public void clearSelection()
    {
        select(-1);
    }

    /** Mirrors the selected entity from left to right. */
    public void flipSelected()
    {
        ImageEntity entity = getSelected();
        if (entity != null)
        {
            entity.flipped = !entity.flipped;
            invalidate();
        }
    }

    /** Frees all the bitmaps; the collage is empty afterwards. */
    public void recycle()
    {
        // Neither redraws nor tells the listener. The list is cleared so that no recycled bitmap
        // is drawn.
        for (ImageEntity entity : images)
            entity.bitmap.recycle();
        images.clear();
        selected = -1;
    }

    /** Selects the entity at index (brought to the top) or none (-1), and tells the listener. */
    private void select(int index)
    {
        // Moving the entity to the end puts it on top for drawing and first for hit tests, and the
        // index then becomes the last one.
        if (index != -1 && index != images.size() - 1)
        {
            images.add(images.remove(index));
            index = images.size() - 1;
        }
        selected = index;
        invalidate();
        if (listener != null)
            listener.onSelectionChanged(selected);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Later entries cover earlier ones, and only the selected one gets the frame paint.
        for (int i = 0; i < images.size(); i++)
            images.get(i).draw(canvas, paint, i == selected ? framePaint : null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Read before the switch, so for ACTION_DOWN it is the previous selection and goes unused
        // there.
        ImageEntity entity = getSelected();
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                int hit = -1;
                // Searching from the top down and stopping at the first hit lets the visible
                // entity win where entities overlap; a tap on empty space selects -1.
                for (int i = images.size() - 1; i >= 0 && hit == -1; i--)
                    if (images.get(i).contains(event.getX(), event.getY()))
                        hit = i;
                // Locked entities can still be selected; only moving skips them.
                select(hit);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch, and a third finger does not restart it.
                if (entity != null && event.getPointerCount() == 2)
                {
                    startDistance = distance(event);
                    startFingerAngle = fingerAngle(event);
                    startMidX = (event.getX(0) + event.getX(1)) / 2f;
                    startMidY = (event.getY(0) + event.getY(1)) / 2f;
                    startScale = entity.scale;
                    startAngle = entity.angle;
                    startCenterX = entity.centerX;
                    startCenterY = entity.centerY;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (entity == null || entity.locked)
                    break;
                // While startDistance is 0, two or more fingers move nothing until a new second
                // finger goes down.
                if (event.getPointerCount() >= 2 && startDistance > 0)
                {
                    // All of it is relative to the start. Fingers 100 pixels apart that spread to
                    // 150 multiply startScale by 1.5, the change in the fingers' angle is added to
                    // startAngle, and the midpoint's movement is added to the start centre.
                    entity.scale = startScale * distance(event) / startDistance;
                    entity.angle = startAngle + fingerAngle(event) - startFingerAngle;
                    entity.centerX = startCenterX + (event.getX(0) + event.getX(1)) / 2f - startMidX;
                    entity.centerY = startCenterY + (event.getY(0) + event.getY(1)) / 2f - startMidY;
                }
                else if (event.getPointerCount() == 1)
                {
                    // One finger drags by the change since the last event.
                    entity.centerX += event.getX() - lastX;
                    entity.centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the entity from where it is now.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Zero ends the pinch, and a new one needs another second finger down.
                startDistance = 0;
                break;
        }
        // Returning true claims the whole gesture, so move and pointer events keep arriving.
        return true;
    }

    private static float distance(MotionEvent event)
    {
        // Only pointers 0 and 1 count; further fingers are ignored.
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }

    private static float fingerAngle(MotionEvent event)
    {
        // The angle in degrees, between -180 and 180, of the line from pointer 0 to pointer 1.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
