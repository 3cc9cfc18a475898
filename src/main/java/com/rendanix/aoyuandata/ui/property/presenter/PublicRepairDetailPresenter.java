/*
 * Loads the detail record of one public repair report and passes it to the bound view for display.
 * loadRepairDetail posts only the report id, shows the loading dialog while the request runs and
 * closes it in whichever callback fires. The method takes an Activity rather than a plain Context,
 * and that same activity is used for the dialog and for building the client.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.app.Activity;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.PublicRepairDetailBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.PublicRepairDetailContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class PublicRepairDetailPresenter extends DialogHelper {

    private final PublicRepairDetailContract.PublicRepairDetailListener view;
    private final LifecycleTransformer lifecycleProvider;

    public PublicRepairDetailPresenter(PublicRepairDetailContract.PublicRepairDetailListener view, LifecycleTransformer lifecycleProvider) {
        this.view = view;
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * 加载公共报修详情数据
     */
    public void loadRepairDetail(Activity context, int publicRepairsId) {
        showLoading(context);
        // The body carries the id alone. For example, id 42 gives {"publicRepairsId":42}. The id
        // is sent unchecked, so zero or negative values go to the server as they are.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("publicRepairsId", publicRepairsId);
        ApiClient.create2(context)
                .setLifecycle(lifecycleProvider)
                .setBaseUrl("https://api.property.example/wy-api/property/public/repairs/")
                .initService()
                .post("getDetailById", jsonObject, new BaseSubscriber<PublicRepairDetailBean>(PublicRepairDetailBean.class) {
                    // On failure the dialog is closed and the error message is shown to the user.
                    // The view gets no callback and keeps whatever it showed before.
                    @Override
                    public void onFailure(ApiException e) {
                        hideLoading(context);
                        ToastUtils.showShort(e.getMessage());
                    }

                    // The dialog is closed first, and then the parsed bean is handed to
                    // showDetail.
                    @Override
                    public void onNext(PublicRepairDetailBean bean) {
                        hideLoading(context);
                        view.showDetail(bean);
                    }
                });

    }
}
