// Part of the store-server stand-in used by the tests and the launcher; not part of the app.
package storestub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

import storestub.StoreServer.Answer;

import static storestub.StoreServer.MAPPER;

/**
 * cart/add_to_cart: rebuilds the cart the app sent (line_items) from the store's data, adds
 * product_to_add, and answers the priced cart. Lines are merged by (product_id, variation_id);
 * a simple product always has variation_id 0.
 */
final class StoreCart {

    private StoreCart() {
    }

    static Answer addToCart(ObjectNode data, ObjectNode request) {
        JsonNode toAdd = request.path("product_to_add");
        if (!toAdd.isObject()) {
            return error("محصولی برای افزودن به سبد خرید انتخاب نشده است.");
        }
        JsonNode product = find(data.path("products"), toAdd.path("product_id").asInt());
        if (product == null) {
            return error("این محصول در فروشگاه وجود ندارد.");
        }
        String title = StoreApi.escape(product.path("title").asText());
        if (!product.path("in_stock").asBoolean() || !product.path("purchaseable").asBoolean(true)) {
            return error("متأسفانه «" + title + "» موجود نیست.");
        }
        JsonNode variation = null;
        if (isVariable(product)) {
            variation = find(product.path("variations"), toAdd.path("variation_id").asInt());
            if (variation == null) {
                return error("لطفاً یکی از گزینه‌های «" + title + "» را انتخاب کنید.");
            }
            if (!variation.path("in_stock").asBoolean()) {
                return error("متأسفانه گزینه انتخاب شده از «" + title + "» موجود نیست.");
            }
        }

        List<ObjectNode> lines = new ArrayList<>();
        for (JsonNode item : request.path("line_items")) {
            JsonNode itemProduct = find(data.path("products"), item.path("product_id").asInt());
            if (itemProduct == null || item.path("quantity").asInt() < 1) {
                continue;
            }
            JsonNode itemVariation = null;
            if (isVariable(itemProduct)) {
                itemVariation = find(itemProduct.path("variations"), item.path("variation_id").asInt());
                if (itemVariation == null) {
                    continue;
                }
            }
            add(lines, itemProduct, itemVariation, item.path("quantity").asInt(), item.path("variation"));
        }
        add(lines, product, variation, Math.max(toAdd.path("quantity").asInt(1), 1), toAdd.path("variation"));

        ObjectNode cart = MAPPER.createObjectNode();
        ArrayNode lineItems = cart.putArray("line_items");
        double total = 0;
        for (ObjectNode line : lines) {
            double lineTotal = line.path("price").asDouble() * line.path("quantity").asInt();
            line.set("line_total", StoreApi.number(lineTotal));
            lineItems.add(line);
            total += lineTotal;
        }
        cart.set("total", StoreApi.number(total));
        ObjectNode root = MAPPER.createObjectNode().put("success", true);
        root.set("data", cart);
        return Answer.json(root);
    }

    /** Adds quantity to the line with the same product and variation, or appends a new priced line. */
    private static void add(List<ObjectNode> lines, JsonNode product, JsonNode variation, int quantity,
                            JsonNode variationMap) {
        int productId = product.path("id").asInt();
        int variationId = variation == null ? 0 : variation.path("id").asInt();
        for (ObjectNode line : lines) {
            if (line.path("product_id").asInt() == productId && line.path("variation_id").asInt() == variationId) {
                line.put("quantity", line.path("quantity").asInt() + quantity);
                return;
            }
        }
        ObjectNode line = MAPPER.createObjectNode();
        line.put("product_id", productId);
        line.put("variation_id", variationId);
        line.put("quantity", quantity);
        ObjectNode attributes = line.putObject("variation");
        if (variationMap.isObject() && variationMap.size() > 0) {
            attributes.setAll((ObjectNode) variationMap);
        } else if (variation != null) {
            for (JsonNode attribute : variation.path("attributes")) {
                attributes.put("attribute_" + attribute.path("slug").asText(), attribute.path("option").asText());
            }
        }
        line.put("name", product.path("title").asText());
        line.set("price", StoreApi.number((variation != null ? variation : product).path("price").asDouble()));
        lines.add(line);
    }

    private static boolean isVariable(JsonNode product) {
        return "variable".equals(product.path("type").asText());
    }

    private static JsonNode find(JsonNode array, int id) {
        for (JsonNode node : array) {
            if (node.path("id").asInt() == id) {
                return node;
            }
        }
        return null;
    }

    /** {"success":false,"data":{"error":"<p>message</p>"}} with HTTP 200. */
    private static Answer error(String message) {
        return StoreApi.failure("<p>" + message + "</p>");
    }
}
