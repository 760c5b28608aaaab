/*
 * Start screen with a title image and a gallery button that opens EditorActivity. When pictures
 * are not embedded, a tap first checks that external storage is mounted and then asks for
 * WRITE_EXTERNAL_STORAGE through PermissionBaseActivity.requestPermission with code 102. Only when
 * the grant arrives does the editor open. If storage is not mounted, a dialog shows its state
 * instead. Both views stay invisible until the window gains focus, when their sizes are computed
 * from the screen. A loading indicator is hidden when CMS loads or fails, or when the
 * cms_app_start action closes or is not shown.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.artstudio.greeting.creator.R;
import com.common.AppConfig;
import com.common.LoadingIndicator;

public class MainActivity extends PermissionBaseActivity
{
    ImageView titleImage;
    ImageView galleryButton;
    /**
     * Read once in onCreate and never refreshed, so a tap checks the state from when the screen
     * was created.
     */
    String storageState;
    LoadingIndicator loadingIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        setExitMessage(getString(R.string.cms_app_exit));
        //Get storage state.
        storageState = Environment.getExternalStorageState();
        titleImage = (ImageView)findViewById(R.id.titleI);
        // The views stay hidden until onWindowFocusChanged sets their screen-based layout, so they
        // never appear at their layout-file sizes.
        titleImage.setVisibility(View.INVISIBLE);
        galleryButton = (ImageView)findViewById(R.id.galeryI);
        galleryButton.setVisibility(View.INVISIBLE);
        galleryButton.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN :
                    {
                        galleryButton.setImageResource(R.drawable. gallery_btnsel);
                        break;
                    }
                    case MotionEvent.ACTION_UP :
                    {
                        galleryButton.setImageResource(R.drawable.gallery_btn);
                        if(!AppConfig.embeddedPictures)
                        {
                            if (storageState.equals(Environment.MEDIA_MOUNTED))
                            {
                                requestPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, 102, getString(R.string.permission_storage), getString(R.string.permission_storage_save_settings), new PermissionCallback()
                                {
                                    @Override
                                    public void onGranted()
                                    {
                                        Intent in1 = new Intent(MainActivity.this, EditorActivity.class);
                                        startActivity(in1);
                                    }

                                    // A denial leaves the user on this screen and takes no further
                                    // action.
                                    @Override
                                    public void onDenied()
                                    {

                                    }

                                });
                            }
                            else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                // The raw state string, such as "removed", is appended to the
                                // message.
                                builder.setMessage(getString(R.string.external_storage_message) + storageState).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                                builder.create().show();
                            }
                        }
                        else
                        {
                            // Embedded pictures need no storage access, so the editor opens
                            // directly.
                            Intent in1 = new Intent(MainActivity.this, EditorActivity.class);
                            startActivity(in1);
                        }
                        break;
                    }
                }
                return true;
            }
        });
        loadingIndicator = new LoadingIndicator((RelativeLayout) findViewById(R.id.loadingContainerR));
    }

    @Override
    public void onActionClosed(String screenName)
    {
        super.onActionClosed(screenName);
        // Only the close of cms_app_start hides the indicator; other actions closing do not affect
        // it.
        if(screenName.equals(getString(R.string.cms_app_start)) && loadingIndicator != null)
            loadingIndicator.hide();
    }

    @Override
    public void onCmsLoaded(String screenName)
    {
        super.onCmsLoaded(screenName);
        if(loadingIndicator != null)
            loadingIndicator.hide();
    }

    @Override
    public void onCmsFailed(String screenName)
    {
        super.onCmsFailed(screenName);
        if(loadingIndicator != null)
            loadingIndicator.hide();
    }

    @Override
    public void onActionNotShown(String screenName)
    {
        super.onActionNotShown(screenName);
        if(screenName.equals(getString(R.string.cms_app_start)) && loadingIndicator != null)
            loadingIndicator.hide();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // This runs on every focus gain, not only the first, so the layout is recomputed each
        // time.
        if(hasFocus)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float scalePoint = 720f;
            float width = metrics.widthPixels;
            float height = metrics.heightPixels;
            titleImage.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.VISIBLE);

            // The title takes the full width with a 720:920 aspect. For example, a width of 1080
            // gives (1080 / 720) * 920 = 1380.
            int specialHeight = (int)((width / scalePoint) * 920f);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, specialHeight);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleImage.setLayoutParams(params);

            // This centres the button in the space under the title. For example, with height 1920,
            // title 1380 and button height 100: (1920 - 1380) / 2 - 50 = 220.
            int bottomMargin = (int)((height - specialHeight) / 2f) - galleryButton.getHeight() / 2;
            RelativeLayout.LayoutParams secondParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            secondParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            secondParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // When the title fills the screen or more, the margin is 0 or negative and is skipped,
            // leaving the button flush at the bottom.
            if(bottomMargin > 0)
                secondParams.setMargins(0, 0, 0, bottomMargin);
            galleryButton.setLayoutParams(secondParams);
        }
        // The super call comes after the layout work, so PermissionBaseActivity's first-focus hook
        // runs after the views are sized.
        super.onWindowFocusChanged(hasFocus);
    }
}
