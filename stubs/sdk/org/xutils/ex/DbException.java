/*
 * Stand-in for xUtils3's checked database exception (org.xutils.ex.DbException; xUtils3 is not
 * served).
 */
package org.xutils.ex;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
