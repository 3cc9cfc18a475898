/*
 * Runs a form for posting a house for hosting, either to rent or to sell, and edits an existing
 * posting when newInstance is given a HostingDetailBean. initListener wires every input, lays out
 * furniture tags and the rent/sell radio group, then fills the form from that detail. Each text
 * change, picker choice or tab switch calls refreshCommitState, which enables the commit button
 * only while the current tab's required fields are filled. The photo grid reads imagePaths, which
 * loadPhotos rebuilds from remote URLs, local picks and a trailing add placeholder. submit checks
 * the fields again, waits for uploads and hands everything to the presenter, which reports back
 * through onReleaseSuccess.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ImageGridAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.base.BaseFragmentActivity;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.OpenGridView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.RepairIdContract;
import com.rendanix.aoyuandata.ui.property.presenter.RoomReleasePresenter2;
import com.rendanix.aoyuandata.wheel.popup.SelectionCallback;
import com.rendanix.aoyuandata.wheel.popup.SingleWheelPopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 作用：房屋托管
 */

public class HostingReleaseFragment2 extends BaseFragment implements TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener, ImageGridAdapter.ImageItemCallback, RepairIdContract.RepairIdListener, SelectionCallback {

    /**
     * Title and description inputs; both are required on either tab.
     */
    private EditText titleInput, contentInput;

    /**
     * Rent/sell switch; its checked id decides which field group refreshCommitState, submit and
     * interceptBack read.
     */
    private RadioGroup typeGroup;
    // 出租
    private LinearLayout rentLayout;
    /**
     * Rent fields; property, decorate and pay open wheel pickers on click instead of being typed.
     */
    private EditText rentPropertyInput, rentDecorateInput, rentPriceInput, rentPayInput;
    //出售
    private LinearLayout soldLayout;
    /**
     * Sell fields; same picker behaviour as the rent group, without a pay field.
     */
    private EditText soldPropertyInput, soldDecorateInput, soldPriceInput;
    //配置
    private RelativeLayout configLayout;
    //提交
    private TextView commitButton;
    //图片
    private ImageGridAdapter photoAdapter;
    /**
     * Backing list of the photo grid: remote URLs, then local paths, then the "media_img"
     * placeholder while fewer than 10 local entries exist.
     */
    private ArrayList<String> imagePaths;

    /**
     * Image URLs of the posting being edited; loadPhotos always puts them first, and deleting one
     * in the grid removes it here.
     */
    private ArrayList<String> remoteImageUrls = new ArrayList<>();

    /**
     * Created in initData; it receives the fragment as listener and reports success through
     * onReleaseSuccess.
     */
    private RoomReleasePresenter2 presenter;

    /**
     * Null for a new posting; when set, fillForm prefills from it and submit sends its id and
     * orderNo.
     */
    private HostingDetailBean hostingDetail;
    //编辑
    public static HostingReleaseFragment2 newInstance(HostingDetailBean hostingDetail) {
        // The detail goes under "intent_index", which initView reads back; passing null gives an
        // empty form for a new posting.
        Bundle args = new Bundle();
        args.putSerializable("intent_index", hostingDetail);
        HostingReleaseFragment2 fragment = new HostingReleaseFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied against
        // the container.
        return View.inflate(getActivity(), R.layout.fragment_house_release, null);
    }

    @Override
    public void initView() {
        // Only reads the argument; the views are looked up later in initListener.
        hostingDetail = (HostingDetailBean) getArguments().getSerializable("intent_index");
    }

    @Override
    public void initData() {
        // Streams the presenter composes with this transformer are ended when the fragment reaches
        // PAUSE.
        com.trello.rxlifecycle.LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        presenter = new RoomReleasePresenter2(this, lifecycle);
    }

    @Override
    public void initListener(View convertView) {
        initTitleBar();
        titleInput = (EditText) viewHolder.getView(R.id.release_title);
        titleInput.addTextChangedListener(this);

        contentInput = (EditText) viewHolder.getView(R.id.release_content);
        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the description length against 200, for example "37/200" after 37
                // characters.
                int inputLength = contentInput.getText().toString().length();
                viewHolder.setText(R.id.release_input_info_show, inputLength + "/200");
                refreshCommitState();
            }
        });
        //图片
        initPhotoGrid();

        rentLayout = (LinearLayout) viewHolder.getView(R.id.release_classification_rent);
        rentPropertyInput = (EditText) viewHolder.getView(R.id.release_rent_property_value);
        rentPropertyInput.setOnClickListener(this);

        rentDecorateInput = (EditText) viewHolder.getView(R.id.release_rent_decorate_value);
        rentDecorateInput.setOnClickListener(this);

        rentPriceInput = (EditText) viewHolder.getView(R.id.release_rent_price_value);
        rentPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The unit label is grey while the price is empty and switches to the main text
                // colour once a digit is typed.
                String priceStr = rentPriceInput.getText().toString();
                TextView priceUnit = (TextView) viewHolder.getView(R.id.release_rent_price_unit);
                if (TextUtils.isEmpty(priceStr)) {
                    priceUnit.setTextColor(userCache.getColor(R.color.text_class_color));
                } else {
                    priceUnit.setTextColor(userCache.getColor(R.color.text_main_color));
                }
                refreshCommitState();
            }
        });

        rentPayInput = (EditText) viewHolder.getView(R.id.release_rent_pay_value);
        rentPayInput.setOnClickListener(this);

        soldLayout = (LinearLayout) viewHolder.getView(R.id.release_classification_sold);
        soldPropertyInput = (EditText) viewHolder.getView(R.id.release_sold_property_value);
        soldPropertyInput.setOnClickListener(this);

        soldDecorateInput = (EditText) viewHolder.getView(R.id.release_sold_decorate_value);
        soldDecorateInput.setOnClickListener(this);

        soldPriceInput = (EditText) viewHolder.getView(R.id.release_sold_price_value);
        soldPriceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String priceStr = soldPriceInput.getText().toString();
                TextView priceUnit = (TextView) viewHolder.getView(R.id.release_sold_price_unit);
                if (TextUtils.isEmpty(priceStr)) {
                    priceUnit.setTextColor(userCache.getColor(R.color.text_class_color));
                } else {
                    priceUnit.setTextColor(userCache.getColor(R.color.text_main_color));
                }
                refreshCommitState();
            }
        });

        commitButton = (TextView) viewHolder.getView(R.id.bottom_btn_commit);

        initConfigTags();
        // Must run after commitButton and every input are assigned, because check() inside it
        // fires onCheckedChanged and then refreshCommitState on all of them. fillForm follows it
        // because it needs typeGroup and configLayout.
        initRadioButtons();

        // 表单数据填充
        fillForm();
    }

    /**
     * setText here fires the text watchers, so the commit button state is recomputed as each field
     * is filled.
     */
    private void fillForm() {
        if (hostingDetail != null) {
            titleInput.setText(hostingDetail.htTitle);
            contentInput.setText(hostingDetail.tsDetail);

            DictionaryDao dictionary = DictionaryDao.getInstance(activity);
            int type = hostingDetail.type;
            // Type 1 selects the rent tab and type 2 the sell tab; any other value leaves the rent
            // tab checked by initRadioButtons and fills neither group.
            if (type == 1) {
                typeGroup.check(R.id.tab_rb_0);
                rentPropertyInput.setText(hostingDetail.roomAddress);
                // The decoration and deposit ids are turned back into the display names that the
                // pickers would have written.
                rentDecorateInput.setText(dictionary.getRenovationTypeName(hostingDetail.htRtId));
                rentPriceInput.setText(String.valueOf(hostingDetail.rent));
                int htDtId = hostingDetail.htDtId;
                rentPayInput.setText(DictionaryDao.getInstance(activity).getDepositTypeName(htDtId));
            } else if (type == 2) {
                typeGroup.check(R.id.tab_rb_1);
                soldPropertyInput.setText(hostingDetail.roomAddress);
                soldDecorateInput.setText(dictionary.getRenovationTypeName(hostingDetail.htRtId));
                soldPriceInput.setText(String.valueOf(hostingDetail.price));
            }

            // 图片
            for (HostingDetailBean.BannerBean imgBean : hostingDetail.trusteeshipImgBeans) {
                // Only the remote URLs are recorded here; loadPhotos then places them at the head
                // of the grid.
                remoteImageUrls.add(imgBean.ptImgUrl);
            }
            // An empty local list makes the grid show just the remote images plus the add
            // placeholder.
            loadPhotos(new ArrayList<String>());

            if (!TextUtils.isEmpty(hostingDetail.configureId)) {
                // configureId is a comma-separated list of furniture codes. Each tag's label is
                // mapped to its code and the tag is checked if that code appears, so "3,7" checks
                // the tags whose codes are 3 and 7.
                String[] configArray = hostingDetail.configureId.split(",");
                int count = configLayout.getChildCount();
                String configKey;
                for (int index = 0; index < count; index++) {
                    CheckBox tagView = (CheckBox) configLayout.getChildAt(index);
                    configKey = DictionaryDao.getInstance(context).getFurnitureCodeByName(tagView.getText().toString());
                    for (String config : configArray) {
                        if (configKey.equals(config)) {
                            tagView.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPermissionResult(int code, String permission, boolean isAllowed) {

    }

    /**
     * Starts by greying the button and removing its listener, so any early return leaves it
     * disabled. Photos and furniture tags do not affect the result.
     */
    private void refreshCommitState() {
        commitButton.setBackgroundColor(userCache.getColor(R.color.text_class_color));
        commitButton.setOnClickListener(null);
        if (isViewEmpty(titleInput) || isViewEmpty(contentInput)) {
            return;
        }
        // Any checked id other than tab_rb_0 is handled as the sell tab.
        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            if (isViewEmpty(rentPropertyInput) || isViewEmpty(rentDecorateInput) || isViewEmpty(rentPriceInput) || isViewEmpty(rentPayInput)) {
                return;
            }
        } else {
            if (isViewEmpty(soldPropertyInput) || isViewEmpty(soldDecorateInput) || isViewEmpty(soldPriceInput)) {
                return;
            }
        }
        // Only reached when every required field of the current tab is non-empty; submit still
        // checks the same fields before saving.
        commitButton.setBackgroundColor(userCache.getColor(R.color.main_color_yellow));
        commitButton.setOnClickListener(this);
    }

    private void initTitleBar() {
        HeaderLayout titleBar = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        titleBar.setTitle("托管房屋", R.mipmap.ic_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // interceptBack returns true and shows the exit dialog when the form holds input,
                // so the page closes directly only when nothing was entered.
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    private void initPhotoGrid() {
        OpenGridView gridView = (OpenGridView) viewHolder.getView(R.id.open_gridview);
        // The list starts with only the "media_img" placeholder, which bindImageItem draws as the
        // add button.
        imagePaths = new ArrayList<>();
        //图片
        imagePaths.add("media_img");
        photoAdapter = new ImageGridAdapter(activity, imagePaths, R.layout.item_photo, this);
        gridView.setAdapter(photoAdapter);
    }

    private void initConfigTags() {
        configLayout = (RelativeLayout) viewHolder.getView(R.id.release_configuration_layout);
        ArrayList<String> configTypes = DictionaryDao.getInstance(context).getFurnitureTypes();
        int count = configTypes.size();
        if (count > 0) {
            // Tags are placed absolutely in the RelativeLayout through left and top margins,
            // wrapping like text lines.
            int tagMargin = 24;
            int tagWidth = 32;
            int tagHeight = getResources().getDimensionPixelSize(R.dimen.tag_height);
            int left = tagMargin;
            int top = 0;

            LayoutInflater myInflater = LayoutInflater.from(activity);
            CheckBox tagView;
            RelativeLayout.LayoutParams layoutParams;
            for (int index = 0; index < count; index++) {
                tagView = (CheckBox) myInflater.inflate(R.layout.view_tag, null);
                tagView.setText(configTypes.get(index));
                // An unspecified measure gives the tag's natural width for its text, which sets
                // the slot width below.
                tagView.measure(0, 0);
                //根据文字长度计算标签宽度
                int itemWidth = tagWidth + tagView.getMeasuredWidth();
                // Wraps to a new row when the tag would pass the screen edge. With a 1080 px
                // screen, left at 1000 and itemWidth 132, the sum 1132 overflows, so left resets
                // to 24 and top grows by 24 plus the tag height.
                if ((left + itemWidth) > userCache.getScreenWidth()) {
                    left = tagMargin;
                    top += tagMargin + tagHeight;
                }

                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                layoutParams.height = tagHeight;
                configLayout.addView(tagView, layoutParams);

                left += itemWidth;
            }
        }
    }

    private void showPicker(int fragmentFlag, String[] strings) {
        // The clicked view's id is passed as the popup flag; onSelected treats its key as a view
        // id to write the choice into.
        SingleWheelPopup popWindow = new SingleWheelPopup(activity, fragmentFlag, strings, this);
        popWindow.setAnimationStyle(R.style.PopupAnimation);
        popWindow.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        popWindow.update();
    }

    private void initRadioButtons() {
        typeGroup = (RadioGroup) viewHolder.getView(R.id.release_radiogroup);
        String[] tabTitles = getResources().getStringArray(R.array.house_type);
        int count = typeGroup.getChildCount();
        for (int index = 0; index < count; index++) {
            RadioButton tabView = (RadioButton) typeGroup.getChildAt(index);
            // Button index i gets id tab_rb_0 + i, which the switch in onCheckedChanged and the
            // checks elsewhere compare against.
            tabView.setId(R.id.tab_rb_0 + index);
            tabView.setText(tabTitles[index]);
        }
        typeGroup.setOnCheckedChangeListener(this);
        // The listener is set first, so this check runs onCheckedChanged and the first
        // refreshCommitState.
        typeGroup.check(R.id.tab_rb_0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_rb_0: {
                // Rent tab: the sell group slides right off screen and is hidden when its
                // animation ends, while the rent group slides in from the left edge. Both stay
                // visible while the 500 ms animations run.
                int displayWidth = userCache.getScreenWidth();
                //创建平移动画对象，举例（其他状况参数类推）
                TranslateAnimation anim1 = new TranslateAnimation(0, displayWidth, 0, 0);
                anim1.setDuration(500);
                anim1.setFillBefore(true);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        soldLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                soldLayout.setVisibility(View.VISIBLE);
                soldLayout.startAnimation(anim1);

                TranslateAnimation anim2 = new TranslateAnimation(-displayWidth, 0, 0, 0);
                anim2.setDuration(500);
                anim2.setFillBefore(true);
                rentLayout.setVisibility(View.VISIBLE);
                rentLayout.startAnimation(anim2);
                break;
            }
            case R.id.tab_rb_1: {
                // Sell tab mirrors the rent case: the rent group slides out to the left and is
                // hidden at the end, and the sell group slides in from the right.
                int displayWidth = userCache.getScreenWidth();
                //创建平移动画对象，举例（其他状况参数类推）
                TranslateAnimation anim1 = new TranslateAnimation(0, -displayWidth, 0, 0);
                anim1.setDuration(500);
                anim1.setFillBefore(true);
                anim1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rentLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rentLayout.setVisibility(View.VISIBLE);
                rentLayout.startAnimation(anim1);

                TranslateAnimation anim2 = new TranslateAnimation(displayWidth, 0, 0, 0);
                anim2.setDuration(500);
                anim2.setFillBefore(true);
                soldLayout.setVisibility(View.VISIBLE);
                soldLayout.startAnimation(anim2);
                break;
            }
        }

        // Required fields differ per tab, so switching tabs can enable or disable the commit
        // button.
        refreshCommitState();
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat clicks are ignored, so a double tap on commit does not submit twice or open
        // two pickers.
        if (!Utils.isFastClick()) {
            if (activity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) activity).hideKeyboard();
            }
            int viewId = view.getId();
            switch (viewId) {
                case R.id.bottom_btn_commit:
                    submit();
                    break;
                case R.id.release_rent_property_value: //物业
                    showPicker(viewId, userCache.getRoomAddresses());
                    break;
                case R.id.release_rent_decorate_value://装修
                    // Works on a shallow clone so that dropping the first entry does not change
                    // the dictionary's own list.
                    ArrayList<String> decorateTypes = (ArrayList<String>) DictionaryDao.getInstance(context).getRenovationTypes().clone();
                    if (decorateTypes.size() > 0) {
                        decorateTypes.remove(0);
                    }
                    String[] decorateDataSource = new String[decorateTypes.size()];
                    showPicker(viewId, decorateTypes.toArray(decorateDataSource));
                    break;
                case R.id.release_rent_pay_value: //付款
                    showPicker(viewId, DictionaryDao.getInstance(context).getDepositTypes());
                    break;
                case R.id.release_sold_property_value: //物业
                    showPicker(viewId, userCache.getRoomAddresses());
                    break;
                case R.id.release_sold_decorate_value://装修
                    ArrayList<String> decorateTypes2 = (ArrayList<String>) DictionaryDao.getInstance(context).getRenovationTypes().clone();
                    if (decorateTypes2.size() > 0) {
                        decorateTypes2.remove(0);
                    }
                    String[] decorateDataSource2 = new String[decorateTypes2.size()];
                    showPicker(viewId, decorateTypes2.toArray(decorateDataSource2));
                    break;
            }
        }
    }

    /**
     * Fields are checked in screen order, and the first empty one stops the save with the same
     * "input unfinished" toast.
     */
    private void submit() {
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showShortResource(R.string.input_unfinished);
            return;
        }
        // 内容
        String content = contentInput.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShortResource(R.string.input_unfinished);
            return;
        }

        // In both branches the decoration text is stored in price and the entered amount in rent,
        // and they are passed to the presenter in those positions.
        String rent, price, trusteeshipType, payType;
        // 出租
        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            //物业
            trusteeshipType = rentPropertyInput.getText().toString();
            if (TextUtils.isEmpty(trusteeshipType)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            //新旧
            price = rentDecorateInput.getText().toString();
            if (TextUtils.isEmpty(price)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            //价格
            rent = rentPriceInput.getText().toString();
            if (TextUtils.isEmpty(rent)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            //付款
            payType = rentPayInput.getText().toString();
            if (TextUtils.isEmpty(payType)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }

            // 图片
            ArrayList<String> localImgPaths = collectPhotoPaths();
            // The photo list holds every non-placeholder entry, including remote URLs. Saving
            // waits until the uploader reports all of them uploaded.
            if (localImgPaths.size() > 0) {
                if (!QiniuUploader.getInstance().allUploaded(localImgPaths)) {
                    ToastUtils.showShortResource(R.string.imgs_uploading);
                    return;
                }
            }

            // The picture field sent to the presenter is the uploader's join of the same list that
            // was just checked.
            String pictureUrls = QiniuUploader.getInstance().joinUrls(localImgPaths);

            String config = collectConfigIds();

            // Editing passes the existing id and orderNo. A new posting passes null for both, and
            // the property text is mapped to a room through userCache.
            if (hostingDetail != null) {
                presenter.saveRentRoom(activity, userCache.getRoom(trusteeshipType), String.valueOf(hostingDetail.id), hostingDetail.orderNo, title, content, pictureUrls, rent, config, price, payType);
            } else {
                presenter.saveRentRoom(activity, userCache.getRoom(trusteeshipType), null, null, title, content, pictureUrls, rent, config, price, payType);
            }

            // 出售
        } else {
            //物业
            trusteeshipType = soldPropertyInput.getText().toString();
            // Sell branch: same checks as the rent branch without the pay field, saved through
            // savePriceRoom.
            if (TextUtils.isEmpty(trusteeshipType)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            //新旧
            price = soldDecorateInput.getText().toString();
            if (TextUtils.isEmpty(price)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            //价格
            rent = soldPriceInput.getText().toString();
            if (TextUtils.isEmpty(rent)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }

            // 图片
            ArrayList<String> localImgPaths = collectPhotoPaths();
            if (localImgPaths.size() > 0) {
                if (!QiniuUploader.getInstance().allUploaded(localImgPaths)) {
                    ToastUtils.showShortResource(R.string.imgs_uploading);
                    return;
                }
            }
            String pictureUrls = QiniuUploader.getInstance().joinUrls(localImgPaths);
            String config = collectConfigIds();

            if (hostingDetail != null) {
                presenter.savePriceRoom(activity, userCache.getRoom(trusteeshipType), String.valueOf(hostingDetail.id), hostingDetail.orderNo, title, content, pictureUrls, rent, config, price);
            } else {
                presenter.savePriceRoom(activity, userCache.getRoom(trusteeshipType), null, null, title, content, pictureUrls, rent, config, price);
            }

        }
    }

    /**
     * Builds a comma-joined list of the codes of the checked tags in child order, for example
     * "3,7"; it returns an empty string when no tag is checked.
     */
    private String collectConfigIds() {
        String configKys = "";
        int count = configLayout.getChildCount();
        String configKey;
        for (int index = 0; index < count; index++) {
            CheckBox tagView = (CheckBox) configLayout.getChildAt(index);
            if (tagView.isChecked()) {
                configKey = tagView.getText().toString();
                // The comma is added only before the second and later codes, so there is no
                // leading separator.
                if (TextUtils.isEmpty(configKys)) {
                    configKys += DictionaryDao.getInstance(context).getFurnitureCodeByName(configKey);
                } else {
                    configKys += ",";
                    configKys += DictionaryDao.getInstance(context).getFurnitureCodeByName(configKey);
                }
            }
        }
        return configKys;
    }

    /**
     * key is the view id that showPicker handed to the popup; the chosen text goes into that field
     * and the commit state is recomputed.
     */
    @Override
    public void onSelected(int key, String selected) {
        ((EditText) viewHolder.getView(key)).setText(selected);
        refreshCommitState();
    }

    private void openPhotoPicker() {
        // Allows up to 10 photos and preselects the current grid entries; the chosen list comes
        // back to loadPhotos.
        me.iwf.photopicker.PhotoPicker.builder()
                .setPhotoCount(10)
                .setGridColumnCount(3)
                .setShowCamera(true)
                .setShowGif(false)
                .setSelected(collectPhotoPaths())
                .start(activity);
    }

    private ArrayList<String> collectPhotoPaths() {
        // Drops only the "media_img" placeholder, so the result contains both remote URLs and
        // local paths.
        ArrayList<String> localImgPaths = new ArrayList<>();
        for (String item : imagePaths) {
            if (!item.equals("media_img")) {
                localImgPaths.add(item);
            }
        }
        return localImgPaths;
    }

    // 加载照片
    public void loadPhotos(List<String> locals) {
        // Rebuilds the grid as remote URLs, then the given paths, then the placeholder. With 2
        // remote URLs and 3 local picks the grid holds 6 items, the last being the add button.
        imagePaths.clear();
        imagePaths.addAll(remoteImageUrls);
        if (hostingDetail != null) {
            // When editing, URLs in the incoming list are dropped because remoteImageUrls already
            // supplies them. Walking backwards keeps indexes valid while removing.
            for (int i = locals.size() - 1; i >= 0; i--) {
                if (locals.get(i).startsWith("http")) {
                    locals.remove(i);
                }
            }
        }
        imagePaths.addAll(locals);
        // Only the incoming list is counted: 10 or more entries hide the add button, and remote
        // URLs do not count toward that limit.
        if (locals.size() < 10) {
            imagePaths.add("media_img");
        }
        photoAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindImageItem(View convertView, final int position) {
        // Called by the adapter for each grid cell; position indexes imagePaths directly.
        SimpleDraweeView imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_img);
        View closeButton = convertView.findViewById(R.id.item_close);

        final String path = imagePaths.get(position);
        Uri imageUri;
        // The placeholder cell shows the add icon, opens the photo picker and has no delete
        // button.
        if ("media_img".equals(path)) {
            imageUri = userCache.getResourceUri(R.mipmap.ic_add);
            imageView.setImageURI(imageUri);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPhotoPicker();
                }
            });

            closeButton.setVisibility(View.GONE);
        } else {
            // URLs load remotely and existing files load from disk. A missing file falls back to a
            // built-in background image so the cell is not left blank.
            if (path.startsWith("http")) {
                imageUri = Uri.parse(path);
            } else {
                File file = new File(path);
                if (file.exists()) {
                    imageUri = Uri.fromFile(file);
                } else {
                    imageUri = userCache.getResourceUri(R.mipmap.bg_home_nearby_0);
                }
            }
            // Cells are decoded at one fifth of the screen width, for example 216 px on a 1080 px
            // screen.
            int imageSize = userCache.getScreenWidth() / 5;
            ImageLoader.loadImage(imageView, imageUri, imageSize, imageSize);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContainerActivity) activity).openPhotoPager(collectPhotoPaths(), position);
                }
            });

            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AnimationUtils2.animateClick(v.findViewById(R.id.item_del), new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // With remote A and B and local c, deleting B removes it from
                            // remoteImageUrls and the grid, and loadPhotos rebuilds the grid as A,
                            // c and the placeholder, since A is stripped from the collected list
                            // and re-added from remoteImageUrls.
                            if (hostingDetail != null && path.startsWith("http")) {
                                remoteImageUrls.remove(path);
                            }
                            imagePaths.remove(position);
                            loadPhotos(collectPhotoPaths());
                        }
                    });
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by the title input; a title edit recomputes the commit state.
        refreshCommitState();
    }

    @Override
    public void onReleaseSuccess(int flag) {
        // Opens ContainerActivity with fragment flag 1015 and the presenter's flag as data, then
        // closes this page so back does not return to the filled form.
        ToastUtils.showShortResource(R.string.release_success);
        Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1015);
        intent.putExtra("intent_data", flag);
        startActivity(intent);
        activity.finish();
    }

    @Override
    public boolean interceptBack() {
        // Any filled field of the current tab, or any photo entry, shows the exit dialog and
        // consumes the back action; fields of the hidden tab are not checked.
        if (!isViewEmpty(titleInput)) {
            showExitDialog();
            return true;
        }
        if (!isViewEmpty(contentInput)) {
            showExitDialog();
            return true;
        }
        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            if (!isViewEmpty(rentPropertyInput)) {
                showExitDialog();
                return true;
            }
            if (!isViewEmpty(rentDecorateInput)) {
                showExitDialog();
                return true;
            }
            if (!isViewEmpty(rentPriceInput)) {
                showExitDialog();
                return true;
            }
            if (!isViewEmpty(rentPayInput)) {
                showExitDialog();
                return true;
            }

            // The photo count includes remote URLs, so an edited posting with images always asks
            // before leaving.
            if (collectPhotoPaths().size() > 0) {
                showExitDialog();
                return true;
            }
        } else {
            if (!isViewEmpty(soldPropertyInput)) {
                showExitDialog();
                return true;
            }
            if (!isViewEmpty(soldDecorateInput)) {
                showExitDialog();
                return true;
            }
            if (!isViewEmpty(soldPriceInput)) {
                showExitDialog();
                return true;
            }
            if (collectPhotoPaths().size() > 0) {
                showExitDialog();
                return true;
            }
        }
        // Reached only when the current tab's fields and the photo list are all empty.
        return super.interceptBack();
    }
}
