/*
 * Lets the user pick a city from two lists, hot and all, both parsed from a JSON string passed in
 * the launching intent. onCreate calls getIntentValue before setListData because the adapters are
 * built around hotCityList and allCityList, which getIntentValue replaces with the parsed lists
 * when the status is 10000. Tapping a row in either list stores that city's id and name in shared
 * preferences, shows a toast and closes the screen.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zenvalia.zengpinhui.R;
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.CityEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

public class ProvinceActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.lv_hot)
	private NoScrollListView lv_hot;
	@ViewInject(R.id.lv_all)
	private NoScrollListView lv_all;
	private QuickAdapter<CityEntity> mAdapterHot;
	private QuickAdapter<CityEntity> mAdapterAll;
	private Context ctx = this;
	private String proList;
	/**
	 * These lists start empty so the adapters still get lists when the payload's status is not
	 * 10000.
	 */
	private List<CityEntity> allCityList = new ArrayList<CityEntity>();
	private List<CityEntity> hotCityList = new ArrayList<CityEntity>();
	private List<String> allCityStr = new ArrayList<String>();
	private List<String> hotCityStr = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		ViewUtils.inject(this);
		tv_title.setText("城市列表");
		getIntentValue();
		setListData();
		
		lv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes hotCityList directly, because mAdapterHot was built over
				// that same list.
				writeSelectPro(hotCityList.get(position).getId(), hotCityList.get(position).getName());
			}
		});
		
		lv_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				writeSelectPro(allCityList.get(position).getId(),allCityList.get(position).getName());
			}
		});
	}
	
	/**
	 * 接收传递过来的参数
	 */
	public void getIntentValue() {
		proList = getIntent().getStringExtra("pro");
		Gson gson = new Gson();
		// The intent extra is the raw JSON text of a whole response, decoded into the same
		// ResponseJsonEntity type that the order screen uses.
		ResponseJsonEntity pros = gson.fromJson(proList, ResponseJsonEntity.class);
		// Only a 10000 status replaces the default empty lists, so with any other status both
		// lists show nothing.
		if(pros.getStatus() == 10000) {
			allCityList = pros.getAll_city();
			hotCityList = pros.getHot_city();
			for(CityEntity c : allCityList) {
				allCityStr.add(c.getName());
			}
			for(CityEntity c : hotCityList) {
				hotCityStr.add(c.getName());
			}
		}
		
	}
	
	public void setListData() {
		mAdapterHot = new QuickAdapter<CityEntity>(ctx, R.layout.item_account_address, hotCityList) {

			@Override
			protected void convert(BaseAdapterHelper helper, CityEntity item) {
				helper.setText(R.id.tv_address_info, item.getName());
				helper.setVisible(R.id.tv_default, false);
			}
		};
		lv_hot.setAdapter(mAdapterHot);
		mAdapterAll = new QuickAdapter<CityEntity>(ctx, R.layout.item_account_address, allCityList) {

			@Override
			protected void convert(BaseAdapterHelper helper, CityEntity item) {
				helper.setText(R.id.tv_address_info, item.getName());
				helper.setVisible(R.id.tv_default, false);
			}
		};
		lv_all.setAdapter(mAdapterAll);
	}
	
	/**
	 * sp存储数据
	 * @param id
	 * @param name
	 */
	public void writeSelectPro(String id, String name) {
		// Stored under the keys provinceId and provinceName; whatever reads this selection must
		// use these same keys.
		Utils.writeSharedPre(ctx, "provinceId", id);
		Utils.writeSharedPre(ctx, "provinceName", name);
		Utils.showToast(ctx, "您选择了："+name);
		// Finishing right after the write returns the user to the calling screen.
		finish();
	}
	
	@OnClick(R.id.iv_back)
	public void clickBack(View view) {
		finish();
	}
	
}
