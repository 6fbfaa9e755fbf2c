/*
 * Stand-in for xUtils3's entry class org.xutils.x (xUtils3 is not served): a small working
 * replacement, written from this app's calls. It hands out the view injector, the image loader,
 * the HTTP client and the SQLite-backed DbManager.
 */
package org.xutils;

import android.content.Context;

import org.xutils.db.SqliteDbManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class x {

    /** Worker threads for HTTP and image loads; daemons, so they never keep a process alive. */
    public static final ExecutorService WORKERS = Executors.newFixedThreadPool(3, new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xutils-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private static final ViewInjector VIEW = new ViewInjector();
    private static final ImageManager IMAGE = new ImageManager();
    private static final HttpManager HTTP = new HttpManager();
    private static final HashMap<String, DbManager> DBS = new HashMap<String, DbManager>();

    private x() {
    }

    public static ViewInjector view() {
        return VIEW;
    }

    public static ImageManager image() {
        return IMAGE;
    }

    public static HttpManager http() {
        return HTTP;
    }

    /** One DbManager per database name, over the SQLite file of that name. */
    public static synchronized DbManager getDb(DbManager.DaoConfig config) {
        DbManager db = DBS.get(config.getDbName());
        if (db == null) {
            db = new SqliteDbManager(app(), config);
            DBS.put(config.getDbName(), db);
        }
        return db;
    }

    /** The running application; the real library is handed it by an init call this app never makes. */
    static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no application", e);
        }
    }
}
