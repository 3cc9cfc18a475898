package com.rendanix.aoyuandata.ui.personal.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 描述：关于界面，显示应用的相关信息
 */

public class AboutFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting_about, null);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener(View rootView) {
        HeaderLayout titleBar = (HeaderLayout) rootView.findViewById(R.id.title_bar);
        titleBar.setTitle("关于", R.mipmap.ic_titlebar_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity instead of popping the fragment, so back leaves the
                // whole screen.
                activity.finish();
            }
        });

        ImageView imageIcon = (ImageView) rootView.findViewById(R.id.image_app_icon);

        TextView tvAppName = (TextView) rootView.findViewById(R.id.tv_app_name);
        TextView tvAppVersion = (TextView) rootView.findViewById(R.id.tv_app_version);

        TextView tvCopyRight = (TextView) rootView.findViewById(R.id.tv_app_copyright);

        userCache.getVersionCode();
        String appVersion = userCache.getVersionName();

        String currentYear = new SimpleDateFormat("yyyy").format(new Date(System.currentTimeMillis()));
        if (!TextUtils.isEmpty(currentYear)) {
            tvCopyRight.setText("Copyright©"
                    + (Integer.parseInt(currentYear) - 1) + "-" + currentYear + "\n示例企业");
        }
        tvAppVersion.setText("版本号 " + appVersion);
    }

    @Override
    public void onPermissionResult(int requestCode, String resultName, boolean granted) {
    }

}
