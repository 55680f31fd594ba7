/*
 * Wraps one JDBC connection to a MySQL database for the proxy side. connect() builds the URL from
 * the stored host, port and database name and opens the connection, and disconnect() closes it.
 * update() runs statements that return no rows. query() hands back a ResultSet that the caller
 * later passes to close(). All methods share the single con field, which stays null until
 * connect() succeeds, and outcomes are reported to the proxy console rather than thrown.
 */
package cz.telrevel.bcore.Bungee.Other.SQL;

import cz.telrevel.bcore.Bungee.ProxyCore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class Database {

    // Columns core.DataPlayer lacks in its CREATE that both halves read and write.
    public static final String DATA_PLAYER_COLUMNS = "ALTER TABLE core.DataPlayer ADD COLUMN IF NOT EXISTS notifyE TINYINT DEFAULT(1), ADD COLUMN IF NOT EXISTS notifyCHA TINYINT DEFAULT(1), ADD COLUMN IF NOT EXISTS pingCHA TINYINT DEFAULT(1), ADD COLUMN IF NOT EXISTS pingCHP TINYINT DEFAULT(1);";


    private final ProxyCore plugin;
    private final String db;
    private final String host;
    private final String user;
    private final String pass;
    private final Integer port;

    private Connection con;

    /**
     * Falls back to port 3306, MySQL's default.
     */
    public Database(ProxyCore plugin, String db, String host, String user, String pass) {
        this(plugin, db, host, user, pass, 3306);
    }

    public Database(ProxyCore plugin, String db, String host, String user, String pass, Integer port) {
        this.plugin = plugin;
        this.db = db;
        this.host = host;
        this.user = user;
        this.pass = pass;
        this.port = port;
    }

    /**
     * Returns true only when an open connection closed without error; not being connected and a
     * failing close both give false.
     */
    public Boolean disconnect() {
        if (isConnected()) {
            try {
                con.close();
                plugin.getProxy().getConsole().sendMessage("§c" + " - Disconnecting database " + this.host + "... §eSuccessful!");
                return true;
            } catch (SQLException e) {
                plugin.getProxy().getConsole().sendMessage("§c" + " - Cannot disconnect from " + this.host + "! Error: " + e.getMessage());
            }
        } else {
            System.out.println(" §c- Database " + this.host + " is not connected.");
        }
        return false;
    }

    public Boolean connect() {
        try {
            // Loading the driver class by name makes a missing MySQL driver fail here, and the
            // catch below turns that into a false return.
            Class.forName("com.mysql.jdbc.Driver");
            String CONNECTION = "jdbc:mysql://" + host + ":" + port + "/" + db + "?autoReconnect=true&useSSL=false&useUnicode=true&characterEncoding=utf-8";
            this.con = DriverManager.getConnection(CONNECTION, user, pass);
            if (isConnected()) {
                plugin.getProxy().getConsole().sendMessage("§a" + " - Connecting database " + this.host + "... §eSuccessful!");
                return true;
            } else {
                plugin.getProxy().getConsole().sendMessage("§c" + " - Cannot connect to " + this.host + "! Error: Unknown..");
            }
        } catch (Exception e) {
            plugin.getProxy().getConsole().sendMessage("§c" + " - Cannot connect to " + this.host + "! Error: " + e.getMessage());
        }
        return false;
    }

    /**
     * A null connection, a closed one, and one whose isClosed() throws all count as not connected.
     */
    public boolean isConnected() {
        boolean is;
        if (con == null) {
            is = false;
        } else {
            try {
                is = !con.isClosed();
            } catch (SQLException e) {
                is = false;
            }
        }
        return is;
    }

    public Connection getConnection() {
        return con;
    }

    /**
     * Either argument may be null. Closing a result set from query() also closes its statement
     * through closeOnCompletion, so passing only the result set is enough there.
     */
    public void close(PreparedStatement st, ResultSet rs) {
        try {
            if (st != null) st.close();
            if (rs != null) rs.close();
        } catch (Exception e) {
            plugin.getLogger().info(" ");
            plugin.getProxy().getConsole().sendMessage("§c" + " - Database failed. Error: " + e.getMessage());
        }
    }

    /**
     * Skips the statement silently when not connected; failures are logged with the query text
     * rather than thrown.
     */
    public void update(String query) {
        if (isConnected()) {
            try (Statement stmt = con.createStatement()) {
                stmt.executeUpdate(query);
            } catch (Exception e) {
                plugin.getLogger().info(" ");
                plugin.getProxy().getConsole().sendMessage("§c" + " - Query failed! §4" + query);
                plugin.getProxy().getConsole().sendMessage("§c" + " - Error: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null on any failure, so callers must check. The statement stays open because the
     * returned ResultSet depends on it, and closes with it.
     */
    public ResultSet query(String query) {
        // There is no isConnected() check here: a null con makes createStatement throw
        // NullPointerException, which the catch turns into a null return.
        ResultSet resultSet = null;
        try {
            Statement stmt = con.createStatement();
            stmt.closeOnCompletion();
            stmt.executeQuery(query);
            resultSet = stmt.getResultSet();
        } catch (Exception e) {
            plugin.getLogger().info(" ");
            plugin.getProxy().getConsole().sendMessage("§c" + " - Query failed! §4" + query);
            plugin.getProxy().getConsole().sendMessage("§c" + " - Error: " + e.getMessage());
        }
        return resultSet;
    }
}
