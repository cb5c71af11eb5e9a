// Stand-in for xUtils 2 (not served): the entity store, on the app's own SQLite database file.
// An entity's table comes from @Table and holds its @Id field plus its @Column fields
// (int/long/short/boolean/String/double/float, boxed too). The table is made on first use.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {
    private static final String DB_NAME = "xUtils.db";

    private final SQLiteDatabase db;
    private final Map<Class<?>, EntityTable> tables = new HashMap<Class<?>, EntityTable>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        // Each call opens the database anew and returns a new DbUtils with its own table cache,
        // whereas xUtils 2 keeps one shared instance per database name.
        return new DbUtils(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null));
    }

    /**
     * Inserts the entity, or replaces the row with the same id. An unset (0 or null)
     * auto-increment id is assigned by the database and written back into the entity.
     */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        EntityTable table = getTable(entity.getClass());
        try {
            ContentValues values = table.toValues(entity);
            if (table.idField == null) {
                db.insertOrThrow(table.name, null, values);
            } else if (table.autoIncrement && isUnset(table.idField.get(entity))) {
                table.setId(entity, db.insertOrThrow(table.name, null, values));
            } else {
                putValue(values, table.idColumn, table.idField.get(entity));
                if (db.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    throw new DbException("saveOrUpdate failed: " + table.name);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    /**
     * The matching rows as new entities (an empty list when there are none).
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        // The table is created here if it is missing, so a type that was never saved gives an
        // empty list, whereas xUtils 2 returns null from findAll when the table does not exist.
        EntityTable table = getTable(selector.getEntityType());
        String sql = "SELECT * FROM \"" + table.name + "\"";
        if (selector.getWhereClause() != null) {
            sql += " WHERE " + selector.getWhereClause();
        }
        ArrayList<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, selector.getWhereArgs());
            while (cursor.moveToNext()) {
                result.add((T) table.fromCursor(cursor));
            }
        } catch (SQLException e) {
            throw new DbException(e);
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private EntityTable getTable(Class<?> entityType) throws DbException {
        EntityTable table = tables.get(entityType);
        if (table == null) {
            table = new EntityTable(entityType);
            try {
                db.execSQL(table.createSql());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            tables.put(entityType, table);
        }
        return table;
    }

    private static boolean isUnset(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static void putValue(ContentValues values, String column, Object value) {
        if (value == null) {
            values.putNull(column);
        } else if (value instanceof Integer) {
            values.put(column, (Integer) value);
        } else if (value instanceof Long) {
            values.put(column, (Long) value);
        } else if (value instanceof Short) {
            values.put(column, (Short) value);
        } else if (value instanceof Boolean) {
            values.put(column, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double) {
            values.put(column, (Double) value);
        } else if (value instanceof Float) {
            values.put(column, (Float) value);
        } else {
            values.put(column, value.toString());
        }
    }

    private static String sqlType(Field field) throws DbException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == boolean.class || type == Boolean.class) {
            return "INTEGER";
        } else if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        } else if (type == String.class) {
            return "TEXT";
        }
        // Only numbers, booleans and strings are mapped here. Other field types throw as soon as
        // the entity class is first used, whereas xUtils 2 has converters for more types, such as
        // Date, byte[] and char.
        throw new DbException("unsupported column type " + type.getName() + " of " + field.getName());
    }

    private static String checkName(String name) throws DbException {
        if (name.indexOf('"') >= 0) {
            throw new DbException("bad table or column name: " + name);
        }
        return name;
    }

    /**
     * One entity class: table name, id field and the @Column fields, found by reflection.
     */
    private static class EntityTable {
        final Class<?> type;
        final String name;
        Field idField;
        String idColumn;
        boolean autoIncrement;
        final List<Field> fields = new ArrayList<Field>();
        final List<String> columns = new ArrayList<String>();

        EntityTable(Class<?> type) throws DbException {
            this.type = type;
            Table tableAnnotation = type.getAnnotation(Table.class);
            String tableName = tableAnnotation == null ? "" : tableAnnotation.name();
            name = checkName(tableName.length() > 0 ? tableName : type.getName().replace('.', '_'));
            Field namedId = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers())) {
                        continue;
                    }
                    if (field.isAnnotationPresent(Id.class)) {
                        if (idField == null) {
                            idField = field;
                        }
                    } else if (field.isAnnotationPresent(Column.class)) {
                        String column = field.getAnnotation(Column.class).column();
                        sqlType(field);
                        field.setAccessible(true);
                        fields.add(field);
                        columns.add(checkName(column.length() > 0 ? column : field.getName()));
                    } else if (namedId == null && (field.getName().equals("id") || field.getName().equals("_id"))) {
                        namedId = field;
                    }
                }
            }
            // Without @Id, a field named id or _id is the key.
            if (idField == null) {
                idField = namedId;
            }
            if (idField != null) {
                sqlType(idField);
                idField.setAccessible(true);
                idColumn = checkName(idField.getName());
                Class<?> idType = idField.getType();
                autoIncrement = !idField.isAnnotationPresent(NoAutoIncrement.class)
                        && (idType == int.class || idType == Integer.class || idType == long.class || idType == Long.class);
            }
        }

        String createSql() throws DbException {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name).append("\" (");
            boolean first = true;
            if (idField != null) {
                sql.append('"').append(idColumn).append("\" ").append(sqlType(idField)).append(" PRIMARY KEY");
                if (autoIncrement) {
                    sql.append(" AUTOINCREMENT");
                }
                first = false;
            }
            for (int i = 0; i < fields.size(); i++) {
                if (!first) {
                    sql.append(", ");
                }
                sql.append('"').append(columns.get(i)).append("\" ").append(sqlType(fields.get(i)));
                first = false;
            }
            return sql.append(')').toString();
        }

        ContentValues toValues(Object entity) throws IllegalAccessException {
            ContentValues values = new ContentValues();
            for (int i = 0; i < fields.size(); i++) {
                putValue(values, columns.get(i), fields.get(i).get(entity));
            }
            return values;
        }

        void setId(Object entity, long rowId) throws IllegalAccessException {
            Class<?> idType = idField.getType();
            if (idType == int.class || idType == Integer.class) {
                idField.set(entity, (int) rowId);
            } else {
                idField.set(entity, rowId);
            }
        }

        Object fromCursor(Cursor cursor) throws ReflectiveOperationException {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            if (idField != null) {
                readField(cursor, entity, idField, idColumn);
            }
            for (int i = 0; i < fields.size(); i++) {
                readField(cursor, entity, fields.get(i), columns.get(i));
            }
            return entity;
        }

        private static void readField(Cursor cursor, Object entity, Field field, String column)
                throws IllegalAccessException {
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                return;
            }
            Class<?> type = field.getType();
            if (cursor.isNull(index)) {
                // A primitive keeps its default.
                if (!type.isPrimitive()) {
                    field.set(entity, null);
                }
            } else if (type == int.class || type == Integer.class) {
                field.set(entity, cursor.getInt(index));
            } else if (type == long.class || type == Long.class) {
                field.set(entity, cursor.getLong(index));
            } else if (type == short.class || type == Short.class) {
                field.set(entity, cursor.getShort(index));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(entity, cursor.getInt(index) != 0);
            } else if (type == double.class || type == Double.class) {
                field.set(entity, cursor.getDouble(index));
            } else if (type == float.class || type == Float.class) {
                field.set(entity, cursor.getFloat(index));
            } else {
                field.set(entity, cursor.getString(index));
            }
        }
    }
}
