/*
 * Shows a picture-picking grid and returns the chosen pictures to the calling activity as a
 * result. When pictures are not embedded and storage permission is missing, onCreate finishes at
 * once. Otherwise it fills the CustomPickPhotoView in one of two ways: with drawable resources
 * named in the config in PickMode.SINGLE, or with the device gallery in PickMode.MULTIPLE. A
 * result leaves by one of two paths. The OK button returns every selected path in the "all_path"
 * extra, while onPicturePicked returns one item. CmsManager callbacks fill the banner area and
 * hand native ads to the grid, and onResume and onPause forward the lifecycle to CmsManager.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.data.ads.NativeAdItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.crosswall.photo.pick.PickListener;
import me.crosswall.photo.pick.PickMode;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

public class GalleryActivity extends AppCompatActivity implements CmsManager.CmsListener, PickListener, CustomPickPhotoView.ProgressSetter
{
    /**
     * Set once onPicturePicked() has delivered a result, so repeated calls cannot set it and finish
     * twice.
     */
    boolean resultSent = false;
    /**
     * Native ads last fetched for the cms_native screen. The grid gets a shallow clone, so the
     * grid's list and this field are separate ArrayList objects.
     */
    public ArrayList<NativeAdItem> cmsItems;
    private RelativeLayout rootLayout;
    private RelativeLayout adLayout;
    private RelativeLayout container;
    private CustomPickPhotoView gridGallery;
    private ImageView okButton;

    /**
     * Must run after setContentView, because until then findViewById has no layout to search and
     * returns null.
     */
    private void initViews()
    {
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        adLayout = (RelativeLayout) findViewById(R.id.adView);
        container = (RelativeLayout) findViewById(R.id.container);
        gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
        okButton = (ImageView) findViewById(R.id.okBtn);
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        initViews();
        if(gridGallery != null)
            gridGallery.setProgressSetter(this);

        // These drawable ids are resolved by name at run time and passed to both showPictures
        // calls. getIdentifier returns 0 when no drawable has that name.
        int noImage = getResources().getIdentifier("loading", "drawable", this.getPackageName());
        int imageHighlite = getResources().getIdentifier("checkbox_selected", "drawable", this.getPackageName());
        int imageUnHighlite = getResources().getIdentifier("checkbox_up", "drawable", this.getPackageName());

        // Without embedded pictures the grid reads device storage, so without the permission the
        // activity ends. No setResult has run, so the caller receives RESULT_CANCELED.
        if(!AppConfig.embeddedPictures && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            finish();
        }
        else
        {
            String textColorConfStr = AppConfig.getInstance().getValue("nativeAdsTextColorInGallery");
            // The config holds the hex digits without '#'. For example, "FFFFFF" becomes
            // "#FFFFFF", which is white. Color.parseColor throws IllegalArgumentException for text
            // that is not a valid color.
            int textColor = Color.parseColor("#" + textColorConfStr);

            // Embedded mode is chosen only when the value is exactly "YES", compared
            // case-sensitively. A null value or any other text leads to the device gallery branch.
            if (AppConfig.getInstance().getValue("embededPictures") != null && AppConfig.getInstance().getValue("embededPictures").equals("YES"))
            {
                ArrayList<Integer> data = new ArrayList<Integer>();
                // Here data is only scratch space: it is cleared below and refilled from the
                // sorted customImageNames.
                AppConfig.getInstance().loadImagesWithPrefix("custom_image_", getApplicationContext(), data);
                // Sort image names by the number after their last underscore
                Collections.sort(AppConfig.getInstance().customImageNames, new Comparator()
                                {
                                    @Override
                                    public int compare(Object o1, Object o2)
                                    {
                                        return compareByNumber((String)o1, (String)o2);
                                    }

                                    public int compareByNumber(String key1, String key2)
                                    {
                                        return parseIndex(key1) - parseIndex(key2);
                                    }

                                    // For example, "custom_image_12" yields 12 and
                                    // "custom_image_2" yields 2, so 2 sorts before 12, unlike
                                    // plain string order. A name whose text after the last '_' is
                                    // not an integer throws, the exception is swallowed, and the
                                    // name gets index 0 and sorts first.
                                    private int parseIndex(String key)
                                    {
                                        int index = 0;
                                        try
                                        {
                                            index = Integer.parseInt(key.substring(key.lastIndexOf('_') + 1, key.length()));
                                        }
                                        catch (Exception e)
                                        {
                                        }

                                        return index;
                                    }
                                }
                        );

                // The drawable ids are rebuilt in the sorted name order, so the grid shows the
                // resources in numeric order. A name with no matching drawable adds 0.
                data.clear();
                for (int i = 0; i < AppConfig.getInstance().customImageNames.size(); i++)
                {
                    data.add(getResources().getIdentifier(
                            AppConfig.getInstance().customImageNames.get(i), "drawable",
                            getPackageName()));
                }

                // showPictures takes a list of Object, so the boxed Integer ids are copied into
                // one.
                ArrayList<Object> objectData = new ArrayList<Object>();
                objectData.addAll(data);
                gridGallery.showPictures(CustomPickPhotoView.Source.RESOURCES,objectData , R.layout.custom_item_pickphoto_view, 3, PickMode.SINGLE, 1, true, noImage, imageHighlite, imageUnHighlite, 3, textColor, textColor);
            }
            else
                gridGallery.showPictures(CustomPickPhotoView.Source.GALLERY_WITH_IMAGES,0, 3, PickMode.MULTIPLE, 6, true, noImage, imageHighlite, imageUnHighlite, 3, textColor, textColor);

            // The touch listener swaps in the pressed image on ACTION_DOWN and restores the normal
            // one on ACTION_UP, where the result is sent. Returning true consumes every event,
            // which keeps ACTION_UP coming to this listener.
            okButton.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            okButton.setImageResource(R.drawable.next_btnsel);
                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            okButton.setImageResource(R.drawable.next_btn);
                            ArrayList<String> imgs = gridGallery.getSelectedImages();
                            String[] all_path = new String[imgs.size()];
                            if (imgs != null && imgs.size() > 0)
                            {
                                for (int i = 0; i < all_path.length; i++)
                                    all_path[i] = imgs.get(i);
                                // The paths go into a String array in the order that
                                // getSelectedImages returned them, and then the activity finishes
                                // with RESULT_OK.
                                Intent data = new Intent().putExtra("all_path", all_path);
                                setResult(Activity.RESULT_OK, data);
                                finish();
                            }
                            else
                            {
                                // With nothing selected the activity stays open and only shows a
                                // toast.
                                Toast.makeText(GalleryActivity.this, getString(R.string.min_photo_alert), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public void onCmsInitialized()
    {

    }

    @Override
    public void onActionNotShown(String screenName)
    {

    }

    @Override
    public void onActionClosed(String screenName)
    {

    }

    @Override
    public void onNativeAdsLoaded(String screenName)
    {
        // Only the cms_native screen, compared ignoring case, supplies ads to the grid; other
        // screen names are ignored.
        if(screenName.equalsIgnoreCase(getString(R.string.cms_native)))
        {
            cmsItems = CmsManager.getNativeAds(this, screenName);
            if (cmsItems != null && cmsItems.size() > 0)
                gridGallery.setNativeAds((ArrayList)cmsItems.clone());
        }
    }

    @Override
    public void onActionShown(String screenName)
    {

    }

    @Override
    public void onBannerLoaded(String screenName)
    {
        // The screenName argument is ignored and the cms_banner view is always fetched.
        // removeAllViews keeps repeated loads from stacking banners in adLayout.
        ViewGroup bannerView = CmsManager.getBannerView(this, getString(R.string.cms_banner));
        if (bannerView != null)
        {
            adLayout.removeAllViews();
            adLayout.addView(bannerView);
            adLayout.requestFocus();
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    //When the banner failed to load. Hide the ad.
    @Override
    public void onBannerFailed(String screenName)
    {
        if(adLayout != null)
            adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCmsLoaded(String screenName)
    {

    }

    @Override
    public void onCmsFailed(String screenName)
    {

    }

    @Override
    public void onActionLoaded(String screenName)
    {

    }

    @Override
    public void onActionLoadFailed(String screenName)
    {

    }

    @Override
    public void onExitAction(String exitMessage)
    {

    }

    @Override
    public void onPictureBound(Object viewHolder)
    {

    }

    @Override
    public void onPictureClick(Object position)
    {
        // A tap only shows the cms_click action.
        CmsManager.showAction(this, getString(R.string.cms_click));
    }

    @Override
    public void onPictureCheckChanged(Object item)
    {
    }

    @Override
    public void onPicturePicked(Object item)
    {
        if(!resultSent) {
            resultSent = true;
            Intent resultIntent = new Intent();
            // Gallery items arrive as String URIs and are sent as the intent data. Embedded items
            // are Integer drawable ids sent in the "res" extra. Any other type would throw
            // ClassCastException.
            if (item instanceof String)
                resultIntent.setData(Uri.parse((String) item));
            else
                resultIntent.putExtra("res", (Integer) item);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    //Called when more images are selected than allowed.
    @Override
    public void onMaxPicturesReached(Object position)
    {
        Toast.makeText(this, getString(R.string.max_photo_alert), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdBound(Object viewHolder)
    {
    }

    @Override
    public void onLoadingStarted()
    {

    }

    @Override
    public void onPicturesShown()
    {

    }

    @Override
    public void onNoPictures()
    {

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // CmsManager is paused and resumed together with this activity.
        CmsManager.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        CmsManager.onResume(this, this);
    }
}
