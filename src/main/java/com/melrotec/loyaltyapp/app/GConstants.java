/*
 * Holds app-wide values as static fields: key strings, type codes, colour strings, dial prefixes,
 * display text, request codes and boolean flags. Only some fields are final; the rest are plain
 * statics that any class can read and overwrite. Those non-final flags, codes and counters
 * therefore act as shared mutable state for the whole process. A value one caller assigns stays
 * visible to every other caller until something assigns it again or the process restarts.
 */
package com.melrotec.loyaltyapp.app;

public class GConstants {


    /**
     * A final boolean initialised with a literal is a compile-time constant, so javac drops any
     * code guarded by if (DEBUG) while it stays false.
     */
    public static final boolean DEBUG=false;
    /**
     * Holds a key name rather than a URL itself, so the stored or passed value lives under this
     * exact, case-sensitive string.
     */
    public static final String IMAGE_URL = "ImageUrl";
    public static final String GEANT_ONLINE_URL = "http://www.shop.example/";

    /**
     * Index 0 is null, so the array can be indexed directly by a 1-based code: GENDER[1] gives
     * "Male" and GENDER[2] gives "FeMale". Index 0 yields null and any index above 2 throws
     * ArrayIndexOutOfBoundsException. Keep the spelling unchanged, since String.equals is
     * case-sensitive.
     */
    public static final String[] GENDER = {null,"Male","FeMale"};
    /**
     * Same 1-based layout as GENDER: valid codes are 1 to 4, for example MARITAL_STATUS[3] is
     * "Divorced". Index 0 yields null.
     */
    public static final String[] MARITAL_STATUS={null,"Single","Married","Divorced","Widowed"};
    /**
     * Fixed identifier string, kept verbatim; changing any character produces a different
     * identifier.
     */
    public static final String DEFAULT_COUNTRY_ID="31a04e2c-7372-e611-80c9-00505680958b";
    /**
     * Both colours are six-digit hex RGB strings with a leading '#'. The header value is "#E5E500"
     * and the theme value is "#f2d233".
     */
    public static final String DEFAULT_HEADER_COLOUR="#E5E500";
    public static final String DEFAULT_THEME_COLOUR="#f2d233";

    /**
     * These request codes are not final, so they are not compile-time constants and cannot appear
     * as switch case labels. Callers must compare them with if/else instead.
     */
    public static  int REQUEST_TAKE_PHOTO = 11111;
    public static  int CROP_PIC = 11114;
    public static  int GALLERY_INTENT_CALLED = 11113;
    public static  int NOTIFICATION_INTENT_CALLED = 11114;
    /**
     * Minimum or expected password length of 8 characters; it is a mutable int, so a runtime
     * assignment changes it for every reader.
     */
    public static  int PASSWORD_LENGTH = 8;
    /**
     * Each flag starts false and is shared process-wide. A caller that sets one must also reset
     * it, or later readers keep seeing true.
     */
    public static  boolean IS_PROFILE_UPDATED = false;
    public static  boolean IS_PROFILE_EMAIL_PHONE_UPDATED = false;
    public static  boolean IS_MEMBER_ADDED = false;
    public static  boolean IS_WARRANTY_UPDATED = false;

    /**
     * Banner type labels matched as exact, case-sensitive text, for example "Offers" and not
     * "offers".
     */
    public static  String TYPE_OFFERS_BANNER = "Offers";
    public static  String TYPE_SURVEY_BANNER = "Survey";
    public static  String TYPE_LEAFLET_BANNER = "Leaflets";
    public static  String TYPE_EXTERNAL__BANNER = "External";
    public static  String TYPE_PROFILE_BANNER = "Profile";
    public static  String TYPE_VOUCHER_BANNER = "Voucher";
    public static  String TYPE_CARD_BANNER = "Card";
    public static  String TYPE_SHOPPING__BANNER = "Shopping";
    public static  String TYPE_COUPON_BANNER = "Coupon";
    public static  String TYPE_TRANSCATION_BANNER = "Transaction";
    public static  String TYPE_STORE_BANNER = "Store";
    public static  String TYPE_ABOUT__BANNER = "About";

    /**
     * Dial prefixes stored as strings including the leading '+'. A prefix check such as
     * startsWith(ID_UAE) therefore needs the '+' in the input.
     */
    public static  String ID_UAE = "+971";
    public static  String ID_KUWAIT = "+965";
    public static  String ID_BAHRAIN = "+973";
    /**
     * Lengths are paired by name with the prefixes above: 9 for the "+971" prefix, 8 for "+965"
     * and "+973", and 12 for OTHERS.
     */
    public static  int UAE_PHONE_NUMBER_SIZE = 9;
    public static  int KUWAIT_PHONE_NUMBER_SIZE = 8;
    public static  int BAHRAIN_PHONE_NUMBER_SIZE = 8;
    public static  int OTHERS_PHONE_NUMBER_SIZE = 12;
    public static String DEFAULT_OTP = "150916";

    /**
     * Numeric-looking codes are kept as Strings, so they compare as text with equals, not as
     * numbers. Parsing them would change equality semantics for any code with a different textual
     * form.
     */
    public static String TYPE_OFFERS = "918360001";
    public static String TYPE_SURVEY = "918360004";
    public static String TYPE_GENERIC = "918360000";
    public static String TYPE_VOUCHER = "918360003";
    public static String TYPE_NOTIFICATION_MEMBER = "918360002";
    /**
     * TYPE_COUPON is final, unlike its neighbours, so it is a compile-time constant and may be
     * used as a switch case label. TYPE_DATE may not.
     */
    public static final String TYPE_COUPON = "coupon";
    public static String TYPE_DATE = "date";

    /**
     * Group status labels compared as exact text.
     */
    public static  String GROUP_APPROVED = "Approved";
    public static  String GROUP_DELETE = "Delete";
    /**
     * DEVICE_TOKEN is final and the names below are not. All of them are key strings under which
     * values are stored or passed, not the values themselves.
     */
    public static final String DEVICE_TOKEN = "deviceToken";

    public static String STORE_ID = "storeId";
    public static String STORE_NAME = "storeName";
    public static String ADMIN_CARD_NUMBER = "adminCardNumber";
    public static String MEMBER_CARD_NUMBER = "memberCardNumber";
    public static final String REQUEST_STRING = "requestString";
    public static String MESSAGE_ID = "messageId";
    public static String MESSAGE_TYPE = "messageType";
    public static String MESSAGE = "message";
    /**
     * Mutable UI state shared across the process. VIDEO_POSITION starts at 0 and the booleans
     * start false until some caller assigns them.
     */
    public static boolean IS_SWIPED = false;
    public static boolean IS_SUCCESS = false;
    public static int VIDEO_POSITION = 0;
    public static boolean IS_ZOOMED = false;

    /**
     * Final platform label compared as exact text.
     */
    public static final String ANDROID = "Android";
    public static final String IOS = "918,360,001";
    /**
     * Non-final, so a runtime assignment replaces this URL for every later reader.
     */
    public static String LANDING_PAGE_URL = "https://m.loyalty.example/download/";
    /**
     * This text is HTML markup with entities such as &lsquo;, so it needs an HTML-aware renderer.
     * Shown as plain text, the tags would appear literally.
     */
    public static String TERMS_CONDITION_STRING = "<p>RewardsClub Programme (the 'Programme') is a loyalty programme operated by Example Retail Group, its subsidiaries, group companies and the Companies under its management control (hereinafter referred to as 'Example Retail Group'). As a member, you will earn Points when making qualifying purchases at participating Group Stores, Franchises or partner outlets, (hereinafter referred to as &lsquo;Participating Outlets&rsquo;) when showing your RewardsClub Card at the time of purchase. Example Retail Group may also partner with one or more providers of goods or services and allow them to participate in the Programme from time to time, which may include but not limited to financial and banking institutions, hotels, leisure and lifestyle services for providing goods and/or services to the members of the Programme . These terms and conditions relate to the membership, earning and redeeming of points under the Programme from its launch.<br />\n" +
            "1. Example Retail Group reserves the right to withdraw or cancel any or all of the RewardsClub Membership Cards issued; refuse to award Points; withdraw Points; refuse the right to redeem Points collected for any breach of these conditions or failure to pay for the purchases without prior notice.</p>\n" +
            "\n" +
            "<p>2. By using your RewardsClub Membership Card in any of the Programme's Participating Outlets for the purpose of earning Points, you automatically provide acceptance of the Programme along with its rules, terms and conditions, which are subject to amendment from time to time.</p>\n" +
            "\n" +
            "<p>3. Your membership of the Programme can be revoked or refused if you are involved in any act of fraud, shoplifting, cheating with or without cause and without notice. The membership can also be revoked if you are found to be involved in any sort of misuse of the RewardsClub Membership Card of the Programme. In this given scenario all your existing points shall also stand cancelled and cannot be redeemed.</p>\n" +
            "\n" +
            "<p>4. Benefits and offers made to you through the Programme may change or be withdrawn without prior intimation. Example Retail Group will not be responsible for any liability arising from such situations.</p>\n" +
            "\n" +
            "<p>5. Example Retail Group has the right to modify the manner in which Points are earned and redeemed, including the number of Points earned and the value of these points, and will endeavour to notify you of any changes in advance.</p>\n" +
            "\n" +
            "<p>6. Example Retail Group will not be liable for any unlawful or misuse of your RewardsClub Membership Card or account, and it is your responsibility to ensure that your Membership Card/number is kept in a safe and secure hands at all times.</p>\n" +
            "\n" +
            "<p>7. While Example Retail Group will endeavour to ensure that the-services, benefits, facilities and arrangements as expressed or advertised by them and the Programme Partners will be available to the members, Example Retail Group will not be liable for any loss or damage, whether direct or indirect, arising from the provision or non-provision, whether whole or part, of any such services, benefits, facilities or arrangements.</p>\n" +
            "\n" +
            "<p>8. These terms and conditions shall be governed by the laws of the country issuing the RewardsClub membership card and any dispute may be referred to the courts of the respective country.</p>\n" +
            "\n" +
            "<p>9. Redeeming<br />\n" +
            "On the condition that the loyalty account is registered, the points will be redeemed every 3 months to the user in form of vouchers. The user can use these at the stores. </p>\n" +
            "\n" +
            "<p>10. Group Member adding : <br />\n" +
            "The user of the mobile application can be a part of a family/group account. By becoming a part of group the user agrees to all the terms and conditions. </p>\n" +
            "\n" +
            "<p>The admin of the group will get the total points earned by all the group members and the voucher will be redeemed to the Admin.</p>\n" +
            "\n" +
            "<p>11. Removing of group member from the group will only take place via RewardsClub helpline. </p>\n" +
            "\n" +
            "<p>12. If you wish to avail the benefits of RewardsClub, you must complete the registration process by providing us with the current, complete and accurate information as prompted by the applicable registration form. </p>\n" +
            "\n" +
            "<p>\n" +
            "13. This app and the document are in Arabic and English languages. If there is any discrepancy between the Arabic and English texts, the English text prevails.</p>\n" +
            "\n" +
            "<p>14. You agree that RewardsClub will not be liable for any loss that you may incur as a result of someone else using your user name or password, either with or without your knowledge. However, you could be held liable for losses incurred by RewardsClub due to someone else using your username or password.</p>\n" +
            "\n" +
            "<p>15. RewardsClub will be constantly innovating in order to provide the best possible experience for any customer that installs the app or uses the site. Accordingly, you acknowledge and agree from time to time, and without prior notice to you, RewardsClub may as its sole discretion release updates to the RewardsClub app that you may need to install. In addition, some updates may precent you from accessing the app or certain features within the app(permanently or temporarily) and, if it occurs, your benefits and offers may not be available to you.</p>\n" +
            "\n" +
            "<p>16. You are not granted any rights or license in or to the RewardsClub name, trademarks, service marks, graphics, images or logo, which are and will remain the sole and exclusive property of RewardsClub.</p>\n" +
            "\n" +
            "<p>17. While we look forward to providing you with excellent service for a long period of time, you may cancel your RewardsClub account at any time, for any reason, with no further obligation to RewardsClub. Upon termination of your account, you will no longer have access to your earned points, benefits and offers.</p>\n" +
            "\n" +
            "<p>18. Except as specifically stated, no third party will have any rights under, or be able to, enforce, the Terms.</p>\n" +
            "\n" +
            "<p></p>\n" +
            "\n" +
            "<p>\n" +
            "</p>";

    /**
     * Final lowercase labels. Matching them against differently cased input needs equalsIgnoreCase
     * or explicit lowercasing.
     */
    public static final String LANDSCAPE = "landscape";
    public static final String ENGLISH = "english" ;
    public static final String ARABIC = "arabic" ;
    public static final String KONTAKT_PROJECT_ID = "YOUR_KONTAKT_PROJECT_ID";



}
