package app.optional;

/**
 * Un valor que puede estar presente o no.
 */
public abstract class Optional<T> {
    /**
     * The constructor is package-private, so only classes in app.optional can subclass Optional.
     */
    Optional() {
    }

    /** Devuelve {@code true} si esta instancia contiene un valor. */
    public abstract boolean isPresent();

    /** Devuelve el valor contenido. */
    public abstract T getValue();
}
