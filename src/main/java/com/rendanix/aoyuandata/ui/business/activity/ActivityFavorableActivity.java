/*
 * Shows the details of one activity. It reads the activity id from the launching intent, asks the
 * presenter to load it, then fills the title, date, description, mall and store texts and the
 * image from the returned bean. On error it replaces the content area with an empty layout. The
 * presenter is built in initBundle and used in initData, so it must exist before initData runs.
 * The telephone and imageUrl fields are written only by showDetail and read by the click handler,
 * so taps made before loading finishes still see their initial null values.
 */
package com.rendanix.aoyuandata.ui.business.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.business.ActivityDetailBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.layout.EmptyLayout;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.business.request.ActivityDetailContract;
import com.rendanix.aoyuandata.ui.business.request.ActivityDetailPresenter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPagerActivity;

public class ActivityFavorableActivity extends BaseActivity implements View.OnClickListener ,ActivityDetailContract.ActivityDetailView{

    private HeaderLayout header2;
    private SimpleDraweeView activityImage;
    private TextView shopNameText;
    private TextView titleText;
    private TextView dateText;
    private TextView detailText;
    private TextView mallNameText;
    private ImageView phoneIcon;

    private ActivityDetailPresenter presenter;
    /**
     * Stays 0 when the intent is null or carries no "activityId" extra, and that 0 is then sent to
     * the presenter.
     */
    private int activityId;
    private ActivityDetailBean detail;

    private LinearLayout contentLayout;

    @Override
    public void initView() {
        setContentView(R.layout.activity_acitivtyfavorable);

    }

    @Override
    public void initData() {
        header2 = (HeaderLayout) findViewById(R.id.title_bar);
        header2.setTitle("活动详情", R.mipmap.ic_titlebar_back, "");
        header2.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityFavorableActivity.this.finish();
            }
        });
        activityImage= (SimpleDraweeView) findViewById(R.id.im_activity);
        activityImage.setOnClickListener(this);
        contentLayout= (LinearLayout) findViewById(R.id.lin_layout);
        titleText= (TextView) findViewById(R.id.tv_activity_title);
        dateText= (TextView) findViewById(R.id.tv_date);
        detailText= (TextView) findViewById(R.id.tv_detail);
        mallNameText= (TextView) findViewById(R.id.tv_mallname);
        shopNameText= (TextView) findViewById(R.id.tv_shop_name);
        phoneIcon= (ImageView) findViewById(R.id.im_phone);
        phoneIcon.setOnClickListener(this);
        readIntent();
        // readIntent must run before this call so that the id is set, and the presenter must
        // already have been created in initBundle.
        presenter.loadDetail(this,activityId);
    }

    private void readIntent() {
        Intent intent=getIntent();
        if (intent!=null){
            activityId=intent.getIntExtra("activityId",0);
        }
    }

    @Override
    public void initBundle() {
        // The presenter gets a transformer tied to the PAUSE event, so its requests are bound to
        // that point in the activity's lifecycle.
        LifecycleTransformer lifecycle = bindLifecycle(ActivityEvent.PAUSE);
        presenter=new ActivityDetailPresenter(this,lifecycle);
    }

    @Override
    public void onPermissionResult(int requesetCode, String permission, boolean granted) {

    }

    @Override
    public void showDetail(final ActivityDetailBean bean) {
        detail=bean;
        // A null bean leaves every view as laid out and keeps the click fields null.
        if (bean!=null){
            titleText.setText(bean.name);
            dateText.setText(bean.startTime+"--"+bean.endTime);
            detailText.setText(bean.introduction);
            mallNameText.setText(bean.shopName);
            shopNameText.setText(bean.storeName);
            // img holds comma-separated URLs and only the first is shown, e.g. "a.jpg,b.jpg" gives
            // "a.jpg"; a string without a comma is used whole.
            imageUrl=bean.img.split(",")[0];
            activityImage.setImageURI(Uri.parse(imageUrl));
            telephone=bean.telphone;
            // The store name becomes clickable only after a bean arrives, so taps before then do
            // nothing.
            shopNameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context,ContainerActivity.class);
                    intent.putExtra("fragment_flag",1005);
                    // storeId is a string, so it is parsed as a double and cut to an int, e.g.
                    // "42.0" gives 42; an unparseable id is logged and 0 is sent.
                    double d=0;
                    try {
                        d=Double.parseDouble(bean.storeId);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                    intent.putExtra("intent_data",(int)d);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public void showError(String message) {
        // All content is removed and replaced by the empty layout, and nothing on this screen
        // restores it.
        contentLayout.removeAllViews();
        EmptyLayout emptyLayout=new EmptyLayout(this);
        contentLayout.addView(emptyLayout);

    }

    private String telephone;
    private String imageUrl;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.im_phone:
                // A null or empty number shows a toast instead of opening the dialer.
                if (telephone!=null && !telephone.equals("")){
                    Intent intent=new Intent(Intent.ACTION_DIAL );
                    // ACTION_DIAL only opens the dialer with the number filled in and does not
                    // place the call.
                    intent.setData(Uri.parse("tel:"+telephone));
                    startActivity(intent);
                }else {
                    ToastUtils.showShort("电话号码不能为空哦");
                }
                break;
            case R.id.im_activity:
                // The photo pager gets a one-item list holding the first image URL and starts at
                // index 0.
                Intent intent=new Intent(context, PhotoPagerActivity.class);
                ArrayList<String> photo=new ArrayList<>();
                photo.add(imageUrl);
                intent.putStringArrayListExtra("photos",photo);
                intent.putExtra("current_item",0);
                startActivity(intent);
                break;
        }
    }
}
