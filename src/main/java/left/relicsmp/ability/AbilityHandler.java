/*
 * Ability logic; returning true starts the cooldown and notifies execution listeners.
 */
package left.relicsmp.ability;

@FunctionalInterface
public interface AbilityHandler {

    boolean execute(AbilityContext context);
}
