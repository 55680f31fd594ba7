// Stand-in for JDA 3's Event: the base of everything a bot receives.
package net.dv8tion.jda.core.events;

public abstract class Event {
}
