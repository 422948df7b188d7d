/*
 * Draws particle effects out of colored dust points laid along circles, spirals, arcs and lines,
 * with nearly every point going through the private dust helper or the public ring helper. Each
 * animated effect starts a Bukkit repeating task that keeps its own frame or age counter and
 * recomputes point positions on every run. That task cancels itself once the counter reaches its
 * limit, or its world is gone, or its player goes offline (four of them also stop on death). The
 * field and portal renderers turn a caller-supplied tick into a rotation phase, so drawing them
 * once per tick makes them spin.
 */
package left.relicsmp.ability;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Reusable particle motifs for abilities.
 *
 * <p>The {@code renderX} methods draw a single frame when called, while methods
 * named like {@code expandingSigil} or {@code vortex} schedule a short
 * visual-only animation. Neither family alters game state.</p>
 */
public final class AbilityVfx {
    /**
     * Colors come in base and accent pairs; effects take both and alternate or highlight with the
     * accent, while lightningBeam and the render methods use fixed pairs from here.
     */
    public static final Color LIGHT_GREEN = Color.fromRGB(105, 255, 145);
    public static final Color LIGHT_GREEN_ACCENT = Color.fromRGB(224, 255, 232);
    public static final Color BLACK = Color.fromRGB(47, 51, 57);
    public static final Color BLACK_ACCENT = Color.fromRGB(198, 204, 211);
    public static final Color PURPLE = Color.fromRGB(132, 62, 210);
    public static final Color PURPLE_ACCENT = Color.fromRGB(232, 156, 255);
    public static final Color RED = Color.fromRGB(196, 28, 52);
    public static final Color RED_ACCENT = Color.fromRGB(255, 112, 126);
    public static final Color YELLOW = Color.fromRGB(255, 216, 45);
    public static final Color YELLOW_ACCENT = Color.fromRGB(255, 252, 176);
    public static final Color ORANGE = Color.fromRGB(255, 103, 16);
    public static final Color ORANGE_ACCENT = Color.fromRGB(255, 221, 72);
    public static final Color BLUE = Color.fromRGB(45, 145, 255);
    public static final Color BLUE_ACCENT = Color.fromRGB(164, 235, 255);
    public static final Color WHITE = Color.fromRGB(225, 248, 255);
    public static final Color WHITE_ACCENT = Color.fromRGB(88, 206, 255);
    public static final Color PINK = Color.fromRGB(255, 82, 181);
    public static final Color PINK_ACCENT = Color.fromRGB(255, 205, 237);
    public static final Color GOLD = Color.fromRGB(255, 183, 24);
    public static final Color GOLD_ACCENT = Color.fromRGB(255, 244, 132);
    public static final Color SOLAR = Color.fromRGB(255, 64, 188);
    public static final Color SOLAR_ACCENT = Color.fromRGB(255, 218, 74);
    public static final Color WATER = Color.fromRGB(34, 202, 234);
    public static final Color WATER_ACCENT = Color.fromRGB(190, 247, 255);
    private AbilityVfx() {}
    /**
     * The sigil grows outward over frames runs, one every 2 ticks starting at once; with frames of
     * 0 or less the first run cancels without drawing.
     */
    public static void expandingSigil(JavaPlugin plugin, Location location, Color color, Color accent, double radius, int frames) {
        // The center is copied once, so later changes to the caller's Location do not move the
        // animation.
        Location center = location.clone();
        new BukkitRunnable() {
            private int frame;
            @Override public void run() {
                if (frame >= frames || center.getWorld() == null) { cancel(); return; }
                // Progress runs from 1/frames up to 1, so the first frame is already partly grown;
                // radius 3 over 6 frames gives rings of 0.5, 1.0 … 3.0.
                double p = (frame + 1.0) / frames;
                // The 0.25 floor keeps a tiny radius from collapsing the 14-point ring into one
                // spot.
                double r = Math.max(0.25, radius * p);
                ring(center, r, 0.12, 14, frame * 0.22, frame % 2 == 0 ? color : accent, 0.85F);
                // Spokes are added only on the final, full-size frame.
                if (frame == frames - 1) spokes(center, r, 6, color);
                frame++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    /**
     * Duration is in ticks: age rises by 2 per run to match the 2-tick period, so duration 20
     * draws 10 frames.
     */
    public static void helix(JavaPlugin plugin, Player player, Color first, Color second, int duration, double radius, double height) {
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                if (age >= duration || !player.isOnline() || player.isDead()) { cancel(); return; }
                Location base = player.getLocation().clone();
                double angleOffset = age * 0.32;
                // Seven points per strand climb from 0.15 to 0.15 + height, each turned 0.72 rad
                // further; the second strand sits opposite (+PI) with its colors swapped.
                for (int i = 0; i < 7; i++) {
                    double y = 0.15 + height * i / 6.0;
                    double a = angleOffset + i * 0.72;
                    dust(base.clone().add(Math.cos(a) * radius, y, Math.sin(a) * radius), i % 2 == 0 ? first : second, 0.8F);
                    dust(base.clone().add(Math.cos(a + Math.PI) * radius, y, Math.sin(a + Math.PI) * radius), i % 2 == 0 ? second : first, 0.7F);
                }
                age += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    /**
     * Two rings move toward each other around the player, one every 3 ticks, with age rising by 3
     * to stay in ticks.
     */
    public static void convergingRings(JavaPlugin plugin, Player player, Color first, Color second, int duration) {
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                if (age >= duration || !player.isOnline() || player.isDead()) { cancel(); return; }
                // The age check above runs first, so a duration of 0 cancels before this division.
                double p = age / (double) duration;
                // Radius shrinks from 2.4 toward 0.55; since age stays below duration the end
                // value is never quite reached.
                double radius = 2.4 - p * 1.85;
                Location origin = player.getLocation();
                // The outer ring rises from 0.25 toward 1.7 while the inner one, three quarters as
                // wide and turning the other way, sinks from 1.85 toward 0.75.
                ring(origin, radius, 0.25 + p * 1.45, 12, age * 0.18, first, 0.9F);
                ring(origin, radius * 0.75, 1.85 - p * 1.1, 10, -age * 0.22, second, 0.7F);
                age += 3;
            }
        }.runTaskTimer(plugin, 0L, 3L);
    }
    public static void personalShield(JavaPlugin plugin, Player player, Color first, Color second, int duration, double radius) {
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                if (age >= duration || !player.isOnline() || player.isDead()) { cancel(); return; }
                // 1.05 above the feet puts the sphere's middle near the player's torso.
                Location center = player.getLocation().add(0.0, 1.05, 0.0);
                double rotation = age * 0.19;
                for (int i = 0; i < 18; i++) {
                    // Heights are spread evenly from 0.944 down to -0.944 (for 18 points), and
                    // sqrt(1 - y²) gives the ring radius at that height, so every point lands on a
                    // unit sphere before scaling by radius.
                    double y = 1.0 - 2.0 * (i + 0.5) / 18.0;
                    double ringRadius = Math.sqrt(Math.max(0.0, 1.0 - y * y));
                    // Stepping each point 2.399963 rad around spreads the 18 points over the
                    // sphere rather than lining them up; adding rotation spins the whole set.
                    double angle = i * 2.399963 + rotation;
                    Location point = center.clone().add(Math.cos(angle) * ringRadius * radius, y * radius, Math.sin(angle) * ringRadius * radius);
                    // Points 0, 5, 10 and 15 are drawn larger in the accent color.
                    dust(point, i % 5 == 0 ? second : first, i % 5 == 0 ? 1.0F : 0.65F);
                }
                age += 4;
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }
    public static void frontalShield(JavaPlugin plugin, Player player, Color first, Color second, int duration, double distance) {
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                if (age >= duration || !player.isOnline() || player.isDead()) { cancel(); return; }
                // The sideways axis is taken from forward before forward.multiply below, because
                // multiply changes the vector in place.
                Vector forward = horizontalDirection(player);
                Vector side = new Vector(-forward.getZ(), 0.0, forward.getX());
                // The oval is centered distance blocks ahead in the horizontal look direction and
                // 1.15 up, so pitch never tilts it.
                Location center = player.getLocation().add(forward.multiply(distance)).add(0.0, 1.15, 0.0);
                double phase = age * 0.12;
                for (int i = 0; i < 16; i++) {
                    double angle = 2.0 * Math.PI * i / 16.0 + phase;
                    // Horizontal half-width 1.15 and vertical half-height 1.25 make an upright
                    // oval across the player's view.
                    double x = Math.cos(angle) * 1.15;
                    double y = Math.sin(angle) * 1.25;
                    dust(center.clone().add(side.clone().multiply(x)).add(0.0, y, 0.0), i % 4 == 0 ? second : first, 0.9F);
                }
                dust(center, second, 1.15F);
                age += 3;
            }
        }.runTaskTimer(plugin, 0L, 3L);
    }
    public static void slashFan(JavaPlugin plugin, Player player, Color first, Color second) {
        // The origin and axes are fixed at the call, so all three slashes stay where the player
        // was looking even if they turn or move.
        Location origin = player.getEyeLocation().add(player.getEyeLocation().getDirection().normalize().multiply(1.0));
        Vector forward = player.getEyeLocation().getDirection().normalize();
        Vector right = new Vector(-forward.getZ(), 0.0, forward.getX());
        // Looking straight up or down leaves no horizontal perpendicular, so the world X axis is
        // used instead.
        if (right.lengthSquared() < 0.001) right = new Vector(1, 0, 0);
        right.normalize();
        Vector side = right;
        new BukkitRunnable() {
            private int slash;
            @Override public void run() {
                if (slash >= 3 || !player.isOnline()) { cancel(); return; }
                // Tilt of this slash: the arc is rotated by scaling the vertical offset with t.
                double verticalOffset = (slash - 1) * 0.40;
                // Thirteen points run t from -1 to 1 in steps of 1/6.
                for (int i = 0; i < 13; i++) {
                    double t = -1.0 + i / 6.0;
                    // The arc lifts the middle by 0.55 and leaves the ends at 0; for the first
                    // slash t = -1 sits at 0.2 and t = 1 at -0.6.
                    double arc = (1.0 - t * t) * 0.55;
                    Location location = origin.clone()
                            .add(side.clone().multiply(t * 1.55))
                            .add(forward.clone().multiply(0.45 - Math.abs(t) * 0.18))
                            .add(0.0, t * verticalOffset + arc - 0.20, 0.0);
                    dust(location, i % 4 == 0 ? second : first, i % 4 == 0 ? 1.0F : 0.7F);
                }
                slash++;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    public static void wings(JavaPlugin plugin, Player player, Color first, Color second) {
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                // Sixteen ticks at age += 2 gives 8 frames, after which the wings stop on their
                // own.
                if (age >= 16 || !player.isOnline()) { cancel(); return; }
                Vector forward = horizontalDirection(player);
                Vector side = new Vector(-forward.getZ(), 0.0, forward.getX());
                // Side is computed before this line because subtract uses forward.multiply, which
                // scales forward itself.
                Location center = player.getLocation().subtract(forward.multiply(0.25)).add(0.0, 1.2, 0.0);
                // Wings open from a span of 0.60 to about 1.26 at the last frame (age 14).
                double spread = 0.60 + (age / 16.0) * 0.75;
                // The same seven-point curve is mirrored to the left (-1) and right (1).
                for (int direction : new int[]{-1, 1}) {
                    for (int i = 0; i < 7; i++) {
                        double t = i / 6.0;
                        Location point = center.clone()
                                .add(side.clone().multiply(direction * (0.25 + t * spread)))
                                .add(forward.clone().multiply(-t * 0.5))
                                .add(0.0, 0.35 - t * t * 1.25, 0.0);
                        dust(point, i % 3 == 0 ? second : first, 0.75F);
                    }
                }
                age += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    public static void vortex(JavaPlugin plugin, Location base, Color first, Color second, double radius, int duration) {
        // The center is copied once and lifted 0.2 so the base of the spiral clears the ground.
        Location center = base.clone().add(0.0, 0.2, 0.0);
        new BukkitRunnable() {
            private int age;
            @Override public void run() {
                if (age >= duration || center.getWorld() == null) { cancel(); return; }
                double progress = age / (double) duration;
                // Three arms start 120 degrees apart and each twists 3 rad as it rises 1.4 blocks.
                for (int arm = 0; arm < 3; arm++) {
                    for (int i = 0; i < 7; i++) {
                        double t = i / 6.0;
                        // Each arm narrows to 18% of radius at its top, and the whole vortex
                        // shrinks by up to 30% as progress nears 1.
                        double currentRadius = radius * (1.0 - t * 0.82) * (1.0 - progress * 0.30);
                        double angle = arm * Math.PI * 2.0 / 3.0 + t * 3.0 + age * 0.28;
                        Location point = center.clone().add(Math.cos(angle) * currentRadius, t * 1.4, Math.sin(angle) * currentRadius);
                        dust(point, i == 6 ? second : first, i == 6 ? 1.1F : 0.7F);
                    }
                }
                age += 2;
            }
        }.runTaskTimer(plugin, 0L, 2L);
    }
    /**
     * Both ends must be in the same non-null world, and ends closer than 0.05 draw nothing.
     */
    public static void beam(Location a, Location b, Color first, Color second, double spacing) {
        if (a.getWorld() == null || !a.getWorld().equals(b.getWorld())) return;
        Vector difference = b.toVector().subtract(a.toVector());
        double length = difference.length();
        if (length < 0.05) return;
        Vector step = difference.normalize().multiply(spacing);
        Location cursor = a.clone();
        int index = 0;
        // Points fall every spacing blocks from a; length 2 with spacing 0.5 gives points at 0,
        // 0.5, 1, 1.5 and 2, though rounding in the sum can drop the last one.
        for (double distance = 0.0; distance <= length; distance += spacing) {
            dust(cursor, index % 4 == 0 ? second : first, index % 4 == 0 ? 0.9F : 0.6F);
            cursor.add(step);
            index++;
        }
    }
    public static void lightningBeam(Location a, Location b) {
        if (a.getWorld() == null || !a.getWorld().equals(b.getWorld())) return;
        Vector difference = b.toVector().subtract(a.toVector());
        double length = difference.length();
        if (length < 0.05) return;
        Vector direction = difference.clone().normalize();
        Vector side = new Vector(-direction.getZ(), 0.0, direction.getX());
        // A beam running straight up or down has no horizontal perpendicular, so world X is used
        // for the sideways jitter.
        if (side.lengthSquared() < 0.001) side = new Vector(1, 0, 0);
        side.normalize();
        // The cross product gives a third axis at right angles to both the beam and side, used for
        // up-down jitter.
        Vector vertical = direction.clone().crossProduct(side).normalize();
        // Segments are about 0.35 blocks long with at least 2; a 3-block beam gets ceil(8.57) = 9
        // segments and 10 points.
        int segments = Math.max(2, (int) Math.ceil(length / 0.35));
        for (int i = 0; i <= segments; i++) {
            double t = i / (double) segments;
            // The sine envelope shrinks the sideways zigzag to zero at both ends so the bolt meets
            // a and b; the vertical jitter below has no envelope.
            double zigzag = Math.sin(i * 2.7) * 0.14 * Math.sin(Math.PI * t);
            Location point = a.clone().add(difference.clone().multiply(t))
                    .add(side.clone().multiply(zigzag))
                    .add(vertical.clone().multiply(Math.cos(i * 1.9) * 0.09));
            dust(point, i % 4 == 0 ? YELLOW : YELLOW_ACCENT, i % 4 == 0 ? 0.95F : 0.62F);
            // Sparks appear at points 0, 7, 14 and so on.
            if (i % 7 == 0) point.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, point, 1, 0.03, 0.03, 0.03, 0.0);
        }
    }
    /**
     * The outer ring of 16 points at height 0.65 pairs with an inner ring at 55% radius and 1.15,
     * offset by PI/10.
     */
    public static void impact(Location center, Color first, Color second, double radius) {
        ring(center, radius, 0.65, 16, 0.0, first, 0.9F);
        ring(center, radius * 0.55, 1.15, 10, Math.PI / 10.0, second, 0.75F);
        for (int i = 0; i < 6; i++) {
            double angle = 2.0 * Math.PI * i / 6.0;
            // Six dots sit at 35% of radius, alternating between heights 0.25 and 1.15.
            dust(center.clone().add(Math.cos(angle) * radius * 0.35, 0.25 + (i % 2) * 0.9, Math.sin(angle) * radius * 0.35), second, 0.8F);
        }
    }
    public static void renderWindTrail(Player player) {
        Location center = player.getLocation().add(0.0, 0.9, 0.0);
        // The trail points against current velocity; below a speed of 0.1 it falls back to the
        // opposite of the look direction.
        Vector backward = player.getVelocity().clone().multiply(-0.18);
        if (backward.lengthSquared() < 0.01) backward = player.getEyeLocation().getDirection().normalize().multiply(-0.35);
        for (int i = 0; i < 4; i++) {
            double angle = Math.PI * 2.0 * i / 4.0;
            // The four points lie on a 0.35 circle in the world X-Y plane, each pushed one more
            // backward step than the last.
            Location point = center.clone().add(Math.cos(angle) * 0.35, Math.sin(angle) * 0.35, 0.0).add(backward.clone().multiply(i * 0.35));
            dust(point, i % 2 == 0 ? LIGHT_GREEN : LIGHT_GREEN_ACCENT, 0.65F);
        }
    }
    public static void renderRocketTrail(Player player) {
        Vector backward = player.getVelocity().clone();
        // With almost no velocity the look direction sets the exhaust axis, so the flame still
        // shows while standing still.
        if (backward.lengthSquared() < 0.01) backward = player.getEyeLocation().getDirection();
        // Normalizing first makes the nozzle offset 0.55 blocks whatever the speed.
        backward.normalize().multiply(-0.55);
        Location nozzle = player.getLocation().add(0.0, 0.75, 0.0).add(backward);
        dust(nozzle, ORANGE_ACCENT, 1.05F);
        for (int i = 1; i <= 3; i++) {
            // Each dot steps a further 0.42 × 0.55 ≈ 0.23 blocks back, the third and farthest in
            // the base orange.
            dust(nozzle.clone().add(backward.clone().multiply(i * 0.42)), i == 3 ? ORANGE : ORANGE_ACCENT, 0.65F);
        }
        nozzle.getWorld().spawnParticle(Particle.FLAME, nozzle, 2, 0.12, 0.12, 0.12, 0.015);
    }
    public static void renderSacredProjectile(Location location) {
        dust(location, WHITE_ACCENT, 1.0F);
        location.getWorld().spawnParticle(Particle.END_ROD, location, 1, 0.04, 0.04, 0.04, 0.0);
    }
    public static void renderSanctuaryField(Location center, long tick) {
        // Phase advances 0.004 rad per tick, so the field turns slowly when drawn every tick.
        double phase = tick * 0.004;
        ring(center, 6.0, 0.15, 24, phase, WHITE, 0.9F);
        // The inner, raised ring spins the other way at 1.35 times the speed.
        ring(center, 4.8, 1.75, 14, -phase * 1.35, WHITE_ACCENT, 0.7F);
        for (int i = 0; i < 8; i++) {
            double angle = phase + Math.PI * 2.0 * i / 8.0;
            // Markers alternate between the outer edge near the ground (r 5.85, y 0.5) and an
            // inner high point (r 4.15, y 2.4).
            double y = 0.5 + (i % 2) * 1.9;
            double r = i % 2 == 0 ? 5.85 : 4.15;
            dust(center.clone().add(Math.cos(angle) * r, y, Math.sin(angle) * r), i % 2 == 0 ? WHITE_ACCENT : WHITE, 1.0F);
        }
    }
    public static void renderFortressField(Location center, long tick) {
        double phase = tick * 0.0025;
        // The base hexagon gets 4 points per side (24 total) and the top one at 2.80 gets 3 per
        // side (18).
        polygonRing(center, 6.0, 0.15, 6, 4, phase, GOLD, 1.0F);
        polygonRing(center, 6.0, 2.80, 6, 3, phase, GOLD_ACCENT, 0.75F);
        for (int corner = 0; corner < 6; corner++) {
            double angle = phase + Math.PI * 2.0 * corner / 6.0;
            // Each corner gets pillar points at 0.95 and 1.9 between the two hexagons.
            for (int level = 1; level <= 2; level++) {
                dust(center.clone().add(Math.cos(angle) * 6.0, level * 0.95, Math.sin(angle) * 6.0), level == 2 ? GOLD_ACCENT : GOLD, 0.9F);
            }
        }
    }
    public static void renderThunderCage(Location center, long tick) {
        double phase = tick * 0.008;
        ring(center, 4.0, 0.18, 20, phase, YELLOW_ACCENT, 0.85F);
        ring(center, 4.0, 3.00, 14, -phase, YELLOW, 0.7F);
        for (int i = 0; i < 12; i++) {
            double angle = phase * 0.3 + Math.PI * 2.0 * i / 12.0;
            // Heights cycle through four levels, 0.45, 1.17, 1.89 and 2.61, shifting one level
            // every 70 ticks; at tick 140, point 0 sits at level 2, height 1.89.
            double y = 0.45 + (((tick / 70L) + i) % 4L) * 0.72;
            Location point = center.clone().add(Math.cos(angle) * 4.0, y, Math.sin(angle) * 4.0);
            dust(point, i % 3 == 0 ? YELLOW_ACCENT : YELLOW, i % 3 == 0 ? 1.05F : 0.75F);
            // Only points 0, 4 and 8 add a spark.
            if (i % 4 == 0) point.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, point, 1, 0.08, 0.18, 0.08, 0.0);
        }
    }
    public static void renderPortal(Location center, Vector direction, long tick) {
        // Direction is flattened so the portal stands upright; a vertical or zero direction falls
        // back to +Z.
        Vector forward = direction.clone().setY(0.0);
        if (forward.lengthSquared() < 0.001) forward = new Vector(0, 0, 1);
        forward.normalize();
        Vector side = new Vector(-forward.getZ(), 0.0, forward.getX());
        double phase = tick * 0.006;
        Location middle = center.clone().add(0.0, 1.15, 0.0);
        for (int i = 0; i < 20; i++) {
            // The edge turns at an eighth of the inner phase rate, so the frame drifts more slowly
            // than the swirl inside.
            double angle = 2.0 * Math.PI * i / 20.0 + phase * 0.12;
            double x = Math.cos(angle) * 0.95;
            double y = Math.sin(angle) * 1.22;
            Location edge = middle.clone().add(side.clone().multiply(x)).add(0.0, y, 0.0);
            dust(edge, i % 5 == 0 ? PURPLE_ACCENT : PURPLE, i % 5 == 0 ? 1.05F : 0.75F);
        }
        for (int i = 0; i < 7; i++) {
            double angle = phase + Math.PI * 2.0 * i / 7.0;
            // Inner particles spiral out from radius 0.18 to 0.66, stretched 1.35 times vertically
            // to match the oval edge.
            double radius = 0.18 + i * 0.08;
            // The small push along forward sets the swirl just in front of the edge plane.
            Location inner = middle.clone().add(side.clone().multiply(Math.cos(angle) * radius)).add(0.0, Math.sin(angle) * radius * 1.35, 0.0).add(forward.clone().multiply(0.03));
            inner.getWorld().spawnParticle(Particle.REVERSE_PORTAL, inner, 1, 0.025, 0.025, 0.025, 0.0);
        }
        dust(middle, PURPLE_ACCENT, 1.15F);
    }
    /**
     * Points are spread evenly round a horizontal circle at height y above center; a count of 0 or
     * less draws nothing.
     */
    public static void ring(Location center, double radius, double y, int count, double phase, Color color, float size) {
        for (int i = 0; i < count; i++) {
            double angle = phase + Math.PI * 2.0 * i / count;
            dust(center.clone().add(Math.cos(angle) * radius, y, Math.sin(angle) * radius), color, size);
        }
    }
    private static void polygonRing(Location center, double radius, double y, int sides, int pointsPerSide, double phase, Color color, float size) {
        for (int side = 0; side < sides; side++) {
            double firstAngle = phase + Math.PI * 2.0 * side / sides;
            double secondAngle = phase + Math.PI * 2.0 * (side + 1) / sides;
            Vector first = new Vector(Math.cos(firstAngle) * radius, y, Math.sin(firstAngle) * radius);
            Vector second = new Vector(Math.cos(secondAngle) * radius, y, Math.sin(secondAngle) * radius);
            for (int i = 0; i < pointsPerSide; i++) {
                // t runs from 0 to just under 1, so each side stops short of its end corner, which
                // the next side draws as its start, and corners are not doubled.
                double t = i / (double) pointsPerSide;
                Vector point = first.clone().multiply(1.0 - t).add(second.clone().multiply(t));
                dust(center.clone().add(point), color, size);
            }
        }
    }
    private static void spokes(Location center, double radius, int count, Color color) {
        for (int spoke = 0; spoke < count; spoke++) {
            double angle = Math.PI * 2.0 * spoke / count;
            // Dots start at 35% of radius and step 28%, giving 3 dots per spoke at 0.35, 0.63 and
            // 0.91 of radius, placed at 0.13, just above the sigil ring at 0.12.
            for (double distance = radius * 0.35; distance < radius; distance += radius * 0.28) {
                dust(center.clone().add(Math.cos(angle) * distance, 0.13, Math.sin(angle) * distance), color, 0.65F);
            }
        }
    }
    private static void dust(Location location, Color color, float size) {
        World world = location.getWorld();
        if (world == null) return;
        // One particle with zero offset and zero speed puts the dust exactly at the given point; a
        // null world is skipped above.
        world.spawnParticle(Particle.DUST, location, 1, 0,0,0, 0, new Particle.DustOptions(color, size));
    }
    private static Vector horizontalDirection(Player player) {
        Vector direction = player.getEyeLocation().getDirection().setY(0.0);
        // Looking straight up or down leaves no horizontal component, so +Z is returned to keep
        // later normalizing and axes defined.
        if (direction.lengthSquared() < 0.001) return new Vector(0, 0, 1);
        return direction.normalize();
    }
}
