// Stand-in for Paper's API (io.papermc.paper.math.BlockPosition); holds only what RelicSMP and the stand-in call. Not Paper's code.
package io.papermc.paper.math;

public interface BlockPosition extends Position {
}
