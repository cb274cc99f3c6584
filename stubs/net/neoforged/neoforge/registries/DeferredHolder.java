// Stand-in for NeoForge's deferred holder: empty until its register handles the registration event.
package net.neoforged.neoforge.registries;

import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final Identifier id;
    private T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    @Override
    public T get() {
        return Objects.requireNonNull(value, () -> "Trying to access unbound value: " + id);
    }

    @SuppressWarnings("unchecked")
    void bind(Function<Identifier, ?> factory) {
        // Each bind reruns the factory; NeoForge's holder reads the registered instance.
        value = (T) factory.apply(id);
    }
}
