/*
 * Shows one visitor invitation taken from the fragment arguments: its address, period, name and
 * gender, and its url drawn as a QR code through a message posted to the handler at the end of
 * initListener. initListener relies on visitor, which initView reads, and on presenter, which
 * initData creates. Active invitations (status 0) get a 作废 header action that asks
 * InvitationCancelPresenter to cancel. Other statuses go straight to onRefresh, which leaves only
 * the back button, shows the state overlay and hides the bottom layout. Save and share both
 * snapshot mainLayout's drawing cache into a JPEG, and imagePath keeps the last written file so
 * that share can reuse it.
 */
package com.rendanix.aoyuandata.ui.property.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.base.BaseFragment;
import com.rendanix.aoyuandata.bean.property.VisitorBeanList;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.common.share.ShareHelper;
import com.rendanix.aoyuandata.common.util.AnimationUtils2;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.util.toast.ToastUtils;
import com.rendanix.aoyuandata.qrcode.QrCodeGenerator;
import com.rendanix.aoyuandata.ui.property.contract.RefreshContract;
import com.rendanix.aoyuandata.ui.property.presenter.InvitationCancelPresenter;
import com.google.zxing.WriterException;
import com.trello.rxlifecycle.LifecycleTransformer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 访客邀请码详情
 */

public class VisitorDetailFragment extends BaseFragment implements View.OnClickListener, RefreshContract.RefreshListener {

    /**
     * Kept as a field so that onStop can cancel a vibration that is still running; it stays null
     * until vibrate has run once.
     */
    private Vibrator vibrator;
    private LinearLayout mainLayout;
    private InvitationCancelPresenter presenter;
    /**
     * Absolute path of the last JPEG written by saveBitmapToFile. Share reuses it, and each save
     * to album replaces it with a new timestamp-named file.
     */
    private String imagePath;
    /**
     * Read from the arguments in initView; initListener, initHeader and the header listeners all
     * dereference it, so it must be set before initListener runs.
     */
    private VisitorBeanList.VisitorBean visitor;

    /**
     * Stores the bean as a Serializable under "intent_index", the same key initView reads back, so
     * the bean type has to be Serializable.
     */
    public static VisitorDetailFragment newInstance(VisitorBeanList.VisitorBean visitorBean) {

        Bundle args = new Bundle();
        args.putSerializable("intent_index", visitorBean);

        VisitorDetailFragment fragment = new VisitorDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return View.inflate(getActivity(), R.layout.fragment_visitor_detail, null);
    }

    @Override
    public void initView() {

        visitor = (VisitorBeanList.VisitorBean) getArguments().getSerializable("intent_index");
    }

    @Override
    public void initData() {

        LifecycleTransformer lifecycle = bindLifecycle(com.trello.rxlifecycle.android.FragmentEvent.PAUSE);
        // The presenter gets this fragment as its RefreshContract listener, together with a
        // lifecycle transformer bound to the PAUSE event.
        presenter = new InvitationCancelPresenter(this, lifecycle);
    }

    @Override
    public void initListener(View rootView) {

        initHeader();

        mainLayout = (LinearLayout) viewHolder.getView(R.id.visitor_detail_main_layout);

        RelativeLayout qrLayout = (RelativeLayout) viewHolder.getView(R.id.visitor_detail_qr_layout);
        ViewGroup.LayoutParams params = qrLayout.getLayoutParams();
        // The QR area's height is the screen width minus twice Utils.dpToPx(activity, 16); if that
        // call gives 48 on a 1080px-wide screen, the height is 1080 - 96 = 984.
        params.height = (userCache.getScreenWidth() - 2 * Utils.dpToPx(activity, 16.0F));

        RoomBean room = userCache.getRoomById(visitor.roomId);

        viewHolder.setText(R.id.visitor_detail_address, room.redundancyInfo);
        viewHolder.setText(R.id.visitor_detail_period, visitor.effectiveTime);
        viewHolder.setText(R.id.visitor_detail_name, visitor.visitorName);
        // Every gender value other than 1, including 0, is shown as 女.
        viewHolder.setText(R.id.visitor_detail_gender, visitor.gender == 1 ? "男" : "女");

        viewHolder.getView(R.id.visitor_detail_save_to_album).setOnClickListener(this);
        viewHolder.getView(R.id.visitor_detail_share).setOnClickListener(this);

        // The QR code is encoded when the handler processes this queued message rather than
        // inline; onStop drops the message if it has not run yet.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = visitor.url;
        handler.sendMessage(msg);
    }

    private void initHeader() {

        // Only status 0 offers the 作废 action; every other status is shown as finished through
        // onRefresh.
        if (visitor.invitationStatus == 0) {

            HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
            headerLayout.setTitle("邀请码", R.mipmap.ic_back, "作废");
            headerLayout.setLeftListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
            headerLayout.setRightListener(new View.OnClickListener() {

                @Override
                public void onClick(final View view) {

                    AnimationUtils2.animateClick(view, new AnimationUtils2.OnViewClickListener() {

                        @Override
                        public void onViewClick(View v) {

                            // Cancelling needs the cached user's name; when no user is cached, the
                            // tap does nothing.
                            UserBean userBean = userCache.getUser();
                            if (userBean != null) {

                                presenter.cancelInvitation(activity, visitor.invitationId, userBean.getUserName());
                            }
                        }
                    });
                }
            });
        } else {

            onRefresh();
        }
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean isGranted) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.visitor_detail_save_to_album:

                // Save and share both capture mainLayout from its drawing cache, so the image
                // holds the details and the QR code as they are displayed.
                mainLayout.setDrawingCacheEnabled(true);
                mainLayout.setDrawingCacheQuality(1024 * 1024);
                mainLayout.buildDrawingCache();

                // False means the JPEG could not be written; in that case there is no vibration
                // and no toast.
                boolean ret = saveBitmapToAlbum(mainLayout.getDrawingCache());
                if (ret) {

                    vibrate();
                    ToastUtils.showShort("保存到相册成功");
                }
                break;

            case R.id.visitor_detail_share:

                // A new image is rendered and written only when no path is stored yet; after a
                // save to album or an earlier share, the existing file is shared again.
                if (TextUtils.isEmpty(imagePath)) {

                    mainLayout.setDrawingCacheEnabled(true);
                    mainLayout.setDrawingCacheQuality(1024 * 1024);
                    mainLayout.buildDrawingCache();

                    imagePath = saveBitmapToFile(mainLayout.getDrawingCache());
                }

                // A failed write returns null into imagePath, so nothing is handed to ShareHelper.
                if (!TextUtils.isEmpty(imagePath)) {

                    ShareHelper shareHelper = ShareHelper.getInstance(activity);
                    shareHelper.share(activity, imagePath);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into userCache.getImageDir(), named by the
     * current milliseconds plus ".jpg". It sets imagePath itself, and the stream is closed in
     * finally even if compress throws. It returns the absolute path, or null on any exception.
     */
    private String saveBitmapToFile(Bitmap bitmap) {

        try {

            File file = new File(userCache.getImageDir(), System.currentTimeMillis() + ".jpg");
            if (!file.exists()) {
                file.createNewFile();
            }
            imagePath = file.getAbsolutePath();

            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }

            return file.getAbsolutePath();
        } catch (Exception e) {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to index the new file so
     * gallery apps can list it. The result is true as soon as the file was written, whatever the
     * scan later does.
     */
    private boolean saveBitmapToAlbum(Bitmap bitmap) {

        boolean ret = false;

        imagePath = saveBitmapToFile(bitmap);
        if (!TextUtils.isEmpty(imagePath)) {

            Uri uri = Uri.fromFile(new File(imagePath));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            activity.sendBroadcast(intent);

            ret = true;
        }
        return ret;
    }

    private void vibrate() {

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        //等待50毫秒后震动100毫秒，不重复
        long[] pattern = {50, 100, 0, 0};
        vibrator.vibrate(pattern, -1);
    }

    /**
     * Handles only what == 1, whose obj is the invitation url. It encodes a square QR bitmap 7/10
     * of the screen width, e.g. 1080 * 7 / 10 = 756px, and a WriterException or null bitmap leaves
     * the image view as it was.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1:

                    String url = (String) msg.obj;
                    try {

                        int dimension = userCache.getScreenWidth() * 7 / 10;
                        Bitmap bitmap = QrCodeGenerator.encodeQrCode(url, dimension);
                        if (bitmap != null) {

                            ImageView qrImg = (ImageView) viewHolder.getView(R.id.visitor_detail_qr_img);
                            qrImg.setImageBitmap(bitmap);
                        }
                    } catch (WriterException e) {

                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {

        if (vibrator != null) {

            vibrator.cancel();
        }

        // A null token removes every pending message and callback, so a queued QR render cannot
        // touch views after the fragment stops.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Called directly by initHeader for inactive invitations, and also the RefreshContract
     * callback the presenter was given. It turns the screen read-only by clearing the header's
     * right action, showing the state overlay and hiding the bottom layout.
     */
    @Override
    public void onRefresh() {

        HeaderLayout headerLayout = (HeaderLayout) viewHolder.getView(R.id.title_bar);
        headerLayout.setTitle("邀请码", R.mipmap.ic_back, "");
        headerLayout.setLeftListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (activity != null) {
                    activity.finish();
                }
            }
        });
        headerLayout.setRightListener(null);

        View imgView = viewHolder.getView(R.id.visitor_detail_state);
        imgView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        // The overlay is a square three fifths of the screen width, e.g. 3 * 1080 / 5 = 648px.
        params.width = 3 * userCache.getScreenWidth() / 5;
        params.height = 3 * userCache.getScreenWidth() / 5;
        imgView.setLayoutParams(params);

        View layout = viewHolder.getView(R.id.visitor_bottom_layout);
        layout.setVisibility(View.GONE);
    }
}
