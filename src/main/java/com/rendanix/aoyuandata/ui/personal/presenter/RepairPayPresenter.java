/*
 * Queries the payment status of a repair by POSTing the caller's JSON body to the fixed remote
 * method getRepairPayStatus and hands the resulting PayResultBean to the
 * PayResultContract.PayResultView. The loading indicator is shown only for a BaseActivity context
 * and is hidden on both outcomes.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.bean.property.PayResultBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.PayResultContract;
import com.google.gson.JsonObject;

public class RepairPayPresenter {

    private PayResultContract.PayResultView view;

    public RepairPayPresenter(PayResultContract.PayResultView view) {
        this.view = view;
    }

    public void loadRepairPayStatus(final Context context, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/pay/").initService()
                .post("getRepairPayStatus", jsonObject, new BaseSubscriber(PayResultBean.class) {
                    @Override
                    public void onNext(Object object) {
                        onSuccess((PayResultBean) object);
                    }

                    // A failure only hides the indicator; the view receives no callback and no
                    // error details.
                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }

                    // The view is updated first, and the indicator is hidden afterwards.
                    public void onSuccess(PayResultBean payResultBean) {
                        view.setPayResult(payResultBean);
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).hideLoading();
                        }
                    }
                });
    }
}
