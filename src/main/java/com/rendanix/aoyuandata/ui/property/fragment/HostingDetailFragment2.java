/*
 * Shows the details of one hosted house. Arguments give a mode flag, an index and an id, and on
 * every start the presenter is asked to load the detail. When the presenter calls back with a
 * bean, the banner is refilled with its images. Each field then becomes display text through
 * dictionary lookups and small HTML snippets, and a long description is cut to three lines behind
 * a read-more link. The mode flag decides which bottom buttons appear. All button clicks come back
 * through onClick, which opens confirmation dialogs, dials the stored contact or saves it through
 * the presenter.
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
import com.rendanix.aoyuandata.ui.property.contract.HostingDetailLoader;
import com.rendanix.aoyuandata.ui.property.presenter.HostingDetailPresenter;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.android.FragmentEvent;

import me.iwf.photopicker.PhotoPagerActivity;

/**
 * 托管房源详情页
 */
public class HostingDetailFragment2 extends BaseFragment implements View.OnClickListener,
        HostingDetailLoader.HostingDetailLoadListener {

    /**
     * Index handed to the presenter for both loading and saving; it is read from the arguments in
     * initView.
     */
    private int listIndex;
    /**
     * Mode flag read from the arguments. updateButtons reacts only to 1001 and 1015; for any other
     * value this code makes no bottom button visible.
     */
    private int fragmentFlag;

    /**
     * Id used only once, in initView, to look up the first contact before any detail has loaded.
     */
    private int extraId;
    /**
     * Contact text shown in the delete dialog and passed to Utils.dial. It is set first from
     * extraId and replaced from the bean's agencyId on every load.
     */
    private String houseInfo;

    private HostingDetailPresenter presenter;

    /**
     * Stored only in mode 1015. That is also the only mode that shows the edit button, so the edit
     * dialog always has a bean to pass on.
     */
    private HostingDetailBean detailBean;

    private RollPagerView rollPagerView;
    private BannerPagerAdapter pagerAdapter;

    /**
     * The three keys written here must match the ones read back in initView.
     */
    public static HostingDetailFragment2 newInstance(int fragmentFlag, int dataIndex, int extraId) {
        Bundle bundle = new Bundle();
        bundle.putInt("intent_data", fragmentFlag);
        bundle.putInt("intent_index", dataIndex);
        bundle.putInt("intent_another_data", extraId);
        HostingDetailFragment2 fragment = new HostingDetailFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_house_detail, null);
    }

    @Override
    public void initView() {
        // getArguments returns null when no Bundle was set, so the fragment must be created
        // through newInstance.
        fragmentFlag = getArguments().getInt("intent_data");
        listIndex = getArguments().getInt("intent_index");
        extraId = getArguments().getInt("intent_another_data");
        DictionaryDao dictionaryDao = DictionaryDao.getInstance(activity);
        //获取中介电话用于与物业联系
        houseInfo = dictionaryDao.getCommunityContact(extraId);
    }

    @Override
    public void initData() {
        LifecycleTransformer transformer = bindLifecycle(FragmentEvent.STOP);
        // The fragment is passed as the load listener, so results come back through
        // onDetailLoaded.
        presenter = new HostingDetailPresenter(this, transformer);
    }

    @Override
    public void initListener(View view) {
        initTitleBar();

        // The adapter must exist before the first onDetailLoaded, because that callback clears and
        // refills it.
        rollPagerView = (RollPagerView) viewHolder.findView(R.id.rollpagerview);
        pagerAdapter = new BannerPagerAdapter(rollPagerView);
        //设置适配器
        rollPagerView.setAdapter(pagerAdapter);
        //点击事件
        rollPagerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击轮播图跳转
                Intent intent = new Intent(HostingDetailFragment2.this.context, PhotoPagerActivity.class);
                // The viewer gets the whole current URL list and starts at the tapped position.
                intent.putStringArrayListExtra("photos", pagerAdapter.getImageUrls());
                intent.putExtra("current_item", position);
                intent.putExtra("show_anim", true);
                startActivity(intent);
                // Passing 0 for both animations turns off the default activity transition.
                activity.overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, and the presenter must already exist by then.
        // Requests are bound to STOP, so a load still running at stop is dropped and the next
        // start requests it again.
        presenter.loadDetail(activity, listIndex);
    }

    private void initTitleBar() {
        HeaderLayout headerLayout = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        headerLayout.setTitle("房屋详情", R.mipmap.ic_back);
        headerLayout.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back on the title bar closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    /**
     * The same listener, this fragment, handles both buttons in onClick.
     */
    private void showBottomButtons() {
        //托管房管理时显示底部左右按钮
        viewHolder.findView(R.id.bottom_btn_delete).setVisibility(View.VISIBLE);
        viewHolder.findView(R.id.bottom_btn_edit).setVisibility(View.VISIBLE);
        viewHolder.findView(R.id.bottom_btn_delete).setOnClickListener(this);
        viewHolder.findView(R.id.bottom_btn_edit).setOnClickListener(this);
    }

    /**
     * The prefix keeps the default colour and the content is grey, e.g. ("楼层：", "5") gives
     * 楼层：<font color='#999999'>5</font>.
     */
    private Spanned formatLabel(String prefix, String content) {
        return Html.fromHtml(prefix + "<font color='" + "#999999" + "'>" + content + "</font>");
    }

    /**
     * Puts the prefix on one line and the content in orange on the next, e.g. ("面积", "88 ㎡") gives
     * 面积<br><font color='#ff9a00'>88 ㎡</font>.
     */
    private void setColoredText(int viewId, String prefix, String content) {
        TextView textView = (TextView) viewHolder.findView(viewId);
        String formattedContent = "<font color='" + "#ff9a00" + "'>" + content + "</font>";
        textView.setText(Html.fromHtml(prefix + "<br>" + formattedContent));
    }

    @Override
    public void onClick(View view) {
        // Delete and edit get listeners only in mode 1015, commit only in mode 1001, and read-more
        // only after the description has measured more than three lines.
        switch (view.getId()) {
            case R.id.bottom_btn_delete:
                //点击删除按钮提示联系物业，确认后拨打物业电话
                CommonDialog.getInstance().showDialog(activity,
                        "请联系物业删除该条信息" + "\n" + houseInfo,
                        "取消", "呼叫", 200, 160, new CommonDialog.ButtonListener() {
                            @Override
                            public void onLeftClick(View v) {
                                CommonDialog.getInstance().dismissDialog();
                            }

                            @Override
                            public void onRightClick(View v) {
                                CommonDialog.getInstance().dismissDialog();
                                // The dialog is dismissed first, then the same houseInfo shown in
                                // its message is dialed.
                                Utils.dial(activity, houseInfo);
                            }
                        });
                break;
            case R.id.bottom_btn_edit:
                //点击编辑按钮提示需要重新审核，确认后跳转托管编辑页面
                CommonDialog.getInstance().showDialog(activity,
                        "重新编辑需要再次进行" + "\n" + "审核哦",
                        "取消", "编辑", 200, 160, new CommonDialog.ButtonListener() {
                            @Override
                            public void onLeftClick(View v) {
                                CommonDialog.getInstance().dismissDialog();
                            }

                            @Override
                            public void onRightClick(View v) {
                                // Opens ContainerActivity with flag 1003 and the stored bean.
                                Intent intent = new Intent(HostingDetailFragment2.this.context, ContainerActivity.class);
                                intent.putExtra("fragment_flag", 1003);
                                intent.putExtra("intent_data", detailBean);
                                startActivity(intent);
                                CommonDialog.getInstance().dismissDialog();
                                // Finishes the host activity after starting the editor, so leaving
                                // the editor does not return to this screen.
                                activity.finish();
                            }
                        });
                break;
            case R.id.bottom_btn_commit:
                // The save request goes out first. submitData has already turned a null or empty
                // houseInfo into "", and that value is then dialed.
                submitData();
                Utils.dial(activity, houseInfo);
                break;
            case R.id.text_read_more:
                //展开后隐藏按钮并显示全部文本
                AnimationUtils2.expandText(view, new AnimationUtils2.OnViewClickListener() {
                    @Override
                    public void onViewClick(View v) {
                        v.setVisibility(View.GONE);
                        TextView content = (TextView) viewHolder.findView(R.id.text_content);
                        Object lines = content.getTag();
                        // The tag holds an Integer only after onDetailLoaded found more than three
                        // lines; otherwise the line count is left unchanged.
                        if (lines instanceof Integer) {
                            content.setLines((Integer) lines);
                        }
                    }
                });
                break;
        }
    }

    private void submitData() {
        // Null or empty becomes "", so the presenter never receives null.
        if (TextUtils.isEmpty(houseInfo)) houseInfo = "";
        presenter.savePhone(activity, houseInfo, listIndex);
    }

    @Override
    public void onDetailLoaded(final HostingDetailBean detailBean) {
        // A null bean is ignored, and the views keep whatever they showed before.
        if (detailBean != null) {
            //清除原有轮播图片
            if (pagerAdapter.getImageUrls().size() > 0) {
                pagerAdapter.clearImages();
            }
            // With a null or empty image list the banner stays empty after the clear.
            if (detailBean.trusteeshipImgBeans != null && detailBean.trusteeshipImgBeans.size() > 0) {
                for (HostingDetailBean.BannerBean bean : detailBean.trusteeshipImgBeans) {
                    pagerAdapter.addImage(bean.ptImgUrl);
                }
            }
            DictionaryDao dictionaryDao = DictionaryDao.getInstance(context);
            //获取中介电话用于与物业联系
            houseInfo = dictionaryDao.getCommunityContact(detailBean.agencyId);
            String community = dictionaryDao.getCommunityName(detailBean.agencyId);
            viewHolder.setText(R.id.housedetail_title, detailBean.htTitle);
            setColoredText(R.id.housedetail_room, "房型", dictionaryDao.getHouseTypeName(detailBean.htId));
            setColoredText(R.id.housedetail_area, "面积", detailBean.acreage + " ㎡");
            // Type 1 shows monthly rent and type 2 shows sale price. Any other type leaves the
            // rent and trade-mode views untouched.
            int type = detailBean.type;
            if (type == 1) {
                //出租房才显示租金信息
                setColoredText(R.id.housedetail_rent, "租金", detailBean.rent + "元/月");
                viewHolder.setText(R.id.housedetail_pay_way, formatLabel("交易方式：", "租赁"));
            } else if (type == 2) {
                //出售房才显示售卖信息
                setColoredText(R.id.housedetail_rent, "售卖", detailBean.price + "万起");
                viewHolder.setText(R.id.housedetail_pay_way, formatLabel("交易方式：", "售卖"));
            }
            viewHolder.setText(R.id.housedetail_floor, formatLabel("楼层：", detailBean.floorName));
            viewHolder.setText(R.id.housedetail_decorate, formatLabel("装修：", dictionaryDao.getRenovationTypeName(detailBean.htRtId)));
            viewHolder.setText(R.id.housedetail_toward, formatLabel("朝向：", dictionaryDao.getHouseDirectionName(detailBean.htOtId)));
            viewHolder.setText(R.id.housedetail_community, formatLabel("小区：", community));
            // The comma-separated configuration ids become names joined by spaces.
            viewHolder.setText(R.id.housedetail_configuration, translateIds(detailBean.configureId));
            viewHolder.setText(R.id.housedetail_addr, detailBean.roomAddress);
            final TextView content = (TextView) viewHolder.findView(R.id.text_content);
            content.setText(detailBean.tsDetail);
            // getLineCount returns 0 before the TextView has been laid out, so the check waits for
            // a posted runnable that runs after layout.
            content.post(new Runnable() {
                @Override
                public void run() {
                    //动态处理文本展开与收起，全部文本超过三行则做特殊处理
                    int lines = content.getLineCount();
                    if (lines > 3) {
                        View readMore = viewHolder.findView(R.id.text_read_more);
                        readMore.setVisibility(View.VISIBLE);
                        readMore.setOnClickListener(HostingDetailFragment2.this);
                        // Stores the full line count, e.g. 7, so the read-more handler can expand
                        // the text from 3 lines back to 7.
                        content.setTag(lines);
                        content.setLines(3);
                    }
                }
            });
            // Button and seal setup runs only after the fields are filled and only when the bean
            // is non-null.
            updateButtons(detailBean);
        }
    }

    /**
     * Maps each id through the dictionary. For "3,5" with names A and B the loop gives "A" and
     * then "A B". A null or empty input returns "" and skips the lookups.
     */
    private String translateIds(String configureId) {
        String configuration = "";
        if (!TextUtils.isEmpty(configureId)) {
            //配套数据按逗号分隔，转换为名称后以空格连接显示
            String[] ids = configureId.split(",");
            for (String id : ids) {
                String furnitureName = DictionaryDao.getInstance(context).getFurnitureNameByCode(id);
                // The separator is added only once a non-empty text has built up, so an empty
                // first name adds no leading space.
                if (!TextUtils.isEmpty(configuration)) {
                    furnitureName = configuration + " " + furnitureName;
                }
                configuration = furnitureName;
            }
        }
        return configuration;
    }

    /**
     * 用于初始化底部控件，实现系列托管按钮的显示逻辑
     *
     * @param detailBean 详情bean
     */
    private void updateButtons(HostingDetailBean detailBean) {
        // Mode 1001 shows only the commit button and does not store the bean.
        if (fragmentFlag == 1001) {
            //显示底部提交按钮
            viewHolder.findView(R.id.bottom_btn_commit).setVisibility(View.VISIBLE);
            viewHolder.findView(R.id.bottom_btn_commit).setOnClickListener(this);
        } else if (fragmentFlag == 1015) {
            //根据审核及上下架状态显示印章和底部按钮
            this.detailBean = detailBean;
            ImageView imgSeal = (ImageView) viewHolder.findView(R.id.housedetail_lable);
            int rcTrusteeshipStatus = detailBean.auditFlag;//审核状态
            int rcStatus = detailBean.rcStatus;//上下架
            // isAudit 1 shows the audit seal and hides delete and edit. isAudit 2 shows both
            // buttons and picks the seal from auditFlag and rcStatus. Any other value shows both
            // buttons with no seal.
            int state = detailBean.isAudit;
            if (state == 1) {
                //审核中，需要显示审核标志，同时底部按钮不显示
                imgSeal.setVisibility(View.VISIBLE);
                imgSeal.setImageResource(R.mipmap.ic_trusteeship_audit_seal);
                viewHolder.findView(R.id.bottom_btn_delete).setVisibility(View.GONE);
                viewHolder.findView(R.id.bottom_btn_edit).setVisibility(View.GONE);
            } else if (state == 2) {
                imgSeal.setVisibility(View.VISIBLE);
                showBottomButtons();
                // auditFlag 1 gives the through seal and 2 defers to rcStatus. Any other auditFlag
                // hides the seal while the buttons stay visible.
                if (rcTrusteeshipStatus == 1) {
                    //审核通过,图标显示审核通过
                    imgSeal.setImageResource(R.mipmap.ic_trusteeship_through_seal);
                } else if (rcTrusteeshipStatus == 2) {
                    if (rcStatus == 1) {
                        //审核通过，在架，显示已入库
                        imgSeal.setImageResource(R.mipmap.ic_trusteeship_shelf_seal);
                    } else if (rcStatus == 2) {
                        //审核通过，下架，则显示已下架
                        imgSeal.setImageResource(R.mipmap.ic_trusteeship_added_seal);
                    } else {
                        //有审核状态，无上下架状态，则显示未通过
                        imgSeal.setImageResource(R.mipmap.ic_trusteeship_through_not_seal);
                    }
                } else {
                    imgSeal.setVisibility(View.GONE);
                }
            } else {
                imgSeal.setVisibility(View.GONE);
                showBottomButtons();
            }
        }
    }
}
