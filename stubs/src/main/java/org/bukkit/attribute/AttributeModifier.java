// Stand-in for Paper's API (org.bukkit.attribute.AttributeModifier); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.attribute;

import java.util.Objects;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

/** A change to an attribute's value, identified by its key. */
public class AttributeModifier implements Keyed {

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        if (key == null || operation == null) {
            throw new IllegalArgumentException("Key and operation cannot be null");
        }
        this.key = key;
        this.amount = amount;
        this.operation = operation;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeModifier that && key.equals(that.key)
                && Double.compare(amount, that.amount) == 0 && operation == that.operation;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, amount, operation);
    }

    @Override
    public String toString() {
        return "AttributeModifier{key=" + key + ", amount=" + amount + ", operation=" + operation + "}";
    }

    /** How the amount is applied, in this order: added to the base, then scaled, then multiplied. */
    public enum Operation {
        /** Adds the amount to the base value. */
        ADD_NUMBER,
        /** Adds amount times the base value (after ADD_NUMBER). */
        ADD_SCALAR,
        /** Multiplies the value by 1 + amount. */
        MULTIPLY_SCALAR_1
    }
}
