/*
 * Drives the hosting screens under Robolectric with a logged-in session and the server from the
 * shared support, checking reference data, house and parking listings, agent contact and the
 * user's own listings. setUp logs in, keeps the server handle and runs the init service until it
 * stops itself, so every test starts with the dictionary loaded. Helpers find views by id, poll
 * while moving the main looper on, and read the server's hosting map through part, so a test can
 * compare what a screen did with what was stored. Form tests go through releaseForm, fill fields
 * with type and pick, then call commit, which matches the opened screen's id against the saved
 * listings.
 */
package com.rendanix.aoyuandata.hosting;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.gson.*;
import com.rendanix.aoyuandata.R;
import com.rendanix.aoyuandata.adapter2.FragmentListAdapter;
import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.db.DictionaryDao;
import com.rendanix.aoyuandata.service.InitDataService;
import com.rendanix.aoyuandata.ui.ContainerActivity;
import com.rendanix.aoyuandata.ui.property.activity.HostingListActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.rendanix.aoyuandata.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs J9-J13, N5, N6, N11 and E22: reference data, house and parking listings, my listings. */
@RunWith(RobolectricTestRunner.class)
public class HostingTest {
    /**
     * Tests read the server's hosting data and add to it directly through part, and compare its
     * call counter before and after an action.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Login runs first so the init service and every screen below work under this account.
        loginAs("13800000001", "123456");
        server = server();
        // Reference data is loaded before each test; n5 checks it and then runs the service a
        // second time.
        initData();
    }

    private static void initData() {
        // Creates the service and delivers one start command with flags 0 and start id 1; the wait
        // below ends once the service has called stopSelf.
        ServiceController<InitDataService> c = Robolectric.buildService(InitDataService.class).create().startCommand(0, 1);
        until(() -> shadowOf(c.get()).isStoppedBySelf());
    }

    private static void until(Callable<Boolean> c) {
        waitFor(() -> {
            // Before each check, main-looper tasks due within the next 100 ms are run, so posted
            // UI work can progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return c.call();
        });
    }

    private static String text(Object o, int id) {
        // Accepts an activity, searched from its decor view, or any view. A missing view reads as
        // an empty string rather than throwing, which is how the footer row without a title reads
        // as empty.
        View v = o instanceof Activity ? ((Activity) o).getWindow().getDecorView() : (View) o;
        TextView t = v == null ? null : (TextView) v.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static RecyclerView list(Activity a, int page) {
        // Goes from the view pager's adapter to the fragment for this page and then to its
        // recycler view; the fragment must already have created its view.
        View v = ((FragmentListAdapter) ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter()).getItem(page).getView();
        RecyclerView r = (RecyclerView) v.findViewById(R.id.recyclerview);
        // Waits until the first row is bound to an item layout with a title, not merely until the
        // list has children.
        until(() -> r.getChildCount() > 0 && r.getChildAt(0).findViewById(R.id.item_title) != null);
        return r;
    }

    private static View row(RecyclerView r, String title) {
        // Only rows currently attached as children are scanned, so the wanted title must be among
        // the laid-out rows; throws if none matches.
        for (int i = 0; i < r.getChildCount(); i++) if (title.equals(text(r.getChildAt(i), R.id.item_title))) return r.getChildAt(i);
        throw new AssertionError("no row " + title);
    }

    private static Activity open(Activity from) {
        // Takes and removes the intent this activity last started and launches it as a
        // ContainerActivity, which is how detail and form screens are reached.
        return start(ContainerActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static PopupWindow popup() {
        // Filter menus and form wheels are both read through the application's most recent popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps the filter popup's entry with this label. */
    private static void tap(String label) {
        // Both the parent and child columns are searched, and each matching entry is clicked. The
        // popup is fetched again for each column, so the child column read is the one left after a
        // parent click. Each entry is itself a text view, so its text is read by its own id.
        for (int g : new int[]{R.id.spinner_layout_parent, R.id.spinner_layout_childs}) {
            ViewGroup group = (ViewGroup) popup().getContentView().findViewById(g);
            for (int i = 0; i < group.getChildCount(); i++) if (label.equals(text(group.getChildAt(i), group.getChildAt(i).getId()))) group.getChildAt(i).performClick();
        }
        // Gives the popup's reaction and any reload 300 ms of clock time before the caller goes
        // on.
        settle(300);
    }

    /** Opens a form field's wheel and confirms its first entry. */
    private static void pick(Activity a, int field) {
        // Lets earlier input settle before the field is clicked and the showing popup is awaited.
        settle(350);
        click(a, field);
        until(() -> popup() != null && popup().isShowing());
        // The centre control confirms the wheel's current item, which is still its first entry.
        popup().getContentView().findViewById(R.id.wheel_clickCenter).performClick();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private JsonArray part(String name) {
        // Reads the map afresh on every call, so counts taken before and after an action reflect
        // stored changes; a missing part reads as an empty array.
        JsonObject hosting = server.map("hosting");
        return hosting.has(name) ? hosting.getAsJsonArray(name) : new JsonArray();
    }

    /** The detail shows the title; its contact button saves a lead and opens the dialer. */
    private void contactAgent(Activity detail, int titleId, String title, String phone) {
        // Waiting for the title ensures the detail has loaded before the lead count is sampled.
        until(() -> title.equals(text(detail, titleId)));
        // The wait at the end expects exactly one more lead than this count, e.g. 3 before means 4
        // after.
        int leads = part("leads").size();
        click(detail, R.id.bottom_btn_commit);
        // The contact button starts a dial intent whose data is the tel: URI of the agent's phone.
        assertEquals("tel:" + phone, shadowOf(detail).getNextStartedActivity().getDataString());
        until(() -> part("leads").size() == leads + 1);
    }

    /** The add button, one of its choices and the disclaimer lead to the release form. */
    private static Activity releaseForm(int choice) {
        // Path to the form: the header add button, then the chosen listing type once it appears,
        // then the liability button once it appears; the form is the next started activity.
        HostingListActivity a = start(HostingListActivity.class, new Intent());
        click(a, R.id.header_layout_rightview_container);
        until(() -> a.findViewById(choice) != null);
        click(a, choice);
        until(() -> a.findViewById(R.id.hosting_liability_btn) != null);
        click(a, R.id.hosting_liability_btn);
        return open(a);
    }

    /** Commits the form; returns the saved listing after checking the screen it opens. */
    private JsonObject commit(Activity form, int flag) {
        // Lets the last wheel or text change settle so the commit reads the complete form.
        settle(350);
        click(form, R.id.bottom_btn_commit);
        // Commit goes to the server, so the next screen is started only later; peek leaves it
        // queued for the get below.
        until(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        // The fragment flag names the screen the commit opened: the house test passes 1015, the
        // parking tests 1016.
        assertEquals(flag, next.getIntExtra("fragment_flag", 0));
        // The opened screen carries the saved listing's id in intent_data; it is looked up among
        // stored listings, with 0 standing for absent.
        for (JsonElement e : part("listings"))
            if (e.getAsJsonObject().get("id").getAsInt() == next.getIntExtra("intent_data", 0)) return e.getAsJsonObject();
        throw new AssertionError("not saved");
    }

    @Test
    public void n5ReferenceDataIsStoredLocallyAndReloadedOnlyWhenChanged() {
        DictionaryDao dao = DictionaryDao.getInstance(RuntimeEnvironment.getApplication());
        // The local store answers a community's contact, the price groups keyed by their label,
        // and the market list as JSON including the mall.
        assertEquals("020-88880002", dao.getCommunityContact(2));
        assertEquals(Arrays.asList("不限", "0-3000"), dao.getHousePriceGroups().get("租赁(元/月)"));
        assertTrue(dao.getMarketListJson().contains("阳光广场"));
        // A second init run makes exactly one server call, so unchanged reference data is not
        // downloaded again.
        int calls = server.apiCalls;
        initData();
        assertEquals(1, server.apiCalls - calls);
    }

    @Test
    public void j9FilterHousesOpenOneAndContactTheAgent() {
        HostingListActivity a = start(HostingListActivity.class, new Intent());
        RecyclerView houses = list(a, 0);
        // With no filter the sale listing comes first.
        assertEquals("翠湖苑一房出售", text(houses.getChildAt(0), R.id.item_title));
        click(a, R.id.spinner_0);
        tap("广州"); // lists the city's communities, not its mall 阳光广场
        ViewGroup communities = (ViewGroup) popup().getContentView().findViewById(R.id.spinner_layout_childs);
        // No entry in the child column may be the mall, even though the mall belongs to the same
        // city.
        for (int i = 0; i < communities.getChildCount(); i++) assertNotEquals("阳光广场", text(communities.getChildAt(i), communities.getChildAt(i).getId()));
        click(a, R.id.spinner_1);
        tap("租赁(元/月)");
        tap("0-3000");
        // Filtering to rentals up to 3000 puts the rental flat first, priced 2500 a month.
        until(() -> "阳光花园精装两房出租".equals(text(houses.getChildAt(0), R.id.item_title)));
        assertEquals("2500元/月", text(houses.getChildAt(0), R.id.item_price));
        houses.getChildAt(0).performClick();
        // Tapping the first row opens its detail, whose contact button must dial the agent and add
        // a lead.
        contactAgent(open(a), R.id.housedetail_title, "阳光花园精装两房出租", "020-88880001");
    }

    @Test
    public void j9HouseTypeOrDecorationAloneNarrowsTheList() {
        // Each pair is a filter label and the title expected first afterwards; decoration is on
        // spinner_3 and house type on spinner_2.
        for (String[] f : new String[][]{{"两室一厅", "阳光花园精装两房出租"}, {"简装", "翠湖苑一房出售"}}) {
            HostingListActivity a = start(HostingListActivity.class, new Intent());
            RecyclerView houses = list(a, 0);
            // Waiting for more than two items first makes the drop to exactly two below prove the
            // filter narrowed the list.
            until(() -> houses.getAdapter().getItemCount() > 2);
            click(a, f[0].equals("简装") ? R.id.spinner_3 : R.id.spinner_2);
            tap(f[0]);
            until(() -> houses.getAdapter().getItemCount() == 2 && f[1].equals(text(houses.getChildAt(0), R.id.item_title)));
        }
    }

    @Test
    public void j10ParkingSpacesSortByDistanceFromTheUser() {
        JsonObject space = part("listings").get(3).getAsJsonObject().deepCopy(); // a third rental space, beside listing 4
        // The copy gets a fresh id and its own title and coordinates, so it stores as a separate
        // listing while the original is left as it was.
        space.addProperty("id", server.nextId());
        space.addProperty("htTitle", "阳光花园地面车位出租");
        space.addProperty("longitude", "113.2800");
        space.addProperty("latitude", "23.1150");
        part("listings").add(space);
        // Gives the user a position so the screen can compute each space's distance.
        session().setLocation(new CityBean("广州", 113.3, 23.1));
        HostingListActivity a = start(HostingListActivity.class, new Intent());
        click(a, R.id.tab_rb_1);
        // The parking tab shows page 1 of the view pager.
        RecyclerView cars = list(a, 1);
        assertEquals("阳光花园地面车位出租", text(cars.getChildAt(0), R.id.item_title));
        for (int round = 0; round < 2; round++) { // sorting again keeps each space once and the "no more" row last
            ((View) cars.getParent().getParent()).findViewById(R.id.spinner_2).performClick();
            tap("由远及近");
            // Far-to-near order puts the underground space first.
            until(() -> "阳光花园地下车位出租".equals(text(cars.getChildAt(0), R.id.item_title)));
            // Lays the list out at 480 by 1000 so rows 1 to 3 are attached as children and can be
            // read.
            cars.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            cars.layout(0, 0, 480, 1000);
            assertEquals("阳光花园地面车位出租", text(cars.getChildAt(1), R.id.item_title));
            assertEquals("翠湖苑车位出售", text(cars.getChildAt(2), R.id.item_title));
            assertEquals("0.00", text(cars.getChildAt(2), R.id.item_distance));
            // Three spaces plus the footer row make four items; a space repeated by re-sorting
            // would raise the count.
            assertEquals(4, cars.getAdapter().getItemCount());
            // The footer row has no title view, so it reads as empty.
            assertEquals("", text(cars.getChildAt(3), R.id.item_title));
        }
        // Opens the sale space, row 2, whose detail must dial its agent.
        cars.getChildAt(2).performClick();
        contactAgent(open(a), R.id.cardetail_title, "翠湖苑车位出售", "020-88880002");
    }

    @Test
    public void j11ListMyHouseForRentOnceTheFormIsComplete() {
        Activity f = releaseForm(R.id.hosting_add_house);
        type(f, R.id.release_title, "南向两房");
        type(f, R.id.release_content, "拎包入住");
        // Each pick confirms the first wheel entry for that field.
        pick(f, R.id.release_rent_property_value);
        pick(f, R.id.release_rent_decorate_value);
        type(f, R.id.release_rent_price_value, "2800");
        pick(f, R.id.release_rent_pay_value);
        ((CheckBox) ((ViewGroup) f.findViewById(R.id.release_configuration_layout)).getChildAt(0)).setChecked(true);
        // Emptying one required field after all others are filled removes the commit button's
        // listener; restoring it lets commit work again.
        type(f, R.id.release_title, "");
        assertFalse(f.findViewById(R.id.bottom_btn_commit).hasOnClickListeners());
        type(f, R.id.release_title, "南向两房");
        JsonObject l = commit(f, 1015);
        // Checks stored fields in one string. get() prints a JSON number bare but a string with
        // quotes, so the fields read with get must be stored as numbers; getAsString strips the
        // quotes.
        assertEquals("1 1 2800 101 1 1 1 1", l.get("htTssId") + " " + l.get("type") + " " + l.get("rent").getAsString() + " " + l.get("roomId") + " "
                + l.get("htRtId").getAsString() + " " + l.get("htDtId").getAsString() + " " + l.get("configureId").getAsString() + " " + l.get("isAudit"));
    }

    @Test
    public void j12ListMyParkingSpaceAndPhotosMustBeUploadedFirst() {
        Activity f = releaseForm(R.id.hosting_add_car);
        type(f, R.id.release_title, "车位出租");
        type(f, R.id.release_content, "近电梯");
        pick(f, R.id.release_rent_car_value);
        type(f, R.id.release_rent_price_value, "350");
        pick(f, R.id.release_rent_pay_value);
        ViewGroup grid = (ViewGroup) f.findViewById(R.id.open_gridview);
        // An empty grid holds only the add tile.
        until(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.item_img).performClick();
        Intent photos = new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Arrays.asList("/sdcard/p1.jpg")));
        // Answers the photo picker the add tile started with one selected path.
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_OK, photos);
        // One photo plus the add tile make two children.
        until(() -> grid.getChildCount() == 2);
        int count = part("listings").size();
        click(f, R.id.bottom_btn_commit);
        // While a photo is still uploading, commit only shows this toast and saves nothing, as the
        // unchanged count shows.
        assertEquals(f.getString(R.string.imgs_uploading), toast());
        assertEquals(count, part("listings").size());
        // Removing the photo returns the grid to the add tile alone, after which commit goes
        // through.
        grid.getChildAt(0).findViewById(R.id.item_close).performClick();
        until(() -> grid.getChildCount() == 1);
        JsonObject l = commit(f, 1016);
        // Stored parking fields: space number, room id, type ids and rent 350.
        assertEquals("B1-018 301 2 1 350", l.get("rcNo").getAsString() + " " + l.get("roomId") + " " + l.get("htTssId") + " " + l.get("type") + " " + l.get("rent").getAsString());
    }

    @Test
    public void j13MyListingsShowTheirReviewStateAskToDeleteAndEdit() {
        // intent_data true opens the user's own listings, as the rows below show.
        HostingListActivity a = start(HostingListActivity.class, new Intent().putExtra("intent_data", true));
        row(list(a, 0), "我的两房待审核").performClick();
        Activity house = open(a);
        until(() -> "我的两房待审核".equals(text(house, R.id.housedetail_title)));
        // A listing awaiting review shows its label and offers no edit button.
        assertEquals(View.VISIBLE, house.findViewById(R.id.housedetail_lable).getVisibility());
        assertEquals(View.GONE, house.findViewById(R.id.bottom_btn_edit).getVisibility());
        // The parking tab of the same screen lists the user's space.
        click(a, R.id.tab_rb_1);
        row(list(a, 1), "我的车位").performClick();
        Activity car = open(a);
        until(() -> "我的车位".equals(text(car, R.id.cardetail_title)));
        click(car, R.id.bottom_btn_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // Confirming delete starts a dial intent to this number.
        assertEquals("tel:020-88880001", shadowOf(car).getNextStartedActivity().getDataString());
        click(car, R.id.bottom_btn_edit);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        // Confirming edit opens the release form filled from the listing.
        Activity f = open(car);
        assertEquals("B1-018", text(f, R.id.release_rent_car_value));
        type(f, R.id.release_rent_price_value, "450");
        JsonObject l = commit(f, 1016);
        // Saving the edit keeps listing id 6, stores rent 450 and sets isAudit to 1.
        assertEquals("6 450 1", l.get("id") + " " + l.get("rent").getAsString() + " " + l.get("isAudit"));
    }
}
