// Stand-in for afinal's FinalDb (afinal is served by no registry): keeps objects in Android's
// SQLite, one table per class named after it, one column per simple field, and an integer
// primary key "id" that the database gives.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null));
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v != null && !f.getName().equals("id"))
					values.put(f.getName(), v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(table(entity.getClass()), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return findAllByWhere(clazz, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		String sql = "SELECT * FROM " + table(clazz) + (strWhere == null ? "" : " WHERE " + strWhere);
		List<T> list = new ArrayList<T>();
		try (Cursor c = db.rawQuery(sql, null)) {
			while (c.moveToNext()) {
				T item = clazz.getDeclaredConstructor().newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i))
						continue;
					if (f.getType() == int.class || f.getType() == Integer.class)
						f.set(item, c.getInt(i));
					else if (f.getType() == String.class)
						f.set(item, c.getString(i));
				}
				list.add(item);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		return list;
	}

	public void deleteAll(Class<?> clazz) {
		db.delete(table(clazz), null, null);
	}

	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : columns(clazz))
			if (!f.getName().equals("id"))
				sql.append(", ").append(f.getName());
		db.execSQL(sql.append(')').toString());
		return name;
	}

	/**
	 * Only String, int and Integer fields become columns in this stub, on both save and load.
	 * afinal also stores other simple types such as long, boolean and Date.
	 */
	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic())
				continue;
			if (t == String.class || t == int.class || t == Integer.class) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}
}
