package com.cyvelin.smartlife.view;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

/**
 * Base of the screens' presenters. An activity keeps its presenter through
 * BaseActivity.setPresenter and reads it back, cast to its own type, with getPresenter.
 * initData, notifyEmpty, onClick and onItemClick are the hooks presenters override: loading the
 * screen's data, showing or hiding the screen's empty hint, and handling the screen's clicks,
 * list taps and dialog buttons.
 */
public class BasePresenter {

    public BasePresenter() {
    }

    public void initData() {
    }

    public void notifyEmpty() {
    }

    public void onClick(View view) {
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public void onClick(DialogInterface dialog, int which) {
    }

    public void onClick(DialogInterface dialog, int which, int position) {
    }
}
