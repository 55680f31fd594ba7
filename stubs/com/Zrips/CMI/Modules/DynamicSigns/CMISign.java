// Stand-in for CMI's CMISign: a dynamic sign block and its lines.
package com.Zrips.CMI.Modules.DynamicSigns;

import org.bukkit.block.Block;

public class CMISign {
    private final Block sign;
    private final String[] lines;

    public CMISign(Block sign, String... lines) {
        this.sign = sign;
        this.lines = lines;
    }

    public Block getSign() { return sign; }

    public String getLine(int index) { return index < lines.length ? lines[index] : ""; }
}
