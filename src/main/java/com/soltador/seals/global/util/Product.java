/*
 * Describes one entry of the product menu in one of three forms chosen by constructor: a group
 * holding child products, a detail page, or the housing showcase. isProductList and
 * isHousingExample tell the forms apart; fields a form does not set keep their empty or false
 * defaults, and products stays null outside a group. Image names lose their file extension so they
 * can be looked up as drawable names.
 */
package com.soltador.seals.global.util;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements SkfListItem, Serializable {
	private static final long serialVersionUID = 1L;

	private String area = "";
	
	private String menuTitle = "";
	private String menuImage = "";
	private String titleBarTitle = "";
	
	private boolean productGroup = false;
	
	// product group specific
	private ArrayList<Product> products;
	
	//special showcase
	private boolean housingExample = false;
	
	// product detail specific
	private String detailImage = "";
	private String detailTitle = "";
	private String detailText = "";
	
	// constructor for product list
	public Product(String menuTitle, String menuImage, String titleBarTitle, ArrayList<Product> products) {
		// isProductList reports true only for entries made here.
		this.productGroup = true;
		this.menuTitle = menuTitle;
		this.menuImage = cutFileExtension(menuImage);
		this.titleBarTitle = titleBarTitle; 
		this.products = products;
	}
	
	// constructor for product detail
	public Product(String area, String menuTitle, String menuImage, String titleBarTitle,
			String detailimage, String detailtitle, String detailtext) {
		this.area = area;
		this.menuTitle = menuTitle;
		this.menuImage = cutFileExtension(menuImage);
		this.titleBarTitle = titleBarTitle; 
		
		this.detailImage = cutFileExtension(detailimage);
		this.detailTitle = detailtitle;
		this.detailText = detailtext;
	}
	
	//constructor for special showcase
	public Product(String menuTitle, String menuImage, String titleBarTitle) {
		// Marks the showcase entry; it has neither child products nor detail text.
		this.housingExample = true;
		this.menuTitle = menuTitle;
		this.menuImage = cutFileExtension(menuImage);
		this.titleBarTitle = titleBarTitle;
	}
	
	private String cutFileExtension(String filename) {
		// Checks are case sensitive and cut exactly four characters: "seal.png" becomes "seal",
		// while "seal.PNG" stays unchanged.
		if (filename.endsWith(".png") || filename.endsWith(".jpg")) {
			return filename.substring(0, filename.length()-4);
		} else {
			return filename;
		}
	}
	
	public String getArea() {return this.area;}
	public boolean isProductList() {return this.productGroup;}
	public boolean isHousingExample() {return this.housingExample;}
	public String getMenuTitle() {return this.menuTitle;}
	public String getTitleBarTitle() {return this.titleBarTitle;}
	public String getMenuImage() {return this.menuImage;}
	public ArrayList<Product> getProducts() {return this.products;}
	public String getDetailImage() {return this.detailImage;}
	public String getDetailText() {return this.detailText;}
	public String getDetailTitle() {return this.detailTitle;}
}
