/*
 * Lists the user's rooms and offers a house-verification entry in the title bar when no owned
 * house is cached. Each time the activity starts it asks the presenter for the room list.
 * onRoomList caches a non-empty result on the stored user, replaces the adapter's backing list and
 * recomputes the empty view for the checked tab. List rows come from rooms, while houseNames,
 * filled from the cached owner or tenant house names, only decides whether the empty view is set.
 */
package com.rendanix.aoyuandata.ui.personal.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter.DividerItemDecoration;
import com.rendanix.aoyuandata.adapter.HeaderFooterAdapter;
import com.rendanix.aoyuandata.adapter.ItemEventListener;
import com.rendanix.aoyuandata.adapter.ViewHolder;
import com.rendanix.aoyuandata.base.BaseActivity;
import com.rendanix.aoyuandata.bean.usercenter.RoomBean;
import com.rendanix.aoyuandata.bean.usercenter.RoomListBean;
import com.rendanix.aoyuandata.bean.usercenter.UserBean;
import com.rendanix.aoyuandata.common.event.NotifyEvent;
import com.rendanix.aoyuandata.common.util.Utils;
import com.rendanix.aoyuandata.common.layout.HeaderLayout;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.personal.contract.RoomListContract;
import com.rendanix.aoyuandata.ui.personal.presenter.RoomListPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class HouseManageActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
        ItemEventListener, RoomListContract.RoomListView, Observer {

    private RecyclerView roomRecyclerView;
    private HeaderFooterAdapter roomAdapter;
    private RadioGroup tabGroup;
    /**
     * Filled from userCache by loadHouseNames for the current tab. It is not bound to any row and
     * only decides the empty view.
     */
    private List<String> houseNames = new ArrayList<>();
    /**
     * Backing list shared with roomAdapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same list.
     */
    private List<RoomBean> rooms = new ArrayList<RoomBean>();
    private View emptyView;
    private RoomListPresenter listPresenter;

    @Override
    public void initView() {
        setContentView(R.layout.activity_manage_house);
    }

    @Override
    public void initData() {
        initTitleBar();

        getIntent().getIntExtra("intent_index", 0);
        tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
        // Only the first child is given an id, R.id.tab_rb_0 + 0, and has its text cleared. The
        // checked-change listener is registered first so the check call below can reach
        // onCheckedChanged and load the owner house names.
        for (int i = 0, states = 1; i < states; i++) {
            RadioButton button = (RadioButton) tabGroup.getChildAt(i);
            button.setId(R.id.tab_rb_0 + i);
            button.setText("");
        }

        tabGroup.setOnCheckedChangeListener(this);

        roomRecyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        roomRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        roomRecyclerView.setHasFixedSize(true);
        // With no item animator, refreshes redraw rows without change animations.
        roomRecyclerView.setItemAnimator(null);
        roomRecyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.divider, Utils.dpToPx(this, 10)));

        roomAdapter = new HeaderFooterAdapter(this, rooms, R.layout.item_house_manage_list);
        roomAdapter.setItemEventListener(this, true, true, false);

        roomRecyclerView.setAdapter(roomAdapter);
        emptyView = LayoutInflater.from(this).inflate(R.layout.view_house_empty_pager, null);
        tabGroup.check(R.id.tab_rb_0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // listPresenter comes from initBundle, which must have run before the first start. The
        // list is reloaded every time the activity becomes visible, including on return from the
        // verify screen.
        listPresenter.loadRooms(this);
    }

    private void initTitleBar() {
        HeaderLayout header = (HeaderLayout) viewHolder.findView(R.id.title_bar);
        String title = "我的房屋";
        header.setTitle(title, R.mipmap.ic_back);
        header.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The verify entry is only offered while no owned house is known
        if (userCache.getOwnerHouses().length > 0) {
            header.setRightText("");
        } else {
            header.getRightLayout().setVisibility(View.VISIBLE);
            header.setRightText("验证房屋");
            header.setRightListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ContainerActivity.class);
                    intent.putExtra("fragment_flag", 1033);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void initBundle() {
        listPresenter = new RoomListPresenter(this);
    }

    @Override
    public void onPermissionResult(int requestCode, String permission, boolean granted) {

    }

    private void loadHouseNames(boolean isOwner) {
        if (houseNames.size() > 0) {
            houseNames.clear();
        }
        // The adapter is notified before the refill, even though it draws from rooms rather than
        // houseNames.
        roomAdapter.notifyDataSetChanged();
        if (isOwner) {
            for (String str : userCache.getOwnerHouses()) {
                houseNames.add(str);
            }
        } else {
            for (String str : userCache.getTenantHouses()) {
                houseNames.add(str);
            }
        }

        // The empty view is set only when the cached names for this tab are empty; otherwise it is
        // cleared. showEmptyIfNoRooms may still set it afterwards when rooms is empty.
        if (houseNames.size() > 0) {
            roomAdapter.clearEmptyView();
            roomAdapter.notifyDataSetChanged();
        } else {
            roomAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void onItemBound(ViewHolder holder, int position) {
        TextView nameView = (TextView) holder.getView(R.id.tv_house_detail);
        // Each row shows the room's redundancyInfo on a single line, cut with an ellipsis at the
        // end.
        nameView.setText(rooms.get(position).redundancyInfo);
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

    }

    @Override
    public void onItemEvent(int eventType, int position, View view, Object item) {
    }

    @Override
    public void onRoomList(RoomListBean rooms) {

        // Only a non-empty result overwrites the cached user's room list. An empty or null
        // response leaves the cached rooms in place while the screen shows empty.
        if (rooms != null && rooms.size() > 0) {
            UserBean user = userCache.getUser();
            if (user != null) {
                user.setRoomList(rooms);
                userCache.saveUser(user);
            }
        }

        if (this.rooms.size() > 0) {
            this.rooms.clear();
        }
        if (rooms != null) {
            this.rooms.addAll(rooms);
        }

        // The first tab means owner houses; any other checked state loads tenant houses.
        if (((RadioButton)tabGroup.getChildAt(0)).isChecked()) {
            loadHouseNames(true);
        } else {
            loadHouseNames(false);
        }
        showEmptyIfNoRooms();
    }

    @Override
    public void onError() {
        // A failed load keeps whatever rooms were shown before, and falls back to the empty view
        // only if there are none.
        showEmptyIfNoRooms();
    }

    private void showEmptyIfNoRooms() {
        if (this.rooms.size() == 0) {
            roomAdapter.setEmptyView(emptyView);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        NotifyEvent event = (NotifyEvent) data;
        if (event.matches("notify_roomlist_comfirmed")) {
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // tab_rb_0 is the owner tab; every other id loads tenant houses.
        switch (id) {
            case R.id.tab_rb_0:
                loadHouseNames(true);
                break;
            default:
                loadHouseNames(false);
                break;
        }
    }
}
