/*
 * Routes lifecycle events to the matching doOn* hook of one AppViewModel through the lifecycle
 * library's GeneratedAdapter interface. Each event matches at most one branch and returns after
 * it.
 */
package com.sollera.mvvm.android;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppViewModel_LifecycleAdapter implements GeneratedAdapter {
  final AppViewModel receiver;

  AppViewModel_LifecycleAdapter(AppViewModel receiver) {
    this.receiver = receiver;
  }

  @Override
  public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
      MethodCallsLogger logger) {
    // With a logger, a hook runs only if approveCall allows it, which the lifecycle library uses
    // to avoid calling the same method twice for one event; without one every matching event calls
    // through.
    boolean hasLogger = logger != null;
    // ON_ANY dispatches return at once because AppViewModel has no hook for that event.
    if (onAny) {
      return;
    }
    if (event == Lifecycle.Event.ON_RESUME) {
      if (!hasLogger || logger.approveCall("doOnResume", 1)) {
        receiver.doOnResume();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_DESTROY) {
      if (!hasLogger || logger.approveCall("doOnDestroy", 1)) {
        receiver.doOnDestroy();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_PAUSE) {
      if (!hasLogger || logger.approveCall("doOnPause", 1)) {
        receiver.doOnPause();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_START) {
      if (!hasLogger || logger.approveCall("doOnStart", 1)) {
        receiver.doOnStart();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_STOP) {
      if (!hasLogger || logger.approveCall("doOnStop", 1)) {
        receiver.doOnStop();
      }
      return;
    }
    if (event == Lifecycle.Event.ON_CREATE) {
      if (!hasLogger || logger.approveCall("doOnCreate", 1)) {
        receiver.doOnCreate();
      }
      return;
    }
  }
}
