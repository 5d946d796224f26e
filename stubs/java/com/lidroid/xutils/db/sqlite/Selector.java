// Stand-in for xUtils 2.x (com.lidroid.xutils), written from this project's callers.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

/** SELECT * FROM the entity's table, with an optional ORDER BY and LIMIT. */
public class Selector<T> {
	private final Class<T> entityType;
	private String orderBy;
	private int limit = -1;

	private Selector(Class<T> entityType) {
		this.entityType = entityType;
	}

	public static <T> Selector<T> from(Class<T> entityType) {
		return new Selector<T>(entityType);
	}

	public Selector<T> orderBy(String columnName, boolean desc) {
		orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
		return this;
	}

	public Selector<T> limit(int limit) {
		this.limit = limit;
		return this;
	}

	public Class<T> getEntityType() {
		return entityType;
	}

	@Override
	public String toString() {
		return "SELECT * FROM \"" + DbUtils.getTableName(entityType) + "\""
				+ (orderBy != null ? " ORDER BY " + orderBy : "") + (limit >= 0 ? " LIMIT " + limit : "");
	}
}
