// Stand-in for the BungeeCord proxy: its console, which holds every permission and prints what it is sent on stdout.
package net.md_5.bungee.command;

import java.util.Collection;
import java.util.Collections;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.BaseComponent;

public final class ConsoleCommandSender implements CommandSender {
    @Override public String getName() { return "CONSOLE"; }
    /**
     * Prints through BungeeCord.out, while BungeeCord's console logs the message through the
     * proxy's logger.
     */
    @Override public void sendMessage(String message) { BungeeCord.out(message); }
    @Override public void sendMessages(String... messages) { for (String message : messages) sendMessage(message); }
    @Override public void sendMessage(BaseComponent... message) { sendMessage(BaseComponent.toPlainText(message)); }
    @Override public void sendMessage(BaseComponent message) { sendMessage(message.toPlainText()); }
    @Override public Collection<String> getGroups() { return Collections.emptySet(); }
    @Override public void addGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public void removeGroups(String... groups) { throw new UnsupportedOperationException("Console may not have groups"); }
    @Override public boolean hasPermission(String permission) { return true; }
    @Override public void setPermission(String permission, boolean value) { throw new UnsupportedOperationException("Console has all permissions"); }
    @Override public Collection<String> getPermissions() { return Collections.emptySet(); }
}
