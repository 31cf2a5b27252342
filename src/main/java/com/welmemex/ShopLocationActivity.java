/*
 * Shows every shop of one brand as a list topped by a static map image, both filled from a single
 * brand-shops request. onCreate wires the views, picks the coordinates to search from and starts
 * the request. Its success callback stores the model in shopsModel and hands it to BranchAdapter
 * for the rows and to showShopsOnMap for the header image. Tapping a row or its route button packs
 * that one shop into four parallel string lists and opens ShopMapActivity, while the loading
 * overlay shown in onCreate is hidden by each of the three request callbacks.
 */
package com.welmemex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmemex.app.AppPreferences;
import com.welmemex.loopj.http.api.ApiRequestTask;
import com.welmemex.loopj.http.api.BrandRequests;
import com.welmemex.loopj.http.api.ResultCallback;
import com.welmemex.loopj.http.api.UrlConfig;
import com.welmemex.loopj.http.dao.BrandInfoShopsModel;
import com.welmemex.util.AppUtils;
import com.welmemex.util.DrawableLoader;
import com.welmemex.util.ImageLoader2;

import java.text.DecimalFormat;
import java.util.ArrayList;

/***
 * 门店定位 (品牌详情——门店信息)
 */
public class ShopLocationActivity extends Activity {
    /**
     * Read from the "brandid" extra; stays null when the intent has no extras, and is passed to
     * the shop request as is.
     */
    private String brandId;
    
    private RelativeLayout mapButton;
    
    ListView branchList;
    BranchAdapter adapter;
    
    private ImageView mapImageView;
    
    /**
     * Set once in onCreate and read only by showShopsOnMap to size the map image in
     * density-independent units.
     */
    float density = 0;
    float screenWidth = 0;
    
    //加载动画效果
    AnimationDrawable loadingAnim;
    RelativeLayout loadingBg;
    
    String currentCity = "";
    String savedCity = "";
    /**
     * Coordinates kept as strings; they go into the shop request and become the centre of the
     * static map.
     */
    String lat = "";
    String lng = "";
  //判断城市是否修改了
    AppPreferences cityPrefs;
    /**
     * True only when both city names are non-empty and differ; it decides where lat and lng come
     * from.
     */
    boolean cityChanged = false;
  //当城市发生改变时，存储改变的城市信息
    private SharedPreferences prefs;
    
    /**
     * Single-shop lists filled by the row click and the route button; after either handler runs,
     * index 0 of all four lists describes the same shop, sent as parallel extras.
     */
    ArrayList<String> spareList = new ArrayList<String>();
    ArrayList<String> latList = new ArrayList<String>();
    ArrayList<String> lngList = new ArrayList<String>();
    ArrayList<String> nameList = new ArrayList<String>();
    ArrayList<String> addrList = new ArrayList<String>();
    
    /**
     * Rebuilt by showShopsOnMap with one entry per shop, in the order the shops arrive.
     */
    ArrayList<String> latValues = new ArrayList<String>();
    ArrayList<String> lngValues = new ArrayList<String>();
    ArrayList<String> nameValues = new ArrayList<String>();
    ArrayList<String> addrValues = new ArrayList<String>();
    
  // 图片缓存帮助类
    ImageLoader2 loadingHelper;
    
    /**
     * Keeps at most two decimals and drops trailing zeros, so 2.5 prints as "2.5" and 3.0 as "3".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("#.##");
    /**
     * Null until the request succeeds; the adapter and both click handlers read shops from it by
     * position.
     */
    BrandInfoShopsModel shopsModel;
    ImageView loadingView;
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    // Runs on every focus change; an AnimationDrawable started in onCreate may not play because
    // its view is not yet attached to a window.
    loadingAnim.start();
    super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_location);
        cityPrefs=new AppPreferences(this);
        prefs=PreferenceManager.getDefaultSharedPreferences(ShopLocationActivity.this);
        //加载图片对象设置
        loadingHelper = new ImageLoader2(this);
        
        // The map width below is the screen width divided by density. For example, 1080 / 3.0
        // gives "width=360.0".
        density = AppUtils.getDensity(this);
        screenWidth = AppUtils.getScreenWidth(this);
        
        mapButton = (RelativeLayout) findViewById(R.id.shop_location_btn);
        
        branchList = (ListView) findViewById(R.id.shop_branch);
        
        loadingView = (ImageView) findViewById(R.id.load_iv);
        // Setting the animation list as the background lets getBackground return it as an
        // AnimationDrawable for the cast below.
        loadingView.setBackgroundResource(R.anim.load_anim);
        loadingAnim=(AnimationDrawable) loadingView.getBackground();

        View mapHeadView = LayoutInflater.from(getApplicationContext())
                .inflate(R.layout.brand_map_head, null, false);
        
        mapImageView = (ImageView) mapHeadView.findViewById(R.id.brand_mapimview);
        // The header takes list position 0, so every shop row sits one position below its index in
        // the data list.
        branchList.addHeaderView(mapHeadView);
        
        loadingBg=(RelativeLayout) findViewById(R.id.shoplocation_loading_bg);
        // The overlay stays up until one of the request callbacks hides it.
        loadingBg.setVisibility(View.VISIBLE);
  //从上一个页面获得值，品牌id
        if (getIntent().getExtras() != null) {
            brandId = getIntent().getStringExtra("brandid");
        }
        //在城市改变后，能够获取当前的地址坐标
        currentCity =  cityPrefs.getMyCityName();
        savedCity =prefs.getString("city_after_change","");
       
    	// With current "A" and saved "B" the flag is true; with "A" and "A", or either name empty,
    	// it is false and the application's live location is used.
    	cityChanged = !currentCity.equals("") && !savedCity.equals("") && !currentCity.equals(savedCity);
    	if(cityChanged){
   		 // Missing keys give empty strings, and those empty strings are then sent as the
   		 // coordinates.
   		 lat=prefs.getString("city_lat_after_change","");
    	 lng=prefs.getString("city_lng_after_change","");	
    	}else{
    		//当正常无改变的情况下获得当前的地址坐标
            lat = String.valueOf(YiMShowApplication.getLatitude());
    		lng = String.valueOf(YiMShowApplication.getLongitude());
    	}

        mapButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The map button only closes this screen, returning to whatever opened it.
                finish();                
            }
        });
        
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                try {
                    // Fresh lists are built on each tap. Tapping the map header gives position 0,
                    // so get(-1) throws and the catch leaves the screen unchanged.
                    latList = new ArrayList<String>();
                    lngList = new ArrayList<String>();
                    nameList = new ArrayList<String>();
                    addrList = new ArrayList<String>();
                    
                    // 列表头部是地图，所以位置减一
                    latList.add(""+shopsModel.getBrandShops().getData().get(position-1).getLat());
                    lngList.add(""+shopsModel.getBrandShops().getData().get(position-1).getLng());
                    nameList.add(shopsModel.getBrandShops().getData().get(position-1).getName());
                    // The address is the street immediately followed by the street number, with no
                    // separator.
                    addrList.add(shopsModel.getBrandShops().getData().get(position-1).getStreet()
                                +shopsModel.getBrandShops().getData().get(position-1).getStreetnumber());
                    Intent intent = new Intent(ShopLocationActivity.this, ShopMapActivity.class);
                    
                    intent.putStringArrayListExtra("latlist", latList);
                    intent.putStringArrayListExtra("lonlist", lngList);
                    intent.putStringArrayListExtra("namelist", nameList);
                    intent.putStringArrayListExtra("addlist", addrList);
                    
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
                
        
        // The response is parsed as BrandInfoShopsModel before it reaches onSuccess; brandId, lat
        // and lng are sent exactly as computed above.
        new ApiRequestTask(null, BrandRequests.brandShops(brandId, lat, lng, "json"),
                new ResultCallback() {

                    @Override
                    public void onSuccess(Object resultObj) {
                    	// Hidden before parsing, so a bad response still removes the overlay.
                    	loadingBg.setVisibility(View.GONE);
                        try {
                            shopsModel = (BrandInfoShopsModel) resultObj;
                            // Calling toString makes a null shops object throw here, so the catch
                            // runs before any adapter is set and the list stays empty.
                            shopsModel.getBrandShops().toString();
                            adapter = new BranchAdapter(shopsModel);
                            branchList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Runs after the list is filled; an exception while building the map
                            // is caught by the same block and leaves the rows in place.
                            showShopsOnMap(shopsModel);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int statusCode, String responseText) {
                    	loadingBg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure() {
                    	loadingBg.setVisibility(View.GONE);
                    }
                }, BrandInfoShopsModel.class).load();
    }
    
    /*
     * 门店列表
     */
    public final class BranchAdapter extends BaseAdapter {
        /**
         * The same model object as shopsModel, since the adapter is only created in onSuccess.
         */
        private BrandInfoShopsModel model;
        
        public  BranchAdapter(BrandInfoShopsModel shopsModel) {
            model = shopsModel;
        }

        @Override
        public int getCount() {
          //返回门店数量
            int count = 0;
            // Any missing level of the model makes this throw, and the count stays 0, so the list
            // shows no rows.
            try {
                count = model.getBrandShops().getData().size();

            } catch (Exception e) {
                e.printStackTrace();
            }
            
            return count;

        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the shop; callers must look shops up in the
            // model.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
            // A fresh holder is made on every call but is replaced by the tagged one when a view
            // is recycled.
            ViewHolder holder = new ViewHolder();
 // 如果缓存convertView为空，则需要创建View
            if(convertView == null) {
            	
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.branch_item, null);
                holder.shopNameView = (TextView) convertView.findViewById(R.id.brand_item_shopname);
                holder.distanceView = (TextView) convertView
                        .findViewById(R.id.brand_item_shopdistance);
                holder.locationView = (TextView) convertView.findViewById(R.id.brand_item_location);
                holder.wayButton = (Button) convertView.findViewById(R.id.brand_item_way);
                holder.phoneView = (TextView) convertView.findViewById(R.id.shop_number);
                
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置门店名称
            try {
                // The row shows the full name, while both click handlers send the short name to
                // the map page.
                holder.shopNameView.setText(model.getBrandShops().getData().get(position)
                        .getFullname());
                
            } catch (Exception e) {
                e.printStackTrace();
            }
           
            //设置距离
           String dis = model.getBrandShops().getData().get(position).getDistance();
           
               // A null distance skips setting the text entirely.
               if(dis != null) {
                   double disfloat = 0;
                   try {
                       // An unparseable value leaves disfloat at 0, which is shown as "0M".
                       disfloat = Double.parseDouble(dis);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                   if (disfloat < 1000) {
                   
                       // The cast truncates toward zero: "850.7" becomes 850 and is shown as
                       // "850M".
                       int disint = (int)disfloat;
                       holder.distanceView.setText(String.valueOf(disint)+"M");
                   
               } else {
                  
                       // Values of 1000 and above switch to kilometres: "2500" gives 2.5, shown as
                       // "2.5KM"; "3000" gives "3KM".
                       double kilometers = disfloat / 1000;
                       try {
                           holder.distanceView.setText(distanceFormat.format(kilometers)+"KM");
                      
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
               }
               }
          
            
            //门店位置图标按钮
               holder.wayButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The listener captures the final position and reads from the shopsModel
                    // field; it clears and refills the shared field lists instead of creating new
                    // ones.
                    try {
                        // 只把这一家门店交给地图页，它是路线的终点
                        latList.clear();
                        lngList.clear();
                        nameList.clear();
                        addrList.clear();
                        latList.add(""+shopsModel.getBrandShops().getData().get(position).getLat());
                        lngList.add(""+shopsModel.getBrandShops().getData().get(position).getLng());
                        nameList.add(shopsModel.getBrandShops().getData().get(position).getName());
                        addrList.add(shopsModel.getBrandShops().getData().get(position).getStreet()+shopsModel.getBrandShops().getData().get(position).getStreetnumber());
                        
                        Intent intent = new Intent(ShopLocationActivity.this, ShopMapActivity.class);
                        
                        intent.putStringArrayListExtra("latlist", latList);
                        
                        intent.putStringArrayListExtra("lonlist", lngList);
                        intent.putStringArrayListExtra("namelist", nameList);
                        intent.putStringArrayListExtra("addlist", addrList);
                        
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            
            // Same street plus street-number concatenation that the click handlers send as the
            // address.
            holder.locationView.setText(model.getBrandShops().getData().get(position).getStreet()+model.getBrandShops().getData().get(position).getStreetnumber());
            //联系电话
            String number = model.getBrandShops().getData().get(position).getContactphone();
            // A null or empty phone number shows the placeholder text instead.
            if(number == null || "".equals(number)){
            	holder.phoneView.setText("电话： 暂无");
            }else{
            	holder.phoneView.setText("电话："+number);
            }
            return convertView;
        }
    };
    
    /**
     * Caches the five row views on each list item so recycled rows skip findViewById.
     */
    public static final class ViewHolder {
        private TextView shopNameView;
        private TextView distanceView;
        private TextView locationView;
        private TextView phoneView;
        private Button wayButton;
    }
    
    protected final void showShopsOnMap(BrandInfoShopsModel shopsModel) {
       
        // The centre is written longitude first, then latitude; height is fixed at 140 and zoom at
        // 11.
        String url = UrlConfig.staticMapUrl + "center=" + lng + ","+ lat +"&width="+(screenWidth/density)+"&height=140&zoom=11";
      
        String imgUrl = "";
        String listStr = "";
        String style = "";
        
        latValues = new ArrayList<String>();
        lngValues = new ArrayList<String>();
        nameValues = new ArrayList<String>();
        addrValues = new ArrayList<String>();
        
        for (int i = 0; i < shopsModel.getBrandShops().getData().size(); i++) {
            // Each shop adds "lng,lat|", so two shops give "116.1,39.9|116.2,40.0|" with a
            // trailing pipe.
            listStr += shopsModel.getBrandShops().getData().get(i).getLng() + "," + shopsModel.getBrandShops().getData().get(i).getLat() + "|";
            // The marker label is the shop's index, so the first marker is labelled 0 and matches
            // the first list row.
            style += "x,"+i+",0xf12665|";
            
            latValues.add(shopsModel.getBrandShops().getData().get(i).getLat());
            lngValues.add(shopsModel.getBrandShops().getData().get(i).getLng());
            nameValues.add(shopsModel.getBrandShops().getData().get(i).getName());
            addrValues.add(shopsModel.getBrandShops().getData().get(i).getStreet()+shopsModel.getBrandShops().getData().get(i).getStreetnumber());
        }
      
        // Both lists keep their trailing pipe; with no shops, the markers and markerStyles values
        // are empty.
        imgUrl = url + "&markers="+listStr+"&markerStyles=" + style;
        
        DrawableLoader loader = new DrawableLoader();
        
        loader.loadDrawable(imgUrl, mapImageView, new DrawableLoader.ImageLoadedListener() {
            
            @Override
            public void onImageLoaded(Drawable imageDrawable, ImageView imageView) {
                // The image is set as the view's background rather than its source drawable.
                imageView.setBackgroundDrawable(imageDrawable);
            }
        });
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Frees the image helper's cached bitmaps; any exception here is only logged, so
			// destruction still completes.
			loadingHelper.recycleBitmaps();
			loadingHelper = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
