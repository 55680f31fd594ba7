// Stand-in for LuckPerms: its API (net.luckperms.api) answered from the tables of LuckPerms' MySQL storage
// (schema permise, prefix luckperms_). Nothing here needs BungeeCord, so either host can use it.
// Settings (system properties): luckperms.url (jdbc:mysql://localhost:3306/), luckperms.user (root), luckperms.password ("").
package net.luckperms.standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.*;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.data.DataType;
import net.luckperms.api.model.data.NodeMap;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.query.QueryOptions;
import net.luckperms.api.query.QueryOptionsRegistry;

public class LuckPermsStandIn {
    private static final String NODE_COLUMNS = "(id INT AUTO_INCREMENT NOT NULL, %s VARCHAR(36) NOT NULL, permission VARCHAR(200) NOT NULL, "
            + "value BOOL NOT NULL, server VARCHAR(36) NOT NULL, world VARCHAR(64) NOT NULL, expiry BIGINT NOT NULL, "
            + "contexts VARCHAR(200) NOT NULL, PRIMARY KEY (id), KEY (%1$s)) DEFAULT CHARSET = utf8mb4";
    private static final String LIVE = " AND (expiry = 0 OR expiry > UNIX_TIMESTAMP())";

    private final String url = System.getProperty("luckperms.url", "jdbc:mysql://localhost:3306/");
    private final String user = System.getProperty("luckperms.user", "root");
    private final String password = System.getProperty("luckperms.password", "");

    /**
     * Creates the schema and tables if missing, with the group "default", as LuckPerms does on its first start.
     */
    public LuckPermsStandIn() throws SQLException {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE IF NOT EXISTS permise");
            s.execute("CREATE TABLE IF NOT EXISTS permise.luckperms_players (uuid VARCHAR(36) NOT NULL, username VARCHAR(16) NOT NULL, "
                    + "primary_group VARCHAR(36) NOT NULL, PRIMARY KEY (uuid), KEY (username)) DEFAULT CHARSET = utf8mb4");
            s.execute("CREATE TABLE IF NOT EXISTS permise.luckperms_user_permissions " + String.format(NODE_COLUMNS, "uuid"));
            s.execute("CREATE TABLE IF NOT EXISTS permise.luckperms_group_permissions " + String.format(NODE_COLUMNS, "name"));
            s.execute("CREATE TABLE IF NOT EXISTS permise.luckperms_groups (name VARCHAR(36) NOT NULL, PRIMARY KEY (name)) DEFAULT CHARSET = utf8mb4");
            s.execute("INSERT IGNORE INTO permise.luckperms_groups (name) VALUES ('default')");
        }
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(url, user, password);
    }

    private static Map<String, Boolean> query(Connection c, String sql, String arg) throws SQLException {
        Map<String, Boolean> nodes = new LinkedHashMap<>();
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            ps.setString(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) nodes.putIfAbsent(rs.getString("permission"), rs.getBoolean("value"));
            }
        }
        return nodes;
    }

    private static Map<String, Boolean> own(Connection c, UUID uuid) throws SQLException {
        // Rows count whatever their server, world and contexts columns hold, while LuckPerms
        // applies a node only where its context matches.
        Map<String, Boolean> nodes = query(c, "SELECT permission, value FROM permise.luckperms_user_permissions WHERE uuid = ?" + LIVE + " ORDER BY id", uuid.toString());
        if (nodes.keySet().stream().noneMatch(k -> k.startsWith("group."))) nodes.put("group.default", true);
        return nodes;
    }

    /**
     * Adds the nodes of every group that 'from' grants through group.<name>, recursively; the nearer node wins.
     */
    private static void inherit(Connection c, Map<String, Boolean> nodes, Map<String, Boolean> from, Set<String> seen) throws SQLException {
        for (Map.Entry<String, Boolean> e : from.entrySet()) {
            String group = e.getKey().startsWith("group.") ? e.getKey().substring(6).toLowerCase() : null;
            if (group == null || !e.getValue() || !seen.add(group)) continue;
            // Groups are visited in row order, depth first, and are not sorted by group weight as
            // LuckPerms sorts parents.
            Map<String, Boolean> groupNodes = query(c, "SELECT permission, value FROM permise.luckperms_group_permissions WHERE name = ?" + LIVE + " ORDER BY id", group);
            groupNodes.forEach(nodes::putIfAbsent);
            inherit(c, nodes, groupNodes, seen);
        }
    }

    /**
     * The user's own nodes (group.default when none is a group node): key -> value.
     */
    public Map<String, Boolean> ownNodes(UUID uuid) {
        try (Connection c = connect()) {
            return own(c, uuid);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The user's own nodes and those inherited through groups: key -> value.
     */
    public Map<String, Boolean> resolve(UUID uuid) {
        try (Connection c = connect()) {
            Map<String, Boolean> nodes = own(c, uuid);
            inherit(c, nodes, new LinkedHashMap<>(nodes), new HashSet<>());
            return nodes;
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Records a player who logs in, as LuckPerms does.
     */
    public void savePlayer(UUID uuid, String name) {
        try (Connection c = connect(); PreparedStatement ps = c.prepareStatement("INSERT INTO permise.luckperms_players (uuid, username, primary_group) "
                + "VALUES (?, ?, 'default') ON DUPLICATE KEY UPDATE username = VALUES(username)")) {
            ps.setString(1, uuid.toString());
            ps.setString(2, name.toLowerCase());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes LuckPermsProvider.get() answer with this stand-in (its register is package-private).
     */
    public void register() throws ReflectiveOperationException {
        Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
        register.setAccessible(true);
        register.invoke(null, api());
    }

    public void unregister() throws ReflectiveOperationException {
        Method unregister = LuckPermsProvider.class.getDeclaredMethod("unregister");
        unregister.setAccessible(true);
        unregister.invoke(null);
    }

    /**
     * Only getUserManager, getQueryOptionsRegistry and loadUser are answered, and QueryOptions
     * answers nothing. Every other API call throws UnsupportedOperationException, where LuckPerms
     * implements it.
     */
    private LuckPerms api() {
        QueryOptions options = proxy(QueryOptions.class, (m, a) -> unsupported(m));
        QueryOptionsRegistry registry = proxy(QueryOptionsRegistry.class, (m, a) -> options);
        UserManager users = proxy(UserManager.class, (m, a) -> m.equals("loadUser")
                ? CompletableFuture.supplyAsync(() -> user((UUID) a[0])) : unsupported(m));
        return proxy(LuckPerms.class, (m, a) -> switch (m) {
            case "getUserManager" -> users;
            case "getQueryOptionsRegistry" -> registry;
            default -> unsupported(m);
        });
    }

    private User user(UUID uuid) {
        Collection<Node> own = nodes(ownNodes(uuid));
        Collection<Node> resolved = nodes(resolve(uuid));
        return proxy(User.class, (m, a) -> switch (m) {
            case "getData" -> proxy(NodeMap.class, (m2, a2) -> m2.equals("toCollection")
                    ? (a[0] == DataType.NORMAL ? own : List.of()) : unsupported(m2));
            // The query options argument is ignored, while LuckPerms resolves inheritance within
            // the contexts of the options given.
            case "resolveInheritedNodes" -> resolved;
            default -> unsupported(m);
        });
    }

    private static Collection<Node> nodes(Map<String, Boolean> nodes) {
        List<Node> list = new ArrayList<>();
        // Each node answers only getKey and getValue, so no expiry or contexts are carried over.
        nodes.forEach((key, value) -> list.add(proxy(Node.class, (m, a) -> switch (m) {
            case "getKey" -> key;
            case "getValue" -> value;
            default -> unsupported(m);
        })));
        return list;
    }

    private static Object unsupported(String method) {
        throw new UnsupportedOperationException("LuckPerms stand-in: " + method);
    }

    /**
     * An implementation of 'type' that answers each call by method name; identity for equals and hashCode.
     */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, BiFunction<String, Object[], Object> answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> switch (m.getName()) {
            // Nodes built here compare by identity, while LuckPerms nodes are equal when their
            // key, value, expiry and contexts match.
            case "equals" -> p == a[0];
            case "hashCode" -> System.identityHashCode(p);
            case "toString" -> type.getSimpleName() + " stand-in";
            default -> answer.apply(m.getName(), a);
        });
    }
}
