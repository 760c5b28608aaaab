/*
 * Keeps one shared share session. setShareContent stores the activity, bitmap and texts. share
 * writes the bitmap to a file and starts a send intent, and resume, called when the activity comes
 * back, reports the outcome. The sharing flag links share to resume, and results reach the
 * activity only when it implements OnShareListener.
 */
package com.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.artstudio.greeting.creator.R;
import com.helpers.FileStorageManager;
import com.helpers.StorageManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares a picture with a message and a link, through the system's chooser or straight to one
 * app. The activity hears how it went when it implements OnShareListener.
 */
public class ShareHelper
{
    public interface OnShareListener
    {
        void onShareDone(boolean success, String errorMessage);
    }

    private static ShareHelper instance;

    /**
     * Set by setShareContent, which must run before share, and kept until the next call replaces
     * it.
     */
    private Activity activity;
    private Bitmap picture;
    private String link;
    private String message;
    private String title;
    /** True from the start of a share until the activity resumes after it. */
    private boolean sharing;

    public static ShareHelper getInstance()
    {
        if (instance == null)
            instance = new ShareHelper();
        return instance;
    }

    public void setShareContent(Activity activity, Bitmap picture, String link, String message, String title)
    {
        this.activity = activity;
        this.picture = picture;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    /**
     * With no packages the system's chooser opens; otherwise the first of the packages that is
     * installed gets the picture, and when none is, the listener hears of the error.
     */
    public void share(String[] packages)
    {
        StorageManager storage = new FileStorageManager(activity);
        // A hidden name: the shared picture is not one of the saved ones.
        String fileName = ".share.jpg";
        try
        {
            // The same file is overwritten on every share.
            OutputStream os = storage.openOutputStream(fileName);
            // The picture is written as a JPEG at quality 100. On a write failure its message is
            // reported and no intent is sent.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        }
        catch (IOException e)
        {
            done(false, e.getMessage());
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(storage.getFile(fileName)));
        // Message and link travel as one text, separated by a space.
        intent.putExtra(Intent.EXTRA_TEXT, message + " " + link);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        // An empty array opens the chooser, with title as its heading.
        if (packages.length == 0)
        {
            sharing = true;
            activity.startActivity(Intent.createChooser(intent, title));
            return;
        }
        for (String packageName : packages)
        {
            intent.setPackage(packageName);
            // resolveActivity returns null when no activity in that package handles the intent, so
            // the next package is tried in the given order.
            if (intent.resolveActivity(activity.getPackageManager()) != null)
            {
                sharing = true;
                activity.startActivity(intent);
                return;
            }
        }
        // The error names only the first package.
        done(false, activity.getString(R.string.share_app_missing, packages[0]));
    }

    /** Called when the activity resumes: a share that was started has finished. */
    public void resume()
    {
        // Success is reported once the user is back, whether or not the other app sent anything; a
        // resume without a started share reports nothing.
        if (sharing)
        {
            sharing = false;
            done(true, null);
        }
    }

    private void done(boolean success, String errorMessage)
    {
        if (activity instanceof OnShareListener)
            ((OnShareListener) activity).onShareDone(success, errorMessage);
    }
}
