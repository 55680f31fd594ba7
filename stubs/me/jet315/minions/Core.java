// Stand-in for the JetsMinions plug-in's main class: its settings, messages and minion manager.
package me.jet315.minions;

import me.jet315.minions.minions.MinionManager;

public class Core {
    private static final Core instance = new Core();
    private final Properties properties = new Properties();
    private final Messages messages = new Messages();
    private final MinionManager minionManager = new MinionManager();

    public static Core getInstance() { return instance; }

    public Properties getProperties() { return properties; }

    public Messages getMessages() { return messages; }

    public MinionManager getMinionManager() { return minionManager; }

    public static class Properties {
        /**
         * Fixed here, like the message below, where JetsMinions reads both from its configuration.
         */
        public String getPluginPrefix() { return "§8[§eMinions§8] "; }
    }

    public static class Messages {
        public String getGivenMinion() { return "§aYou received %AMOUNT%x %TYPE% minion!"; }
    }
}
