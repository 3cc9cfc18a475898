/*
 * Shows one notice. The notice comes in through the fragment arguments and is read in initView,
 * and initData creates a presenter that gets a lifecycle transformer tied to the STOP event.
 * initListener fills the title and time and sets up the WebView. Each onStart asks the presenter
 * for the notice body by id. The body arrives as an HTML string in onResult and is rendered into
 * the WebView. onStart and onResult both depend on initView, initData and initListener having
 * already set notice, presenter and webView.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.ui.property.contract.StringContract;
import com.rendanix.aoyuandata.ui.property.presenter.NoticeDetailPresenter;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

public class NoticeDetailFragment extends BaseFragment implements StringContract.StringListener {
    private WebView webView;
    private NoticeDetailPresenter presenter;
    private NoticeBeanList.NoticeBean notice;
    /**
     * Any link navigated inside the page is loaded into this same WebView. Returning true tells
     * the WebView that the app has handled the navigation itself.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };
    /**
     * Alerts from page scripts go to the default WebChromeClient handling unchanged.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }
    };

    /**
     * The notice is stored under "intent_index", which is the same key initView reads back. Both
     * sides must change together.
     */
    public static NoticeDetailFragment newInstance(NoticeBeanList.NoticeBean notice) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_index", notice);
        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return View.inflate(getActivity(), R.layout.fragment_notice_detail, null);
    }

    @Override
    public void initView() {
        // When the argument is missing, notice is left null. initListener and onStart both check
        // for that case.
        notice = (NoticeBeanList.NoticeBean) getArguments().getSerializable("intent_index");
    }

    @Override
    public void initData() {
        // The presenter gets a transformer tied to FragmentEvent.STOP, which fits with onStart
        // issuing the load each time the fragment starts.
        LifecycleTransformer lifecycle = bindLifecycle(FragmentEvent.STOP);
        presenter = new NoticeDetailPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View view) {
        initHeader();
        // For a null notice the activity is closed and the WebView is never configured, so webView
        // stays null. onStart skips the load in the same case.
        if (null == notice) {
            ToastUtils.showShort("非法公告");
            activity.finish();
        } else {
            viewHolder.setText(R.id.notice_detail_title, notice.title);
            viewHolder.setText(R.id.notice_detail_time, notice.createdDate);
            webView = (WebView) viewHolder.findView(R.id.notice_detail_webview);
            WebSettings settings = webView.getSettings();
            // JavaScript is enabled and may open windows automatically, so scripts in the notice
            // HTML can run and pop up windows. The UTF-8 default encoding matches the charset
            // passed in onResult.
            settings.setJavaScriptEnabled(true);
            settings.setDefaultTextEncodingName("utf-8");
            settings.setSupportZoom(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.requestFocus();
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void initHeader() {
        HeaderLayout mHeaderLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        //设置标题和左上角的返回按钮
        mHeaderLayout.setTitle("公告详情", R.mipmap.ic_back);
        //设置返回按钮的监听事件
        mHeaderLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The notice is reloaded on every onStart, so returning to the screen fetches the detail
        // again.
        if (null != notice)
            presenter.loadNoticeDetail(activity, notice.id);
    }

    @Override
    public void onResult(String result) {
        // The result is treated as body content. For example, "<p>Water off</p>" becomes
        // "<html><body><p>Water off</p></body></html>", which is loaded with no base URL.
        String html = "<html><body>" + result + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
