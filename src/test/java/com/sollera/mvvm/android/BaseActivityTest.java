/*
 * Uses a minimal BaseActivity subclass with a hand-written binding and fragment to check how the
 * base classes are wired together. The activity inflates the binding, takes the container by its
 * id and adds the fragment under the tag "TestFragment". The fragment receives the activity-scoped
 * view model and routes each UIAction from its processor to the handler registered for its class.
 * Once the activity is destroyed, the fragment's handlers stop receiving, while a new listen call
 * on the same view model still gets actions.
 */
package com.sollera.mvvm.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModelProviders;

import com.sollera.mvvm.R;
import com.sollera.mvvm.actions.UIAction;
import com.sollera.mvvm.actions.UIActionConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.sollera.icitizen.AppTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class BaseActivityTest {

    /**
     * A ViewDataBinding written by hand: its inflate builds a root FrameLayout holding a child
     * with the container id that BaseActivity looks up, and all of its binding methods do nothing.
     */
    public static class TestBinding extends ViewDataBinding {
        TestBinding(View root) {
            // No data binding component and zero local field ids, so there are no observable
            // fields to track.
            super((Object) null, root, 0);
        }

        public static TestBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attach) {
            FrameLayout root = new FrameLayout(inflater.getContext());
            FrameLayout container = new FrameLayout(inflater.getContext());
            container.setId(R.id.base_activity_container);
            root.addView(container);
            return new TestBinding(root);
        }

        @Override protected boolean onFieldChange(int id, Object object, int fieldId) { return false; }
        @Override public boolean setVariable(int id, Object value) { return false; }
        @Override protected void executeBindings() { }
        @Override public void invalidateAll() { }
        @Override public boolean hasPendingBindings() { return false; }
    }

    /**
     * Two distinct action classes, so that routing by class and the order of delivery can both be
     * observed.
     */
    static class Ping implements UIAction { }

    static class Pong implements UIAction { }

    public static class TestViewModel extends AppViewModel {
        public TestViewModel(@NonNull Application application) {
            super(application);
        }
    }

    public static class TestFragment extends BaseFragment<TestViewModel> {
        /**
         * Keeps the view model that BaseFragment passes to initBinding, so tests can compare it
         * with the activity's own view model.
         */
        TestViewModel viewModel;
        /**
         * Handler calls in arrival order; the tests clear it or compare it as a whole.
         */
        final List<String> handled = new ArrayList<String>();

        @Override
        protected View initBinding(LayoutInflater inflater, ViewGroup container, TestViewModel viewModel) {
            this.viewModel = viewModel;
            // A plain view is enough, because the tests only check that the fragment's view ends
            // up inside the container.
            return new View(inflater.getContext());
        }

        @Override
        protected void fillHandlers(UIActionConsumer consumer) {
            consumer.addHandler(Ping.class, a -> handled.add("ping"))
                    .addHandler(Pong.class, a -> handled.add("pong"));
        }
    }

    public static class TestActivity extends BaseActivity<TestBinding> {
        @Override
        protected BaseFragment getFragment() {
            return new TestFragment();
        }
    }

    @Test
    public void activityInflatesBindingFindsContainerAndInsertsFragment() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        assertTrue(activity.binding instanceof TestBinding);
        // The container must be a direct child of the binding's root view.
        assertSame(activity.binding.getRoot(), activity.container.getParent());
        assertEquals(R.id.base_activity_container, activity.container.getId());
        assertSame(activity.fragment, activity.getSupportFragmentManager().findFragmentByTag("TestFragment"));
        assertSame(activity.container, activity.fragment.getView().getParent());
    }

    @Test
    public void fragmentTakesActivityViewModelAndHandlesItsActions() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TestFragment fragment = (TestFragment) activity.fragment;
        TestViewModel viewModel = ViewModelProviders.of(activity).get(TestViewModel.class);
        assertSame(viewModel, fragment.viewModel);
        viewModel.processor.onNext(new Pong());
        viewModel.processor.onNext(new Ping());
        // Pong is sent before Ping, so this order shows that each action reached its own handler
        // in the order it was sent.
        assertEquals(Arrays.asList("pong", "ping"), fragment.handled);

        // Detaching and attaching recreates the fragment's view. A single Ping afterwards must
        // give exactly one entry, so handlers are not registered twice.
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        fragment.handled.clear();
        viewModel.processor.onNext(new Ping());
        assertEquals(Arrays.asList("ping"), fragment.handled);
    }

    @Test
    public void viewModelDisposesListenersOnDestroyAndListensAgainLater() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestFragment fragment = (TestFragment) controller.get().fragment;
        TestViewModel viewModel = fragment.viewModel;
        // Destroying the activity must end the fragment's subscription, so the Ping below reaches
        // no handler.
        controller.destroy();
        viewModel.processor.onNext(new Ping());
        assertTrue(fragment.handled.isEmpty());

        List<UIAction> later = new ArrayList<UIAction>();
        // A listener added after destroy still receives actions, so destroy only disposed the
        // fragment's subscription and left the processor usable.
        viewModel.listen(later::add);
        viewModel.processor.onNext(new Ping());
        assertEquals(1, later.size());
        assertTrue(fragment.handled.isEmpty());
    }
}
