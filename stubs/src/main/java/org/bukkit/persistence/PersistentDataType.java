// Stand-in for Paper's API (org.bukkit.persistence.PersistentDataType); holds only what RelicSMP and the stand-in call. Not Paper's code.
package org.bukkit.persistence;

/**
 * A type of value kept in a {@link PersistentDataContainer}: the primitive type stored and the
 * complex type handed to the caller. The stand-in's types are all primitive, so both are the same.
 */
public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /** A type whose stored and handed-out values are the same class. */
    final class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {

        private final Class<P> type;

        private PrimitivePersistentDataType(Class<P> type) {
            this.type = type;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return type;
        }

        @Override
        public Class<P> getComplexType() {
            return type;
        }

        @Override
        public String toString() {
            return type.getSimpleName();
        }
    }
}
