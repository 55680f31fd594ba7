package cz.telrevel.bcore.Spigot.Other;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Hook into the chat (prefix/suffix) service registered through Vault.
 */
public class Vault {

    private Chat chat;

    public void hookChat() {
        RegisteredServiceProvider<Chat> rsp = Bukkit.getServicesManager().getRegistration(Chat.class);
        if (rsp != null) chat = rsp.getProvider();
        Bukkit.getConsoleSender().sendMessage(chat != null ? " §a- Hooked into Vault chat" : " §c- Vault chat not found");
    }

    /**
     * Null until hookChat found a chat service.
     */
    public Chat getChat() { return chat; }
}
