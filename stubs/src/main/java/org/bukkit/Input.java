// Stand-in for Paper's API (org.bukkit.Input); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit;

public interface Input {

    boolean isForward();

    boolean isBackward();

    boolean isLeft();

    boolean isRight();

    boolean isJump();

    boolean isSneak();

    boolean isSprint();
}
