/*
 * Splits the family list held by FamilyManager into two categories, families marked as the user's
 * own and all others, and hands both to the view as one list. initData builds and binds that list.
 * The UPDATE_FAMILY event rebuilds it in place and tells the view to update and finish refreshing.
 * Tapping a family in the pullable list opens its detail screen by family id.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ThisFamilyAcitivity;
import com.cyvelin.smartlife.view.iview.IFamilyManageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FamilyManagePresenter extends BasePresenter {
    private Context context;
    private IFamilyManageView iview;
    /**
     * The same list object is reused across rebuilds. After getFamilys it holds exactly two
     * categories, own families first, even when either one is empty.
     */
    private List<Category> listFamilys = new ArrayList<Category>();
    private Category<FamilyModel> myFamily;
    private Category<FamilyModel> othersFamily;

    public FamilyManagePresenter(Context context, IFamilyManageView iview) {
        this.context = context;
        this.iview = iview;
    }

    public void initData() {
        getFamilys();
        bindListView();
    }

    /**
     * Each call clears listFamilys and refills it with freshly built Category objects; it does not
     * notify the view itself.
     */
    public void getFamilys() {
        listFamilys.clear();
        myFamily = new Category<FamilyModel>(
                context.getString(R.string.my_family));
        othersFamily = new Category<FamilyModel>(
                context.getString(R.string.add_family));
        for (FamilyModel item : FamilyManager.getFamilyManager().familyList) {
            if (item.isMyFamily()) {
                myFamily.addItem(item);
            } else {
                othersFamily.addItem(item);
            }
        }
        listFamilys.add(myFamily);
        listFamilys.add(othersFamily);
    }

    private void bindListView() {
        iview.bindMyFamilyList(listFamilys);
    }

    public void onItemClick(AdapterView<?> attachedList, View view, int position,
                            long id) {
        switch (attachedList.getId()) {
            case R.id.lvPullable:
                // The adapter item at the tapped position is cast to FamilyModel, so the
                // lvPullable adapter must return a family there.
                FamilyModel family = (FamilyModel) attachedList.getAdapter()
                        .getItem(position);
                ThisFamilyAcitivity.startIntent(context, family.getId());
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        switch (action) {
            // The list is rebuilt from FamilyManager before the view is updated, so the view sees
            // the current families.
            case "com.cyvelin.smartlifeUPDATE_FAMILY":
                getFamilys();
                iview.updateMyFamilyView(listFamilys);
                iview.refreshDone();
                break;
        }
    }

    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
