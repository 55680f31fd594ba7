// Stand-in for the DiscordBotAPI's ThreadHandle: a bot's thread handle; the in-memory service needs no thread.
package com.tjplaysnow.discord.object;

public class ThreadHandle {
}
