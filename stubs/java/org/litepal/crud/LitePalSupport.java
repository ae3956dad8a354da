// Stand-in for LitePal (org.litepal): small working replacement over the platform SQLite, members as the app calls them.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.LitePal;

import java.lang.reflect.Field;

/** Base class of stored models; the model declares a `long id` field, set by save(). */
public class LitePalSupport {

    /** Inserts the row (or updates it when already saved) and sets the id. */
    public boolean save() {
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            long id = idField.getLong(this);
            if (id > 0) {
                return update(id) > 0;
            }
            id = LitePal.db(getClass()).insert(LitePal.table(getClass()), null, values());
            if (id == -1) {
                return false;
            }
            idField.setLong(this, id);
            return true;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Writes every field of this object into the row with the given id. */
    public int update(long id) {
        return LitePal.db(getClass()).update(LitePal.table(getClass()), values(), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public int delete() {
        try {
            Field idField = getClass().getDeclaredField("id");
            idField.setAccessible(true);
            return LitePal.db(getClass()).delete(LitePal.table(getClass()), "id = ?",
                    new String[]{String.valueOf(idField.getLong(this))});
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private ContentValues values() {
        ContentValues cv = new ContentValues();
        try {
            for (Field f : LitePal.fields(getClass())) {
                String name = f.getName().toLowerCase();
                Object v = f.get(this);
                if (name.equals("id")) {
                    continue;
                } else if (v == null) {
                    cv.putNull(name);
                } else if (v instanceof String) {
                    cv.put(name, (String) v);
                } else if (v instanceof Boolean) {
                    cv.put(name, (Boolean) v);
                } else if (v instanceof Double || v instanceof Float) {
                    cv.put(name, ((Number) v).doubleValue());
                } else {
                    cv.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return cv;
    }
}
