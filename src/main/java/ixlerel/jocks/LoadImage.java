/*
 * Adds nothing to DownloadImageTask, so construction and download behave exactly as in the parent.
 */
package ixlerel.jocks;

import android.widget.ImageView;

/**
 * Loads the coupon's image into its ImageView, the same way the promo images are loaded.
 */
public class LoadImage extends DownloadImageTask {
    public LoadImage(ImageView bmImage) {
        super(bmImage);
    }
}
