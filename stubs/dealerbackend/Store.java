// Part of the dealer backend stand-in (see DealerBackend): the data of one environment, seeded with
// a dealer, its catalogue and a user, and the work each route does on it. Field names of the
// answered objects are the ones the app's Gson classes (com.alrevel.data.json) read.
package dealerbackend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import dealerbackend.DealerBackend.Fail;
import dealerbackend.DealerBackend.Reply;

public class Store
{
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
	/** The subscription confirmation page, under the environment's URL. */
	static final String CONFIRM_PATH = "subscription/confirm";

	public final String env;
	final Map<String, User> users = new HashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, Dealer> dealers = new HashMap<>();
	public final Map<Integer, Customer> customers = new LinkedHashMap<>();
	public final Map<Long, Record> records = new LinkedHashMap<>();
	public final Map<Long, Order> orders = new LinkedHashMap<>();
	public final Map<Long, Payment> payments = new LinkedHashMap<>();
	/** Issued remittance numbers, with the dealer account each went to. */
	public final Map<String, String> remittanceNumbers = new LinkedHashMap<>();
	/** Receipts sent to customers, oldest first. */
	public final List<Receipt> receipts = new ArrayList<>();
	private int lastCustomer;
	private int lastRemittance;
	private long lastRecord = 1000;
	private long lastOrder = 5000;
	private long lastItem;
	private long lastPayment = 9000;

	static class User
	{
		final String name;
		final String password;
		final String account;
		String token;

		User(String name, String password, String account)
		{
			this.name = name;
			this.password = password;
			this.account = account;
		}
	}

	/** A dealer; its non-transient fields are the config's dealerConfig. */
	static class Dealer
	{
		String accountNumber;
		String contactEmailAddress;
		String contactFirstName;
		String contactLastName;
		String currencyLiteral;
		String currencySymbol;
		List<SalesSession> dealerSalesSessions;
		int divisionCode;
		BigDecimal fieldTaxRate;
		boolean showProductPricing;
		transient BigDecimal shippingHandlingAmount;
		transient boolean shippingHandlingTaxable;
		transient List<Country> countries;
		transient List<State> states;
		transient Map<Integer, Product> products = new LinkedHashMap<>();
		transient Page standardProductPage;
		transient Page additionalProductPage;
		transient Page customSetPage;
		transient String paymentAccessToken = "sandbox-" + UUID.randomUUID();
	}

	record SalesSession(int dealerSalesSessionId, String salesSessionDescription, String salesSessionOpened,
			String salesSessionClosed) {}

	record Country(int code, String name, String standardCode) {}

	static class State
	{
		int code;
		int countryCode;
		String name;
		String standardCode;
		/** Sales tax rate and the first digit of the state's ZIP codes. */
		transient BigDecimal taxRate;
		transient String zipZone;

		State(int code, int countryCode, String name, String standardCode, String taxRate, String zipZone)
		{
			this.code = code;
			this.countryCode = countryCode;
			this.name = name;
			this.standardCode = standardCode;
			this.taxRate = new BigDecimal(taxRate);
			this.zipZone = zipZone;
		}
	}

	static class Product
	{
		int code;
		String description;
		BigDecimal retailPrice;
		String retailPriceModifier;
		int listPriority;
		int groupCode;
		boolean isHiddenForSelection;
		boolean isTaxable;
		boolean isShippingHandlingApplicable;
	}

	record Page(String name, List<Section> productSections) {}

	record Section(String name, List<Integer> productCodes) {}

	/** A customer as the app's CustomerPacket. */
	public static class Customer
	{
		public String addressLine1;
		public String city;
		public String customerId;
		public String emailAddress;
		public String firstName;
		public String lastName;
		public String mobilePhoneNumber;
		public String postalCode;
		public Integer stateProvinceCode;
		transient String account;
	}

	public static class Record
	{
		public long recordOfSaleId;
		public Customer customer;
		public int dealerSalesSessionId;
		public String customerAcquired;
		public BigDecimal salesTaxRate;
		public BigDecimal shippingHandlingAmount;
		public boolean delivered;
		public final List<Order> orders = new ArrayList<>();
		public final List<Payment> payments = new ArrayList<>();
		String account;
	}

	/** An order; its non-transient fields are the app's SubmitOrder. */
	public static class Order
	{
		public boolean isHomeSchool;
		public List<Item> items = new ArrayList<>();
		public Long orderId;
		public String orderNumber;
		public Long recordOfSaleId;
		public String remittanceNumber;
		public BigDecimal retailPrice;
		public BigDecimal salesTaxAmount;
		public BigDecimal salesTaxRate;
		public BigDecimal shippingHandlingAmount;
		public boolean textPaymentReminder;
		public BigDecimal totalPrice;
		/** "Review", "Submitted" or "Confirmed". */
		public transient String status;
		public transient boolean subscriptionOptOut;
		public transient String signatureCapture;
		public transient boolean includesNewsletter;
		public transient boolean marketingConsent;
		public transient String subscriptionToken;
	}

	public static class Item
	{
		public Long orderId;
		public Long orderItemId;
		public Long productCode;
		public Long quantity;
		public boolean isDelivered;
		public boolean isDropShipped;
	}

	/** A payment; its non-transient fields are the app's TransactionListItem. */
	public static class Payment
	{
		public long paymentTransactionId;
		public BigDecimal amount;
		public String status;
		public String paymentType;
		public String paymentTypeDescription;
		public String effective;
		public String scheduled;
		public int responseCode;
		public boolean isCopyAllowed;
		public boolean isCopyAllowedForImmediateProcessing;
		public String redactedAccountInfo;
		/** The submitPaymentAuthorizationRequest as the app sent it. */
		public transient JsonObject request;
		transient long recordOfSaleId;
		transient String cardType;
		transient String cardNumber;
		transient int expirationMonth;
		transient int expirationYear;
		transient String routingNumber;
		transient String accountNumber;
	}

	public record Receipt(String remittanceNumber, String emailAddress, BigDecimal totalPrice, String sent) {}

	/** A payment refused by its checks: answered 200 with this result code. */
	private static class Declined extends RuntimeException
	{
		final long code;
		final String literal;

		Declined(long code, String literal, String reason)
		{
			super(reason);
			this.code = code;
			this.literal = literal;
		}
	}

	Store(String env, String userName, String password)
	{
		this.env = env;
		Dealer d = new Dealer();
		d.accountNumber = "D1001";
		d.contactEmailAddress = "dana.dealer@example.com";
		d.contactFirstName = "Dana";
		d.contactLastName = "Dealer";
		d.currencyLiteral = "USD";
		d.currencySymbol = "$";
		d.divisionCode = 1;
		d.fieldTaxRate = new BigDecimal("0.0725");
		d.showProductPricing = true;
		d.shippingHandlingAmount = new BigDecimal("9.95");
		d.shippingHandlingTaxable = false;
		// This year's season (open, where new records go) and last year's.
		int year = LocalDate.now().getYear();
		d.dealerSalesSessions = List.of(new SalesSession(year, year + " Season", year + "-01-01", null),
				new SalesSession(year - 1, (year - 1) + " Season", (year - 1) + "-01-01", (year - 1) + "-12-31"));
		d.countries = List.of(new Country(1, "United States", "US"));
		d.states = List.of(new State(44, 1, "Texas", "TX", "0.0625", "7"),
				new State(5, 1, "California", "CA", "0.0725", "9"),
				new State(33, 1, "New York", "NY", "0.04", "1"));
		product(d, 1001, "Starter Book Set", "49.95", null, 1, 100, true);
		product(d, 1002, "Software Bundle", "29.00", null, 2, 100, true);
		product(d, 2001, "Activity Kit", "15.50", null, 1, 200, true);
		product(d, 3001, "Family Set Book", "89.00", null, 1, 300, true);
		product(d, 9001, "Advantage Access", "0.00", "/mo", 1, 900, false);
		d.standardProductPage = new Page("Books/Soft.", List.of(new Section("Books", List.of(1001, 1002)),
				new Section("Advantage", List.of(9001))));
		d.additionalProductPage = new Page("Additional", List.of(new Section("Kits", List.of(2001))));
		d.customSetPage = new Page("Sets", List.of(new Section("Family Set", List.of(3001, 2001))));
		dealers.put(d.accountNumber, d);
		users.put(userName, new User(userName, password, d.accountNumber));
	}

	private static void product(Dealer d, int code, String description, String price, String modifier,
			int listPriority, int groupCode, boolean taxableAndShipped)
	{
		Product p = new Product();
		p.code = code;
		p.description = description;
		p.retailPrice = new BigDecimal(price);
		p.retailPriceModifier = modifier;
		p.listPriority = listPriority;
		p.groupCode = groupCode;
		p.isTaxable = taxableAndShipped;
		p.isShippingHandlingApplicable = taxableAndShipped;
		d.products.put(code, p);
	}

	/** A JSON object with its keys in the given order; null values are left out. */
	static Map<String, Object> obj(Object... keysAndValues)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** Text of the store or the request, HTML-escaped; null as nothing. */
	static String esc(Object value)
	{
		return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A plain HTML page: the title as its heading, then the (escaped) body. */
	static Reply html(int status, String title, String body)
	{
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "</body></html>\n";
		return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** A table row of escaped cells; tag is td or th. */
	private static String row(String tag, Object... cells)
	{
		StringBuilder row = new StringBuilder("<tr>");
		for (Object cell : cells) {
			row.append("<").append(tag).append(">").append(esc(cell)).append("</").append(tag).append(">");
		}
		return row + "</tr>\n";
	}

	private static Map<String, Object> result(long code, String literal, String reason)
	{
		return obj("code", code, "literal", literal, "reason", reason);
	}

	private static JsonObject member(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		if (e == null || !e.isJsonObject()) {
			throw new Fail(400, name + " is required");
		}
		return e.getAsJsonObject();
	}

	private static String str(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static String trimmed(JsonObject o, String name)
	{
		String s = str(o, name);
		return s == null ? null : s.trim();
	}

	private static boolean bool(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		return e != null && !e.isJsonNull() && e.getAsBoolean();
	}

	private static BigDecimal money(JsonObject o, String name)
	{
		return number(o, name).setScale(2, RoundingMode.HALF_UP);
	}

	private static BigDecimal number(JsonObject o, String name)
	{
		JsonElement e = o.get(name);
		if (e == null || e.isJsonNull()) {
			throw new Fail(400, name + " is required");
		}
		return e.getAsBigDecimal();
	}

	private static boolean isEmpty(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	/** The user's stable token (issued once, kept until expired), or null for wrong credentials. */
	String signIn(String name, String password)
	{
		User user = name == null ? null : users.get(name);
		if (user == null || !user.password.equals(password)) {
			return null;
		}
		if (user.token == null || !tokens.containsKey(user.token)) {
			user.token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			tokens.put(user.token, user);
		}
		return user.token;
	}

	Object config(Dealer d, String host)
	{
		return obj("pointOfSaleConfiguration", obj(
				"dealerConfig", d,
				"countryInfoList", d.countries,
				"stateProvinceInfoList", d.states,
				"paymentIntegrationConfig", obj("accessToken", d.paymentAccessToken,
						"accessTokenRefreshUrl", "http://" + host + "/" + env + "/paypal/token", "mode", "sandbox"),
				"productLine", d.products.values(),
				"standardProductPage", d.standardProductPage,
				"additionalProductPage", d.additionalProductPage,
				"customSetPage", d.customSetPage));
	}

	Object remittanceNumber(Dealer d)
	{
		String number = String.format("R%07d", ++lastRemittance);
		remittanceNumbers.put(number, d.accountNumber);
		return obj("remittanceNumber", number);
	}

	private Record record(Dealer d, long id)
	{
		Record record = records.get(id);
		if (record == null || !record.account.equals(d.accountNumber)) {
			throw new Fail(404, "No record of sale " + id);
		}
		return record;
	}

	private State state(Dealer d, Integer code)
	{
		for (State s : d.states) {
			if (code != null && s.code == code) {
				return s;
			}
		}
		return null;
	}

	/** Why the address cannot be verified, or null when it can. */
	private String addressProblem(Dealer d, JsonObject c)
	{
		for (String field : new String[] {"addressLine1", "city", "postalCode"}) {
			if (isEmpty(str(c, field))) {
				return field + " is missing";
			}
		}
		String stateCode = str(c, "stateProvinceCode");
		State state = state(d, stateCode == null ? null : Integer.valueOf(stateCode));
		if (state == null) {
			return "Unknown state or province";
		}
		String zip = trimmed(c, "postalCode");
		if (!zip.matches("\\d{5}(-\\d{4})?") || !zip.startsWith(state.zipZone)) {
			return "Postal code " + zip + " is not a ZIP code of " + state.standardCode;
		}
		if (!trimmed(c, "addressLine1").matches("\\d+[A-Za-z]?\\s+\\S.*")) {
			return "No house number in " + str(c, "addressLine1");
		}
		return null;
	}

	Object submitCustomer(Dealer d, JsonObject body)
	{
		JsonObject request = member(body, "submitCustomerRequest");
		JsonObject c = member(request, "customerContactInfo");
		if (isEmpty(str(c, "firstName")) || isEmpty(str(c, "lastName"))) {
			throw new Fail(400, "firstName and lastName are required");
		}
		String email = str(c, "emailAddress");
		if (email != null && !EMAIL.matcher(email).matches()) {
			return obj("submitCustomerResponse", obj("result", result(4, "EmailNotVerified",
					"The e-mail address " + email + " is not valid")));
		}
		String problem = bool(request, "shouldBypassAddressVerification") ? null : addressProblem(d, c);
		if (problem != null) {
			return obj("submitCustomerResponse", obj("result", result(2, "AddressNotVerified", problem)));
		}
		String recordId = str(request, "recordOfSaleId");
		Record record = recordId == null ? null : record(d, Long.parseLong(recordId));
		String customerId = str(c, "customerId");
		Customer customer;
		if (record != null) {
			customer = record.customer;
		} else if (customerId != null && Integer.parseInt(customerId) != 0) {
			customer = customers.get(Integer.parseInt(customerId));
			if (customer == null || !customer.account.equals(d.accountNumber)) {
				throw new Fail(404, "No customer " + customerId);
			}
		} else {
			if (!bool(request, "shouldBypassCustomerMatching")) {
				List<Customer> matches = new ArrayList<>();
				for (Customer known : customers.values()) {
					if (known.account.equals(d.accountNumber) && known.lastName.equalsIgnoreCase(trimmed(c, "lastName"))
							&& Objects.equals(known.postalCode, trimmed(c, "postalCode"))) {
						matches.add(known);
					}
				}
				if (!matches.isEmpty()) {
					return obj("submitCustomerResponse", obj("matchingCustomerContactInfos", matches,
							"result", result(0, "MatchingCustomersFound", null)));
				}
			}
			customer = new Customer();
			customer.customerId = String.valueOf(++lastCustomer);
			customer.account = d.accountNumber;
			customers.put(lastCustomer, customer);
		}
		customer.firstName = trimmed(c, "firstName");
		customer.lastName = trimmed(c, "lastName");
		customer.addressLine1 = trimmed(c, "addressLine1");
		customer.city = trimmed(c, "city");
		customer.postalCode = trimmed(c, "postalCode");
		customer.stateProvinceCode = str(c, "stateProvinceCode") == null ? null : Integer.valueOf(str(c, "stateProvinceCode"));
		customer.emailAddress = email;
		customer.mobilePhoneNumber = str(c, "mobilePhoneNumber");
		if (record == null) {
			record = new Record();
			record.recordOfSaleId = ++lastRecord;
			record.account = d.accountNumber;
			record.customer = customer;
			record.dealerSalesSessionId = d.dealerSalesSessions.get(0).dealerSalesSessionId();
			record.customerAcquired = LocalDate.now().toString();
			record.shippingHandlingAmount = d.shippingHandlingAmount;
			records.put(record.recordOfSaleId, record);
		}
		State state = state(d, customer.stateProvinceCode);
		record.salesTaxRate = state != null ? state.taxRate : d.fieldTaxRate;
		return obj("submitCustomerResponse", obj(
				"recordOfSaleId", record.recordOfSaleId,
				"paymentGatewayCustomerReferenceSourceId", "CUST-" + customer.customerId,
				"salesTaxRate", record.salesTaxRate,
				"shippingHandlingAmount", record.shippingHandlingAmount,
				"isShippingHandlingTaxable", d.shippingHandlingTaxable,
				"isDropShippingAllowed", true,
				"isTextMessagingSupported", !isEmpty(customer.mobilePhoneNumber),
				"result", result(0, "Success", null)));
	}

	/** Prices the posted items from the catalogue; the tax rate and shipping are the record's. */
	Object submitOrder(Dealer d, JsonObject body)
	{
		JsonObject request = member(body, "submitOrderRequest");
		JsonObject posted = member(request, "order");
		Record record = record(d, number(posted, "recordOfSaleId").longValue());
		String remittance = str(posted, "remittanceNumber");
		if (remittance == null || !d.accountNumber.equals(remittanceNumbers.get(remittance))) {
			throw new Fail(400, "Remittance number " + remittance + " was not issued");
		}
		Order order = null;
		for (Order known : orders.values()) {
			if (remittance.equals(known.remittanceNumber)) {
				order = known;
			}
		}
		if (order == null) {
			order = new Order();
			order.orderId = ++lastOrder;
			order.recordOfSaleId = record.recordOfSaleId;
			order.remittanceNumber = remittance;
			orders.put(order.orderId, order);
			record.orders.add(order);
		} else if (order.recordOfSaleId != record.recordOfSaleId) {
			throw new Fail(400, "Remittance number " + remittance + " belongs to another record of sale");
		}
		BigDecimal retail = BigDecimal.ZERO;
		BigDecimal taxable = BigDecimal.ZERO;
		boolean shipped = false;
		List<Item> items = new ArrayList<>();
		JsonArray postedItems = posted.has("items") ? posted.getAsJsonArray("items") : new JsonArray();
		for (JsonElement element : postedItems) {
			JsonObject i = element.getAsJsonObject();
			Product product = d.products.get(number(i, "productCode").intValue());
			long quantity = number(i, "quantity").longValue();
			if (product == null || quantity <= 0) {
				throw new Fail(400, "Bad item " + i);
			}
			Item item = new Item();
			item.orderId = order.orderId;
			item.orderItemId = ++lastItem;
			item.productCode = (long) product.code;
			item.quantity = quantity;
			item.isDelivered = bool(i, "isDelivered");
			item.isDropShipped = bool(i, "isDropShipped");
			items.add(item);
			BigDecimal price = product.retailPrice.multiply(BigDecimal.valueOf(quantity));
			retail = retail.add(price);
			if (product.groupCode != 900) {
				taxable = taxable.add(price);
			}
			shipped |= product.isShippingHandlingApplicable;
		}
		BigDecimal rate = bool(request, "allowSalesTaxRateOverride") ? number(posted, "salesTaxRate") : record.salesTaxRate;
		BigDecimal shipping = !shipped ? BigDecimal.ZERO : bool(request, "allowShippingAndHandlingOverride")
				? money(posted, "shippingHandlingAmount") : record.shippingHandlingAmount;
		if (d.shippingHandlingTaxable) {
			taxable = taxable.add(shipping);
		}
		order.items = items;
		order.orderNumber = str(posted, "orderNumber");
		order.isHomeSchool = bool(posted, "isHomeSchool");
		order.textPaymentReminder = bool(posted, "textPaymentReminder");
		order.retailPrice = retail.setScale(2, RoundingMode.HALF_UP);
		order.salesTaxRate = rate;
		order.salesTaxAmount = rate.multiply(taxable).setScale(2, RoundingMode.HALF_UP);
		order.shippingHandlingAmount = shipping.setScale(2, RoundingMode.HALF_UP);
		order.totalPrice = order.retailPrice.add(order.salesTaxAmount).add(order.shippingHandlingAmount);
		order.status = bool(request, "forReview") ? "Review" : "Submitted";
		order.subscriptionOptOut = bool(request, "subscriptionOptOut");
		order.signatureCapture = str(request, "signatureCapture");
		// No amount: the payment-plan step may change it after this; the review step shows the plan's.
		String verbiage = "I, " + record.customer.firstName + " " + record.customer.lastName + ", agree to pay for order "
				+ order.orderNumber + " (remittance " + remittance + ") to " + d.contactFirstName + " " + d.contactLastName
				+ ", dealer " + d.accountNumber + ", the amounts of the payment plan shown.";
		return obj("submitOrderResponse", obj("legalAgreementVerbiage", verbiage, "order", order,
				"result", result(0, "Success", null)));
	}

	private Order order(Dealer d, long id)
	{
		Order order = orders.get(id);
		if (order == null) {
			throw new Fail(404, "No order " + id);
		}
		record(d, order.recordOfSaleId);
		return order;
	}

	Object confirmOrder(Dealer d, JsonObject body)
	{
		JsonObject confirmation = member(body, "orderConfirmation");
		Order order = order(d, number(confirmation, "orderId").longValue());
		order.status = "Confirmed";
		order.includesNewsletter = bool(confirmation, "includesNewsletter");
		order.marketingConsent = bool(confirmation, "marketingConsent");
		return obj("result", result(0, "Success", null));
	}

	Object subscriptionAccessToken(Dealer d, long orderId, String envUrl)
	{
		Order order = order(d, orderId);
		order.subscriptionToken = UUID.randomUUID().toString();
		return obj("subscriptionConfirmationUri", envUrl + CONFIRM_PATH + "?token=" + order.subscriptionToken);
	}

	/** The page the confirmation link opens: the token's order and customer, and the subscription. */
	Reply subscriptionPage(String token)
	{
		for (Order o : orders.values()) {
			if (token == null || !token.equals(o.subscriptionToken)) {
				continue;
			}
			Record r = records.get(o.recordOfSaleId);
			Dealer d = dealers.get(r.account);
			StringBuilder body = new StringBuilder("<p>Order " + esc(o.orderNumber) + ", remittance " + esc(o.remittanceNumber)
					+ ", total " + esc(d.currencySymbol + o.totalPrice) + ", " + esc(o.status) + "</p>\n<p>Customer: "
					+ esc(r.customer.firstName + " " + r.customer.lastName) + ", " + esc(r.customer.emailAddress)
					+ "</p>\n<h2>Subscription</h2>\n<table>\n");
			for (Item i : o.items) {
				Product p = d.products.get(i.productCode.intValue());
				if (p.groupCode == 900) {
					body.append(row("td", p.description,
							d.currencySymbol + p.retailPrice + Objects.toString(p.retailPriceModifier, "")));
				}
			}
			for (Payment p : r.payments) {
				if (p.status.startsWith("Recurring")) {
					body.append(row("td", p.paymentTypeDescription, p.status + ", next " + p.scheduled));
				}
			}
			return html(200, "Subscription confirmation", body + "</table>\n");
		}
		return html(404, "Unknown token", "<p>The confirmation token " + esc(token) + " is not known.</p>\n");
	}

	/** The forgot-password page: a form for the user name, or (posted) where the reset instructions went. */
	Reply forgotPassword(String userName)
	{
		String form = "<form method=\"post\"><label>User name <input name=\"user\"></label> <button>Send</button></form>\n";
		User user = userName == null ? null : users.get(userName.trim());
		if (user != null) {
			return html(200, "Forgot password", "<p>Reset instructions for " + esc(user.name) + " went to "
					+ esc(dealers.get(user.account).contactEmailAddress) + ".</p>\n");
		}
		String unknown = userName == null ? "" : "<p>The user name " + esc(userName) + " is not known.</p>\n";
		return html(200, "Forgot password", unknown + form);
	}

	static boolean luhn(String number)
	{
		if (number == null || !number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int digit = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
		}
		return sum % 10 == 0;
	}

	/** The ABA check of a US routing number: weights 3, 7, 1. */
	static boolean routingNumber(String number)
	{
		if (number == null || !number.matches("\\d{9}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 9; i++) {
			sum += (number.charAt(i) - '0') * new int[] {3, 7, 1}[i % 3];
		}
		return sum % 10 == 0;
	}

	private static String lastFour(String number)
	{
		return number.substring(Math.max(0, number.length() - 4));
	}

	Object submitPayment(Dealer d, JsonObject body)
	{
		JsonObject request = member(body, "submitPaymentAuthorizationRequest");
		JsonObject auth = member(request, "paymentAuthorization");
		Record record = record(d, number(request, "recordOfSaleId").longValue());
		Payment p = new Payment();
		p.recordOfSaleId = record.recordOfSaleId;
		p.request = request;
		p.amount = money(auth, "amount");
		String type = str(auth, "type");
		p.paymentType = "bankDraft".equals(type) ? "BankDraft" : "eftRecord".equals(type) ? "EftRecord" : type;
		if (!List.of("Cash", "BankDraft", "EftRecord", "PaymentCard").contains(p.paymentType)) {
			throw new Fail(400, "Unknown payment type " + type);
		}
		p.paymentTypeDescription = p.paymentType;
		p.paymentTransactionId = ++lastPayment;
		Map<String, Object> result;
		try {
			Payment copied = null;
			if (str(auth, "referenceId") != null) {
				copied = payments.get(Long.parseLong(str(auth, "referenceId")));
				if (copied == null || !records.get(copied.recordOfSaleId).account.equals(d.accountNumber)
						|| !copied.isCopyAllowed || !copied.paymentType.equals(p.paymentType)) {
					throw new Declined(3, "UnknownReference", "The copied payment " + str(auth, "referenceId") + " is unknown");
				}
			}
			if (p.paymentType.equals("BankDraft")) {
				bankDraft(p, member(auth, "bankDraft"));
			} else if (p.paymentType.equals("EftRecord")) {
				eft(p, member(auth, "eftRecord"), copied);
			} else if (p.paymentType.equals("PaymentCard")) {
				card(p, auth, copied);
			}
			boolean recurring = bool(request, "isRecurring");
			if (p.amount.signum() < 0 || p.amount.signum() == 0 && !recurring) {
				throw new Declined(1, "InvalidAmount", "The amount must be more than zero");
			}
			String scheduled = str(auth, "scheduled");
			LocalDate today = LocalDate.now();
			if (recurring) {
				int day = number(request, "recurringBillingDay").intValue();
				if (day < 1 || day > 31) {
					throw new Declined(7, "InvalidDate", "The billing day must be 1 to 31");
				}
				LocalDate next = YearMonth.from(today).atDay(Math.min(day, YearMonth.from(today).lengthOfMonth()));
				if (!next.isAfter(today)) {
					YearMonth month = YearMonth.from(today).plusMonths(1);
					next = month.atDay(Math.min(day, month.lengthOfMonth()));
				}
				p.status = "Recurring: day " + day;
				p.scheduled = next.toString();
			} else if (scheduled != null) {
				LocalDate date = LocalDate.parse(scheduled);
				if (!date.isAfter(today)) {
					throw new Declined(7, "InvalidDate", "The scheduled date " + date + " is not in the future");
				}
				p.status = "Scheduled: " + date;
				p.scheduled = date.toString();
			} else {
				p.status = "Approved";
				p.effective = "/Date(" + System.currentTimeMillis() + ")/";
			}
			p.isCopyAllowedForImmediateProcessing = p.isCopyAllowed;
			result = result(0, "Approved", null);
		} catch (Declined declined) {
			p.status = "Declined";
			p.responseCode = (int) declined.code;
			p.scheduled = null;
			p.effective = "/Date(" + System.currentTimeMillis() + ")/";
			p.isCopyAllowed = false;
			p.isCopyAllowedForImmediateProcessing = false;
			result = result(declined.code, declined.literal, declined.getMessage());
		}
		payments.put(p.paymentTransactionId, p);
		record.payments.add(p);
		return obj("submitPaymentAuthorizationResponse", obj("result", result));
	}

	private void bankDraft(Payment p, JsonObject draft)
	{
		String number = str(draft, "draftNumber");
		if (number == null || !number.matches("\\d{1,10}")) {
			throw new Declined(2, "InvalidCheckNumber", "The check number is not valid");
		}
		p.paymentTypeDescription = "Check #" + number;
	}

	private void eft(Payment p, JsonObject eft, Payment copied)
	{
		p.paymentTypeDescription = "ACH";
		if (copied != null) {
			p.routingNumber = copied.routingNumber;
			p.accountNumber = copied.accountNumber;
		} else {
			p.routingNumber = str(eft, "routingNumber");
			p.accountNumber = str(eft, "accountNumber");
			if (!routingNumber(p.routingNumber)) {
				throw new Declined(2, "InvalidRoutingNumber", "The routing number " + p.routingNumber + " is not valid");
			}
			if (p.accountNumber == null || !p.accountNumber.matches("\\d{4,17}")) {
				throw new Declined(2, "InvalidAccountNumber", "The account number is not valid");
			}
		}
		if (!isEmpty(str(eft, "draftNumber"))) {
			p.paymentTypeDescription = "ACH #" + str(eft, "draftNumber");
		}
		p.redactedAccountInfo = p.routingNumber + "\r\n" + "*".repeat(p.accountNumber.length() - 4) + lastFour(p.accountNumber);
		p.isCopyAllowed = true;
	}

	/** A card typed in (Luhn check), copied from an earlier payment, or swiped (reader authorization). */
	private void card(Payment p, JsonObject auth, Payment copied)
	{
		JsonObject card = member(auth, "paymentCard");
		p.cardType = str(card, "type");
		if (copied != null) {
			p.cardType = copied.cardType;
			p.cardNumber = copied.cardNumber;
			p.expirationMonth = copied.expirationMonth;
			p.expirationYear = copied.expirationYear;
		} else {
			p.cardNumber = String.valueOf(str(card, "accountNumber"));
			p.expirationMonth = str(card, "expirationMonth") == null ? 0 : Integer.parseInt(str(card, "expirationMonth"));
			p.expirationYear = str(card, "expirationYear") == null ? 0 : Integer.parseInt(str(card, "expirationYear"));
		}
		p.paymentTypeDescription = p.cardType + " ****" + lastFour(p.cardNumber);
		if ("NotAccepted".equals(p.cardType)) {
			throw new Declined(5, "CardTypeNotAccepted", "This card type is not accepted");
		}
		JsonElement swiped = auth.get("paymentTransaction");
		if (swiped != null && swiped.isJsonObject()) {
			if (isEmpty(str(card, "token")) || isEmpty(str(swiped.getAsJsonObject(), "approvalCode"))) {
				throw new Declined(6, "NotAuthorized", "The card reader did not authorize this card");
			}
		} else if (copied == null && !luhn(p.cardNumber)) {
			throw new Declined(2, "InvalidCardNumber", "The card number is not valid");
		}
		boolean expiryKnown = p.expirationMonth != 0;
		if (expiryKnown) {
			int year = p.expirationYear < 100 ? 2000 + p.expirationYear : p.expirationYear;
			if (p.expirationMonth > 12 || YearMonth.of(year, p.expirationMonth).isBefore(YearMonth.now())) {
				throw new Declined(4, "CardExpired", "The card has expired");
			}
			p.expirationYear = year;
		}
		String label = "************" + lastFour(p.cardNumber);
		p.redactedAccountInfo = label + "\r\nExp " + String.format("%02d/%02d.", p.expirationMonth, p.expirationYear % 100);
		p.isCopyAllowed = expiryKnown;
	}

	Object deletePayment(Dealer d, long id)
	{
		Payment p = payments.get(id);
		if (p == null || !records.get(p.recordOfSaleId).account.equals(d.accountNumber)) {
			throw new Fail(404, "No payment " + id);
		}
		payments.remove(id);
		records.get(p.recordOfSaleId).payments.remove(p);
		return obj("result", result(0, "Success", null));
	}

	Object transactions(Dealer d, long recordOfSaleId)
	{
		return obj("retrievePaymentTransactionListResponse",
				obj("pointOfSalePaymentTransactionInfos", record(d, recordOfSaleId).payments));
	}

	/** The record's orders, less those only sent for review (status Review): not orders until submitted. */
	private static List<Order> ordersOf(Record r)
	{
		return r.orders.stream().filter(o -> !"Review".equals(o.status)).toList();
	}

	private Map<String, Object> info(Dealer d, Record r)
	{
		Customer c = r.customer;
		State state = state(d, c.stateProvinceCode);
		List<Map<String, Object>> orderInfos = new ArrayList<>();
		for (Order o : ordersOf(r)) {
			orderInfos.add(obj("orderId", o.orderId, "orderNumber", o.orderNumber,
					"remittanceNumber", o.remittanceNumber, "totalPrice", o.totalPrice));
		}
		return obj("recordOfSaleId", r.recordOfSaleId,
				"customerAcquired", r.customerAcquired,
				"customerAddressLine1", c.addressLine1,
				"customerAddressCity", c.city,
				"customerAddressStateProvinceStandardCode", state == null ? null : state.standardCode,
				"customerAddressPostalCode", c.postalCode,
				"customerFirstName", c.firstName,
				"customerLastName", c.lastName,
				"customerPhoneNumber", c.mobilePhoneNumber == null ? "" : c.mobilePhoneNumber,
				"customerEmail", c.emailAddress,
				"paymentGatewayCustomerReferenceSourceId", "CUST-" + c.customerId,
				"orders", orderInfos,
				"paymentTransactionInfos", r.payments);
	}

	Object recordsOfSession(Dealer d, int sessionId)
	{
		if (d.dealerSalesSessions.stream().noneMatch(s -> s.dealerSalesSessionId() == sessionId)) {
			throw new Fail(404, "No sales session " + sessionId);
		}
		List<Map<String, Object>> infos = new ArrayList<>();
		for (Record r : records.values()) {
			if (r.account.equals(d.accountNumber) && r.dealerSalesSessionId == sessionId) {
				infos.add(info(d, r));
			}
		}
		return obj("retrieveRecordOfSaleListResponse", obj("recordOfSaleInfos", infos));
	}

	Object recordOfSale(Dealer d, long id)
	{
		return obj("retrieveRecordOfSaleResponse", obj("recordOfSaleInfo", info(d, record(d, id))));
	}

	/** The record of sale as a plain page: its customer, its orders and its payments. */
	Reply recordPage(String id)
	{
		Record r = id.matches("\\d{1,18}") ? records.get(Long.parseLong(id)) : null;
		if (r == null) {
			return html(404, "Unknown record of sale", "<p>No record of sale " + esc(id) + ".</p>\n");
		}
		Dealer d = dealers.get(r.account);
		Customer c = r.customer;
		State state = state(d, c.stateProvinceCode);
		StringBuilder body = new StringBuilder("<h2>Customer</h2>\n<p>" + esc(c.firstName + " " + c.lastName) + "<br>"
				+ esc(c.addressLine1) + "<br>" + esc(c.city) + " " + esc(state == null ? null : state.standardCode) + " "
				+ esc(c.postalCode) + "<br>" + esc(c.emailAddress) + "<br>" + esc(c.mobilePhoneNumber) + "</p>\n"
				+ "<h2>Orders</h2>\n<table>\n" + row("th", "Order number", "Remittance number", "Total", "Status"));
		for (Order o : ordersOf(r)) {
			body.append(row("td", o.orderNumber, o.remittanceNumber, d.currencySymbol + o.totalPrice, o.status));
		}
		body.append("</table>\n<h2>Payments</h2>\n<table>\n").append(row("th", "Payment", "Amount", "Status"));
		for (Payment p : r.payments) {
			body.append(row("td", p.paymentTypeDescription, d.currencySymbol + p.amount, p.status));
		}
		return html(200, "Record of sale " + r.recordOfSaleId, body + "</table>\n");
	}

	Object markAllDelivered(Dealer d, JsonObject body)
	{
		Record record = record(d, number(member(body, "markRecordOfSaleDeliveredRequest"), "recordOfSaleId").longValue());
		record.delivered = true;
		for (Order o : record.orders) {
			for (Item i : o.items) {
				i.isDelivered = true;
			}
		}
		return obj("result", result(0, "Success", null));
	}

	Object sendReceipt(Dealer d, JsonObject body)
	{
		String remittance = str(member(body, "sendReceiptRequest"), "orderRemittanceNumber");
		for (Order o : orders.values()) {
			if (o.remittanceNumber.equals(remittance) && records.get(o.recordOfSaleId).account.equals(d.accountNumber)) {
				String email = records.get(o.recordOfSaleId).customer.emailAddress;
				if (isEmpty(email)) {
					throw new Fail(400, "The customer has no e-mail address");
				}
				receipts.add(new Receipt(remittance, email, o.totalPrice, LocalDateTime.now().toString()));
				return obj("result", result(0, "Success", null));
			}
		}
		throw new Fail(404, "No order with remittance number " + remittance);
	}
}
