/*
 * Reuses the Database connection code for a local SQLite file, with no user or password and the
 * file name as the console name. createIfNotExists makes the parent folders and an empty file.
 */
package cz.telrevel.bcore.Spigot.Main.Database;

import cz.telrevel.bcore.Spigot.Core;

import java.io.File;
import java.io.IOException;

/**
 * The local SQLite file of this server (per-server statistics).
 */
public class SqlDatabase extends Database {

    private final File file;

    public SqlDatabase(Core plugin, File file) {
        super(plugin, file.getName(), "org.sqlite.JDBC", "jdbc:sqlite:" + file.getAbsolutePath(), null, null);
        this.file = file;
    }

    public void createIfNotExists() {
        try {
            // A bare file name has no parent, so there is no folder to create.
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
