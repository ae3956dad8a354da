// Stand-in for the app's HTTP client library: a response (a body, b status code).
package b.c.a.j;

public class e<T> {

    private final int code;
    private final T body;

    public e(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public T a() {
        return body;
    }

    public int b() {
        return code;
    }
}
