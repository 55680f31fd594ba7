// Stands in for the Bukkit API: the server's command map, keyed by lowercase label.
package org.bukkit.command;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SimpleCommandMap implements CommandMap {
    protected final Map<String, Command> knownCommands = new HashMap<>();

    /** Registers the label and aliases, each also under "prefix:". A free label is never taken from another command. */
    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        boolean registered = register(command.getLabel(), command, false, prefix);
        for (String alias : command.getAliases()) {
            register(alias, command, true, prefix);
        }
        // Unlike Bukkit, aliases that lost to another command stay in the command's list, and a
        // taken label is not renamed to prefix:label.
        command.register(this);
        return registered;
    }

    private synchronized boolean register(String label, Command command, boolean isAlias, String prefix) {
        label = label.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(prefix + ":" + label, command);
        Command known = knownCommands.get(label);
        if (known != null && (isAlias || known.getLabel().equals(label))) {
            return false;
        }
        knownCommands.put(label, command);
        return true;
    }

    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String label = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(label);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, label, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }
}
