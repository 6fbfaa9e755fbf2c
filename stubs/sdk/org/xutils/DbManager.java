/*
 * Stand-in for xUtils3's database manager (org.xutils.DbManager; xUtils3 is not served): stores
 * @Table/@Column model objects in an SQLite database through Android's own SQLite.
 */
package org.xutils;

import org.xutils.db.Selector;
import org.xutils.ex.DbException;

public interface DbManager {

    <T> Selector<T> selector(Class<T> entityType) throws DbException;

    /** Deletes every row of the class's table. */
    void delete(Class<?> entityType) throws DbException;

    /** Inserts the object as a new row. */
    void save(Object entity) throws DbException;

    class DaoConfig {
        private String dbName = "xUtils.db";
        private int dbVersion = 1;

        /** Every call of this DbManager is one SQL statement, so each is atomic either way. */
        public DaoConfig setAllowTransaction(boolean allowTransaction) {
            return this;
        }

        public DaoConfig setDbName(String dbName) {
            this.dbName = dbName;
            return this;
        }

        public DaoConfig setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public String getDbName() {
            return dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }
    }
}
