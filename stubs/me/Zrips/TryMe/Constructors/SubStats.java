// Stand-in for TryMe's SubStats: one player's statistics in one game mode.
package me.Zrips.TryMe.Constructors;

import java.util.concurrent.atomic.AtomicInteger;

public class SubStats {
    private final AtomicInteger answers = new AtomicInteger();

    public int getAnswers() { return answers.get(); }

    public void addAnswer() { answers.incrementAndGet(); }
}
