/*
 * Shows a grid of pictures, given as file paths or drawable ids, with native ad cells mixed in,
 * and tracks which pictures are picked. showPictures stores every display option in fields,
 * replaces items, clears the selection and installs a fresh PickAdapter. The adapter maps each
 * adapter position to an ad or to an entry in items through hasAds, getItemViewType and
 * pictureIndex. Taps go to onPictureTapped, which updates selected and reports through the
 * PickListener found on the context; ads can be supplied at any time through setNativeAds.
 */
package me.crosswall.photo.pick.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.artstudio.greeting.creator.R;
import com.kovacnicaCmsLibrary.data.nativeads.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.crosswall.photo.pick.PickListener;
import me.crosswall.photo.pick.PickMode;

/**
 * A grid of pictures to pick from: the device's pictures or the app's own drawables, with native
 * ads in every so many cells. Its host hears of taps through its PickListener when its
 * context implements it, and of loading through the progress setter.
 */
public class CustomPickPhotoView extends RecyclerView
{
    /** Where the pictures come from. */
    public enum Source
    {
        /**
         * RESOURCES means items are drawable ids; GALLERY_WITH_IMAGES means they are file paths.
         */
        RESOURCES, GALLERY_WITH_IMAGES
    }

    /** Loading progress: when loading starts, when pictures are shown, when none are found. */
    public interface ProgressSetter
    {
        void onLoadingStarted();

        void onPicturesShown();

        void onNoPictures();
    }

    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_AD = 1;

    /**
     * Positions in this list are picture indexes, not adapter positions.
     */
    private final ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Checked items in tap order, compared by equals, so two equal paths count as one.
     */
    private final ArrayList<Object> selected = new ArrayList<Object>();
    private ArrayList<NativeAd> ads = new ArrayList<NativeAd>();
    private ProgressSetter progressSetter;
    private PickListener itemListener;
    private Source mode;
    private int itemLayout;
    private int pickMode;
    private int maxPictures;
    private boolean showCheck;
    private int checkedImage;
    private int uncheckedImage;
    private int adEvery;
    private int textColor;
    private int buttonColor;
    private DisplayImageOptions imageOptions;

    public CustomPickPhotoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Walks through wrappers, such as themed contexts, until it reaches one that implements
        // PickListener; without one, no callbacks are made.
        while (!(context instanceof PickListener) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (context instanceof PickListener)
            itemListener = (PickListener) context;
    }

    public void setProgressSetter(ProgressSetter progressSetter)
    {
        this.progressSetter = progressSetter;
    }

    /**
     * Shows the device's pictures (MediaStore), newest first; itemLayout 0 takes the default cell.
     */
    public void showPictures(Source mode, int itemLayout, int span, int pickMode, int max, boolean showCheck, int placeholder, int checked, int unchecked, int adEvery, int textColor, int buttonColor)
    {
        ArrayList<Object> paths = new ArrayList<Object>();
        // Only the file path column is read, newest first, and a null cursor leads to an empty
        // grid and onNoPictures.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null)
        {
            while (cursor.moveToNext())
                paths.add(cursor.getString(0));
            cursor.close();
        }
        showPictures(mode, paths, itemLayout, span, pickMode, max, showCheck, placeholder, checked, unchecked, adEvery, textColor, buttonColor);
    }

    /**
     * Shows the given pictures: drawable ids for RESOURCES, file paths otherwise. In single pick
     * mode a tap picks a picture; in multi mode up to max can be checked, with the checked and
     * unchecked marks when showCheck is set. Ads take every adEvery-th cell, in the given colours.
     */
    public void showPictures(Source mode, ArrayList<Object> pictures, int itemLayout, int span, int pickMode, int max, boolean showCheck, int placeholder, int checked, int unchecked, int adEvery, int textColor, int buttonColor)
    {
        if (progressSetter != null)
            progressSetter.onLoadingStarted();
        this.mode = mode;
        this.itemLayout = itemLayout != 0 ? itemLayout : R.layout.custom_item_pickphoto_view;
        this.pickMode = pickMode;
        this.maxPictures = max;
        this.showCheck = showCheck;
        this.checkedImage = checked;
        this.uncheckedImage = unchecked;
        this.adEvery = adEvery;
        this.textColor = textColor;
        this.buttonColor = buttonColor;
        // The placeholder shows while loading and on failure, and loaded images are cached in
        // memory.
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageOnFail(placeholder).cacheInMemory(true).build();
        items.clear();
        items.addAll(pictures);
        // Checks from an earlier list no longer apply.
        selected.clear();
        setLayoutManager(new GridLayoutManager(getContext(), span));
        setAdapter(new PickAdapter());
        if (progressSetter != null)
        {
            if (items.isEmpty())
                progressSetter.onNoPictures();
            else
                progressSetter.onPicturesShown();
        }
    }

    /** The native ads to show among the pictures. */
    public void setNativeAds(ArrayList ads)
    {
        // The ads are copied into a new list, and the adapter is told so that item count and ad
        // cells are recomputed.
        this.ads = new ArrayList<NativeAd>(ads);
        if (getAdapter() != null)
            getAdapter().notifyDataSetChanged();
    }

    /** The checked pictures, in the order they were checked. */
    public ArrayList<String> getSelectedImages()
    {
        ArrayList<String> result = new ArrayList<String>();
        // Drawable ids become their decimal strings.
        for (Object item : selected)
            result.add(String.valueOf(item));
        return result;
    }

    private boolean hasAds()
    {
        // An adEvery of 1 or less turns ads off, which also keeps adEvery - 1 in getItemCount from
        // being zero.
        return !ads.isEmpty() && adEvery > 1;
    }

    /** The picture shown at a cell, skipping the ad cells before it. */
    private int pictureIndex(int position)
    {
        // Example with adEvery 4: positions 0 to 2 are pictures 0 to 2, position 3 is an ad, and
        // position 4 is picture 4 - 5/4 = 3.
        return hasAds() ? position - (position + 1) / adEvery : position;
    }

    private class PickAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        @Override
        public int getItemCount()
        {
            // One ad follows every adEvery - 1 pictures: 6 pictures with adEvery 4 give 6 + 6/3 =
            // 8 cells, with ads at 3 and 7.
            return hasAds() ? items.size() + items.size() / (adEvery - 1) : items.size();
        }

        @Override
        public int getItemViewType(int position)
        {
            return hasAds() && (position + 1) % adEvery == 0 ? TYPE_AD : TYPE_PICTURE;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_AD)
                return new ViewHolder(inflater.inflate(R.layout.item_my_native, parent, false)) {};
            return new ViewHolder(inflater.inflate(itemLayout, parent, false)) {};
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position)
        {
            if (getItemViewType(position) == TYPE_AD)
            {
                // position / adEvery numbers the ad cells 0, 1, 2, and the modulo cycles through
                // the ads when there are fewer ads than ad cells: with 2 ads, cells 3, 7 and 11
                // show ads 0, 1 and 0.
                bindAd(holder, ads.get((position / adEvery) % ads.size()));
                return;
            }
            final int index = pictureIndex(position);
            final Object item = items.get(index);
            ImageView image = (ImageView) holder.itemView.findViewById(R.id.pickPhotoImage);
            ImageView check = (ImageView) holder.itemView.findViewById(R.id.pickPhotoCheck);
            String uri = mode == Source.RESOURCES ? "drawable://" + item : "file://" + item;
            ImageLoader.getInstance().displayImage(uri, image, imageOptions);
            if (showCheck && pickMode == PickMode.MULTIPLE)
            {
                check.setVisibility(View.VISIBLE);
                // The mark follows whether the item is in selected, so a rebind after a tap
                // updates it.
                check.setImageResource(selected.contains(item) ? checkedImage : uncheckedImage);
            }
            else
                check.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read at tap time because the cell may have moved since it
                    // was bound.
                    onPictureTapped(holder.getAdapterPosition(), item);
                }
            });
            if (itemListener != null)
                itemListener.onPictureBound(holder);
        }

        private void bindAd(ViewHolder holder, NativeAd ad)
        {
            View view = holder.itemView;
            TextView title = (TextView) view.findViewById(R.id.txtNativeAdTitle);
            TextView button = (TextView) view.findViewById(R.id.txtNativeAdButtonTitle);
            title.setText(ad.getTitle());
            title.setTextColor(textColor);
            button.setText(ad.getCallToAction());
            button.setTextColor(buttonColor);
            view.findViewById(R.id.pgLoading).setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(ad.getImageUrl(), (ImageView) view.findViewById(R.id.imgNativeAd));
            ad.registerView((Activity) getContext(), view.findViewById(R.id.llNativeItemRoot));
            ViewGroup mustViewHolder = (ViewGroup) view.findViewById(R.id.rlMustViewHolder);
            // A recycled cell may still hold an earlier ad's view, so the holder is emptied before
            // the current one is added.
            mustViewHolder.removeAllViews();
            View mustView = ad.getMustView(getContext());
            if (mustView != null)
                mustViewHolder.addView(mustView);
            if (itemListener != null)
                itemListener.onAdBound(holder);
        }
    }

    private void onPictureTapped(int position, Object item)
    {
        if (itemListener != null)
            itemListener.onPictureClick(position);
        // Single mode reports the pick and leaves selected unchanged.
        if (pickMode == PickMode.SINGLE)
        {
            if (itemListener != null)
                itemListener.onPicturePicked(item);
            return;
        }
        // Unchecking is always allowed; a new check at the limit is refused and reported instead.
        if (selected.contains(item))
            selected.remove(item);
        else if (selected.size() >= maxPictures)
        {
            if (itemListener != null)
                itemListener.onMaxPicturesReached(position);
            return;
        }
        else
            selected.add(item);
        if (itemListener != null)
            itemListener.onPictureCheckChanged(item);
        // Rebinds this cell so its check mark updates.
        getAdapter().notifyItemChanged(position);
    }
}
