/*
 * Stores the Context and IImageView passed to its constructor, and adds no other behaviour on top
 * of BasePresenter.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IImageView;

public class ImagePresenter extends BasePresenter{

    private Context context;
    private IImageView iview;
    public ImagePresenter(Context context, IImageView iview) {
        this.context = context;
        this.iview = iview;
    }
}
