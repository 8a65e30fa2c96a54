/*
 * Routes each request path to a handler that reads and changes the JSON records in the shared
 * Store in place, so later requests see earlier changes; every answer uses the {StatusCode,
 * Status, Data} envelope. handle lower-cases the request's top-level keys before any handler runs,
 * so the handlers read only lower-case keys. Most member endpoints first call sessionMember, which
 * needs the uniquesessionid that signIn set at the member's latest sign-in, so signing in again
 * ends the earlier session. Sending a password or a verification code only prints the message to
 * standard output.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;

import static stubserver.Store.find;
import static stubserver.Store.text;

/**
 * Small working replacement of the app's backend, for running and testing the app: what each
 * endpoint does. A request is the JSON body the app sends; the answer is the envelope
 * {"StatusCode": 10000 | 20000 | 30000, "Status": text, "Data": ...}: 20000 where there is nothing
 * to give or a rule fails, 30000 when the uniquesessionid is not the member's current session.
 */
class Handlers {

    static final String MEMBER_INVITE_TYPE = "918360002";
    static final int MAX_GROUP_SIZE = 4;

    private final Store store;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Handlers(Store store) {
        this.store = store;
        // members and sessions
        routes.put("profile/ValidateProfile", this::validateProfile);
        routes.put("profile/CreateProfile", this::createProfile);
        routes.put("profile/CustomerLoginStd", this::loginWithPassword);
        routes.put("profile/CustomerLoginFB", this::loginWithFacebook);
        routes.put("profile/CreateGuestProfile", this::createGuestProfile);
        routes.put("profile/FetchLoyaltyProfile", this::fetchProfile);
        routes.put("profile/UpdateProfile", this::updateProfile);
        routes.put("profile/ValidateSession", this::validateSession);
        routes.put("profile/UpdateMobile_Email", this::updateMobileOrEmail);
        routes.put("profile/ResetPassword", this::resetPassword);
        routes.put("profile/ForgotPassword", this::forgotPassword);
        routes.put("password/sendMail", this::sendPasswordMail);
        routes.put("users/getOtp", this::sendOtp);
        routes.put("users/checkOtp", this::checkOtp);
        // groups
        routes.put("profile/FetchMyGroupMembers", this::fetchGroupMembers);
        routes.put("profile/ValidateMemberAdd", this::addGroupMember);
        routes.put("profile/UpdateGroupMemberStatus", this::updateGroupMemberStatus);
        // vouchers, coupons, points, transactions, warranty
        routes.put("profile/fetchmyvoucher", req -> memberList(req, "vouchers", "Your vouchers", "You have no vouchers"));
        routes.put("profile/MyUsedVoucher", req -> memberList(req, "usedvouchers", "Your used vouchers", "You have not used any vouchers yet"));
        routes.put("profile/FetchMyCoupon", req -> memberList(req, "coupons", "Your coupons", "You have no coupons"));
        routes.put("profile/FetchMyTransactions", req -> memberList(req, "transactions", "Your transactions", "You have no transactions yet"));
        routes.put("profile/Transfermyvouchers", this::transferVoucher);
        routes.put("profile/FetchMypointsSummary", this::pointsSummary);
        routes.put("profile/FetchMyPointsDetail", this::pointsPerMonth);
        routes.put("profile/FetchWarrantyDetail", this::warranties);
        routes.put("profile/UpdateWarrantyImage", this::updateWarrantyImage);
        // stores and offers
        routes.put("profile/FetchStores", this::fetchStores);
        routes.put("profile/FetchMyOffers", this::fetchOffers);
        routes.put("profile/FetchCountryofResidence", req -> ok("Countries", store.countries));
        routes.put("profile/FetchNationality", req -> ok("Nationalities", store.nationalities));
        // shopping lists
        routes.put("shopping/fetchbag", req -> bags(text(req, "userid"), "Your shopping lists"));
        routes.put("shopping/createbag", this::createBag);
        routes.put("shopping/updatebag", this::renameBag);
        routes.put("shopping/deletebag", this::deleteBag);
        routes.put("shopping/sharebag", this::shareBag);
        routes.put("shopping/fetchitems", req -> items(text(req, "wid"), "Items"));
        routes.put("shopping/createitem", this::createItem);
        routes.put("shopping/createmultipleitem", req -> saveItems(req, "The items have been added to your shopping list"));
        routes.put("shopping/updateitem", req -> saveItems(req, "Your shopping list has been updated"));
        routes.put("shopping/deleteitem", this::deleteItem);
        // messages
        routes.put("fetchMessages", this::fetchMessages);
        routes.put("deleteMessage", this::deleteMessage);
        // content
        routes.put("getBanners", req -> ok("Banners", store.banners));
        routes.put("getNewLeaflets", this::leaflets);
        routes.put("getTerms", req -> ok("Terms and conditions", store.content.get("terms")));
        routes.put("getJoin", req -> ok("Join", store.content.get("join")));
        routes.put("getAbout", req -> ok("About", store.content.get("about")));
        routes.put("getFaqContent", req -> ok("FAQ", store.content.get("faq")));
        routes.put("getFeedbackEmail", req -> ok("Feedback", store.content.get("feedback")));
        routes.put("versionCheck", this::versionCheck);
    }

    /**
     * The answer to a JSON request, or null for a path the backend does not have.
     */
    JsonObject handle(String path, JsonObject request) {
        Function<JsonObject, JsonObject> route = routes.get(path);
        return route == null ? null : route.apply(lowerCaseKeys(request));
    }

    /**
     * The answer to an image upload (user/addimage, warranty/addimage): the image is kept and its
     * URL (under imagesUrl) answered as Data.image.
     */
    JsonObject upload(String path, byte[] image, String imagesUrl) {
        if (!path.equals("user/addimage") && !path.equals("warranty/addimage")) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("image", imagesUrl + store.addImage(image));
        return ok("Your picture has been uploaded", data);
    }

    // ---- envelope ----

    static JsonObject answer(int code, String status, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("StatusCode", code);
        answer.addProperty("Status", status);
        if (data != null) {
            answer.add("Data", data);
        }
        return answer;
    }

    static JsonObject ok(String status, JsonElement data) {
        return answer(10000, status, data);
    }

    static JsonObject fail(String status) {
        return answer(20000, status, null);
    }

    static JsonObject sessionExpired() {
        return answer(30000, "Your session has expired, please sign in again", null);
    }

    /**
     * The app's JSON keys vary in case (cardNumber, countryId, userId, StatusCode); the handlers
     * read them in lower case.
     */
    private static JsonObject lowerCaseKeys(JsonObject request) {
        JsonObject lower = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            lower.add(entry.getKey().toLowerCase(Locale.ENGLISH), entry.getValue());
        }
        return lower;
    }

    /**
     * The member whose card number is under cardKey, when the request carries its current session;
     * otherwise null.
     */
    private JsonObject sessionMember(JsonObject request, String cardKey) {
        JsonObject member = store.member(text(request, cardKey));
        String session = text(request, "uniquesessionid");
        if (member == null || session == null || !session.equals(text(member, "uniquesessionid"))) {
            return null;
        }
        return member;
    }

    // ---- members ----

    private JsonObject validateProfile(JsonObject request) {
        boolean exists = find(store.members, "mobileno", text(request, "mobileno")) != null
                || find(store.members, "email", text(request, "emailid")) != null;
        JsonObject answer = exists ? fail("A member with this mobile number or e-mail is already registered")
                : ok("You can register with these details", null);
        answer.addProperty("isuserexist", exists);
        return answer;
    }

    private JsonObject createProfile(JsonObject request) {
        if (find(store.members, "mobileno", text(request, "mobileno")) != null
                || find(store.members, "email", text(request, "emailid")) != null
                || find(store.members, "facebookid", text(request, "fbid")) != null) {
            return fail("A member with this mobile number, e-mail or Facebook account is already registered");
        }
        JsonObject member = new JsonObject();
        String cardnumber = store.newId("7001000000");
        member.addProperty("cardnumber", cardnumber);
        member.add("title", request.get("title"));
        member.add("fname", request.get("fname"));
        member.add("lname", request.get("lname"));
        member.add("email", request.get("emailid"));
        member.add("mobileno", request.get("mobileno"));
        member.add("password", request.get("password"));
        member.add("birthdate", request.get("birthdate"));
        member.add("countryofresidenceid", request.get("countryofresidenceid"));
        JsonObject country = find(store.countries, "countryid", text(request, "countryofresidenceid"));
        member.addProperty("countryofresidence", country == null ? null : text(country, "countryname"));
        member.add("nationalityid", request.get("nationalityid"));
        JsonObject nationality = find(store.nationalities, "id", text(request, "nationalityid"));
        member.addProperty("nationality", nationality == null ? null : text(nationality, "name"));
        member.add("facebookid", request.get("fbid"));
        member.add("profilerurl", request.get("fbcustomerpicurl"));
        member.addProperty("referralcode", "HM" + cardnumber.substring(cardnumber.length() - 4));
        for (String key : new String[]{"deviceid", "devicetype", "osversion", "carrier", "model"}) {
            member.add(key, request.get(key));
        }
        for (String key : new String[]{"transactions", "vouchers", "usedvouchers", "coupons"}) {
            member.add(key, new JsonArray());
        }
        store.members.add(member);
        return signIn(member, "Welcome to happyME, your card number is " + cardnumber);
    }

    private JsonObject loginWithPassword(JsonObject request) {
        JsonObject member = find(store.members, "mobileno", text(request, "mobileno"));
        String password = text(request, "password");
        if (member == null || password == null || !password.equals(text(member, "password"))) {
            return fail("The mobile number or password is wrong");
        }
        return signIn(member, "Welcome back, " + text(member, "fname"));
    }

    private JsonObject loginWithFacebook(JsonObject request) {
        JsonObject member = find(store.members, "facebookid", text(request, "fbid"));
        if (member == null) {
            return fail("No member is registered with this Facebook account");
        }
        return signIn(member, "Welcome back, " + text(member, "fname"));
    }

    /**
     * Starts a new session for the member (the earlier one ends) and answers the profile.
     */
    private JsonObject signIn(JsonObject member, String status) {
        member.addProperty("uniquesessionid", UUID.randomUUID().toString());
        return ok(status, profile(member));
    }

    /**
     * The member as the app's profile: without its lists, with its points and its group's points.
     */
    private JsonObject profile(JsonObject member) {
        JsonObject profile = member.deepCopy();
        for (String key : new String[]{"transactions", "vouchers", "usedvouchers", "coupons"}) {
            profile.remove(key);
        }
        profile.addProperty("pointstotal", points(points(member)));
        JsonObject group = store.groupOf(text(member, "cardnumber"), false);
        if (group != null) {
            profile.addProperty("grouppointstotal", points(groupPoints(group)));
        }
        return profile;
    }

    private JsonObject createGuestProfile(JsonObject request) {
        JsonObject guest = find(store.guests, "deviceid", text(request, "deviceid"));
        if (guest == null) {
            guest = new JsonObject();
            store.guests.add(guest);
        }
        guest.add("deviceid", request.get("deviceid"));
        guest.add("devicetype", request.get("devicetype"));
        guest.add("language", request.get("language"));
        return ok("Welcome to happyME", null);
    }

    private JsonObject fetchProfile(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        return member == null ? sessionExpired() : ok("Your profile", profile(member));
    }

    /**
     * Sets every field the request gives (not null); the city comes as an id and is kept as its
     * name.
     */
    private JsonObject updateProfile(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        for (Map.Entry<String, JsonElement> entry : request.entrySet()) {
            String key = entry.getKey();
            if (entry.getValue().isJsonNull() || key.equals("cardnumber") || key.equals("uniquesessionid")
                    || key.equals("brand") || key.equals("source") || key.equals("language")) {
                continue;
            }
            if (key.equals("city")) {
                member.addProperty("city", cityName(entry.getValue().getAsString()));
            } else {
                member.add(key, entry.getValue());
            }
        }
        return ok("Your profile has been updated", profile(member));
    }

    private String cityName(String cityId) {
        for (JsonElement country : store.countries) {
            JsonObject city = find(country.getAsJsonObject().getAsJsonArray("city"), "cityid", cityId);
            if (city != null) {
                return text(city, "cityname");
            }
        }
        return cityId;
    }

    private JsonObject validateSession(JsonObject request) {
        return sessionMember(request, "cardnumber") == null ? sessionExpired() : ok("Your session is valid", null);
    }

    private JsonObject updateMobileOrEmail(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        String password = text(request, "password");
        if (password == null || !password.equals(text(member, "password"))) {
            return fail("The password is wrong");
        }
        String email = text(request, "emailid");
        String mobile = text(request, "mobileno");
        if (email != null) {
            JsonObject other = find(store.members, "email", email);
            if (other != null && other != member) {
                return fail("This e-mail is already registered");
            }
            member.addProperty("email", email);
            return ok("Your e-mail has been updated", null);
        }
        if (mobile != null) {
            JsonObject other = find(store.members, "mobileno", mobile);
            if (other != null && other != member) {
                return fail("This mobile number is already registered");
            }
            member.addProperty("mobileno", mobile);
            return ok("Your mobile number has been updated", null);
        }
        return fail("Give a new e-mail or mobile number");
    }

    private JsonObject resetPassword(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        member.add("password", request.get("password"));
        return ok("Your password has been changed", null);
    }

    /**
     * Looks the member up by mobile number, or else by e-mail.
     */
    private JsonObject forgotPassword(JsonObject request) {
        JsonObject member = text(request, "mobileno") != null
                ? find(store.members, "mobileno", text(request, "mobileno"))
                : find(store.members, "email", text(request, "emailid"));
        JsonObject answer;
        if (member == null) {
            answer = fail("No member is registered with this mobile number or e-mail");
        } else {
            answer = ok("Member found", null);
            answer.add("cardnumber", member.get("cardnumber"));
            answer.add("emailid", member.get("email"));
            answer.addProperty("name", text(member, "fname") + " " + text(member, "lname"));
        }
        answer.addProperty("isuserexist", member != null);
        return answer;
    }

    /**
     * Gives the member a new password and prints the e-mail that would carry it.
     */
    private JsonObject sendPasswordMail(JsonObject request) {
        JsonObject member = store.member(text(request, "cardnumber"));
        if (member == null) {
            return fail("No member has this card number");
        }
        String password = String.format(Locale.ENGLISH, "%08d", random.nextInt(100000000));
        member.addProperty("password", password);
        System.out.println("E-mail to " + text(member, "email") + ": Dear " + text(request, "name")
                + ", your new happyME password is " + password);
        return ok("A new password has been sent to " + text(member, "email"), null);
    }

    /**
     * Makes a six-digit code for the mobile number and prints the SMS that would carry it.
     */
    private JsonObject sendOtp(JsonObject request) {
        String mobile = text(request, "mobile");
        if (mobile == null) {
            return fail("Give a mobile number");
        }
        String otp = String.format(Locale.ENGLISH, "%06d", random.nextInt(1000000));
        store.otps.put(mobile, otp);
        System.out.println("SMS to +" + mobile + ": Your happyME verification code is " + otp);
        return ok("A verification code has been sent to +" + mobile, null);
    }

    private JsonObject checkOtp(JsonObject request) {
        String mobile = text(request, "mobile");
        String otp = store.otps.get(mobile);
        if (otp == null || !otp.equals(text(request, "otp"))) {
            return fail("The verification code is wrong");
        }
        store.otps.remove(mobile);
        return ok("Your mobile number is verified", null);
    }

    // ---- groups ----

    private JsonObject fetchGroupMembers(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonObject group = store.groupOf(text(member, "cardnumber"), false);
        if (group == null) {
            return fail("You are not in a group yet");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : group.getAsJsonArray("members")) {
            JsonObject entry = element.getAsJsonObject();
            JsonObject groupMember = store.member(text(entry, "cardnumber"));
            JsonObject row = new JsonObject();
            row.add("cardnumber", entry.get("cardnumber"));
            row.add("groupcardnumber", group.get("groupcardnumber"));
            row.addProperty("name", text(groupMember, "fname") + " " + text(groupMember, "lname"));
            row.add("statecode", entry.get("statecode"));
            row.addProperty("pointstotal", points(groupMember));
            list.add(row);
        }
        return ok("Your group", list);
    }

    /**
     * The admin invites a member by card number: the member joins the group as Tentative and gets a
     * message to accept or decline.
     */
    private JsonObject addGroupMember(JsonObject request) {
        JsonObject admin = sessionMember(request, "admincardnumber");
        if (admin == null) {
            return sessionExpired();
        }
        String adminCard = text(admin, "cardnumber");
        JsonObject member = store.member(text(request, "membercardnumber"));
        if (member == null) {
            return fail("No member has this card number");
        }
        String memberCard = text(member, "cardnumber");
        JsonObject group = store.groupOf(adminCard, true);
        if (member == admin) {
            return fail("You cannot add yourself");
        } else if (group != null && !adminCard.equals(text(group, "groupcardnumber"))) {
            return fail("Only the admin of your group can add members");
        } else if (store.groupOf(memberCard, true) != null) {
            return fail("This member is already in a group");
        } else if (group != null && group.getAsJsonArray("members").size() >= MAX_GROUP_SIZE) {
            return fail("A group has at most " + MAX_GROUP_SIZE + " members");
        }
        if (group == null) {
            group = new JsonObject();
            group.addProperty("groupcardnumber", adminCard);
            group.add("members", new JsonArray());
            group.getAsJsonArray("members").add(groupEntry(adminCard, "Active"));
            store.groups.add(group);
        }
        group.getAsJsonArray("members").add(groupEntry(memberCard, "Tentative"));
        JsonObject message = new JsonObject();
        message.addProperty("mid", store.newId("M"));
        message.addProperty("mtype", MEMBER_INVITE_TYPE);
        message.addProperty("message", text(admin, "fname") + " " + text(admin, "lname")
                + " invites you to join the group of card " + adminCard);
        message.addProperty("card", memberCard);
        message.addProperty("admincard", adminCard);
        message.addProperty("createdat", now());
        store.messages.add(message);
        return ok("Your invitation has been sent to " + text(member, "fname"), null);
    }

    private static JsonObject groupEntry(String cardnumber, String statecode) {
        JsonObject entry = new JsonObject();
        entry.addProperty("cardnumber", cardnumber);
        entry.addProperty("statecode", statecode);
        return entry;
    }

    /**
     * The invited member accepts ("Approved") or declines ("Delete") the admin's invitation.
     */
    private JsonObject updateGroupMemberStatus(JsonObject request) {
        JsonObject member = sessionMember(request, "membercardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonObject group = find(store.groups, "groupcardnumber", text(request, "admincardnumber"));
        JsonObject entry = group == null ? null : Store.groupEntry(group, text(member, "cardnumber"));
        if (entry == null || !"Tentative".equalsIgnoreCase(text(entry, "statecode"))) {
            return fail("There is no invitation to this group");
        }
        String status = text(request, "status");
        if ("Approved".equalsIgnoreCase(status)) {
            entry.addProperty("statecode", "Active");
            return ok("You have joined the group", null);
        } else if ("Delete".equalsIgnoreCase(status)) {
            group.getAsJsonArray("members").remove(entry);
            if (group.getAsJsonArray("members").size() == 1) {
                store.groups.remove(group);
            }
            return ok("You have declined the invitation", null);
        }
        return fail("Unknown status " + status);
    }

    // ---- vouchers, coupons, points, transactions, warranty ----

    /**
     * One of the member's lists (vouchers, used vouchers, coupons, transactions).
     */
    private JsonObject memberList(JsonObject request, String key, String status, String emptyStatus) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonArray list = member.getAsJsonArray(key);
        return list.size() == 0 ? fail(emptyStatus) : ok(status, list);
    }

    /**
     * Moves a voucher to another member of the giver's group.
     */
    private JsonObject transferVoucher(JsonObject request) {
        JsonObject from = sessionMember(request, "cardfrom");
        if (from == null) {
            return sessionExpired();
        }
        JsonObject to = store.member(text(request, "cardto"));
        JsonObject group = store.groupOf(text(from, "cardnumber"), false);
        if (to == null || to == from || group == null || group != store.groupOf(text(to, "cardnumber"), false)) {
            return fail("Vouchers can be given only to the members of your group");
        }
        JsonObject voucher = find(from.getAsJsonArray("vouchers"), "voucherid", text(request, "voucherid"));
        if (voucher == null) {
            return fail("You have no voucher with this id");
        }
        from.getAsJsonArray("vouchers").remove(voucher);
        to.getAsJsonArray("vouchers").add(voucher);
        return ok("The voucher has been given to " + text(to, "fname"), null);
    }

    /**
     * The member's points: the sum of the points earned by its transactions.
     */
    static double points(JsonObject member) {
        double total = 0;
        for (JsonElement transaction : member.getAsJsonArray("transactions")) {
            total += Double.parseDouble(text(transaction.getAsJsonObject(), "pointearned"));
        }
        return total;
    }

    private double groupPoints(JsonObject group) {
        double total = 0;
        for (JsonElement entry : group.getAsJsonArray("members")) {
            if (!"Tentative".equalsIgnoreCase(text(entry.getAsJsonObject(), "statecode"))) {
                total += points(store.member(text(entry.getAsJsonObject(), "cardnumber")));
            }
        }
        return total;
    }

    private static String points(double points) {
        return String.format(Locale.ENGLISH, "%.2f", points);
    }

    /**
     * The total is answered beside the envelope's keys, as "TotalPoints". A guest (no card) has none.
     */
    private JsonObject pointsSummary(JsonObject request) {
        if (text(request, "cardnumber") == null) {
            return fail("Guests have no points");
        }
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonObject answer = ok("Your points", null);
        answer.addProperty("TotalPoints", points(points(member)));
        return answer;
    }

    /**
     * The points earned in each month that has transactions, oldest first (month as "Jan").
     */
    private JsonObject pointsPerMonth(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        // keyed by the month's first day, so the months sort by date
        TreeMap<Date, Double> months = new TreeMap<>();
        for (JsonElement element : member.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            Date month = date("01" + text(transaction, "date").substring(2));
            double points = Double.parseDouble(text(transaction, "pointearned"));
            months.put(month, months.containsKey(month) ? months.get(month) + points : points);
        }
        if (months.isEmpty()) {
            return fail("You have not earned points yet");
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Date, Double> month : months.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty("month", new SimpleDateFormat("MMM", Locale.ENGLISH).format(month.getKey()));
            row.addProperty("monthpointstotal", month.getValue());
            list.add(row);
        }
        return ok("Your points per month", list);
    }

    /**
     * A date as the app's transactions write it, dd/MM/yyyy.
     */
    private static Date date(String ddMMyyyy) {
        try {
            return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).parse(ddMMyyyy);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The transaction lines that have a warranty.
     */
    private JsonObject warranties(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : member.getAsJsonArray("transactions")) {
            JsonObject transaction = element.getAsJsonObject();
            for (JsonElement lineElement : transaction.getAsJsonArray("transactions")) {
                JsonObject line = lineElement.getAsJsonObject();
                if (text(line, "warrantyexpirydate") == null) {
                    continue;
                }
                JsonObject warranty = new JsonObject();
                warranty.add("invoiceid", transaction.get("invoicenumber"));
                warranty.add("invoicedate", transaction.get("date"));
                warranty.add("lineno", line.get("lineno"));
                warranty.add("itemcode", line.get("itemcode"));
                warranty.add("itemname", line.get("name"));
                warranty.add("itemserialnumber", line.get("itemserialnumber"));
                warranty.add("amount", line.get("prize"));
                warranty.add("warrantyexpirydate", line.get("warrantyexpirydate"));
                warranty.add("warrantyimageurl", line.get("warrantyimageurl"));
                list.add(warranty);
            }
        }
        return list.size() == 0 ? fail("None of your purchases has a warranty") : ok("Your warranties", list);
    }

    private JsonObject updateWarrantyImage(JsonObject request) {
        JsonObject member = sessionMember(request, "cardnumber");
        if (member == null) {
            return sessionExpired();
        }
        JsonObject transaction = find(member.getAsJsonArray("transactions"), "invoicenumber", text(request, "invoiceid"));
        JsonObject line = transaction == null ? null
                : find(transaction.getAsJsonArray("transactions"), "lineno", text(request, "lineno"));
        if (line == null) {
            return fail("You have no purchase with this invoice and line");
        }
        line.add("warrantyimageurl", request.get("imageurl"));
        return ok("Your warranty card has been saved", null);
    }

    // ---- stores and offers ----

    /**
     * The stores of the country, or all stores when no country is given.
     */
    private JsonObject fetchStores(JsonObject request) {
        String countryId = text(request, "countryid");
        JsonArray list = new JsonArray();
        for (JsonElement element : store.stores) {
            if (countryId == null || countryId.equalsIgnoreCase(text(element.getAsJsonObject(), "countryid"))) {
                list.add(element);
            }
        }
        return list.size() == 0 ? fail("There are no stores in this country") : ok("Stores", list);
    }

    /**
     * The offers of the store, or of all stores when no store is given.
     */
    private JsonObject fetchOffers(JsonObject request) {
        String storeId = text(request, "store");
        JsonArray list = new JsonArray();
        for (JsonElement element : store.offers) {
            if (storeId == null || storeId.equals(text(element.getAsJsonObject(), "store"))) {
                list.add(element);
            }
        }
        return list.size() == 0 ? fail("There are no offers in this store now") : ok("Offers", list);
    }

    // ---- shopping lists ----

    /**
     * The lists the member owns or that were shared with it.
     */
    private JsonObject bags(String userId, String status) {
        JsonArray list = new JsonArray();
        for (JsonElement element : store.bags) {
            JsonObject bag = element.getAsJsonObject();
            if (userId != null && (userId.equals(text(bag, "userid")) || sharedWith(bag, userId))) {
                list.add(bag);
            }
        }
        return ok(list.size() == 0 ? "You have no shopping lists yet" : status, list);
    }

    private static boolean sharedWith(JsonObject bag, String userId) {
        for (JsonElement card : bag.getAsJsonArray("sharedwith")) {
            if (card.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject createBag(JsonObject request) {
        JsonObject bag = new JsonObject();
        bag.addProperty("id", store.newId(""));
        bag.add("title", request.get("title"));
        bag.addProperty("createdat", now());
        bag.add("userid", request.get("userid"));
        bag.add("countryid", request.get("countryid"));
        bag.add("sharedwith", new JsonArray());
        store.bags.add(bag);
        return bags(text(request, "userid"), "Your shopping list has been created");
    }

    private JsonObject renameBag(JsonObject request) {
        JsonObject bag = find(store.bags, "id", text(request, "id"));
        if (bag == null) {
            return fail("There is no such shopping list");
        }
        bag.add("title", request.get("title"));
        return bags(text(request, "userid"), "Your shopping list has been renamed");
    }

    /**
     * The owner deletes the list with its items; a member it was shared with only leaves it.
     */
    private JsonObject deleteBag(JsonObject request) {
        String userId = text(request, "userid");
        JsonObject bag = find(store.bags, "id", text(request, "id"));
        if (bag == null) {
            return fail("There is no such shopping list");
        }
        if (userId != null && userId.equals(text(bag, "userid"))) {
            store.bags.remove(bag);
            removeIf(store.items, "wid", text(bag, "id"));
        } else {
            removeIf(bag.getAsJsonArray("sharedwith"), null, userId);
        }
        return bags(userId, "Your shopping list has been deleted");
    }

    private JsonObject shareBag(JsonObject request) {
        JsonObject bag = find(store.bags, "id", text(request, "wid"));
        if (bag == null) {
            return fail("There is no such shopping list");
        }
        JsonArray sharedWith = bag.getAsJsonArray("sharedwith");
        for (JsonElement element : request.getAsJsonArray("shareids")) {
            String card = text(element.getAsJsonObject(), "shareid");
            if (store.member(card) != null && !card.equals(text(bag, "userid")) && !sharedWith(bag, card)) {
                sharedWith.add(card);
            }
        }
        return ok("Your shopping list has been shared", null);
    }

    private JsonObject items(String wid, String status) {
        if (find(store.bags, "id", wid) == null) {
            return fail("There is no such shopping list");
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : store.items) {
            if (element.getAsJsonObject().get("wid").getAsString().equals(wid)) {
                list.add(element);
            }
        }
        return ok(list.size() == 0 ? "There are no items in this list yet" : status, list);
    }

    private JsonObject createItem(JsonObject request) {
        String wid = text(request, "wid");
        if (find(store.bags, "id", wid) == null) {
            return fail("There is no such shopping list");
        }
        addItem(wid, request);
        return items(wid, "The item has been added");
    }

    private void addItem(String wid, JsonObject source) {
        JsonObject item = new JsonObject();
        item.addProperty("id", store.newId(""));
        item.addProperty("wid", wid);
        item.addProperty("createdat", now());
        setItem(item, source);
        store.items.add(item);
    }

    private static void setItem(JsonObject item, JsonObject source) {
        for (String key : new String[]{"title", "quantity", "unit", "completed", "status"}) {
            item.add(key, source.has(key) ? source.get(key) : JsonNull.INSTANCE);
        }
    }

    /**
     * The items under Data: each one with the id of an item of the list wid replaces it, the others
     * are added.
     */
    private JsonObject saveItems(JsonObject request, String status) {
        String wid = text(request, "wid");
        if (find(store.bags, "id", wid) == null) {
            return fail("There is no such shopping list");
        }
        for (JsonElement element : request.getAsJsonArray("data")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject item = find(store.items, "id", text(source, "id"));
            if (item != null && item.get("wid").getAsString().equals(wid)) {
                setItem(item, source);
            } else {
                addItem(wid, source);
            }
        }
        return items(wid, status);
    }

    private JsonObject deleteItem(JsonObject request) {
        String wid = text(request, "wid");
        removeIf(store.items, "id", text(request, "id"));
        return items(wid, "The item has been deleted");
    }

    /**
     * Removes the records whose key (or, with a null key, the texts) equal the value.
     */
    private static void removeIf(JsonArray list, String key, String value) {
        for (Iterator<JsonElement> it = list.iterator(); it.hasNext(); ) {
            JsonElement element = it.next();
            if ((key == null ? element.getAsString() : text(element.getAsJsonObject(), key)).equals(value)) {
                it.remove();
            }
        }
    }

    // ---- messages ----

    private JsonObject fetchMessages(JsonObject request) {
        JsonArray list = store.messages(text(request, "cardnumber"));
        return list.size() == 0 ? fail("You have no messages") : ok("Your messages", list);
    }

    private JsonObject deleteMessage(JsonObject request) {
        JsonObject message = find(store.messages(text(request, "cardnumber")), "mid", text(request, "mid"));
        if (message == null) {
            return fail("There is no such message");
        }
        store.messages.remove(message);
        return ok("The message has been deleted", null);
    }

    // ---- content ----

    private JsonObject leaflets(JsonObject request) {
        String countryId = text(request, "country");
        JsonArray list = new JsonArray();
        for (JsonElement element : store.leaflets) {
            if (countryId == null || countryId.equalsIgnoreCase(text(element.getAsJsonObject(), "countryid"))) {
                list.add(element);
            }
        }
        JsonObject data = new JsonObject();
        data.add("leaflets", list);
        return list.size() == 0 ? fail("There are no leaflets now") : ok("Leaflets", data);
    }

    /**
     * An update is offered when the app's version code is below the latest version.
     */
    private JsonObject versionCheck(JsonObject request) {
        boolean hasUpdate = request.get("version").getAsInt() < store.latestVersion;
        JsonObject data = new JsonObject();
        data.addProperty("hasupdate", hasUpdate);
        data.addProperty("url", store.updateUrl);
        return ok(hasUpdate ? "A new version of the app is available" : "The app is up to date", data);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
