package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.common.executor.http.error.ApiError.ApiException;

public class FavoriteContract {

    public interface FavoriteView {
        void showLoading();

        void hideLoading();

        void onQueryError(ApiException error);

        void onAddSuccess(Integer params);

        void onAddError(ApiException error);

        void onRemoveSuccess(Integer params);

        void onRemoveError(ApiException error);

    }
}
