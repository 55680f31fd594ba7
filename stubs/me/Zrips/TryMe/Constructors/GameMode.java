// Stand-in for TryMe's GameMode: the quiz game modes statistics are kept for.
package me.Zrips.TryMe.Constructors;

public enum GameMode {
    DMODE, FMODE, HMODE, MMODE, QMODE
}
