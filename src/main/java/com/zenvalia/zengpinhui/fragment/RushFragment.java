/*
 * Shows a paged list of rush-buy products fetched by POST and filtered by three status tabs, a
 * category, a region and a sort order, the last three chosen from drop-down popup windows. The
 * filter state lives in fields (page, trigger_status, bcat_id, scat_id, city_id, sort_id). Each
 * click handler updates those fields and calls postData, whose reply either replaces productList
 * (page 0) or appends to it. Category and region choices take two levels: a first-level row
 * fetches the second level, and products reload on a second-level pick or on a first-level "all"
 * row. Pull-to-refresh and load-more come from RefreshListView callbacks, and a single
 * ListViewItemClick class routes clicks from every list by the list's view id.
 */
package com.zenvalia.zengpinhui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.activity.ProductDetailActivity;
import com.zenvalia.zengpinhui.adapter.RushFreeAdapter;
import com.zenvalia.zengpinhui.adapter.RushPopWndAdapter;
import com.zenvalia.zengpinhui.entity.CategoryEntity;
import com.zenvalia.zengpinhui.entity.CityEntity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.RefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @description 抢购
 */
public class RushFragment extends Fragment implements RefreshListView.IOnRefreshListener,
        RefreshListView.IOnLoadMoreListener {

    /**
     * Views are bound by ViewUtils.inject in onCreateView, so they are null until that call;
     * tv_free, tv_sale and tv_seller act as three tabs that setTextClick highlights.
     */
    @ViewInject(R.id.tv_free)
    private TextView tv_free;
    @ViewInject(R.id.tv_sale)
    private TextView tv_sale;
    @ViewInject(R.id.tv_seller)
    private TextView tv_seller;
    /**
     * Item clicks on this list read productList at position - 1, so row 0 of the list never maps
     * to a product.
     */
    @ViewInject(R.id.lv_rush_main)
    private RefreshListView lv_rush_main;
    @ViewInject(R.id.tv_rush_all_ctgy)
    private TextView tv_rush_all_ctgy;
    @ViewInject(R.id.tv_rush_whole_city)
    private TextView tv_rush_whole_city;
    @ViewInject(R.id.tv_rush_smart_sort)
    private TextView tv_rush_smart_sort;

    /**
     * Each popup is built on its first open and then reused; the category and region popups share
     * one layout, so the click handler uses isShowing to tell which one is open.
     */
    private PopupWindow popwndCate, popwndCity, popwndSort;
    private int screenWidth, screenHeight;
    /**
     * Created on the first successful product reply and bound once to productList.
     */
    private RushFreeAdapter freeAdapter = null;
    /**
     * Each adapter wraps one of the label lists below and shows that list's current content after
     * notifyDataSetChanged.
     */
    private RushPopWndAdapter bigCateAdapter, smallCateAdapter,
            cityAdapter, provinceAdapter;
    /**
     * The backing list of freeAdapter; replies clear and refill it in place, so the adapter keeps
     * seeing the same object.
     */
    private List<ProductEntity> productList = new ArrayList<ProductEntity>();
    /**
     * A row's position in this list is sent as sort_id, so this order fixes the ids 0, 1 and 2.
     */
    private List<String> sortList = new ArrayList<String>(
            Arrays.asList("默认排序", "人气商品", "距离远近"));
    /**
     * Index 0 is a leading "全部分类" row, so row i > 0 maps to cateEntityList.get(i - 1).
     */
    private List<String> bigCateList = new ArrayList<String>(); // 大分类列表
    /**
     * No leading row here: row i maps straight to smallCateEntityList.get(i).
     */
    private List<String> smallCateList = new ArrayList<String>(); // 小分类列表
    /**
     * Row 0 is "全省", and row i > 0 maps to cityEntityList.get(i - 1).
     */
    private List<String> provinceList = new ArrayList<String>();
    /**
     * Row 0 is "全市", and row i > 0 maps to subCityEntityList.get(i - 1).
     */
    private List<String> cityList = new ArrayList<String>();
    /**
     * The entity lists are swapped by reference on each reply, while the label lists are cleared
     * and refilled, because the adapters hold the label lists.
     */
    private List<CityEntity> cityEntityList = new ArrayList<CityEntity>();
    private List<CityEntity> subCityEntityList = new ArrayList<CityEntity>();
    private List<CategoryEntity> cateEntityList = new ArrayList<CategoryEntity>();
    private List<CategoryEntity> smallCateEntityList = new ArrayList<CategoryEntity>();
    /**
     * The zero-based page most recently requested; a reply for page 0 replaces the product list
     * and any other page appends to it.
     */
    private int page = 0;
    /**
     * The first tab sets this to 1 and the second tab sets it to 2; it is sent with every request,
     * including the first one.
     */
    private int trigger_status = 1; // 抢购状态
    private int cat = 0;
    private int bcat_id = -1; // 大分类id，-1表示不传递
    private int scat_id = -1; // 小分类id，-1表示不传递
    /**
     * postData leaves this out only when it equals "-1", so the starting "0" is sent until a
     * region is picked.
     */
    private String city_id = "0"; // 地区id，-1表示不传递
    private int sort_id = 0; // 排序id
    private String selectBig, selectSmall; // 选中的项
    private String provinceName="";
    /**
     * Loaded from shared preferences in onResume; the "全省" row copies it into city_id.
     */
    private String provinceId="";
    /**
     * Holds the first-level region id picked last, so that the "全市" row can put it back into
     * city_id.
     */
    private String wholeCityId="";

    /**
     * The province and city lists reuse the category layout, so their clicks arrive with the ids
     * lv_pop_bigcat and lv_pop_smallcat.
     */
    private ListView lv_pop_bigcat, lv_pop_smallcat, lv_pop_city, lv_pop_province;

    /**
     * Views are injected before initView runs, because initView uses lv_rush_main.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rushbuy, container, false);
        ViewUtils.inject(this, view);
        initView();
        // With first set to true, only trigger_status is sent, so this first load carries no page
        // or filter fields.
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", true,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);

        // Fetches the top categories and the second level for bcat_id 2, so the category popup has
        // data before it is first opened.
        getData("http://203.0.113.10:8080/custom/v1/category/getBigCat");
        getData("http://203.0.113.10:8080/custom/v1/category/getSmallCat?bcat_id=2");
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The region entity lists and their labels are emptied on each resume, and the region
        // list is fetched again below for the saved province.
        cityEntityList.clear();
        subCityEntityList.clear();
        provinceList.clear();
        cityList.clear();
        // provinceAdapter and cityAdapter are created together in showWindowCity, so checking one
        // is enough to notify both.
        if (provinceAdapter != null) {
            provinceAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
        }
        provinceName = Utils.readSharedPre(getActivity(),"provinceName");
        provinceId = Utils.readSharedPre(getActivity(), "provinceId");

        // When no name is saved, the code falls back to id "9" with the label "上海"; this id picks
        // the region list fetched next.
        if(provinceName==null||"".equals(provinceName)){
            provinceId="9";
            provinceName = "上海";
        }
        getBigCityData("http://203.0.113.10:8080/custom/v1/city/getSubCityList?city_id="+provinceId);
        tv_rush_whole_city.setText(provinceName);

    }


    /**
     * Reads the screen size once, and the popups are sized from it: the sort popup is full width
     * and 600 px tall, and the other two are full width with the height minus 350 px.
     */
    private void initView() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        initListView();
    }

    private void initListView() {
        lv_rush_main.setOnRefreshListener(this);
        lv_rush_main.setOnLoadMoreListener(this);
        lv_rush_main.onRefreshComplete();
    }

    /**
     * Resets to page 0 and status 1, then calls onLoadMoreComplete(false) so that a true flag set
     * by an earlier empty page does not carry over to this tab.
     */
    @OnClick(R.id.tv_free)
    public void clickFree(View view) {
        page = 0;
        trigger_status = 1;
        lv_rush_main.onLoadMoreComplete(false);
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
        // Two calls are needed because each call sets one tab on and one off; the second call
        // leaves this tab on and the third tab off.
        setTextClick(tv_free, tv_sale);
        setTextClick(tv_free, tv_seller);
    }

    @OnClick(R.id.tv_sale)
    public void clickSale(View view) {
        page = 0;
        trigger_status = 2;
        lv_rush_main.onLoadMoreComplete(false);
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
        setTextClick(tv_sale, tv_free);
        setTextClick(tv_sale, tv_seller);
    }

    @OnClick(R.id.tv_seller)
    public void clickSeller(View view) {
        // Reloads from page 0 with the filters and status unchanged.
        page = 0;
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
        setTextClick(tv_seller, tv_free);
        setTextClick(tv_seller, tv_sale);
    }

    /**
     * The focused tab gets white text on the tv_press background, and the other tab gets text_66
     * text on white.
     */
    public void setTextClick(TextView focusTv, TextView unfocusTv) {
        setTvColor(focusTv, R.color.umeng_fb_white);
        focusTv.setBackgroundColor(getResources().getColor(R.color.tv_press));
        setTvColor(unfocusTv, R.color.text_66);
        unfocusTv.setBackgroundColor(getResources().getColor(R.color.umeng_fb_white));
    }

    public void setTvColor(TextView tv, int res) {
        tv.setTextColor(getResources().getColor(res));
    }

    @OnClick(R.id.tv_rush_all_ctgy)
    public void clickAllCtgy(View view) {
        showWindowCate(view);
    }

    @OnClick(R.id.tv_rush_whole_city)
    public void clickWholeCity(View view) {
        showWindowCity(view);
    }

    @OnClick(R.id.tv_rush_smart_sort)
    public void clickSmartSort(View view) {
        showWindowSort(view);
    }

    /**
     * @description 排序，弹出窗
     */
    private void showWindowSort(View view) {
        // Built only on the first call; later calls just show the same window again.
        if (popwndSort == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopupWindow = layoutInflater.inflate(
                    R.layout.view_rush_listview1, null);

            ListView lv_pop_sort = (ListView) vPopupWindow
                    .findViewById(R.id.lv_pop_sort);
            RushPopWndAdapter sortAdapter = new RushPopWndAdapter(getActivity(),
                    sortList);
            lv_pop_sort.setAdapter(sortAdapter);

            popwndSort = new PopupWindow(vPopupWindow, screenWidth, 600);

            lv_pop_sort.setOnItemClickListener(new ListViewItemClick());
        }
        setPopProperty(popwndSort, view);
    }

    /**
     * @description 全部分类，弹出窗
     */
    private void showWindowCate(View view) {
        // The adapters wrap bigCateList and smallCateList directly, so data fetched before the
        // popup exists appears as soon as the popup is built.
        if (popwndCate == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopupWindow = layoutInflater.inflate(
                    R.layout.view_rush_listview2, null);

            lv_pop_bigcat = (ListView) vPopupWindow
                    .findViewById(R.id.lv_pop_bigcat);
            lv_pop_smallcat = (ListView) vPopupWindow
                    .findViewById(R.id.lv_pop_smallcat);
            bigCateAdapter = new RushPopWndAdapter(getActivity(), bigCateList);
            smallCateAdapter = new RushPopWndAdapter(getActivity(), smallCateList);
            lv_pop_bigcat.setAdapter(bigCateAdapter);
            lv_pop_smallcat.setAdapter(smallCateAdapter);

            popwndCate = new PopupWindow(vPopupWindow, screenWidth, screenHeight - 350);

            // Both lists share one listener class, which branches on the list's id.
            lv_pop_bigcat.setOnItemClickListener(new ListViewItemClick());
            lv_pop_smallcat.setOnItemClickListener(new ListViewItemClick());
        }
        setPopProperty(popwndCate, view);
    }

    /**
     * @description 地区，弹出窗
     */
    private void showWindowCity(View view) {
        if (popwndCity == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopupWindow = layoutInflater.inflate(
                    R.layout.view_rush_listview2, null);

            // The province list sits in the category layout's left slot and the city list in its
            // right slot.
            lv_pop_province = (ListView) vPopupWindow
                    .findViewById(R.id.lv_pop_bigcat);
            lv_pop_city = (ListView) vPopupWindow
                    .findViewById(R.id.lv_pop_smallcat);
            provinceAdapter = new RushPopWndAdapter(getActivity(), provinceList);
            cityAdapter = new RushPopWndAdapter(getActivity(), cityList);
            lv_pop_province.setAdapter(provinceAdapter);
            lv_pop_city.setAdapter(cityAdapter);

            popwndCity = new PopupWindow(vPopupWindow, screenWidth, screenHeight - 350);

            lv_pop_province.setOnItemClickListener(new ListViewItemClick());
            lv_pop_city.setOnItemClickListener(new ListViewItemClick());
        }
        setPopProperty(popwndCity, view);
    }

    /**
     * Setting focus, outside touch and a background drawable together lets a touch outside close
     * the popup; the popup then shows below the tapped tab with no offset.
     */
    private void setPopProperty(PopupWindow pop, View view) {
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.showAsDropDown(view, 0, 0);
    }

    /**
     * Chooses the reply type by URL: the exact top-category URL fills bigCateList, and any URL
     * containing bcat_id fills smallCateList. Only a status of 10000 changes the lists, and a
     * network failure shows a toast.
     */
    private void getData(final String url) {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                if (url.equals("http://203.0.113.10:8080/custom/v1/category/getBigCat")) {//大分类
                    ResponseJsonEntity cates = gson.fromJson(responseInfo.result,
                            ResponseJsonEntity.class);
                    if (cates.getStatus() == 10000) {
                        bigCateList.clear();
                        cateEntityList = cates.getBig_cat();
                        for (CategoryEntity c : cateEntityList) {
                            bigCateList.add(c.getName());
                        }
                        // The label is inserted after the names, which puts every category row one
                        // past its entity index.
                        bigCateList.add(0, "全部分类");
                        if (bigCateAdapter != null) {
                            bigCateAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (url.contains("bcat_id")) {//小分类
                    ResponseJsonEntity cates = gson.fromJson(responseInfo.result,
                            ResponseJsonEntity.class);
                    if (cates.getStatus() == 10000) {
                        smallCateList.clear();
                        smallCateEntityList = cates.getSmall_cat();
                        for (CategoryEntity c : smallCateEntityList) {
                            smallCateList.add(c.getName());
                        }
                        // The small-category adapter is notified only while the category popup is
                        // showing.
                        if (popwndCate != null && popwndCate.isShowing()) {
                            smallCateAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.showToast(getActivity(), R.string.net_error);
            }
        });
    }

    /**
     * @description 获得大地区的方法
     */
    private void getBigCityData(String url) {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                // On status 10000 the region names replace provinceList, with a leading "全省" row;
                // other statuses leave the list as it was.
                ResponseJsonEntity pros = gson.fromJson(responseInfo.result, ResponseJsonEntity.class);
                if (pros.getStatus() == 10000) {
                    provinceList.clear();
                    cityEntityList = pros.getAll_city();
                    for (CityEntity c : cityEntityList) {
                        provinceList.add(c.getName());
                    }
                    provinceList.add(0, "全省");
                    if (provinceAdapter != null) {
                        provinceAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.showToast(getActivity(), R.string.net_error);
            }
        });
    }

    /**
     * @description 获得小地区的方法
     */
    private void getSmallCityData(String url) {
        RequestParams params = new RequestParams();
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                ResponseJsonEntity pros = gson.fromJson(responseInfo.result, ResponseJsonEntity.class);
                if (pros.getStatus() == 10000) {
                    cityList.clear();
                    subCityEntityList = pros.getAll_city();
                    for (CityEntity c : subCityEntityList) {
                        cityList.add(c.getName());
                    }
                    cityList.add(0, "全市");
                    if (popwndCity != null && popwndCity.isShowing()) {
                        cityAdapter.notifyDataSetChanged();
                    }
                } else if (pros.getStatus() == 30001) {
                    popwndCity.dismiss();
                    Utils.showToast(getActivity(), "抱歉，暂无数据");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Utils.showToast(getActivity(), R.string.net_error);
            }
        });
    }

    /**
     * When first is false, the request sends page_id, a fixed cat of "0", sort_id and every filter
     * not set to -1. For example, bcat_id 5, scat_id -1 and city_id "0" send bcat_id=5 and
     * city_id=0 but no scat_id.
     */
    private void postData(String url, final boolean first, final int page_id, int cat, int bcat_id, int scat_id, String city_id, int sort_id, final int status) {
        RequestParams params = new RequestParams();

        if (!first) {
            params.addBodyParameter("page_id", page_id + "");
            params.addBodyParameter("cat", "0");
            if (bcat_id != -1)
                params.addBodyParameter("bcat_id", bcat_id + "");
            if (scat_id != -1)
                params.addBodyParameter("scat_id", scat_id + "");
            if (!"-1".equals(city_id))
                params.addBodyParameter("city_id", city_id);
            params.addBodyParameter("sort_id", sort_id + "");
        }
         params.addBodyParameter("trigger_status", status + "");

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                ResponseJsonEntity pro = gson.fromJson(responseInfo.result, ResponseJsonEntity.class);
                // The choice between replace and append uses the page_id captured when the request
                // was made, not the current page field.
                if (pro.getStatus() == 10000) {
                    if (page_id == 0) {
                        lv_rush_main.onRefreshComplete();
                        productList.clear();
                        productList.addAll(pro.getProduct_list());
                    } else {
                        List<ProductEntity> tmpList = pro.getProduct_list();
                        // An empty page marks the end with true and leaves productList unchanged.
                        if(tmpList.size()==0){
                            lv_rush_main.onLoadMoreComplete(true);
                        }else {
                            lv_rush_main.onLoadMoreComplete(false);
                            productList.addAll(pro.getProduct_list());
                        }
                    }
                    // Built once on productList; later replies refresh it, so the list keeps its place.
                    if (freeAdapter == null) {
                        freeAdapter = new RushFreeAdapter(getActivity(), productList);
                        lv_rush_main.setAdapter(freeAdapter);
                    } else {
                        freeAdapter.notifyDataSetChanged();
                    }

                }
                // The item listener is set after every reply, whatever its status.
                lv_rush_main.setOnItemClickListener(new ListViewItemClick());
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Ends the refresh or load-more; a failed page is asked for again next time.
                if (page_id == 0) {
                    lv_rush_main.onRefreshComplete();
                } else {
                    page--;
                    lv_rush_main.onLoadMoreComplete(false);
                }
                Utils.showToast(getActivity(), R.string.net_error);
            }
        });
    }

    /**
     * A single listener class serves the product list and all popup lists, and it tells them apart
     * by parent.getId().
     */
    class ListViewItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            switch (parent.getId()) {
                case R.id.lv_rush_main:
                    Intent intent = new Intent();
                    // The product row at list position 3 opens productList.get(2), whose id is
                    // passed to the detail screen as "id".
                    intent.putExtra("id", productList.get(position - 1).getProduct_id());
                    intent.setClass(getActivity(), ProductDetailActivity.class);
                    startActivity(intent);
                    break;

                // ------------------大分类的ListView---------------------
                case R.id.lv_pop_bigcat:
                    // The category and region popups share the lv_pop_bigcat id, so the popup that
                    // is showing decides which branch runs.
                    if (popwndCate != null && popwndCate.isShowing()) {
                        // Row 0 clears both category ids and reloads the products. Any other row
                        // only remembers bcat_id and fetches its small categories, which leaves
                        // the popup open for the second pick; for example, row 3 reads
                        // cateEntityList.get(2).
                        if (position == 0) {
                            page = 0;
                            popwndCate.dismiss();
                            tv_rush_all_ctgy.setText("全部分类");
                            bcat_id = -1;
                            scat_id = -1;
                            postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                                    page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
                        } else {
                            bcat_id = cateEntityList.get(position - 1).getId();
                            selectBig = cateEntityList.get(position - 1).getName();
                            getData("http://203.0.113.10:8080/custom/v1/category/getSmallCat?bcat_id=" + bcat_id);
                        }
                     // ----------------大地区的ListView------------------------
                    } else if (popwndCity != null && popwndCity.isShowing()) {
                        // Row 0 filters by the whole province by using provinceId as city_id.
                        if (position == 0) {
                            page = 0;
                            popwndCity.dismiss();
                            tv_rush_whole_city.setText("全省");
                            city_id = provinceId;
                            postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                                    page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
                        } else {
                            // The picked id goes into both city_id and wholeCityId before the
                            // sub-regions are fetched; the products reload only on the
                            // second-level pick.
                            city_id = cityEntityList.get(position - 1).getId();
                            wholeCityId = city_id;
                            selectBig = cityEntityList.get(position - 1).getName();
                            getSmallCityData("http://203.0.113.10:8080/custom/v1/city/getSubCityList?city_id=" + city_id);
                        }
                    }
                    break;

                // -----------------小分类的ListView------------------------------
                case R.id.lv_pop_smallcat:
                    // Small-category rows have no leading row, so row i reads
                    // smallCateEntityList.get(i) and smallCateList.get(i).
                    if (popwndCate != null && popwndCate.isShowing()) {
                        page = 0;
                        scat_id = smallCateEntityList.get(position).getId();
                        selectSmall = smallCateList.get(position);
                        tv_rush_all_ctgy.setText(selectSmall);
                        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
                        popwndCate.dismiss();
                   // ---------------小地区的ListView----------------------------
                    } else if (popwndCity != null && popwndCity.isShowing()) {
                        page = 0;
                        // Row 0 puts the first-level id back into city_id. Row i reads its label
                        // from cityList.get(i) and its id from subCityEntityList.get(i - 1),
                        // because of the "全市" row.
                        if (position == 0) {
                            tv_rush_whole_city.setText("全市");
                            city_id = wholeCityId;
                        } else {
                            selectSmall = cityList.get(position);
                            city_id = subCityEntityList.get(position - 1).getId();
                            tv_rush_whole_city.setText(selectSmall);
                        }
                        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
                        popwndCity.dismiss();
                    }
                    break;

                case R.id.lv_pop_sort:
                    page = 0;
                    // The row position doubles as sort_id, so picking the third row sends
                    // sort_id=2.
                    sort_id = position;
                    tv_rush_smart_sort.setText(sortList.get(position));
                    postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                            page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
                    popwndSort.dismiss();
                    break;

                default:
                    break;
            }
        }
    }

    //---------------------下拉刷新上拉加载更多-----------------------------------
    @Override
    public void OnLoadMore() {
        // The page number goes up before the request, and a failed reply steps it back down.
        page++;
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
    }

    @Override
    public void OnRefresh() {
        // Reloads page 0 with the status and every filter unchanged.
        page = 0;
        postData("http://203.0.113.10:8080/custom/v1/product/getProductList", false,
                page, cat, bcat_id, scat_id, city_id, sort_id, trigger_status);
    }

}
