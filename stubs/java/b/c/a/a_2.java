// Stand-in for the app's HTTP client library (called by shrunk names): small working replacement, members as called.
package b.c.a;

import b.c.a.k.b.c_2;

public class a_2 {

    /** A form POST request to url. */
    public static <T> c_2<T, ?> l(String url) {
        return new c_2<T, c_2>(url);
    }
}
