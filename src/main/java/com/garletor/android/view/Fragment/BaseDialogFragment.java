/*
 * Base for full-screen dialog fragments that tracks whether the dialog is attached and resumed, so
 * async callbacks can check isActive() before touching views. onAttach, onCreateView and onResume
 * set the resumed flag, and onPause clears it. A weak reference holds the host context so that
 * context can still be collected. Dismissal is also passed to a listener set through
 * setMyDissmisser.
 */
package com.garletor.android.view.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.garletor.android.app.AppController;

import java.lang.ref.WeakReference;

public class BaseDialogFragment extends DialogFragment {

	public static final String ARGS_INSTANCE = "com.garletor.android";
	public WeakReference<Context> contextRef;
	public boolean resumed = false;
	public DialogInterface.OnDismissListener dismissListener;


	/**
	 * True only while the host context is still reachable and the fragment has not been paused
	 * since it was last attached or resumed. The flag alone is not enough, because it is set in
	 * onAttach even before the view exists.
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
		AppController.getInstance().getSessionManager();
		// The style is set before super.onCreate, before the dialog is built, so every subclass
		// gets a full-screen dialog with no title bar.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		resumed = true;
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The optional listener runs after the framework's own dismiss handling; when it is null,
		// nothing extra happens.
		if (dismissListener != null) dismissListener.onDismiss(dialog);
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

	public void setMyDissmisser(DialogInterface.OnDismissListener myDissmisser) {
		this.dismissListener = myDissmisser;
	}

	public interface FragmentNavigation {
		void pushFragment(Fragment fragment);
	}
}
