/*
 * Binds one Section to a list: position 0 is a header row and positions 1 to n are its products,
 * after hidden products are dropped at construction. The isSetProduct flag picks one of two
 * layouts. In set mode the header carries a single checkbox and a summed price for the whole set,
 * and product rows are plain labels. Otherwise the header is a title and each product row has its
 * own checkbox, price and quantity spinner. The checkbox and spinner listeners write into Product
 * fields and Session.CustomerOrders, and each bind reads those counts back, so that map is the
 * state shared between binding and callbacks.
 */
package com.alrevel.data.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alrevel.R;
import com.alrevel.data.Product;
import com.alrevel.data.ProductSetCount;
import com.alrevel.data.Section;
import com.alrevel.data.Session;
import com.alrevel.utilites.ConstantsApp;
import com.alrevel.utilites.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the list adapter and also as the listener for every row checkbox and for every non-set
 * quantity spinner. The listeners find their row through the ViewHolder stored as that row's tag.
 */
public class SectionAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

	private static final String TAG = "SectionAdapter";
	Section mSection;
	Context mContext;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_MAX_COUNT = 2;
	/**
	 * These static fields are shared by every SectionAdapter instance, so group 900 lead-product
	 * tracking spans all sections on screen.
	 */
	private static boolean isLeadAdvSelected = false;
	private static boolean isOtherSelected = false;
	/**
	 * Holds how many lead products are in selectedProduct. When it drops back to 0, both lead
	 * flags are cleared.
	 */
	private static int cnt = 0;
	private static List<Product> selectedProduct = new ArrayList<Product>();
	private static Product leadProduct;
	boolean otherProductSelected;
	/**
	 * Chooses which layout each row type inflates, which holder fields are bound, and which branch
	 * of populate and onCheckedChanged runs.
	 */
	boolean isSetProduct = false;

	/**
	 * Hidden products are removed first so that getCount and the row positions match the visible
	 * rows. The Section passed in is changed in place.
	 */
	public SectionAdapter(Section section, Context activity, boolean isSetProduct) {
		this.mSection = removeHiddenProducts(section);
		this.mContext = activity;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.isSetProduct = isSetProduct;
	}
	
	/*
	 * Hidden Item changes - remove hidden product from arraylist so
	 * that only one painted drawable space will be available, not two
	 */
	private Section removeHiddenProducts(Section section) {
		
		// This is the section's own list, so the caller's Section also loses its hidden products.
		// The Iterator.remove call allows removal while looping without a
		// ConcurrentModificationException.
		ArrayList<Product> products = section.products;

		Iterator<Product> itr = products.iterator();
		while (itr.hasNext()) {
			Product product = itr.next();

			if (product.isHiddenForSelection) {
				itr.remove();
			}
		}
		
		section.products=null;
		section.products=products;
		
		return section;
	}

	@Override
	public int getCount() {
		// Including section name
		return mSection.products.size() + 1;
	}

	/**
	 * Positions 1 to n map to list indexes 0 to n-1. For example, position 2 returns the second
	 * visible product.
	 */
	@Override
	public Object getItem(int i) {
		// If position =0, return section text
		if (i == 0) {
			return mSection.name;
		}
		// If position > size of items, return null as well
		if (i > this.getCount()) {
			return null;
		} else {
			// return Items based on position -1 as the first section is a
			// section text.
			return mSection.products.get(i - 1);
		}
	}
	
	/**
	 * Concatenates the sections in Session.SwAdv, Additional and Custom, in that order.
	 */
	public ArrayList<Section> getAllProducts(){
		ArrayList<Section> products=new ArrayList<>();
		products.addAll(Session.SwAdv);
		products.addAll(Session.Additional);
		products.addAll(Session.Custom);
		return products;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getItemViewType(int position) {
		// Separate types make ListView recycle header and item rows apart, so a convertView always
		// matches its row type and the tag cast in getView is consistent.
		return position == 0 ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_MAX_COUNT;
	}

	LayoutInflater inflater = null;

	/**
	 * Which fields are non-null depends on the mode and the row type. The populate methods treat a
	 * holder whose itemName and itemQuantity are both null as the label row.
	 */
	public static class ViewHolder {
		public int position;
		public CheckBox itemName;
		public TextView price;
		public Spinner itemQuantity;
		public TextView sectionName;
		public LinearLayout productLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.d("SectionAdapter", "SectionAdapter.getView()");
		ViewHolder holder = null;
		int type = getItemViewType(position);

		// If convertView is null, create a new item view
		if (convertView == null) {

			if (type == TYPE_ITEM) {
				convertView = getItemView(convertView, parent);
				holder = getViewHolder(convertView, TYPE_ITEM);
				final Product product = (Product) getItem(position);
				if (product.isHiddenForSelection) {
					convertView.setVisibility(View.GONE);
				}
			}

			else if (type == TYPE_HEADER) {

				convertView = getHeaderView(convertView, parent);
				holder = getViewHolder(convertView, TYPE_HEADER);

			}

			// The tag is how onCheckedChanged and onItemSelected get back from a widget to its
			// holder and position.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This is updated on every bind because a recycled row may now show a different position,
		// and the listeners read it to find the product.
		holder.position = position;

		if (isSetProduct) {
			poplateSetProducts(holder);
		} else {
			populateNonSetProducts(holder);
		}

		return convertView;
	}

	private void populateNonSetProducts(final ViewHolder holder) {

		// In non-set mode only the header leaves both fields null.
		if ((holder.itemName == null && holder.itemQuantity == null)) {
			holder.sectionName.setText(mSection.name);

		} else {

			final Product product = (Product) getItem(holder.position);

			holder.itemName.setText(product.description);
			holder.itemName.setChecked(product.isSelected);

			Log.d("SectionAdapter", "product.retailPrice.toPlainString() = " + product.retailPrice.toPlainString());
			if (product.retailPriceModifier != null) {
				holder.price.setText(Html
						.fromHtml("<Html><b>" + ConstantsApp.DOLLAR_SYMBOL + product.retailPrice.toPlainString() + product.retailPriceModifier + "</b></Html>"));
			} else {
				holder.price.setText(Html.fromHtml("<Html><b>" + ConstantsApp.DOLLAR_SYMBOL + product.retailPrice.toPlainString() + "</b></Html>"));
			}

			Log.d("SectionAdapter",
				"mSection.name = " + mSection.name + ", product.isSelected = " + product.isSelected + ", product.productCount = " + product.productCount);

			// The checked state follows the order counts rather than product.isSelected: a product
			// counts as ordered when either its product count or its set count is nonzero.
			if (Session.CustomerOrders.get(product).getProductCount() == 0 && Session.CustomerOrders.get(product).getSetCount() == 0) {
				holder.itemName.setChecked(false);
				holder.itemName.setTypeface(null, Typeface.NORMAL);
				holder.itemQuantity.setVisibility(View.INVISIBLE);

			} else {
				holder.itemName.setChecked(true);
				holder.itemName.setTypeface(null, Typeface.BOLD);
				holder.itemQuantity.setVisibility(View.VISIBLE);
				// The spinner index is the count minus one. For example, a count of 3 selects the
				// third entry.
				holder.itemQuantity.setSelection(product.productCount.intValue() - 1);
			}

			// A recycled row may carry another product's price visibility, so the dealer setting
			// is applied again before the group rules below.
			holder.price.setVisibility(Session.Config.dealerConfig.showProductPricing ? View.VISIBLE : View.GONE);

			// Set Visibility for upgrade -900
			if (900 == (product.groupCode).intValue()) {
				// Group 900 never shows the quantity spinner, and its price is forced visible even
				// when the dealer hides pricing.
				holder.itemQuantity.setVisibility(View.INVISIBLE);
				
				if (!Session.Config.dealerConfig.showProductPricing) {
					holder.price.setVisibility(View.VISIBLE);
				}
				
			}
			
			Log.d("PriceVisibility", " " +Session.Config.dealerConfig.showProductPricing);
			// Clicking the row only clears Session.isBackPressed, which the lead-product check in
			// onCheckedChanged reads.
			holder.productLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Session.isBackPressed=false;
					
				}
			});

			// Group code 111 doesn't show the price
			if(product.groupCode.intValue() == 111){
				// This runs last, so group 111 hides the price over both visibility rules above.
				holder.price.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * In set mode the label rows show a product description, and the header, which holds the
	 * checkbox, shows the set name and total.
	 */
	private void poplateSetProducts(final ViewHolder holder) {
		holder.price.setTextColor(mContext.getResources().getColor(R.color.white));
		if ((holder.itemName == null && holder.itemQuantity == null)) {
			final Product product = (Product) getItem(holder.position);
			holder.sectionName.setText(product.description);
			
			if (900 == (product.groupCode).intValue()) {
				// Inside a set, only group 900 products show their own price on their row.
				holder.price.setText(Html.fromHtml("<Html><b>" + ConstantsApp.DOLLAR_SYMBOL + product.retailPrice + "</b></Html>"));
			} else {
				holder.price.setText("");
			}

			if (mSection.isSelected) {
				holder.sectionName.setTypeface(null, Typeface.BOLD);
			} else {
				holder.sectionName.setTypeface(null, Typeface.NORMAL);
			}

		} else {
			holder.itemName.setText(mSection.name);

			// Check if all products are selected in that set, then the section
			// is set to selected
			boolean isAllProductSelected = true;
			// The total skips group 900 products. For example, products priced 10 and 20 plus a
			// group 900 at 5 give $30.
			BigDecimal setPrice = new BigDecimal(0);

			for (Product p : mSection.products) {
				if (900 != (p.groupCode).intValue())
					setPrice = p.retailPrice.add(setPrice);

				if (Session.CustomerOrders.get(p).getProductCount() == 0 && Session.CustomerOrders.get(p).getSetCount() == 0) {
					isAllProductSelected = false;
				}

			}

			// This is stored so onCheckedChanged can compare against it. The setChecked calls
			// below then fire the listener with a matching state, which makes no change.
			mSection.isSelected = isAllProductSelected;
			if (mSection.isSelected) {
				holder.itemName.setChecked(true);

			} else {
				holder.itemName.setChecked(false);

			}

			holder.price.setText(Html.fromHtml("<Html><b>" + ConstantsApp.DOLLAR_SYMBOL + setPrice + "</b></Html>"));
		}

	}

	/**
	 * Unlike the header total, this sum includes group 900 products and uses a literal "$" sign.
	 */
	private String getSetPrice() {
		BigDecimal setPrice = new BigDecimal(0);
		for (Product product : mSection.products) {
			setPrice = product.retailPrice.add(setPrice);
		}
		return "$" + setPrice;
	}

	/**
	 * The roles swap by mode: in set mode, item rows get the label fields and the header gets the
	 * checkbox and spinner. The set header spinner gets an adapter but no item-selected listener.
	 */
	private ViewHolder getViewHolder(View convertView, int viewType) {
		ViewHolder holder = new ViewHolder();
		if (isSetProduct) {
			switch (viewType) {

			case TYPE_ITEM:
				holder.sectionName = convertView.findViewById(R.id.section_name);
				holder.price = convertView.findViewById(R.id.section_price);
				holder.productLayout = (LinearLayout) convertView;

				holder.itemName = null;
				holder.itemQuantity = null;

				break;
			case TYPE_HEADER:
				holder.itemName = convertView.findViewById(R.id.product_name);
				holder.price = convertView.findViewById(R.id.product_price);
				holder.itemQuantity = convertView.findViewById(R.id.product_quantity);

				holder.productLayout = convertView.findViewById(R.id.listview_section);

				// Spinner position p stands for a count of p + 1, as onItemSelected applies.
				String[] quantities = mContext.getResources().getStringArray(R.array.product_quantity);
				final String find_Device = mContext.getResources().getString(R.string.FIND_DEVICE);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_text_center, quantities) {

					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);

						// use a fixed font size except on xhdpi devices
						if (!find_Device.equals("XHDPI")) {
							((TextView) v).setTextSize(16);
						}

						return v;
					}

					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View v = super.getDropDownView(position, convertView, parent);

						((TextView) v).setGravity(Gravity.CENTER);

						return v;
					}

				};

				holder.itemQuantity.setAdapter(adapter);
				// All header checkboxes in set mode route to onCheckedChanged, which then works on
				// the whole section.
				holder.itemName.setOnCheckedChangeListener(this);

				break;

			default:

				break;
			}
		} else {
			switch (viewType) {

			case TYPE_HEADER:
				holder.sectionName = convertView.findViewById(R.id.section_name);
				holder.price = convertView.findViewById(R.id.section_price);
				holder.productLayout = convertView.findViewById(R.id.listview_section);
				// itemName is left null, so the non-set populate treats this holder as the header.
				holder.itemQuantity = null;
				break;
			case TYPE_ITEM:
				holder.itemName = convertView.findViewById(R.id.product_name);
				holder.price = convertView.findViewById(R.id.product_price);
				holder.itemQuantity = convertView.findViewById(R.id.product_quantity);
				holder.productLayout = (LinearLayout) convertView;
				
				String[] quantities = mContext.getResources().getStringArray(R.array.product_quantity);
				final String find_Device = mContext.getResources().getString(R.string.FIND_DEVICE);

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.spinner_text_center, quantities) {

					public View getView(int position, View convertView, ViewGroup parent) {
						View v = super.getView(position, convertView, parent);

						// use a fixed font size except on xhdpi devices
						if (!find_Device.equals("XHDPI")) {
							((TextView) v).setTextSize(16);
						}

						return v;
					}

					public View getDropDownView(int position, View convertView, ViewGroup parent) {
						View v = super.getDropDownView(position, convertView, parent);

						((TextView) v).setGravity(Gravity.CENTER);

						return v;
					}

				};

				holder.itemQuantity.setAdapter(adapter);
				holder.itemName.setOnCheckedChangeListener(this);
				// Spinner changes go to onItemSelected, which updates the count only for selected
				// products.
				holder.itemQuantity.setOnItemSelectedListener(this);

				break;

			default:

				break;
			}

		}
		return holder;
	}

	/**
	 * The set header reuses the product row layout with the quantity hidden and the price shown.
	 * Every header gets the section background colour.
	 */
	private View getHeaderView(View convertView, ViewGroup parent) {
		View view;
		if (isSetProduct) {
			view = inflater.inflate(R.layout.product_item_view, parent, false);
			// the set header shows the price but no quantity
			view.findViewById(R.id.product_quantity).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.product_price).setVisibility(View.VISIBLE);
			CheckBox cb = view.findViewById(R.id.product_name);
			cb.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			view = inflater.inflate(R.layout.product_section, parent, false);
		}
		view.setBackgroundResource(R.color.list_section_color);
		return view;
	}

	/**
	 * In set mode, item rows reuse the section layout with no background and black text. In
	 * non-set mode the price starts visible only if the dealer allows it, and each bind reapplies
	 * this.
	 */
	private View getItemView(View convertView, ViewGroup parent) {
		View view;
		if (isSetProduct) {
			view = inflater.inflate(R.layout.product_section, parent, false);
			view.setBackgroundResource(0);
			TextView sectionName = view.findViewById(R.id.section_name);
			sectionName.setTextColor(mContext.getResources().getColor(R.color.black));
		} else {
			view = inflater.inflate(R.layout.product_item_view, parent, false);
			Log.d("SectionAdapter", "Session.Config.dealerConfig.showProductPricing = " + Session.Config.dealerConfig.showProductPricing);
			if (Session.Config.dealerConfig.showProductPricing) {
				view.findViewById(R.id.product_price).setVisibility(View.VISIBLE);
			}
			CheckBox box = view.findViewById(R.id.product_name);
		}

		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// ADV Settings
		if (isSetProduct) {
			// The handler acts only when the state differs from the stored flag, so a bind-time
			// setChecked with a matching state leaves the orders alone.
			if (mSection.isSelected != isChecked) {
				mSection.isSelected = isChecked;
				Integer integer = new Integer(1);
				Log.d("SectionAdapter", "mSection.isSelected = " + mSection.isSelected);

				// Checking marks each product selected, raises a zero count to 1 and adds one to
				// its set count. A missing entry becomes ProductSetCount(1, 1). For example, a
				// count of 2 with set count 0 becomes product count 2 with set count 1.
				if (isChecked) {
					for (Product setProduct : mSection.products) {
						setProduct.isSelected = true;

						if (setProduct.productCount == 0) {
							setProduct.productCount = integer;
						}
						ProductSetCount pc = Session.CustomerOrders.get(setProduct);
						if (pc != null) {
							pc.setProductCount(setProduct.productCount);

							pc.setSetCount(pc.getSetCount() + 1);

							Session.CustomerOrders.put(setProduct, pc);
						} else {
							Session.CustomerOrders.put(setProduct, new ProductSetCount(1, 1));
						}
						
						// Any group 900 product in the set turns AdvantageAccess on.
						if (!Session.AdvantageAccess && 900 == (setProduct.groupCode).intValue()) {
							Session.AdvantageAccess = true;
						}

						
						Log.d("SectionAdapter", "mSection.isSelected = " + mSection.isSelected);
						Log.d("SectionAdapter",
							"setProduct.description = " + setProduct.description + ", setProduct.productCount = " + setProduct.productCount);

					}

				} else {

					// Unchecking zeroes each product count and lowers the set count without going
					// below zero. A product with no order entry gets none.
					for (Product setProduct : mSection.products) {
						setProduct.isSelected = false;
						ProductSetCount pc = Session.CustomerOrders.get(setProduct);
						if (pc != null) {
							pc.setProductCount(0);
							if (pc.getSetCount() > 0) {
								pc.setSetCount(pc.getSetCount() - 1);
							}
							Session.CustomerOrders.put(setProduct, pc);
						}
						
						if (900 == (setProduct.groupCode).intValue()) {
							Session.AdvantageAccess = false;
						}

						Log.d("SectionAdapter", "mSection.isSelected = " + mSection.isSelected);
						Log.d("SectionAdapter",
							"setProduct.description = " + setProduct.description + ", setProduct.productCount = " + setProduct.productCount);
					}
				}
				// The list is rebound so the header total and the row boldness reflect the new
				// state.
				notifyDataSetChanged();
			}
		}
		// Product Accessories Settings
		else {
			// This assumes the checkbox is a direct child of the row view that carries the tag.
			final ViewGroup rowView = (ViewGroup) buttonView.getParent();
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			final Product product = (Product) getItem(holder.position);
			Log.d("ProductsCode",product.toString()+"  "+product.groupCode);
			// Only one group 900 lead product may be checked at a time, unless back was pressed. A
			// second one, not already selected, is unchecked again and a toast is shown. That
			// setChecked(false) does not call this listener again while it is running.
			if (isChecked && isLeadAdvSelected && !Session.isBackPressed && 900 == product.groupCode.intValue() && !product.isSelected) {
				holder.itemName.setChecked(false);
				Toast.makeText(mContext, R.string.lead_product_check_toast, Toast.LENGTH_SHORT).show();
				return;

			}
			// lead product checking
			if (900 == product.groupCode.intValue()) {

				// The flag is set on any change to a group 900 product, including unchecking, and
				// is cleared only when cnt returns to 0. For example, checking lead A gives cnt 1,
				// and unchecking A, while it is selected with a nonzero count, gives cnt 0 and
				// clears both flags.
				isLeadAdvSelected = true;
				if (isChecked) {
					// The contains check stops a rebind of an already tracked product from
					// counting it twice.
					if (!product.isSelected && !selectedProduct.contains(product)) {
						leadProduct = product;
						selectedProduct.add(product);
						cnt += 1;
					}
					if (Session.isBackPressed)
						Session.isBackPressed = false;
				} else if (product.isSelected && product.productCount != 0 && selectedProduct.contains(product)) {
					cnt--;
					selectedProduct.remove(product);
				}

				if (cnt == 0) {
					isOtherSelected = false;
					isLeadAdvSelected = false;
				}
			}
			Integer integer = new Integer(1);
			// The previous state is captured before the update so the uncheck branch below can
			// tell a real deselection apart.
			final boolean wasSelected = product.isSelected;

			// The order map changes only when the checked state differs from product.isSelected.
			if (product.isSelected != isChecked) {

				product.isSelected = isChecked;
				Log.d("SectionAdapter", "product.isSelected = " + product.isSelected);

				if (product.isSelected) {
					if (product.productCount == 0) {
						product.productCount = integer;
					}
					ProductSetCount pc = Session.CustomerOrders.get(product);
					if (pc != null) {
						pc.setProductCount(product.productCount);
					}

					Session.CustomerOrders.put(product, pc);
				} else {
					product.productCount = 0;
					ProductSetCount pc = Session.CustomerOrders.get(product);
					if (pc != null) {
						pc.setProductCount(product.productCount);

						if (pc.getSetCount() > 0) {
							pc.setSetCount(pc.getSetCount() - 1);
						}

					}
					Session.CustomerOrders.put(product, pc);

				}

				Log.d("SectionAdapter", "onCheckedChanged, CustomerOrders count = " + product.productCount);

			}

			holder.itemName.setChecked(isChecked);

			// show / hide the count
			if (isChecked) {
				holder.itemName.setTypeface(null, Typeface.BOLD);

				// The spinner index is the count minus one, so a count of 1 selects the first
				// entry.
				holder.itemQuantity.setSelection(product.productCount.intValue() - 1);
				holder.itemQuantity.setVisibility(View.VISIBLE);

				if (900 == (product.groupCode).intValue())
					Session.AdvantageAccess = true;
			} else {
				holder.itemName.setTypeface(null, Typeface.NORMAL);
				holder.itemQuantity.setSelection(0);
				holder.itemQuantity.setVisibility(View.INVISIBLE);
				// Only a lead product that was really deselected clears AdvantageAccess, not an
				// unselected one bound into a recycled row that was checked.
				if (900 == (product.groupCode).intValue() && wasSelected) {
					Session.AdvantageAccess = false;
				}

			}

			// Setting Quantity for upgrade -900
			if (900 == (product.groupCode).intValue()) {
				// Group 900 rows keep the spinner hidden even when checked, which matches the bind
				// rule.
				holder.itemQuantity.setVisibility(View.INVISIBLE);
			}

			// Check count - if unchecked and still counted in order then set 0
			if (!isChecked && Session.CustomerOrders.get(product).getProductCount() != 0) {
				// When unchecked, both counts end at zero, even though the branch above only
				// decremented the set count.
				Session.CustomerOrders.get(product).setProductCount(0);
				Session.CustomerOrders.get(product).setSetCount(0);

			}

		}

	}

	/**
	 * This first styles the spinner's shown text, then records the chosen count for the row's
	 * product.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		final TypedValue themeColor = new TypedValue();
		mContext.getTheme().resolveAttribute(R.attr.theme_background_dark_color, themeColor, true);
		((TextView) parent.getChildAt(0)).setTextColor(mContext.getResources().getColor(themeColor.resourceId));
		((TextView) parent.getChildAt(0)).setGravity(Gravity.CENTER);
		((TextView) parent.getChildAt(0)).setTextSize(getPixelSize(mContext.getResources().getDimension(R.dimen.spinner_text_size)));

		// This assumes the selected view's parent is the spinner and the spinner's parent is the
		// row that carries the tag.
		ViewGroup rowView = (ViewGroup) view.getParent().getParent();
		ViewHolder holder = (ViewHolder) rowView.getTag();

		if (holder != null) {

			Product product = (Product) getItem(holder.position);

			Log.d("SectionAdapter", "onItemSelected, product = " + product.description + ", product count = " + product.productCount);

			// Selections on unchecked products are ignored. Position p becomes count p + 1, so the
			// third entry gives 3.
			if (product.isSelected) {
				product.productCount = position + 1;
				ProductSetCount pc = Session.CustomerOrders.get(product);
				if (pc != null) {
					pc.setProductCount(product.productCount);

					Session.CustomerOrders.put(product, pc);
				} else {
					// A missing entry is created with set count 0 and the chosen product count.
					Session.CustomerOrders.put(product, new ProductSetCount(0, product.productCount.intValue()));
				}
				
				Log.d("SectionAdapter", "onItemSelected, CustomerOrders count = " + product.productCount);

			}

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Divides by scaledDensity and truncates. For example, 48 px at a scale of 3.0 gives 16, which
	 * setTextSize then applies as scaled pixels.
	 */
	private float getPixelSize(float pixelSize) {
		// Converts a pixel dimension to scaled pixels so the font fits the horizontal layout
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		return (int) (pixelSize / metrics.scaledDensity);
	}

}
