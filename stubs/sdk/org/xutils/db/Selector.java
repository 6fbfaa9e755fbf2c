/*
 * Stand-in for xUtils3's query builder (org.xutils.db.Selector; xUtils3 is not served): reads the
 * rows of one model class, at most `limit` of them, in insertion order.
 */
package org.xutils.db;

import org.xutils.ex.DbException;

import java.util.List;

public class Selector<T> {
    private final SqliteDbManager db;
    private final Class<T> entityType;
    private int limit;

    Selector(SqliteDbManager db, Class<T> entityType) {
        this.db = db;
        this.entityType = entityType;
    }

    public Selector<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public List<T> findAll() throws DbException {
        return db.findAll(entityType, limit);
    }
}
