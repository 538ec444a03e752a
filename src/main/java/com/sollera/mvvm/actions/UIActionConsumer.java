package com.sollera.mvvm.actions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands each action to the handler registered for the action's class; actions without a handler
 * are ignored.
 */
public class UIActionConsumer implements Consumer<UIAction> {
    private Map<Class<? extends UIAction>, Consumer<UIAction>> handlers =
            new HashMap<Class<? extends UIAction>, Consumer<UIAction>>();

    @SuppressWarnings("unchecked")
    public <A extends UIAction> UIActionConsumer addHandler(Class<A> actionClass, Consumer<? super A> handler) {
        handlers.put(actionClass, (Consumer<UIAction>) handler);
        return this;
    }

    @Override
    public void accept(UIAction action) throws Exception {
        Consumer<UIAction> handler = handlers.get(action.getClass());
        if (handler != null) {
            handler.accept(action);
        }
    }
}
