// Stand-in server (not Minecraft): what item and block displays share: transformation, interpolation,
// billboard, brightness, view range. Nothing is drawn.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.EntityType;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class StandinDisplay extends StandinEntity implements Display {

    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());
    private int interpolationDuration;
    private int interpolationDelay;
    private int teleportDuration;
    private Billboard billboard = Billboard.FIXED;
    private Brightness brightness;
    private float viewRange = 1.0F;

    protected StandinDisplay(StandinWorld world, EntityType type, Location location) {
        super(world, type, null, location);
    }

    @Override
    public Transformation getTransformation() {
        return new Transformation(transformation.getTranslation(), transformation.getLeftRotation(),
                transformation.getScale(), transformation.getRightRotation());
    }

    @Override
    public void setTransformation(Transformation transformation) {
        this.transformation = new Transformation(transformation.getTranslation(), transformation.getLeftRotation(),
                transformation.getScale(), transformation.getRightRotation());
    }

    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    @Override
    public void setInterpolationDuration(int duration) {
        interpolationDuration = duration;
    }

    public int getInterpolationDelay() {
        return interpolationDelay;
    }

    @Override
    public void setInterpolationDelay(int ticks) {
        interpolationDelay = ticks;
    }

    public int getTeleportDuration() {
        return teleportDuration;
    }

    @Override
    public void setTeleportDuration(int duration) {
        if (duration < 0 || duration > 59) {
            throw new IllegalArgumentException("duration must be between 0 and 59");
        }
        teleportDuration = duration;
    }

    public Billboard getBillboard() {
        return billboard;
    }

    @Override
    public void setBillboard(Billboard billboard) {
        this.billboard = billboard;
    }

    public Brightness getBrightness() {
        return brightness;
    }

    @Override
    public void setBrightness(Brightness brightness) {
        this.brightness = brightness;
    }

    public float getViewRange() {
        return viewRange;
    }

    @Override
    public void setViewRange(float range) {
        viewRange = range;
    }
}
