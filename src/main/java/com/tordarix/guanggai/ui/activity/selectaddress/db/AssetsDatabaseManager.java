/*
 * Keeps one process-wide manager that opens SQLite databases from files shipped in the app's
 * assets. initManager must run before getManager returns anything. After that, getDatabase copies
 * the asset into the databases folder on first use and caches the open handle by file name, so
 * later calls reuse it.
 */
package com.tordarix.guanggai.ui.activity.selectaddress.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens databases shipped in assets/. The first open copies the asset to the app's databases
 * folder; each file is opened once and the handle is kept.
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager sInstance;

    private final Context mContext;
    private final Map<String, SQLiteDatabase> mDatabases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        // Holding the application context means an Activity passed in is not kept alive by the
        // singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * Later calls are ignored, so the first context passed decides the manager for the whole
     * process.
     */
    public static void initManager(Context context) {
        if (sInstance == null) {
            sInstance = new AssetsDatabaseManager(context);
        }
    }

    /**
     * Returns null until initManager has been called.
     */
    public static AssetsDatabaseManager getManager() {
        return sInstance;
    }

    public synchronized SQLiteDatabase getDatabase(String dbfile) {
        SQLiteDatabase db = mDatabases.get(dbfile);
        // A cached handle that has been closed is reopened, and the new handle replaces the map
        // entry.
        if (db != null && db.isOpen()) {
            return db;
        }
        File file = mContext.getDatabasePath(dbfile);
        // An existing file is opened as it is, so the asset is copied only when the file is
        // missing.
        if (!file.exists()) {
            try {
                copyAsset(dbfile, file);
            } catch (IOException e) {
                throw new IllegalStateException("无法复制数据库 " + dbfile, e);
            }
        }
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        mDatabases.put(dbfile, db);
        return db;
    }

    private void copyAsset(String name, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Writing to a .tmp file and then renaming it means an interrupted copy never leaves a
        // partial file under the real name; the next getDatabase finds no file and copies again.
        File tmp = new File(target.getPath() + ".tmp");
        try (InputStream in = mContext.getAssets().open(name);
             OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("rename failed: " + tmp);
        }
    }
}
