/*
 * Base fragment bound to an AppViewModel subclass found from its type parameter and shared through
 * the host activity's ViewModelProvider, optionally under a key. The view model is fetched in
 * onCreate and observes this fragment's lifecycle until onDestroy removes it. Each created view
 * gets its own UIActionConsumer subscription, ended in onDestroyView.
 */
package com.sollera.mvvm.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.common.reflect.TypeToken;
import com.sollera.mvvm.actions.UIActionConsumer;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment<T extends AppViewModel> extends Fragment {
	private UIActionConsumer consumer;
    private Disposable listening;
    private T appViewModel;
    protected View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appViewModel = configureViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new consumer is created for each view and stops listening when that view is
        // destroyed. Handlers are filled before subscribing, so no action reaches an empty consumer.
        rootView = initBinding(inflater, container, appViewModel);
		consumer = new UIActionConsumer();
		fillHandlers(consumer);
		listening = appViewModel.listen(consumer);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listening.dispose();
    }

    protected abstract View initBinding(LayoutInflater inflater, ViewGroup container, T viewModel);

    private T configureViewModel() {
        T vm = initViewModel(fetchViewModelType());
        // Registering the view model as observer is what makes its doOn* hooks fire, including
        // ON_DESTROY, which disposes its subscriptions.
        getLifecycle().addObserver(vm);
        return vm;
    }

    /**
     * Raw class of T as seen from the concrete subclass; override when T cannot be resolved this
     * way.
     */
    protected Class<T> fetchViewModelType() {
        return (Class<T>) new TypeToken<T>(getClass()) {
        }.getRawType();
    }

    /**
     * Activity scope means fragments of one activity asking for the same class and key share one
     * instance. Returns null when not attached to an activity.
     */
    private T initViewModel(Class<T> viewCls) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }
        ViewModelProvider provider = ViewModelProviders.of(activity);
        String key = getKey();
        // Without a key the provider uses its default key for the class; a key lets several
        // fragments hold separate instances of the same class.
        return key == null ? provider.get(viewCls) : provider.get(key, viewCls);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getLifecycle().removeObserver(appViewModel);
    }

    protected void fillHandlers(UIActionConsumer consumer) {

    }

    /**
     * Subclasses return a non-null key to get their own view model instance.
     */
    protected String getKey() {
        return null;
    }
}
