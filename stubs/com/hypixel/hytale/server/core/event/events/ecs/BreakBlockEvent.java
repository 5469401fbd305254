// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.server.core.event.events.ecs;

import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import org.joml.Vector3i;

/** Fired at the actor breaking a block, before the block goes. */
public final class BreakBlockEvent extends BlockEvent {

    public BreakBlockEvent(BlockType blockType, Vector3i targetBlock) {
        super(blockType, targetBlock);
    }
}
