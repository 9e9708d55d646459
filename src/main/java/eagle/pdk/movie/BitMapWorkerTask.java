package eagle.pdk.movie;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a cover off the main thread: from MainActivity.mMemoryCache under its key, or else from
 * its URL, which is then cached under that key.
 */
public class BitMapWorkerTask extends AsyncTask<Integer, Void, Bitmap> {
    private final ImageView imageView;
    private final URL url;
    private final String key;

    public BitMapWorkerTask(ImageView imageView, URL url, String key) {
        this.imageView = imageView;
        this.url = url;
        this.key = key;
    }

    @Override
    protected Bitmap doInBackground(Integer... ids) {
        Bitmap bitmap = MainActivity.mMemoryCache.get(key);
        if (bitmap == null) {
            try (InputStream in = url.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
            if (bitmap != null) {
                MainActivity.mMemoryCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Without a bitmap the loading placeholder stays.
     */
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
