/*
 * Shows one product's detail screen. onCreate reads the product id from the launching intent and
 * the stored login, then posts to the product-info endpoint. On success the parsed ProductEntity
 * fills the text views, a banner gallery with dot indicators, and a WebView loaded with the
 * product's detail page. Logged-in users can toggle follow through the title icon, or open a shake
 * dialog in which a shake sends a rush request whose status code sets the dialog text and order
 * button. productEntity, user, isFollow and isRush are shared across the asynchronous callbacks;
 * productEntity stays null until the first info request succeeds, so actions that need it check
 * for null first.
 */
package com.zenvalia.zengpinhui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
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
import com.zenvalia.zengpinhui.adphelper.BaseAdapterHelper;
import com.zenvalia.zengpinhui.adphelper.QuickAdapter;
import com.zenvalia.zengpinhui.base.BaseActivity;
import com.zenvalia.zengpinhui.entity.ProductEntity;
import com.zenvalia.zengpinhui.entity.ResponseJsonEntity;
import com.zenvalia.zengpinhui.entity.ResultEntity;
import com.zenvalia.zengpinhui.entity.SubItemEntity;
import com.zenvalia.zengpinhui.entity.UserEntity;
import com.zenvalia.zengpinhui.listener.ButtonClickListener;
import com.zenvalia.zengpinhui.listener.ShakeListener;
import com.zenvalia.zengpinhui.utils.ScreenUtils;
import com.zenvalia.zengpinhui.utils.Utils;
import com.zenvalia.zengpinhui.view.BannerGallery;
import com.zenvalia.zengpinhui.view.CustomDialogShake;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailActivity extends BaseActivity {
    private Context ctx=this;
    private CustomDialogShake dialog;
    private ShakeListener mShakeListener = null;
    private Vibrator mVibrator;
    /**
     * Guards the shake handler: set true when a rush request starts, reset to false on any
     * response, and set true again on status 10000 or 30009, so after a successful or repeated
     * grab further shakes in the same dialog send nothing.
     */
    private boolean isRush=false;
    /**
     * Mirrors the server's follow flag for this product (0 or 1). It is seeded from the
     * product-info response and updated only after a successful follow request, and clickFav sends
     * its opposite.
     */
    private int isFollow=0;
    @ViewInject(R.id.tv_title) private TextView tv_title;
    @ViewInject(R.id.tv_product_name) private TextView tv_product_name;
    @ViewInject(R.id.tv_sale_title) private TextView tv_sale_title;
    @ViewInject(R.id.tv_product_price) private TextView tv_product_price;
    @ViewInject(R.id.tv_product_old_price) private TextView tv_product_old_price;
    @ViewInject(R.id.tv_product_guarantee1) private TextView tv_product_guarantee1;
    @ViewInject(R.id.tv_product_guarantee2) private TextView tv_product_guarantee2;
    @ViewInject(R.id.tv_product_sale) private TextView tv_product_sale;
    @ViewInject(R.id.tv_product_remain) private TextView tv_product_remain;
    @ViewInject(R.id.tv_product_attention) private TextView tv_product_attention;
    @ViewInject(R.id.tv_shop_address) private TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_name) private TextView tv_shop_name;
    @ViewInject(R.id.btn_rush) private Button btn_rush;
    @ViewInject(R.id.iv_title_fav) private ImageView iv_title_fav;
    @ViewInject(R.id.wv_detail) private WebView wv_detail;

    private LinearLayout ll_focus_indicator_container = null;
    private BannerGallery gallery = null;
    /**
     * Id of the indicator dot currently highlighted; the dots get ids 0..n-1 in
     * initFocusIndicatorContainer, so this doubles as a child id to look up.
     */
    private int preSelImgIndex = 0;

    private ProductEntity productEntity;
    private BitmapUtils bitmapUtils;
    private List<String> dataList;
    private QuickAdapter<String> mAdapter;
    /**
     * Product id from the intent extra "id"; it is 0 when the extra is missing, and that 0 is
     * still posted to the server.
     */
    private int mID;
    private int sw;
    /**
     * Null when no "userinfo" is stored; every action that needs an access token checks this first
     * and shows a login toast instead.
     */
    private UserEntity user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ViewUtils.inject(this);
        // The header label is fixed here, while onReceivedTitle in the WebView client later sets
        // the activity title, not this view.
        tv_title.setText("商品详情");
        iv_title_fav.setVisibility(View.VISIBLE);
        mID=this.getIntent().getIntExtra("id", 0);
        // A null or empty stored string leaves user null, which the click handlers read as "not
        // logged in".
        String json=Utils.readSharedPre(ctx,"userinfo");
        if(json!=null&&!"".equals(json)){
            Gson gson = new Gson();
            user = gson.fromJson(json, UserEntity.class);
        }
        sw= ScreenUtils.getScreenWidth(ctx);
        // The info request runs last so that user is already parsed and its token can be attached,
        // letting the response carry this user's follow state.
        postData("http://203.0.113.10:8080/custom/v1/product/getProductInfo", mID);
    }

    /**
     * Configures and loads the product's detail page in the embedded WebView; it is called from
     * setControlData once the detail URL is known.
     */
    private void setWebSetting(String urlStr){
        WebSettings webSettings = wv_detail.getSettings();
        webSettings.setJavaScriptEnabled(true);// 开启js
        webSettings.setAllowFileAccess(false);//不允许访问本地文件
        webSettings.setSupportZoom(true);//支持缩放网页
        /* 网页适配手机 */
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//让网页尺寸大小适应手机屏幕分辨率
        webSettings.setBuiltInZoomControls(true);// 设置快速缩放工具可用
        webSettings.setDefaultFontSize(16);
        wv_detail.loadUrl(urlStr);
        wv_detail.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL means this client decides all navigation: http and
                // https links reload in the same view, and any other scheme (mailto:, intent:,
                // file:, and so on) is dropped instead of being passed to another app.
                if (isWebUrl(url)) {
                    view.loadUrl(url);// 通过这个方法把链接到的网页在webview中显示
                }
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }
        });
        wv_detail.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Copies the page's title into the activity title each time a page reports one.
                ProductDetailActivity.this.setTitle(title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    private static boolean isWebUrl(String url) {
        if (url == null) return false;
        String lower = url.trim().toLowerCase(java.util.Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    @OnClick(R.id.btn_rush)
    public void clickAddCar(View view){
        // The shake dialog needs the user's token for the rush request and for the order screen,
        // so it only opens when logged in.
        if(user!=null)showDialog();
        else Utils.showToast(ctx,"请登录后再操作");
    }
    @OnClick(R.id.tv_shop_tel)
    public void clickShopTel(View view){
        if(productEntity!=null)intentBusiness();
        else Utils.showToast(ctx,"获取商品信息失败，请刷新");
    }
    @OnClick(R.id.tv_shop_address)
    public void clickShopAddress(View view){
        if(productEntity!=null)intentBusiness();
        else Utils.showToast(ctx,"获取商品信息失败，请刷新");
    }
    @OnClick(R.id.tv_shop_name)
    public void clickShopName(View view){
        if(productEntity!=null)intentBusiness();
        else Utils.showToast(ctx,"获取商品信息失败，请刷新");
    }
    /**
     * Opens BusinessActivity with the product's business object under the key "shop". The three
     * shop-label handlers already check productEntity, but this checks again so the method is also
     * safe to call directly.
     */
    public void intentBusiness(){
        if(productEntity!=null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("shop", productEntity.getBusiness());
            intent.putExtras(bundle);
            intent.setClass(ctx, BusinessActivity.class);
            startActivity(intent);
        }
        else Utils.showToast(ctx,"获取商品信息失败，请刷新");
    }
    @OnClick(R.id.iv_title_fav)
    public void clickFav(View view){
        if(user!=null) {
            // If the last known state is followed (1), is_follow=0 is sent to unfollow; otherwise
            // 1 is sent to follow. isFollow itself changes only in postFav's success callback.
            if(productEntity==null)
                Utils.showToast(ctx,"获取商品信息失败，请刷新");
            else if(isFollow==1)
                postFav("http://203.0.113.10:8080/custom/v1/relate/followProduct",user.getAccess_token(),productEntity.getProduct_id(),0);
            else
                postFav("http://203.0.113.10:8080/custom/v1/relate/followProduct",user.getAccess_token(),productEntity.getProduct_id(),1);
        }
        else Utils.showToast(ctx,"请登录后，再操作");
    }
    @OnClick(R.id.btn_left)
    public void clickBack(View view){
        finish();
    }
    /**
     * Sends the rush (grab) request for this product and turns the response status into dialog
     * text, toasts and the visibility of the dialog's order button. It is called only from the
     * shake handler, which has already stopped the shake listener.
     */
    private void postRushProduct(String url,String token,int id){
        RequestParams params=new RequestParams();
        params.addBodyParameter("access_token",token);
        params.addBodyParameter("product_id",""+id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Clears the in-flight flag and stops the animation and vibration before
                        // any branch runs, so each status below starts from the same state.
                        isRush=false;
                        dialog.stopAnim();
                        mVibrator.cancel();
                        String result=responseInfo.result;
                        Gson gson=new Gson();
                        ResultEntity resultEntity=gson.fromJson(result,ResultEntity.class);
                        // Only status 10000 shows the order button. The success image replaces the
                        // animation, and isRush stays true so further shakes are ignored.
                        if(resultEntity.getStatus()==10000){
                            isRush=true;
                            dialog.setText("恭喜你，成功抢到货物");
                            dialog.setImageRes(R.mipmap.pic_rush_suc);
                            dialog.setBtnVisible(true);
                        }
                        else if(resultEntity.getStatus()==30002){
                            Utils.showToast(ctx,"该产品不存在或已下架");
                            dialog.setText("该产品不存在或已下架");
                            dialog.setBtnVisible(false);
                        }
                        else if(resultEntity.getStatus()==30006){
                            Utils.showToast(ctx,"赠品还没开抢呢");
                            dialog.setText("赠品还没开抢呢");
                            dialog.setBtnVisible(false);
                        }
                        else if(resultEntity.getStatus()==30007){
                            Utils.showToast(ctx,"没有抢到赠品，快继续摇哦！");
                            dialog.setText("没有抢到赠品，快继续摇哦！");
                            dialog.setBtnVisible(false);
                        }
                        else if(resultEntity.getStatus()==30008){
                            Utils.showToast(ctx,"赠品被抢光了");
                            dialog.setText("赠品被抢光了");
                            dialog.setBtnVisible(false);
                        }
                        else if(resultEntity.getStatus()==30009){
                            // An earlier grab of the same gift also blocks further shakes, but
                            // without showing the order button.
                            isRush=true;
                            dialog.setText("您已经抢过该赠品了");
                            Utils.showToast(ctx,"您已经抢过该赠品了");
                            dialog.setBtnVisible(false);
                        }
                        else if(resultEntity.getStatus()==20006){
                            dialog.setText("登录已经过期，请重新登录");
                            Utils.showToast(ctx,"登录已经过期，请重新登录");
                            dialog.setBtnVisible(false);
                        }
                        else {
                            Utils.showToast(ctx,"添加购物车失败，请重新添加");
                            dialog.setBtnVisible(false);
                        }
                        // 3秒后才能再摇，界面不等待
                        btn_rush.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(dialog.isShowing())mShakeListener.start();
                            }
                        }, 3000);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        isRush=false;
                        dialog.stopAnim();
                        mVibrator.cancel();
                        // A network failure restarts shake detection at once, with no delay, so
                        // the user can try again straight away.
                        mShakeListener.start();
                        Utils.showToast(ctx,R.string.net_error);
                    }
                }
        );
    }

    /**
     * Posts a follow (is_follow=1) or unfollow (0) request. On success, is_follow chooses the icon
     * and the new isFollow value, so the local state only changes after the server accepts it.
     */
    private void postFav(String url,String token,int product_id,final int is_follow){
        RequestParams params=new RequestParams();
        params.addBodyParameter("access_token",token);
        params.addBodyParameter("product_id",""+product_id);
        params.addBodyParameter("is_follow",""+is_follow);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result=responseInfo.result;
                        Gson gson=new Gson();
                        ResultEntity resultEntity=gson.fromJson(result,ResultEntity.class);
                        // Statuses 20101 and 20102 are handled the same as 10000, so all three
                        // update the icon and isFollow to the requested state.
                        if(resultEntity.getStatus()==10000||resultEntity.getStatus()==20101||resultEntity.getStatus()==20102){
                            if(is_follow==0){
                                isFollow=0;
                                iv_title_fav.setImageResource(R.mipmap.ic_unfav);
                                Utils.showToast(ctx,"取消关注");
                            }
                            else{
                                isFollow=1;
                                iv_title_fav.setImageResource(R.mipmap.ic_fav);
                                Utils.showToast(ctx,"关注成功");
                            }
                        }
                        else if(resultEntity.getStatus()==20006){
                            Utils.showToast(ctx,"登录已经过期，请重新登录");
                        }
                        else if(resultEntity.getStatus()==30002){
                            Utils.showToast(ctx,"该产品不存在或已下架");
                        }
                        else {
                            Utils.showToast(ctx,"关注失败，请重新关注");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.showToast(ctx,R.string.net_error);
                    }
                }
        );
    }
    /**
     * Posts an add-to-cart request. On status 10000 the rush button's text is replaced with the
     * count returned in the response's rcount field.
     */
    private void postAddProduct(String url,String token,int id){
        RequestParams params=new RequestParams();
        params.addBodyParameter("access_token",token);
        params.addBodyParameter("product_id",""+id);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result=responseInfo.result;
                        Gson gson=new Gson();
                        ResultEntity resultEntity=gson.fromJson(result,ResultEntity.class);
                        if(resultEntity.getStatus()==10000){
                            Utils.showToast(ctx,"加入成功");
                            btn_rush.setText(resultEntity.getRcount() + "件产品");
                        }
                        else if(resultEntity.getStatus()==20006){
                            Utils.showToast(ctx,"登录已经过期，请重新登录");
                        }
                        else {
                            Utils.showToast(ctx,"添加购物车失败，请重新添加");
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.showToast(ctx,R.string.net_error);
                    }
                }
        );
    }
    /**
     * Fills every detail view from the parsed product. It is called once per successful info
     * response, on the callback thread, which xUtils runs on the UI thread.
     */
    private void setControlData(ProductEntity p){
        if(p.getIs_follow()==0) iv_title_fav.setImageResource(R.mipmap.ic_unfav);
        else iv_title_fav.setImageResource(R.mipmap.ic_fav);
        // Sold out takes priority: with remain_count 0 the button reads sold out even if the rush
        // time is still in the future. If neither branch matches, the button keeps its layout text
        // and stays enabled.
        if(p.getRemain_count()<1){
            btn_rush.setText("已抢空");
            btn_rush.setEnabled(false);
        }
        else if(p.getRush_time()>(System.currentTimeMillis()/1000)){
            btn_rush.setText("即将开抢");
            btn_rush.setEnabled(false);
        }
        tv_product_name.setText(p.getName());
        tv_sale_title.setText(p.getSale_title());
        tv_product_price.setText(p.getPrice() + "元  ");
        tv_product_old_price.setText(p.getOld_price() + "元  ");
        Utils.textViewDelStyle(tv_product_old_price);
        tv_product_guarantee1.setText("优质商家   ");
        tv_product_guarantee2.setText("   品质保证");
        tv_product_sale.setText("  已售 " + p.getSale_count());
        tv_product_remain.setText("剩余 " + p.getRemain_count());
        // getBusiness() is dereferenced without a check, so the response is expected to always
        // carry a business object.
        tv_shop_address.setText(p.getBusiness().getAddress());
        tv_shop_name.setText(p.getBusiness().getShop_name());
        // Builds one line per attention item as "title: content\n". Then any "<br>" inside the
        // content is turned into a newline; for example, content "a<br>b" shows as two lines.
        String str="";
        List<SubItemEntity> items=p.getAttention();
        if(items!=null) {
            for (SubItemEntity itemEntity : items) {
                str += itemEntity.getTitle() + ": " + itemEntity.getContent() + "\n";
            }
        }
        tv_product_attention.setText(str.replace("<br>","\n"));
        setGallery(p.getPic_urls());

        // detail_url is appended to the API base path, so it is expected to be a path that begins
        // with "/".
        setWebSetting("http://203.0.113.10:8080/custom/v1"+p.getDetail_url());
    }
    /**
     * Requests the product info; the token is added only when logged in. On status 10000 it stores
     * the product, seeds isFollow and fills the views; any other status shows the server's
     * message.
     */
    private void postData(String url,int id){
        RequestParams params=new RequestParams();
        params.addBodyParameter("id",""+id);
        if(user!=null) params.addBodyParameter("access_token",user.getAccess_token());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result=responseInfo.result;
                        Gson gson=new Gson();
                        ResponseJsonEntity rje=gson.fromJson(result,ResponseJsonEntity.class);
                        if(rje.getStatus()==10000){
                            productEntity =rje.getProduct_info();
                            isFollow = productEntity.getIs_follow();
                            setControlData(productEntity);
                        }
                        else {
                            Utils.showToast(ctx, rje.getMsg());
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Utils.showToast(ctx,R.string.net_error);
                    }
                }
        );
    }

    /**
     * Builds the banner from the product's picture URLs: one indicator dot per URL, and an adapter
     * that loads each URL into an item image. A new BitmapUtils and list are created on each call.
     */
    public void setGallery(String[] urls){
        bitmapUtils=new BitmapUtils(ctx);
        dataList = new ArrayList<>();

        ll_focus_indicator_container=(LinearLayout)findViewById(R.id.ll_focus_indicator_container);
        // The dots are created before the selection listener is attached, because that listener
        // looks them up by id as soon as an item is selected.
        initFocusIndicatorContainer(urls.length);
        gallery= (BannerGallery) findViewById(R.id.banner_gallery);
        for (int i=0;i<urls.length;i++){
            dataList.add(urls[i]);
        }

        mAdapter=new QuickAdapter<String>(ctx,R.layout.item_prodetail_banner,dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setImageUrl(R.id.gallery_image,item);
            }

        };
        gallery.setAdapter(mAdapter);
        gallery.setFocusable(true);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Wraps the gallery position into a dot index, since the gallery position can
                // exceed the number of URLs. With 3 URLs, position 7 maps to dot 1. An empty URL
                // array would make this a division by zero.
                position = position % urls.length;
                // The previous dot is set back to normal before the new one is highlighted, so
                // exactly one dot is marked; dots are found by the ids 0..n-1 given in
                // initFocusIndicatorContainer.
                ImageView preSelImg = (ImageView)ll_focus_indicator_container.findViewById(preSelImgIndex);
                preSelImg.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.ic_point_normal));
                ImageView currentSelImg = (ImageView)ll_focus_indicator_container.findViewById(position);
                currentSelImg.setImageDrawable(ctx.getResources().getDrawable(R.mipmap.ic_point_select));
                preSelImgIndex = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Adds one 15×15 dot per image to the indicator row, each 10 px from its left neighbour, all
     * starting as unselected. The ids 0..n-1 are the lookup keys used by the gallery's selection
     * listener.
     */
    private void initFocusIndicatorContainer(int urlLength){
        for (int i=0;i<urlLength;i++){
            ImageView imageView = new ImageView(this);
            imageView.setId(i);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(10,0,0,0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.mipmap.ic_point_normal);

            ll_focus_indicator_container.addView(imageView);
        }
    }

    /**
     * Creates a new shake dialog on each press. Its button opens OrderActivity with the product
     * under "pro" and the access token under "token", then closes the dialog.
     */
    public void showDialog(){
        dialog=new CustomDialogShake(ctx,R.style.dialogstyle,new ButtonClickListener(ctx) {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("pro", productEntity);
                bundle.putString("token", user.getAccess_token());
                intent.putExtras(bundle);
                intent.setClass(ctx, OrderActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
        // Shake detection starts as soon as the dialog is visible; beginShake stops any listener
        // left over from an earlier dialog.
        beginShake(dialog);

    }

    //开始摇动过程
    public void beginShake(final CustomDialogShake dlg) {
        //开始抖动
        dlg.startAnim();
        /*
         * 获取系统震动服务 需添加：<uses-permission
         * android:name="android.permission.VIBRATE"></uses-permission> 否则会抛出
         * java.lang.SecurityException: Requires VIBRATE permission 异常
         */
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        // 实例化摇一摇监听器对象，先停掉上一个对话框的
        if(mShakeListener!=null)mShakeListener.stop();
        // A new listener is created for each dialog, so the old one must already be stopped for
        // only one to report shakes.
        mShakeListener = new ShakeListener(ProductDetailActivity.this);
        // 设置摇一摇监听器的事件监听方法
        mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
            @Override
            public void onShake() {
                // Fires only when no rush is pending or finished and the current dialog is open.
                // The listener is stopped before the request so repeated shakes can't send
                // duplicates; postRushProduct's callbacks restart it.
                if(isRush==false&&dialog.isShowing()){
                    isRush=true;
                    dlg.setText("正在抢货");
                    dlg.startAnim();
                    mShakeListener.stop();
                    startVibrato();// 开始 震动
                    postRushProduct("http://203.0.113.10:8080/custom/v1/order/triggerShopping" ,user.getAccess_token(),mID);
                }
            }
        });

    }
    //开始执行震动
    public void startVibrato() {
        // Android reads the first entry as a delay: wait 500 ms, vibrate 200 ms, wait 500 ms,
        // vibrate 200 ms, then stop. Any rush response cancels it early.
        mVibrator.vibrate( new long[]{500,200,500,200}, -1); //第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，非-1为从pattern的指定下标开始重复
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 取消摇一摇服务
        if(mShakeListener!=null)mShakeListener.stop();
        // Stops the shake listener and closes the dialog together, so neither a shake nor an open
        // dialog outlives the activity.
        if(dialog!=null)dialog.dismiss();
    }

}
