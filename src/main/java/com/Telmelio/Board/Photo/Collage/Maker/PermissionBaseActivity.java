/*
 * Base activity for CMS screens, covering banner placement, the exit action on back press, and a
 * runtime permission flow. requestPermission stores the permission, request code, messages and
 * callback in fields, so only one request is tracked and a later call overwrites an earlier one.
 * The answer comes to onRequestPermissionsResult. A grant calls the onPermissionGranted hook and
 * the callback's onGranted. A denial opens either a retry dialog or an app-settings dialog, and
 * its negative button reports the denial. A return from settings is checked in onActivityResult.
 */
package com.Telmelio.Board.Photo.Collage.Maker;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.artstudio.greeting.creator.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;

public class PermissionBaseActivity extends CmsActivity
{
    RelativeLayout adLayout;
    protected String exitMessage;
    protected boolean pendingRequest = false;

    private int requestCode;
    private String pendingPermission;
    private String rationaleMessage;
    private String settingsMessage;
    PermissionCallback permissionCallback;
    /**
     * Set in onCreate and cleared on the first focus change, so onFirstFocus runs once for each
     * activity instance.
     */
    boolean needsFirstFocus;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        exitMessage = getString(R.string.cms_app_exit);
        needsFirstFocus = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // The hook runs on the first focus change whatever hasFocus is.
        if(needsFirstFocus)
        {
            needsFirstFocus = false;
            onFirstFocus();
        }
    }

    /**
     * Empty hook for subclasses to override.
     */
    protected void onFirstFocus()
    {

    }

    @Override
    public void onBannerLoaded(String screenName)
    {
        ViewGroup bannerView = CmsManager.getBannerView(this, getString(R.string.cms_banner));
        // The id is looked up by the name "adView", so any subclass layout with that id gets the
        // banner. The field stays null until a banner loads, so an onBannerFailed before any load
        // changes nothing.
        adLayout = (RelativeLayout) findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if (bannerView != null && adLayout != null)
        {
            adLayout.removeAllViews();
            adLayout.addView(bannerView);
            adLayout.setVisibility(View.VISIBLE);
        }
        super.onBannerLoaded(screenName);
    }

    //When the banner failed to load. Hide the ad.
    @Override
    public void onBannerFailed(String screenName)
    {
        if(adLayout != null)
            adLayout.setVisibility(View.GONE);
    }

    public String getExitMessage()
    {
        return exitMessage;
    }

    public void setExitMessage(String newMessage)
    {
        exitMessage = newMessage;
    }

    //Finish at once unless the exit action is shown; then its close callback finishes the activity.
    @Override
    public void onBackPressed()
    {
        if(getExitMessage().equals(""))
            finish();
        else
        {
            if(!CmsManager.showAction(this, getExitMessage()))
                finish();
        }
    }

    //Finish current activity once the exit action has closed.
    @Override
    public void onActionClosed(String screenName)
    {
        super.onActionClosed(screenName);
        // The action name is compared ignoring case against the current exit message.
        if(screenName.equalsIgnoreCase(getExitMessage()))
            finish();
    }

    //Ask for the permission, or report it as granted when it already is.
    public void requestPermission(String permission, int requestCode, String rationaleMessage, String settingsMessage, PermissionCallback callback)
    {
        permissionCallback = callback;
        pendingPermission = permission;
        this.requestCode = requestCode;
        this.rationaleMessage = rationaleMessage;
        this.settingsMessage = settingsMessage;
        // Empty messages fall back to the storage texts. A null message would throw
        // NullPointerException here.
        if(this.rationaleMessage.equals(""))
            this.rationaleMessage = getString(R.string.permission_storage);
        if(this.settingsMessage.equals(""))
            this.settingsMessage = getString(R.string.permission_storage_save_settings);
        // When the permission is already held, the hook and onGranted run synchronously, before
        // this method returns.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
        else
        {
            onPermissionGranted(permission, requestCode);
            if(permissionCallback != null)
                permissionCallback.onGranted();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array, as from an interrupted request, is ignored. Only the first
        // entry is read, because requestPermission asks for one permission.
        if(grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                // Results for any other request code are ignored.
                if (requestCode == this.requestCode)
                {
                    onPermissionGranted(pendingPermission, this.requestCode);
                    if(permissionCallback != null)
                        permissionCallback.onGranted();
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                if (requestCode == this.requestCode)
                {
                    // The rationale call returns true when the user denied but may be asked again.
                    // It returns false after "don't ask again", which makes the settings dialog
                    // the only way forward.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, pendingPermission))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(rationaleMessage);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                // Asks again with the same code, so the answer comes back through
                                // this method.
                                ActivityCompat.requestPermissions(PermissionBaseActivity.this, new String[]{ pendingPermission }, PermissionBaseActivity.this.requestCode);
                            }
                        });

                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onPermissionDenied(pendingPermission, PermissionBaseActivity.this.requestCode);
                                if(permissionCallback != null)
                                    permissionCallback.onDenied();
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(settingsMessage);
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                // The stored request code is reused, so onActivityResult can
                                // recognise the return from the settings screen.
                                startActivityForResult(intent, PermissionBaseActivity.this.requestCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onPermissionDenied(pendingPermission, PermissionBaseActivity.this.requestCode);
                                if(permissionCallback != null)
                                    permissionCallback.onDenied();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == this.requestCode)
        {
            // Only a grant is acted on here, and only the onPermissionGranted hook runs, not the
            // callback's onGranted. If the permission is still denied, nothing is reported.
            if(ContextCompat.checkSelfPermission(this, pendingPermission) == PackageManager.PERMISSION_GRANTED)
                onPermissionGranted(pendingPermission, this.requestCode);
        }
    }

    /**
     * Empty hooks run beside the callback, so subclasses can react to the outcome without passing
     * a PermissionCallback.
     */
    protected void onPermissionGranted(String permission, int requestCode)
    {

    }

    protected void onPermissionDenied(String permission, int requestCode)
    {

    }

    @Override
    public void onCmsLoaded(String screenName)
    {
        super.onCmsLoaded(screenName);
        // Once CMS has loaded, the cms_app_start action is loaded, so subclasses can react when it
        // closes or is not shown.
        CmsManager.loadAction(this, getString(R.string.cms_app_start));
    }

    @Override
    public void onCmsFailed(String screenName)
    {
        super.onCmsFailed(screenName);
    }

    /**
     * Callback given to requestPermission. It receives onGranted on a grant, and onDenied when the
     * user declines in either denial dialog.
     */
    public interface PermissionCallback
    {
        public void onGranted();
        public void onDenied();
    }
}
