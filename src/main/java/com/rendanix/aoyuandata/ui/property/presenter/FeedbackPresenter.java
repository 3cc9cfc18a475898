/*
 * Submits resident consultations and complaints tied to a room, and loads the type lists used by
 * those forms, each against its own consult or complaint endpoint. Submissions build a Gson
 * request body from the RoomBean's agency and room ids plus the form fields. On success the view
 * opens a detail screen using the id read from a fastjson response; on failure a shared toast
 * appears. The two type loaders send no body and pass either the parsed list or the error text to
 * the FeedBackListener. Every call shows the DialogHelper loading dialog first and hides it in
 * both callbacks.
 */
package com.rendanix.aoyuandata.ui.property.presenter;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.FeedBackBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.FeedBackContract;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle.LifecycleTransformer;

public class FeedbackPresenter extends DialogHelper {

    private final FeedBackContract.FeedBackListener view;

    private final LifecycleTransformer lifecycle;

    public FeedbackPresenter(FeedBackContract.FeedBackListener view, LifecycleTransformer lifecycle) {
        this.view = view;
        this.lifecycle = lifecycle;
    }

    /**
     * roomBean must be non-null because its agId and roomId are read directly; images travel as a
     * single string under consultImgs.
     */
    public void submitConsult(Context context, RoomBean roomBean, String type, String content, String image,
                              String user, String phone) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("agencyId", roomBean.agId);
        in.addProperty("roomId", roomBean.roomId);
        in.addProperty("consultType", type);
        in.addProperty("consultContent", content);
        in.addProperty("consultImgs", image);
        in.addProperty("createUser", user);
        in.addProperty("phone", phone);
        ApiClient.create2(context).
                setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/consult/").
                initService().post("create.do", in, new BaseSubscriber<JSONObject>(JSONObject.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                // Failure is reported with a toast rather than through the view.
                ToastUtils.showShortResource(R.string.release_failure);
            }

            @Override
            public void onNext(JSONObject data) {
                hideLoading(context);
                // fastjson's getIntValue yields 0 when the response has no id, so the view would
                // then be asked to open detail 0.
                view.openConsultDetail(data.getIntValue("id"));
            }
        });
    }

    /**
     * Builds the same body shape as submitConsult, but the keys use the complant prefix and an
     * extra audio field, complantVioce, is sent.
     */
    public void submitComplaint(Context context, RoomBean roomBean, String type, String content, String image,
                                String audio, String user, String phone) {
        showLoading(context);
        JsonObject in = new JsonObject();
        in.addProperty("agencyId", roomBean.agId);
        in.addProperty("roomId", roomBean.roomId);
        in.addProperty("complantType", type);
        in.addProperty("complantContent", content);
        in.addProperty("complantImgs", image);
        in.addProperty("complantVioce", audio);
        in.addProperty("createUser", user);
        in.addProperty("phone", phone);
        // Writes the full request body to logcat under the tag jsonObject before sending.
        Log.e("jsonObject", in.toString());
        ApiClient.create2(context).setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/complant/").
                initService().post("create.do", in, new BaseSubscriber<JSONObject>(JSONObject.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                ToastUtils.showShortResource(R.string.release_failure);
            }

            @Override
            public void onNext(JSONObject data) {
                hideLoading(context);
                // As with consultations, a missing id reaches the view as 0.
                view.openComplaintDetail(data.getIntValue("id"));
            }
        });
    }

    /**
     * Posts with no body; the response is parsed straight into FeedBackBeanList.
     */
    public void loadConsultTypes(Context context) {
        showLoading(context);
        ApiClient.create2(context).
                setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/consult/").
                initService().post("sysnConsultTypeList.do", new BaseSubscriber<FeedBackBeanList>(FeedBackBeanList.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                // The view gets the exception's text, not the exception itself.
                view.onConsultTypesFailed(e.toString());
            }

            @Override
            public void onNext(FeedBackBeanList data) {
                hideLoading(context);
                view.onConsultTypesLoaded(data);
            }
        });
    }

    /**
     * Mirrors loadConsultTypes against the complaint endpoint and its own view callbacks.
     */
    public void loadComplaintTypes(Context context) {
        showLoading(context);
        ApiClient.create2(context).
                setLifecycle(lifecycle).
                setBaseUrl("https://api.example/wy-api/property/complant/").
                initService().post("sysnComplantTypeList.do", new BaseSubscriber<FeedBackBeanList>(FeedBackBeanList.class) {
            @Override
            public void onFailure(ApiError.ApiException e) {
                hideLoading(context);
                view.onComplaintTypesFailed(e.toString());
            }

            @Override
            public void onNext(FeedBackBeanList data) {
                hideLoading(context);
                view.onComplaintTypesLoaded(data);
            }
        });
    }
}
