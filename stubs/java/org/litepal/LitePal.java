// Stand-in for LitePal (org.litepal): small working replacement over the platform SQLite, members as the app calls them.
package org.litepal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One database "litepal.db"; a table per model class (its lower-case simple name) with a column per
 * non-static field (lower-case name), `id` being the integer primary key.
 */
public class LitePal {

    private static Context sContext;
    private static SQLiteDatabase sDb;

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
        if (sDb != null) {
            sDb.close();
            sDb = null;
        }
    }

    public static <T> T find(Class<T> cls, long id) {
        List<T> list = query(cls, "id = ?", new String[]{String.valueOf(id)}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /** orderBy is SQL written by the app, e.g. "id desc". */
    public static FluentQuery order(String orderBy) {
        return new FluentQuery(orderBy);
    }

    // ---- used by FluentQuery and LitePalSupport ----

    /** The open database with the table of cls created if missing. */
    public static synchronized SQLiteDatabase db(Class<?> cls) {
        if (sDb == null) {
            // The database name is fixed here and litepal.xml is not read, whereas LitePal takes
            // the name and version from that file.
            sDb = sContext.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        // A table is created on first use and never altered, so a field added to a model later
        // gets no column in an existing table, whereas LitePal upgrades the schema when the
        // configured version rises.
        StringBuilder sql = new StringBuilder("create table if not exists ").append(table(cls))
                .append(" (id integer primary key autoincrement");
        for (Field f : fields(cls)) {
            if (!f.getName().equals("id")) {
                Class<?> t = f.getType();
                sql.append(", ").append(f.getName().toLowerCase())
                        .append(t == String.class ? " text" : t == double.class || t == float.class ? " real" : " integer");
            }
        }
        sDb.execSQL(sql.append(")").toString());
        return sDb;
    }

    public static String table(Class<?> cls) {
        return cls.getSimpleName().toLowerCase();
    }

    public static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static <T> List<T> query(Class<T> cls, String where, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        Cursor c = db(cls).query(table(cls), null, where, args, null, null, orderBy, limit);
        try {
            while (c.moveToNext()) {
                T o = cls.getDeclaredConstructor().newInstance();
                for (Field f : fields(cls)) {
                    int i = c.getColumnIndex(f.getName().toLowerCase());
                    Class<?> t = f.getType();
                    if (i < 0 || c.isNull(i)) {
                        continue;
                    } else if (t == String.class) {
                        f.set(o, c.getString(i));
                    } else if (t == int.class) {
                        f.setInt(o, c.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(o, c.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(o, c.getInt(i) != 0);
                    } else if (t == double.class) {
                        f.setDouble(o, c.getDouble(i));
                    } else if (t == float.class) {
                        f.setFloat(o, c.getFloat(i));
                    }
                }
                list.add(o);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            c.close();
        }
        return list;
    }
}
