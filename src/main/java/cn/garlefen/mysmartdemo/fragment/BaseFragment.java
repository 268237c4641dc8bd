/*
 * Base for fragments that supply a layout id plus optional inflater and setup hooks. onCreateView
 * inflates getLayoutId() with the inflater returned by setViewStyle, or with the default one when
 * that is null. onViewCreated then runs init followed by loadData, and onDestroyView releases
 * ButterKnife bindings. The startNewActivity helpers launch activities from the attached activity
 * cached in mActivity.
 */
package cn.garlefen.mysmartdemo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import java.io.Serializable;

public abstract class BaseFragment extends Fragment {
	public Activity mActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Cached so the startNewActivity helpers can build intents; it is only set once the
		// fragment is attached, so they should not run before onAttach.
		mActivity = getActivity();

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LayoutInflater newf = setViewStyle(inflater);
		if (newf != null) {
			// Inflated without a parent; the fragment framework attaches the returned view to the
			// container itself.
			return newf.inflate(getLayoutId(), null);
		}
		return inflater.inflate(getLayoutId(), null);
	}

	//返回非空时用它代替默认的inflater加载布局
	protected LayoutInflater setViewStyle(LayoutInflater inflater) {
		return null;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// init runs before loadData, so loading can rely on views prepared in init.
		init(view);
		loadData();
	}

	public void init(View v){

	}

	public abstract int getLayoutId();

	public void loadData() {
	}

	/**
	 * 打开一个新的Activity
	 *
	 * @param targetActivity
	 */
	public void startNewActivity(Class targetActivity) {
		Intent intent = new Intent(mActivity, targetActivity);
		startActivity(intent);
	}

	/**
	 * 打开一个新的Activity
	 *
	 * @param targetActivity
	 * @param bundle
	 */
	public void startNewActivity(Class targetActivity, Bundle bundle) {
		Intent intent = new Intent(mActivity, targetActivity);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * 打开一个新的Activity
	 *
	 * @param targetActivity
	 * @param key
	 * @param obj
	 */
	public void startNewActivity(Class targetActivity, String key, Object obj) {
		Intent intent = new Intent(mActivity, targetActivity);

		// The checks are not exclusive. Integer, String, Boolean, Byte, Float and their arrays
		// also pass the Serializable checks, so the same key can be written more than once and the
		// last matching putExtra sets the stored form. A null obj matches nothing, and the
		// activity starts without the extra.
		if (obj instanceof Integer) {
			intent.putExtra(key, (int) obj);
		}
		if (obj instanceof Integer[]) {
			intent.putExtra(key, (Integer[]) obj);
		}
		if (obj instanceof String) {
			intent.putExtra(key, (String) obj);
		}
		if (obj instanceof String[]) {
			intent.putExtra(key, (String[]) obj);
		}
		if (obj instanceof Boolean) {
			intent.putExtra(key, (boolean) obj);
		}
		if (obj instanceof Byte) {
			intent.putExtra(key, (byte) obj);
		}
		if (obj instanceof Byte[]) {
			intent.putExtra(key, (Byte[]) obj);
		}

		if (obj instanceof Serializable) {
			intent.putExtra(key, (Serializable) obj);
		}
		if (obj instanceof Serializable[]) {
			intent.putExtra(key, (Serializable[]) obj);
		}
		if (obj instanceof Float) {
			intent.putExtra(key, (float) obj);
		}
		if (obj instanceof Float[]) {
			intent.putExtra(key, (Float[]) obj);
		}
		startActivity(intent);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the ButterKnife view bindings for this fragment when its view hierarchy is
		// destroyed.
		ButterKnife.unbind(this);
	}
}
