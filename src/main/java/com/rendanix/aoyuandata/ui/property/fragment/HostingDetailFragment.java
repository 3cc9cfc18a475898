/*
 * Shows one hosting listing's detail and, depending on how it was opened, the actions allowed on
 * it. newInstance stores three ints as arguments, initView reads them, initData creates the
 * presenter, and every onStart asks the presenter for the detail by index. The presenter answers
 * through onDetailLoaded, which fills the banner, texts and collapsible description and then calls
 * updateActions. The dataText contact string is shared state: it is looked up from anotherData at
 * start, replaced from the loaded agencyId, and used by the dial, dialog and savePhone paths in
 * onClick.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.banner.BannerPagerAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.widget.dialog.CommonDialog;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.HostingDetailContract;
import com.rendanix.aoyuandata.ui.property.presenter.HostingPresenter;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;

import me.iwf.photopicker.PhotoPagerActivity;

@SuppressWarnings("all")
public class HostingDetailFragment extends BaseFragment implements View.OnClickListener, HostingDetailContract.HostingDetailListener {


    private int fragmentFlag;//二级界面跳转的标示
    /**
     * Id of the listing, passed to loadDetail on every start and to savePhone when committing.
     */
    private int index;
    private HostingPresenter presenter;
    private String dataText;
    private int anotherData;
    private RollPagerView rollPager;
    private BannerPagerAdapter photoAdapter;
    /**
     * Set only in the 1016 branch of updateActions, which is also the only path that shows the
     * edit button, so the edit action always sends the loaded bean.
     */
    private HostingDetailBean hostingBean;

    /**
     * The three keys written here are the ones initView reads back, so the fragment must be
     * created through this factory or getArguments() will be null there.
     */
    public static HostingDetailFragment newInstance(int data, int index, int anotherData) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_data", data);
        bundle.putInt("intent_index", index);
        bundle.putInt("intent_another_data", anotherData);
        HostingDetailFragment fragment = new HostingDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_car_detail, null);
    }

    @Override
    public void initView() {
        fragmentFlag = getArguments().getInt("intent_data");
        index = getArguments().getInt("intent_index");
        anotherData = getArguments().getInt("intent_another_data");
        // First contact lookup, from the anotherData argument; onDetailLoaded overwrites it with
        // the lookup for the loaded agencyId.
        dataText = DictionaryDao.getInstance(activity).getCommunityContact(anotherData);
    }

    @Override
    public void initData() {
        // The presenter gets a lifecycle binding for the STOP event; onStart dereferences
        // presenter, so this must have run before the first start.
        presenter = new HostingPresenter(this, bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.STOP));
    }

    @Override
    public void initListener(View mRootView) {
        initTitleBar();
        rollPager = (RollPagerView) viewHolder.getView(R.id.rollpagerview);
        photoAdapter = new BannerPagerAdapter(rollPager);
        rollPager.setAdapter(photoAdapter);//RollPagerView加入适配器
        // Tapping a banner page opens the photo pager with every URL currently in the adapter,
        // starting at the tapped position; passing 0 to overridePendingTransition turns off the
        // default activity transition.
        rollPager.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                Intent intent = new Intent(context, PhotoPagerActivity.class);
                intent.putStringArrayListExtra("photos", photoAdapter.getImageUrls());
                intent.putExtra("current_item", i);
                intent.putExtra("show_anim", true);
                startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Called only from updateActions for flag 1016: makes delete and edit visible and routes both
     * taps to onClick.
     */
    private void showBottomButtons() {
        viewHolder.getView(R.id.bottom_btn_delete).setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.bottom_btn_edit).setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.bottom_btn_delete).setOnClickListener(this);
        viewHolder.getView(R.id.bottom_btn_edit).setOnClickListener(this);
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        // Empty title with a back icon; the left button closes the hosting activity.
        headerLayout.setTitle("", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The detail is requested again on every start, which is why onDetailLoaded clears the old
        // banner images first.
        presenter.loadDetail(activity, index);
    }

    @Override
    public void onPermissionResult(int requestCode, String namePermission, boolean isSucceed) {

    }

    /**
     * Appends text1 inside a grey font tag and parses the result, so any markup in either string
     * is interpreted rather than shown literally.
     */
    private Spanned buildGrayHtml(String text0, String text1) {
        return Html.fromHtml(text0 + "<font color='#999999'>" + text1 + "</font>");
    }

    /**
     * Same as buildGrayHtml but orange; for a rent of 1500 the label 租&emsp;&emsp;金： is followed
     * by 1500 in orange, the &emsp; entities rendering as wide spaces.
     */
    private Spanned buildOrangeHtml(String text0, String text1) {
        return Html.fromHtml(text0 + "<font color='#FF9a00'>" + text1 + "</font>");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_btn_commit: // 提交审核
                // Commit dials the contact, then commitAudit sends it with the listing index to
                // the presenter.
                Utils.dial(activity, dataText);
                commitAudit();
                break;
            case R.id.bottom_btn_delete://删除
                // Delete opens a dialog whose message is the contact string; the left button only
                // closes it, the right one closes it and dials that contact.
                CommonDialog.getInstance().showDialog(activity, dataText + "", "", "", 200, 160, new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(View v) {
                        CommonDialog.getInstance().dismissDialog();
                    }

                    @Override
                    public void onRightClick(View v) {
                        CommonDialog.getInstance().dismissDialog();
                        Utils.dial(activity, dataText);
                    }
                });
                break;
            case R.id.bottom_btn_edit:
                // Edit asks for confirmation; confirming opens the container with flag 1004 and
                // the loaded bean as intent_data.
                CommonDialog.getInstance().showDialog(activity, "重新编辑需要再次进行\n审核哦", "", "", 200, 160, new CommonDialog.ButtonListener() {
                    @Override
                    public void onLeftClick(View v) {
                        CommonDialog.getInstance().dismissDialog();
                    }

                    @Override
                    public void onRightClick(View v) {
                        CommonDialog.getInstance().dismissDialog();
                        Intent intent = new Intent(context, ContainerActivity.class);
                        intent.putExtra("fragment_flag", 1004);
                        intent.putExtra("intent_data", hostingBean);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.text_read_more:
                // Read more plays the click animation, then hides itself and expands the
                // description to the full line count that onDetailLoaded stored in the tag;
                // without an Integer tag the text stays collapsed.
                AnimationUtils2.animateClick(v, new AnimationUtils2.OnViewClickListener() {

                    @Override
                    public void onViewClick(View v) {
                        v.setVisibility(View.GONE);
                        TextView cardetailContent = (TextView) viewHolder.getView(R.id.text_content);
                        Object tag = cardetailContent.getTag();
                        if (tag instanceof Integer) {
                            cardetailContent.setLines((int) tag);
                        }
                    }
                });
                break;
            default:
                break;
        }

    }

    private void commitAudit() {
        // Turns a null contact into an empty string so savePhone never receives null.
        if (TextUtils.isEmpty(dataText)) {
            dataText = "";
        }
        presenter.savePhone(activity, dataText, index);
    }


    @Override
    public void onDetailLoaded(final HostingDetailBean data) {
        // A null result leaves the screen as it was.
        if (data != null) {

            // Old images are cleared first, otherwise each reload from onStart would append the
            // same images again.
            if (photoAdapter.getImageUrls().size() > 0) {
                photoAdapter.clearImages();
            }
            if (data.trusteeshipImgBeans != null && data.trusteeshipImgBeans.size() > 0) {
                for (HostingDetailBean.BannerBean imgBean : data.trusteeshipImgBeans) {
                    photoAdapter.addImage(imgBean.ptImgUrl);
                }
            }
            // From here on dial, the delete dialog and savePhone use the contact of the listing's
            // agency.
            dataText = DictionaryDao.getInstance(context).getCommunityContact(data.agencyId);
            viewHolder.setText(R.id.cardetail_title, data.htTitle);
            // Type 1 shows a rent label with data.rent; every other type shows a sale-price label
            // with data.price, the value in orange after the label.
            if (data.type==1){
                viewHolder.setText(R.id.cardetail_way, buildGrayHtml("", ""));
                viewHolder.setText(R.id.cardetail_rent, buildOrangeHtml("租&emsp;&emsp;金：", data.rent+""));
            } else{
                viewHolder.setText(R.id.cardetail_way, buildGrayHtml("", ""));
                viewHolder.setText(R.id.cardetail_rent, buildOrangeHtml("售&emsp;&emsp;价：", data.price+""));
            }
            if (data.rcNo != null) {
                viewHolder.setText(R.id.cardetail_addr, data.rcNo.toString());
            }

            final TextView textContent = (TextView) viewHolder.getView(R.id.text_content);
            textContent.setText(data.tsDetail);
            // getLineCount is only valid after layout, so the check runs in a posted Runnable. If
            // the text needs more than three lines, the full count goes into the tag, the view is
            // clamped to three lines and read more is shown; for example seven lines become three
            // until read more restores seven.
            textContent.post(new Runnable() {
                @Override
                public void run() {
                    int lines = textContent.getLineCount();
                    if (lines > 3) {
                        View readmore = viewHolder.getView(R.id.text_read_more);
                        readmore.setVisibility(View.VISIBLE);
                        readmore.setOnClickListener(HostingDetailFragment.this);
                        textContent.setTag(lines);
                        textContent.setLines(3);
                    }
                }
            });


            updateActions(data);
        }
    }

    /**
     * Flag 1002 shows only the commit button; flag 1016 picks a seal image and the delete and edit
     * buttons from the loaded state; any other flag leaves the bottom bar as inflated.
     */
    private void updateActions(HostingDetailBean data) {
        if (fragmentFlag == 1002) {
            viewHolder.getView(R.id.bottom_btn_commit).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.bottom_btn_commit).setOnClickListener(this);
        } else if (fragmentFlag == 1016) {
            hostingBean=data;
            ImageView img = (ImageView) viewHolder.getView(R.id.car_detail_lable);

            int auditFlag = data.auditFlag;
            int rcStatus = data.rcStatus;
            int isAudit = data.isAudit;
            // isAudit 1: the seal is shown while delete and edit are hidden.
            if (isAudit == 1) {
                img.setVisibility(View.VISIBLE);
                img.setImageResource(R.mipmap.ic_trusteeship_audit_seal);
                viewHolder.getView(R.id.bottom_btn_delete).setVisibility(View.GONE);
                viewHolder.getView(R.id.bottom_btn_edit).setVisibility(View.GONE);
            } else if (isAudit == 2) {
                img.setVisibility(View.VISIBLE);
                showBottomButtons();
                if (auditFlag==1) {
                    img.setImageResource(R.mipmap.ic_trusteeship_through_seal);
                } else if (auditFlag==2){
                    if (rcStatus == 1) {
                        img.setImageResource(R.mipmap.ic_trusteeship_shelf_seal);

                    } else if (rcStatus==2) {
                        img.setImageResource(R.mipmap.ic_trusteeship_added_seal);
                    }else {
                        img.setImageResource(R.mipmap.ic_trusteeship_through_not_seal);
                    }
                }else {
                    img.setVisibility(View.GONE);
                }
            } else {
                // Any other isAudit value hides the seal but still allows delete and edit.
                img.setVisibility(View.GONE);
                showBottomButtons();
            }
        }
    }
}
