// Stand-in for the image loader the app calls by shrunk names (b.b.a): small working replacement, members as the app calls them.
package b.b.a;

import android.content.Context;

public class g {

    /** The loader for a context. */
    public static g t(Context context) {
        return new g();
    }

    /** A request for the image at url. */
    public a_2 t(String url) {
        return new a_2(url);
    }
}
