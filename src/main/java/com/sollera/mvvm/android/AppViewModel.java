/*
 * Base view model that also observes a lifecycle and fans UIAction events from a PublishSubject
 * out to listeners, tracking their subscriptions in a CompositeDisposable created on first listen.
 * The lifecycle hooks are empty for subclasses to override, except ON_DESTROY, which disposes
 * every tracked subscription.
 */
package com.sollera.mvvm.android;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.sollera.mvvm.actions.UIAction;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class AppViewModel extends AndroidViewModel implements LifecycleObserver {
    protected CompositeDisposable disposable;
    /**
     * A PublishSubject gives each listener only actions emitted after it subscribed; nothing in
     * this class emits, so subclasses push actions into it.
     */
    protected PublishSubject<UIAction> processor;

    public AppViewModel(@NonNull Application application) {
        super(application);
        processor = PublishSubject.create();
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    protected void doOnCreate(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void doOnStart(){

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    protected void doOnResume() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    protected void doOnPause() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void doOnStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    protected void doOnDestroy() {
        clearResources();
    }

    private void clearResources() {
        if (disposable == null) {
            return;
        }
        disposable.dispose();
        // Nulling lets a later listen create a fresh container, since a disposed
        // CompositeDisposable disposes anything added to it.
        disposable = null;
    }

    /**
     * Returns the single subscription so the caller can end it early; it is also kept for disposal
     * on ON_DESTROY.
     */
    protected Disposable listen(Consumer<UIAction> listener) {
        if (disposable == null) {
            disposable = new CompositeDisposable();
        }
        Disposable d = processor.subscribe(listener);
        disposable.add(d);
        return d;
    }
}
