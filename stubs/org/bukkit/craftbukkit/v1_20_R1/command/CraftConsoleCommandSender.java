// Stands in for the Spigot server: the console; its messages go to the server log.
package org.bukkit.craftbukkit.v1_20_R1.command;

import java.util.logging.Logger;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.command.ConsoleCommandSender;

public class CraftConsoleCommandSender implements ConsoleCommandSender {
    private final Logger logger;

    public CraftConsoleCommandSender(Logger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public void sendMessage(String message) {
        logger.info(message);
    }

    @Override
    public boolean hasPermission(String name) {
        // Every permission is granted here; Spigot's console is an operator but still fails
        // permissions whose default is false.
        return true;
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                CraftConsoleCommandSender.this.sendMessage(component.toLegacyText());
            }
        };
    }
}
