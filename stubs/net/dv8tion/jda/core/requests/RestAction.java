// Stand-in for JDA 3's RestAction: a request to the Discord service, carried out when completed or queued.
package net.dv8tion.jda.core.requests;

import java.util.function.Consumer;
import java.util.function.Supplier;

public class RestAction<T> {
    private final Supplier<T> request;

    public RestAction(Supplier<T> request) {
        this.request = request;
    }

    public T complete() { return request.get(); }

    /** The in-memory service answers at once, so the callback runs before this returns. */
    public void queue(Consumer<? super T> success) {
        T result = complete();
        if (success != null)
            success.accept(result);
    }
}
