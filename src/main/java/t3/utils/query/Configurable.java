package t3.utils.query;

/**
 * Something that can register itself with a {@link Registry}.
 *
 */
public interface Configurable {
    /**
     * Registers this instance's services with the given registry.
     * @param registry The registry to register with.
     */
    void configure(Registry registry);
}
