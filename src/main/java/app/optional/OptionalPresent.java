package app.optional;

/**
 * Implementación para un valor distinto de {@code null}.
 */
final class OptionalPresent<T> extends Optional<T> {
    private final T value;

    /** Construye un opcional a partir del valor dado. */
    OptionalPresent(T value) {
        this.value = value;
    }

    /** Devuelve {@code true} porque esta instancia sí contiene un valor. */
    @Override
    public boolean isPresent() {
        return true;
    }

    /** Devuelve el valor contenido por esta instancia. */
    @Override
    public T getValue() {
        return value;
    }

    /** Compara por igualdad estructural contra otra instancia presente. */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof OptionalPresent) {
            OptionalPresent<?> other = (OptionalPresent<?>) obj;
            // value is never null here, so equals is called on it directly; a present opcional
            // never equals an empty one.
            return value.equals(other.value);
        }
        return false;
    }

    /** Devuelve el hash calculado a partir del valor. */
    @Override
    public int hashCode() {
        // The constant offset keeps the hash of a present value distinct from the raw hash of the
        // value itself.
        return 0x598DF91C + value.hashCode();
    }

    /** Devuelve una descripción tipo {@code Optional.of(value)}. */
    @Override
    public String toString() {
        String valueText = String.valueOf(value);
        // Capacity 13 covers the 12 chars of "Optional.of(" plus the closing ")".
        return new StringBuilder(13 + valueText.length())
                .append("Optional.of(").append(valueText).append(")")
                .toString();
    }
}
