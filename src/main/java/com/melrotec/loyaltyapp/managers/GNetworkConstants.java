/*
 * Holds the string and number constants the networking code relies on: two base URLs, relative
 * endpoint paths, fixed error messages, server response codes and fixed values sent in request
 * bodies. Endpoint paths have no leading slash and both base URLs end in one, so a full address is
 * formed by plain concatenation of a base and a path. Every member is a public static final
 * primitive or String, so Java inlines the values into the classes that use them at compile time,
 * and changing one means recompiling those classes.
 */
package com.melrotec.loyaltyapp.managers;

public class GNetworkConstants {

    /**
     * Two base URLs on different hosts; which endpoints go to which base is decided by the calling
     * code, not here.
     */
    public static final String BASE_URL = "https://webapi.shopclub.example/api/";
    public static final String BASE_URL_MOBII = "https://m.shopclub.example/public/api/";
    /**
     * Fixed English texts, one for a connection problem and one for any other failed API call.
     */
    public static final String NETWORK_ERROR_MESSAGE = "Please check your network connection";
    public static final String API_ERROR_MESSAGE = "Some error occurred";

    ////////////////////////////////////////////
    // Profile API's
    //////////////////////////////////////////////
    public static final String PROFILE_VALIDATE = "profile/ValidateProfile";
    /**
     * Profile and account endpoints; the values are used exactly as written, so their mixed casing
     * and underscores are part of the path.
     */
    public static final String PROFILE_NORMAL_LOGIN = "profile/CustomerLoginStd";
    public static final String PROFILE_FACEBOOK_LOGIN = "profile/CustomerLoginFB";
    public static final String PROFILE_GUEST_USER_CREATE = "profile/CreateGuestProfile";
    public static final String PROFILE_FETCH_COUNTRY_RESIDENCY = "profile/FetchCountryofResidence";
    public static final String PROFILE_FETCH_NATIONALITY = "profile/FetchNationality";
    public static final String PROFILE_CREATE = "profile/CreateProfile";
    public static final String PROFILE_UPDATE = "profile/UpdateProfile";
    public static final String PROFILE_FETCH = "profile/FetchLoyaltyProfile";
    public static final String PROFILE_FETCH_OFFERS = "profile/FetchMyOffers";
    public static final String PROFILE_FETCH_MY_POINTS = "profile/FetchMypointsSummary";
    public static final String PROFILE_FETCH_MY_POINT_DETAILS = "profile/FetchMyPointsDetail";
    public static final String PROFILE_FETCH_STORE = "profile/FetchStores";
    public static final String PROFILE_RESET_PASSWORD = "profile/ResetPassword";
    /**
     * This one sits under password/, while the matching FORGOT_PASSWORD_VALIDATE stays under
     * profile/.
     */
    public static final String FORGOT_PASSWORD = "password/sendMail";
    public static final String FORGOT_PASSWORD_VALIDATE = "profile/ForgotPassword";
    /**
     * The two image upload paths sit under user/ and warranty/ rather than profile/.
     */
    public static final String PROFILE_PICTURE_UPDATE = "user/addimage";
    public static final String WARRANTY_CARD_ADD = "warranty/addimage";

    /**
     * Has no folder prefix, so it resolves directly under whichever base URL it is joined to.
     */
    public static final String VERSION_CHECK = "versionCheck";

    public static final String PROFILE_UPDATE_EMAIL_MOBILE = "profile/UpdateMobile_Email";
    public static final String PROFILE_ADD_GROUP_MEMBER = "profile/ValidateMemberAdd";
    public static final String PROFILE_UPDATE_GROUP_MEMBER = "profile/UpdateGroupMemberStatus";
    public static final String PROFILE_GROUP_ACCOUNTS = "profile/FetchMyGroupMembers";
    public static final String PROFILE_VALIDATE_SESSION = "profile/ValidateSession";
    public static final String PROFILE_UPDATE_WARRANTY_IMAGE = "profile/UpdateWarrantyImage";
    public static final String PROFILE_FETCH_MY_WARRANTY = "profile/FetchWarrantyDetail";
    public static final String PROFILE_FETCH_MY_TRANSACTION = "profile/FetchMyTransactions";
    /**
     * Gender codes are strings, not ints: male is 1 and female is 2.
     */
    public static final String PROFILE_FEMALE = "2";
    public static final String PROFILE_MALE = "1";

    /**
     * Salutation strings differ in capitalisation, and comparisons against them must match that
     * case exactly.
     */
    public static final String PROFILE_MRS = "Mrs.";
    public static final String PROFILE_MS = "MS.";
    public static final String PROFILE_MR = "MR.";


    /**
     * Coupon and voucher endpoints, also under profile/ and likewise mixed in casing.
     */
    public static final String FETCH_COUPON = "profile/FetchMyCoupon";
    public static final String FETCH_VOUCHER = "profile/fetchmyvoucher";
    public static final String SHARE_VOUCHER = "profile/Transfermyvouchers";
    public static final String USED_VOUCHER = "profile/MyUsedVoucher";

    /**
     * Content endpoints with no folder prefix.
     */
    public static final String GET_LEAFLETS = "getNewLeaflets";
    public static final String GET_BANNER = "getBanners";

    ////////////////////////////////////////////
    // Offline Data API's
    ////////////////////////////////////////////
    public static final String GET_TERMS = "getTerms";
    public static final String GET_JOIN_US = "getJoin";
    public static final String GET_ABOUT_US = "getAbout";
    public static final String GET_FAQ = "getFaqContent";

    //Terms & Condition
    public static final String TERMS_GENERAL = "general";
    public static final String TERMS_GROUP = "group";
    public static final String TERMS_WARRANTY = "warranty";
    public static final String TERMS_URL = "webviews/terms/";
    public static final String TERMS_URL_VOUCHER = "voucher";

    /**
     * Relative web view paths with no trailing slash; CONTACT_EMAIL holds an endpoint name, not an
     * email address.
     */
    public static final String TELL_ME_MORE_URL = "webviews/tellmemore";
    public static final String FAQ_URL = "webviews/faq";
    public static final String CHARTER_URL = "webviews/charter";
    public static final String CONTACT_EMAIL = "getFeedbackEmail";

    ////////////////////////////////////////////
    // SMS API's
    ////////////////////////////////////////////
    public static final String GET_SMS = "users/getOtp";
    public static final String VALIDATE_OTP_SMS = "users/checkOtp";

    ////////////////////////////////////////////
    // Notification API's
    ////////////////////////////////////////////
    public static final String GET_NOTIFICATION = "fetchMessages";
    public static final String DELETE_NOTIFICATION = "deleteMessage";


    ////////////////////////////////////////////
    // Shopping API's
    ////////////////////////////////////////////
    public static final String CREATE_SHOPPING_LIST = "shopping/createbag";
    public static final String UPDATE_SHOPPING_LIST = "shopping/updatebag";
    public static final String DELETE_SHOPPING_LIST = "shopping/deletebag";
    public static final String FETCH_SHOPPING_LIST = "shopping/fetchbag";
    public static final String FETCH_SHOPPING_LIST_ITEMS = "shopping/fetchitems";
    public static final String CREATE_SHOPPING_LIST_ITEM_MULTIPLE = "shopping/createmultipleitem";
    public static final String CREATE_SHOPPING_LIST_ITEM = "shopping/createitem";
    public static final String UPDATE_SHOPPING_LIST_ITEM = "shopping/updateitem";
    public static final String DELETE_SHOPPING_LIST_ITEM = "shopping/deleteitem";
    public static final String SHARE_SHOPPING_LIST = "shopping/sharebag";

    ////////////////////////////////////////////
    // Response Codes
    ////////////////////////////////////////////
    public static final int FAILURE_CODE = 20000;
    public static final int SUCCESS_CODE = 10000;
    public static final int SESSION_EXPIRE_CODE = 30000;

    ////////////////////////////////////////////
    // Body Constants
    ////////////////////////////////////////////
    public static final String BRAND = "happyME";
    public static final String SOURCE = "Mobile Device";
    public static final String DEVICE_TYPE = "Android";

    ///////////////
    // General
    ///////////////
    public static final String REQUEST_BODY_CONTENT_TYPE = "application/json";
    public static final int ERROR_TIME_OUT = 60000;

}
