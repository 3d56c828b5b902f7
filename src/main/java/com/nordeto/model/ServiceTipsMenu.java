package com.nordeto.model;

import android.support.annotation.DrawableRes;

/**
 * One tile of a service menu grid: the label shown, the type string the click handlers compare
 * against (e.g. "ServiceTypeShuttle", "MainDashBoardiReport") and the tile's icon.
 */
public class ServiceTipsMenu {

	private String menuName;

	private String menuType;

	/**
	 * Drawable resource id of the icon, passed to ImageView.setImageResource.
	 */
	private int imageSRC;

	public ServiceTipsMenu(String menuName, String menuType, @DrawableRes int imageSRC) {
		this.menuName = menuName;
		this.menuType = menuType;
		this.imageSRC = imageSRC;
	}

	public String getMenuName() {
		return menuName;
	}

	public String getMenuType() {
		return menuType;
	}

	public int getImageSRC() {
		return imageSRC;
	}
}
