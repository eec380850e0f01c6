/*
 * Wraps a shop web service as blocking calls built on the inherited httpGet and post helpers. Read
 * requests build a query string that begins with "?at=" plus an action name, followed by
 * URL-encoded optional parameters. Write requests send the action as an "at" form field through
 * post. Each response body is read fully into a string and parsed with org.json in one of five
 * ways: into a list of Product, CartProduct or OrderHistory; into a single ProductDetail or
 * ExtraFee; into a success flag taken from an integer "error" field; or, for checkout, kept as the
 * raw body. The request methods catch exceptions from building, sending and parsing, so failure
 * shows up as an empty or partly filled list, null, false or an empty string rather than as a
 * thrown error.
 */
package com.fenrono.app.android.shophelper;

import android.util.Log;

import com.fenrono.app.android.dbclass.OrderHistory;
import com.fenrono.app.android.shopclass.CartProduct;
import com.fenrono.app.android.shopclass.DeliverInfo;
import com.fenrono.app.android.shopclass.ExtraFee;
import com.fenrono.app.android.shopclass.Product;
import com.fenrono.app.android.shopclass.ProductDetail;
import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.unit.LanguageSetting;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAPIHelper extends HttpTool {

	/**
	 * Sends one update_cart request with fixed arguments and prints the true or false result, so
	 * the cart update path can be run from a plain Java entry point.
	 */
	public static void main(String[] args) {
		ShopAPIHelper api = new ShopAPIHelper();
		System.out.println(api.updateCart("69081", "AWCCN00134", "1"));
	}

	/**
	 * Product Type
	 */
	public interface PType {

		/**
		 * ALL holds the same "os_all" string as the instance field type_all, so either can be used
		 * where an all-products type code is sent.
		 */
		public final static String ALL = "os_all";
		public final static String AWC_PRODUCTS = "os_awc_products";
		public final static String FEATURED = "os_awc_featured";
		public final static String COLLECTION_TC = "os_awc_collection";
		public final static String ANDOX_AND_BOX = "os_andox_and_box";
		public final static String ANDOX_AND_BOX_ALL = "os_andox_and_box_all";
		public final static String ANDOX_AND_BOX_RECOMMEND = "os_andox_and_box_recommend";
	}

	/**
	 * format : en | tc | sc | jp
	 */
	public final String lang_english = "en";
	/**
	 * Unlike the static codes in PType, these language codes are instance fields, so they are read
	 * through a ShopAPIHelper object.
	 */
	public final String lang_traditional_chinese = "tc";
	public final String lang_simplified_chinese = "sc";
	public final String lang_japaness = "jp";

	/**
	 * currency_hkd is the value checkout_Self_PickUp passes as the currency, which checkout sends
	 * as the c field; the other methods send whatever currency or category string the caller
	 * passes.
	 */
	public final String currency_hkd = "hkd";
	public final String currency_usd = "usd";

	/**
	 * Product type
	 */
	public final String type_all = "os_all";
	/**
	 * These codes share the "os_all" prefix of type_all and are instance fields, separate from the
	 * static PType set.
	 */
	public final String type_souvenir = "os_all_souvenir";
	public final String type_andox_counter = "os_all_andox_counter";
	public final String type_photo = "os_all_photo";
	public final String type_concert_souvenir = "os_all_concert_souvenir";



	/**
	 * Get Products
	 * 
	 * @param type
	 * @param lang
	 * @param category
	 * @return
	 */
	public ArrayList<Product> getProductByCat(String type, String lang, String category, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			// Builds "?at=get_product_by_cat&type=…", adds lang and c only when they are non-null,
			// and always appends loginid. Neither type nor userid is checked for null, and
			// URLEncoder.encode throws NullPointerException on null. A null type or userid
			// therefore ends in the catch before any request is sent, and the method returns an
			// empty list.
			String url = String.format("?at=%s", URLEncoder.encode("get_product_by_cat", "UTF-8"));
			url = url.concat(String.format("&type=%s", URLEncoder.encode(type, "UTF-8")));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));


			AppLog.d("## URL : " + url);
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			// The result depends only on the body. A body that is not a JSON array, such as an
			// error page, throws in the JSONArray constructor and leaves the list empty.
			String output = EntityUtils.toString(res.getEntity());
			AppLog.d("## output : " + output);
			// Each array element becomes one Product, in server order. If an element fails to
			// parse, the products added before it stay in the returned list: a failure at index 2
			// of five elements returns the first two.
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			// Failures are only printed, so a caller cannot tell an error from a category with no
			// products, since both return an empty list.
			e.printStackTrace();
		}

		return al_product;
	}


	/**
	 * Get Latest Products
	 * 
	 * @param lang
	 * @param category
	 * @return
	 */
	public ArrayList<Product> getLatestProducts(String lang, String category, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			// Same query shape as getProductByCat, without the type parameter; userid is still
			// required for the same null reason.
			String url = String.format("?at=%s", URLEncoder.encode("get_latest_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));					
			HttpResponse res = httpGet(url);
			
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			System.out.println(output);
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	/**
	 * Get Point Products
	 * 
	 * @param lang
	 * @param category
	 * @param userid
	 * @return
	 */
	public ArrayList<Product> getPointProducts(String lang, String category, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();
		try {
			// Differs from getLatestProducts only in the get_point_product action. The list is
			// filled the same way and is empty or partial on failure.
			String url = String.format("?at=%s", URLEncoder.encode("get_point_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}
	
	/**
	 * Get Hot Products
	 * @param lang
	 * @param category
	 * @param userid
	 * @return
	 */
	public ArrayList<Product> getHotProducts(String lang, String category, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();
		try {
			// Same query and parsing as getPointProducts, with the get_hot_product action.
			String url = String.format("?at=%s", URLEncoder.encode("get_hot_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	/**
	 * Get discounted product
	 * 
	 * @param lang
	 * @param category
	 * @return
	 */
	public ArrayList<Product> getDiscountProducts(String lang, String category, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			// Same query and parsing as getPointProducts, with the get_discount_product action.
			String url = String.format("?at=%s", URLEncoder.encode("get_discount_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	/**
	 * Get All Products
	 * 
	 * @param lang
	 * @param category
	 * @param type
	 * @return
	 */
	public ArrayList<Product> getAllProducts(String lang, String category, String type, String userid) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			String url = String.format("?at=%s", URLEncoder.encode("get_all_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			// Unlike getProductByCat, type is optional here and comes after c. A null type omits
			// the filter instead of failing, but userid below is still required.
			if(type != null){
				url = url.concat(String.format("&type=%s", URLEncoder.encode(type, "UTF-8")));
			}
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(userid, "UTF-8")));			

			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			JSONArray result_array = new JSONArray(output);
			for(int i = 0; i < result_array.length(); i++){
				JSONObject object = result_array.getJSONObject(i);
				al_product.add(new Product(object));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	/**
	 * 
	 * @param pid
	 * @param lang
	 * @param category
	 * @return
	 */
	public ProductDetail getProductDetail(String pid, String lang, String category) {
		// Starts null and stays null unless the whole body parses as one JSON object and the
		// ProductDetail constructor accepts it, so callers must check for null.
		ProductDetail product = null;
		try {
			String url = String.format("?at=%s", URLEncoder.encode("get_product_detail", "UTF-8"));
			// Every parameter is optional, and no loginid is added to this query.
			if(pid != null)
				url = url.concat(String.format("&pid=%s", URLEncoder.encode(pid, "UTF-8")));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			// The body is parsed as a single JSON object, not an array.
			JSONObject result_array = new JSONObject(output);
			product = new ProductDetail(result_array);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return product;
	}

	/*
	 * Bookmark related
	 */
	/**
	 * Bookmark Product
	 * 
	 * @param productID
	 * @param username
	 * @return
	 */
	public boolean bookmarkProduct(String productID, String username) {
		boolean result = false;
		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			// Sent as form fields through the inherited post: at names the server action, pid the
			// product and loginid the user.
			args.add(new BasicNameValuePair("at", "bookmark_product"));
			args.add(new BasicNameValuePair("pid", productID));
			args.add(new BasicNameValuePair("loginid", username));

			HttpResponse response = post(args);
			
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			System.out.println(output);
			
			// Success needs an integer "error" field equal to 0. A non-zero integer, a string
			// error, a missing field (JSONObject.get throws) or a body that is not a JSON object
			// all leave result false.
			JSONObject json = new JSONObject(output);
			
			// Parse JSON
			if(json.get("error") instanceof Integer ) {
				int status = json.getInt("error");
				if(status==0){
					result = true;
				}
			} else if(json.get("error") instanceof String) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Remove a product from bookmark
	 * 
	 * @param productID
	 * @param username
	 * @return
	 */
	public boolean removeBookmarkProduct(String productID, String username) {
		// Same request shape and success rule as bookmarkProduct, with the remove_bookmark_product
		// action.
		boolean result = false;
		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("at", "remove_bookmark_product"));
			args.add(new BasicNameValuePair("pid", productID));
			args.add(new BasicNameValuePair("loginid", username));

			HttpResponse response = post(args);
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			System.out.println(output);
			JSONObject json = new JSONObject(output);

			// Parse JSON
			if(json.get("error") instanceof Integer ) {
				int status = json.getInt("error");
				if(status==0){
					result = true;
				}
			} else if(json.get("error") instanceof String) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Get all bookmarked products
	 * 
	 * @param lang
	 * @param category
	 * @param username
	 * @return
	 */
	public ArrayList<Product> getBookmarkProducts(String lang, String category, String username) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			String url = String.format("?at=%s", URLEncoder.encode("get_bookmark_list", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			// Unlike the product list calls above, loginid is optional here, so a null username
			// sends the request without it instead of failing in the encoder.
			if(username != null)
				url = url.concat(String.format("&loginid=%s", URLEncoder.encode(username, "UTF-8")));		

			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			System.out.println("getBookmarkProducts: " + output);
			// A literal "null" body means there are no bookmarks. Parsing it with new JSONArray
			// would throw, so this check returns the empty list without going through the catch.
			if(!output.equals("null")){
				JSONArray result_array = new JSONArray(output);
				for(int i = 0; i < result_array.length(); i++){
					JSONObject object = result_array.getJSONObject(i);
					al_product.add(new Product(object));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}




	/**
	 * Cart related
	 */
	/**
	 * Add product to cart
	 * 
	 * @param productID
	 * @param username
	 * @return
	 */
	public boolean addProductToCart(String productID, String username) {
		// Adds by product ID only, with no quantity field; quantities are changed through
		// updateCart, which sends q.
		boolean result = false;
		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("at", "add_to_cart"));
			args.add(new BasicNameValuePair("pid", productID));
			args.add(new BasicNameValuePair("loginid", username));

			HttpResponse response = post(args);
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			System.out.println(output);
			JSONObject json = new JSONObject(output);

			// Parse JSON
			if(json.get("error") instanceof Integer ) {
				int status = json.getInt("error");
				if(status==0){
					result = true;
				}
			} else if(json.get("error") instanceof String) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Remove product from cart
	 * 
	 * @param productID
	 * @param username
	 * @return
	 */
	public boolean removeProductFromCart(String productID, String username) {
		// Same request shape and success rule as addProductToCart, with the remove_from_cart
		// action.
		boolean result = false;
		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("at", "remove_from_cart"));
			args.add(new BasicNameValuePair("pid", productID));
			args.add(new BasicNameValuePair("loginid", username));

			HttpResponse response = post(args);
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			System.out.println(output);
			JSONObject json = new JSONObject(output);

			// Parse JSON
			if(json.get("error") instanceof Integer ) {
				int status = json.getInt("error");
				if(status==0){
					result = true;
				}
			} else if(json.get("error") instanceof String) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Checkout self pick the product
	 * 
	 * @param username
	 * @param isPointCart
	 * @return
	 */
	public String checkout_Self_PickUp(String username, boolean isPointCart) {
		/**
		 * shippingMethod = 0
		 * shipping_address_choice = "" 
		 * shipping_info = ""
		 * is_point_cart = false
		 * regions = "" 
		 * shipping_address = "" 
		 * postal_code = ""
		 * shipping_salutation = "" 
		 * shipping_name = "" 
		 * shipping_ct = "" 
		 * shipping_email = "" 
		 * currency = "hkd"
		 */
		return checkout(username, "0", "", "", false, "", "", "", "", "", "", "", currency_hkd); 
	}

	
	/**
	 * Flattens a DeliverInfo into the thirteen positional arguments of checkout, converting the
	 * shipping method, address choice and shipping info with String.valueOf. deliverInfo is read
	 * outside any try block, so a null one throws NullPointerException to the caller instead of
	 * yielding an empty string.
	 */
	public String checkoutWithDeliverInfo(String username, boolean isPointCart, DeliverInfo deliverInfo, String currency) {
		return checkout(username, 
						String.valueOf(deliverInfo.shippingMethod),
						String.valueOf(deliverInfo.shippingAddressChoice),
						String.valueOf(deliverInfo.shippingInfo),
						isPointCart,
						deliverInfo.getRegion(),
						deliverInfo.shippingAddress,
						deliverInfo.postalCode,
						deliverInfo.salutation,
						deliverInfo.contactName,
						deliverInfo.contactPhone,
						deliverInfo.email,
						currency);
	}
	/**
	 * Checkout the product
	 * 
	 * @param username
	 * @return
	 */
	public String checkout(String username,
							String shippingMethod,
							String shipping_address_choice,
							String shipping_info,
							boolean isPointCart,
							String regions,
							String shipping_address,
							String postal_code,
							String shipping_salutation,
							String shipping_name,
							String shipping_ct,
							String shipping_email,
							String currency) {
		// Returns the raw response body for the caller to interpret, with no JSON parsing here.
		// The catch resets result, so an empty string means building, sending or reading the
		// request failed.
		String result = "";
		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("at", "checkout"));
			// This call names the user "username", while the bookmark and cart calls use
			// "loginid". The salutation goes out as shipping_s and the currency as c.
			args.add(new BasicNameValuePair("username", username));
			args.add(new BasicNameValuePair("shipping_method", shippingMethod));
			
			args.add(new BasicNameValuePair("shipping_address_choice", shipping_address_choice));
			args.add(new BasicNameValuePair("shipping_info", shipping_info));
			// The boolean is sent as the string 1 or 0.
			args.add(new BasicNameValuePair("is_point_cart", isPointCart?"1":"0"));	
			
			args.add(new BasicNameValuePair("region", regions));
			args.add(new BasicNameValuePair("shipping_address", shipping_address));
			args.add(new BasicNameValuePair("postal_code", postal_code));			
			
			args.add(new BasicNameValuePair("shipping_s", shipping_salutation));
			args.add(new BasicNameValuePair("shipping_name", shipping_name));
			args.add(new BasicNameValuePair("shipping_ct", shipping_ct));
			args.add(new BasicNameValuePair("shipping_email", shipping_email));
			// Language is not a parameter of checkout. It is read from
			// LanguageSetting.getRemoteLanguage() each time the request is built.
			args.add(new BasicNameValuePair("lang", LanguageSetting.getRemoteLanguage()));
			args.add(new BasicNameValuePair("c", currency));
			
			Log.d("TEST", "checkout: " + args.toString());

			HttpResponse response = post(args);
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			result = output;
			
			System.out.println(result);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = "";
		}
		
		
		return result;
	}

	/**
	 * Search the product
	 * 
	 * @param lang
	 * @param category
	 * @param keyword
	 * @param username
	 * @return
	 */
	public ArrayList<Product> searchProducts(String lang, String category, String keyword, String username) {
		ArrayList<Product> al_product = new ArrayList<Product>();

		try {
			String url = String.format("?at=%s", URLEncoder.encode("search_product", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			// A null or empty keyword returns the empty list before any request is sent.
			if(keyword == null || keyword.equals("")){
				return al_product;
			}
			url = url.concat(String.format("&keyword=%s", URLEncoder.encode(keyword, "UTF-8")));
			
			// username has no null check, so a null one throws in URLEncoder.encode, and the catch
			// returns the empty list.
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(username, "UTF-8")));		

			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			System.out.println("getBookmarkProducts: " + output);
			// The same literal "null" body check as getBookmarkProducts keeps an empty result from
			// reaching the JSONArray parser.
			if(!output.equals("null")){
				JSONArray result_array = new JSONArray(output);
				for(int i = 0; i < result_array.length(); i++){
					JSONObject object = result_array.getJSONObject(i);
					al_product.add(new Product(object));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	
	/**
	 * Passes null for method, category and weight, so the query carries only username, c (holding
	 * the region) and is_point_cart.
	 */
	public ExtraFee getExtraFeeSelfPick(String username, String region, boolean isPointCart){
		return getExtraFee(username, null, null, region, null, isPointCart);
	}
	
	/**
	 * Get extra Fee of the product
	 * 
	 * @param username
	 * @param method
	 * @param category
	 * @param region
	 * @param weight
	 * @param isPointCart
	 * @return
	 */
	public ExtraFee getExtraFee(String username, String method, String category,
			String region, String weight, boolean isPointCart) {
		// Returns null when the body is the literal "null" or any step fails, so callers must
		// check before reading the fee.
		ExtraFee extraFee = null;

		try {
			String url = String.format("?at=%s", URLEncoder.encode("get_extra_fee", "UTF-8"));
			if(username != null) {
				url = url.concat(String.format("&username=%s", URLEncoder.encode(username, "UTF-8")));
			}
			// Parameter names do not match the query keys: method is sent as country, category as
			// m, region as c and weight as w. Callers must pass each value in the position whose
			// key it belongs to.
			if(method != null) {
				url = url.concat(String.format("&country=%s", URLEncoder.encode(method, "UTF-8")));
			}
			if(category != null) {
				url = url.concat(String.format("&m=%s", URLEncoder.encode(category, "UTF-8")));
			}
			if(region != null) {
				url = url.concat(String.format("&c=%s", URLEncoder.encode(region, "UTF-8")));
			}
			if(weight != null) {
				url = url.concat(String.format("&w=%s", URLEncoder.encode(weight, "UTF-8")));
			}
			
			// is_point_cart is always sent, as 1 or 0, even when every other optional parameter is
			// null.
			url = url.concat(String.format("&is_point_cart=%s", isPointCart?"1":"0"));
			
			
			Log.d("TEST", "asdsad: " + url.toString());
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			System.out.println("get Extra fee: " + output);
			if (!output.equals("null")) {
				JSONObject result_object = new JSONObject(output);
				extraFee = new ExtraFee(result_object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return extraFee;
	}

	/**
	 * Edit the quantity of product in cart
	 * 
	 * @param productID
	 * @param username
	 * @param quantity
	 * @return
	 */
	public boolean updateCart(String productID, String username, String quantity) {
		// quantity is sent unchanged as the string q. Success uses the same check as the bookmark
		// and cart calls: an integer "error" field equal to 0.
		boolean result = false;

		try {
			// HTTP POST
			ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
			args.add(new BasicNameValuePair("at", "update_cart"));
			args.add(new BasicNameValuePair("pid", productID));
			args.add(new BasicNameValuePair("loginid", username));
			args.add(new BasicNameValuePair("q", quantity));

			HttpResponse response = post(args);
			int statusCode = response.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(response.getEntity());
			System.out.println(output);
			JSONObject json = new JSONObject(output);

			// Parse JSON
			if(json.get("error") instanceof Integer ) {
				int status = json.getInt("error");
				if(status==0){
					result = true;
				}
			} else if(json.get("error") instanceof String) {
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * 
	 * @param lang
	 * @param category: currency type
	 * @param username
	 * @return
	 */
	public ArrayList<CartProduct> getCartProducts(String lang, String category, String username) {
		// Elements are built as CartProduct rather than Product. All three parameters are optional
		// and omitted when null.
		ArrayList<CartProduct> al_product = new ArrayList<CartProduct>();

		try {
			String url = String.format("?at=%s", URLEncoder.encode("show_cart", "UTF-8"));
			if(lang != null)
				url = url.concat(String.format("&lang=%s", URLEncoder.encode(lang, "UTF-8")));
			if(category!= null)
				url = url.concat(String.format("&c=%s", URLEncoder.encode(category, "UTF-8")));
			if(username != null)
				url = url.concat(String.format("&loginid=%s", URLEncoder.encode(username, "UTF-8")));		

			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			System.out.println("getCartProducts: " + output);
			if(!output.equals("null")){
				JSONArray result_array = new JSONArray(output);
				for(int i = 0; i < result_array.length(); i++){
					JSONObject object = result_array.getJSONObject(i);
					al_product.add(new CartProduct(object));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return al_product;
	}

	/**
	 * username is required, since a null one throws inside the try and yields an empty list. The
	 * language comes from LanguageSetting.getWPLanguage(), a different source from the
	 * getRemoteLanguage() used by checkout.
	 */
	public ArrayList<OrderHistory> getOrderHistory(String username) {
		ArrayList<OrderHistory> arrayInstance = new ArrayList<OrderHistory>();
		try {
			String url = String.format("?at=%s", URLEncoder.encode("get_order_history","UTF-8"));
			url = url.concat(String.format("&loginid=%s", URLEncoder.encode(username, "UTF-8")));
			
			// Unlike the other parameters, the language value is inserted without URL encoding, so
			// it must already be safe inside a query string.
			url = url.concat(String.format("&lang=%s", LanguageSetting.getWPLanguage()));
			
			HttpResponse res = httpGet(url);
			int statusCode = res.getStatusLine().getStatusCode();
			String output = EntityUtils.toString(res.getEntity());
			if(!output.equals("null")){
				JSONArray array = new JSONArray(output);
				for(int i=0;i<array.length();i++) {
					JSONObject object = array.getJSONObject(i);
					// Each object is converted through the static OrderHistory.CreateInstance
					// factory instead of a constructor. Entries added before a failing element are
					// kept in the returned list.
					arrayInstance.add(OrderHistory.CreateInstance(object));
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return arrayInstance;
	}

}
