/*
 * Lets the user create or edit a hosted parking-space listing, either for rent or for sale, and
 * submits it through RoomReleasePresenter. A HostingDetailBean passed to newInstance switches the
 * screen into edit mode, and fillData copies its fields and image URLs into the form. Title,
 * content and price edits, wheel selections and tab changes each run refreshCommitState. That
 * method enables the commit button only when the checked tab's fields are filled. submit then
 * re-checks the fields, waits for image uploads and calls the presenter, while onIdReceived
 * handles the id callback of ItemIdContract. Images are kept in imagePaths with a trailing
 * "media_img" add tile, and refreshImages rebuilds that list from uploadedUrls plus newly picked
 * paths.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.ImageGridAdapter;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.HostingDetailBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.upload.QiniuUploader;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.images.ImageLoader;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.common.widget.OpenGridView;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.contract.ItemIdContract;
import com.rendanix.aoyuandata.ui.property.presenter.RoomReleasePresenter;
import com.rendanix.aoyuandata.wheel.popup.SelectionCallback;
import com.rendanix.aoyuandata.wheel.popup.SingleWheelPopup;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 托管车位发布、编辑fragment
 */
public class HostingReleaseFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener,
        ImageGridAdapter.ImageItemCallback,
        ItemIdContract.ItemIdListener,
        SelectionCallback {


    /**
     * Built in initData with this fragment as its view; submit uses it for the rent and sale
     * release calls.
     */
    private RoomReleasePresenter presenter;

    // 标题
    private EditText releaseTitle;

    // 描述
    private EditText releaseContent;

    // 分类选择容器
    private RadioGroup typeGroup;

    // 出租
    private LinearLayout rentLayout;
    /**
     * Car number for a rent listing, filled by tapping the field, which opens a wheel of the
     * user's car numbers. It has no text watcher, so onSelected refreshes the commit state itself.
     */
    private EditText rentCarValue;
    private EditText rentPriceValue;
    /**
     * Deposit type name for a rent listing, chosen from the DictionaryDao deposit-type wheel; in
     * edit mode it is derived from htDtId.
     */
    private EditText rentPayValue;

    // 出售
    private LinearLayout soldLayout;
    private EditText soldCarValue;
    private EditText soldPriceValue;

    /**
     * Changed only by refreshCommitState: grey with no click listener until the checked tab's
     * fields are all filled, then yellow with this fragment as listener.
     */
    private TextView commitButton;

    // 图片相关
    private ImageGridAdapter imageAdapter;
    /**
     * Backing list of the image grid adapter: remote URLs or local file paths, followed by the
     * "media_img" sentinel that renders as the add tile.
     */
    private ArrayList<String> imagePaths;

    /**
     * Listing being edited, read from the arguments. Null means a new listing, which leaves id and
     * orderNo null on submit and skips the remote-URL handling in refreshImages.
     */
    private HostingDetailBean hostingDetail;
    /**
     * Remote image URLs already stored for the listing being edited. fillData seeds it, deleting
     * such an image shrinks it, and refreshImages always places these URLs first in the grid.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();

    /**
     * Stores the bean under "intent_index", the key initView reads back; passing null opens an
     * empty create form.
     */
    public static HostingReleaseFragment newInstance(HostingDetailBean hostingDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_index", hostingDetail);
        HostingReleaseFragment releaseFragment = new HostingReleaseFragment();
        releaseFragment.setArguments(bundle);
        return releaseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_car_release, null);
    }

    @Override
    public void initView() {
        // Expects the fragment to have been created through newInstance, which sets these
        // arguments.
        hostingDetail = (HostingDetailBean) getArguments().getSerializable("intent_index");
    }

    @Override
    public void initData() {
        com.trello.rxlifecycle.LifecycleTransformer bindLifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        // Passes a lifecycle transformer tied to the PAUSE event so the presenter can bind its
        // work to the fragment's lifecycle.
        presenter = new RoomReleasePresenter(this, bindLifecycle);
    }

    @Override
    public void initListener(View rootView) {
        // The order below matters. commitButton and typeGroup must exist before typeGroup.check
        // and fillData, because both reach refreshCommitState through the listeners. The image
        // grid must also exist before fillData calls refreshImages.
        initTitleBar();

        releaseTitle = (EditText) viewHolder.findView(R.id.release_title);
        releaseTitle.addTextChangedListener(this);

        releaseContent = (EditText) viewHolder.findView(R.id.release_content);
        releaseContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Besides refreshing the button, shows the description length against a
                // 200-character counter, e.g. 37 characters gives "37/200".
                refreshCommitState();
                int length = releaseContent.getText().toString().length();
                viewHolder.setText(R.id.release_input_info_show, length + "/200");
            }
        });

        initImageGrid();

        rentLayout = (LinearLayout) viewHolder.findView(R.id.release_classification_rent);
        rentCarValue = (EditText) viewHolder.findView(R.id.release_rent_car_value);
        rentCarValue.setOnClickListener(this);
        rentPriceValue = (EditText) viewHolder.findView(R.id.release_rent_price_value);
        rentPriceValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String content = rentPriceValue.getText().toString();
                final TextView unitText = (TextView) viewHolder.findView(R.id.release_rent_price_unit);
                // The unit label stays grey while the price is empty and takes the main text
                // colour once a value is typed.
                if (TextUtils.isEmpty(content)) {
                    unitText.setTextColor(userCache.getColor(R.color.text_class_color));
                } else {
                    unitText.setTextColor(userCache.getColor(R.color.text_main_color));
                }
                refreshCommitState();
            }
        });
        rentPayValue = (EditText) viewHolder.findView(R.id.release_rent_pay_value);
        rentPayValue.setOnClickListener(this);

        soldLayout = (LinearLayout) viewHolder.findView(R.id.release_classification_sold);
        soldCarValue = (EditText) viewHolder.findView(R.id.release_sold_car_value);
        soldCarValue.setOnClickListener(this);
        soldPriceValue = (EditText) viewHolder.findView(R.id.release_sold_price_value);
        soldPriceValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                final String content = soldPriceValue.getText().toString();
                final TextView unitText = (TextView) viewHolder.findView(R.id.release_sold_price_unit);
                // Same colouring rule as the rent price unit.
                if (TextUtils.isEmpty(content)) {
                    unitText.setTextColor(userCache.getColor(R.color.text_class_color));
                } else {
                    unitText.setTextColor(userCache.getColor(R.color.text_main_color));
                }
                refreshCommitState();
            }
        });

        // Must be found before the radio group is checked below, since that check runs
        // refreshCommitState.
        commitButton = (TextView) viewHolder.findView(R.id.bottom_btn_commit);

        typeGroup = (RadioGroup) viewHolder.findView(R.id.release_radiogroup);
        final String[] carTypes = getResources().getStringArray(R.array.car_type);
        int i = 0;
        for (int count = typeGroup.getChildCount(); i < count; i++) {
            final RadioButton typeButton = (RadioButton)
                    typeGroup.getChildAt(i);
            // Gives the buttons consecutive ids from tab_rb_0 so onCheckedChanged can turn the
            // checked id back into an index. The car_type array needs at least as many entries as
            // the group has buttons.
            typeButton.setId(R.id.tab_rb_0 + i);
            typeButton.setText(carTypes[i]);
        }
        typeGroup.setOnCheckedChangeListener(this);
        // Starts on the rent tab; fillData may switch to the sale tab afterwards.
        typeGroup.check(R.id.tab_rb_0);

        fillData();
    }

    private void fillData() {
        // Create mode keeps the empty form with the rent tab checked.
        if (hostingDetail == null) {
            return;
        }

        releaseTitle.setText(hostingDetail.htTitle);
        releaseContent.setText(hostingDetail.tsDetail);

        // Type 1 is a rent listing and 2 a sale listing; any other value leaves the rent tab
        // checked and the type fields empty.
        int type = hostingDetail.type;
        if (type == 1) {
            typeGroup.check(R.id.tab_rb_0);
            if (hostingDetail.rcNo != null) {
                rentCarValue.setText(hostingDetail.rcNo.toString());
            }
            rentPriceValue.setText(hostingDetail.rent + "");
            int htDtId = hostingDetail.htDtId;
            // The stored deposit-type id is shown by its dictionary name, the same kind of text
            // the deposit wheel offers.
            String depositName = DictionaryDao.getInstance(activity).getDepositTypeName(htDtId);
            rentPayValue.setText(depositName);
        } else if (type == 2) {
            typeGroup.check(R.id.tab_rb_1);
            if (hostingDetail.rcNo != null) {
                soldCarValue.setText(hostingDetail.rcNo.toString());
            }
            soldPriceValue.setText(hostingDetail.price + "");
        }

        // Existing images are remote URLs and go into uploadedUrls. Calling refreshImages with an
        // empty list then rebuilds the grid from them plus the add tile.
        for (HostingDetailBean.BannerBean bannerBean : hostingDetail.trusteeshipImgBeans) {
            String ptImgUrl = bannerBean.ptImgUrl;
            uploadedUrls.add(ptImgUrl);
        }
        refreshImages(new ArrayList<String>());
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    private void refreshCommitState() {
        // Starts from the disabled state each time, so the button is active only while the current
        // inputs are complete.
        commitButton.setBackgroundColor(userCache.getColor(R.color.text_class_color));
        commitButton.setOnClickListener(null);

        final boolean isInputFinish = !isViewEmpty(releaseTitle) && !isViewEmpty(releaseContent);
        final boolean isInputComplete;
        // Rent needs car, price and payment; sale needs car and price; both need title and
        // description.
        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            isInputComplete = isInputFinish && !isViewEmpty(rentCarValue) && !isViewEmpty(rentPriceValue) && !isViewEmpty(rentPayValue);
        } else {
            isInputComplete = isInputFinish && !isViewEmpty(soldCarValue) && !isViewEmpty(soldPriceValue);
        }

        if (isInputComplete) {
            commitButton.setBackgroundColor(userCache.getColor(R.color.main_color_yellow));
            commitButton.setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        final HeaderLayout titleBar = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        titleBar.setTitle("托管车位", R.mipmap.ic_back);
        titleBar.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the title bar goes through interceptBack, which may show an exit
                // dialog instead of finishing.
                if (!interceptBack()) {
                    activity.finish();
                }
            }
        });
    }

    /**
     * 初始化图片选择器
     */
    private void initImageGrid() {
        final OpenGridView gridView = (OpenGridView) viewHolder.findView(R.id.open_gridview);
        imagePaths = new ArrayList<>();
        // The sentinel path is drawn as the add tile in bindImageItem and is filtered out by
        // collectImagePaths.
        imagePaths.add("media_img");
        imageAdapter = new ImageGridAdapter(activity, imagePaths, R.layout.item_photo, this);
        gridView.setAdapter(imageAdapter);
    }

    private void showWheel(int id, String[] items) {
        // The view id is passed to the popup and comes back in onSelected, so one callback can
        // fill whichever field opened the wheel.
        final SingleWheelPopup wheel = new SingleWheelPopup(activity, id, items, this);
        wheel.setAnimationStyle(R.style.PopupAnimation);
        wheel.showAtLocation(viewHolder.itemView, Gravity.BOTTOM, 0, 0);
        wheel.update();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Index 0 is the rent tab and 1 the sale tab, following the ids set in initListener.
        switch (checkedId - R.id.tab_rb_0) {
            case 0:
                final int sceenWidth = userCache.getScreenWidth();
                // Rent tab: the sale layout slides right by a full screen width and is hidden when
                // the animation ends. Meanwhile the rent layout slides in from the left into
                // place.
                TranslateAnimation animation = new TranslateAnimation(0, sceenWidth, 0, 0);
                animation.setDuration(500);
                animation.setFillBefore(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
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
                // Made visible first so the outgoing layout can be seen while it slides away.
                soldLayout.setVisibility(View.VISIBLE);
                soldLayout.startAnimation(animation);
                animation = new TranslateAnimation(-sceenWidth, 0, 0, 0);
                animation.setDuration(500);
                animation.setFillBefore(true);
                rentLayout.setVisibility(View.VISIBLE);
                rentLayout.startAnimation(animation);
                break;
            case 1:
                final int width = userCache.getScreenWidth();
                // The sale tab mirrors the rent case: the rent layout slides out to the left and
                // the sale layout slides in from the right.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -width, 0, 0);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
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
                rentLayout.startAnimation(translateAnimation);
                translateAnimation = new TranslateAnimation(width, 0, 0, 0);
                translateAnimation.setDuration(500);
                translateAnimation.setFillBefore(true);
                soldLayout.setVisibility(View.VISIBLE);
                soldLayout.startAnimation(translateAnimation);
                break;
        }
        // The required fields differ per tab, so completeness is recomputed after every switch.
        refreshCommitState();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.release_rent_car_value:
            case R.id.release_sold_car_value:
                // Both car fields share the wheel of the user's car numbers; the id tells
                // onSelected which field to fill.
                showWheel(id, userCache.getCarNumbers());
                break;
            case R.id.release_rent_pay_value:
                showWheel(id, DictionaryDao.getInstance(context).getDepositTypes());
                break;
            // Reachable only once refreshCommitState has attached this listener.
            case R.id.bottom_btn_commit:
                submit();
                break;
        }
    }

    private void submit() {
        // Validates again even though the button is enabled only when complete, showing a toast
        // and stopping at the first empty field.
        final String title = releaseTitle.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showShortResource(R.string.input_unfinished);
            return;
        }
        final String describe = releaseContent.getText().toString();
        if (TextUtils.isEmpty(describe)) {
            ToastUtils.showShortResource(R.string.input_unfinished);
            return;
        }

        String orderNo;
        // In edit mode the order number and id of the existing listing are sent; for a new listing
        // both stay null.
        if (hostingDetail != null) {
            orderNo = hostingDetail.orderNo;
        } else {
            orderNo = null;
        }

        String id;
        if (hostingDetail != null) {
            id = String.valueOf(hostingDetail.id);
        } else {
            id = null;
        }

        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            String rcNo = rentCarValue.getText().toString();
            if (TextUtils.isEmpty(rcNo)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            final String price = rentPriceValue.getText().toString();
            if (TextUtils.isEmpty(price)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            final String payment = rentPayValue.getText().toString();
            if (TextUtils.isEmpty(payment)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }

            // When images are present, each must have finished uploading, otherwise submission
            // stops with an uploading toast; with no images the check is skipped.
            final ArrayList<String> paths = collectImagePaths();
            if (paths.size() > 0 && !QiniuUploader.getInstance().allUploaded(paths)) {
                ToastUtils.showShortResource(R.string.imgs_uploading);
                return;
            }
            final String imgUrls = QiniuUploader.getInstance().joinUrls(paths);
            // The room sent with the listing is looked up from the chosen car number.
            RoomBean room = userCache.findRoomByCar(rcNo);
            // Sends the rent price and the deposit type text exactly as chosen in the wheel.
            presenter.releaseRent(activity, room, id, orderNo, title, describe, imgUrls, price, rcNo, payment);
        } else {
            final String rcNo = soldCarValue.getText().toString();
            if (TextUtils.isEmpty(rcNo)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }
            final String price = soldPriceValue.getText().toString();
            if (TextUtils.isEmpty(price)) {
                ToastUtils.showShortResource(R.string.input_unfinished);
                return;
            }

            final ArrayList<String> paths = collectImagePaths();
            if (paths.size() > 0 && !QiniuUploader.getInstance().allUploaded(paths)) {
                ToastUtils.showShortResource(R.string.imgs_uploading);
                return;
            }
            final String imgUrls = QiniuUploader.getInstance().joinUrls(paths);
            RoomBean room = userCache.findRoomByCar(rcNo);
            // Sale listings send the price but no payment type.
            presenter.releaseSale(activity, room, id, orderNo, title, describe, imgUrls, price, rcNo);
        }
    }

    /**
     * Fills the field whose id was handed to showWheel with the chosen text.
     */
    @Override
    public void onSelected(int id, String text) {
        ((EditText) viewHolder.findView(id)).setText(text);
        // The car and deposit fields have no text watcher, so the commit state is refreshed here.
        refreshCommitState();
    }

    /**
     * 调用图片选择器
     */
    private void pickImages() {
        // Allows up to ten photos and preselects the images already in the grid, so the picker
        // starts from the current selection.
        me.iwf.photopicker.PhotoPicker.builder().setPhotoCount(10)
                .setGridColumnCount(3)
                .setShowCamera(true)
                .setShowGif(false)
                .setSelected(collectImagePaths())
                .start(activity);
    }

    /**
     * Returns a new list of the grid's real images in order, without the "media_img" sentinel, so
     * callers may change it without touching the grid.
     */
    private ArrayList<String> collectImagePaths() {
        final ArrayList<String> paths = new ArrayList<>();
        for (String path : imagePaths) {
            if (!path.equals("media_img")) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * 刷新图片选择器
     *
     * @param imagePaths 图片地址列表
     */
    public void refreshImages(List<String> imagePaths) {
        // The parameter shadows the field: this.imagePaths is the grid list, and imagePaths is the
        // incoming paths. The grid is rebuilt as uploadedUrls first, then the incoming paths.
        this.imagePaths.clear();
        this.imagePaths.addAll(uploadedUrls);
        if (hostingDetail != null) {
            // In edit mode, remote URLs in the incoming list are already in uploadedUrls, so they
            // are removed from the caller's list to avoid doubles. Iterating backwards keeps
            // indexes valid while removing. Example: uploadedUrls [u1, u2] and incoming [u1, u2,
            // /a.jpg] give the grid [u1, u2, /a.jpg, media_img].
            for (int i = imagePaths.size() - 1; i >= 0; i--) {
                if (imagePaths.get(i).startsWith("http")) {
                    imagePaths.remove(i);
                }
            }
        }
        this.imagePaths.addAll(imagePaths);
        // The add tile is appended only while fewer than ten incoming paths remain after that
        // filtering, in line with the picker's limit of ten.
        if (imagePaths.size() < 10) {
            this.imagePaths.add("media_img");
        }
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindImageItem(View item, final int position) {

        final SimpleDraweeView imageView = (SimpleDraweeView) item.findViewById(R.id.item_img);
        final View closeIcon = item.findViewById(R.id.item_close);

        // refreshImages keeps the sentinel last, so each real image's position equals its index in
        // collectImagePaths, which the photo pager call relies on.
        final String path = imagePaths.get(position);
        if (path.equals("media_img")) {
            final Uri uri = userCache.getResourceUri(R.mipmap.ic_add);
            imageView.setImageURI(uri);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pickImages();
                }
            });
            closeIcon.setVisibility(View.GONE);
        } else {
            Uri imgUri;
            // Remote URLs load directly, and a local path loads from its file, or a placeholder if
            // the file no longer exists.
            if (path.startsWith("http")) {
                imgUri = Uri.parse(path);
            } else {
                final File imageFile = new File(path);
                if (imageFile.exists()) {
                    imgUri = Uri.fromFile(imageFile);
                } else {
                    imgUri = userCache.getResourceUri(R.mipmap.bg_home_nearby_0);
                }
            }
            // Thumbnails are requested at a fifth of the screen width, e.g. 216 px square on a
            // 1080 px wide screen.
            final int width = userCache.getScreenWidth() / 5;
            ImageLoader.loadImage(imageView, imgUri, width, width);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ContainerActivity) activity).openPhotoPager(collectImagePaths(), position);
                }
            });

            closeIcon.setVisibility(View.VISIBLE);
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnimationUtils2.animateClick(view.findViewById(R.id.item_del), new AnimationUtils2.OnViewClickListener() {
                        @Override
                        public void onViewClick(View view) {
                            // Deleting a remote image in edit mode must also drop it from
                            // uploadedUrls, otherwise refreshImages would add it back.
                            if (hostingDetail != null && path.startsWith("http")) {
                                uploadedUrls.remove(path);
                            }
                            // position was captured at bind time and indexes the grid list,
                            // sentinel included. The rebuild then keeps the removal and re-adds
                            // the add tile.
                            imagePaths.remove(position);
                            refreshImages(collectImagePaths());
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
        // Title edits reach here through this fragment's own TextWatcher and refresh the commit
        // button.
        refreshCommitState();
    }

    @Override
    public void onIdReceived(int id) {
        // Reports success, opens ContainerActivity with flag 1016 and the received id, then closes
        // this screen.
        ToastUtils.showShortResource(R.string.release_success);

        final Intent intent = new Intent(context, ContainerActivity.class);
        intent.putExtra("fragment_flag", 1016);
        intent.putExtra("intent_data", id);
        startActivity(intent);

        activity.finish();
    }

    @Override
    public boolean interceptBack() {
        // Any entered title or description, or any filled field or picked image of the checked
        // tab, shows the exit dialog and consumes the back action. Fields of the hidden tab are
        // not checked.
        if (!isViewEmpty(releaseTitle)) {
            showExitDialog();
            return true;
        } else if (!isViewEmpty(releaseContent)) {
            showExitDialog();
            return true;
        }
        if (typeGroup.getCheckedRadioButtonId() == R.id.tab_rb_0) {
            if (!isViewEmpty(rentCarValue)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(rentPriceValue)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(rentPayValue)) {
                showExitDialog();
                return true;
            } else if (collectImagePaths().size() > 0) {
                showExitDialog();
                return true;
            }
        } else {
            if (!isViewEmpty(soldCarValue)) {
                showExitDialog();
                return true;
            } else if (!isViewEmpty(soldPriceValue)) {
                showExitDialog();
                return true;
            } else if (collectImagePaths().size() > 0) {
                showExitDialog();
                return true;
            }
        }
        // Nothing has been entered, so the base class decides.
        return super.interceptBack();
    }
}
