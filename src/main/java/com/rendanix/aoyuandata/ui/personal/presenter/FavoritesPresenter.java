/*
 * Lists the user's favorites and removes entries, using endpoints the caller supplies as url. The
 * loading helpers come from DialogHelper, so showLoading and hideLoading take the context directly
 * instead of casting it to an activity. Only the list load shows an indicator. A removal reports
 * back to the view only when it succeeds.
 */
package com.rendanix.aoyuandata.ui.personal.presenter;

import android.content.Context;

import com.rendanix.aoyuandata.base.BaseSubscriber;
import com.rendanix.aoyuandata.base.DialogHelper;
import com.rendanix.aoyuandata.bean.personal.MyFavoritesList;
import com.rendanix.aoyuandata.common.executor.http.ApiClient;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;
import com.rendanix.aoyuandata.ui.personal.contract.MyFavoritesContract;
import com.google.gson.JsonObject;

/**
 * 收藏
 */

public class FavoritesPresenter extends DialogHelper {

    /**
     * Receives the list, errors and removal confirmations; set once in the constructor.
     */
    private MyFavoritesContract.MyFavoritesView view;

    public FavoritesPresenter(MyFavoritesContract.MyFavoritesView view) {
        this.view = view;
    }

    /**
     * The url is relative, since the base URL is set to an empty string, and params are sent with
     * a GET.
     */
    public void loadFavorites(final Context context, String url, JsonObject params) {
        showLoading(context);
        ApiClient.create2(context).setBaseUrl("").initService().get(url, params, new BaseSubscriber(MyFavoritesList.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((MyFavoritesList) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {
                // The view gets the ApiException before the indicator is hidden.
                view.onError(exception);
                hideLoading(context);
            }

            public void onSuccess(MyFavoritesList result) {

                // On success the view gets the list first, then the indicator is hidden.
                view.onMyFavorites(result);
                hideLoading(context);
            }
        });
    }

    public void removeFavorites(Context context, String url, JsonObject body) {
        // The removal response is typed as String, and only its arrival matters: onSuccess ignores
        // the value and calls onRemoveSuccess.
        ApiClient.create2(context).setBaseUrl("").initService().get(url, body, new BaseSubscriber(String.class) {
            @Override
            public void onNext(Object o) {
                onSuccess((String) o);
            }

            @Override
            public void onFailure(ApiError.ApiException exception) {

            }

            public void onSuccess(String result) {
                view.onRemoveSuccess();
            }
        });
    }

}
