// Stand-in for the image loader the app calls by shrunk names (b.b.a): small working replacement, members as the app calls them.
package b.b.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/** One image request: fetched in the background, shown on the main thread. */
public class a_2 {

    private final String url;

    a_2(String url) {
        this.url = url;
    }

    // Options the app sets (bitmap form, caching): the stand-in keeps none of them.
    public a_2 G() {
        return this;
    }

    public a_2 y() {
        return this;
    }

    public a_2 z() {
        return this;
    }

    /** Loads the image into the view; a failed fetch leaves the view as it was. */
    public void l(final ImageView view) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    main.post(() -> view.setImageBitmap(bitmap));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
