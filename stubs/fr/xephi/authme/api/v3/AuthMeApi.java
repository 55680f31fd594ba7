// Stand-in for AuthMe's AuthMeApi: registrations in AuthMe's table authme.authme (created if missing), logins in memory.
package fr.xephi.authme.api.v3;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;

public class AuthMeApi {
    private static AuthMeApi instance;
    private final Set<UUID> authenticated = ConcurrentHashMap.newKeySet();

    private AuthMeApi() {
        try (Connection c = connect(); Statement st = c.createStatement()) {
            st.executeUpdate("CREATE DATABASE IF NOT EXISTS authme");
            st.executeUpdate("CREATE TABLE IF NOT EXISTS authme.authme (id MEDIUMINT UNSIGNED AUTO_INCREMENT PRIMARY KEY,"
                    + " username VARCHAR(255) NOT NULL UNIQUE, realname VARCHAR(255) NOT NULL, password VARCHAR(255) NOT NULL,"
                    + " ip VARCHAR(40), lastlogin BIGINT, regdate BIGINT NOT NULL DEFAULT 0, regip VARCHAR(40),"
                    + " email VARCHAR(255), isLogged SMALLINT NOT NULL DEFAULT 0)");
        } catch (SQLException e) {
            throw new IllegalStateException("AuthMe cannot reach its database", e);
        }
    }

    /**
     * This stub builds the API, and with it the database and table, on first call; AuthMe's
     * getInstance only returns the instance the plug-in set up when it enabled.
     */
    public static synchronized AuthMeApi getInstance() {
        if (instance == null)
            instance = new AuthMeApi();
        return instance;
    }

    /** AuthMe keeps user names in lower case. */
    public boolean isRegistered(String name) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("SELECT 1 FROM authme.authme WHERE username = ?")) {
            ps.setString(1, name.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only forceLogin makes this true in the stub, while in AuthMe a player who logs in with their
     * password counts as well.
     */
    public boolean isAuthenticated(Player player) { return authenticated.contains(player.getUniqueId()); }

    /** The player logs in. */
    public void forceLogin(Player player) { authenticated.add(player.getUniqueId()); }

    /** The player logs out (or leaves). */
    public void forceLogout(Player player) { authenticated.remove(player.getUniqueId()); }

    /** The database AuthMe is set to: system properties authme.url, authme.user, authme.password; this machine's MariaDB by default. */
    private static Connection connect() throws SQLException {
        return DriverManager.getConnection(System.getProperty("authme.url", "jdbc:mysql://localhost:3306/"),
                System.getProperty("authme.user", "root"), System.getProperty("authme.password", ""));
    }
}
