// Stand-in for Paper's API (org.bukkit.event.vehicle.VehicleEnterEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Vehicle;
import org.bukkit.event.Cancellable;

/** An entity gets into a vehicle; cancelling it keeps the entity out. */
public class VehicleEnterEvent extends VehicleEvent implements Cancellable {

    private boolean cancelled;
    private final Entity entered;

    public VehicleEnterEvent(Vehicle vehicle, Entity entered) {
        super(vehicle);
        this.entered = entered;
    }

    public Entity getEntered() {
        return entered;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
