// Stand-in for afinal's FinalDb (net.tsz.afinal 0.5), which is not served by any registry: the
// members the app calls, storing entities in SQLite through android.database.sqlite.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One table per entity class (named after the class, dots as underscores). Its columns are the
 * non-static, non-transient fields of simple type; a field named {@code id} is the integer primary
 * key, assigned by SQLite when the entity's id is 0. Where and order-by strings are the caller's
 * SQL and are used as given; the entity values go in as ContentValues.
 */
public class FinalDb {

    private static final HashMap<String, FinalDb> dbs = new HashMap<String, FinalDb>();

    private final SQLiteDatabase db;
    private final boolean debug;
    private final Set<String> checkedTables = new HashSet<String>();

    public interface DbUpdateListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private FinalDb(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    /**
     * Opens (or creates) the database file dbName in targetDirectory; the same instance is
     * returned for the same file. dbVersion and the listener are used when the file's version
     * is older than dbVersion.
     */
    public static synchronized FinalDb create(Context context, String targetDirectory, String dbName,
            boolean isDebug, int dbVersion, DbUpdateListener dbUpdateListener) {
        File file = new File(targetDirectory, dbName);
        String key = file.getAbsolutePath();
        FinalDb finalDb = dbs.get(key);
        if (finalDb == null || !finalDb.db.isOpen()) {
            SQLiteDatabase sdb = SQLiteDatabase.openOrCreateDatabase(file, null);
            int oldVersion = sdb.getVersion();
            if (oldVersion < dbVersion) {
                if (dbUpdateListener != null) {
                    dbUpdateListener.onUpgrade(sdb, oldVersion, dbVersion);
                }
                sdb.setVersion(dbVersion);
            }
            finalDb = new FinalDb(sdb, isDebug);
            dbs.put(key, finalDb);
        }
        return finalDb;
    }

    public void save(Object entity) {
        String table = checkTable(entity.getClass());
        ContentValues values = toValues(entity, true);
        debugSql("INSERT INTO " + table + " " + values);
        db.insert(table, null, values);
    }

    /** Writes the entity's non-null values (never its id) into the rows matching strWhere. */
    public void update(Object entity, String strWhere) {
        String table = checkTable(entity.getClass());
        ContentValues values = toValues(entity, false);
        if (values.size() == 0) {
            return;
        }
        debugSql("UPDATE " + table + " SET " + values + whereSql(strWhere));
        db.update(table, values, TextUtils.isEmpty(strWhere) ? null : strWhere, null);
    }

    public <T> List<T> findAll(Class<T> clazz) {
        return query(clazz, null, null);
    }

    public <T> List<T> findAll(Class<T> clazz, String orderBy) {
        return query(clazz, null, orderBy);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
        return query(clazz, strWhere, null);
    }

    public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
        return query(clazz, strWhere, orderBy);
    }

    public void deleteAll(Class<?> clazz) {
        String table = checkTable(clazz);
        debugSql("DELETE FROM " + table);
        db.delete(table, null, null);
    }

    public void deleteByWhere(Class<?> clazz, String strWhere) {
        String table = checkTable(clazz);
        debugSql("DELETE FROM " + table + whereSql(strWhere));
        db.delete(table, TextUtils.isEmpty(strWhere) ? null : strWhere, null);
    }

    /** Deletes the entity's row, found by its id. */
    public void delete(Object entity) {
        String table = checkTable(entity.getClass());
        for (Field field : columns(entity.getClass())) {
            if (isId(field)) {
                try {
                    db.delete(table, "id = ?", new String[] {String.valueOf(field.get(entity))});
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    private <T> List<T> query(Class<T> clazz, String strWhere, String orderBy) {
        String table = checkTable(clazz);
        String sql = "SELECT * FROM " + table + whereSql(strWhere)
                + (TextUtils.isEmpty(orderBy) ? "" : " ORDER BY " + orderBy);
        debugSql(sql);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            List<Field> fields = columns(clazz);
            while (cursor.moveToNext()) {
                T entity = newInstance(clazz);
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !cursor.isNull(index)) {
                        readColumn(cursor, index, field, entity);
                    }
                }
                list.add(entity);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static String whereSql(String strWhere) {
        return TextUtils.isEmpty(strWhere) ? "" : " WHERE " + strWhere;
    }

    private void debugSql(String sql) {
        if (debug) {
            android.util.Log.d("FinalDb", sql);
        }
    }

    private static String tableName(Class<?> clazz) {
        return clazz.getName().replace('.', '_').replace('$', '_');
    }

    private synchronized String checkTable(Class<?> clazz) {
        String table = tableName(clazz);
        if (!checkedTables.contains(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            boolean first = true;
            for (Field field : columns(clazz)) {
                if (!first) {
                    sql.append(", ");
                }
                first = false;
                sql.append('"').append(field.getName()).append("\" ");
                if (isId(field)) {
                    sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
                } else {
                    sql.append(columnType(field.getType()));
                }
            }
            sql.append(")");
            debugSql(sql.toString());
            db.execSQL(sql.toString());
            checkedTables.add(table);
        }
        return table;
    }

    private static boolean isId(Field field) {
        Class<?> t = field.getType();
        return "id".equals(field.getName()) && (t == int.class || t == Integer.class || t == long.class || t == Long.class);
    }

    private static String columnType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "INTEGER";
    }

    /**
     * Date, short, byte and char fields get no column in this stub and are neither saved nor read
     * back, while afinal stores them as columns.
     */
    private static boolean isSimple(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class;
    }

    /** The stored fields of the class and its superclasses. */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        Set<String> names = new HashSet<String>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
                        || !isSimple(field.getType()) || !names.add(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * Values of the entity's columns. Null values are left out; the id goes in only on insert and
     * only when it is not 0, so SQLite assigns it otherwise.
     */
    private static ContentValues toValues(Object entity, boolean insert) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (value == null) {
                    continue;
                }
                if (isId(field)) {
                    if (!insert || ((Number) value).longValue() == 0) {
                        continue;
                    }
                }
                String name = field.getName();
                if (value instanceof String) {
                    values.put(name, (String) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static void readColumn(Cursor cursor, int index, Field field, Object entity) {
        Class<?> t = field.getType();
        try {
            if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (t == float.class || t == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, cursor.getDouble(index));
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + clazz.getName(), e);
        }
    }
}
