package com.sollera.mvvm.actions;

/**
 * Something a view model asks its view to do. Each kind of action is its own class, and a
 * fragment registers one handler per class.
 */
public interface UIAction {
}
