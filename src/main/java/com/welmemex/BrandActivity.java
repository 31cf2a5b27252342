/*
 * Shows one brand's detail screen: a two-page header with logo, follow button, follower count and
 * description, over a three-tab pager holding a goods grid, an activities list and a branch-shop
 * list with a static map. onCreate wires every view, then starts separate requests for brand info,
 * the first goods page, the shops and the first activities page. Each reply's callback writes
 * shared fields (goodsList, activityItems, shopsBean, the marker lists, followState) and refreshes
 * the matching adapter or view. Goods and activities page forward through goodsPage and
 * activityPage, which advance only on a non-empty reply. Vertical drags seen in dispatchTouchEvent
 * post messages to ActivityHandler, which animates the top header out or in, and this activity's
 * animation callbacks then fix the layout margins.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmemex.Bean.NewBrandActivtyBean;
import com.welmemex.app.AppPreferences;
import com.welmemex.database.EventLogTask;
import com.welmemex.database.ObserverRegistry;
import com.welmemex.loopj.http.RequestParams;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandFollowModel;
import com.welmemex.loopj.http.dao.BrandGoodsListBean;
import com.welmemex.loopj.http.dao.BrandInfoGoodListModel;
import com.welmemex.loopj.http.dao.BrandInfoModel;
import com.welmemex.loopj.http.dao.BrandInfoShopsModel;
import com.welmemex.loopj.http.dao.BrandShopActivityListModel;
import com.welmemex.loopj.http.dao.BrandShopsBean;
import com.welmemex.util.AppUtils;
import com.welmemex.util.DrawableLoader;
import com.welmemex.util.ImageLoader2;
import com.welmemex.util.ImageLoader3;
import com.welmemex.util.ToastUtils;
import com.welmemex.view.ActivityGridView;
import com.welmemex.view.RefreshListView;
import com.welmemex.widget.LoginDialog;
import com.welmemex.widget.PullToRefreshView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for the header animations, the activity list's refresh and the
 * goods pull-to-refresh header and footer, so those callbacks are the methods near the end of the
 * class.
 */
public class BrandActivity extends Activity implements Animation.AnimationListener,
        RefreshListView.OnRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    /**
     * TAB指示器图片进过Matrix放缩处理后，设置到TAB指示器ImageView
     */
    private ImageView cursor;
    /**
     * 3个TAB的textview控件
     */
    private TextView tab1Text, tab2Text, tab3Text;
    /**
     * 商品GridView
     */
    private GridView goodsGrid;
    /**
     * 活动View
     */
    private RefreshListView activityList;
    /**
     * 分店列表
     */
    ListView branchList;

    /**
     * The three inflated tab pages, in tab order: goods, activities, shops. TabPagerAdapter serves
     * pages straight from this list, so an index here is a tab index.
     */
    private List<View> tabViews = new ArrayList<View>();
    private TabPagerAdapter tabAdapter;
    private ViewPager mainPager;

    /**
     * Points at the same follow view as addFocusView, but is assigned only in
     * HeaderPagerAdapter.instantiateItem; followBrand sets its label from the server's answer.
     */
    private TextView focusButton;
    private TextView brandDescView;
    private GoodsGridAdapter goodsAdapter;
    ActivityListAdapter activityAdapter;
    private ViewPager imagePager;

    /**
     * The two header page indicators, taken from the first two children of dotLayout; node02 marks
     * the shown page and node01 the other.
     */
    private ImageView[] dots;

    private List<View> imageViews;
    TextView peopleFocusView;
    String androidLogo;

    private PullToRefreshView pullRefresh;


    /**
     * 当前分页指示序号
     */
    private int currentPage = 0;
    /**
     * 当前选中的TAB
     */
    private int selectedTab = 0;

    /**
     * brandId comes from the "brandid" extra and goes into every request; itemId comes from the
     * "id" extra and is sent only with the goods request.
     */
    private String brandId;
    private String itemId;

    SharedPreferences prefs;


    RelativeLayout loadingLayout;
    private RelativeLayout contentLayout;
    private LinearLayout topLayout;
    FrameLayout topFrame;

    private ImageView loadImage;
    Button onlineStoreButton;


    RelativeLayout logoLayout;
    ImageView logoImage;

    /**
     * cursorWidth is the pixel width of the lead drawable; cursorOffset is the left inset that
     * centres the cursor within one third of the screen.
     */
    private int cursorWidth, cursorOffset = 0;
    /**
     * 分类Tab的索引
     */
    private int tabIndex = 0;
    /**
     * Holds the dot images that initTopPager reads by child index.
     */
    private LinearLayout dotLayout;
    /**
     * 打折/推荐商品的页数
     */
    private int goodsPage = 1;
    /**
     * Set from the brand info reply; an empty value disables the online store button in the shop
     * list footer.
     */
    String webShopUrl = "";
    /**
     * 品牌全名
     */
    String brandFullName = "";
    /**
     * 1 means the user follows the brand. The brand info reply and followBrand write it, and
     * HeaderPagerAdapter reads it to label the follow button.
     */
    int followState = 0;
    /**
     * The same list object is handed to GoodsGridAdapter, so loadGoods edits it in place and then
     * calls notifyDataSetChanged.
     */
    ArrayList<BrandGoodsListBean.data> goodsList = new ArrayList<BrandGoodsListBean.data>();

    private RelativeLayout backButton;
    /**
     * The "type" extra, -1 when absent; only values above zero move the starting tab.
     */
    private int typeArg;


    ImageView pageBg;
    /**
     * Raw brand colour text from the brand info reply, with or without a leading '#'.
     */
    String brandColor = "";
    /**
     * Both are filled in onCreate and feed the cell sizes and the width and height values written
     * into image URLs.
     */
    float density = 0;
    float screenWidth = 0;

    /**
     * Pixel size of one goods grid cell; see the worked numbers in onCreate.
     */
    int goodsItemWidth = 0;
    int goodsItemHeight = 0;

    /**
     * Pixel size of one square picture cell in an activity row.
     */
    int gridItemWidth = 0;
    int gridItemHeight = 0;

    /**
     * Kept after the reply so followBrand can recompute the follower count from the loaded value.
     */
    BrandInfoModel brandInfo;
    TextView addFocusView;
    /**
     * The follow state as first loaded. followBrand never changes it, so its count arithmetic is
     * always relative to the loaded count and loaded state.
     */
    boolean following = false;

    AppPreferences cityHelper;
    /**
     * goodsImageLoader draws the goods grid; imageLoader draws the logo, the background and the
     * activity pictures. Both are released in onDestroy.
     */
    ImageLoader2 goodsImageLoader;
    ImageLoader3 imageLoader;

    YiMShowApplication app;
    /**
     * The shops reply; the shop row tap and the route button read shop data from it by index.
     */
    BrandShopsBean shopsBean;

    ArrayList<String> extraList = new ArrayList<String>();

    /**
     * One-element lists rebuilt on each shop tap and handed to ShopMapActivity, so the map shows
     * just that shop.
     */
    ArrayList<String> shopLats = new ArrayList<String>();
    ArrayList<String> shopLngs = new ArrayList<String>();
    ArrayList<String> shopNames = new ArrayList<String>();
    ArrayList<String> shopAddresses = new ArrayList<String>();

    ImageView mapImage;

    /**
     * Coordinates, names and addresses of every shop, replaced by showShopMap and sent by the map
     * header click.
     */
    ArrayList<String> markerLats = new ArrayList<String>();
    ArrayList<String> markerLngs = new ArrayList<String>();
    ArrayList<String> markerNames = new ArrayList<String>();
    ArrayList<String> markerAddresses = new ArrayList<String>();

    /**
     * cityName is the current city from AppPreferences; savedCity is the city chosen in settings.
     * lat and lng hold the coordinates, as text, sent with the shops request and used as the
     * static map centre.
     */
    String cityName = "";
    String savedCity = "";
    String lat = "", lng = "";
    boolean cityChanged = false;
    String brandName = "";

    /**
     * Builds the whole screen, then starts the network loads. Views are wired before requests go
     * out, because the reply callbacks write into those views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        cityHelper = new AppPreferences(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        app = (YiMShowApplication) getApplication();
        // Registers in the application's activity stack; onDestroy removes it again.
        app.activityStack.add(this);
        goodsImageLoader = new ImageLoader2(this);
        imageLoader = new ImageLoader3(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.brand_loading_bg);
        loadImage = (ImageView) findViewById(R.id.load_iv);
        loadImage.setBackgroundResource(R.anim.load_anim);
        // Starting the frame animation is posted so it runs once the view is attached to a window
        // rather than during onCreate.
        loadImage.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable) loadImage.getBackground()).start();
            }
        });
        density = AppUtils.getDensity(BrandActivity.this);
        screenWidth = AppUtils.getScreenWidth(BrandActivity.this);

        // Two goods columns share the screen less 30dp of margins, with height at a 291:219 ratio.
        // Example: 1080px wide at density 3 gives (1080 - 90) / 2 = 495, and 495 * 291 / 219 =
        // 657.7, rounded to 658.
        goodsItemWidth = Math.round((screenWidth - (15.00f + 15.00f) * density)
                / 2);
        goodsItemHeight = Math.round(goodsItemWidth * 291 / 219.00f);

        // Three square picture columns share the screen less 40dp. Example: (1080 - 120) / 3 = 320
        // pixels per side.
        gridItemWidth = Math
                .round((screenWidth - (20.00f + 20.00f) * density) / 3);
        gridItemHeight = gridItemWidth;

        cityName = cityHelper.getMyCityName();
        savedCity = prefs.getString("city_after_change", "");
        // A changed city counts only when both names are known and differ. Then the saved
        // coordinates of the chosen city are used; otherwise the device's current latitude and
        // longitude are turned into text.
        cityChanged = (!cityName.equals("")
                && !savedCity.equals("") && !cityName.equals(savedCity));
        if (cityChanged) {
            lat = prefs.getString("city_lat_after_change", "");
            lng = prefs.getString("city_lng_after_change", "");
        } else {
            lat = new StringBuilder().append(
                    YiMShowApplication.getLatitude()).toString();
            lng = new StringBuilder().append(
                    YiMShowApplication.getLongitude()).toString();
        }

        Intent intent = this.getIntent();
        // A type of 1, 2 or 3 opens tab 0, 1 or 2. A missing or non-positive type keeps tab 0.
        if (intent.getExtras() != null) {
            brandId = intent.getStringExtra("brandid");
            itemId = intent.getStringExtra("id");
            brandName = intent.getStringExtra("name");
            typeArg = intent.getIntExtra("type", -1);

            if (typeArg > 0) {
                currentPage = typeArg - 1;
            }
        }
        // Seeds selectedTab so dispatchTouchEvent checks the right list before any page change has
        // happened.
        selectedTab = currentPage;
        pageBg = (ImageView) findViewById(R.id.pagebg);
        // Everything up to the requests runs in one try. An exception prints its trace and skips
        // the remaining setup, and the back button listener after the block is still attached.
        try {

            cursor = (ImageView) findViewById(R.id.cursor);

            cursorWidth = BitmapFactory
                    .decodeResource(getResources(), R.drawable.lead).getWidth();

            // Example: a 1080-pixel screen with a 120-pixel cursor gives (360 - 120) / 2 = 120,
            // centring the cursor under the first tab.
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            // 设置滚动动画偏移量
            cursorOffset = (dm.widthPixels / 3 - cursorWidth) / 2;

            // imgageview设置平移，使下划线平移到初始位置（平移一个offset）
            Matrix matrix = new Matrix();
            matrix.postTranslate(cursorOffset, 0);
            // 将动画效果应用到imageview上
            cursor.setImageMatrix(matrix);

            mainPager = (ViewPager) findViewById(R.id.vPager);
            LayoutInflater inflater = getLayoutInflater();
            View view1 = inflater.inflate(R.layout.layout1, null);
            View view2 = inflater.inflate(R.layout.layout2, null);
            View view3 = inflater.inflate(R.layout.layout3, null);
            tabViews.add(view1);
            tabViews.add(view2);
            tabViews.add(view3);
            tabAdapter = new TabPagerAdapter();
            mainPager.setAdapter(tabAdapter);
            // TabPageChangeListener computes its step sizes from cursorOffset and cursorWidth in
            // its field initialisers, so it has to be built after both are set above.
            mainPager.setOnPageChangeListener(new TabPageChangeListener());


            goodsGrid = (GridView) view1.findViewById(R.id.display);
            // The pull-to-refresh container wraps the goods grid; its footer pull loads the next
            // goods page and its header pull only stops the refresh.
            pullRefresh = (PullToRefreshView) view1.findViewById(R.id.brand_pulltorefresh);
            pullRefresh.setOnHeaderRefreshListener(BrandActivity.this);
            pullRefresh.setOnFooterRefreshListener(BrandActivity.this);
            activityList = (RefreshListView) view2.findViewById(R.id.activity);
            activityList.setRefreshListener(this);
            activityList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // The list's load-more is allowed only while its last item is in view, meaning
                    // first visible plus visible count reaches the total.
                    if (((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                        activityList.setLoadEnabled(true);
                    } else {
                        activityList.setLoadEnabled(false);
                    }
                }

            });

            activityTitle = (TextView) view2.findViewById(R.id.activity_title);
            noActivityView = (LinearLayout) view2.findViewById(R.id.haveNoActivity);
            // The adapter wraps activityItems, the same list that loadActivities clears and fills.
            activityAdapter = new ActivityListAdapter(activityItems);
            activityList.setAdapter(activityAdapter);


            branchList = (ListView) view3.findViewById(R.id.branch);


            // The map header and the online-store footer are added before the shops adapter is set
            // in the reply, the order older ListView versions require. The header takes list
            // position 0.
            View shopMap = LayoutInflater.from(getApplicationContext()).inflate(R.layout.brand_map_head, null, false);
            mapImage = (ImageView) shopMap.findViewById(R.id.brand_mapimview);
            branchList.addHeaderView(shopMap);


            View onlineView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.goto_onlinestore, null, false);
            onlineStoreButton = (Button) onlineView
                    .findViewById(R.id.btn_onlinestore);
            // Records analytics with the brand's full name and an event log entry, then opens
            // TaoBaoStoreActivity with the web shop address from the brand info reply.
            onlineStoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("name", brandFullName);
                    com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "brand_netshop", map);
                    new EventLogTask("2", "brand_detail", "into_online_store", System.currentTimeMillis() + "", "").start();
                    Intent intent = new Intent(BrandActivity.this, TaoBaoStoreActivity.class);
                    intent.putExtra("good_uri", webShopUrl);
                    startActivity(intent);
                }
            });

            branchList.addFooterView(onlineView);


            goodsAdapter = new GoodsGridAdapter(goodsList);
            goodsGrid.setAdapter(goodsAdapter);
            goodsGrid
                    .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                                View view, final int position, long id) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "brandid" + "/"
                                    + goodsList.get(position).getId());
                            map.put("id", goodsList.get(position).getId());
                            com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "intoGoods");
                            new EventLogTask("2", "brand_detail", "click_goods", System.currentTimeMillis() + "", goodsList.get(position).getId()).start();

                            try {
                                // Opens BrandShopActivity for the tapped goods id; the extra flag
                                // tells that screen it was opened from here.
                                String gid = goodsList.get(position).getId();

                                Intent intent = new Intent(
                                        BrandActivity.this,
                                        BrandShopActivity.class);
                                intent.putExtra("brandgoodid", gid);
                                intent.putExtra("from_brandactivity", true);

                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
            activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                }
            });


            branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Position 0 is the map header, so shop i sits at list position i + 1 and is
                    // read back with position - 1.
                    if (position > 0) {
                        try {
                            // The shared single-shop lists are cleared first so each tap sends
                            // only the tapped shop.
                            shopLats.clear();
                            shopLngs.clear();
                            shopNames.clear();
                            shopAddresses.clear();

                            shopLats.add("" + shopsBean.getData().get(position - 1).getLat());
                            shopLngs.add("" + shopsBean.getData().get(position - 1).getLng());
                            shopNames.add(shopsBean.getData().get(position - 1).getName());
                            shopAddresses
                                    .add("" + shopsBean.getData().get(position - 1).getStreet() + shopsBean.getData().get(position - 1).getStreetnumber());

                            Intent intent = new Intent(BrandActivity.this, ShopMapActivity.class);
                            intent.putStringArrayListExtra("latlist", shopLats);
                            intent.putStringArrayListExtra("lonlist", shopLngs);
                            intent.putStringArrayListExtra("namelist", shopNames);
                            intent.putStringArrayListExtra("addlist", shopAddresses);
                            startActivity(intent);

                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("type", "address");
                            map.put("shopsname", shopsBean.getData().get(position - 1).getName());
                            com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "shopaddsearch", map);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            // Opens the map with every shop. The lists are filled by showShopMap; until the shops
            // reply arrives, or for a brand without shops, they are empty and nothing opens.
            mapImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {    //跳转到地图详情
                    if (markerLats.isEmpty()) {
                        return;
                    }
                    try {
                        Intent intent = new Intent(BrandActivity.this, ShopMapActivity.class);
                        intent.putStringArrayListExtra("latlist", markerLats);
                        intent.putStringArrayListExtra("lonlist", markerLngs);
                        intent.putStringArrayListExtra("namelist", markerNames);
                        intent.putStringArrayListExtra("addlist", markerAddresses);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            // The content area starts half a screen width down, the same height given to the top
            // frame below, so it sits right under the header. onAnimationStart sets the same
            // margin again when the header returns.
            contentLayout = (RelativeLayout) findViewById(R.id.relative_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            params.setMargins(0, (int) screenWidth / 2, 0, 0);
            contentLayout.setLayoutParams(params);

            int width = (int) AppUtils.getScreenWidth(BrandActivity.this);

            topLayout = (LinearLayout) findViewById(R.id.top_layout);

            topFrame = (FrameLayout) findViewById(R.id.top_fl);
            topFrame.getLayoutParams().height = width / 2;

            // The tab labels have to be found before the pager is moved, because onPageSelected
            // colours them.
            tab1Text = (TextView) findViewById(R.id.text1);
            tab2Text = (TextView) findViewById(R.id.text2);
            tab3Text = (TextView) findViewById(R.id.text3);

            // For tab 1 or 2 this page change reaches TabPageChangeListener.onPageSelected, which
            // slides the cursor and colours the labels; tab 0 is already the current page.
            switch (currentPage) {
                case 0:
                    mainPager.setCurrentItem(0);
                    break;
                case 1:
                    mainPager.setCurrentItem(1);
                    break;
                case 2:
                    mainPager.setCurrentItem(2);
                    break;
                default:
                    break;
            }

            tab1Text.setOnClickListener(new TabClickListener(0));
            tab2Text.setOnClickListener(new TabClickListener(1));
            tab3Text.setOnClickListener(new TabClickListener(2));

            backButton = (RelativeLayout) super.findViewById(R.id.head_left);

            // initTopPager finds logoImage, logoLayout, brandDescView, addFocusView and
            // peopleFocusView, and the brand info reply below writes to all of them, so it must
            // run before the request is sent.
            initTopPager();

            RequestParams params_result = BrandRequests.brandInfo(brandId,
                    "json");
            ResultCallback result = new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    loadingLayout.setVisibility(View.GONE);
                    try {
                        brandInfo = (BrandInfoModel) object;
                        if (brandInfo != null) {

                            // The full name is the brand name, a space, then its second name; it
                            // labels the online store button and goes with the analytics event.
                            brandFullName = brandInfo.getBrandInfo().getData().getName().toString() + " " + brandInfo.getBrandInfo().getData().getCname().toString();

                            webShopUrl = brandInfo.getBrandInfo().getData().getWebshop();
                            // The follow flag arrives as text; a non-numeric value throws, and the
                            // outer catch skips the rest of this reply's handling.
                            followState = Integer.parseInt(brandInfo.getBrandInfo().getData().getMyfollow());
                            if (webShopUrl.length() == 0) {
                                onlineStoreButton.setEnabled(false);
                            }
                            onlineStoreButton.setText(new StringBuilder().append(brandFullName.trim()).append("官方网店").toString());
                            brandColor = brandInfo.getBrandInfo().getData().getColor();
                            androidLogo = brandInfo.getBrandInfo().getData().getAndroidlogo();
                            if (!"".equals(androidLogo)) {
                                // The logo is requested at 93.3 by 46.7 dp in pixels. Example:
                                // density 3 gives 280 by 140.
                                int width = Math.round(93.3f * density);
                                int height = Math.round(46.7f * density);
                                String bLogo = UrlConfig.thumbPicUrl + androidLogo + "&w=" + width + "&h=" + height + "&c=1";
                                if (logoImage != null) {
                                    imageLoader.display(bLogo, logoImage, 0);
                                }
                            }
                            if (followState == 1) {
                                following = true;
                            } else {
                                following = false;
                            }
                            // The header's follow button shows the loaded follow state.
                            addFocusView.setText(following ? R.string.delfocus : R.string.addfocus);
                            // Colour text gets a '#' when it lacks one, and anything under six
                            // characters falls back to white. Example: "ff0000" becomes "#ff0000",
                            // while "fff" becomes "#fff" (4 characters) and is replaced by
                            // "#FFFFFF". Text that Color.parseColor rejects throws into the outer
                            // catch.
                            if (!"".equals(brandColor)) {
                                String bColor = "";
                                if (brandColor.contains("#")) {
                                    bColor = brandColor;
                                } else {
                                    bColor = "#" + brandColor;
                                }
                                if (bColor.length() < 6) {
                                    bColor = "#FFFFFF";
                                }
                                if (logoLayout != null) {
                                    logoLayout.setBackgroundColor(Color
                                            .parseColor(bColor));
                                }
                                if (addFocusView != null) {
                                    addFocusView.setBackgroundColor(Color
                                            .parseColor(bColor));
                                }
                            }
                            try {
                                // screenWidth is a float, so the size values appear as decimals,
                                // such as w=1080.0 and h=540.0. The inner catch lets a failure
                                // here still reach the follower count line.
                                String bgPic = UrlConfig.thumbPicUrl
                                        + brandInfo.getBrandInfo().getData()
                                        .getShows() + "&w=" + screenWidth + "&h="
                                        + (screenWidth / 2) + "&c=1";
                                imageLoader.display(bgPic, pageBg, 0);

                                brandDescView.setText(brandInfo.getBrandInfo()
                                        .getData().getProfile());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            peopleFocusView.setText(brandInfo.getBrandInfo().getData().getFollow());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                    // Failure and error only remove the loading overlay, leaving the header with
                    // its layout defaults.
                    loadingLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(int retCode, String msg) {
                    loadingLayout.setVisibility(View.GONE);
                }


            };
            (new ApiRequestTask(null,
                    params_result, result, BrandInfoModel.class)).load();
            // Requests goods page 1; goodsPage also starts at 1, so this reply replaces the list
            // and moves the counter to 2.
            loadGoods("1");

            RequestParams params_result_shops = BrandRequests.brandShops(brandId, lat, lng, "json");
            ResultCallback result_shops = new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    try {
                        BrandInfoShopsModel model = (BrandInfoShopsModel) object;
                        shopsBean = model.getBrandShops();
                        if (shopsBean != null) {
                            // The shops list adapter is created only once the reply is in;
                            // shopCount keeps the number of shops.
                            shopCount = shopsBean.getData().size();
                            ShopListAdapter adapter = new ShopListAdapter(
                                    model.getBrandShops());

                            branchList.setAdapter(adapter);
                            // Called after the adapter is set; it rebuilds the marker lists that
                            // the map header click reads.
                            showShopMap(model.getBrandShops());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onError(int retCode, String msg) {
                }
            };
            (new ApiRequestTask(null, params_result_shops, result_shops, BrandInfoShopsModel.class)).load();

            // activityPage is still 1 here, so this loads the first activities page.
            loadActivities(activityPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Finishes the screen.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BrandActivity.this.finish();
            }
        });
    }

    /**
     * Builds the two-page header pager: page 0 holds the logo, follow button and follower count,
     * page 1 the description over a transparent background. A cover image darkens as the user
     * swipes between them.
     */
    private void initTopPager() {
        imagePager = (ViewPager) super.findViewById(R.id.imagePager);
        dotLayout = (LinearLayout) findViewById(R.id.llayout);
        // The indicator layout has to hold at least two image children; the first page starts
        // marked.
        dots = new ImageView[2];
        for (int i = 0; i < 2; i++) {
            dots[i] = (ImageView) dotLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setTag(i);
        }
        dots[0].setImageResource(R.drawable.node02);


        imageViews = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();
        View view1 = inflater.inflate(R.layout.shop_top_image01, null);
        logoLayout = (RelativeLayout) view1.findViewById(R.id.logolayout);
        logoImage = (ImageView) view1.findViewById(R.id.logo);
        View view2 = inflater.inflate(R.layout.shop_top_image02, null);
        try {
            // Makes page 2's background fully transparent; a page without a background throws and
            // the catch moves on.
            view2.getBackground().setAlpha(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        brandDescView = (TextView) view2.findViewById(R.id.brand_dis);
        imageCover = (ImageView) findViewById(R.id.imagePager_cover);
        imageCover.setVisibility(View.VISIBLE);
        // The cover starts invisible through zero alpha even though the view itself is visible.
        imageCover.setAlpha(0);
        imageViews.add(view1);
        imageViews.add(view2);
        HeaderPagerAdapter imageAdapter = new HeaderPagerAdapter(imageViews);

        imagePager.setAdapter(imageAdapter);

        imagePager.setCurrentItem(0);

        // Found here, before the brand info reply arrives, so the reply can label and colour the
        // follow button and set the count.
        addFocusView = (TextView) view1.findViewById(R.id.addfocus);
        // The header's follower count, which the brand info reply fills.
        peopleFocusView = (TextView) view1.findViewById(R.id.peoplefocus);

        // 当ViewPager中的页面改变时调用
        imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 遮罩当前的透明度
             */
            int coverAlpha = 0;
            /**
             * 记录介绍页是否被选中，选中时滚动停止后不清除遮罩
             */
            boolean introSelected = false;

            /**
             * 页面滑动时重复调用
             */
            @Override
            public void onPageScrolled(int position, final float positionOffset, int positionOffsetPixels) {
                // While a swipe is in progress the cover alpha tracks the offset, 180 at most; an
                // offset of 0.5 gives 90. Once settled it clears, unless the description page is
                // the one selected.
                if (positionOffset != 0) {
                    coverAlpha = Math.round(180 * positionOffset);
                    imageCover.setAlpha(coverAlpha);
                } else {

                    if (!introSelected) {
                        imageCover.setAlpha(0);
                    }
                }
            }

            /**
             * 页面被选中时调用
             */
            @Override
            public void onPageSelected(int position) {
                try {
                    // Resets both dots and then marks the selected one.
                    for (int i = 0; i < 2; i++) {

                        dots[i].setImageResource(R.drawable.node01);
                    }
                    dots[position].setImageResource(R.drawable.node02);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Selecting the description page logs an event and keeps the cover after the swipe
                // settles.
                if (position == 1) {
                    new EventLogTask("2", "brand_detail", "scroll_brand_introduce", System.currentTimeMillis() + "", "").start();
                    introSelected = true;
                } else {
                    introSelected = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });


        // An application type of "0" shows the login dialog instead of sending the follow request.
        addFocusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "brandactivityadd");
                if (YiMShowApplication.getType()
                        .equals("0")) {
                    try {
                        LoginDialog loginDialog = new LoginDialog(BrandActivity.this);
                        loginDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    followBrand();
                }
            }
        });

    }


    /**
     * Sends the follow request, which the server treats as a toggle. A reply of 1 means now
     * following and 2 means not following; any other value leaves the label, count and followState
     * as they were, though observers are still notified.
     */
    protected final void followBrand() {
        RequestParams params = BrandRequests.brandFollow(brandId,
                "json");
        ResultCallback result = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {

                try {
                    BrandFollowModel model = (BrandFollowModel) object;

                    switch (Integer.parseInt(model.getBrandFollow().getData())) {
                        case 1:
                            // 已关注
                            focusButton
                                    .setText(R.string.delfocus);
                            new EventLogTask("2", "brand_detail", "add_focus", System.currentTimeMillis() + "", "").start();
                            if (brandInfo != null) {
                                try {
                                    int followCount = Integer.parseInt(brandInfo.getBrandInfo().getData().getFollow());
                                    // Example: a loaded count of 10 with following false shows 11
                                    // after following, while a brand already followed at load
                                    // keeps showing 10.
                                    if (following) {
                                        peopleFocusView.setText("" + followCount);
                                    } else {
                                        peopleFocusView.setText("" + (followCount + 1));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            followState = 1;
                            break;
                        case 2:
                            // 未关注
                            focusButton
                                    .setText(R.string.addfocus);
                            new EventLogTask("2", "brand_detail", "cancle_focus", System.currentTimeMillis() + "", "").start();
                            if (brandInfo != null) {
                                try {
                                    int followCount = Integer.parseInt(brandInfo.getBrandInfo().getData().getFollow());
                                    // Example: a loaded count of 10 followed at load shows 9 after
                                    // unfollowing. A loaded count of 0 or below shows "0", and a
                                    // brand not followed at load keeps its loaded count.
                                    if (followCount <= 0) {
                                        peopleFocusView.setText("0");
                                    } else if (following) {
                                        peopleFocusView.setText("" + (followCount - 1));
                                    } else {
                                        peopleFocusView.setText("" + followCount);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            followState = 0;
                            break;
                        default:
                            break;
                    }
                    // Observers registered with ObserverRegistry are told the follow state may
                    // have changed.
                    ObserverRegistry.getInstance().notifyObservers();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Every success path, including one that threw, ends by removing the loading
                // overlay.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure() {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onError(int retCode, String msg) {
                loadingLayout.setVisibility(View.GONE);

            }

        };

        (new ApiRequestTask(null, params, result, BrandFollowModel.class))
                .load();
    }


    /**
     * Loads one page of goods; page is the page number as text. The reply completes the footer
     * (load more) refresh on every path.
     */
    private void loadGoods(final String page) {

        // The reply stops the footer refresh first, whatever the result.
        ResultCallback goodsListResult = new ResultCallback() {

            @Override
            public void onSuccess(Object resultData) {
                pullRefresh.stopFooterRefresh();
                try {
                    BrandInfoGoodListModel model = (BrandInfoGoodListModel) resultData;
                    if (model.getGoodsShow() != null) {
                        if (model.getGoodsShow().getData().size() > 0) {
                            // The check uses the goodsPage counter, not the page argument. The
                            // first non-empty reply replaces the list and later ones append. An
                            // empty reply leaves the counter unchanged, so the next footer pull
                            // asks for the same page again.
                            if (goodsPage == 1) {
                                goodsList.clear();
                            }
                            goodsList.addAll(model.getGoodsShow().getData());
                            // Re-sorts the whole list, including goods already shown, before the
                            // grid redraws.
                            sortGoods();
                            goodsAdapter.notifyDataSetChanged();
                            goodsPage++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                pullRefresh.stopFooterRefresh();
            }

            @Override
            public void onError(int errorcode, String msg) {
                pullRefresh.stopFooterRefresh();
                // Error code -1 is the only one shown to the user, as a "no more data" toast.
                // Every outcome ends the footer refresh.
                if (errorcode == -1) {
                    ToastUtils.showToast(BrandActivity.this,
                            "没有更多数据了");
                }
            }
        };
        RequestParams paramsResult = BrandRequests.goodsShow(brandId, itemId,
                page, "json");

        (new ApiRequestTask(null, paramsResult, goodsListResult,
                BrandInfoGoodListModel.class)).load();
    }

    /**
     * 把有类型的商品排到没有类型的商品前面
     */
    public final void sortGoods() {
        // Each goods item with an empty type swaps with the first later item that has a type.
        // Example types ["", "", "1", "2"] become ["1", "", "", "2"], then ["1", "2", "", ""].
        // Typed items stay in their order, but untyped ones can come out in a different order:
        // untyped A, untyped B, typed C becomes C, B, A.
        for (int i = 0; i < goodsList.size(); i++) {
            if (goodsList.get(i).getType().equals("")) {
                for (int j = (i + 1); j < goodsList.size(); j++) {
                    if (!goodsList.get(j).getType().equals("")) {
                        BrandGoodsListBean.data temp = goodsList.get(i);
                        goodsList.set(i, goodsList.get(j));
                        goodsList.set(j, temp);
                        break;
                    }
                }
            }
        }
    }


    /**
     * 分店数量
     */
    int shopCount = 0;


    /**
     * 优惠打折商品列表适配器
     *
     * @ClassName: GoodsGridAdapter
     */
    public final class GoodsGridAdapter extends BaseAdapter {
        /**
         * The same list as goodsList, not a copy, so the activity's edits show up after
         * notifyDataSetChanged.
         */
        private ArrayList<BrandGoodsListBean.data> goods;

        public GoodsGridAdapter(ArrayList<BrandGoodsListBean.data> _goods) {
            this.goods = _goods;
        }

        @Override
        public int getCount() {

            return goods != null ? goods.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return goods.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A fresh holder is built on every call but used only when a new cell is inflated; a
            // recycled cell swaps in its tagged holder.
            GoodsViewHolder goodsViewHolder = new GoodsViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getApplicationContext()).inflate(
                                R.layout.display_item, null);

                goodsViewHolder.goodsImage = (ImageView) convertView
                        .findViewById(R.id.brand_d_itemshow);
                goodsViewHolder.cornerTag = (TextView) convertView.findViewById(R.id.corner_tag);
                goodsViewHolder.triangle = (ImageView) convertView.findViewById(R.id.trangle);
                goodsViewHolder.topSpace = (TextView) convertView
                        .findViewById(R.id.top_space);
                goodsViewHolder.priceLayout = (LinearLayout) convertView
                        .findViewById(R.id.price_layout);
                goodsViewHolder.priceText = (TextView) convertView
                        .findViewById(R.id.price_text);

                goodsViewHolder.shopNameText = (TextView) convertView
                        .findViewById(R.id.shop_name);

                goodsViewHolder.imageLayout = (RelativeLayout) convertView
                        .findViewById(R.id.image_layout);
                goodsViewHolder.marginSpace = (TextView) convertView
                        .findViewById(R.id.margin_space);


                // Sizes are set once per inflated cell. The image area takes the computed goods
                // cell size.
                ViewGroup.LayoutParams goodsParams = goodsViewHolder.imageLayout
                        .getLayoutParams();
                goodsParams.width = goodsItemWidth;
                goodsParams.height = goodsItemHeight;

                ViewGroup.LayoutParams trangleParams = goodsViewHolder.triangle
                        .getLayoutParams();
                // The triangle scales with screen width. Example: 1080px gives 4 * 1080 / 480 = 9
                // wide and 9 * 7 / 4 = 15.75, rounded to 16, high.
                trangleParams.width = Math
                        .round(4 * screenWidth / 480);
                trangleParams.height = Math.round(trangleParams.width * 7 / 4.00f);

                // The spacer makes up the gap between 8dp and the triangle width, never going
                // below 0. Example: 8 * 3 - 9 = 15 pixels.
                int differWidth = Math.round(8 * density - 4 * screenWidth / 480);
                if (differWidth < 0) {
                    differWidth = 0;
                }

                ViewGroup.LayoutParams spaceParams = goodsViewHolder.marginSpace.getLayoutParams();
                spaceParams.width = differWidth;


                ViewGroup.LayoutParams cornerTagParams = goodsViewHolder.cornerTag.getLayoutParams();
                // Square corner tag scaled from a 480-pixel design: 46 * 1080 / 480 = 103.5,
                // rounded to 104.
                cornerTagParams.width = Math
                        .round(46 * screenWidth / 480);
                cornerTagParams.height = cornerTagParams.width;


                convertView.setTag(goodsViewHolder);
            } else {
                goodsViewHolder = (GoodsViewHolder) convertView.getTag();
            }

            // Clears the old image first so a recycled cell does not show the previous goods while
            // the new one loads.
            goodsViewHolder.goodsImage.setImageDrawable(null);
            if (goods.size() > position) {
                // A price that formats to empty text hides the price row.
                String price = AppUtils
                        .formatDecimal(goods.get(position).getPrice());
                if (!"".equals(price)) {
                    goodsViewHolder.priceLayout.setVisibility(View.VISIBLE);
                    goodsViewHolder.priceText
                            .setText(getResources().getString(
                                    R.string.yuan_sign)
                                    + price);
                } else {
                    goodsViewHolder.priceLayout.setVisibility(View.GONE);
                }

                // Positions 0 and 1 form the first row of the two-column grid, and only that row
                // gets the top spacer.
                if (position == 0 || position == 1) {
                    goodsViewHolder.topSpace.setVisibility(View.VISIBLE);
                } else {
                    goodsViewHolder.topSpace.setVisibility(View.GONE);
                }

                try {
                    String goodsTypeText = goods.get(position).getType();
                    String goodsSource = goods.get(position).getSource();
                    // An empty type means no tag (-1) and an empty source counts as 1. Non-numeric
                    // text throws, and the catch skips the label and tag updates for this cell.
                    int goodsType = -1;
                    if (goodsTypeText.equals("")) {
                        goodsType = -1;
                    } else {
                        goodsType = Integer.parseInt(goods.get(position)
                                .getType());
                    }
                    int source = 1;
                    if (goodsSource.equals("")) {
                        source = 1;
                    } else {
                        source = Integer.parseInt(goods.get(position)
                                .getSource());
                    }
                    String shopType;
                    if (source == 1) {
                        shopType = "来自天猫旗舰店";
                    } else {
                        shopType = "实体店";
                    }
                    goodsViewHolder.shopNameText.setText(shopType);

                    // Type 1 gets the recommended tag, type 2 the discount tag. Any other type
                    // clears the tag and makes the triangle invisible, which keeps its space.
                    switch (goodsType) {
                        case 1:
                            goodsViewHolder.cornerTag.setBackgroundResource(R.drawable.goods_recommend);
                            goodsViewHolder.triangle.setBackgroundResource(R.drawable.good_recommend_trangle);
                            goodsViewHolder.triangle.setVisibility(View.VISIBLE);
                            goodsViewHolder.cornerTag.setText("精品\n推荐");
                            break;
                        case 2:
                            goodsViewHolder.cornerTag.setBackgroundResource(R.drawable.discount_goods);
                            goodsViewHolder.triangle.setBackgroundResource(R.drawable.discount_good_trangle);
                            goodsViewHolder.triangle.setVisibility(View.VISIBLE);
                            goodsViewHolder.cornerTag.setText("打折\n商品");
                            break;
                        default:
                            goodsViewHolder.cornerTag.setBackgroundDrawable(null);
                            goodsViewHolder.triangle.setBackgroundResource(R.drawable.discount_good_trangle);
                            goodsViewHolder.triangle.setVisibility(View.INVISIBLE);
                            goodsViewHolder.cornerTag.setText("");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The image is requested 8dp smaller than the cell. Example: 495 - 24 = 471 by 658
                // - 24 = 634 pixels.
                int goodsWidth = Math.round(goodsItemWidth - 8 * density);
                int goodsHeight = Math.round(goodsItemHeight - 8 * density);
                String imgUrl = UrlConfig.thumbPicUrl
                        + goods.get(position).getSha() + "&w=" + goodsWidth
                        + "&h=" + goodsHeight + "&c=1";

                goodsImageLoader.displayImage(imgUrl, goodsViewHolder.goodsImage);


            }
            return convertView;
        }

    }


    /**
     * Views of one goods cell, stored in the cell's tag.
     */
    final class GoodsViewHolder {
        private ImageView goodsImage;
        LinearLayout priceLayout;
        private TextView cornerTag;
        private TextView topSpace;

        TextView priceText;
        TextView shopNameText;
        private RelativeLayout imageLayout;
        private ImageView triangle;
        TextView marginSpace;
    }


    /**
     * 顶部图片广告页Adapter
     *
     * @ClassName: HeaderPagerAdapter
     */
    public final class HeaderPagerAdapter extends PagerAdapter {
        /**
         * The two header pages, in the order initTopPager adds them.
         */
        public List<View> pages;

        public HeaderPagerAdapter(List<View> pages) {
            super();
            this.pages = pages;
        }

        /**
         * Adds the page, then finds the follow button and follower count on page 0 again and
         * labels the button from followState. This way a page built after the follow state is
         * known shows the right label.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pages.get(arg1));
            focusButton = (TextView) pages.get(0).findViewById(R.id.addfocus);
            peopleFocusView = (TextView) pages.get(0).findViewById(R.id.peoplefocus);


            if (followState == 1) {
                focusButton.setText(R.string.delfocus);
            } else {
                focusButton
                        .setText(R.string.addfocus);
            }

            return pages.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the pages initTopPager builds.
            return 2;
        }
    }

    /* 页面切换监听，移动TAB指示器并设置textView的颜色 */
    public final class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * one is the distance between the starts of neighbouring tabs, a third of the screen: with
         * offset 120 and cursor 120 it is 360, and two is 720. Both are fixed when the listener is
         * built.
         */
        int one = cursorOffset * 2 + cursorWidth;
        int two = one * 2;

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * 页面被选中时调用
         */
        @Override
        public void onPageSelected(int position) {

            // selectedTab tells dispatchTouchEvent which list to check for the top edge.
            selectedTab = position;
            Animation animation = null;

            // Each case slides the cursor from where the previous tab left it to the new tab, and
            // darkens the selected label while resetting the other two.
            switch (position) {
                case 0:

                    if (lastTab == 1) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (lastTab == 2) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    }
                    tab1Text.setTextColor(getResources().getColor(R.color.dark_gray));
                    tab2Text.setTextColor(getResources().getColor(R.color.black));
                    tab3Text.setTextColor(getResources().getColor(R.color.black));

                    break;
                case 1:
                    if (lastTab == 0) {
                        animation = new TranslateAnimation(cursorOffset,
                                one + 1, 0, 0);
                    } else if (lastTab == 2) {
                        animation = new TranslateAnimation(two, one + 1, 0, 0);
                    }
                    new EventLogTask("1", "brand_detail", "scroll_activity_tab", System.currentTimeMillis() + "", "").start();
                    tab2Text.setTextColor(getResources().getColor(R.color.dark_gray));
                    tab1Text.setTextColor(getResources().getColor(R.color.black));
                    tab3Text.setTextColor(getResources().getColor(R.color.black));
                    com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "tabactivitys");
                    break;
                case 2:
                    if (lastTab == 0) {
                        animation = new TranslateAnimation(cursorOffset,
                                two + 2, 0, 0);
                    } else if (lastTab == 1) {
                        animation = new TranslateAnimation(one + 1, two + 2, 0,
                                0);
                    }
                    new EventLogTask("1", "brand_detail", " scroll_branch_tab", System.currentTimeMillis() + "", "").start();
                    tab3Text.setTextColor(getResources().getColor(R.color.dark_gray));
                    tab2Text.setTextColor(getResources().getColor(R.color.black));
                    tab1Text.setTextColor(getResources().getColor(R.color.black));
                    com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "tabshop");
                    break;
                default:
                    break;
            }
            // lastTab is updated after the switch, because the switch reads the previous tab.
            lastTab = position;
            // Fill-after keeps the cursor at the end position once the 300 ms slide finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursor.startAnimation(animation);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

    }

    /**
     * 一开始位置在0
     */
    private int lastTab = 0;

    /**
     * TAB点击监听
     *
     * @ClassName: TabClickListener
     */
    private final class TabClickListener implements View.OnClickListener {
        /**
         * The pager page this label selects.
         */
        private int tabIndex = 0;


        public TabClickListener(int i) {
            super();
            this.tabIndex = i;
        }

        @Override
        public void onClick(View v) {
            mainPager.setCurrentItem(tabIndex);
        }

    }


    /**
     * Serves the three tab pages from tabViews. POSITION_NONE marks every page as changed, so
     * notifyDataSetChanged rebuilds all of them.
     */
    public final class TabPagerAdapter extends PagerAdapter {

        public TabPagerAdapter() {
            super();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabViews.get(position));
        }

        @Override
        public int getCount() {
            return tabViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(tabViews.get(position));
            return tabViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Releases both image loaders' bitmaps, drops the references, asks for a garbage collection,
     * then leaves the application's activity stack.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            goodsImageLoader.recycleBitmaps();
            imageLoader.recycle();
            goodsImageLoader = null;
            imageLoader = null;
            System.gc();

        } catch (Exception e) {
            e.printStackTrace();
        }
        app.activityStack.remove(this);
    }

    /**
     * activityItems is shared with ActivityListAdapter. activityPage is the next activities page
     * to request and advances only on a non-empty reply.
     */
    private List<NewBrandActivtyBean.data> activityItems = new ArrayList<NewBrandActivtyBean.data>();
    private TextView activityTitle;
    private LinearLayout noActivityView;
    private int activityPage = 1;

    /**
     * 初始化本店活动列表
     */
    private void loadActivities(final int page) {

        ResultCallback feedsResult = new ResultCallback() {

            @Override
            public void onSuccess(Object resultData) {
                // Any page after the first was started from the load-more footer, so the reply
                // resets it.
                if (page > 1) {
                    activityList.resetFooter();
                }
                try {
                    BrandShopActivityListModel activityModel = (BrandShopActivityListModel) resultData;
                    if (activityModel != null) {
                        // A non-empty reply replaces the items on page 1 and appends them
                        // otherwise, then advances activityPage. An empty later page shows the "no
                        // more data" toast, while an empty first page leaves the list as it is.
                        if (activityModel.getActivityDetail().getData().size() > 0) {
                            if (page == 1) {
                                activityItems.clear();
                            }
                            activityItems.addAll(activityModel.getActivityDetail()
                                    .getData());
                            activityAdapter.notifyDataSetChanged();
                            activityPage++;
                        } else {
                            if (page > 1) {
                                Toast.makeText(BrandActivity.this,
                                        "没有更多数据了", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure() {
                // Failure or error shows the empty-state view. The next count query hides it again
                // if items exist. A failed later page also closes the load-more footer.
                if (page > 1) {
                    activityList.resetFooter();
                }
                noActivityView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(int errorcode, String msg) {
                if (page > 1) {
                    activityList.resetFooter();
                }
                noActivityView.setVisibility(View.VISIBLE);
            }
        };

        // Asks for one page of activities for this brand.
        RequestParams paramsResult = BrandRequests.activityDetail(page,
                "json", brandId);

        (new ApiRequestTask(null, paramsResult, feedsResult,
                BrandShopActivityListModel.class)).load();
    }

    /**
     * Shows activity rows from the list passed in, which is activityItems.
     */
    public final class ActivityListAdapter extends BaseAdapter {
        List<NewBrandActivtyBean.data> activities;

        public ActivityListAdapter(List<NewBrandActivtyBean.data> activities) {
            this.activities = activities;

        }

        /**
         * Counting has a side effect: no items shows the empty-state view, and any items hide it.
         */
        @Override
        public int getCount() {
            int size = 0;
            try {
                size = activityItems != null ? activities.size() : 0;
                if (size == 0) {
                    noActivityView.setVisibility(View.VISIBLE);
                } else {
                    noActivityView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The holder follows the same pattern as the goods grid: filled on inflate and read
            // back from the tag when a cell is reused.
            ActivityViewHolder holder = new ActivityViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getApplicationContext()).inflate(
                                R.layout.activity_item, null);
                holder.contentText = (TextView) convertView
                        .findViewById(R.id.content);
                holder.picGrid = (ActivityGridView) convertView
                        .findViewById(R.id.img_grid);
                holder.timeText = (TextView) convertView
                        .findViewById(R.id.time_start_end);
                holder.remainText = (TextView) convertView
                        .findViewById(R.id.time_remain_days);

                convertView.setTag(holder);
            } else {
                holder = (ActivityViewHolder) convertView.getTag();
            }
            if (activities.size() > position) {
                // The row text is the brand name from the intent, the shop, a full-width comma,
                // then the activity content.
                String content = brandName + activities.get(position).getShop() + "，" + activities.get(position).getContent();

                holder.contentText.setText(content);
                // A new picture adapter is made on each bind; the grid is disabled and not
                // clickable, so it does not handle taps on the pictures.
                PictureGridAdapter adapter = new PictureGridAdapter(
                        activities.get(position).getPicture());
                holder.picGrid.setAdapter(adapter);
                holder.picGrid.setClickable(false);
                holder.picGrid.setPressed(false);
                holder.picGrid.setEnabled(false);
                try {
                    // Start and end arrive in seconds and are multiplied by 1000 to milliseconds.
                    // Three labels are read as start, end and days left: a negative count shows
                    // the ended label, otherwise the remaining days, such as "剩余3天" for 3.
                    String[] dateLabels = AppUtils.getDateRangeLabels(
                            Long.parseLong(activities.get(position).getStartime()) * 1000,
                            Long.parseLong(activities.get(position).getEndtime()) * 1000);

                    if (dateLabels.length == 3) {
                        int daysLeft = Integer.parseInt(dateLabels[2]);
                        if (daysLeft < 0) {
                            holder.remainText.setText("已结束");
                        } else {
                            holder.remainText.setText("剩余" + dateLabels[2] + "天");
                        }
                        holder.timeText.setText(dateLabels[0] + "-" + dateLabels[1]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;

        }


    }

    /**
     * Views of one activity row, stored in the row's tag.
     */
    public static final class ActivityViewHolder {
        TextView contentText;
        TextView timeText;
        TextView remainText;
        ActivityGridView picGrid;

    }


    @Override
    protected void onStart() {
        // Logs an enter event on each start of the screen.
        new EventLogTask("1", "brand_detail", "enter", System.currentTimeMillis() + "", "").start();
        super.onStart();
    }

    /**
     * Fills the picture grid inside one activity row.
     */
    public final class PictureGridAdapter extends BaseAdapter {

        List<NewBrandActivtyBean.data.picture> pictures;

        public PictureGridAdapter(List<NewBrandActivtyBean.data.picture> pictures) {
            this.pictures = pictures;
        }

        @Override
        public int getCount() {
            return pictures != null ? pictures.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return pictures.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup arg2) {
            PictureViewHolder pictureHolder = new PictureViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(BrandActivity.this).inflate(
                        R.layout.activity_grid_item, null);
                pictureHolder.picLayout = (RelativeLayout) convertView
                        .findViewById(R.id.img_layout);
                pictureHolder.picView = (ImageView) convertView
                        .findViewById(R.id.grid_pic);

                // Every picture cell is made the square grid cell size computed in onCreate.
                ViewGroup.LayoutParams params = pictureHolder.picLayout.getLayoutParams();
                params.width = gridItemWidth;
                params.height = gridItemHeight;
                convertView.setTag(pictureHolder);
            } else {
                pictureHolder = (PictureViewHolder) convertView.getTag();
            }
            try {
                if (pictures.size() > position) {
                    // Requests the picture 8dp smaller than the cell, such as 320 - 24 = 296
                    // pixels; only a non-empty picture name is loaded.
                    int picWidth = Math.round(gridItemWidth - 8 * density);
                    int picHeight = Math.round(gridItemHeight - 8 * density);
                    String purl = UrlConfig.thumbPicUrl
                            + pictures.get(position).getPic() + "&w="
                            + picWidth + "&h=" + picHeight + "&c=1";
                    if (pictures.get(position).getPic() != null
                            && pictures.get(position).getPic().length() > 0) {
                        imageLoader.display(purl, pictureHolder.picView, -1);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        final class PictureViewHolder {
            ImageView picView;
            RelativeLayout picLayout;
        }
    }

    /**
     * Tracking state for one touch gesture; the two flags allow a single hide or show message per
     * gesture.
     */
    int touchDownY = 0;
    int touchY = 0;
    int touchDownX = 0;
    int deltaY = 0;
    int deltaX = 0;
    boolean hideTriggered = false;
    boolean showTriggered = false;

    /**
     * Hands the event to the normal dispatch first, then watches vertical drags to hide or show
     * the top header. The method returns false whatever super returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture clears both flags and records where it started.
                hideTriggered = false;
                showTriggered = false;
                touchDownY = (int) event.getRawY();
                touchDownX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = (int) event.getRawY();
                // deltaY measures only the step since the last move, because touchDownY is moved
                // forward below, while deltaX is the total horizontal drift since the finger went
                // down.
                deltaY = (touchY - touchDownY);
                deltaX = Math.abs((int) event.getRawX() - touchDownX);
                boolean reach = false;
                // reach is true only when the current tab's first visible child sits exactly at
                // the list's top edge; pulling down showed the header only then.
                switch (selectedTab) {
                    case 0:
                        if (goodsGrid != null) {
                            if (goodsGrid.getChildAt(0) != null) {
                                if (goodsGrid.getChildAt(0).getTop() == 0) {
                                    reach = true;
                                } else {
                                    if (goodsGrid.getChildAt(0).getTop() < 0) {
                                        reach = false;
                                    }
                                }
                            } else {
                                reach = false;
                            }
                        }
                        break;
                    case 1:
                        if (activityList != null) {
                            if (activityList.getChildAt(0) != null) {
                                if (activityList.getChildAt(0).getTop() == 0) {
                                    reach = true;
                                } else {
                                    reach = false;
                                }
                            } else {
                                reach = false;
                            }
                        }
                        break;
                    case 2:
                        if (branchList != null) {
                            if (branchList.getChildAt(0) != null) {
                                if (branchList.getChildAt(0).getTop() == 0) {
                                    reach = true;
                                } else {
                                    reach = false;
                                }
                            } else {
                                reach = false;
                            }
                        }
                        break;
                    default:
                        break;
                }


                // Example: down at y 500, then a move to y 493 with 3 px of sideways drift gives
                // deltaY -7 and deltaX 3, so a still-visible header gets one hide message. A drag
                // down of more than 5 px shows the header only when reach holds and the header is
                // already gone.
                if (deltaY < -5 && deltaX < 10) {

                    if (topLayout.getVisibility() == View.VISIBLE && !hideTriggered) {
                        hideTriggered = true;
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    if (deltaY > 5 && (deltaX < 10)) {
                        if (reach) {
                            if (topLayout.getVisibility() == View.GONE && !showTriggered) {
                                showTriggered = true;
                                handler.sendEmptyMessage(1);
                            }

                        }
                    }
                }
                // Moves the reference point forward so the next move's deltaY is measured from
                // here.
                touchDownY = touchY;
                break;
            default:
                break;

        }
        return false;

    }


    private ImageView imageCover;

    /**
     * The header is made visible for both animations. When hiding, the content margin drops to 0
     * so the content moves up. When showing, the header margin is reset and the content is pushed
     * back down half a screen width.
     */
    @Override
    public void onAnimationStart(Animation arg0) {
        topLayout.setVisibility(View.VISIBLE);

        if (headerHidden) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            contentLayout.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
            topParams.setMargins(0, 0, 0, 0);
            topLayout.setLayoutParams(topParams);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout
                    .getLayoutParams();
            params.setMargins(0, (int) screenWidth / 2, 0, 0);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * The header becomes GONE only when the hide animation ends, and the show check in
     * dispatchTouchEvent waits for that GONE state.
     */
    @Override
    public void onAnimationEnd(Animation arg0) {
        if (headerHidden) {
            topLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Receives the hide (0) and show (1) messages from dispatchTouchEvent.
     */
    private final ActivityHandler handler = new ActivityHandler(this);

    /**
     * 静态的Handler，通过弱引用持有外部Activity
     */
    static final class ActivityHandler extends
            Handler {
        /**
         * Holds the activity weakly so a queued message does not keep the activity alive.
         */
        private final WeakReference<BrandActivity> activityRef;


        public ActivityHandler(BrandActivity activity) {
            this.activityRef = new WeakReference<BrandActivity>(activity);


        }

        @Override
        public void handleMessage(Message msg) {
            BrandActivity activity = activityRef.get();
            super.handleMessage(msg);
            switch (msg.what) {

                case 0:
                    // 隐藏
                    activity.headerHidden = true;
                    Animation hideAnimation = AnimationUtils.loadAnimation(
                            activity, R.anim.push_top_out);

                    activity.topLayout
                            .startAnimation(hideAnimation);
                    hideAnimation.setAnimationListener(activity);
                    break;
                case 1:
                    activity.headerHidden = false;
                    Animation showAnimation = AnimationUtils.loadAnimation(
                            activity, R.anim.push_top_in);
                    activity.topLayout
                            .startAnimation(showAnimation);
                    showAnimation.setAnimationListener(activity);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * True while the header is hidden or animating out; written only by ActivityHandler.
     */
    private boolean headerHidden = false;

    /**
     * Builds one row per shop in the shops reply.
     */
    public final class ShopListAdapter extends BaseAdapter {
        private BrandShopsBean shops;

        public ShopListAdapter(BrandShopsBean shopsList) {
            this.shops = shopsList;
        }

        @Override
        public int getCount() {
            int count = 0;
            try {
                // A missing data list counts as no rows.
                count = shops.getData().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ShopViewHolder shopHolder = new ShopViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater
                        .from(getApplicationContext()).inflate(
                                R.layout.branch_item, null);
                shopHolder.shopNameText = (TextView) convertView
                        .findViewById(R.id.brand_item_shopname);
                shopHolder.distanceText = (TextView) convertView
                        .findViewById(R.id.brand_item_shopdistance);
                shopHolder.locationText = (TextView) convertView
                        .findViewById(R.id.brand_item_location);
                shopHolder.wayButton = (Button) convertView
                        .findViewById(R.id.brand_item_way);
                shopHolder.shopNumberText = (TextView) convertView
                        .findViewById(R.id.shop_number);
                shopHolder.dividerView = (ImageView) convertView.findViewById(R.id.top_divider);
                convertView.setTag(shopHolder);
            } else {
                shopHolder = (ShopViewHolder) convertView.getTag();
            }

            // Only the first shop row shows the top divider.
            if (position == 0) {
                shopHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                shopHolder.dividerView.setVisibility(View.GONE);
            }


            try {
                shopHolder.shopNameText
                        .setText(shops.getData().get(position).getFullname());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // distance is in metres as text. Under 1000 it shows whole metres, so 850.7 → "850M".
            // Otherwise it shows up to the first four characters of the kilometre value: 1234 →
            // "1.23KM", 12345 → "12.3KM", 1500 → "1.5KM". An unparsable value counts as 0 → "0M".
            String distanceStr = shops.getData().get(position).getDistance();
            if (distanceStr != null) {
                double distance = 0;
                try {
                    distance = Double.parseDouble(distanceStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (distance < 1000) {
                    shopHolder.distanceText.setText(new StringBuilder()
                            .append((int) distance).append("M").toString());
                } else {
                    double kilometres = distance / 1000;
                    try {
                        String km = new StringBuilder().append(kilometres).toString();
                        shopHolder.distanceText.setText(new StringBuilder()
                                .append(km.substring(0, Math.min(4, km.length())))
                                .append("KM").toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            // The route button opens ShopMapActivity for just this shop, using the position
            // captured when the row was bound.
            shopHolder.wayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        shopLats.clear();
                        shopLngs.clear();
                        shopNames.clear();
                        shopAddresses.clear();
                        shopLats.add("" + shopsBean.getData().get(position).getLat());
                        shopLngs.add("" + shopsBean.getData().get(position).getLng());
                        shopNames.add(shopsBean.getData().get(position).getName());
                        shopAddresses
                                .add("" + shopsBean.getData().get(position).getStreet() + shopsBean.getData().get(position).getStreetnumber());
                        Intent intent = new Intent(BrandActivity.this, ShopMapActivity.class);
                        intent.putStringArrayListExtra("latlist", shopLats);
                        intent.putStringArrayListExtra("lonlist", shopLngs);
                        intent.putStringArrayListExtra("namelist", shopNames);
                        intent.putStringArrayListExtra("addlist", shopAddresses);
                        startActivity(intent);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("type", "address");
                        map.put("shopsname", shopsBean.getData().get(position).getName());
                        com.umeng.analytics.MobclickAgent.onEvent(BrandActivity.this, "shopaddsearch", map);


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The address is the street followed directly by the street number.
            shopHolder.locationText.setText(shops.getData().get(position)
                    .getStreet()
                    + shops.getData().get(position).getStreetnumber());


            String phoneNumber = shops.getData().get(position).getContactphone();
            // A missing or empty phone shows the "none" text after the phone label.
            if (phoneNumber != null && !"".equals(phoneNumber)) {
                shopHolder.shopNumberText.setText("电话：" + phoneNumber);
            } else {
                shopHolder.shopNumberText.setText("电话：暂无");
            }
            return convertView;
        }

    }

    /**
     * Views of one shop row, stored in the row's tag.
     */
    public static final class ShopViewHolder {

        private TextView shopNameText;
        private TextView distanceText;
        private TextView locationText;
        private Button wayButton;
        private TextView shopNumberText;
        private ImageView dividerView;
    }

    @Override
    public final void onFooterRefresh() {
        // Asks for the page held in goodsPage, which is already 2 once the first page has loaded.
        loadGoods(new StringBuilder().append(goodsPage).toString());

    }


    @Override
    public final void onHeaderRefresh() {
        // The header pull reloads nothing; it only ends the refresh.
        pullRefresh.stopHeaderRefresh();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the session resume to the analytics agent, paired with the pause report in
        // onPause.
        com.umeng.analytics.MobclickAgent.onResume(BrandActivity.this);
    }

    @Override
    public void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(BrandActivity.this);
    }

    @Override
    public final void onRefresh() {
        // A refresh of the activities list asks for the next page, not page 1.
        loadActivities(activityPage);
    }

    /**
     * Builds a static map URL centred on the lng,lat in use. Its width is the screen width in dp
     * as a float, such as 1080 / 3 = 360.0, with a height of 140 and zoom 11.
     */
    protected final void showShopMap(BrandShopsBean shops) {

        String uri = UrlConfig.staticMapUrl + "center=" + lng + "," + lat + "&width=" + screenWidth / density
                + "&height=140&zoom=11";
        // New lists replace the old ones instead of clearing them, and the map header click reads
        // the fields when tapped, so it gets these lists.
        markerLats = new ArrayList<String>();
        markerLngs = new ArrayList<String>();
        markerNames = new ArrayList<String>();
        markerAddresses = new ArrayList<String>();

        String markers = "";
        String markerStyles = "";
        // Each shop adds "lng,lat|" to the markers and a style entry carrying its index, so both
        // strings end in '|'. The marker lists are filled in the same order.
        for (int i = 0; i < shops.getData().size(); i++) {
            markers += shops.getData().get(i).getLng() + "," + shops.getData().get(i).getLat() + "|";
            markerStyles += "x," + i + ",0xf12665|";
            markerLats.add(shops.getData().get(i).getLat());
            markerLngs.add(shops.getData().get(i).getLng());
            markerNames.add(shops.getData().get(i).getName());
            markerAddresses.add(shops.getData().get(i).getStreet() + shops.getData().get(i).getStreetnumber());

        }
        uri = uri + "&markers=" + markers + "&markerStyles=" + markerStyles;
        DrawableLoader loader = new DrawableLoader();
        // The loaded image is set as the map view's background, not its image content.
        loader.loadDrawable(uri, mapImage, new DrawableLoader.ImageLoadedListener() {
            @Override
            public void onImageLoaded(Drawable drawable, ImageView imageView) {
                imageView.setBackgroundDrawable(drawable);
            }
        });
    }
}
