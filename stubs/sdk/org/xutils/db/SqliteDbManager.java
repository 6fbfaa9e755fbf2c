/*
 * Part of the xUtils3 stand-in (xUtils3 is not served): the DbManager that x.getDb gives. One
 * SQLite database per name through Android's SQLiteOpenHelper; one table per @Table class, made
 * on first use, one column per @Column field; values always go in as parameters.
 */
package org.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.xutils.DbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.ex.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SqliteDbManager extends SQLiteOpenHelper implements DbManager {
    private final HashSet<String> tables = new HashSet<String>();

    public SqliteDbManager(Context context, DaoConfig config) {
        super(context, config.getDbName(), null, config.getDbVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tables are made when a class is first used
    }

    /**
     * Empty, so a new DaoConfig version keeps the old tables; xUtils3 calls the config's upgrade
     * listener, or drops the tables when none is set.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<T>(this, entityType);
    }

    public synchronized void delete(Class<?> entityType) throws DbException {
        try {
            getWritableDatabase().delete(table(entityType), null, null);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public synchronized void save(Object entity) throws DbException {
        try {
            String table = table(entity.getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(entity.getClass())) {
                Column c = f.getAnnotation(Column.class);
                if (c.isId() && c.autoGen()) {
                    continue;
                }
                Object v = f.get(entity);
                if (v == null) {
                    values.putNull(c.name());
                } else if (v instanceof Integer) {
                    values.put(c.name(), (Integer) v);
                } else {
                    // Non-Integer values are stored as their toString() text, and findAll sets
                    // back only int/Integer or String fields, so a long or boolean field fails
                    // there; xUtils3 converts each supported type.
                    values.put(c.name(), v.toString());
                }
            }
            getWritableDatabase().insertOrThrow(table, null, values);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    synchronized <T> List<T> findAll(Class<T> entityType, int limit) throws DbException {
        Cursor cursor = null;
        try {
            // Creates a missing table, so a class that was never saved gives an empty list;
            // xUtils3's findAll gives null when the table is absent.
            String table = table(entityType);
            cursor = getReadableDatabase().query(table, null, null, null, null, null, null,
                    limit > 0 ? String.valueOf(limit) : null);
            List<Field> fields = columns(entityType);
            Constructor<T> ctor = entityType.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<T> rows = new ArrayList<T>();
            while (cursor.moveToNext()) {
                T row = ctor.newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getAnnotation(Column.class).name());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == int.class || t == Integer.class) {
                        f.set(row, cursor.getInt(i));
                    } else {
                        f.set(row, cursor.getString(i));
                    }
                }
                rows.add(row);
            }
            return rows;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** The class's table name; the table is created the first time. */
    private String table(Class<?> type) {
        String name = type.getAnnotation(Table.class).name();
        if (!tables.contains(name)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            String sep = "";
            for (Field f : columns(type)) {
                Column c = f.getAnnotation(Column.class);
                Class<?> t = f.getType();
                boolean integer = t == int.class || t == Integer.class;
                sql.append(sep).append('"').append(c.name()).append(integer ? "\" INTEGER" : "\" TEXT");
                if (c.isId()) {
                    sql.append(c.autoGen() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
                }
                sep = ", ";
            }
            getWritableDatabase().execSQL(sql.append(')').toString());
            tables.add(name);
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
