// Stand-in for the app's HTTP client library: the string callback (b error, c success, d finish, e start).
package b.c.a.d;

import b.c.a.j.e;

public abstract class c_2 {

    public void b(e<String> response) {
    }

    public abstract void c(e<String> response);

    public void d() {
    }

    public void e(b.c.a.k.b.c_2<String, ? extends b.c.a.k.b.c_2> request) {
    }
}
