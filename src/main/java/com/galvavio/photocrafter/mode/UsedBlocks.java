/*
 * Counts how many times each Block is added, starting at 1 on the first put. Block has no equals
 * or hashCode, so counts are kept per instance.
 */
package com.galvavio.photocrafter.mode;

import com.talderex.photocrafter.Model.Block;

import java.util.HashMap;

public class UsedBlocks {

    private HashMap<Block, Integer> usedBlocksMap;
    public UsedBlocks() {
        this.usedBlocksMap = new HashMap<>();
    }

    public HashMap<Block, Integer> getUsedBlocksMap()
    {
        return this.usedBlocksMap;
    }

    public void put(Block block)
    {
        Integer numberInMap = this.usedBlocksMap.get(block);
        if(numberInMap != null) {
            this.usedBlocksMap.put(block, numberInMap + 1);
        } else {
            this.usedBlocksMap.put(block, 1);
        }
    }
}
