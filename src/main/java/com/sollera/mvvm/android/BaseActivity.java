/*
 * Base activity that inflates a data-binding class named by its type parameter, checks for a
 * container view and places the subclass's fragment into it. onCreate keeps a fixed order: binding
 * and setContentView first, because findContainerView searches that content, then the container
 * check, then the fragment insert, which needs the container id.
 */
package com.sollera.mvvm.android;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.google.common.reflect.TypeToken;
import com.sollera.mvvm.R;

public abstract class BaseActivity<T extends ViewDataBinding> extends AppCompatActivity {
	protected Fragment fragment;
	protected T binding;
	protected View container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = inflateBinding();
		setContentView(binding.getRoot());
		onCreateContent();
		initFragment();
	}

	/**
	 * Resolves T from the concrete subclass's generic declaration and calls that binding class's
	 * static inflate(LayoutInflater, ViewGroup, boolean) by reflection, with no parent and no
	 * attaching. Any failure, such as T not resolving to a class with that method, is rethrown
	 * unchecked.
	 */
	private T inflateBinding() {
		try {
			//noinspection unchecked
			return (T) new TypeToken<T>(getClass()) {
			}.getRawType()
					.getMethod("inflate", LayoutInflater.class, ViewGroup.class, boolean.class)
					.invoke(null, LayoutInflater.from(this), null, false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	protected void onCreateContent() {
		container = findContainerView();
		checkContainer(container);
	}

	private void checkContainer(View container) {
		if (container == null) {
			throw new NullPointerException("Container must not be null. Do you have view with id base_activity_container in layout?");
		}
	}

	/**
	 * Null is ignored. Replace swaps out whatever sits in the container, tagging the fragment with
	 * its simple class name; commitAllowingStateLoss lets this run after state is saved, though
	 * the change can then be lost on restore.
	 */
	public void insertFragment(Fragment fragment) {
		if (fragment != null) {
			getSupportFragmentManager()
					.beginTransaction()
					.replace(container.getId(), fragment, fragment.getClass().getSimpleName())
					.commitAllowingStateLoss();
		}
	}

	private void initFragment() {
		BaseFragment baseFragment = getFragment();
		if (baseFragment != null) {
			try {
				this.fragment = baseFragment;
				insertFragment(fragment);
			} catch (Exception e) {
				Log.e(BaseActivity.class.getCanonicalName(),
						"Can't insert fragment " + baseFragment.getClass().getCanonicalName(), e);
			}
		}
	}

	protected abstract BaseFragment getFragment();

	protected View findContainerView(){
		return findViewById(R.id.base_activity_container);
	}
}
