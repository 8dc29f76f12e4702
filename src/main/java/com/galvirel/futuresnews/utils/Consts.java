/*
 * Holds the app's shared constants: preference file and key names, keys for values passed between
 * activities, query parameter names and action values for one mobile API address, JSON field names
 * for each response type, activity request and result codes, menu item positions, chart colour
 * tables and URL templates for several billboard services. Nothing is computed at run time, and
 * the class only declares static final fields. Java inlines primitive and String constants into
 * every class that reads them, so changing a value here needs those callers recompiled. Values
 * already written to preferences or sent to the server must stay in step with what is stored or
 * expected.
 */
package com.galvirel.futuresnews.utils;

/**
 * 常量类
 * 1.定义全局常量
 * 2.预设定网络地址
 */
public final class Consts {

    //首选项文件名
    public static final String APP_PREFERENCE_FILE = "7hcn_app_preference";
    /**
     * Preference key names. Renaming any value leaves data already saved under the old key
     * unreachable on installed devices, because a lookup under the new key finds nothing.
     */
    public static final String APP_PREFERENCE_FILE_IS_FIRST_TIME = "7hcn_app_preference_is_first_time";
    /**
     * Unlike the key above, these two carry no file-name prefix. They only need to be unique
     * within the preference file they are read from.
     */
    public static final String APP_PREFERENCE_PREVIOUS_USERNAME = "previous_username";
    public static final String APP_PREFERENCE_PREVIOUS_PASSWORD = "previous_password";
    /**
     * Each advertisement key's value is its own constant name, which keeps the five keys distinct
     * from each other and from the keys above.
     */
    public static final String APP_PREFERENCE_ADV_PIC_FILENAME = "APP_PREFERENCE_ADV_PIC_FILENAME";
    public static final String APP_PREFERENCE_ADV_PICPATH = "APP_PREFERENCE_ADV_PICPATH";
    public static final String APP_PREFERENCE_ADV_WEATHER = "APP_PREFERENCE_ADV_WEATHER";
    public static final String APP_PREFERENCE_ADV_PICURL = "APP_PREFERENCE_ADV_PICURL";
    public static final String APP_PREFERENCE_ADV_PICLINK = "APP_PREFERENCE_ADV_PICLINK";

    /**
     * Twenty-four colour ints in six rows of four, so the valid indices are 0..23. An index past
     * the end throws ArrayIndexOutOfBoundsException. The final modifier fixes only the array
     * reference: an element written by any caller is seen everywhere else in the app.
     */
    public static final int HTTP_CHART_COLORS_24[]={-390633, -376308, -294377, -344558,
            -658139, -4262124, -7997934, -11799282,
            -13049842, -12917942, -12918644, -12721969,
            -12265733, -13718022, -14909450, -15905549,
            -15790602, -12120595, -8253458, -4321822,
            -782875, -390475, -456065, -456125};

    /**
     * Forty-two entries in ten rows of four plus a closing pair, so the valid indices are 0..41.
     * Which of the two tables a chart draws from is decided by the code that reads them.
     */
    public static final int HTTP_CHART_COLORS_BEYOND_24[]={-61696, -39424, -25087, -208382,
            -459007, -5186039, -16461291, -15888689,
            -15904047, -14021424, -7729969, -3338892,
            -9089557, -2236963, -6710887, -13421773,
            -6750208, -3407872, -16724992, -16777012,
            -16431, -24887, -17696, -29543,
            -30795, -37981, -38544, -43904,
            -49818, -55009, -51712, -61696,
            -720894, -1888256, -3927552, -4718585,
            -7920896, -8582144, -11073280, -9113088,
            -9715200, -12360192};



    //活动之间传值参数
    public static final String COMMONNEWSACTIVITY_PARAMS_NEWSID = "COMMONNEWSACTIVITY_PARAMS_NEWSID";
    /**
     * Each value here equals its constant's name, so the keys stay unique as long as the names do.
     * Sender and receiver must use the same constant, because a lookup under any other key finds
     * no value.
     */
    public static final String COMMONNEWSACTIVITY_PARAMS_HASHCODE = "COMMONNEWSACTIVITY_PARAMS_HASHCODE";
    public static final String COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE = "COMMONNEWSACTIVITY_PARAMS_NEED_HIDE_FAVOURITE";
    public static final String COMMONNEWSACTIVITY_PARAMS_DIRECT_URL = "COMMONNEWSACTIVITY_PARAMS_DIRECT_URL";

    //富文本界面根据类型传值参数
    public static final String COMMONRICHTEXTACTIVITY_PARAMS_TYPE="COMMONRICHTEXTACTIVITY_PARAMS_TYPE";

    //从找回密码1向找回密码2传递的数据
    public static final String FINDPASSWORD1_RETURN_PARAMS_USERNAME = "FINDPASSWORD1_RETURN_PARAMS_USERNAME";
    public static final String FINDPASSWORD1_RETURN_PARAMS_VCODE = "FINDPASSWORD1_RETURN_PARAMS_VCODE";
    public static final String FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER = "FINDPASSWORD1_RETURN_PARAMS_PHONENUMBER";

    //联网公共hashcode参数
    public static final String COMMONURLACTIVITY_PARAMS_HASHCODE = "COMMONURLACTIVITY_PARAMS_HASHCODE";
    public static final String COMMONURLACTIVITY_PARAMS_URL = "COMMONURLACTIVITY_PARAMS_NEWSID";

    //参数设置
    public static final int HTTP_DEFAULT_PAGESIZE = 20;

    //http请求参数
    public static final String HTTP_BASE_URL = "http://www.newsportal.example/mobileApi.shtml";
    /**
     * Query parameter names. Judging by their headings, the action names further down are the
     * values for the parameter named action, and the page size default of 20 is the value for
     * pageSize.
     */
    public static final String HTTP_TAG = "tag";
    public static final String HTTP_PAGE = "page";
    public static final String HTTP_PAGESIZE = "pageSize";
    public static final String HTTP_TYPE = "type";
    /**
     * aid and id are separate parameters with different names. A request that expects one is not
     * answered by sending the other.
     */
    public static final String HTTP_AID = "aid";
    public static final String HTTP_ID = "id";
    public static final String HTTP_ACTION = "action";
    public static final String HTTP_KEYWORD = "kw";
    public static final String HTTP_FORMAT = "format";
    public static final String HTTP_VERSION = "version";
    public static final String HTTP_HASH = "hash";
    public static final String HTTP_NUMBER = "num";

    //login请求参数
    public static final String HTTP_USERNAME = "username";
    /**
     * HTTP_PASSWORD and HTTP_RE_PASSWORD hold the same strings as the two registration password
     * keys below, so both login-style and registration requests send passwd and repasswd.
     */
    public static final String HTTP_PASSWORD = "passwd";
    public static final String HTTP_RE_PASSWORD = "repasswd";
    public static final String HTTP_V_CODE = "vcode";

    //regist请求参数
    public static final String HTTP_REGIST_USERNAME = "d[t][username]";
    /**
     * Most registration field names use brackets, nested under d with the sub-groups t, si and i.
     * Only the two password fields at the end of this group are flat names. The full bracketed
     * string is the parameter name.
     */
    public static final String HTTP_REGIST_REALNAME = "d[t][realname]";
    public static final String HTTP_REGIST_MOBILE = "d[si][mobile]";
    public static final String HTTP_REGIST_ID_CARD = "d[t][id_card]";
    public static final String HTTP_REGIST_RISKTYPE = "d[t][genre]";
    public static final String HTTP_REGIST_VCODE = "d[t][vcode]";
    public static final String HTTP_REGIST_ISINVESTOR = "d[i][isInvestor]";
    public static final String HTTP_REGIST_AGREEMENT = "d[i][agreement]";
    /**
     * These two hold the same strings as HTTP_PASSWORD and HTTP_RE_PASSWORD above but are separate
     * constants. Editing one pair leaves the other pair unchanged.
     */
    public static final String HTTP_REGIST_PASSWORD = "passwd";
    public static final String HTTP_REGIST_REPASSWORD = "repasswd";

    //获取验证码
    public static final String HTTP_MOBILE = "mobile";
    /**
     * 找回密码手机验证码
     */
    public static final String GET_MOBILE_CHECKCODE_TYPE_FIND_PASSWORD = "findpwd";
    /**
     * 注册用户手机验证码
     */
    public static final String GET_MOBILE_CHECKCODE_TYPE_REGIST_USER = "register";

    //http响应代码
    public static final int HTTP_RESPONSE_SUCCESS = 200;
    /**
     * These are standard HTTP status values. Any other status, such as 500, matches none of the
     * three constants.
     */
    public static final int HTTP_RESPONSE_FORBIDDEN_OR_ERROR = 403;
    public static final int HTTP_RESPONSE_NOT_FOUND = 404;

    //action请求类型
    public static final String GET_CATEGORY_ACTION = "category";
    /**
     * Action values are sent as plain strings. A change of spelling or case here, for example
     * articlelist instead of articleList, changes the request that goes out.
     */
    public static final String GET_ARTICLE_LIST_ACTION = "articleList";
    public static final String GET_ARTICLE_DETAIL_ACTION = "articleDetail";
    public static final String LOGIN_ACTION = "login";
    public static final String AUTHENTICATION_GET_HASHCODE_ACTION = "getHash";
    public static final String FIND_PASSWORD_ACTION = "findPasswd";
    public static final String IS_SIGN_ACTION = "isSign";
    public static final String DOWNLOAD_COUNT_ACTION = "downloadCount";
    public static final String DAY_SIGN_ACTION = "daySign";
    public static final String REGISTER_USER_ACTION = "join";
    public static final String CHECK_VERIVY_CODE_ACTION = "checkVcode";
    public static final String GET_CLASSIFIED_INTERVIEW_ACTION = "interview";
    public static final String GET_MOBILE_RANDOM_CODE_ACTION = "getMobileRandomCode";
    public static final String GET_ADVERTISEMENT_ACTION = "getAppBill";
    public static final String MY_INFO_ACTION = "myInfo";
    public static final String MESSAGE_LIST_ACTION = "messageList";
    /**
     * The favourite actions have no _ACTION suffix but belong to the same action group as the
     * constants above.
     */
    public static final String MY_FAVOURITE = "myFavourite";
    public static final String IS_FAVOURITE = "isFavourite";
    public static final String ADD_FAVOURITE = "addFavourite";

    /**
     * get category json result
     */
    public static final String JSON_PARSE_CATEGORY_ID = "id";
    /**
     * The JSON key strings "id", "title", "page", "total" and "add_time" recur across several
     * response groups below. Each is a separate constant, so renaming one for a single response
     * type leaves the other types untouched.
     */
    public static final String JSON_PARSE_CATEGORY_SORT = "sort";
    public static final String JSON_PARSE_CATEGORY_TYPE = "type";
    public static final String JSON_PARSE_CATEGORY_URL = "url";

    /**
     * GetHash json result
     */
    public static final String JSON_PARSE_GETHASH_HASH = "hash";

    /**
     * Login json result
     */
    public static final String JSON_PARSE_LOGIN_HASH = "hash";

    /**
     * get classified interview json result
     */
    public static final String JSON_PARSE_INTERVIEW_CLASSIFIED_ID = "id";
    /**
     * The interview list reuses the id, title and sort field names that the category response also
     * uses.
     */
    public static final String JSON_PARSE_INTERVIEW_CLASSIFIED_TITLE = "title";
    public static final String JSON_PARSE_INTERVIEW_CLASSIFIED_SORT = "sort";

    /**
     * get advertisement json result
     */
    public static final String JSON_PARSE_GET_APP_ADVERTISEMENT_PIC = "pic";
    public static final String JSON_PARSE_GET_APP_ADVERTISEMENT_WEATHER = "whether";
    public static final String JSON_PARSE_GET_APP_ADVERTISEMENT_URL = "url";
    public static final String JSON_PARSE_GET_APP_ADVERTISEMENT_TITLE = "title";

    /**
     * article list json result
     */
    public static final String JSON_PARSE_ARTICLE_LIST_TOTAL = "total";
    /**
     * The paging fields total and page have the same strings as the message list and favourite
     * list groups further down.
     */
    public static final String JSON_PARSE_ARTICLE_LIST_PAGE = "page";
    public static final String JSON_PARSE_ARTICLE_LIST_ARTICLES = "articles";
    public static final String JSON_PARSE_ARTICLE_LIST_ID = "id";
    public static final String JSON_PARSE_ARTICLE_LIST_TITLE = "title";
    public static final String JSON_PARSE_ARTICLE_LIST_THUMB = "thumb";
    public static final String JSON_PARSE_ARTICLE_LIST_DESCRIPTION = "description";
    public static final String JSON_PARSE_ARTICLE_LIST_ADDTIME = "add_time";

    /**
     * article detail json result
     */
    public static final String JSON_PARSE_ARTICLE_DETAIL_DATA = "data";
    /**
     * "data" here is the same string as JSON_PARSE_COMMON_DATA below, but the two are declared
     * separately.
     */
    public static final String JSON_PARSE_ARTICLE_DETAIL_CLASSID = "cid";
    public static final String JSON_PARSE_ARTICLE_DETAIL_TITLE = "title";
    public static final String JSON_PARSE_ARTICLE_DETAIL_HEADBOLD = "bold";
    public static final String JSON_PARSE_ARTICLE_DETAIL_HEADCOLOR = "color";
    public static final String JSON_PARSE_ARTICLE_DETAIL_SUBTITLE = "subhead";
    public static final String JSON_PARSE_ARTICLE_DETAIL_AUTHOR = "author";
    public static final String JSON_PARSE_ARTICLE_DETAIL_KEYWORD = "keyword";
    public static final String JSON_PARSE_ARTICLE_DETAIL_THUMB = "thumb";
    public static final String JSON_PARSE_ARTICLE_DETAIL_CONTENT = "content";
    public static final String JSON_PARSE_ARTICLE_DETAIL_SOURCE = "source";
    public static final String JSON_PARSE_ARTICLE_DETAIL_SOURCEURL = "source_url";
    public static final String JSON_PARSE_ARTICLE_DETAIL_ADDTIME = "add_time";
    public static final String JSON_PARSE_ARTICLE_DETAIL_TYPE = "type";
    public static final String JSON_PARSE_ARTICLE_DETAIL_URL = "url";
    public static final String JSON_PARSE_ARTICLE_DETAIL_EDITOR = "editor";
    public static final String JSON_PARSE_ARTICLE_DETAIL_WIDTH = "width";
    public static final String JSON_PARSE_ARTICLE_DETAIL_HEIGHT = "height";
    public static final String JSON_PARSE_ARTICLE_DETAIL_DESCRIPTION = "description";
    public static final String JSON_PARSE_ARTICLE_DETAIL_JUMP = "jump";
    public static final String JSON_PARSE_ARTICLE_DETAIL_TAG = "tag";

    /**
     * is favourite result
     */
    public static final String JSON_PARSE_IS_FAVOURITE_STATUS = "status";

    /**
     * json common parse
     */
    public static final String JSON_PARSE_COMMON_RESPONSE = "response";
    /**
     * These three keys are shared across responses instead of being tied to one action, unlike the
     * per-response groups around them.
     */
    public static final String JSON_PARSE_COMMON_ERROR = "error";
    public static final String JSON_PARSE_COMMON_DATA = "data";

    /**
     * json parse my info
     */
    public static final String JSON_PARSE_MY_INFO_CREDIT="credit";
    /**
     * The user-info field names are snake_case, except credit, grow, mobile, rank, regdate,
     * realname and username, which are single words.
     */
    public static final String JSON_PARSE_MY_INFO_GROW="grow";
    public static final String JSON_PARSE_MY_INFO_LAST_LOGIN_IP="last_login_ip";
    public static final String JSON_PARSE_MY_INFO_LAST_LOGIN_TIME="last_login_time";
    public static final String JSON_PARSE_MY_INFO_LOGIN_TIMES="login_times";
    public static final String JSON_PARSE_MY_INFO_MOBILE="mobile";
    public static final String JSON_PARSE_MY_INFO_RANK="rank";
    public static final String JSON_PARSE_MY_INFO_REGDATE="regdate";
    public static final String JSON_PARSE_MY_INFO_REALNAME="realname";
    public static final String JSON_PARSE_MY_INFO_USERNAME="username";



    /**
     * json parse message list
     */
    public static final String JSON_PARSE_MESSAGE_LIST_PAGE="page";
    /**
     * The message list shares page, total, title, add_time and content with other groups. from_uid
     * and from_user are two distinct fields.
     */
    public static final String JSON_PARSE_MESSAGE_LIST_TOTAL="total";
    public static final String JSON_PARSE_MESSAGE_LIST_FROM_UID="from_uid";
    public static final String JSON_PARSE_MESSAGE_LIST_TITLE="title";
    public static final String JSON_PARSE_MESSAGE_LIST_FROM_USER="from_user";
    public static final String JSON_PARSE_MESSAGE_LIST_ADD_TIME="add_time";
    public static final String JSON_PARSE_MESSAGE_LIST_IS_READ="is_read";
    public static final String JSON_PARSE_MESSAGE_LIST_CONTENT="content";

    /**
     * json parse myFavourite list
     */
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_ARTICLE_ID="aid";
    /**
     * The favourite list's article id key is "aid", the same string as the HTTP_AID request
     * parameter, while the article list itself uses "id".
     */
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_CURRENT_PAGE="page";
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_TOTAL="total";
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_TITLE="title";
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_ADDTIME="add_time";
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_THUMB="thumb";
    public static final String JSON_PARSE_MY_FAVOURITE_LIST_DESCRIPTION="description";

    /**
     * http更新app
     */
    public static final String HTTP_UPDATE_APP_URL = "http://www.newsportal.example/attachments/zip/version.json";

    //main activity
    //进入LoginActivity
    public static final int MAINACTIVITY_TO_LOGINACTIVITY=2000;
    /**
     * Result codes only carry meaning together with their request code. Login OK is 1 and the jump
     * to registration is 2, and registration below also uses 1 for OK.
     */
    public static final int MAINACTIVITY_TO_LOGINACTIVITY_RESULT_OK=1;
    public static final int MAINACTIVITY_TO_LOGINACTIVITY_RESULT_REGIST=2;
    //进入RegistActivity
    public static final int MAINACTIVITY_TO_REGISTACTIVITY=2001;
    /**
     * This has the same value as the login OK result. Only the request code, 2001 versus 2000,
     * tells the two results apart.
     */
    public static final int MAINACTIVITY_TO_REGISTACTIVITY_RESULT_OK=1;
    //从WoView进入LoginActivity
    public static final int MAINACTIVITY_WOVIEW_TO_LOGINACTIVITY=2100;


    //loginActivity
    //进入FindPassword1Activity
    public static final int LOGINACTIVITY_TO_FINDPASSWORD1=3000;
    /**
     * The 3000-range request codes do not overlap the 2000-range ones, so one result handler can
     * tell them apart by request code. Both of the 3000-range OK results are 1.
     */
    public static final int LOGINACTIVITY_TO_FINDPASSWORD1_RESULT_OK=1;
    //进入FindPassword2Activity
    public static final int LOGINACTIVITY_TO_FINDPASSWORD2=3001;
    public static final int LOGINACTIVITY_TO_FINDPASSWORD2_RESULT_OK=1;

    //颜色及字号设置
    public static final int CHART_STRING_BOUNDARY_COLOR=0xffeeeeee;
    /**
     * These colours are written as hex literals with a leading ff byte. The chart tables above are
     * written in decimal. The billboard default font size is 12.
     */
    public static final int FONTSIZE_BILLBOARD_DEFAULT=12;
    public static final int FONT_COLOR_NUMBER_MINUS=0xff669900;
    public static final int FONT_COLOR_NUMBER_PLUS=0xffff0000;

    //menu position
    //main界面
    public static final int MAIN_MENU_ITEM_SEARCH_POSITION = 0;
    /**
     * Menu positions are zero-based indices into the menu. Reordering the items means updating
     * these values; for example, moving settings to the top makes its position 0.
     */
    public static final int MAIN_MENU_ITEM_PERSONAL_POSITION = 1;
    public static final int MAIN_MENU_ITEM_SETTING_POSITION = 2;

    //share界面
    public static final int SHARE_MENU_ITEM_SHARE_POSITION=0;
    /**
     * Within each screen, return sits at position 0 unless another item comes first. Here share
     * takes 0, so return is 1.
     */
    public static final int SHARE_MENU_ITEM_RETURN_POSITION=1;

    //个人信息界面
    public static final int PERSONAL_INFO_MENU_ITEM_RETURN_POSITION=0;

    //SITE_MESSAGE_MENU 站方消息界面
    public static final int SITE_MESSAGE_MENU_ITEM_RETURN_POSITION=0;

    //MY_FAVOURITE_MENU 我的收藏界面
    public static final int MY_FAVOURITE_MENU_ITEM_RETURN_POSITION=0;

    //COMMON_RICHTEXT_MENU 富文本界面
    public static final int COMMON_RICHTEXT_MENU_ITEM_RETURN_POSITION=0;

    //BILLBOARD_DETAIL_MENU 排行榜详情界面
    public static final int BILLBOARD_DETAIL_MENU_ITEM_RETURN_POSITION=0;

    //BILLBOARD_JIJIN_DETAIL_MENU 基金详情界面
    public static final int BILLBOARD_JIJIN_DEAIL_MENU_ITEM_RETURN_POSITION=0;

    //LOGIN_MENU 登录界面
    public static final int LOGIN_MENU_ITEM_RETURN_POSITION=0;
    /**
     * On the login screen, return is 0 and register is 1. Every other single-item screen has only
     * its return item at 0.
     */
    public static final int LOGIN_MENU_ITEM_REGIST_POSITION=1;

    //REGIST_MENU 注册界面
    public static final int REGIST_MENU_ITEM_RETURN_POSITION=0;

    //FIND_PASSWORD_MENU 找回密码界面
    public static final int FIND_PASSWORD_MENU_ITEM_RETURN_POSITION=0;

    //交易排行榜
    public static final String BILLBOARD_TRADE_HTTP="http://trader.newsportal.example/module/trader/ajax.shtml";
    /**
     * The top-type URL has no placeholders and always asks for action=top with callback=callback.
     */
    public static final String BILLBOARD_TRADER_TOP_TYPE_HTTP="http://trader.newsportal.example/module/trader/ajax.shtml?action=top&callback=callback";
    /**
     * These are String.format templates. ACCOUNT_GENERAL takes two %s values, in the order action
     * then role. GRAPH_DATA takes five, in the order action, s, type, role, top_id. Values are
     * inserted as given, without URL-encoding: the arguments a and b give a query ending
     * action=a&role=b&callback=callback. Too few arguments make String.format throw
     * MissingFormatArgumentException.
     */
    public static final String BILLBOARD_TRADE_ACCOUNT_GENERAL_HTTP="http://trader.newsportal.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback";
    public static final String BILLBOARD_TRADE_GRAPH_DATA_HTTP="http://trader.newsportal.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s";
    public static final String BILLBOARD_TRADE_KEYWORD="kw";
    public static final String BILLBOARD_TRADE_PAGE="page";
    public static final String BILLBOARD_TRADE_MONEYFILTER="money";
    public static final String BILLBOARD_TRADE_ORDERBY="ob";
    public static final String BILLBOARD_TRADE_TOP_ID="top_id";
    /**
     * This is set from BILLBOARD_TRADE_HTTP by reference, so the two always hold the same string.
     */
    public static final String BILLBOARD_TRADE_FUTURE_HTTP=BILLBOARD_TRADE_HTTP;
    public static final String BILLBOARD_TRADE_FUTURE_ACTION="action";
    /**
     * The futures type parameter is named f, and the futures action parameter is the same action
     * string used elsewhere.
     */
    public static final String BILLBOARD_TRADE_FUTURE_TYPE="f";
    public static final String BILLBOARD_TRADE_ACTION="action";

    //模拟排行榜
    public static final String BILLBOARD_SIMU_HTTP="http://simu.newsportal.example/module/trader/ajax.shtml";
    /**
     * The simulation group repeats the trade group's paths and parameter names on its own host. It
     * adds a tag parameter that the trade group lacks.
     */
    public static final String BILLBOARD_SIMU_TOP_TYPE_HTTP="http://simu.newsportal.example/module/trader/ajax.shtml?action=top&callback=callback";
    public static final String BILLBOARD_SIMU_ACCOUNT_GENERAL_HTTP="http://simu.newsportal.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback";
    public static final String BILLBOARD_SIMU_GRAPH_DATA_HTTP="http://simu.newsportal.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s";
    public static final String BILLBOARD_SIMU_KEYWORD="kw";
    public static final String BILLBOARD_SIMU_PAGE="page";
    public static final String BILLBOARD_SIMU_MONEYFILTER="money";
    public static final String BILLBOARD_SIMU_ORDERBY="ob";
    public static final String BILLBOARD_SIMU_TOP_ID="top_id";
    /**
     * This is the same string as BILLBOARD_SIMU_HTTP, by reference.
     */
    public static final String BILLBOARD_SIMU_FUTURE_HTTP=BILLBOARD_SIMU_HTTP;
    public static final String BILLBOARD_SIMU_FUTURE_ACTION="action";
    public static final String BILLBOARD_SIMU_FUTURE_TYPE="f";
    /**
     * tag is the same string as HTTP_TAG but is declared separately for this group.
     */
    public static final String BILLBOARD_SIMU_TAG="tag";
    public static final String BILLBOARD_SIMU_ACTION="action";

    //排行榜里请求参数
    public static final String BILLBOARD_COMMON_CALLBACK="callback";

    //排行榜里请求参数默认值
    public static final String BILLBOARD_COMMON_CALLBACK_DEFAULT_VALUE="billboard";

    //基金经理排行榜
    public static final String BILLBOARD_JIJIN_HTTP="http://www.newsportal.example/index.shtml?app=fund&file=NetValue&action=category&callback=mobile&page=%s&number=%s&market=%s&type=%s&kw=%s&orderby=%s&sort=%s&hash=%s";
    //查看基金详情
    public static final String BILLBOARD_JIJIN_DETAIL_HTTP="http://www.newsportal.example/index.shtml?app=fund&file=NetValue&action=netDetail&callback=mobile&id=%s&hash=%s";
    /**
     * The fund list template takes eight %s values, in the order page, number, market, type, kw,
     * orderby, sort, hash. The detail template takes two, id then hash. A value left out or passed
     * out of order shifts every later field into the wrong place.
     */
    public static final String BILLBOARD_JIJIN_PAGE="page";
    public static final String BILLBOARD_JIJIN_NUMBER_PER_PAGE="numberPerPage";
    public static final String BILLBOARD_JIJIN_MARKET="market";
    /**
     * This URL is preset to page 1, ten rows, all markets and all types, sorted by id ascending.
     * Its single %s is filled with the hash.
     */
    public static final String BILLBOARD_JIJIN_MARKET_STRATEGY_TYPE_HTTP="http://www.newsportal.example/index.shtml?app=fund&file=NetValue&action=category&callback=mobile&number=10&page=1&market=all&type=all&orderby=id&sort=asc&hash=%s";
    /**
     * The value sent is type, the same string the fund list template uses for this field.
     */
    public static final String BILLBOARD_JIJIN_STRATEGY="type";
    public static final String BILLBOARD_JIJIN_KEYWORD="kw";
    public static final String BILLBOARD_JIJIN_ORDERBY="orderby";
    public static final String BILLBOARD_JIJIN_SORT="sort";
    /**
     * hash has the same string as HTTP_HASH but is declared separately for the fund group.
     */
    public static final String BILLBOARD_JIJIN_HASHCODE="hash";

    //cx排行榜
    public static final String BILLBOARD_CX_HTTP="http://cx.newsportal.example/module/trader/ajax.shtml";
    /**
     * The cx group repeats the trade group's paths and parameter names on its own host, without
     * the FUTURE entries.
     */
    public static final String BILLBOARD_CX_TOP_TYPE_HTTP="http://cx.newsportal.example/module/trader/ajax.shtml?action=top&callback=callback";
    public static final String BILLBOARD_CX_ACCOUNT_GENERAL_HTTP="http://cx.newsportal.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback";
    /**
     * This template takes five %s values in the same order as the trade and simulation graph
     * templates: action, s, type, role, top_id.
     */
    public static final String BILLBOARD_CX_GRAPH_DATA_HTTP="http://cx.newsportal.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s";
    public static final String BILLBOARD_CX_KEYWORD="kw";
    public static final String BILLBOARD_CX_PAGE="page";
    public static final String BILLBOARD_CX_MONEYFILTER="money";
    public static final String BILLBOARD_CX_ORDERBY="ob";
    public static final String BILLBOARD_CX_TOP_ID="top_id";
    public static final String BILLBOARD_CX_ACTION="action";


    //标签根据用户名变化
    public static final String COMMON_KEYWORD_PREFIX="common_keyword_prefix_";
}
