package com.cyvelin.smartlife.view;

import android.support.v4.app.Fragment;

import butterknife.ButterKnife;

/**
 * Base of the main screen's tab pages (support fragments); like BaseActivity it keeps the page's
 * presenter.
 */
public class BaseFragment extends Fragment {
    private BasePresenter presenter;

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
}
