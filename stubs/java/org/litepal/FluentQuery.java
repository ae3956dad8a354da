// Stand-in for LitePal (org.litepal): small working replacement over the platform SQLite, members as the app calls them.
package org.litepal;

import java.util.List;

/** A query with an order, made by LitePal.order(). */
public class FluentQuery {

    private final String orderBy;

    FluentQuery(String orderBy) {
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> cls) {
        return LitePal.query(cls, null, null, orderBy, null);
    }

    public <T> T findFirst(Class<T> cls) {
        List<T> list = LitePal.query(cls, null, null, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
