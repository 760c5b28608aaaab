/*
 * Runs the collage editor screen. On creation it opens the gallery picker right away (request
 * 200), and the result fills the PhotoSortrView with either one embedded drawable or a list of
 * file paths. The footer switches between a main menu, a horizontal scroll with save and share,
 * and one shared RecyclerView. That list's adapter is swapped between backgrounds, colors and
 * pins; currentPanel records which, and onItemClick reads it to decide how a tapped item changes
 * the collage. The three adapters are built in onFirstFocus, once the footer height is known, and
 * loadNativeAd later pushes ads into them and into a footer banner. The busy flag keeps save and
 * share from overlapping: it is set when either starts and cleared when its dialog finishes, on
 * back, on resume or in the share callback.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.artstudio.greeting.creator.R;
import com.adapter.NativeAdAdapter;
import com.helpers.BitmapHelper;
import com.helpers.Config;
import com.helpers.FileStorageManager;
import com.helpers.MediaScanner;
import com.helpers.StorageManager;
import com.helpers.share.ShareHelper;
import com.customComponents.PhotoSortrView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.data.nativeads.NativeAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

/**
 * This is a main activity used in editing the collage.
 */
public class EditorActivity extends PermissionBaseActivity implements NativeAdAdapter.OnAdClickListener, ShareHelper.OnShareListener, PhotoSortrView.OnSelectionChangedListener {

    /** Display metrics of the screen */
    public DisplayMetrics displayMetrics;

    /** Activity main menu indicator - true if the main menu is shown, false otherwise */
    boolean mainMenuShown = true;

    /** Horizontal scroll view in footer */
    HorizontalScrollView horizontalScroll;

    /** Indicates whether collage is saved or not. */
    boolean saved = false;

    /** Bitmap instance of collage */
    Bitmap collageBitmap;

    /** Used when action in progress is time consuming */
    ProgressBar progressBar;

    /** Used for signalization - set to true if user initiates an action which interacts with PhotoSortrView */
    boolean busy;

    /** Relative layout container in footer used in background / color / pins selection */
    RelativeLayout bgsContainer;

    /** Main view of collage */
    PhotoSortrView photoSortrView;

    /** Wallpaper manager used in setting image as wallpaper */
    WallpaperManager wallpaperManager;

    /** Currently selected panel in footer */
    int currentPanel = 1;   // 0 - backgrounds, 1 - colors, 2 - pins

    /** Last scroll position in footer */
    int scrollPosition = 0;

    /** Height of the footer scroll view */
    public static int toolbarHeight;

    /** Native view text color. */
    public static int textColor = Color.WHITE;

    /** Native view button text color */
    public static int buttonTextColor = Color.WHITE;

    /** Native advertisement item in list */
    LinearLayout adItemRoot;

    /** Native advertisement container */
    RelativeLayout adView;

    /** Native ad title text view */
    AutofitTextView adTitleView;

    /** Native ad button view */
    AutofitTextView adButtonView;

    /** Native ad body text view */
    AutofitTextView adBodyView;

    /** Native advertisement image view */
    ImageView nativeAdImage;

    /** Native advertisement loading bar */
    ProgressBar adLoadingBar;

    /** Native advertisement must view holder */
    RelativeLayout adMustViewHolder;

    /** Native advertisement list. */
    public ArrayList<NativeAd> nativeAds;

    /** Temporary file */
    File tempFile;

    /** Remove photo from collage icon */
    ImageView removeIcon;

    /** Add photo to collage icon */
    ImageView addIcon;

    /** Density factor */
    float density;

    /** Save collage to gallery icon*/
    ImageView saveIcon;

    /** Share collage icon */
    ImageView shareIcon;

    /** Add background to collage icon */
    ImageView bgIcon;

    /** Add background color to collage icon */
    ImageView bgColorIcon;

    /** Add pin to collage icon */
    ImageView pinsIcon;

    /** Close current panel in footer icon */
    ImageView closeIcon;

    /** Panel with icons in footer */
    RecyclerView bgListView;

    /** Background adapter used for background selection */
    private NativeAdAdapter backgroundAdapter;

    /** Color adapter used for color selection */
    private NativeAdAdapter colorAdapter;

    /** Pin adapter used for pin selection */
    private NativeAdAdapter pinAdapter;

    /**
     * Sets up views and click handlers and starts the gallery picker. The footer adapters are not
     * made here because they need the footer's measured height; bgListView gets its adapters in
     * onFirstFocus. horizontalScroll is assigned only at the end of this method, which works
     * because the handlers below read it only when clicked, after onCreate has returned.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.editor_activity);

        setExitMessage(getString(R.string.cms_back));

        // Starts unlocked so the first save or share tap is accepted.
        busy = false;

        // Used by the wallpaper fallback below and by the crop result in onActivityResult.
        wallpaperManager = WallpaperManager.getInstance(this);

        // Open gallery
        Intent i = new Intent(this, GalleryActivity.class);
        // onActivityResult handles request 200. RESULT_OK loads the chosen pictures; any other
        // result closes the activity if no collage view exists yet.
        startActivityForResult(i, 200);

        adView = (RelativeLayout) findViewById(R.id.adView);

        progressBar = (ProgressBar) this.findViewById(R.id.progress);

        // Get screen dpi and resolution
        displayMetrics = getResources().getDisplayMetrics();

        // Test & support bigger screen

        double diag = Math.sqrt(displayMetrics.widthPixels*displayMetrics.widthPixels + displayMetrics.heightPixels*displayMetrics.heightPixels)/displayMetrics.densityDpi;
        // diag is the pixel diagonal divided by densityDpi, roughly the screen size in inches.
        // Example: 1080x1920 at 480 dpi gives about 2203/480 = 4.6, so density stays as is;
        // 1200x1920 at 320 dpi gives about 7.1, so density is multiplied by 1.5; 1600x2560 at 320
        // dpi gives about 9.4, so it is doubled.
        density = displayMetrics.density;
        if (diag > 9) {
            density = (float) (density * 2);
        } else if (diag > 6) {
            density = (float) (density * 1.5);
        }

        // Hide the native ad view until an ad is loaded
        try {
            // The banner stays hidden until loadNativeAd finds ads with the config switch on. If
            // the view is absent, findViewById returns null and the exception is swallowed.
            findViewById(R.id.nativeInList).setVisibility(View.GONE);
        } catch (Exception e) {}

        // Looked up again in each panel click handler before its adapter is swapped.
        bgListView = (RecyclerView) this.findViewById(R.id.bgListViewH);

        // Get the icons in footer
        saveIcon = (ImageView) this.findViewById(R.id.saveI);
        shareIcon = (ImageView) this.findViewById(R.id.shareI);
        bgIcon = (ImageView) this.findViewById(R.id.bgI);
        bgColorIcon = (ImageView) this.findViewById(R.id.bgColorI);
        addIcon = (ImageView) this.findViewById(R.id.addI);
        removeIcon = (ImageView) this.findViewById(R.id.removeI);
        pinsIcon = (ImageView) this.findViewById(R.id.pinsI);


        // photoSortrView is set only after the first gallery result, so the null check keeps an
        // early tap from crashing.
        removeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(photoSortrView != null)
                {
                    photoSortrView.removeSelected();
                }
            }
        });
        // Reopens the picker with the same request code, so its result goes through the same
        // request-200 branch as the first pick.
        addIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(EditorActivity.this, GalleryActivity.class);
                startActivityForResult(i, 200);
            }
        });

        // Initialize the background/color/pin selection panel
        bgsContainer = (RelativeLayout) this.findViewById(R.id.bgsContainerR);
        // Shown at first. It is set INVISIBLE once pictures load and GONE by showMainMenu.
        bgsContainer.setVisibility(View.VISIBLE);

        // Click on save event
        saveIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores the tap while another save or share flow holds busy. Every branch of the
                // dialog, including cancel, must clear it again or both icons stay locked.
                if (!busy) {
                    busy = true;

                    // Save collage as / set as dialog

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditorActivity.this);
                    /** Save to gallery/ set as selection from dialog */
                    String[] buttons = {getResources().getString(R.string.saveToGalery), getResources().getString(R.string.setAsWp)};

                    // The checked index -1 means no row is preselected. A tap calls onClick at
                    // once, which does the action and then dismisses the dialog.
                    builder.setSingleChoiceItems(buttons, -1, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // The selection is cleared before captureView, so the saved
                                    // image shows the collage with nothing selected.
                                    photoSortrView.clearSelection();
                                    // Save collage to gallery selection
                                    progressBar.setVisibility(View.VISIBLE);

                                    // Passing false gives a timestamped file name rather than the
                                    // shared temporary name.
                                    saveImage(false);

                                    // The save runs synchronously on the UI thread between these
                                    // two visibility calls.
                                    progressBar.setVisibility(View.GONE);

                                    Toast.makeText(EditorActivity.this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();

                                    // Once saved, onBackPressed finishes without the exit
                                    // confirmation.
                                    saved = true;
                                    CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
                                    busy = false;
                                    break;

                                case 1:

                                    // Set collage as wallpaper

                                    photoSortrView.clearSelection();

                                    progressBar.setVisibility(View.VISIBLE);

                                    // Garbage collector trigger
                                    System.gc();

                                    // Set current collage as wallpaper
                                    try {

                                        // The collage is first written to the gallery; that file
                                        // is the input the crop activity edits.
                                        File file = saveImage(false);

                                        // Crop request: equal aspect values force a square
                                        // selection, output is 1100x1100 JPEG, and it is written
                                        // to Background.jpg through getOutputUri. The result comes
                                        // back as request 555.
                                        Intent cropIntent = new Intent("com.android.camera.action.CROP");

                                        cropIntent.setDataAndType(Uri.fromFile(file), "image/*");
                                        cropIntent.putExtra("crop", "true");
                                        cropIntent.putExtra("outputX", 1100);
                                        cropIntent.putExtra("outputY", 1100);
                                        cropIntent.putExtra("aspectX", 1100);
                                        cropIntent.putExtra("aspectY", 1100);
                                        cropIntent.putExtra("output", getOutputUri());
                                        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                                        startActivityForResult(cropIntent, 555);

                                    } catch (ActivityNotFoundException e) {
                                        // Fallback when no activity handles the crop action: the
                                        // view is captured again and set as wallpaper directly.
                                        collageBitmap = captureView(photoSortrView);

                                        try {
                                            // Scaled to exactly the screen's pixel size without
                                            // keeping the aspect ratio, for example to 1080x1920,
                                            // with filtering off.
                                            wallpaperManager.setBitmap(Bitmap.createScaledBitmap(collageBitmap, displayMetrics.widthPixels, displayMetrics.heightPixels, false));
                                        } catch (IOException e1) {
                                            e1.printStackTrace();
                                            Toast.makeText(EditorActivity.this, getString(R.string.messageWallpaperFailed), Toast.LENGTH_SHORT).show();
                                        }

                                        // The capture is freed right after use so it does not stay
                                        // in memory.
                                        if (collageBitmap != null) {
                                            collageBitmap.recycle();
                                            collageBitmap = null;
                                        }
                                    }

                                    progressBar.setVisibility(View.GONE);

                                    // The same "saved" toast shows whether the crop was started or
                                    // the direct wallpaper set ran.
                                    Toast.makeText(EditorActivity.this, getString(R.string.messageSaved), Toast.LENGTH_SHORT).show();

                                    saved = true;

                                    CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
                                    busy = false;
                                    break;

                                default:
                                    // Any index other than the two rows only releases the lock.
                                    busy = false;
                                    break;
                            }
                            // When a button click occurs, close the dialog.
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();

                    // Back or a touch outside closes the dialog without onClick, so the lock must
                    // be released here too.
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
                            busy = false;

                        }
                    });

                    alert.show();
                }
            }
        });

        // Shares a fresh capture of the collage, either through ShareHelper's general path or
        // through a dialog that targets one app by package name.
        shareIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Show SystemShare or create dialog with pre-defined icons/text of social networks

                if (!busy) {
                    // Locks save and share until this flow ends. It is cleared in the dialog
                    // handlers, in onShareDone or in onResume.
                    busy = true;

                    // The selection is cleared so the shared capture shows no selection.
                    photoSortrView.clearSelection();

                    // ShowSystemShare / predefined social networks dialog

                    if ("YES".equals(Config.getInstance().getValue("systemShare"))) {
                        // Start shareHelper with "Android" default share layout

                        ShareHelper.getInstance().setShareContent(EditorActivity.this, captureView(photoSortrView), "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                        // An empty package list, unlike the single-package lists in the custom
                        // dialog below, leaves the choice of target to ShareHelper.
                        ShareHelper.getInstance().share(new String[0]);

                    } else {

                        /** Customized share settings */

                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditorActivity.this);

                        /** Facebook, Twitter, Instagram icons */
                        String[] buttons = {"Facebook", "Twitter", "Instagram"};

                        // Each row rebuilds the share content from a new capture and then shares
                        // to a single package name.
                        builder.setSingleChoiceItems(buttons, -1, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        ShareHelper.getInstance().setShareContent(EditorActivity.this, captureView(photoSortrView), "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                                        ShareHelper.getInstance().share(new String[]{"com.facebook.katana"});
                                        break;

                                    case 1:
                                        ShareHelper.getInstance().setShareContent(EditorActivity.this, captureView(photoSortrView), "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                                        ShareHelper.getInstance().share(new String[]{"com.twitter.android"});
                                        break;

                                    case 2:
                                        ShareHelper.getInstance().setShareContent(EditorActivity.this, captureView(photoSortrView), "https://play.google.com/store/apps/details?id=" + getPackageName(), getString(R.string.message), getString(R.string.title));
                                        ShareHelper.getInstance().share(new String[]{"com.instagram.android"});
                                        break;

                                    default:
                                        break;

                                }

                                // When a button click occurs, close the dialog.
                                dialog.dismiss();
                                // The lock is released as soon as a row is picked, before
                                // ShareHelper reports back through onShareDone.
                                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
                                busy = false;
                            }
                        });

                        AlertDialog alert = builder.create();

                        // Covers dismissal by back or an outside touch, which never reaches the
                        // row handler.
                        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
                                busy = false;

                            }
                        });

                        alert.show();
                    }
                }
            }
        });

        closeIcon = (ImageView) this.findViewById(R.id.closeI);
        // Leaves the open panel the same way onBackPressed does: it shows the main menu and puts
        // back the cached footer scroll.
        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back button event
                mainMenuShown = true;

                // Show the main menu
                showMainMenu();

                // Posted so the scroll runs after the now-visible scroll view has laid out;
                // scrolling an unlaid-out view would have no effect.
                horizontalScroll.post(new Runnable() {
                    public void run() {
                        horizontalScroll.scrollTo(scrollPosition, 0);
                    }
                });
                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
            }
        });

        // Hide/disable the background button if necessary

        if (getString(R.string.number_of_background).equalsIgnoreCase("0")) {
            // The background feature is turned off when the resource count string is "0".
            bgIcon.setVisibility(View.GONE);
        }

        /** Click on background button - switches the currentPanel flag to bg selection */
        bgIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /** Cache scrollPosition */
                scrollPosition = horizontalScroll.getScrollX();

                // Switch the footer to background selection
                currentPanel = 0;
                // The close icon takes the look of the active panel, here backgrounds.
                closeIcon.setImageResource(R.drawable.bg_btn);

                /** Background list footer scroll view. */
                bgListView = (RecyclerView) EditorActivity.this.findViewById(R.id.bgListViewH);
                // Swaps in the background adapter built in onFirstFocus; onItemClick then reads
                // currentPanel 0.
                bgListView.setAdapter(backgroundAdapter);

                mainMenuShown = false;
                saveIcon.setVisibility(View.GONE);
                shareIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the scroll view's space in the layout while the
                // panel container is shown.
                horizontalScroll.setVisibility(View.INVISIBLE);

                bgsContainer.setVisibility(View.VISIBLE);
                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
            }
        });


        if (getString(R.string.number_of_pins).equalsIgnoreCase("0")) {
            // Pins are turned off the same way when their resource count string is "0".
            pinsIcon.setVisibility(View.GONE);
        }


        pinsIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Caches the scroll offset so closing the panel can return the main menu to where
                // it was.
                scrollPosition = horizontalScroll.getScrollX();

                // Switch the footer to pin selection
                currentPanel = 2;
                closeIcon.setImageResource(R.drawable.sticker_btn);

                bgListView = (RecyclerView) EditorActivity.this.findViewById(R.id.bgListViewH);
                // With currentPanel 2, onItemClick adds the tapped sticker instead of changing the
                // background.
                bgListView.setAdapter(pinAdapter);

                mainMenuShown = false;
                saveIcon.setVisibility(View.GONE);
                shareIcon.setVisibility(View.GONE);

                horizontalScroll.setVisibility(View.INVISIBLE);

                bgsContainer.setVisibility(View.VISIBLE);
                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
            }
        });


        // Initialize the color adapter button in footer and its appropriate click event

        bgColorIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cache scroll position
                scrollPosition = horizontalScroll.getScrollX();

                // Switch the footer to color selection
                currentPanel = 1;
                closeIcon.setImageResource(R.drawable.bg_colorbtn);

                bgListView = (RecyclerView) EditorActivity.this.findViewById(R.id.bgListViewH);
                // With currentPanel 1, onItemClick treats the position as an index into the colors
                // array resource.
                bgListView.setAdapter(colorAdapter);

                mainMenuShown = false;
                saveIcon.setVisibility(View.GONE);
                shareIcon.setVisibility(View.GONE);

                horizontalScroll.setVisibility(View.INVISIBLE);

                bgsContainer.setVisibility(View.VISIBLE);
                CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
            }
        });

        // Assigned last; every use above is inside a click handler that runs after onCreate
        // completes.
        horizontalScroll = (HorizontalScrollView) this.findViewById(R.id.horizontalScrollView1);
    }

    /**
     * The footer height is zero before layout, so the three adapters are built here from the
     * measured height. Their type arguments 0, 1 and 2 match the currentPanel values. nativeAds
     * may still be null at this point; loadNativeAd puts in the list later if it arrives
     * afterwards.
     */
    @Override
    protected void onFirstFocus() {

        // Set list layout one time

        toolbarHeight = horizontalScroll.getHeight();

        backgroundAdapter = new NativeAdAdapter(this, 0, toolbarHeight, nativeAds);
        colorAdapter = new NativeAdAdapter(this, 1, toolbarHeight, nativeAds);
        pinAdapter = new NativeAdAdapter(this, 2, toolbarHeight, nativeAds);
        // The horizontal layout manager is set once; the panel handlers only swap adapters on this
        // same RecyclerView.
        bgListView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));

        bgListView.setAdapter(backgroundAdapter);

        // All three adapters report to this activity, and onItemClick decides what a position
        // means from currentPanel.
        backgroundAdapter.setOnItemClickListener(this);
        colorAdapter.setOnItemClickListener(this);
        pinAdapter.setOnItemClickListener(this);

        super.onFirstFocus();
    }

    /**
     * There are three outcomes. An open panel is closed. An unsaved collage needs confirmation. A
     * saved collage finishes at once.
     */
    @Override
    public void onBackPressed() {
        // Back button pressed

        if (mainMenuShown) {
            if (saved) {
                finish();
            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.exitDialog))
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                // showAd returns false when no back ad is shown, and the activity
                                // finishes directly. Otherwise onAdDismissed finishes it when that
                                // ad closes.
                                if (!CmsManager.showAd(EditorActivity.this, getString(R.string.cms_back))) {
                                    finish();
                                }

                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        } else {
            // Same steps as the close icon: main menu back, cached scroll restored after layout.
            mainMenuShown = true;

            showMainMenu();

            horizontalScroll.post(new Runnable() {
                public void run() {
                    horizontalScroll.scrollTo(scrollPosition, 0);
                }
            });
            CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
        }

        // Cleared on every path so a lock left by an interrupted flow cannot block save and share.
        busy = false;
    }

    @Override
    public void onAdDismissed(String provider) {
        // Only dismissal of the back-button ad closes the editor; click and share ads leave it
        // open.
        if (provider.equalsIgnoreCase(getString(R.string.cms_back))) {
            finish();
        }
    }



    /**
     * Restores the main footer and hides the panel container. The list is reset to its first item,
     * posted to run after pending layout, so the next panel opens at the start.
     */
    public void showMainMenu() {
        horizontalScroll.setVisibility(View.VISIBLE);
        saveIcon.setVisibility(View.VISIBLE);
        shareIcon.setVisibility(View.VISIBLE);
        bgsContainer.setVisibility(View.GONE);

        bgListView.post(new Runnable() {
            public void run() {
                bgListView.scrollToPosition(0);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases bitmap memory held by the collage view and any capture not yet recycled.
        super.onDestroy();
        if(photoSortrView != null){
            photoSortrView.recycle();
        }

        if(collageBitmap != null){
            collageBitmap.recycle();
            collageBitmap = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Pass the D-pad center key to the collage view
        boolean result = true;
        // Key code 23 is KeyEvent.KEYCODE_DPAD_CENTER. It flips the selected picture and is
        // consumed by returning true; every other key goes to the default handling.
        switch (keyCode) {
            case 23:
                photoSortrView.flipSelected();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 100 deletes tempFile and runs a media scan on its path, so the media store drops
        // the removed file.
        if (requestCode == 100){

            if(tempFile != null){
                tempFile.delete();
                new MediaScanner(this, tempFile);

                progressBar.setVisibility(View.GONE);
            }
            CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
        }
        else if(requestCode == 200){
            // -1 is Activity.RESULT_OK.
            if(resultCode == -1){
                // Result from the intent - user has chosen the pictures from the gallery
                if(Config.getInstance().getValue("embededPictures") != null && Config.getInstance().getValue("embededPictures").equals("YES")){
                    // Embedded mode: the picker returns a drawable resource id under "res", and 0
                    // when the extra is missing.
                    int res = data.getIntExtra("res", 0);

                    // The view is looked up and given its selection listener on every result, so
                    // re-picks through addIcon use the same view.
                    photoSortrView = (PhotoSortrView) findViewById(R.id.imageI);
                    photoSortrView.setListener(this);
                    bgsContainer.setVisibility(View.INVISIBLE);

                    // Adds the single embedded picture to the collage.
                    photoSortrView.addImageResource(res, false, true);

                    progressBar.setVisibility(View.GONE);

                    photoSortrView.invalidate();

                    // Scroll the menu so the pictures are visible
                    new CountDownTimer(1800, 20) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // This 1800 ms timer ends after the 400 ms one below, so the footer
                            // first scrolls right and then returns to x = 0. The tick callbacks do
                            // nothing; only onFinish matters.
                            horizontalScroll.smoothScrollTo(0, 0);
                        }
                    }.start();

                    new CountDownTimer(400, 20) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            // Scrolls to x = 1000, which the scroll view clamps to its own content
                            // width, 400 ms after the result arrives.
                            horizontalScroll.smoothScrollTo(1000, 0);
                        }
                    }.start();

                    // In embedded mode the add icon is hidden, so no further picks can be added.
                    addIcon.setVisibility(View.GONE);
                }
                else{
                    // Array of path to files
                    String[] paths = data.getStringArrayExtra("all_path");

                    // No images? Close the editor
                    if(paths == null || paths.length == 0){
                        // An empty or missing path array means nothing was chosen, and the editor
                        // closes.
                        finish();
                    }
                    else{
                        // The path array is copied into a list because loadImages takes a list.
                        ArrayList<String> filePaths = new ArrayList<>();
                        photoSortrView = (PhotoSortrView) findViewById(R.id.imageI);
                        photoSortrView.setListener(this);

                        for (String path: paths) {
                            filePaths.add(path);
                        }

                        bgsContainer.setVisibility(View.INVISIBLE);

                        photoSortrView.loadImages(filePaths);
                        // Arrangement runs after loading, so it places every picture that was just
                        // loaded.
                        photoSortrView.arrangeImages();

                        progressBar.setVisibility(View.GONE);

                        photoSortrView.invalidate();

                        // Scroll the menu so the pictures are visible
                        new CountDownTimer(1800, 20) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                horizontalScroll.smoothScrollTo(0, 0);
                            }
                        }.start();

                        new CountDownTimer(400, 20) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                horizontalScroll.smoothScrollTo(1000, 0);
                            }
                        }.start();
                    }
                }

            }
            else {
                // Close activity if the picture selection failed
                if(photoSortrView == null){
                    // A cancelled pick closes the editor only if no collage exists; when
                    // re-picking from addIcon, the current collage is kept.
                    finish();
                }
            }
        }
        else if (requestCode == 555 && resultCode == -1) {
            // Set the cropped image as wallpaper
            String FullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName() + File.separator;
            // Same directory and name as getBackgroundFile, so this reads back the file the crop
            // activity wrote through the "output" extra.
            String filename = FullPath + "Background.jpg";

            Bitmap bitmap = null;
            try{
                if(data.getExtras() != null){

                    // Decoded with the screen's pixel size as bounds and then given to
                    // WallpaperManager.
                    bitmap = BitmapHelper.decodeFile(filename, displayMetrics.widthPixels, displayMetrics.heightPixels);
                    wallpaperManager.setBitmap(bitmap);
                    Toast.makeText(EditorActivity.this, "Done", Toast.LENGTH_SHORT).show();

                    if(bitmap != null){
                        // Freed once the wallpaper is set. If setBitmap throws, the catch below
                        // shows the failure toast instead.
                        bitmap.recycle();
                    }
                }
            }catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(EditorActivity.this, getString(R.string.messageWallpaperFailed), Toast.LENGTH_SHORT).show();
            }
        }
        else if(photoSortrView == null){
            // Any other request code, or request 555 without RESULT_OK, closes the editor only
            // when no collage view exists.
            finish();
        }
    }

    /**
     * Captures the collage and writes it as a quality-100 JPEG through FileStorageManager. share
     * true uses the fixed name ".share.jpg", which is overwritten each time; false uses the
     * current time in milliseconds, so each save gets a new name. The returned File is looked up
     * by name after the finally block, so callers receive it whether or not the write threw.
     */
    public File saveImage(boolean share) {

        // If user selects to save photo

        System.gc();

        // The capture is stored in the field, so onDestroy can free it if an exception skips the
        // recycle below.
        collageBitmap = captureView(photoSortrView);

        StorageManager sm = new FileStorageManager(this);
        String fileName = "";
        OutputStream os = null;
        try {
            if (share)
                fileName = ".share.jpg"; // For system default share, picture shouldn't be saved with real name
            else
                fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

            // Saving the file in .jpg format

            os = sm.openOutputStream(fileName);
            // Quality 100 gives the least JPEG compression loss.
            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            os.flush();

            // Scanned so the new file appears in gallery apps.
            new MediaScanner(this, sm.getFile(fileName));

            collageBitmap.recycle();
            collageBitmap = null;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally so it is released on both success and failure.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sm.getFile(fileName);
    }

    /**
     * Take the photo of current collage
     * @param view - the collage view
     * @return - screenshot of the collage
     */
    private Bitmap captureView(View view) {
        // Focus and pressed state are cleared so they are not drawn into the capture.
        view.clearFocus();
        view.setPressed(false);

        // The cache flag and cache background color are saved here and put back after a successful
        // capture.
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);

        int color = view.getDrawingCacheBackgroundColor();
        // A background color of 0 builds the cache with a transparent background.
        view.setDrawingCacheBackgroundColor(0);

        // A cache built with an earlier non-zero background is destroyed so the rebuild uses the
        // transparent one.
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        android.graphics.Bitmap bmp = view.getDrawingCache();

        if (bmp == null) {
            bmp = null;
        }
        else {
            // The cache bitmap belongs to the view and is released by destroyDrawingCache, so an
            // independent copy is made first.
            bmp = Bitmap.createBitmap(bmp);
            view.destroyDrawingCache();
            view.setWillNotCacheDrawing(willNotCache);
            view.setDrawingCacheBackgroundColor(color);
        }

        return bmp;
    }

    @Override
    public void onSelectionChanged(int selectedID) {
        // The remove icon looks active only when a picture is selected that is not locked and
        // removal is enabled in Config. In any other case, including selectedID -1 or no selected
        // entity, it shows the inactive image.
        PhotoSortrView.ImageEntity info = photoSortrView.getSelected();

        // Change the remove icon according to the selection in the collage
        if (selectedID == -1 || info == null || info.locked || !Config.removeEnabled){
                removeIcon.setImageResource(R.drawable.remove_btn);
        }
        else {
            removeIcon.setImageResource(R.drawable.remove_btnsel);
        }
    }

    /**
     * Get the URI for background image
     * @return - the URI
     */
    private Uri getOutputUri() {
        // Points at Background.jpg, the crop output, which the request-555 result decodes and sets
        // as wallpaper.
        return Uri.fromFile(getBackgroundFile());
    }

    /**
     * Output the background image to external storage
     * @return - the file
     */
    private File getBackgroundFile(){
        // Creates the folder named after the package under external storage, plus an empty
        // Background.jpg if it is absent; a failed create is ignored. Returns null when external
        // storage is not mounted.
        File outFil = null;

        if (isStorageMounted()) {
            String FullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getPackageName() + File.separator;
            File file = new File(FullPath);
            if (!file.exists()) {
                file.mkdirs();
            }

            outFil = new File(FullPath, "Background.jpg");
            try { outFil.createNewFile(); } catch (IOException e) {}
        }
        return outFil;
    }

    /**
     * Check if external storage is mounted
     * @return - true on success, false on fail
     */
    private boolean isStorageMounted() {
        // Only MEDIA_MOUNTED counts; read-only and every other state return false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onShareDone(boolean sucess, String errorMessage) {

        // Callback function used in sharing, prompts the user if error occurs
        CmsManager.showAd(EditorActivity.this, getString(R.string.cms_share));
        if (!sucess) {
            Toast.makeText(EditorActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
        busy = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // ShareHelper is resumed first. Clearing busy means a flow left by leaving the app, such
        // as an external share, does not block the icons.
        ShareHelper.getInstance().resume();
        busy = false;
    }

    /**
     * Truncate Title string if it is too long and append "..." at the end.
     * @param text Title we want to truncate
     * @return Truncated string
     */
    private String truncateTitle(String text) {
        // Null is returned unchanged. A 26-character title becomes its first 20 characters plus
        // one ellipsis character, 21 in all.
        if (text == null || text.equalsIgnoreCase("")) {
            return text;
        } else {
            if (text.length() > 20) {
                return text.subSequence(0, 20) + "\u2026";
            } else {
                return text;
            }
        }
    }

    /**
     * Truncate text string for button if it is too long.
     * @param text Text we want to truncate
     * @return Truncated string
     */
    private String truncateButtonText(String text) {
        // Cuts to 25 characters with no ellipsis; for example, a 30-character call to action keeps
        // its first 25. Null is returned unchanged.
        if (text == null || text.equalsIgnoreCase("")) {
            return text;
        } else {
            if (text.length() > 25) {
                return text.subSequence(0, 25).toString();
            } else {
                return text;
            }
        }
    }

    /**
     * Load and populate native ad banner with ads
     * @param type Type of ad we want to load
     */
    @Override
    public void loadNativeAd(String type) {
        // Only the native type is handled. The fetched list replaces nativeAds and is shown only
        // if it is non-empty and the editor footer switch is "YES".
        if (type.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, type);

            // show ad
            if (nativeAds!=null && nativeAds.size() > 0) {
                if (Config.getInstance().getValue("enableNativeInFooterOnEditor") != null && Config.getInstance().getValue("enableNativeInFooterOnEditor").equals("YES")) {

                    try {
                        // The config value is a hex color without "#", for example "FF0000" for
                        // red. A missing or malformed value makes parseColor throw, and both
                        // colors keep their earlier values, white by default.
                        buttonTextColor = Color.parseColor("#"+Config.getInstance().getValue("nativeAdsTextColorInEditor"));
                        textColor = buttonTextColor;
                    } catch (Exception e) {
                    }

                    // The banner shown here uses only the first ad in the list.
                    View v = findViewById(R.id.nativeInList);
                    v.setVisibility(View.VISIBLE);

                    nativeAdImage = (ImageView) v.findViewById(R.id.imgNativeAd);
                    adButtonView = (AutofitTextView) v.findViewById(R.id.txtNativeAdButtonTitle);
                    adTitleView = (AutofitTextView) v.findViewById(R.id.txtNativeAdTitle);
                    adBodyView = (AutofitTextView) v.findViewById(R.id.txtAdText);
                    adMustViewHolder = (RelativeLayout) v.findViewById(R.id.rlMustViewHolder);
                    adItemRoot = (LinearLayout) v.findViewById(R.id.llNativeItemRoot);
                    adLoadingBar = (ProgressBar) v.findViewById(R.id.pgLoading);

                    adButtonView.setTextColor(buttonTextColor);
                    adTitleView.setTextColor(textColor);
                    adBodyView.setTextColor(textColor);

                    // Title and button text are shortened to 20 and 25 characters by the helpers
                    // above.
                    adTitleView.setText(truncateTitle(nativeAds.get(0).getTitle()));
                    adButtonView.setText(truncateButtonText(nativeAds.get(0).getCallToAction()));

                    // The item stays hidden behind the loading bar until its image finishes
                    // loading. On failure or cancel it remains hidden.
                    adItemRoot.setVisibility(View.INVISIBLE);
                    adLoadingBar.setVisibility(View.VISIBLE);

                    String imgUrlInner = nativeAds.get(0).getImageUrl();

                    ImageLoader.getInstance().displayImage(imgUrlInner, nativeAdImage, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            adLoadingBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Null checks cover a callback that arrives before these views are
                            // found.
                            if (adLoadingBar != null && adItemRoot != null) {
                                adLoadingBar.setVisibility(View.INVISIBLE);
                                adItemRoot.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                    // The item root is registered with the first ad, along with the activity.
                    nativeAds.get(0).registerView(this, adItemRoot);

                    // Earlier must-views are removed, so repeated loads do not stack them. The
                    // body text is shown only when the ad supplies a must-view.
                    View adView = nativeAds.get(0).getMustView(this);
                    if (adMustViewHolder != null && adMustViewHolder.getChildCount() > 0)
                        adMustViewHolder.removeAllViews();

                    adBodyView.setVisibility(View.GONE);

                    if (adView != null) {
                        adMustViewHolder.addView(adView);
                        adBodyView.setVisibility(View.VISIBLE);
                    }


                    // Finally set the list
                    if(backgroundAdapter != null){
                        // Adapters exist only after onFirstFocus. Ads that arrive earlier are
                        // passed in through the constructors instead, and later lists are pushed
                        // in here and redrawn.
                        backgroundAdapter.ads = nativeAds;
                        backgroundAdapter.refreshItems();
                        backgroundAdapter.notifyDataSetChanged();
                    }
                    if(colorAdapter != null){
                        colorAdapter.ads = nativeAds;
                        colorAdapter.refreshItems();
                        colorAdapter.notifyDataSetChanged();
                    }
                    if(pinAdapter != null){
                        pinAdapter.ads = nativeAds;
                        pinAdapter.refreshItems();
                        pinAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, String name) {

        // Based on the clicked list item, change the background, color or pins of the collage
        int id;
        // Backgrounds: position 0 uses drawable "bg", and position n looks up "bg" + n, so
        // position 3 gives "bg3". getIdentifier returns 0 for an unknown name, and the id > 0
        // check then skips it.
        if(currentPanel == 0){
            id = R.drawable.bg;
            if ( position != 0) {
                id = getResources().getIdentifier("bg" + String.valueOf(position), "drawable", getPackageName());
            }
            if (id > 0) {
                photoSortrView.setBackgroundResource(id);
            }
        }
        else if(currentPanel == 1){
            // Colors: the position indexes the colors string array, and each entry is parsed with
            // Color.parseColor.
            photoSortrView.setBackgroundColor(Color.parseColor(getResources().getStringArray(R.array.colors)[position]));
        }
        else {
            // Pins are offset by one, so position 0 gives "pin1" and position 2 gives "pin3". Each
            // tap adds a new pin, and names not found give 0 and are skipped.
            id = getResources().getIdentifier("pin" + String.valueOf(position+1), "drawable", getPackageName());
            if (id > 0) {
                photoSortrView.addPin(id, true);
            }
        }
        // A click ad is requested after every item tap, whichever panel is open.
        CmsManager.showAd(EditorActivity.this, getString(R.string.cms_click));
    }

}
