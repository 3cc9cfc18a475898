/*
 * Runs four actions on one repair for a RepairDetailContract.RepairDetailView: loading its detail,
 * cancelling it, loading its review and confirming it finished. All go as GETs to one repairs base
 * URL with fixed remote method names, each on a fresh ApiClient. The first two take a caller-built
 * JSON body and manage the loading indicator through a BaseActivity cast. The last two build a
 * body holding only repairCode and use the showLoading and hideLoading helpers inherited from
 * DialogHelper, which take the context as an argument. Each path hides the indicator it showed, on
 * success and on failure.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.RepairDetailBean;
import com.rendanix.aoyuandata.bean.personal.RepairEvaluateBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.personal.contract.RepairDetailContract;
import com.google.gson.JsonObject;

public class RepairPresenter extends DialogHelper {
    private RepairDetailContract.RepairDetailView view;

    public RepairPresenter(RepairDetailContract.RepairDetailView view) {
        this.view = view;
    }

    public void loadRepairDetail(final Context context, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService().get("getRepairsDetailByCode", jsonObject, new BaseSubscriber(RepairDetailBean.class) {

            @Override
            public void onNext(Object object) {
                onSuccess((RepairDetailBean) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
                // A failed detail load is reported only as a short toast; the view itself gets no
                // error callback.
                ToastUtils.showShort("获取维修详情失败");
            }

            public void onSuccess(RepairDetailBean repairDetailBean) {
                view.onDetailLoaded(repairDetailBean);
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }
        });
    }

    public void cancelRepair(final Context context, JsonObject jsonObject) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showLoading();
        }
        // onNext ignores the String result. A failure only hides the indicator, with neither a
        // view callback nor a toast.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService().get("cancelRepair", jsonObject, new BaseSubscriber(String.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }

            @Override
            public void onNext(Object object) {
                view.onCancelSuccess();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideLoading();
                }
            }
        });

    }

    /**
     * Takes just the repair code and wraps it as the single repairCode property, so code R1 sends
     * a body whose only field is repairCode set to R1.
     */
    public void loadRepairReview(final Context context, String repairCode) {
        showLoading(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("repairCode", repairCode);
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService().get("getRepairReview", jsonObject, new BaseSubscriber(RepairEvaluateBean.class) {
            @Override
            public void onNext(Object object) {
                onSuccess((RepairEvaluateBean) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {
                // A failed review load only hides the indicator, with no toast and no view
                // callback, unlike confirmEndRepair.
                hideLoading(context);
            }

            public void onSuccess(RepairEvaluateBean reviewBean) {
                view.showEvaluate(reviewBean);
                hideLoading(context);
            }
        });

    }

    public void confirmEndRepair(final Context context, String repairCode) {
        showLoading(context);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("repairCode", repairCode);
        // The string conformEndRepair is passed verbatim as the remote method name, so it must
        // stay exactly as written.
        ApiClient.create2(context).setBaseUrl("https://api.example/wy-api/property/repairs/").initService().get("conformEndRepair", jsonObject, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object object) {
                onSuccess((String) object);
            }

            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                ToastUtils.showShort("确定维修完成失败");
            }

            // Unlike cancelRepair, the server's String reply is passed on to the view through
            // onActionSuccess.
            public void onSuccess(String againBean) {
                view.onActionSuccess(againBean);
                hideLoading(context);
            }
        });

    }
}
