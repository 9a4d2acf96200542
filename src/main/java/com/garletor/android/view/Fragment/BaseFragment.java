/*
 * Base for the app's screen fragments: it keeps a weak reference to the host context, a resumed
 * flag and the session manager. onAttach, onCreateView and onResume set the flag, and onPause
 * clears it. Subclasses call isActive() from network callbacks before updating views. They read
 * sessionManager from onCreate onward.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garletor.android.app.AppController;
import com.garletor.android.helper.SessionManager;

import java.lang.ref.WeakReference;

public class BaseFragment extends Fragment {

	public static final String ARGS_INSTANCE = "com.garletor.android";
	public WeakReference<Context> contextRef;
	/**
	 * Assigned in onCreate, so it stays null in onAttach and can be used from onCreateView on.
	 */
	public SessionManager sessionManager;
	public boolean resumed = false;

	/**
	 * Network callbacks can arrive after the user leaves the screen. This returns false once the
	 * context has been collected or the fragment is paused.
	 */
	public boolean isActive() {
		return contextRef != null && contextRef.get() != null && resumed;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		contextRef = new WeakReference<>(context);
		resumed = true;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		sessionManager = AppController.getInstance().getSessionManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		resumed = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onPause() {
		resumed = false;
		super.onPause();
	}

	@Override
	public void onResume() {
		resumed = true;
		super.onResume();
	}

	public interface FragmentNavigation {
		void pushFragment(Fragment fragment);
	}
}
