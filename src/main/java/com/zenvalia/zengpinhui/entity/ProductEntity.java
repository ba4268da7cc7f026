/*
 * Holds one product record as a serializable bean: identifiers, category and area numbers, prices
 * and counts, timestamps, image and detail links, a nested PoiEntity, two SubItemEntity lists and
 * a BusinessEntity. Every accessor reads or writes its field directly, with no checks or derived
 * values, so keeping fields consistent with each other is up to whoever fills the object.
 * ResponseJsonEntity carries instances of it both in a list and as a single product.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 产品实体类
 */
public class ProductEntity implements Serializable {
	/**
	 * Fixed at 1 so Java serialization treats stored forms of this class as compatible even after
	 * fields change; fields added later read back as 0 or null instead of failing.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Primitive fields start at 0 when never set, so a stored 0 cannot be told apart from a value
	 * that was never supplied.
	 */
	private int product_id;
	private int buid;
	private int category;
	private int bcat;
	private int scat;
	private int area_id;
	/**
	 * Serializing a product also serializes poi, the lists and business, which throws
	 * NotSerializableException if any of their runtime classes is not Serializable.
	 */
	private PoiEntity poi;
	private int on_sale;
	/**
	 * The price setters accept any int, including negatives, and no relation between price,
	 * old_price and other_price is enforced.
	 */
	private int price;
	private int old_price;
	private int other_price;
	/**
	 * sale_count and remain_count are independent; setting one never adjusts the other.
	 */
	private int sale_count;
	private int remain_count;

	/**
	 * Time values are longs stored exactly as given; their unit and epoch are not checked here.
	 */
	private long rush_time;
	private long post_time;

	private String name;
	private String sale_title;
	private String index_pic_url;
	/**
	 * The array is held by reference: setPic_urls keeps the caller's array and getPic_urls returns
	 * that same array, so edits made through either side change this product.
	 */
	private String[] pic_urls;
	/**
	 * Both lists are kept by reference in the same way as pic_urls; a null list stays null rather
	 * than becoming empty.
	 */
	private List<SubItemEntity> attention;
	private List<SubItemEntity> guarantee;
	private String detail_url;
	private int like_count;
	private int view_count;
	private int comment_count;
	private int fav_count;
	private int share_count;
	/**
	 * is_follow is an int rather than a boolean, and nothing limits it to two values.
	 */
	private int is_follow;
	private int lmonth_sale_count;
	/**
	 * good_rate and poor_rate are separate ints with no range check and no requirement that they
	 * add up to anything.
	 */
	private int good_rate;
	private int poor_rate;
	private long created_at;
	private long updated_at;
	private BusinessEntity business;
	public int getProduct_id() {
		return product_id;
	}
	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}
	public int getBuid() {
		return buid;
	}
	public void setBuid(int buid) {
		this.buid = buid;
	}
	public int getCategory() {
		return category;
	}
	public void setCategory(int category) {
		this.category = category;
	}
	public int getBcat() {
		return bcat;
	}
	public void setBcat(int bcat) {
		this.bcat = bcat;
	}
	public int getScat() {
		return scat;
	}
	public void setScat(int scat) {
		this.scat = scat;
	}
	public int getArea_id() {
		return area_id;
	}
	public void setArea_id(int area_id) {
		this.area_id = area_id;
	}
	public PoiEntity getPoi() {
		return poi;
	}
	public void setPoi(PoiEntity poi) {
		this.poi = poi;
	}
	
	public long getRush_time() {
		return rush_time;
	}
	public void setRush_time(long rush_time) {
		this.rush_time = rush_time;
	}
	public long getPost_time() {
		return post_time;
	}
	public void setPost_time(long post_time) {
		this.post_time = post_time;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSale_title() {
		return sale_title;
	}
	public void setSale_title(String sale_title) {
		this.sale_title = sale_title;
	}
	public int getRemain_count() {
		return remain_count;
	}
	public void setRemain_count(int remain_count) {
		this.remain_count = remain_count;
	}
	public String getIndex_pic_url() {
		return index_pic_url;
	}
	public void setIndex_pic_url(String index_pic_url) {
		this.index_pic_url = index_pic_url;
	}
	public String[] getPic_urls() {
		return pic_urls;
	}
	public void setPic_urls(String[] pic_urls) {
		this.pic_urls = pic_urls;
	}
	public int getOn_sale() {
		return on_sale;
	}
	public void setOn_sale(int on_sale) {
		this.on_sale = on_sale;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getOld_price() {
		return old_price;
	}
	public void setOld_price(int old_price) {
		this.old_price = old_price;
	}
	public int getOther_price() {
		return other_price;
	}
	public void setOther_price(int other_price) {
		this.other_price = other_price;
	}
	public List<SubItemEntity> getAttention() {
		return attention;
	}
	public void setAttention(List<SubItemEntity> attention) {
		this.attention = attention;
	}
	public List<SubItemEntity> getGuarantee() {
		return guarantee;
	}
	public void setGuarantee(List<SubItemEntity> guarantee) {
		this.guarantee = guarantee;
	}
	public int getLike_count() {
		return like_count;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public int getView_count() {
		return view_count;
	}
	public void setView_count(int view_count) {
		this.view_count = view_count;
	}
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public int getFav_count() {
		return fav_count;
	}
	public void setFav_count(int fav_count) {
		this.fav_count = fav_count;
	}
	public int getShare_count() {
		return share_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
	public int getSale_count() {
		return sale_count;
	}
	public void setSale_count(int sale_count) {
		this.sale_count = sale_count;
	}
	public int getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
	public int getLmonth_sale_count() {
		return lmonth_sale_count;
	}
	public void setLmonth_sale_count(int lmonth_sale_count) {
		this.lmonth_sale_count = lmonth_sale_count;
	}
	public int getGood_rate() {
		return good_rate;
	}
	public void setGood_rate(int good_rate) {
		this.good_rate = good_rate;
	}
	public int getPoor_rate() {
		return poor_rate;
	}
	public void setPoor_rate(int poor_rate) {
		this.poor_rate = poor_rate;
	}
	public long getCreated_at() {
		return created_at;
	}
	public void setCreated_at(long created_at) {
		this.created_at = created_at;
	}
	public long getUpdated_at() {
		return updated_at;
	}
	public void setUpdated_at(long updated_at) {
		this.updated_at = updated_at;
	}
	public String getDetail_url() {
		return detail_url;
	}
	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}
	/**
	 * Returns the stored business object itself, or null if never set, so changes made to it are
	 * visible through this product.
	 */
	public BusinessEntity getBusiness() {
		return business;
	}
	public void setBusiness(BusinessEntity business) {
		this.business = business;
	}
}
