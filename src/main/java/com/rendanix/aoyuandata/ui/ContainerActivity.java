/*
 * Hosts one fragment per screen, chosen from the integer fragment_flag extra, and relays
 * activity-level callbacks to it. initData either passes on a fragment that currentFragment
 * already returns or builds a new one from the flag and further extras, and it finishes the
 * activity for an unknown flag. Permission results, photo and address picker results and the back
 * key go to the fragment currently shown, depending on its type. The activity also observes
 * userCache: a login event closes it when no token is stored, and a payment-status event reaches
 * the settlement fragment only when the flag was 1041.
 */
package com.rendanix.aoyuandata.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.bean.personal.OwnerHouseBean;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.bean.property.NoticeBeanList;
import com.rendanix.aoyuandata.bean.property.StaffListBean;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.util.StatusBarUtils;
import com.rendanix.aoyuandata.common.util.toast.Logger;
import com.rendanix.aoyuandata.ui.business.shop.ShopDetailFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.AboutFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.BindMobileFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.BindRegisterFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.BluetoothOpenDoorFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.ConfirmMobileFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.CouponEventFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.CouponFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.HouseConfirmFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.HouseVerifyChoiceFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.MessageNoticeFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.RenterListFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.RepairDetailFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.RepairRecordTabFragment;
import com.rendanix.aoyuandata.ui.personal.fragment.TradeInfoFragment;
import com.rendanix.aoyuandata.ui.property.fragment.AddressPickFragment;
import com.rendanix.aoyuandata.ui.property.fragment.CommunityFragment;
import com.rendanix.aoyuandata.ui.property.fragment.EvaluateFragment;
import com.rendanix.aoyuandata.ui.property.fragment.FeedbackFragment;
import com.rendanix.aoyuandata.ui.property.fragment.HostingDetailFragment;
import com.rendanix.aoyuandata.ui.property.fragment.HostingDetailFragment2;
import com.rendanix.aoyuandata.ui.property.fragment.HostingReleaseFragment;
import com.rendanix.aoyuandata.ui.property.fragment.HostingReleaseFragment2;
import com.rendanix.aoyuandata.ui.property.fragment.LostPropertyFragment;
import com.rendanix.aoyuandata.ui.property.fragment.NoticeDetailFragment;
import com.rendanix.aoyuandata.ui.property.fragment.NoticeListFragment;
import com.rendanix.aoyuandata.ui.property.fragment.PayCostDetailFragment;
import com.rendanix.aoyuandata.ui.property.fragment.PayCostFragment;
import com.rendanix.aoyuandata.ui.property.fragment.PayCostRecordFragment;
import com.rendanix.aoyuandata.ui.property.fragment.PayCostWuyeFragment;
import com.rendanix.aoyuandata.ui.property.fragment.RepairEntryFragment;
import com.rendanix.aoyuandata.ui.property.fragment.RepairFragment;
import com.rendanix.aoyuandata.ui.property.fragment.ServeEvaluateFragment;
import com.rendanix.aoyuandata.ui.property.fragment.SettlementFragment;
import com.rendanix.aoyuandata.ui.property.fragment.VisitorAddFragment;
import com.rendanix.aoyuandata.ui.property.fragment.VisitorDetailFragment;
import com.rendanix.aoyuandata.ui.property.fragment.VisitorListFragment;
import com.rendanix.aoyuandata.wxapi.PayStatus;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * The fragment_flag value, kept in fragmentFlag, is the only state this class holds between
 * initData and later callbacks.
 */
public class ContainerActivity extends BaseFragmentActivity implements Observer {


    /**
     * Read from the intent in initData. The payment-status event uses it to
     * confirm that this screen is the settlement page (1041).
     */
    private int fragmentFlag;


    @Override
    public void initView() {
        setContentView(R.layout.activity_fragment);
        // Registered here and removed in finish() or onDestroy(), so the activity gets events from
        // the time the view is created.
        this.userCache.addObserver(this);

        //设置状态栏颜色
        StatusBarUtils.setStatusBarColor(this, userCache.getColor(R.color.text_main_color));
    }


    @Override
    public void initData() {
        // A non-null result means a fragment is already present, so it is passed to switchFragment
        // again instead of a new one being built. The flag is still read so the payment check in
        // update keeps working.
        Fragment fragment = currentFragment();
        if (fragment != null) {
            fragmentFlag = getIntent().getIntExtra("fragment_flag", 0);
            switchFragment(fragment);
        } else {
            Intent from = getIntent();
            fragmentFlag = from.getIntExtra("fragment_flag", 0);
            // Each case reads its own extras and builds one fragment. A missing fragment_flag
            // reads as 0, which matches no case and ends in finish.
            switch (fragmentFlag) {

                case 1000:  //添加奥园小区
                    switchFragment(CommunityFragment.newInstance());
                    break;
                // 1001 and 1015 share HostingDetailFragment2, and 1002 and 1016 below share
                // HostingDetailFragment. The flag itself is passed on so the fragment can tell the
                // two cases apart, with intent_data as proxyType and intent_another_data as
                // tradeType, both 0 when absent.
                case 1001:   //托管房源详情
                case 1015: {   //出租房源详情
                    int proxyType = from.getIntExtra("intent_data", 0);
                    int tradeType = from.getIntExtra("intent_another_data", 0);
                    switchFragment(HostingDetailFragment2.newInstance(fragmentFlag, proxyType, tradeType));
                }
                break;
                case 1002:   //委托房源详情
                case 1016: {   //委托出租详情
                    int proxyType = from.getIntExtra("intent_data", 0);
                    int tradeType = from.getIntExtra("intent_another_data", 0);
                    switchFragment(HostingDetailFragment.newInstance(fragmentFlag, proxyType, tradeType));
                }
                break;
                case 1003:   //编辑委托房源
                    // With no intent_data the fragment is created with a null bean; with one, the
                    // extra is cast to HostingDetailBean, so a Serializable of another type throws
                    // ClassCastException here. 1004 below does the same for
                    // HostingReleaseFragment.
                    if (from.hasExtra("intent_data")) {
                        HostingDetailBean hostingBean = (HostingDetailBean) from.getSerializableExtra("intent_data");
                        switchFragment(HostingReleaseFragment2.newInstance(hostingBean));
                    } else switchFragment(HostingReleaseFragment2.newInstance((HostingDetailBean) null));
                    break;
                case 1004:   //编辑托管房源
                    if (from.hasExtra("intent_data")) {
                        HostingDetailBean hostingBean = (HostingDetailBean) from.getSerializableExtra("intent_data");
                        switchFragment(HostingReleaseFragment.newInstance(hostingBean));
                    } else switchFragment(HostingReleaseFragment.newInstance((HostingDetailBean) null));
                    break;
                case 1005:   //添加店铺
                    // The int in intent_data is passed as is, 0 when absent.
                    switchFragment(ShopDetailFragment.newInstance(from.getIntExtra("intent_data", 0)));
                    break;
                case 1006:   //添加报修
                    // The hasExtra check and the default both give 0, so an absent intent_index
                    // passes 0.
                    if (from.hasExtra("intent_index")) {
                        switchFragment(RepairFragment.newInstance(from.getIntExtra("intent_index", 0)));
                    } else switchFragment(RepairFragment.newInstance(0));
                    break;
                case 1007:    //地址选择器
                    // A missing address string is passed as null.
                    if (from.hasExtra("intent_data")) {
                        switchFragment(AddressPickFragment.newInstance(from.getStringExtra("intent_data")));
                    } else switchFragment(AddressPickFragment.newInstance((String) null));
                    break;
                // 1008 and 1009 both open FeedbackFragment; the flag value passed tells it which
                // one was asked for.
                case 1008:   //投诉
                    switchFragment(FeedbackFragment.newInstance(1008));
                    break;
                case 1009:   //投诉
                    switchFragment(FeedbackFragment.newInstance(1009));
                    break;
                case 1010: //通知
                    switchFragment(NoticeListFragment.newInstance());
                    break;
                case 1011: {   //通知详情
                    // There is no hasExtra check here, so a missing intent_data gives a null
                    // notice to NoticeDetailFragment. The visitor in 1026 is read the same way.
                    NoticeBeanList.NoticeBean notice = (NoticeBeanList.NoticeBean) from.getSerializableExtra("intent_data");
                    switchFragment(NoticeDetailFragment.newInstance(notice));
                }
                break;
                // 1013 and 1018 each pass the string in intent_data, read as a URL, to their
                // fragment; it is null when absent.
                case 1013: {
                    String url = from.getStringExtra("intent_data");
                    switchFragment(CouponEventFragment.newInstance(url));
                }
                break;

                // Case order in a switch does not matter, so 1018 sitting before 1014 changes
                // nothing.
                case 1018: { //美美优惠
                    String url = from.getStringExtra("intent_data");
                    switchFragment(MessageNoticeFragment.newInstance(url));
                }
                break;

                case 1014:  //关于
                    switchFragment(new AboutFragment());
                    break;
                case 1017: //今日数据
                    switchFragment(new TradeInfoFragment());
                    break;
                case 1019: { //绑定手机
                    // 1019, 1020 and 1022 read the string list under third; when it is absent each
                    // gets a new empty list rather than null.
                    if (from.hasExtra("third")) {
                        ArrayList<String> third = from.getStringArrayListExtra("third");
                        switchFragment(BindMobileFragment.newInstance(third));
                    } else switchFragment(BindMobileFragment.newInstance(new ArrayList<String>()));
                }
                break;

                case 1020: {   //绑定注册
                    if (from.hasExtra("third")) {
                        ArrayList<String> third = from.getStringArrayListExtra("third");
                        switchFragment(BindRegisterFragment.newInstance(third));
                    } else switchFragment(BindRegisterFragment.newInstance(new ArrayList<String>()));

                }
                break;
                case 1022: {   //确认手机
                    if (from.hasExtra("third")) {
                        ArrayList<String> third = from.getStringArrayListExtra("third");
                        switchFragment(ConfirmMobileFragment.newInstance(third));
                    } else switchFragment(ConfirmMobileFragment.newInstance(new ArrayList<String>()));
                }
                break;
                case 1023: {  //房屋验证
                    // Unlike the cases above, the list here comes from intent_data.
                    if (from.hasExtra("intent_data")) {
                        ArrayList<String> third = from.getStringArrayListExtra("intent_data");
                        switchFragment(HouseConfirmFragment.newInstance(third));
                    } else switchFragment(HouseConfirmFragment.newInstance(new ArrayList<String>()));
                }
                break;
                case 1024: //访客列表
                    switchFragment(VisitorListFragment.newInstance());
                    break;
                case 1025: //添加访客
                    switchFragment(VisitorAddFragment.newInstance());
                    break;
                case 1026: { //访客详情
                    VisitorBeanList.VisitorBean model = (VisitorBeanList.VisitorBean) from.getSerializableExtra("intent_data");
                    switchFragment(VisitorDetailFragment.newInstance(model));
                }
                break;
                case 1027: {  //蓝牙开门
                    switchFragment(BluetoothOpenDoorFragment.newInstance());
                }
                break;
                case 1028: {   //缴费服务
                    switchFragment(PayCostFragment.newInstance());
                }
                break;
                case 1029: {    //报修
                    switchFragment(RepairEntryFragment.newInstance());
                }
                break;
                case 1030: {   //评价工单
                    switchFragment(ServeEvaluateFragment.newInstance());
                }
                break;
                case 1031: {   //报修-员工评价
                    // A new empty bean is used unless intent_data is present, and intent_index
                    // defaults to 0, so EvaluateFragment gets both arguments either way.
                    StaffListBean.DataBean model = new StaffListBean.DataBean();
                    if (from.hasExtra("intent_data")) {
                        model = (StaffListBean.DataBean) from.getSerializableExtra("intent_data");
                    }
                    if (from.hasExtra("intent_index")) {
                        int position = from.getIntExtra("intent_index", 0);
                        switchFragment(EvaluateFragment.newInstance(position, model));
                    } else switchFragment(EvaluateFragment.newInstance(0, model));
                }
                break;
                case 1032: {       //赠送记录
                    switchFragment(CouponFragment.newInstance());
                }
                break;
                case 1033: {  //选择 房屋业主, 房屋租客
                    switchFragment(HouseVerifyChoiceFragment.newInstance());
                }
                break;
                case 1034: {   //失物招领
                    switchFragment(LostPropertyFragment.newInstance());
                }
                break;
                case 1035: {  //租客列表
                    // Same default-bean pattern as 1031.
                    OwnerHouseBean.DataBean model = new OwnerHouseBean.DataBean();
                    if (from.hasExtra("intent_data")) {
                        model = (OwnerHouseBean.DataBean) from.getSerializableExtra("intent_data");
                    }
                    switchFragment(RenterListFragment.newInstance(model));
                }
                break;
                case 1036: {   //报修记录
                    switchFragment(RepairRecordTabFragment.newInstance());
                }
                break;
                case 1037: {   //报修详情
                    // index stays 0 unless intent_index is present.
                    int index = 0;
                    if (from.hasExtra("intent_index")) {
                        index = from.getIntExtra("intent_index", 0);
                    }
                    switchFragment(RepairDetailFragment.newInstance(index));
                }
                break;
                case 1038: {    // 物业缴费
                    switchFragment(PayCostWuyeFragment.newInstance());
                }
                break;

                case 1039: {   //缴费记录
                    switchFragment(PayCostRecordFragment.newInstance());
                }
                break;
                case 1040: {     //缴费详情
                    switchFragment(PayCostDetailFragment.newInstance());
                }
                break;
                // This case sets up the only screen that update forwards payment-status events to.
                case 1041: {  //结算
                    switchFragment(SettlementFragment.newInstance());
                }
                break;
                // Any other flag, including a missing one, closes the activity without showing a
                // fragment.
                default:
                    finish();
            }
        }
    }


    /**
     * 显示图片查看器
     *
     * @param photos 图片路径列表
     * @param index  当前显示的位置
     */
    public void openPhotoPager(ArrayList<String> photos, int index) {
        // Opens the photo viewer with the list under photos and the starting position under
        // current_item.
        Intent intent = new Intent(context, PhotoPagerActivity.class);
        intent.putStringArrayListExtra("photos", photos);
        intent.putExtra("current_item", index);
        startActivity(intent);
    }


    /**
     * Logs every result and forwards it only when the current fragment is a BaseFragment;
     * otherwise the result is dropped.
     */
    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
        Logger.info(permission + ";" + requestCode + ";" + granted);
        Fragment fragment = currentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).onPermissionResult(requestCode, permission, granted);
        }
    }


    /**
     * super runs first. After that, only RESULT_OK results with a fragment present are handled, so
     * cancelled results go nowhere.
     */
    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = currentFragment();
        if (resultCode == RESULT_OK && fragment != null) {
            switch (requestCode) {

                /**
                 * 多选,单选图库选择结果
                 */
                case 233:
                // Request codes 233 and 666 both carry picked photos in SELECTED_PHOTOS. Each of
                // the four fragment types takes them through its own method. Any other fragment
                // ignores them, and nothing happens when data is null.
                case 666:
                    if (data != null) {
                        ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        if (fragment instanceof HostingReleaseFragment2) {
                            ((HostingReleaseFragment2) fragment).loadPhotos(photos);
                        } else if (fragment instanceof HostingReleaseFragment) {
                            ((HostingReleaseFragment) fragment).refreshImages(photos);
                        } else if (fragment instanceof RepairFragment) {
                            ((RepairFragment) fragment).onImagesSelected(photos);
                        } else if (fragment instanceof FeedbackFragment) {
                            ((FeedbackFragment) fragment).updateImages(photos);
                        }
                    }
                    break;

                /**
                 * 地址选择器
                 */
                case 2000:
                    // Only RepairFragment takes the address result, and the whole intent is passed
                    // to it as received.
                    if (fragment instanceof RepairFragment) {
                        ((RepairFragment) fragment).onAddressPicked(data);
                    }
                    break;
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, the fragment may claim it: interceptBack returning true consumes the
        // key and the activity stays open. The cast requires the hosted fragment to be a
        // BaseFragment. Other keys, or a false result, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = currentFragment();
            if (fragment != null && ((BaseFragment) fragment).interceptBack()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * A goto_login event closes the screen only when the stored token is empty. A notity_check_pay
     * event is passed to SettlementFragment only when this activity was opened with flag 1041 and
     * that fragment is current; its data is cast to PayStatus. Any cast failure is caught and
     * printed.
     */
    @Override
    public void update(Observable observable, Object data) {
        try {
            NotifyEvent event = (NotifyEvent) data;
            if (event.matches("goto_login")) {   //去登录
                if (TextUtils.isEmpty(userCache.getToken())) {
                    finish();
                }
            } else if (event.matches("notity_check_pay")) {
                if (fragmentFlag == 1041) {
                    Fragment fragment = currentFragment();
                    if (fragment instanceof SettlementFragment) {
                        ((SettlementFragment) fragment).onPayStatusChanged((PayStatus) event.getData());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Removing the observer here stops events as soon as the activity begins to close, before
     * onDestroy runs.
     */
    @Override
    public void finish() {
        this.userCache.deleteObserver(this);
        super.finish();
    }


    /**
     * Also removed here for the case where the activity is destroyed without finish being called.
     */
    @Override
    protected void onDestroy() {
        this.userCache.deleteObserver(this);
        super.onDestroy();
    }


}
