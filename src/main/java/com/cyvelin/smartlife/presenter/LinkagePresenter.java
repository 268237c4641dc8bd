/*
 * Sets the linkage screen's empty state. The empty view is hidden only when a current family
 * exists and has at least one linkage; it is shown otherwise, including when no family is
 * selected.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;

import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ILinkageView;

public class LinkagePresenter extends BasePresenter {

    private ILinkageView linkageView;
    private Context context;

    public LinkagePresenter(Context context, ILinkageView linkageView){
        this.context = context;
        this.linkageView = linkageView;
    }

    @Override
    public void notifyEmpty() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().getLinkages().size() > 0) {
                linkageView.hideEmpty();
            } else {
                linkageView.showEmpty();
            }
        } else {
            linkageView.showEmpty();
        }
    }



}
