/*
 * Models a server reply made of an int status, a message and many optional payloads, each a list,
 * an array, a String or a nested entity such as ProductEntity or WalletEntity. Only getters exist,
 * and no constructor or setter writes any field, so values can arrive only through reflective
 * field binding or Java deserialization. Payloads absent from a reply stay null and status stays
 * 0.
 */
package com.zenvalia.zengpinhui.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器接口返回值
 */
public class ResponseJsonEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int status;
	private String msg;
	private String promotion;
	private List<AddressEntity> address_list;
	private List<ProductEntity> product_list;
	private List<ActivityEntity> activity_list;
	private String[] guide_pics;
	private List<NoticeEntity> notice_list;
	private List<CaptchaEntity> captcha_list;
	private List<FollowEntity> follow_list;
	/**
	 * has_more is a String rather than a boolean, so callers compare its text and must handle
	 * null.
	 */
	private String has_more;
	private List<CityEntity> hot_city;
	private List<CityEntity> all_city;
	private List<CategoryEntity> small_cat;
	private List<CategoryEntity> big_cat;
	private VersionEntity new_version;
	private ProductEntity product_info;
	private List<CarGroupEntity> shopping_cart;
	/**
	 * wallet_datail is a list of WalletEntity while wallet_info holds a single one; both use the
	 * same type.
	 */
	private List<WalletEntity> wallet_datail;
	private UserEntity user_info;
	private WalletEntity wallet_info;
	private List<OrderEntity> all_order;
	/**
	 * business and activity are single objects, whereas activity_list and activity_item are lists
	 * with different element types.
	 */
	private BusinessEntity business;
	private ActivityEntity activity;
	private List<FindItemEntity> activity_item;

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public String getPromotion() {
		return promotion;
	}

	/**
	 * Getters return the stored collections themselves, so a caller that modifies a returned list
	 * changes this response.
	 */
	public List<AddressEntity> getAddress_list() {
		return address_list;
	}

	public List<ProductEntity> getProduct_list() {
		return product_list;
	}

	public List<ActivityEntity> getActivity_list() {
		return activity_list;
	}

	public String[] getGuide_pics() {
		return guide_pics;
	}

	public List<NoticeEntity> getNotice_list() {
		return notice_list;
	}

	public List<CaptchaEntity> getCaptcha_list() {
		return captcha_list;
	}

	public List<FollowEntity> getFollow_list() {
		return follow_list;
	}

	public String getHas_more() {
		return has_more;
	}

	public List<CityEntity> getHot_city() {
		return hot_city;
	}

	public List<CityEntity> getAll_city() {
		return all_city;
	}

	public List<CategoryEntity> getSmall_cat() {
		return small_cat;
	}

	public List<CategoryEntity> getBig_cat() {
		return big_cat;
	}

	public VersionEntity getNew_version() {
		return new_version;
	}

	public ProductEntity getProduct_info() {
		return product_info;
	}

	public List<CarGroupEntity> getShopping_cart() {
		return shopping_cart;
	}

	public List<WalletEntity> getWallet_datail() {
		return wallet_datail;
	}

	public UserEntity getUser_info() {
		return user_info;
	}

	public WalletEntity getWallet_info() {
		return wallet_info;
	}

	public List<OrderEntity> getAll_order() {
		return all_order;
	}

	public BusinessEntity getBusiness() {
		return business;
	}

	public ActivityEntity getActivity() {
		return activity;
	}

	public List<FindItemEntity> getActivity_item() {
		return activity_item;
	}
}
