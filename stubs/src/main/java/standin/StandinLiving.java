// Stand-in server (not Minecraft): a living entity: attributes, health and absorption, potion effects
// (with vanilla's upgrade rules), damage with its events, death, knockback.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.damage.DamageSource;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPotionEffectEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class StandinLiving extends StandinEntity implements LivingEntity {

    /** The damage source the events carry; RelicSMP reads none of it. */
    static final DamageSource SOURCE = new DamageSource() {
    };
    private static final int INFINITE = -1;

    private final Map<Attribute, StandinAttribute> attributes = new LinkedHashMap<>();
    private final Map<PotionEffectType, Effect> effects = new LinkedHashMap<>();
    private double health;
    private double absorption;
    private boolean gliding;
    private boolean swimming;

    public StandinLiving(StandinWorld world, EntityType type, String name, Location location) {
        this(world, type, name, location, UUID.randomUUID());
    }

    protected StandinLiving(StandinWorld world, EntityType type, String name, Location location, UUID id) {
        super(world, type, name, location, id);
        attributes.put(Attribute.MAX_HEALTH, new StandinAttribute(Attribute.MAX_HEALTH, type == EntityType.COW ? 10 : 20));
        List<Attribute> kinds = type == EntityType.PLAYER
                ? List.of(Attribute.WATER_MOVEMENT_EFFICIENCY, Attribute.BLOCK_BREAK_SPEED, Attribute.ENTITY_INTERACTION_RANGE,
                        Attribute.SUBMERGED_MINING_SPEED)
                : List.of(Attribute.WATER_MOVEMENT_EFFICIENCY);
        for (Attribute kind : kinds) {
            attributes.put(kind, new StandinAttribute(kind));
        }
        health = maxHealth();
    }

    private double maxHealth() {
        return attributes.get(Attribute.MAX_HEALTH).getValue();
    }

    /** Burning hurts every 20 fire ticks, as in vanilla; effects count down and expire. */
    @Override
    void tick() {
        if (fireTicks > 0 && fireTicks % 20 == 0 && !isInLava()) {
            damage(1.0, null, DamageCause.FIRE_TICK);
        }
        if (removed) {
            return;
        }
        super.tick();
        effects.values().removeIf(effect -> !effect.countDown());
        health = Math.min(health, maxHealth());
    }

    /**
     * Deals damage as the server does: EntityDamageByEntityEvent when there is a damager, else
     * EntityDamageEvent; the final damage goes to absorption, then health; at 0 health the entity
     * dies. Returns the damage dealt, or -1 when the entity took none (cancelled, immune, dead).
     */
    public double damage(double amount, Entity damager, DamageCause cause) {
        if (!isValid() || isInvulnerable() && cause != DamageCause.VOID || immune(cause)) {
            return -1;
        }
        EntityDamageEvent event = damager != null
                ? new EntityDamageByEntityEvent(damager, this, cause, SOURCE, amount)
                : new EntityDamageEvent(this, cause, SOURCE, amount);
        double shield = absorption;
        callEvent(event);
        if (event.isCancelled()) {
            return -1;
        }
        // As in Paper, the part absorbed is reckoned from the absorption before the event.
        double dealt = Math.max(0, event.getFinalDamage());
        double absorbed = Math.min(shield, dealt);
        absorption = Math.max(0, absorption - absorbed);
        health = Math.max(0, getHealth() - (dealt - absorbed));
        if (health <= 0) {
            die();
        }
        return dealt;
    }

    /** Fire resistance keeps out fire damage before any event, as in vanilla. */
    boolean immune(DamageCause cause) {
        return hasPotionEffect(PotionEffectType.FIRE_RESISTANCE) && (cause == DamageCause.FIRE
                || cause == DamageCause.FIRE_TICK || cause == DamageCause.LAVA || cause == DamageCause.HOT_FLOOR);
    }

    /** The death event, the drops fall, then afterDeath; a cancelled death leaves the entity at full health. */
    void die() {
        EntityDeathEvent event = deathEvent();
        callEvent(event);
        if (event.isCancelled()) {
            health = maxHealth();
            return;
        }
        drop(event.getDrops());
        afterDeath(event);
    }

    EntityDeathEvent deathEvent() {
        return new EntityDeathEvent(this, SOURCE, new ArrayList<>(), 0);
    }

    /** A mob is gone once dead. */
    void afterDeath(EntityDeathEvent event) {
        remove();
    }

    void drop(List<ItemStack> items) {
        for (ItemStack item : items) {
            if (item != null && !item.isEmpty()) {
                world.dropItemNaturally(getLocation(), item);
            }
        }
    }

    /** Back to full health without absorption, effects, fire, fall distance or velocity. */
    void revive() {
        health = maxHealth();
        absorption = 0;
        effects.clear();
        fireTicks = 0;
        setFallDistance(0);
        setVelocity(new Vector());
    }

    /** Adds the push to the velocity (a player's goes through PlayerVelocityEvent). */
    public void knockback(Vector push) {
        setVelocity(getVelocity().add(push));
    }

    @Override
    public void damage(double amount, Entity source) {
        damage(amount, source, source == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK);
    }

    @Override
    public double getHealth() {
        return Math.min(health, maxHealth());
    }

    /** Like Paper: 0 to the max health, and 0 kills. */
    @Override
    public void setHealth(double health) {
        if (!(health >= 0 && health <= maxHealth())) {
            throw new IllegalArgumentException("Health value (" + health + ") must be between 0 and " + maxHealth());
        }
        this.health = health;
        if (health == 0 && isValid()) {
            die();
        }
    }

    @Override
    public double getAbsorptionAmount() {
        return absorption;
    }

    @Override
    public void setAbsorptionAmount(double amount) {
        if (!(amount >= 0 && Double.isFinite(amount))) {
            throw new IllegalArgumentException("amount must be >= 0 and finite: " + amount);
        }
        absorption = amount;
    }

    @Override
    public boolean isDead() {
        return removed || health <= 0;
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    /** Every attribute of this entity, for the console's status. */
    public Collection<StandinAttribute> attributes() {
        return attributes.values();
    }

    double eyeHeight() {
        return getHeight() * 0.85;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, eyeHeight(), 0);
    }

    /**
     * Fires EntityPotionEffectEvent (cause PLUGIN) and, unless cancelled, adds the effect or
     * upgrades the one there by vanilla's rules (a stronger effect replaces it, keeping a longer
     * weaker one hidden beneath; the same level extends it); false when nothing changed.
     */
    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        Effect current = effects.get(effect.getType());
        PotionEffect old = current == null ? null : current.effect;
        boolean override = current != null && new Effect(old, null).update(effect);
        EntityPotionEffectEvent event = new EntityPotionEffectEvent(this, old, effect, EntityPotionEffectEvent.Cause.PLUGIN,
                old == null ? EntityPotionEffectEvent.Action.ADDED : EntityPotionEffectEvent.Action.CHANGED, override);
        callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        if (current == null) {
            effects.put(effect.getType(), new Effect(effect, null));
            return true;
        }
        return override && current.update(effect);
    }

    /** Paper ignores force now that effects upgrade by level and duration. */
    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        return addPotionEffect(effect);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        Effect effect = effects.get(type);
        return effect == null ? null : effect.effect;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        List<PotionEffect> active = new ArrayList<>();
        for (Effect effect : effects.values()) {
            active.add(effect.effect);
        }
        return active;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public boolean isSwimming() {
        return swimming;
    }

    @Override
    public void setSwimming(boolean swimming) {
        this.swimming = swimming;
    }

    /** An active effect with the weaker, longer one it hides (vanilla's hidden effect). */
    private static final class Effect {

        private PotionEffect effect;
        private Effect hidden;

        Effect(PotionEffect effect, Effect hidden) {
            this.effect = effect;
            this.hidden = hidden;
        }

        private static boolean shorter(PotionEffect a, PotionEffect b) {
            return a.getDuration() != INFINITE && (a.getDuration() < b.getDuration() || b.getDuration() == INFINITE);
        }

        /** Vanilla's update by another effect of the type; true when this one changed. */
        boolean update(PotionEffect other) {
            boolean changed = false;
            int amplifier = effect.getAmplifier();
            int duration = effect.getDuration();
            if (other.getAmplifier() > amplifier) {
                if (shorter(other, effect)) {
                    hidden = new Effect(effect, hidden);
                }
                amplifier = other.getAmplifier();
                duration = other.getDuration();
                changed = true;
            } else if (shorter(effect, other)) {
                if (other.getAmplifier() == amplifier) {
                    duration = other.getDuration();
                    changed = true;
                } else if (hidden == null) {
                    hidden = new Effect(other, null);
                } else {
                    hidden.update(other);
                }
            }
            boolean ambient = effect.isAmbient();
            if (!other.isAmbient() && ambient || changed) {
                ambient = other.isAmbient();
                changed = true;
            }
            changed |= other.hasParticles() != effect.hasParticles() || other.hasIcon() != effect.hasIcon();
            effect = new PotionEffect(effect.getType(), duration, amplifier, ambient, other.hasParticles(), other.hasIcon());
            return changed;
        }

        /** One tick off this and the hidden effects; the hidden one takes over at 0. False once expired. */
        boolean countDown() {
            int duration = effect.getDuration();
            if (duration == INFINITE) {
                return true;
            }
            if (duration <= 0) {
                return false;
            }
            for (Effect below = hidden; below != null; below = below.hidden) {
                if (below.effect.getDuration() > 0) {
                    below.effect = below.effect.withDuration(below.effect.getDuration() - 1);
                }
            }
            effect = effect.withDuration(duration - 1);
            if (duration == 1 && hidden != null) {
                effect = hidden.effect;
                hidden = hidden.hidden;
            }
            return effect.getDuration() > 0 || effect.getDuration() == INFINITE;
        }
    }
}
