// Stand-in for Paper's API (org.bukkit.util.Transformation); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.util;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Transformation {

    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new Quaternionf(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new Quaternionf(rightRotation);
    }

    /**
     * Unlike Paper, whose getters hand out copies, these return the stored vectors and
     * quaternions, so changing one changes this transformation.
     */
    public Vector3f getTranslation() {
        return translation;
    }

    public Quaternionf getLeftRotation() {
        return leftRotation;
    }

    public Vector3f getScale() {
        return scale;
    }

    public Quaternionf getRightRotation() {
        return rightRotation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Transformation that && translation.equals(that.translation)
                && leftRotation.equals(that.leftRotation) && scale.equals(that.scale) && rightRotation.equals(that.rightRotation);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(translation, leftRotation, scale, rightRotation);
    }
}
