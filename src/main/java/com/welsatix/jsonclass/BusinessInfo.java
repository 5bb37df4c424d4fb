/*
 * Serializable record of one business-circle shop, with its identity, contact, address, position
 * as string coordinates, icon id and flags for info completion, binding and sales.
 */
package com.welsatix.jsonclass;

import java.io.Serializable;

public class BusinessInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized instances still load after field changes only if those changes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String		id			= null;
	public String		uid			= null;
	public int			pos		= 0;		// 索引位置(关联BaiduMap的OverlayItem数组中的索引,用于点击商圈时找出对应的OverlayItem)
	public String		name		= null;									// 商圈名称
	public String		telephone	= null;									// 电话
	public String		address	= null;				// 地址
	public String		cid			= null;								// 商圈栏目
	public String		town		= null;									// 所属街道
	public String		logo		= null;									// LOGO
	public int			is_shop_full_info	= 0;					// 商圈基本信息是否完成
	public int			is_shop_bind		= 0;
	public int			is_shop_selled		= 0;							// >0表示有在售的商品
	public String		lng					= null;							// 经度
	public String		lat					= null;								// 纬度
	public int			map_icon			= 0;							// BaiduMap图标ID
}
