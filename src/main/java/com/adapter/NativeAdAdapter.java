/*
 * Fills a RecyclerView with a grid of image or color tiles, placing a native ad tile in every
 * third slot whenever ads are supplied. The constructor works out the tile count and tile sizes,
 * and refreshItems then builds the itemTypes list of view types, where 0 is a tile and 1 is an ad.
 * getItemViewType and getItemCount read that list, and createHolder picks the holder class from
 * the type. Each holder's bind turns the adapter position back into a tile index or an ad index.
 * Clicks on tiles report the tile index to the OnAdClickListener.
 */
package com.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;
import com.kovacnicaCmsLibrary.data.nativeads.NativeAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

public class NativeAdAdapter extends RecyclerView.Adapter {

    /**
     * One entry per adapter position, 0 for a tile and 1 for an ad; its size is the item count.
     */
    public ArrayList<Integer> itemTypes;
    public ArrayList<NativeAd> ads;

    FrameLayout.LayoutParams squareLayoutParams, wideLayoutParams;
    private LayoutInflater inflater;
    int itemCount;
    Context context;
    int viewMode = 0;
    OnAdClickListener itemClickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * The context must be an Activity, because AdViewHolder.bind casts it to one when it registers
     * the ad view.
     */
    public NativeAdAdapter(Context context, int viewMode, int itemWidth, ArrayList<NativeAd> ads) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Ad tiles are 1.2 times wider and 0.8 times as tall as square tiles; for example, an
        // itemWidth of 100 gives 120x80 ad tiles and 100x100 tiles.
        int height = (int)((((float)itemWidth) * 0.8f));
        int newItemWidth = (int)((((float)itemWidth) * 1.2f));

        wideLayoutParams =  new FrameLayout.LayoutParams(newItemWidth, height);
        squareLayoutParams = new FrameLayout.LayoutParams(itemWidth, itemWidth);

        this.viewMode = viewMode;

        // The tile count comes from a different resource for each mode: 0 uses a background count
        // string, 1 uses the length of the colors array, and any other value uses a pin count
        // string.
        if(viewMode == 0)
            itemCount = Integer.valueOf(this.context.getString(R.string.number_of_background));
        else if (viewMode==1)
            itemCount = context.getResources().getStringArray(R.array.colors).length;
        else
            itemCount = Integer.valueOf(this.context.getString(R.string.number_of_pins));

        // If the config value is missing or not a valid hex color, both static colors keep their
        // previous values, which start as white; because they are static, the last adapter built
        // sets them for all adapters.
        try {
            adTextColor = Color.parseColor("#" + AppConfig.getInstance().getValue("nativeAdsTextColorInEditor"));
            fallbackTextColor = adTextColor;
        } catch (Exception ex) {
            // ignore
        }
        itemTypes = new ArrayList<Integer>();
        this.ads = ads;

        refreshItems();
    }

    /**
     * Rebuilds only the type list; it does not notify the RecyclerView, so the caller must do that
     * after changing ads.
     */
    public void refreshItems(){
        itemTypes.clear();

        if(ads != null && ads.size() > 0) {
            // every third slot holds an ad
            for (int i = 0; i < itemCount + (itemCount / 2); i++) {
                // With itemCount 10 this gives 15 slots, with ads at positions 2, 5, 8, 11 and 14,
                // which leaves exactly 10 tiles; an odd count such as 7 gives 10 slots, 3 ads and
                // 7 tiles.
                if ((i + 1) % 3 == 0) {
                    itemTypes.add(1);
                }
                else {
                    itemTypes.add(0);
                }
            }
        }
        else {
            // With no ads, each position maps directly to a tile index.
            for (int i = 0; i < itemCount; i++) {
                itemTypes.add(0);
            }
        }
    }

    public void setOnItemClickListener(OnAdClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return itemTypes.get(position);
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder result;

        if (viewType == 0) {
            result = new ImageViewHolder(inflater.inflate(R.layout.horizontal_listview_item, parent, false));
        } else {
            result = new AdViewHolder(inflater.inflate(R.layout.item_my_native, parent, false));
        }

        return result;

    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    public class ImageViewHolder extends BaseViewHolder {

        private void bindViews(View v) {
            // The container view is looked up by the id 0 rather than by a resource id.
            container = (LinearLayout) v.findViewById(0);
            image = (ImageView) v.findViewById(R.id.imageI);
        }

        public ImageViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            itemView.setLayoutParams(squareLayoutParams);
        }

        int imageResId;
        private LinearLayout container;
        private ImageView image;

        @Override
        public void bind(int position) {
            // Subtracting position/3 removes the ads already passed: position 4 becomes tile 3,
            // and position 3 becomes tile 2.
            int imagePos= position;
            if(ads!=null && ads.size() >0) {
                // skip the ad slots that come before this position
                imagePos= position-(position/3);
            }
            // The tile index is kept as a tag so the click handler reports the tile index, not the
            // adapter position.
            itemView.setTag(imagePos);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (int) v.getTag();
                    if(itemClickListener != null)
                        itemClickListener.onItemClick(pos, "");
                }
            });

            if(viewMode == 0) {
                // Tile 0 uses the plain bg drawable and tile n uses bgn; getIdentifier returns 0
                // when no such drawable exists, so a missing drawable loads nothing.
                if (imagePos == 0)
                    imageResId = R.drawable.bg;
                else
                    imageResId = context.getResources().getIdentifier("bg" + String.valueOf(imagePos), "drawable", context.getPackageName());
                if (imageResId > 0) {
                    ImageLoader.getInstance().displayImage("drawable://" + imageResId, image);
                }
            }
            else if(viewMode == 1){
                image.setBackgroundColor(Color.parseColor(context.getResources().getStringArray(R.array.colors)[imagePos]));
            }
            else {
                // Pin drawables are numbered from 1, so tile 0 loads pin1.
                imageResId = context.getResources().getIdentifier("pin" + String.valueOf(imagePos+1), "drawable", context.getPackageName());

                if (imageResId > 0) {
                    ImageLoader.getInstance().displayImage("drawable://" + imageResId, image);
                }
            }
        }
    }

    /**
     * These are static and shared by every adapter instance, and AdViewHolder reads them only when
     * it is constructed, so a later change does not recolor holders that already exist.
     */
    public static int fallbackTextColor=Color.WHITE;
    public static int adTextColor = Color.WHITE;
    class AdViewHolder  extends BaseViewHolder {
        ImageView adImage;
        AutofitTextView titleView, bodyText, buttonTitle;
        RelativeLayout adContainer;
        LinearLayout rootLayout;
        ProgressBar loadingBar;

        public AdViewHolder(View itemView) {
            super(itemView);
            adImage = ((ImageView) itemView.findViewById(R.id.imgNativeAd));
            buttonTitle = ((AutofitTextView) itemView.findViewById(R.id.txtNativeAdButtonTitle));
            titleView = ((AutofitTextView) itemView.findViewById(R.id.txtNativeAdTitle));
            bodyText = ((AutofitTextView) itemView.findViewById(R.id.txtAdText));
            adContainer = ((RelativeLayout) itemView.findViewById(R.id.rlMustViewHolder));
            rootLayout = ((LinearLayout) itemView.findViewById(R.id.llNativeItemRoot));
            loadingBar = ((ProgressBar) itemView.findViewById(R.id.pgLoading));

            // Only the button text uses the configured ad color; the title and body use
            // fallbackTextColor, which the constructor sets to the same value when parsing
            // succeeds.
            buttonTitle.setTextColor(NativeAdAdapter.adTextColor);
            titleView.setTextColor(NativeAdAdapter.fallbackTextColor);
            bodyText.setTextColor(NativeAdAdapter.fallbackTextColor);

            itemView.setLayoutParams(wideLayoutParams);
        }

        /**
         * A title longer than 20 characters is cut to 20 and followed by a single ellipsis
         * character, so a 25-character title becomes 21 characters.
         */
        private String ellipsizeTitle(String original){
            String result = original;
            if(result != null && !result.equalsIgnoreCase("") && result.length() > 20)
                result = result.subSequence(0, 20) + "\u2026";
            return result;
        }

        /**
         * Used for the call-to-action text, which is cut to 25 characters with no ellipsis added.
         */
        private String truncateBody(String original){
            String result = original;
            if(result != null && !result.equalsIgnoreCase("") && result.length() > 25)
                result = result.subSequence(0, 25).toString();
            return result;
        }

        @Override
        public void bind(int position) {
            if (ads == null || ads.size() == 0)
                return;

            // Ad slots sit at positions 2, 5, 8 and so on, so position/3 numbers them 0, 1, 2, and
            // the modulo reuses ads cyclically; with 2 ads, position 8 gives index 2 % 2 = 0.
            int index = (position/3)%ads.size();

            titleView.setText(ellipsizeTitle(ads.get(index).getTitle()));
            buttonTitle.setText(truncateBody(ads.get(index).getCallToAction()));

            // The ad content stays hidden behind the loading bar until the image finishes loading,
            // when onLoadingComplete swaps the visibility back.
            rootLayout.setVisibility(View.INVISIBLE);
            loadingBar.setVisibility(View.VISIBLE);
            String imagePath = ads.get(index).getImageUrl();

            ImageLoader.getInstance().displayImage(imagePath, adImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            loadingBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bmp) {
                            if (loadingBar != null && rootLayout != null) {
                                loadingBar.setVisibility(View.INVISIBLE);
                                rootLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    }
            );

            // The cast requires the adapter's context to be an Activity.
            ads.get(index).registerView((Activity) context, rootLayout);
            View adView = ads.get(index).getMustView(context);

            // Holders are recycled, so the extra view added for the previous ad must be removed
            // before this ad's view is added.
            if(adContainer != null && adContainer.getChildCount() > 0)
                adContainer.removeAllViews();

            // The body text is shown only when the ad supplies an extra view to place in the
            // container.
            bodyText.setVisibility(View.GONE);
            if (adView != null) {
                adContainer.addView(adView);
                bodyText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Common holder type, so that bindHolder can call bind without knowing which kind of holder it
     * has; the default bind does nothing.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder{
        public BaseViewHolder(View v) {
            super(v);
        }
        public void bind(int position) {
        }
    }

    public interface OnAdClickListener{
        /**
         * position is the tile index stored in the tile's tag, and the tile click handler always
         * passes an empty string as the second argument.
         */
        void onItemClick(int position, String sharedTransitionName);
    }
}
