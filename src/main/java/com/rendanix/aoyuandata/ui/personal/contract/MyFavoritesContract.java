/*
 * View callbacks for the favorites list: a MyFavoritesList result, a separate onEmpty notice, an
 * ApiException on failure, and removal success.
 */
package com.rendanix.aoyuandata.ui.personal.contract;

import com.rendanix.aoyuandata.bean.personal.MyFavoritesList;
import com.rendanix.aoyuandata.common.executor.http.error.ApiError;

public class MyFavoritesContract {
    /**
     * 查询我的收藏列表
     */
    public interface MyFavoritesView {
        void onEmpty();

        void onMyFavorites(MyFavoritesList  detailBean);

        void onError(ApiError.ApiException error);

        void onRemoveSuccess();

    }
}
