/*
 * Downloads the item's GIF to sharedGif.gif inside the given folder and passes a share intent to
 * the panel's launchShare. onPreExecute flags the item view as preparing, and doInBackground
 * copies the share URL into the file. onPostExecute attaches the file as a stream, and it clears
 * the preparing flag whether or not the download produced a file.
 */
package com.sylato.fleksy.candy;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.sylato.fleksy.gifs.GifItemView;
import com.sylato.fleksy.utils.notifications.ShareIntentChooser;
import com.sylato.fleksy.utils.notifications.ShareTarget;

import java.io.File;
import java.net.URL;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

final class GifShareTask extends AsyncTask
{

    protected final Object doInBackground(Object params[])
    {
        return downloadGif();
    }

    protected final void onPostExecute(Object result)
    {
        if(!sharedFile.exists())
        {
            target.setPreparing(false);
            return;
        }
        // The stream URI is rebuilt from the external storage path, FleksyImages and the fixed
        // name, not from sharedFile, so both name the same file only when the folder passed in is
        // that one.
        intent.putExtra("android.intent.extra.STREAM", Uri.parse((new StringBuilder("file://")).append(Environment.getExternalStorageDirectory().getPath()).append(File.separator).append("FleksyImages").append(File.separator).append("sharedGif.gif").toString()));
        // When the panel's chosen package is not among the targets resolved for this intent, the
        // share URL plus a newline is added as text too.
        if(!isShareTargetAvailable())
            intent.putExtra("android.intent.extra.TEXT", (new StringBuilder(String.valueOf(target.getGifView().getShareUrl()))).append("\n").toString());
        owner.launchShare(intent);
        target.setPreparing(false);
    }

    protected final void onPreExecute()
    {
        target.setPreparing(true);
    }

    private Void downloadGif()
    {
        // Deleting first stops a leftover file from an earlier share from passing the exists check
        // after a failed download, and a failure deletes any partial copy as well.
        sharedFile.delete();
        try {
        FileUtils.copyURLToFile(new URL(target.getGifView().getShareUrl()), sharedFile);
        } catch (Exception e) { e.printStackTrace(); sharedFile.delete(); }
        return null;
    }

    private boolean isShareTargetAvailable()
    {
        try {
        // ShareTarget throws NameNotFoundException without declaring it
        if (false) {
            throw (PackageManager.NameNotFoundException) null;
        }
        // Returns true at the first resolved target whose package matches the panel's
        // sharePackage, and false once the list runs out.
        Iterator<ShareTarget> iterator = ShareIntentChooser.queryShareTargets(owner.context, intent).iterator();
        ShareTarget sharetarget;
        do
        {
            if (!iterator.hasNext())
                return false;
            sharetarget = iterator.next();
        } while (!sharetarget.packageName.equals(owner.sharePackage));
        return true;
        } catch (PackageManager.NameNotFoundException e) { 
    	 return false; }
    }

    final GifPanel owner;
    final File file;
    final GifItemView target;
    final Intent intent;
    File sharedFile;

	GifShareTask(GifPanel gifpaneltask, File file, GifItemView gifitemview, Intent intent)
	{
	super();
	owner = gifpaneltask;
     this.file = file;
     target = gifitemview;
     this.intent = intent;
     sharedFile = new File(this.file, "sharedGif.gif"); 
	}
}
