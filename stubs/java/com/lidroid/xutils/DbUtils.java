// Stand-in for xUtils 2.x (com.lidroid.xutils), written from this project's callers.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps model classes onto tables of the app's "xUtils.db". Table = @Table(name), else the class
 * name with '.' as '_'. Columns = the non-static, non-transient fields of simple types, named by
 * their @Column(column) or else the field name. Id = the @Id field, else "id" or "_id"; an int/long
 * id is AUTOINCREMENT and left out of INSERT. A table is created when first written; reads and
 * deletes on a table not yet created find nothing.
 */
public class DbUtils {
	private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
	private final String path;
	private SQLiteDatabase database;

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
		this.path = database.getPath();
	}

	/** One instance per database file; the connection is reopened if it was closed. */
	public static synchronized DbUtils create(Context context) {
		String path = context.getDatabasePath("xUtils.db").getPath();
		DbUtils db = INSTANCES.get(path);
		if (db == null) {
			db = new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
			INSTANCES.put(path, db);
		}
		return db;
	}

	public static String getTableName(Class<?> entityType) {
		Table table = entityType.getAnnotation(Table.class);
		return table != null && table.name().length() > 0 ? table.name() : entityType.getName().replace('.', '_');
	}

	private synchronized SQLiteDatabase db() {
		if (!database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(path, null);
		}
		return database;
	}

	public void save(Object entity) throws DbException {
		insert(entity, "INSERT INTO ");
	}

	public void saveAll(List<?> entities) throws DbException {
		each(entities, this::save);
	}

	private interface EntityOp {
		void run(Object entity) throws DbException;
	}

	/** Runs op on each entity in one transaction; nothing for null or empty. */
	private void each(List<?> entities, EntityOp op) throws DbException {
		if (entities == null || entities.isEmpty()) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (Object entity : entities) {
				op.run(entity);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** REPLACE INTO: a row with the same id is overwritten. */
	public void saveOrUpdate(Object entity) throws DbException {
		insert(entity, "REPLACE INTO ");
	}

	/** Writes every column of the row with the entity's id. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		// The updateColumnNames argument is ignored here, so every non-id column is written,
		// whereas xUtils writes only the named columns when any are given.
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("UPDATE \"" + getTableName(type) + "\" SET ");
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (!f.equals(id)) {
				sql.append(args.isEmpty() ? "" : ", ").append('"').append(columnName(f)).append("\"=?");
				args.add(value(entity, f));
			}
		}
		sql.append(" WHERE \"").append(columnName(id)).append("\"=?");
		args.add(idValue(entity, id));
		exec(sql.toString(), args.toArray());
	}

	public void delete(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		if (!tableExists(type)) {
			return;
		}
		Field id = idField(type);
		exec("DELETE FROM \"" + getTableName(type) + "\" WHERE \"" + columnName(id) + "\"=?",
				new Object[] { idValue(entity, id) });
	}

	public void deleteAll(List<?> entities) throws DbException {
		each(entities, this::delete);
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		if (tableExists(entityType)) {
			exec("DELETE FROM \"" + getTableName(entityType) + "\"", new Object[0]);
		}
	}

	/** null if the table does not exist yet, else the rows in table order. */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return findAll(Selector.from(entityType));
	}

	/** null if the table does not exist yet, else an ArrayList of the rows. */
	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		Class<T> type = selector.getEntityType();
		if (!tableExists(type)) {
			return null;
		}
		return query(type, selector.toString(), new String[0]);
	}

	/** null if there is no table or no row with that id. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		if (idValue == null || !tableExists(entityType)) {
			return null;
		}
		List<T> rows = query(entityType, "SELECT * FROM \"" + getTableName(entityType) + "\" WHERE \""
				+ columnName(idField(entityType)) + "\"=? LIMIT 1", new String[] { String.valueOf(idValue) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	private void insert(Object entity, String verb) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExists(type);
		Field id = idField(type);
		StringBuilder names = new StringBuilder();
		StringBuilder marks = new StringBuilder();
		List<Object> args = new ArrayList<Object>();
		for (Field f : columns(type)) {
			if (f.equals(id) && isAutoIncrement(f)) {
				continue;
			}
			names.append(args.isEmpty() ? "" : ", ").append('"').append(columnName(f)).append('"');
			marks.append(args.isEmpty() ? "?" : ", ?");
			args.add(value(entity, f));
		}
		exec(verb + "\"" + getTableName(type) + "\" (" + names + ") VALUES (" + marks + ")", args.toArray());
	}

	private void createTableIfNotExists(Class<?> type) throws DbException {
		Field id = idField(type);
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"" + getTableName(type) + "\" (");
		boolean first = true;
		for (Field f : columns(type)) {
			sql.append(first ? "" : ", ").append('"').append(columnName(f)).append("\" ").append(sqlType(f));
			if (f.equals(id)) {
				sql.append(isAutoIncrement(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			} else if (f.isAnnotationPresent(Unique.class)) {
				sql.append(" UNIQUE");
			}
			first = false;
		}
		exec(sql.append(')').toString(), new Object[0]);
	}

	private boolean tableExists(Class<?> type) throws DbException {
		try {
			Cursor c = db().rawQuery("SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
					new String[] { getTableName(type) });
			try {
				return c.moveToFirst();
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private void exec(String sql, Object[] args) throws DbException {
		try {
			db().execSQL(sql, args);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	private <T> List<T> query(Class<T> type, String sql, String[] args) throws DbException {
		ArrayList<T> result = new ArrayList<T>();
		try {
			Cursor c = db().rawQuery(sql, args);
			try {
				while (c.moveToNext()) {
					T entity = type.getDeclaredConstructor().newInstance();
					for (Field f : columns(type)) {
						int index = c.getColumnIndex(columnName(f));
						if (index >= 0) {
							read(entity, f, c, index);
						}
					}
					result.add(entity);
				}
			} finally {
				c.close();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
		return result;
	}

	/** A NULL column takes @Column(defaultValue) if there is one, else the field keeps its initial value. */
	private static void read(Object entity, Field f, Cursor c, int index) throws IllegalAccessException {
		Class<?> t = f.getType();
		Object v;
		if (c.isNull(index)) {
			Column column = f.getAnnotation(Column.class);
			if (column == null || column.defaultValue().length() == 0) {
				return;
			}
			String d = column.defaultValue();
			if (t == String.class) {
				v = d;
			} else if (t == boolean.class || t == Boolean.class) {
				v = d.length() == 1 ? "1".equals(d) : Boolean.valueOf(d);
			} else if (t == int.class || t == Integer.class) {
				v = Integer.valueOf(d);
			} else if (t == long.class || t == Long.class) {
				v = Long.valueOf(d);
			} else if (t == float.class || t == Float.class) {
				v = Float.valueOf(d);
			} else {
				v = Double.valueOf(d);
			}
		} else if (t == String.class) {
			v = c.getString(index);
		} else if (t == boolean.class || t == Boolean.class) {
			v = c.getInt(index) == 1;
		} else if (t == int.class || t == Integer.class) {
			v = c.getInt(index);
		} else if (t == long.class || t == Long.class) {
			v = c.getLong(index);
		} else if (t == float.class || t == Float.class) {
			v = c.getFloat(index);
		} else {
			v = c.getDouble(index);
		}
		f.set(entity, v);
	}

	private static Object value(Object entity, Field f) throws DbException {
		try {
			Object v = f.get(entity);
			return v instanceof Boolean ? (((Boolean) v) ? 1L : 0L) : v;
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object idValue(Object entity, Field id) throws DbException {
		Object v = value(entity, id);
		if (v == null) {
			throw new DbException("id value is null: " + entity.getClass().getName());
		}
		return v;
	}

	/**
	 * Fields of any other type, such as Date or byte[], are skipped here and never stored, whereas
	 * xUtils stores such fields through its column converters.
	 */
	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && sqlType(f) != null) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class
				|| t == Boolean.class) {
			return "INTEGER";
		}
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
			return "REAL";
		}
		return null;
	}

	private static String columnName(Field f) {
		Column column = f.getAnnotation(Column.class);
		return column != null && column.column().length() > 0 ? column.column() : f.getName();
	}

	private static Field idField(Class<?> type) throws DbException {
		Field named = null;
		for (Field f : columns(type)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
			if (named == null && (f.getName().equals("id") || f.getName().equals("_id"))) {
				named = f;
			}
		}
		if (named == null) {
			throw new DbException("no id field: " + type.getName());
		}
		return named;
	}

	private static boolean isAutoIncrement(Field f) {
		Class<?> t = f.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}
}
