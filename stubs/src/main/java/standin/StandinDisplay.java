// Stand-in server (not Minecraft): what item and block displays share: transformation, interpolation,
// billboard, brightness. Nothing is drawn.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Setters only store their values; unlike Paper, no interpolation or teleport smoothing runs over
 * ticks and nothing is sent to clients.
 */
public abstract class StandinDisplay extends StandinEntity implements Display {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;
    private int teleportDuration;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;

    protected StandinDisplay(StandinWorld world, EntityType type, Location location) {
        super(world, type, null, location);
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = new Transformation(transformation.getTranslation(), transformation.getLeftRotation(),
                transformation.getScale(), transformation.getRightRotation());
    }

    @Override
    public void setInterpolationDuration(int duration) {
        interpolationDuration = duration;
    }

    @Override
    public void setTeleportDuration(int duration) {
        if (duration < 0 || duration > 59) {
            throw new IllegalArgumentException("duration must be between 0 and 59");
        }
        teleportDuration = duration;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }
}
