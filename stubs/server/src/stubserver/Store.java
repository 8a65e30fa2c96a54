package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Small working replacement of the app's backend, for running and testing the app: the data it
 * holds in memory. It starts from the seed file (seed.json on the class path, or the file named by
 * the system property stubserver.seed); "{root}" in the seed's texts becomes the server's own
 * address, so the seed's image URLs point at it, and each image the seed names there is served as a
 * small blank JPEG. Records keep the JSON keys of the app's beans, so they are answered as they
 * stand; a member also holds its password, transactions, vouchers, used vouchers and coupons.
 */
public class Store {

    public final JsonArray countries;
    public final JsonArray nationalities;
    public final JsonArray stores;
    /** Offers, each with the id of its store under "store". */
    public final JsonArray offers;
    /** Leaflets, each with its country under "countryid". */
    public final JsonArray leaflets;
    public final JsonObject banners;
    /** terms, join, about, faq and feedback, each the Data of its endpoint. */
    public final JsonObject content;
    public final JsonArray members;
    /** Guest profiles by device id. */
    public final JsonArray guests;
    /** Each group: groupcardnumber (its admin) and members (cardnumber, statecode). */
    public final JsonArray groups;
    /** Each message: the keys of the app's notification, card being its addressee. */
    public final JsonArray messages;
    /** Shopping lists: id, title, createdat, userid (owner), countryid, sharedwith (card numbers). */
    public final JsonArray bags;
    /** Shopping list items: id, wid (the list), title, quantity, unit, completed, status, createdat. */
    public final JsonArray items;
    public int latestVersion;
    public final String updateUrl;
    /** The last OTP sent to each mobile number, until it is checked. */
    public final Map<String, String> otps = new HashMap<>();
    /** Uploaded images by file name. */
    public final Map<String, byte[]> images = new HashMap<>();
    private int nextId = 100;

    private Store(JsonObject seed) {
        countries = seed.getAsJsonArray("countries");
        nationalities = seed.getAsJsonArray("nationalities");
        stores = seed.getAsJsonArray("stores");
        offers = seed.getAsJsonArray("offers");
        leaflets = seed.getAsJsonArray("leaflets");
        banners = seed.getAsJsonObject("banners");
        content = seed.getAsJsonObject("content");
        members = seed.getAsJsonArray("members");
        groups = seed.getAsJsonArray("groups");
        messages = seed.getAsJsonArray("messages");
        guests = new JsonArray();
        bags = new JsonArray();
        items = new JsonArray();
        latestVersion = Integer.parseInt(System.getProperty("stubserver.latestVersion",
                seed.get("latestversion").getAsString()));
        updateUrl = seed.get("updateurl").getAsString();
    }

    static Store load(String root) throws IOException {
        String file = System.getProperty("stubserver.seed");
        InputStream in = file != null ? new FileInputStream(file) : Store.class.getResourceAsStream("/seed.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        String text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        Store store = new Store(new JsonParser().parse(text.replace("{root}", root)).getAsJsonObject());
        ByteArrayOutputStream blank = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", blank);
        for (Matcher m = Pattern.compile("\\{root}images/([^\"]+)").matcher(text); m.find(); ) {
            store.images.put(m.group(1), blank.toByteArray());
        }
        return store;
    }

    /**
     * The member with this card number, or null.
     */
    public JsonObject member(String cardnumber) {
        return find(members, "cardnumber", cardnumber);
    }

    /**
     * The first record of the list whose key equals the value (ignoring case), or null.
     */
    public static JsonObject find(JsonArray list, String key, String value) {
        if (value == null) {
            return null;
        }
        for (JsonElement element : list) {
            JsonObject record = element.getAsJsonObject();
            if (value.equalsIgnoreCase(text(record, key))) {
                return record;
            }
        }
        return null;
    }

    /**
     * The group this card belongs to (as admin, as a member, or, with tentative, as an invited
     * member), or null.
     */
    public JsonObject groupOf(String cardnumber, boolean tentative) {
        for (JsonElement element : groups) {
            JsonObject entry = groupEntry(element.getAsJsonObject(), cardnumber);
            if (entry != null && (tentative || !"Tentative".equalsIgnoreCase(text(entry, "statecode")))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The card's entry (cardnumber, statecode) in the group, or null.
     */
    public static JsonObject groupEntry(JsonObject group, String cardnumber) {
        return find(group.getAsJsonArray("members"), "cardnumber", cardnumber);
    }

    /**
     * The messages addressed to this card.
     */
    public JsonArray messages(String cardnumber) {
        JsonArray list = new JsonArray();
        for (JsonElement element : messages) {
            if (element.getAsJsonObject().get("card").getAsString().equals(cardnumber)) {
                list.add(element);
            }
        }
        return list;
    }

    /**
     * Keeps an uploaded image and gives the file name it is served under.
     */
    public String addImage(byte[] image) {
        String name = newId("image") + ".jpg";
        images.put(name, image);
        return name;
    }

    /**
     * A new id, unique within this store: the prefix and a number.
     */
    public synchronized String newId(String prefix) {
        return prefix + nextId++;
    }

    /**
     * The value of a key as text, or null when it is missing or null.
     */
    public static String text(JsonObject record, String key) {
        JsonElement value = record.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
