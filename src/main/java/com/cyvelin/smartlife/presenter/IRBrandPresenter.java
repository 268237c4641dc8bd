/*
 * Fetches the IR brand list for a device type from NetManager on a background task, using the MAC
 * of YKManager's current device. It then groups the brands into categories A to Z by the pinyin
 * head character of each brand name and binds them to the view. indexOf finds a brand's category,
 * and indexCount gives where a category's header falls in a flat list where each category takes
 * one header row plus one row per item.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.BrandModel;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IIRBrandView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class IRBrandPresenter extends BasePresenter {
    private Context context;
    private IIRBrandView brandView;
    /**
     * Categories in A-to-Z order, filled by GetBrandListTask and read by indexOf and indexCount.
     */
    private ArrayList<Category> listCategorys;

    public IRBrandPresenter(Context context, IIRBrandView brandView) {
        this.context = context;
        this.brandView = brandView;
        listCategorys = new ArrayList<Category>();
    }

    public void initData(int device_id) {
        GetBrandListTask brandListTask = new GetBrandListTask("" + device_id);
        brandListTask.execute();
    }

    /**
     * Raw AsyncTask, so parameters and result are plain Objects; doInBackground returns the server
     * response as a String.
     */
    class GetBrandListTask extends AsyncTask {
        private String device_id;

        public GetBrandListTask(String device_id) {
            this.device_id = device_id;
        }

        List<BrandModel> brandModelList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            // Shows loading before the request; it is hidden when the result arrives, before
            // parsing.
            brandView.ishowLoading(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object[] params) {
            String result = NetManager.getNetManager().getIRBrand(device_id, YKManager.getykManager().getCurrentDevice().getMac());
            return result;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {

                LogUtil.d("JSHouse", "onPostExecute: " + o.toString());
                brandView.ishowLoading(false);
                String jsonStr = o.toString();
                // The response must be a JSON array of objects with "id" and "bn"; a parse failure
                // shows the no_internet toast instead of a list.
                JSONArray jsonArray = new JSONArray(jsonStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    BrandModel brandModel = new BrandModel();
                    brandModel.setId(jsonArray.getJSONObject(i).getString("id"));
                    brandModel.setBn(jsonArray.getJSONObject(i).getString("bn"));
                    brandModelList.add(brandModel);
                }
                Tools tools = new Tools();
                // Adds 26 categories in letter order, so index 0 is "A" and index 25 is "Z".
                for (int i = 'A'; i <= 'Z'; i++) {
                    listCategorys.add(new Category(String.valueOf((char) i)));
                }
                for (BrandModel brand : brandModelList) {
                    // A head character of "C" finds index 2, and anything that matches no letter
                    // falls to the last category through indexOf.
                    int categoryIndex = indexOf(tools.getPinYinHeadChar(brand.getBn()));
                    listCategorys.get(categoryIndex).addItem(brand);
                }
                brandView.bindListAdapter(listCategorys);
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Linear search by category name. With no match it returns the last index when there are two
     * or more categories, otherwise 0, so with 26 letters an unmatched name goes to "Z".
     */
    public int indexOf(String name) {
        for (int i = 0; i < listCategorys.size(); i++) {
            if (listCategorys.get(i).getName().equals(name)) {
                return i;
            }
        }

        if (listCategorys != null) {
            if (listCategorys.size() > 1) {
                return listCategorys.size() - 1;
            } else {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Adds each earlier category's item count plus one header row; with groups of 2 and 3 items,
     * indexCount(2) is 3 + 4 = 7.
     */
    public int indexCount(int groupPosition) {
        int count = 0;
        for (int i = 0; i < groupPosition; i++) {
            count = count + listCategorys.get(i).getmList().size() + 1;
        }
        return count;
    }

}
