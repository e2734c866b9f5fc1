// Stand-in for Bukkit's BlockState: a block's state, as read.
package org.bukkit.block;

public class BlockState {
}
