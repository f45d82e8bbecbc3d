package pf.isi.TiareFM.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads list pictures. The ImageView's tag holds the URL it was last bound to, so a recycled row
 * never gets the picture of a download it no longer waits for.
 */
public class ImageDownloader {

    public void download(String url, ImageView imageView) {
        imageView.setTag(url);
        new BitmapDownloaderTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final ImageView imageView;

        BitmapDownloaderTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try (InputStream is = new URL(url).openStream()) {
                return BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
