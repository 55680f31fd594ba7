package cz.telrevel.bcore.Bungee.Other.Interfaces;

import cz.telrevel.bcore.Bungee.ProxyCore;

import java.util.List;

import net.md_5.bungee.api.CommandSender;

/**
 * A sub-command of /bcore. The argument bounds count the label, which is args[0].
 */
public interface ICommand extends IICommand {
    Integer getMinArgs();
    Integer getMaxArgs();
    void perform(ProxyCore plugin, CommandSender sender, String[] args);
    List<String> tabComplete(ProxyCore plugin, CommandSender sender, String[] args);
}
