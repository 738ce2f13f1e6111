/*
 * Gathers app-wide values in one interface whose fields are implicitly public static final.
 * Literal strings and numbers are compile-time constants that callers copy into their own code, so
 * changing one needs the classes that use it recompiled. Fields that call
 * AppDelegate.getInstance().getContext() to read string, boolean and integer resources are
 * computed once, when the interface is first initialized. The first read of any of those fields
 * therefore needs the application context to be ready, and their values then stay fixed for the
 * life of the process. Nested enums and a holder class group related codes for menus,
 * call-to-action types and subscription ordering.
 */
package com.obvomex.ObvoMex;

/**
 * Interface for defining or declaring general constants used in project like static codes, other static messages etc.
 */
public interface Constants {

    String PACKAGE_STATE_ACTIVE = "Active";
    String PACKAGE_STATE_CANCELLED = "Cancelled";
    String PACKAGE_STATE_UPCOMING = "Upcoming";
    /**
     * Values such as this are Intent or Bundle keys: sender and receiver must use the same
     * constant, because lookups match the key text exactly.
     */
    String IS_FROM_SUBSCRIPTION = "isFromSubscription";
    /**
     * Subscription type codes are not consecutive: monthly 0, yearly 1, fixed 3, season pass 4,
     * and no constant here uses 2; SubscriptionTypeOrderedValue carries the same four numbers.
     */
    int SUBSCRIPTION_TYPE_MONTHLY = 0;
    int SUBSCRIPTION_TYPE_YEARLY = 1;
    int SUBSCRIPTION_TYPE_FIXED = 3;
    int SUBSCRIPTION_TYPE_SEASON_PASS = 4;

    /**
     * Date pattern of two-digit month, two-digit day and two-digit year separated by slashes, so
     * output drops the century.
     */
    String BLOCKED_USER_ALERT_DATE_FORMAT = "MM/dd/yy";

    String SEASON_EXTRA = "seasonextra";

    int IMAGE_LAN_WIDTH = 640;
    int FIRST_ELEMENT_ID = 1001;
    float MAX_VIDEO_LENGTH = 2f;

    String APP_STORE_URL = "asu";
    String ANY_OTHER_WEB_URL = "owu";
    String COMMUNITY_WEBBASE_URL = "cbu";
    String FROM_WHICH_FRAGMENT_REFUND = "refund_from_where";

    int CODE_UNPARSABLE_ENTITY = 406;
    int IMAGE_LAN_HEIGHT = 256;
    String ANDROID_DEVICE_TYPE = "android";
    String ERROR_MSG = "error_msg";
    /**
     * First field read from resources; its initializer runs during interface initialization, which
     * evaluates all such fields in textual order. If the context lookup or a resource read throws
     * here or in any later field, initialization fails with ExceptionInInitializerError, and every
     * later use of a non-literal field of this interface fails with NoClassDefFoundError.
     */
    String S3_PUBLIC_FORMAT_SWAG_THUMB_URL = AppDelegate.getInstance().getContext().getString(R.string.S3_PUBLIC_FORMAT_SWAG_THUMB_URL);
    String S3_PUBLIC_FORMAT_SWAG_URL_PNG = AppDelegate.getInstance().getContext().getString(R.string.S3_PUBLIC_FORMAT_SWAG_URL_PNG);
    String S3_PUBLIC_FORMAT_ASSETS_URL_PNG = AppDelegate.getInstance().getContext().getString(R.string.S3_PUBLIC_FORMAT_ASSETS_URL_PNG);
    String HELP_AND_FAQ_URL = AppDelegate.getInstance().getContext().getString(R.string.HELP_AND_FAQ_URL);
    String TERM_OF_USE_URL = AppDelegate.getInstance().getContext().getString(R.string.TERM_OF_USE_URL);
    String SUPPORT_EMAIL = AppDelegate.getInstance().getContext().getString(R.string.SUPPORT_EMAIL);

    /**
     * Colours in this interface are kept as #RRGGBB hex text rather than packed ints, so each one
     * must be parsed before it can be drawn.
     */
    String DARK_GREY = "#A9A9A9";
    String LIGHT_GREY = "#D3D3D3";
    String GALLERY_THEME = "GALLERY_THEME";
    String MOVIE_THEME = "movie_theme";
    String S3_ADS_URL = AppDelegate.getInstance().getContext().getString(R.string.S3_ADS_URL);

    String AMMOUNT_VALUE = "ammount_value";
    /**
     * Tier bounds are BRONZE_MAX 25000, SILVER_MAX 50000 and GOLD_MAX 100000, with PLATINUM_MIN
     * set one above GOLD_MAX: 100000 is still within the gold bound and 100001 is the first
     * platinum value, leaving neither a gap nor an overlap.
     */
    int BRONZE_MAX = 25000;
    int SILVER_MAX = 50000;
    int COIN_BALANCE_LIMIT_FOR_UPDATE_ON_HOMESCREEN = 1100;
    int GOLD_MAX = 100000;
    int PLATINUM_MIN = 100001;
    /**
     * Broadcast action strings must match the action in the receiving filter character for
     * character, including the differing package prefixes used across these actions.
     */
    String BROADCAST_NEW_USER_REGISTERED = "com.obvomex.Obvomex.newUserRegistered";

    String ACTION_DISPLAY_UPGRADE_MESSAGE = "com.afty.geekchat.intent.action.DISPLAY_UPGRADE_MESSAGE";
    String WHITE_COLOR = "#FFFFFF";
    String REGISTERED_STATUS_REGISTERED = "Registered";
    String REGISTERED_STATUS_GUEST = "Guest";
    String PAYMENT_MODE = "Android Play Store";
    String PRODUCT_TYPE_CARD_PURCHASE = "Feed Card Purchase";
    String PRODUCT_TYPE_MS = "Monthly Subscription";
    String PRODUCT_TYPE_YS = "Yearly Subscription";
    String PRODUCT_TYPE_FS = "Fixed Subscription";
    String PRODUC_TYPE_COIN = "Coin";
    String DEAL_TYPE_STORE = "Store";
    String DEAL_TYPE_ONLINE = "Online";
    String IS_FROM_EXTRAS = "is_from_extras";
    String IS_REACH_10K_POINTS = "is_reached_10k_points";
    String KEY_ERROR = "error";
    String LIVE_VIDEO_CHAT_END = "liveVideoChatEnd";
    String IS_IT_CALLED_FROM_LIVE_VIDEO = "isItCalledFromLiveVideo";
    String KEY_FEATURED_FEED_NAME = "feedCategoryName";
    String KEY_FEATURED_FEED_ID = "feedCategoryID";
    String DIALOG_REFERRAL_PROGRAM = "referral_program_popup";


    int KEY_COIN = 1;

    //HeaderText Colors
    String HEADER_TEXT_COLOR_BLACK = "black";


    //====================CLIENT_TYPES============================
    int CLIENT_TYPE_OBVOMEX = 0;
    int CLIENT_TYPE_TAMM = 1;
    int CLIENT_TYPE_TASS = 2;
    int CLEVERTAP_EVENT_PROP_VALUE_MAX_CHAR_COUNT = 1024;

    //======================USER ACCESS LEVEL========================
    int KEY_USER_ACCESS_LEVEL = 2;

    String DEFAULT_COMMUNITY_ID = AppDelegate.getInstance().getContext().getString(R.string.DEFAULT_COMMUNITY_ID);

    String OBVOMEX_COMMUNITY_ID = AppDelegate.getInstance().getContext().getString(R.string.OBVOMEX_COMMUNITY_ID);


    String API_HOST_URL = AppDelegate.getInstance().getContext().getString(R.string.API_HOST_URL) + "/api";


    String OBVOMEX_API_HOST_URL = "https://" + AppDelegate.getInstance().getContext().getString(R.string.OBVOMEX_API_HOST_URL) + "/api";

    String API_SOCKET_HOST = AppDelegate.getInstance().getContext().getString(R.string.API_SOCKET_HOST);
    int _MONTHLY = 1;


    String OBVOMEX_ANALYTICS_HOST_URL = AppDelegate.getInstance().getContext().getString(R.string.OBVOMEX_ANALYTICS_HOST_URL);

    String BASE64_ENCODED_PUBLIC_KEY = AppDelegate.getInstance().getContext().getString(R.string.BASE64_ENCODED_PUBLIC_KEY);

    /**
     * Purchase product identifiers come from string resources like the URLs above, so they resolve
     * once at initialization.
     */
    String IAP_VIP_YEARLY = AppDelegate.getInstance().getContext().getString(R.string.IAP_VIP_YEARLY);
    String IAP_VIP_MONTHLY = AppDelegate.getInstance().getContext().getString(R.string.IAP_VIP_MONTHLY);
    String IAP_VIP_NON_RENEWABLE = AppDelegate.getInstance().getContext().getString(R.string.IAP_VIP_NON_RENEWABLE);


    String INTENT_KEY_OATH_SECRET = "oathSecret";
    String INTENT_KEY_OATH_ID = "oathId";
    String INTENT_KEY_CLIENT_ID = "clientId";
    String INTENT_KEY_HOST_NAME = "hostName";
    String INTENT_KEY_AUTH_TOKEN = "auth_token";
    String INTENT_KEY_CITY_ID = "cityId";
    String INTENT_KEY_POI_ID = "poiId";
    String INTENT_KEY_RETAIL_FILTER_ID = "filterId";
    String INTENT_KEY_IS_DETAIL = "isPoiDetail";
    String GROUP_KEY = "group_key";
    String TEXT_LEFT = "left";
    /**
     * The prefix opens html and body and adds a style block that fills the page with zero margin
     * and padding on a black background. It leaves body open, so markup placed after it must be
     * followed by HTML_SPECIFICATIONS_SUFFIX to close the document.
     */
    public String HTML_SPECIFICATIONS_PREFIX = "<!DOCTYPE html>\n" +
            "<html>\n" +
            "<body>\n" +
            "<style type=\"text/css\">\n" +
            "html, body {\n" +
            "width:100%;\n" +
            "height: 100%;\n" +
            "background: #000000;" +
            "margin: 0px;\n" +
            "padding: 0px;\n" +
            "}\n" +
            "</style>\n";

    /**
     * Closes the body and html elements the prefix opened, and nothing else.
     */
    public String HTML_SPECIFICATIONS_SUFFIX = "</body>\n" +
            "</html>";

    String PURCHASED_ITEM_KEY = "purchased_item";
    String PURCHASED_ITEM_TRANSACTION_CHARGE_ID = "charge_id";


    String SUBSCRIPTION_DETAIL = "subscription_deuail";
    String PACKAGE_PLANS = "package_plans";

    String COIN_PURCHASE = "coin_purchase";

    /*App wide use flags*/
    int IS_DESCRIPTION = 1;

    String EXTRA_FROM_CLASS = "extra_from_class";

    String VIP_TEXT = "VIP";
    String VIP_JOIN_NOW = "join_now";

    String CURRENCY_$ = "$";

    int PREVIOUS_NEXT = 0;
    int PLAYER = 5;



    /*MY play list CONSTANTS*/
    int Playlists = 1;
    int Favorites = 2;
    int Downloads = 3;
    int All = 4;

    int Albums = 0;


    int RESULT_CODE_REFUND_REQUEST_SUCCESS = 1002;

    /*SETTING CONSTANTS*/
    int SETTING_SCREEN = 100;
    int DISABLE_FACEBOOK_LOGIN = 2;
    int FACEBOOK_LOGIN = 1;
    int UNBLOCK = 5;


    /**
     * Event and property names are compared or reported as their literal text, so edits to a value
     * change the key, not just a label.
     */
    String EVENT_NAME_SESSIONS = "Sessions";
    String EVENT_PROP_SESSION_LENGTH = "Session Length";
    String EVENT_NAME_SIGNED_IN = "Signed in";
    String EVENT_NAME_SIGNED_OUT = "Signed out";
    String EVENT_NAME_FEED_CONTENT_COMMENTED = "Feed Content Commented";
    String EVENT_NAME_FEED_CONTENT_LIKED = "Feed Content Liked";
    String EVENT_NAME_FEED_CONTENT_INTERACTIONS = "Feed Content Interactions";
    String EVENT_PROP_FEED_CONTENT_NAME = "Feed Content Name";
    String EVENT_PROP_REGISTERED_STATUS = "Registered Status";
    String EVENT_PROP_CONTENT_TYPE = "Content Type";
    String EVENT_PROP_PUBLISHER = "Publisher";
    String EVENT_NAME_FEED_CONTENT_IMPRESSIONS = "Feed Content Impressions";
    String EVENT_PROP_FEEDTOPIC_NAME = "Feed Topic Name";
    String EVENT_NAME_FEED_CONTENT_SHARED = "Feed Content Shared";
    String EVENT_PROP_SHARED_VIA = "Shared Via";
    String EVENT_NAME_FORUM_POST_CREATED = "Forum Post Created";
    /**
     * Constant name and value differ here: the VARIFIED constant holds the created text and the
     * NONVARIFIED one holds the joined text, so choose by value, not by name.
     */
    String LIVE_TEXT_CHAT_VARIFIED = "Live text chat created";
    String LIVE_TEXT_CHAT_NONVARIFIED = "Live text chat joined";
    String EVENT_PROP_LIVE_CHAT_TEXT = "Live Text Chat";
    String EVENT_PROP_FORUM_POST_NAME = "Forum Post Name";
    String EVENT_NAME_FORUM_POST_COMMENTED = "Forum Post Commented";
    String EVENT_NAME_FORUM_POST_LIKED = "Forum Post Liked";
    String EVENT_NAME_FORUM_POST_INTERACTIONS = "Forum post Interactions";
    String EVENT_NAME_FORUM_POST_IMPRESSIONS = "Forum post Impressions";
    String EVENT_NAME_FORUM_POST_SHARED = "Forum Post Shared";
    String EVENT_NAME_FEEDTOPIC_VIEWD = "Feed Topic Viewed";
    String EVENT_NAME_GIFTS_SENT = "Gifts Sent";
    String EVENT_PROP_USER_ACCESS_USED = "User Access Used";
    String EVENT_NAME_CHALLENGE_COMPLETED = "Challenge Completed";
    String EVENT_NAME_DIRECT_MESSAGES = "Direct Messages";
    String EVENT_PROP_POST_NAME_CTA_BUTTON = "Post Name CTA Button";
    String EVENT_PROP_POST_NAME_CAROUSAL = "Post Name Carousel";
    String CONTENT_TYPE_CTA_BUTTON = "CTA Button";
    String EVENT_ADS_IMPRESSION = "impression";
    String EVENT_ADS_INTERACTION = "interaction";
    String EVENT_GCM_ERROR = "GCM_TOKEN_ERROR";
    String EVENT_GCM_EMPTY_TOKEN = "GCM_EMPTY_TOKEN";

    /**********EVENT PROPERTIES VALUES*********/
    String SHARED_VIA_TWITTER = "Twitter";
    String SHARED_VIA_FACEBOOK = "Facebook";
    String SHARED_VIA_EMAIL = "Email";
    String SHARED_VIA_INSTAGRAM = "Instagram";
    String SHARED_VIA_PINTEREST = "Pinterest";
    String SHARED_VIA_SMS = "SMS";
    String STATUS_EXPIRED = "Expired";
    String PURCHASE_PARTIAL_REFUNDED = "partial_refunded";
    String PURCHASE_REFUNDED = "refunded";
    String PURCHASE_REFUND = "refund";

    String SHOW_FIRST_AND_LAST_NAME = "First Name and Last Name";
    String LIVE_VIDEO_CHAT_END_FAILURE = "LiveChatFailure";
    int SECONDS_FOR_RECENT_SONG = 2000;
    String KEY_SECONDARY_COLOR = "talkchain_color_secondary";


    /**
     * Style codes 0 to 3 are all distinct, one per background and text colour pairing.
     */
    int CSS_TYPE_BLACK_BG_WHITE_TEXT = 0;
    int CSS_TYPE_WHITE_BG_BLACK_TEXT = 1;
    int CSS_TYPE_DARK_GREY_BG_WHITE_TEXT = 2;
    int CSS_TYPE_LIGHT_GREY_BG_WHITE_TEXT = 3;
    String MOVIE = "movie";
    String VIDEO = "video";
    /**
     * Launch codes 0 to 4 are distinct; LAUNCH_ALBUM_A_Z takes 0 although it is declared after the
     * others.
     */
    int LAUNCH_RETAIL_LOCATOR = 1;
    int LAUNCH_EXTERNAL_URL = 2;
    int LAUNCH_A_Z = 3;
    int LAUNCH_ALBUM_A_Z = 0;
    int LAUNCH_PLAYER = 4;
    String CARD_ACTION_BUTTON_COLOR = "#7a787a";

    /**
     * Row layout codes run from 0 to 5 without repeats.
     */
    int ROW_TYPE_SCROLABLE = 0;
    int ROW_TYPE_NON_SCROLABLE_FILL_WIDTH = 1;
    int ROW_TYPE_NON_SCROLABLE_50_50 = 2;
    int ROW_TYPE_NON_SCROLABLE_60_40 = 3;
    int ROW_TYPE_SCROLABLE_33_33 = 4;
    int ROW_TYPE_SCROLABLE_25_25 = 5;

    String COLOR_GREY_185 = "#B9B9B9";
    int DIALOGUE_FONT_SIZE = 15;

    String EPISODE = "episode";
    int RECENT_SONG_LIMIT = 250;

    String CARD_DESCRIPTION_COLOR = "#7a787a";
    String CARD_TITLE_COLOR = "#545454";

    String SHOW_LESS_TEXT = "Show Less";
    int SHOW_MORE_LINE_COUNT = 6;
    String SHOW_MORE_TEXT = "Show More";
    int ALBUM_MAX_LINE = 2;
    String FB_ID = "fb_id";
    String TICKET_ENABLE = "ticket";


    String MERCHANDISE_ENABLE = "merchandise";
    String SUBSCRIPTION_ENABLE = "subscription";

    String UPDATE_NOTIFICATION_BADGE = "com.geekchat.intent.action.UPDATE_NOTIFICATION_BADGE";
    String INTERNET_DISSCONECTED = "Broadcats_internet_dissconected";

    String EMAIL_VERIFIED = "com.geekchat.intent.action.EMAIL_VERIFIED";
    String EMAIL_NOT_VERIFIED = "com.geekchat.intent.action.EMAIL_NOT_VERIFIED";
    /**
     * Compile-time false, like IS_AFTY_SERVER_ENABLE below; branches guarded by such a literal are
     * fixed when callers compile, unlike the resource-read flags further down.
     */
    boolean fixedFontSizeForDialogue = false;

    String MESSAGE_ORDER_TYPR_CHRON = "chronological";
    String MESSAGE_ORDER_TYPR_UPVOTE = "upvoting";
    String FORUM_POST_CONTENT_TYPE_PHOTO = "Photo post";
    String FORUM_POST_CONTENT_TYPE_VEDIO = "Video post";
    String FORUM_POST_CONTENT_TYPE_VEDIO_GA = "Media post";
    String FORUM_POST_CONTENT_TYPE_TEXT = "Text post";
    String Refresh_chat = "refresh_chat";
    int FEED_LIST_DEVIDER_HEIGHT = 15;

    /**
     * Each constant carries a short code returned by getCtaType, for example FORUM_CTA gives
     * forum; this code, not name() or ordinal(), is the text to match against.
     */
    enum CtaType {
        USER_SEARCH("us"),
        ALL_FEED_CTA("feed_all"),
        FORUM_CTA("forum");

        private String type;

        CtaType(String type) {
            this.type = type;
        }

        public String getCtaType() {
            return type;
        }

    }


    /**
     * A class nested in an interface is implicitly public and static, so these labels are read as
     * Constants.Gender.male without any instance.
     */
    class Gender {
        public static final String male = "Male";
        public static final String female = "Female";
        public static final String other = "Other";
    }


    /**
     * CardOptionsPopUp, PopupId and PopupIdRemoveUser reuse names such as MENU_REPORT, yet each is
     * a separate type with its own ordinals: MENU_REPORT is 2 here, 5 in PopupId and 2 in
     * PopupIdRemoveUser, so constants from different enums never compare equal.
     */
    enum CardOptionsPopUp {
        MENU_EDIT, MENU_DELETE, MENU_REPORT, MENU_START_IGNORE_USER
    }

    enum PopupId {
        MAIL, FACEBOOK, TWITTER, SMS, COPYLINK, MENU_REPORT, MENU_DELETE_DISCUSSION, INSTA, PINTEREST
    }

    enum PopupIdRemoveUser {
        MENU_DELETE, MENU_REMOVE_USER, MENU_REPORT, MENU_IGNORE_USER, MENU_EDIT
    }

    /**
     * Declaration order gives the listing order Monthly, Fixed Period, Season Pass, Annually, so
     * ordinal() differs from the stored value: ANNUALLY has ordinal 3 but value 1, matching
     * SUBSCRIPTION_TYPE_YEARLY. Translating a type code therefore goes through getValue(), not
     * position.
     */
    enum SubscriptionTypeOrderedValue {
        MONTHLY("Monthly", 0),
        FIXED_PRICE("Fixed Period", 3),
        SEASON_PASS("Season Pass", 4),
        ANNUALLY("Annually", 1);

        private final String key;
        private final Integer value;

        SubscriptionTypeOrderedValue(String mKey, Integer mValue) {
            this.key = mKey;
            this.value = mValue;
        }

        public String getKey() {
            return key;
        }

        public Integer getValue() {
            return value;
        }
    }

    boolean IS_AFTY_SERVER_ENABLE = false;

    /**
     * Flags from here on are read from bool resources once, during interface initialization, and
     * never read again, so a resource value that changes later in the process does not reach these
     * fields.
     */
    boolean IS_LINKIN_PARK_ENABLE = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_LINKIN_PARK_ENABLE);
    boolean IS_MAROON5_ENABLE = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_MAROON_5_ENABLE);


    boolean IS_UMBRELLA_APP = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.umbrellaApp);

    boolean IS_LIVE_ANIMATION_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.live_animation_enabled);
    boolean IS_HOME_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_HOME_SCREEN_ENABLED);
    boolean IS_TAB_BAR_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.SHOW_TAB_BAR);
    boolean ENABLE_SIMPLIFIED_TAB_BAR = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_ENABLE_SMPLIFIED_TABBAR);
    boolean ENABLE_SKIP_LOGIN_AND_REGISTRATION = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_SKIP_LOGIN_AND_REGISTRATION);
    boolean IS_ZBB_HOME_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_ZBB_HOME_ENABLE);


    /**
     * Call-to-action sizes keep nearly the same aspect ratio in both pairs: 270 by 193 and 154 by
     * 110 both come to about 1.40.
     */
    int ctaWidthTablet = 270;
    int ctaHeightTablet = 193;

    int ctaWidthZbb = 154;
    int ctaHeightZbb = 110;


    boolean IS_AAP_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.AAP_ENABLED);
    boolean SHOW_PLAYER_IN_TAB_BAR = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_ENABLE_FORUM_ALT_BTN);

    boolean IS_OFFLINE_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.OFFLINE_MODE_ENABLED);
    boolean IS_AUTOREDIRECTIONENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.APP_AUTO_REDIRECTION_ENABLE);
    boolean IS_PRIVATE_COMMUNITTY = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_PRIVATE_COMMUNITY);

    boolean IS_NEW_CARD_LAYOUT = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_CARD_LAYOUT_NEW);
    boolean IS_SECURE_CONNECTION_ENABLE = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_SECURE_CONNECTION_ENABLE);
    boolean IS_OPENID_ENABLED = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_OPENID_ENABLED);
    boolean IS_MLBPAA = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.IS_MLBPAA);
    /**
     * Integer resources supply these redirection codes, fixed once at initialization like the
     * flags above.
     */
    int REDIRECTION_SCREEN = AppDelegate.getInstance().getContext().getResources().getInteger(R.integer.RE_DIRECTION_SCREEN_VALUE);
    int REDIRECTION_FORUM_ALT_BTN = AppDelegate.getInstance().getContext().getResources().getInteger(R.integer.TAB_BAR_FORUM_ALT_REDIRECTION);
    boolean IS_LOCATION_ONLY_BY_IP = AppDelegate.getInstance().getContext().getResources().getBoolean(R.bool.LOCATION_ONLY_BY_IP);
    String Forum_ALT_External_URL = AppDelegate.getInstance().getContext().getResources().getString(R.string.TAB_BAR_FORUM_ALT_EXTERNAL_URL);

    /**
     * The interval is an int from an integer resource, while the distance on the next line is kept
     * as a String, so callers must parse it and handle text that is not a number.
     */
    int UPDATE_INTERVAL_IN_MINUTES = AppDelegate.getInstance().getContext().getResources().getInteger(R.integer.APP_LOCATION_UPDATE_TIME);
    String UPDTAE_INTERVAL_IN_MILES = AppDelegate.getInstance().getContext().getResources().getString(R.string.APP_LOCATION_UPDATE_DISTANCE);

    /**
     * Score codes are distinct values, 3 and 5 through 11, with 4 unused, and are declared out of
     * numeric order.
     */
    int USER_SCORE_COIN_LISTEN_SONG = 8;

    int USER_SCORE_COIN_NEW_POST = 3;
    int USER_SCORE_COIN_CLICK_MERCHENDISE = 9;
    int USER_SCORE_COIN_COMMENTED = 10;
    int USER_SCORE_COIN_LIKED = 11;
    int USER_SCORE_COIN_SHARE = 5;
    int USER_SCORE_COIN_WATCH_VEDIO = 6;
    int USER_SCORE_COIN_READ_ARTICLE = 7;

    /**
     * Two more string resources, resolved once at initialization like every other resource-backed
     * field.
     */
    String AR_END_POINT = AppDelegate.getInstance().getContext().getResources().getString(R.string.PRIVANIA_ENDPOINT);
    String CAMPAIGN_NAME = AppDelegate.getInstance().getContext().getResources().getString(R.string.client_name);


    String SERIES_ID = "series_id"; // Key for seriesId
    String SERIES_TITLE = "series_title"; // Key for series title

    /**
     * Default header and secondary colours, in the same #RRGGBB text form as the other colours.
     */
    String DEF_HEADER_COLOR = "#000000";
    String DEF_SECONDARY_COLOR = "#00426D";


}
