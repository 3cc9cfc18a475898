/*
 * Declares the callbacks a search screen implements so SearchPresenter can hand it shop or goods
 * results, or an error message string for each.
 */
package com.rendanix.aoyuandata.ui.home.presenter;

import com.rendanix.aoyuandata.bean.home.SearchCommodityBean;
import com.rendanix.aoyuandata.bean.home.SearchShopBean;

public class SearchContract {
    public interface SearchView {

        void onShopResult(SearchShopBean searchShopBean);

        void onCommodityResult(SearchCommodityBean searchCommodityBean);

        void onShopError(String errorCode);

        void onCommodityError(String errorCode);
    }
}
