/*
 * Runs three requests through ApiClient for a DictionaryContract.View2: the dictionary list, the
 * children of a parent entry, and a feedback submission. Each method shows the DialogHelper
 * loading dialog and passes the caller's JsonObject to ApiClient's get along with a
 * BaseSubscriber. That subscriber's onNext casts the reply to the bean class it was built with and
 * forwards it to a local onSuccess. In every request, both the success path and the failure path
 * hide the dialog and call one view method.
 */
package com.rendanix.aoyuandata.ui.business.request;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.property.DataDictionaryBean;
import com.rendanix.aoyuandata.bean.property.FeedbackBean;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.google.gson.JsonObject;

public class DictionaryPresenter extends DialogHelper {

    /**
     * Receives all six callbacks and is set once in the constructor.
     */
    private DictionaryContract.View2 view;

    public DictionaryPresenter(DictionaryContract.View2 view) {
        this.view = view;
    }

    /**
     * Fetches from the dictionaries base URL, using the caller's object as the query fields; the
     * parsed bean goes to onDictionaryLoaded, and any ApiException goes to onDictionaryError.
     */
    public void loadDictionaries(Context context, JsonObject object) {
        showLoading(context);
        ApiClient.create2(context)
                .setBaseUrl("https://api.example/wy-api/property/dictionaries/")
                .initService()
                .get("",object,new BaseSubscriber(DataDictionaryBean.class){
                    @Override
                    public void onNext(Object data) {
                        // The subscriber was created with DataDictionaryBean.class, and this cast
                        // relies on onNext delivering an object of that class.
                        onSuccess((DataDictionaryBean) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                    // Here the view is notified before the dialog is hidden; loadChildDictionaries
                    // hides the dialog first.
                    view.onDictionaryError();
                        hideLoading(context);
                    }

                    public void onSuccess(DataDictionaryBean data) {
                    view.onDictionaryLoaded(data);
                        hideLoading(context);
                    }
                });
    }

    /**
     * Follows the same flow as loadDictionaries, but on the getByParentId path, and reports
     * through the child callbacks; object carries whatever fields the caller set for that
     * endpoint.
     */
    public void loadChildDictionaries(Context context, JsonObject object) {
        showLoading(context);
        ApiClient.create2(context)
                .setBaseUrl("https://api.example/wy-api/property/dictionaries/")
                .initService()
                .get("getByParentId",object,new BaseSubscriber(DataDictionaryBean.class){
                    @Override
                    public void onNext(Object data) {
                        onSuccess((DataDictionaryBean) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                        hideLoading(context);
                        view.onChildDictionaryError();
                    }

                    public void onSuccess(DataDictionaryBean data) {
                        hideLoading(context);
                        view.onChildDictionaryLoaded(data);
                    }
                });

    }

    /**
     * Submits feedback through get on the create path; the returned FeedbackBean is not passed on,
     * so the view only learns that the call succeeded.
     */
    public void submitFeedback(Context context, JsonObject object) {
        showLoading(context);
        ApiClient.create2(context)
                .setBaseUrl("")
                .initService()
                .get("create",object,new BaseSubscriber(FeedbackBean.class){
                    @Override
                    public void onNext(Object data) {
                        onSuccess((FeedbackBean) data);
                    }

                    @Override
                    public void onFailure(ApiError.ApiException e) {
                    hideLoading(context);
                    view.onFeedbackError();
                    }

                    // The data argument is dropped here; onFeedbackSubmitted takes no parameters.
                    public void onSuccess(FeedbackBean data) {
                    hideLoading(context);
                    view.onFeedbackSubmitted();
                    }
                });

    }
}
