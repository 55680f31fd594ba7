package cz.telrevel.bcore.Spigot.Main.Database;

import cz.telrevel.bcore.Spigot.Core;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Holds one JDBC connection to a MySQL database. Shared by async tasks, so statements run one at a
 * time.
 */
public class Database {

    private final Core plugin;
    private final String name;
    private final String driver;
    private final String url;
    private final String user;
    private final String pass;

    private Connection con;

    public Database(Core plugin, String db, String host, String user, String pass) {
        // The config has no port key, so the standard MySQL port is used.
        this(plugin, host, "com.mysql.jdbc.Driver", "jdbc:mysql://" + host + ":3306/" + db + "?autoReconnect=true&useSSL=false&useUnicode=true&characterEncoding=utf-8", user, pass);
    }

    /**
     * name is only shown in the console messages.
     */
    protected Database(Core plugin, String name, String driver, String url, String user, String pass) {
        this.plugin = plugin;
        this.name = name;
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.pass = pass;
    }

    public boolean connect() {
        try {
            Class.forName(driver);
            con = DriverManager.getConnection(url, user, pass);
            if (isConnected()) {
                plugin.getServer().getConsoleSender().sendMessage(" §a- Connecting database " + name + "... §eSuccessful!");
                return true;
            }
            plugin.getServer().getConsoleSender().sendMessage(" §c- Cannot connect to " + name + "! Error: Unknown..");
        } catch (Exception e) {
            plugin.getServer().getConsoleSender().sendMessage(" §c- Cannot connect to " + name + "! Error: " + e.getMessage());
        }
        return false;
    }

    public void disconnect() {
        if (!isConnected()) return;
        try {
            con.close();
            plugin.getServer().getConsoleSender().sendMessage(" §c- Disconnecting database " + name + "... §eSuccessful!");
        } catch (SQLException e) {
            plugin.getServer().getConsoleSender().sendMessage(" §c- Cannot disconnect from " + name + "! Error: " + e.getMessage());
        }
    }

    /**
     * A null connection, or one whose isClosed() throws, counts as not connected.
     */
    public boolean isConnected() {
        try {
            return con != null && !con.isClosed();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Each ? in the query takes the next param. Failures are logged with the query text and never
     * thrown to the caller.
     */
    public synchronized void update(String query, Object... params) {
        if (!isConnected()) return;
        try (PreparedStatement stmt = prepare(query, params)) {
            stmt.executeUpdate();
        } catch (Exception e) {
            fail(query, e);
        }
    }

    /**
     * Returns null on any failure and for statements that give no rows. Closing the ResultSet
     * closes its statement.
     */
    public synchronized ResultSet query(String query, Object... params) {
        try {
            PreparedStatement stmt = prepare(query, params);
            if (!stmt.execute()) {
                stmt.close();
                return null;
            }
            stmt.closeOnCompletion();
            return stmt.getResultSet();
        } catch (Exception e) {
            fail(query, e);
            return null;
        }
    }

    private PreparedStatement prepare(String query, Object... params) throws SQLException {
        PreparedStatement stmt = con.prepareStatement(query);
        for (int i = 0; i < params.length; i++) stmt.setObject(i + 1, params[i]);
        return stmt;
    }

    private void fail(String query, Exception e) {
        plugin.getServer().getConsoleSender().sendMessage(" §c- Query failed! §4" + query);
        plugin.getServer().getConsoleSender().sendMessage(" §c- Error: " + e.getMessage());
    }
}
