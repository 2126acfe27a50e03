/*
 * Loads the signed-in dealer's stored configuration each time the screen resumes and publishes it
 * in Session. It then turns the product pages into three ordered section lists, resolved through a
 * shared code-to-product lookup. onCreate wires the three buttons and starts a background
 * version-code request; its listener stores the returned number, then asks for the update dialog.
 * onResume replaces Session.CustomerOrders with zero counts, so coming back to this screen starts
 * every product from an empty count.
 */
package com.alrevel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Section;
import com.alrevel.data.Session;
import com.alrevel.data.json.BaseModel;
import com.alrevel.data.json.ConfigResponse;
import com.alrevel.data.json.PointOfSaleConfig;
import com.alrevel.data.json.ProductPage;
import com.alrevel.data.json.ProductSection;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.Log;
import com.alrevel.utilites.PreferenceUtils;
import com.alrevel.web.HttpTaskListener;
import com.alrevel.web.WebServicesClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Home screen after sign-in: shows the dealer, starts a new order or the records of sale, and
 * logs out. Each time it is shown it loads the stored config into Session and builds the
 * catalogue the order form reads.
 */
public class Dashboard extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "Dashboard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dashboard);
		findViewById(R.id.dashboard_new_order).setOnClickListener(this);
		findViewById(R.id.dashboard_records_of_sale).setOnClickListener(this);
		findViewById(R.id.dashboard_logout).setOnClickListener(this);
		// versionCodeListener is a field initialiser, so it is already set when onCreate runs; the
		// request answers asynchronously through it.
		WebServicesClient.GetGooglePlayVersionCode(this, versionCodeListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set before any screen opened from here formats or parses amounts.
		ConstantsApp.DOLLAR_SYMBOL = PreferenceUtils.getInstance(this).getCurrencySymbol();
		ConfigResponse configResponse = BaseModel.fromJson(PreferenceUtils.getInstance(this).getUserConfig(),
				ConfigResponse.class);
		// Must be assigned before buildCatalogue and the dealer-name lookup below, which both read
		// Session.Config.
		Session.Config = configResponse.pointOfSaleConfiguration;
		buildCatalogue(Session.Config);
		((TextView) findViewById(R.id.dashboard_dealer_name)).setText(
				Session.Config.dealerConfig.contactFirstName + " " + Session.Config.dealerConfig.contactLastName);
	}

	/**
	 * One Section per product section of each page, its codes resolved against the product line,
	 * and an empty count in CustomerOrders for every product.
	 */
	private void buildCatalogue(PointOfSaleConfig config) {
		HashMap<Integer, Product> productLine = new HashMap<>();
		// A new map on every build, so counts left from an earlier order are dropped.
		Session.CustomerOrders = new HashMap<>();
		for (Product product : config.productLine) {
			// Keyed by code; a later product with the same code replaces the earlier one in this
			// lookup.
			productLine.put(product.code, product);
			Session.CustomerOrders.put(product, new ProductSetCount(0, 0));
		}
		Session.SwAdv = toSections(config.standardProductPage, productLine);
		Session.Additional = toSections(config.additionalProductPage, productLine);
		Session.Custom = toSections(config.customSetPage, productLine);
	}

	private ArrayList<Section> toSections(ProductPage page, HashMap<Integer, Product> productLine) {
		ArrayList<Section> sections = new ArrayList<>();
		// A missing page or section list yields an empty list, so these three Session lists are
		// never null.
		if (page == null || page.productSections == null) {
			return sections;
		}
		for (ProductSection productSection : page.productSections) {
			Section section = new Section();
			section.name = productSection.name;
			for (Integer code : productSection.productCodes) {
				Product product = productLine.get(code);
				// Codes absent from the product line are skipped rather than added as null.
				if (product != null) {
					section.products.add(product);
				}
			}
			// Sorts by ascending listPriority with null last. The sort is stable, so equal
			// priorities keep the configured order; e.g. priorities 2, null, 1 become 1, 2, null.
			Collections.sort(section.products, new Comparator<Product>() {
				@Override
				public int compare(Product a, Product b) {
					return Integer.compare(a.listPriority == null ? Integer.MAX_VALUE : a.listPriority,
							b.listPriority == null ? Integer.MAX_VALUE : b.listPriority);
				}
			});
			sections.add(section);
		}
		return sections;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.dashboard_new_order:
			startActivity(new Intent(this, OrderFormActivity.class));
			break;
		case R.id.dashboard_records_of_sale:
			startActivity(new Intent(this, ROSActivity.class));
			break;
		case R.id.dashboard_logout:
			logoutUser();
			break;
		default:
			break;
		}
	}

	private HttpTaskListener versionCodeListener = new HttpTaskListener() {
		@Override
		public void Success(String response) {
			try {
				PreferenceUtils.getInstance(Dashboard.this).saveGooglePlayVersionCode(
						new JSONObject(response).getInt("versionCode"));
				// Runs only once the parsed number has been stored; a missing or non-integer
				// versionCode throws into the catch below, so no dialog is shown.
				showUpdateDialog();
			} catch (JSONException e) {
				Log.e(TAG, "version code: " + e.getMessage());
			}
		}

		// Failures are ignored, so the version check never interrupts the dashboard.
		@Override
		public void Fail(String errorMessage) {
		}

		@Override
		public void Fail(Pair<Integer, String> pair) {
		}
	};
}
