// Stand-in for Paper's API (org.bukkit.event.vehicle.VehicleEvent); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

/** An event about a vehicle. */
public abstract class VehicleEvent extends Event {

    public VehicleEvent(Vehicle vehicle) {
    }
}
