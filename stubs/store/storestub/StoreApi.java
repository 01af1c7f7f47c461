// Part of the store-server stand-in used by the tests and the launcher; not part of the app.
package storestub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.DoubleNode;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

import storestub.StoreServer.Answer;
import storestub.StoreServer.BadRequest;
import storestub.StoreServer.Call;

import static storestub.StoreServer.MAPPER;

/**
 * The routes of the store API. Every answer is computed from the request and the data tree
 * (options, categories, products, customers, pages, orders, notifications, reviews); requests
 * that change state (register, profile edit, login device id) change the tree.
 */
final class StoreApi {

    private static final int PAGE_SIZE = 10;

    private final ObjectNode data;

    StoreApi(ObjectNode data) {
        this.data = data;
    }

    Answer answer(Call c) {
        String[] s = c.path.split("/");
        String m = c.method;
        switch (c.path) {
            case "get_options_v2":
                return on(m, "GET") ? options() : notAllowed();
            case "products":
                return on(m, "GET") ? products(c) : notAllowed();
            case "products/categories":
                return on(m, "GET") ? categories(c) : notAllowed();
            case "get_product_by_ids":
                return on(m, "POST") ? productsByIds(c) : notAllowed();
            case "cart/add_to_cart":
                return on(m, "POST") ? StoreCart.addToCart(data, c.json()) : notAllowed();
            case "customers":
                return on(m, "POST") ? register(c) : notAllowed();
            case "login":
                return on(m, "POST") ? login(c) : notAllowed();
            case "reset_password":
                return on(m, "POST") ? resetPassword(c) : notAllowed();
            case "logout":
                return on(m, "POST") ? logout(c) : notAllowed();
            case "pages":
                return on(m, "GET") ? pages() : notAllowed();
            case "orders":
                return on(m, "GET") ? orders(c) : notAllowed();
            case "notifications":
                return on(m, "GET") ? wrap("notifications", array("notifications")) : notAllowed();
            case "wallet/charge":
                return on(m, "GET") ? walletCharge(c) : notAllowed();
            default:
                break;
        }
        if (s.length == 2 && s[0].equals("products")) {
            return on(m, "GET") ? product(s[1]) : notAllowed();
        }
        if (s.length == 3 && s[0].equals("products") && s[2].equals("reviews")) {
            return on(m, "GET") ? reviews(s[1]) : notAllowed();
        }
        if (s.length == 2 && s[0].equals("customers")) {
            if (on(m, "GET")) {
                return customer(s[1]);
            }
            return on(m, "PUT") || on(m, "POST") ? updateCustomer(s[1], c) : notAllowed();
        }
        if (s.length == 2 && s[0].equals("get_wallet_credit")) {
            return on(m, "GET") ? walletCredit(s[1]) : notAllowed();
        }
        if (s.length == 2 && s[0].equals("pages")) {
            return on(m, "GET") ? page(s[1]) : notAllowed();
        }
        return Answer.error(404, "not found");
    }

    // ---- options, catalogue ----

    private Answer options() {
        return wrap("data", data.get("options"));
    }

    private Answer products(Call c) {
        int page = intParam(c.query.get("page"), 1, "page");
        String sortBy = orDefault(c.query.get("sortby"), "recent");
        String order = orDefault(c.query.get("order"), "desc");
        if (!order.equals("asc") && !order.equals("desc")) {
            throw new BadRequest("order must be asc or desc");
        }
        Comparator<JsonNode> comparator;
        switch (sortBy) {
            case "recent":
                comparator = Comparator.comparing(p -> p.path("date_created").asText());
                break;
            case "price":
                comparator = Comparator.comparingDouble(p -> p.path("price").asDouble());
                break;
            case "bestseller":
                // Always the best selling first, whatever the order.
                comparator = Comparator.comparingLong(p -> -p.path("total_sales").asLong());
                break;
            default:
                throw new BadRequest("sortby must be recent, bestseller or price");
        }
        if (order.equals("desc") && !sortBy.equals("bestseller")) {
            comparator = comparator.reversed();
        }
        comparator = comparator.thenComparingInt(p -> p.path("id").asInt());

        Predicate<JsonNode> filter = p -> true;
        int categoryId = intParam(c.query.get("category_id"), 0, "category_id");
        if (categoryId != 0) {
            Set<Integer> ids = categoryAndDescendants(categoryId);
            filter = filter.and(p -> inCategories(p, ids));
        }
        String q = orDefault(c.query.get("q"), "").trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            filter = filter.and(p -> p.path("title").asText().toLowerCase(Locale.ROOT).contains(q));
        }

        List<JsonNode> found = new ArrayList<>();
        for (JsonNode product : array("products")) {
            if (filter.test(product)) {
                found.add(product);
            }
        }
        found.sort(comparator);
        ArrayNode result = MAPPER.createArrayNode();
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
            result.add(found.get(i));
        }
        return wrap("products", result);
    }

    private Answer product(String idText) {
        JsonNode product = findById("products", idText);
        return product == null ? Answer.error(404, "محصول پیدا نشد.") : wrap("product", product);
    }

    private Answer productsByIds(Call c) {
        ArrayNode result = MAPPER.createArrayNode();
        for (String id : orDefault(c.param("ids"), "").split(",")) {
            JsonNode product = findById("products", id.trim());
            if (product != null) {
                result.add(product);
            }
        }
        return wrap("data", result);
    }

    /** All categories, or those under ?parent=P; "count" is the number of products in it or its subcategories. */
    private Answer categories(Call c) {
        String parent = c.query.get("parent");
        int parentId = intParam(parent, 0, "parent");
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode category : array("categories")) {
            if (parent != null && !parent.isEmpty() && category.path("parent").asInt() != parentId) {
                continue;
            }
            Set<Integer> ids = categoryAndDescendants(category.path("id").asInt());
            int count = 0;
            for (JsonNode product : array("products")) {
                if (inCategories(product, ids)) {
                    count++;
                }
            }
            result.add(((ObjectNode) category).deepCopy().put("count", count));
        }
        return wrap("product_categories", result);
    }

    private Answer reviews(String productId) {
        JsonNode product = findById("products", productId);
        if (product == null) {
            return Answer.error(404, "محصول پیدا نشد.");
        }
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode review : array("reviews")) {
            if (review.path("product_id").asInt() == product.path("id").asInt()) {
                result.add(review);
            }
        }
        return wrap("product_reviews", result);
    }

    private Set<Integer> categoryAndDescendants(int id) {
        Set<Integer> ids = new HashSet<>();
        ids.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonNode category : array("categories")) {
                if (ids.contains(category.path("parent").asInt()) && ids.add(category.path("id").asInt())) {
                    grew = true;
                }
            }
        }
        return ids;
    }

    private static boolean inCategories(JsonNode product, Set<Integer> ids) {
        for (JsonNode id : product.path("categories")) {
            if (ids.contains(id.asInt())) {
                return true;
            }
        }
        return false;
    }

    // ---- customers and sessions ----

    private Answer customer(String idText) {
        JsonNode customer = findById("customers", idText);
        return customer == null ? Answer.error(404, "کاربر پیدا نشد.") : wrap("customer", publicCustomer(customer));
    }

    private Answer register(Call c) {
        JsonNode in = c.json().path("customer");
        if (!in.isObject()) {
            throw new BadRequest("اطلاعات کاربر ارسال نشده است.");
        }
        String email = in.path("email").asText("").trim();
        String password = in.path("password").asText("");
        if (email.isEmpty() || password.isEmpty()) {
            throw new BadRequest("ایمیل و رمز عبور الزامی است.");
        }
        if (!email.contains("@")) {
            throw new BadRequest("ایمیل وارد شده معتبر نیست.");
        }
        if (findCustomer(cu -> cu.path("email").asText().equalsIgnoreCase(email)) != null) {
            throw new BadRequest("این ایمیل قبلاً ثبت شده است.");
        }
        String username = in.path("username").asText("").trim();
        if (username.isEmpty()) {
            username = freeUsername(email.substring(0, email.indexOf('@')));
        } else if (findByUsername(username) != null) {
            throw new BadRequest("این نام کاربری قبلاً ثبت شده است.");
        }
        int id = 0;
        for (JsonNode customer : array("customers")) {
            id = Math.max(id, customer.path("id").asInt());
        }
        ObjectNode customer = array("customers").addObject();
        customer.put("id", id + 1);
        customer.put("username", username);
        customer.put("email", email);
        customer.put("first_name", in.path("first_name").asText(""));
        customer.put("last_name", in.path("last_name").asText(""));
        customer.put("avatar_url", "");
        customer.put("password", password);
        customer.put("wallet_credit", 0);
        customer.put("device_id", in.path("device_id").asText(""));
        return Answer.json(201, MAPPER.createObjectNode().set("customer", publicCustomer(customer)));
    }

    private Answer updateCustomer(String idText, Call c) {
        ObjectNode customer = (ObjectNode) findById("customers", idText);
        if (customer == null) {
            return Answer.error(404, "کاربر پیدا نشد.");
        }
        JsonNode in = c.json().path("customer");
        if (!in.isObject()) {
            throw new BadRequest("اطلاعات کاربر ارسال نشده است.");
        }
        if (in.has("email")) {
            String email = in.path("email").asText("").trim();
            if (!email.contains("@")) {
                throw new BadRequest("ایمیل وارد شده معتبر نیست.");
            }
            if (findCustomer(cu -> cu != customer && cu.path("email").asText().equalsIgnoreCase(email)) != null) {
                throw new BadRequest("این ایمیل قبلاً ثبت شده است.");
            }
            customer.put("email", email);
        }
        for (String field : new String[] {"first_name", "last_name"}) {
            if (in.has(field)) {
                customer.put(field, in.path(field).asText(""));
            }
        }
        return wrap("customer", publicCustomer(customer));
    }

    private Answer login(Call c) {
        String user = orDefault(c.param("username"), "").trim();
        String password = orDefault(c.param("password"), "");
        if (user.isEmpty() || password.isEmpty()) {
            return failure("نام کاربری و رمز عبور را وارد کنید.");
        }
        ObjectNode customer = findByLogin(user);
        if (customer == null || !password.equals(customer.path("password").asText())) {
            return failure("نام کاربری یا رمز عبور اشتباه است.");
        }
        customer.put("device_id", orDefault(c.param("device_id"), ""));
        ObjectNode root = MAPPER.createObjectNode().put("success", true);
        root.putObject("data").putObject("data").put("ID", customer.path("id").asInt());
        return Answer.json(root);
    }

    private Answer resetPassword(Call c) {
        String user = orDefault(c.param("user_login"), "").trim();
        if (user.isEmpty() || findByLogin(user) == null) {
            return failure("کاربری با این نام کاربری یا ایمیل پیدا نشد.");
        }
        return Answer.json(MAPPER.createObjectNode().put("success", true));
    }

    private Answer logout(Call c) {
        String deviceId = orDefault(c.param("device_id"), "");
        for (JsonNode customer : array("customers")) {
            if (!deviceId.isEmpty() && customer.path("device_id").asText().equals(deviceId)) {
                ((ObjectNode) customer).put("device_id", "");
            }
        }
        return Answer.json(MAPPER.createObjectNode().put("success", true));
    }

    private Answer walletCredit(String username) {
        JsonNode customer = findByUsername(username);
        if (customer == null) {
            return Answer.error(404, "کاربر پیدا نشد.");
        }
        return Answer.json(MAPPER.createObjectNode().put("data", customer.path("wallet_credit").asLong()));
    }

    /** A page standing in for the payment gateway: it names the user and amount and charges nothing. */
    private Answer walletCharge(Call c) {
        String username = orDefault(c.query.get("username"), "");
        String amount = orDefault(c.query.get("amount"), "");
        JsonNode customer = findByUsername(username);
        String body = customer == null
                ? "<p>کاربر «" + escape(username) + "» پیدا نشد.</p>"
                : "<p>کاربر: <b>" + escape(username) + "</b></p><p>مبلغ: <b>" + escape(amount) + "</b> "
                        + escape(data.path("options").path("currency").asText()) + "</p>"
                        + "<p>(صفحه آزمایشی؛ پرداختی انجام نمی‌شود)</p>";
        return Answer.html(customer == null ? 404 : 200, "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\">"
                + "<title>شارژ کیف پول</title></head><body><h1>شارژ کیف پول</h1>" + body + "</body></html>");
    }

    private static ObjectNode publicCustomer(JsonNode customer) {
        ObjectNode out = MAPPER.createObjectNode();
        out.put("id", customer.path("id").asInt());
        for (String field : new String[] {"email", "first_name", "last_name", "username", "avatar_url"}) {
            out.put(field, customer.path(field).asText(""));
        }
        return out;
    }

    private ObjectNode findByLogin(String login) {
        return findCustomer(cu -> cu.path("username").asText().equalsIgnoreCase(login)
                || cu.path("email").asText().equalsIgnoreCase(login));
    }

    private ObjectNode findByUsername(String username) {
        return findCustomer(cu -> cu.path("username").asText().equalsIgnoreCase(username));
    }

    private ObjectNode findCustomer(Predicate<JsonNode> test) {
        for (JsonNode customer : array("customers")) {
            if (test.test(customer)) {
                return (ObjectNode) customer;
            }
        }
        return null;
    }

    private String freeUsername(String base) {
        String name = base.isEmpty() ? "user" : base;
        for (int i = 2; findByUsername(name) != null; i++) {
            name = base + i;
        }
        return name;
    }

    // ---- pages, orders ----

    private Answer pages() {
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode page : array("pages")) {
            result.addObject()
                    .put("id", page.path("id").asInt())
                    .put("title", page.path("title").asText())
                    .put("show_in_menu", page.path("show_in_menu").asBoolean());
        }
        return wrap("pages", result);
    }

    private Answer page(String idText) {
        JsonNode page = findById("pages", idText);
        return page == null ? Answer.error(404, "صفحه پیدا نشد.") : wrap("page", page);
    }

    private Answer orders(Call c) {
        int customerId = intParam(c.query.get("customer_id"), 0, "customer_id");
        ArrayNode result = MAPPER.createArrayNode();
        for (JsonNode order : array("orders")) {
            if (customerId != 0 && order.path("customer_id").asInt() == customerId) {
                result.add(order);
            }
        }
        return wrap("orders", result);
    }

    // ---- helpers ----

    /** The named top-level array of the data, created empty if missing. */
    ArrayNode array(String name) {
        JsonNode node = data.get(name);
        return node instanceof ArrayNode ? (ArrayNode) node : data.putArray(name);
    }

    /** The element of the named array whose "id" is the given text, or null (also for non-numbers). */
    JsonNode findById(String arrayName, String idText) {
        int id;
        try {
            id = Integer.parseInt(idText);
        } catch (NumberFormatException e) {
            return null;
        }
        for (JsonNode node : array(arrayName)) {
            if (node.path("id").asInt() == id) {
                return node;
            }
        }
        return null;
    }

    static Answer wrap(String key, JsonNode value) {
        return Answer.json(MAPPER.createObjectNode().set(key, value));
    }

    /** {"success":false,"data":{"error":message}} with HTTP 200. */
    static Answer failure(String message) {
        ObjectNode root = MAPPER.createObjectNode().put("success", false);
        root.putObject("data").put("error", message);
        return Answer.json(root);
    }

    /** A whole number as a JSON integer, anything else as a JSON decimal. */
    static JsonNode number(double value) {
        return value == Math.rint(value) && Math.abs(value) < 1e15 ? LongNode.valueOf((long) value) : DoubleNode.valueOf(value);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean on(String method, String expected) {
        return method.equals(expected);
    }

    private static Answer notAllowed() {
        return Answer.error(405, "method not allowed");
    }

    private static String orDefault(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static int intParam(String value, int fallback, String name) {
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new BadRequest(name + " must be a whole number");
        }
    }
}
