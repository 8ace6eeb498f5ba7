/*
 * doInBackground runs on AsyncTask's worker thread and onPostExecute on the UI thread, so the view
 * is touched only after decoding has finished.
 */
package ixlerel.jocks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at the url handed to execute() in the background and shows it in the
 * ImageView. A failed download leaves the view as it was.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public DownloadImageTask(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only urls[0] is read, and try-with-resources closes the stream even when decoding fails.
        try (InputStream in = new URL(urls[0]).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e("DownloadImageTask", "" + e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Null comes from an IOException or from bytes that BitmapFactory can't decode.
        if (result != null) {
            bmImage.setImageBitmap(result);
        }
    }
}
