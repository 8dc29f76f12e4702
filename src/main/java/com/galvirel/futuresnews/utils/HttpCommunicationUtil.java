/*
 * Builds GET requests for a news portal's mobile API and turns its JSON replies into model
 * objects. Each request method puts an "action" name and its arguments into a RequestParams, then
 * hands that and the caller's JsonHttpResponseHandler to HttpUtil.get. The JSON reply comes back
 * through that handler and is read by the matching parse method. Every parser copies the top-level
 * "response" and "error" strings; only when the error is empty, or the model reports success, does
 * it walk "data" into nested lists. The hash that the login and getHash replies carry is the value
 * the hash-taking requests expect, and all methods are static with no state kept between calls.
 */
package com.galvirel.futuresnews.utils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galvirel.futuresnews.models.AddFavouriteModel;
import com.galvirel.futuresnews.models.ArticleDetailModel;
import com.galvirel.futuresnews.models.ArticleDetailModel.ImageContentModel;
import com.galvirel.futuresnews.models.ArticleDetailModel.TextContentModel;
import com.galvirel.futuresnews.models.ArticleListModel;
import com.galvirel.futuresnews.models.ArticleListModel.ArticleListInfo;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.models.CategoryModel.SubMenuType;
import com.galvirel.futuresnews.models.CheckVerifyCodeResultModel;
import com.galvirel.futuresnews.models.FindPasswordResultModel;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;
import com.galvirel.futuresnews.models.GetMobileRandomCodeResultModel;
import com.galvirel.futuresnews.models.IsFavouriteResultModel;
import com.galvirel.futuresnews.models.LoginResultModel;
import com.galvirel.futuresnews.models.MessageListModel;
import com.galvirel.futuresnews.models.MessageListModel.MessageInfo;
import com.galvirel.futuresnews.models.MyFavouriteListModel;
import com.galvirel.futuresnews.models.MyFavouriteListModel.FavouriteInfo;
import com.galvirel.futuresnews.models.MyInfoModel;
import com.galvirel.futuresnews.models.RegistResultModel;
import com.galvirel.futuresnews.models.TopInterviewModel;
import com.galvirel.futuresnews.models.TopInterviewModel.InterviewInfo;
import com.galvirel.futuresnews.models.TopInterviewModel.OneClassifiedInterviewInfo;
import com.galvirel.futuresnews.models.TopInterviewModel.OneSubClassifiedInterviewInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static request and parse methods. Every request except the update check goes to the
 * same mobileApi.shtml URL and differs only in its parameters.
 */
public class HttpCommunicationUtil {
	/**
	 * Add download count by one. 
	 * 
	 * Request:
	 * 	action: downloadCount
	 * 
	 * @param handler
	 */
	public static void downloadCountPlusOne(JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "downloadCount");
		
		// Only the action is sent, and this class has no parser for this action, so the handler
		// gets the raw reply.
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Login system. 
	 * 
	 * Request:
	 * 	action: login
	 * 	username: username
	 * 	passwd: passwd
	 * 
	 * @param username
	 * @param password
	 * @param handler
	 */
	public static void loginUser(String username, String password, JsonHttpResponseHandler handler) {
		// The password goes through EncryptionUtil.getMD5String, and only that result is sent as
		// passwd. getUserAuthenticaitonHashString does the same, so for equal input both requests
		// send identical credentials.
		String md5Code = EncryptionUtil.getMD5String(password);
		
		RequestParams rp = new RequestParams();
		rp.put("action", "login");
		rp.put("username", username);
		rp.put("passwd", md5Code);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse login request result. If server response succeeded, hash field exists. 
	 * @param totalObj
	 * @return
	 */
	public static LoginResultModel parseLoginResult(JSONObject totalObj) {
		// Reads a login reply and sets the hash only when error is empty. Because optString is
		// given a "" default, an absent error also counts as empty.
		LoginResultModel lrm = new LoginResultModel();
		
		// With the "" default, a missing response or error becomes an empty string rather than
		// null, so the length check below cannot throw.
		lrm.setResponse(totalObj.optString("response", ""));
		lrm.setError(totalObj.optString("error", ""));
		if (lrm.getError().length() == 0) {
			// Needs a "data" object whenever error is empty. optJSONObject returns null for a
			// missing or non-object value, and the chained optString would then throw a
			// NullPointerException.
			lrm.setHashCode(totalObj.optJSONObject("data").optString("hash"));
		}
		
		return lrm;
	}
	
	/**
	 * Get user authentication hash string. 
	 * 
	 * Request:
	 * 	action: getHash
	 * 	username: username
	 * 	passwd: passwd
	 * 
	 * @param username
	 * @param password
	 * @param handler
	 */
	public static void getUserAuthenticaitonHashString(String username, String password, 
			JsonHttpResponseHandler handler) {
		String md5Code = EncryptionUtil.getMD5String(password);
		
		RequestParams rp = new RequestParams();
		rp.put("action", "getHash");
		rp.put("username", username);
		rp.put("passwd", md5Code);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Get all category. 
	 * 
	 * Request:
	 * 	action: category
	 * 	version: local menu version
	 * 
	 * @param version
	 * @param handler
	 */
	public static void getCategory(String version, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "category");
		// The caller's local menu version is sent unchanged.
		rp.put("version", version);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse category json object to final model object. 
	 */
	public static CategoryModel parseCategory(JSONObject totalObj) {
		// Builds a two-level menu tree. Each key of "data" becomes a MenuModel titled with that
		// key, and each key inside that menu's object becomes a SubMenuModel added to it.
		CategoryModel ret = new CategoryModel();
		
		ret.setResponse(totalObj.optString("response", ""));
		ret.setError(totalObj.optString("error", ""));
		
		if (ret.getError().length() == 0) {
			JSONObject totalData = totalObj.optJSONObject("data");
			// Menus and submenus are added in the order keys() yields them. The "sort" value of
			// each submenu is stored but not applied to this order.
			Iterator<?> menuIter = totalData.keys();
			while (menuIter.hasNext()) {
				CategoryModel.MenuModel menuModel = new CategoryModel.MenuModel();
				String menuName = (String)menuIter.next();
				menuModel.setTitle(menuName);
				// Each menu value must be a JSON object. Otherwise optJSONObject gives null and
				// keys() on it throws a NullPointerException; the same holds for each submenu
				// value at the next level.
				JSONObject menuObj = totalData.optJSONObject(menuName);
				
				Iterator<?> submenuIter = menuObj.keys();
				while (submenuIter.hasNext()) {
					String submenuName = (String)submenuIter.next();
					CategoryModel.SubMenuModel subMenuModel = new CategoryModel.SubMenuModel();
					subMenuModel.setTitle(submenuName);
					JSONObject submenuObj = menuObj.optJSONObject(submenuName);
					
					// "type" decides which target field is read. "id" stores id, "url" stores url,
					// and "top" stores the "name" field as the top name. Any other value,
					// including a missing type (which optString makes ""), becomes
					// SubMenuType_UNKNOWN with no target set.
					String typeString = submenuObj.optString("type", "");
					if (typeString.equals("id")) {
						subMenuModel.setType(SubMenuType.SubMenuType_ID);
						subMenuModel.setId(submenuObj.optString("id"));
					}
					else if (typeString.equals("url")) {
						subMenuModel.setType(SubMenuType.SubMenuType_URL);
						subMenuModel.setUrl(submenuObj.optString("url"));
					}
					else if (typeString.equals("top")) {
						subMenuModel.setType(SubMenuType.SubMenuType_TOP);
						subMenuModel.setTopName(submenuObj.optString("name"));
					}
					else {
						subMenuModel.setType(SubMenuType.SubMenuType_UNKNOWN);
					}
					
					if (submenuObj.optString("requestLogin") != null) {
						subMenuModel.setRequestLogin(submenuObj.optString("requestLogin"));
					}
					// optInt yields 0 when sort is absent or not numeric.
					subMenuModel.setSort(submenuObj.optInt("sort"));
					
					menuModel.getSubmenus().add(subMenuModel);
				}
				
				ret.getMenus().add(menuModel);
			}
		}
		
		return ret;
	}
	
	/**
	 * Get article list. 
	 * 
	 * Request:
	 * 	action: articleList
	 *  id: category id. 
	 *  pageSize: number of item per page
	 *  page: page number to be queried
	 *  kw: keyword
	 *  tag: tag
	 *  hash: an hash string
	 * 
	 * @param categoryID
	 * @param pagesize
	 * @param page
	 * @param keyword
	 * @param tag
	 * @param hashCode
	 * @param handler
	 */
	public static void getArticleList(String categoryID, int pagesize, int page, String keyword, String tag, String hashCode, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "articleList");
		// A null category id, keyword or tag is sent as an empty string, so those keys are always
		// present. The hash is put as given.
		rp.put("id", (categoryID == null)?"":categoryID);
		// A page size of zero or less falls back to Consts.HTTP_DEFAULT_PAGESIZE. For example,
		// pagesize 0 or -5 sends the default, while pagesize 20 sends "20". The page number is
		// sent as is, with no range check.
		if (pagesize <= 0)
			rp.put("pageSize", Integer.valueOf(Consts.HTTP_DEFAULT_PAGESIZE).toString());
		else
			rp.put("pageSize", Integer.valueOf(pagesize).toString());
		rp.put("page", Integer.valueOf(page).toString());
		if (keyword == null)
			rp.put("kw", "");
		else
			rp.put("kw", keyword);
		if (tag == null)
			rp.put("tag", "");
		else
			rp.put("tag", tag);
		rp.put("hash", hashCode);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse article list request result. 
	 * @param totalObj
	 * @return
	 */
	public static ArticleListModel parseArticleList(JSONObject totalObj) {
		// Reads one page of an article list. Page and total stay strings exactly as the server
		// sent them.
		ArticleListModel ret = new ArticleListModel();
		
		ret.setResponse(totalObj.optString("response", ""));
		ret.setError(totalObj.optString("error", ""));
		
		if (ret.getError().length() == 0) {
			JSONObject data = totalObj.optJSONObject("data");
			ret.setPage(data.optString("page"));
			ret.setTotal(data.optString("total"));
			
			// Once error is empty, "articles" must be an array. A missing one gives null, and
			// length() then throws a NullPointerException.
			JSONArray articleArray = data.optJSONArray("articles");
			for (int i = 0; i < articleArray.length(); i++) {
				JSONObject articleInfo = articleArray.optJSONObject(i);
				
				ArticleListInfo ali = new ArticleListInfo();
				ali.setId(articleInfo.optString("id"));
				ali.setTitle(articleInfo.optString("title"));
				ali.setThumb(articleInfo.optString("thumb"));
				// Only the description is trimmed of surrounding whitespace; the other fields are
				// kept verbatim.
				ali.setDescription(articleInfo.optString("description").trim());
				String timeYYYYMMDDHHMMSS = articleInfo.optString("add_time");
				// Keeps only the first eight characters, treated as year, month and day, so
				// "20140315093000" becomes "2014-03-15". A value shorter than eight characters,
				// including a missing field that optString turns into "", sets a null add time.
				if (timeYYYYMMDDHHMMSS != null && timeYYYYMMDDHHMMSS.length() >= 8) {
					String year = timeYYYYMMDDHHMMSS.substring(0, 4);
					String month = timeYYYYMMDDHHMMSS.substring(4, 6);
					String day = timeYYYYMMDDHHMMSS.substring(6, 8);
					ali.setAddTime(year + "-" + month + "-" + day);
				}
				else {
					ali.setAddTime(null);
				}
				
				ret.getArticleList().add(ali);
			}
		}
		
		return ret;
	}
	
	/**
	 * Get classified top interview. 
	 * 
	 * Request:
	 * 	action: interview
	 * 
	 * @param handler
	 */
	public static void getClassifiedInterview(JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		// Asks for the whole interview tree; no further arguments are sent.
		rp.put("action", "interview");
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse classified top interview. 
	 * @param totalObj
	 * @return
	 */
	public static TopInterviewModel parseClassifiedInterview(JSONObject totalObj) {
		// Parses three levels. Each "data" key is a class with its own sort and inner "data"
		// object. Each key there is a subclass with a sort and a "data" array, and each array
		// element yields an InterviewInfo holding only id and title. For example,
		// {"A":{"sort":1,"data":{"B":{"sort":2,"data":[{"id":"7","title":"T"}]}}}} gives class A,
		// holding subclass B, holding one interview.
		TopInterviewModel ret = new TopInterviewModel();
		
		ret.setResponse(totalObj.optString("response", ""));
		ret.setError(totalObj.optString("error", ""));
		
		if (ret.getError().length() == 0) {
			JSONObject totalData = totalObj.optJSONObject("data");
			
			Iterator<?> classifiedInter = totalData.keys();
			while (classifiedInter.hasNext()) {
				OneClassifiedInterviewInfo oneClassifiedII = new OneClassifiedInterviewInfo();
				String classifiedName = (String)classifiedInter.next();
				JSONObject classifiedData = totalData.optJSONObject(classifiedName);
				oneClassifiedII.setClassifiedName(classifiedName);
				oneClassifiedII.setSort(classifiedData.optInt("sort"));
				
				// Once error is empty, every level must be present with the expected type. A
				// missing inner object or array yields null, and the following keys() or length()
				// throws a NullPointerException.
				JSONObject subClassifiedData = classifiedData.optJSONObject("data");
				Iterator<?> subClassifiedInter = subClassifiedData.keys();
				while (subClassifiedInter.hasNext()) {
					OneSubClassifiedInterviewInfo subClassifiedII = new OneSubClassifiedInterviewInfo();
					String subClassifiedName = (String)subClassifiedInter.next();
					JSONObject realClassifiedData = subClassifiedData.optJSONObject(subClassifiedName);
					subClassifiedII.setClassifiedName(subClassifiedName);
					subClassifiedII.setSort(realClassifiedData.optInt("sort"));
					
					JSONArray interviewArray = realClassifiedData.optJSONArray("data");
					for (int i = 0; i < interviewArray.length(); i++) {
						JSONObject interviewInfo = interviewArray.optJSONObject(i);
						
						InterviewInfo ii = new InterviewInfo();
						ii.setId(interviewInfo.optString("id"));
						ii.setTitle(interviewInfo.optString("title"));
						
						subClassifiedII.getInterviews().add(ii);
					}
					
					oneClassifiedII.getSubClassified().add(subClassifiedII);
				}
				
				ret.getAllClassifiedInterview().add(oneClassifiedII);
			}
		}
		
		return ret;
	}
	
	/**
	 * Get article detail. 
	 * 
	 * Request:
	 * 	action: articleDetail
	 * 	id: article id
	 * 	hash: authenitcation code
	 * 	format: optional content format
	 * 
	 * @param articleID
	 * @param hashCode
	 * @param format
	 * @param handler
	 */
	public static void getArticleDetail(String articleID, String hashCode, String format, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "articleDetail");
		rp.put("id", articleID);
		// A null hash is sent as "". The format is trimmed and sent only when something is left,
		// so "  html " sends "html", while null or blank input omits the key.
		rp.put("hash", (hashCode == null)?"":hashCode);
		if ((format != null) && (format.trim().length() > 0))
			rp.put("format", format.trim());
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse article detail. 
	 * @param totalObj
	 * @param hasRawHtml
	 * @return
	 */
	public static ArticleDetailModel parseArticleDetail(JSONObject totalObj, boolean hasRawHtml) {
		// hasRawHtml should match what the request asked for. When false, "content" is read as an
		// array of typed blocks; when true, "content" is stored as one string.
		ArticleDetailModel ret = new ArticleDetailModel();
		
		ret.setResponse(totalObj.optString("response", ""));
		ret.setError(totalObj.optString("error", ""));
		
		if (ret.getError().length() == 0) {
			JSONObject totalData = totalObj.optJSONObject("data");
			
			ret.setClassID(totalData.optString("cid"));
			ret.setTitle(totalData.optString("title"));
			ret.setSubTitle(totalData.optString("subhead"));
			
			// Tags, and keywords below, are split on commas after only the whole string is
			// trimmed. So "gold, oil" gives "gold" and " oil". String.split drops trailing empty
			// pieces, so "gold,oil," still gives two entries. An empty or missing field adds
			// nothing.
			String tags = totalData.optString("tag");
			tags = tags.trim();
			if ((tags != null) && (tags.length() > 0)) {
				String[] tagArray = tags.split(",");
				for (String s : tagArray) {
					ret.getTags().add(s);
				}
			}
			
			String keywords = totalData.optString("keyword");
			keywords = keywords.trim();
			if ((keywords != null) && (keywords.length() > 0)) {
				String[] keywordArray = keywords.split(",");
				for (String s : keywordArray) {
					ret.getKeywords().add(s);
				}
			}
			
			// These scalar fields are copied as strings, with "" for any that are missing.
			ret.setDescription(totalData.optString("description"));
			ret.setThumb(totalData.optString("thumb"));
			ret.setTitleColor(totalData.optString("color"));
			ret.setTitleBold(totalData.optString("bold"));
			ret.setAuthor(totalData.optString("author"));
			ret.setEditor(totalData.optString("editor"));
			ret.setAddTime(totalData.optString("add_time"));
			ret.setSource(totalData.optString("source"));
			ret.setSourceURL(totalData.optString("source_url"));
			ret.setJump(totalData.optString("jump"));
			
			if (hasRawHtml == false) {
				// A missing or non-array content leaves the block list empty.
				JSONArray contentArray = totalData.optJSONArray("content");
				if (contentArray != null) {
					for (int i = 0; i < contentArray.length(); i++) {
						JSONObject contentObj = contentArray.optJSONObject(i);
						// Blocks are kept in array order. Types other than "text" and "img" are
						// skipped without any entry.
						String type = contentObj.optString("type");
						if (type.equals("text")) {
							TextContentModel tcm = new TextContentModel();
							tcm.setTextContent(contentObj.optString("data"));
							ret.getArticleContent().add(tcm);
						}
						else if (type.equals("img")) {
							ImageContentModel icm = new ImageContentModel();
							JSONObject imgData = contentObj.optJSONObject("data");
							icm.setImageURL(imgData.optString("url"));
							// Width and height come in as strings and go through Integer.parseInt.
							// That call throws a NumberFormatException for a missing (empty) or
							// non-numeric value, which ends the whole parse.
							icm.setImageWidth(Integer.parseInt(imgData.optString("width")));
							icm.setImageHeight(Integer.parseInt(imgData.optString("height")));
							ret.getArticleContent().add(icm);
						}
					}
				}
			}
			else {
				// In raw mode the content field is stored whole, with no block parsing.
				ret.setRawHTML(totalData.optString("content"));
			}
		}
		
		return ret;
	}
	
	
	/**
	 * Get mobile check code. 
	 * 
	 * Request:
	 * 	action: getMobileRandomCode
	 * 	username: username
	 * 	type: type
	 * 	mobile: mobile number
	 * 
	 * @param mobileNumber
	 * @param type
	 * @param username
	 * @param handler
	 */
	public static void getMobileCheckcode(String mobileNumber, String type, String username, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "getMobileRandomCode");
		rp.put("username", username);
		rp.put("type", type);
		// All four arguments are put as given. Unlike getArticleList, no nulls are replaced with
		// empty strings here.
		rp.put("mobile", mobileNumber);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get mobile check code request result. 
	 * @param totalObj
	 * @return
	 */
	public static GetMobileRandomCodeResultModel parseGetMobileCheckcode(JSONObject totalObj) {
		// Only response and error are read; any other part of the reply is ignored.
		GetMobileRandomCodeResultModel gmrcrm = new GetMobileRandomCodeResultModel();
		
		gmrcrm.setResponse(totalObj.optString("response", ""));
		gmrcrm.setError(totalObj.optString("error", ""));
		
		return gmrcrm;
	}
	
	/**
	 * Regist a user. 
	 * 
	 * Request:
	 * 	action: join
	 * 
	 * @param mobileNumber
	 * @param checkCode
	 * @param password
	 * @param username
	 * @param realUsername
	 * @param riskType
	 * @param idCard
	 * @param handler
	 */
	public static void registUser(String mobileNumber, String checkCode, String password, 
			String username, String realUsername, String riskType, String idCard, 
			JsonHttpResponseHandler handler) {
		// Uses the bracketed keys as written. Both passwd and repasswd get the same result of
		// EncryptionUtil.getMD5String, and agreement and isInvestor are always sent as "1".
		RequestParams rp = new RequestParams();
		rp.put("action", "join");
		rp.put("d[si][mobile]", mobileNumber);
		rp.put("d[t][vcode]", checkCode);
		rp.put("passwd", EncryptionUtil.getMD5String(password));
		rp.put("repasswd", EncryptionUtil.getMD5String(password));
		rp.put("d[t][username]", username);
		rp.put("d[t][realname]", realUsername);
		rp.put("d[i][agreement]", "1");
		rp.put("d[i][isInvestor]", "1");
		rp.put("d[t][genre]", riskType);
		rp.put("d[t][id_card]", idCard);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get regist request result. 
	 * @param totalObj
	 * @return
	 */
	public static RegistResultModel parseGetRegist(JSONObject totalObj) {
		// Keeps just response and error; the caller's success check rests on these two fields
		// alone.
		RegistResultModel rrm = new RegistResultModel();
		
		rrm.setResponse(totalObj.optString("response", ""));
		rrm.setError(totalObj.optString("error", ""));
		
		return rrm;
	}
	
	/**
	 * Check verify code. 
	 * 
	 * Request:
	 * 	action: checkVcode
	 * 	mobile: mobile number
	 * 	vcode: check code
	 *	type: type
	 * 
	 * @param mobileNumber
	 * @param checkCode
	 * @param type
	 * @param handler
	 */
	public static void checkVerifyCode(String mobileNumber, String checkCode, String type,
			JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "checkVcode");
		rp.put("mobile", mobileNumber);
		rp.put("vcode", checkCode);
		// Mobile, code and type are sent unchanged, and parseCheckVerifyCode reads the reply.
		rp.put("type", type);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse check verify code request result. 
	 * @param totalObj
	 * @return
	 */
	public static CheckVerifyCodeResultModel parseCheckVerifyCode(JSONObject totalObj) {
		CheckVerifyCodeResultModel cvcrm = new CheckVerifyCodeResultModel();
		
		cvcrm.setResponse(totalObj.optString("response", ""));
		cvcrm.setError(totalObj.optString("error", ""));
		
		return cvcrm;
	}
	
	/**
	 * Find password. 
	 * 
	 * Request:
	 * 	action: findPasswd
	 * 
	 * @param mobileNumber
	 * @param checkCode
	 * @param username
	 * @param password
	 * @param handler
	 */
	public static void findPassword(String mobileNumber, String checkCode, String username,
			String password, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "findPasswd");
		rp.put("mobile", mobileNumber);
		rp.put("vcode", checkCode);
		rp.put("username", username);
		// Both passwd and repasswd carry the password argument exactly as passed in.
		rp.put("passwd", password);
		rp.put("repasswd", password);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse find password result. 
	 * @param totalObj
	 * @return
	 */
	public static FindPasswordResultModel parseFindPassword(JSONObject totalObj) {
		FindPasswordResultModel fprm = new FindPasswordResultModel();
		
		fprm.setResponse(totalObj.optString("response", ""));
		fprm.setError(totalObj.optString("error", ""));
		
		return fprm;
	}
	
	/**
	 * Get app advertisement. 
	 * 
	 * Request:
	 * 	action: getAppBill
	 * 	tag: the tag of advertisement. 
	 * 	num: number to get. 
	 * 
	 * @param tag
	 * @param number
	 * @param handler
	 */
	public static void getAppAdvertisement(String tag, int number, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "getAppBill");
		rp.put("tag", tag);
		// The count is sent as its decimal string, so 3 becomes "3"; the tag is put as given.
		rp.put("num", Integer.toString(number));
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get app advertisement result. 
	 * @param totalObj
	 * @return
	 */
	public static GetAppAdvertisementResultModel parseGetAppAdvertisement(JSONObject totalObj) {
		GetAppAdvertisementResultModel gaarm = new GetAppAdvertisementResultModel();
		
		gaarm.setResponse(totalObj.optString("response", ""));
		gaarm.setError(totalObj.optString("error", ""));
		
		// Unlike the login, category and list parsers, the gate here is isResponseSucceeded()
		// rather than an empty error. "data" is read as a top-level array, and a missing array
		// leaves the list empty.
		if (gaarm.isResponseSucceeded()) {
			JSONArray dataArray = totalObj.optJSONArray("data");
			if (dataArray != null) {
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject oneData = dataArray.optJSONObject(i);
					
					GetAppAdvertisementResultModel.AppAdvertisementDataModel aadm = new GetAppAdvertisementResultModel.AppAdvertisementDataModel();
					aadm.setPic(oneData.optString("pic"));
					aadm.setTitle(oneData.optString("title"));
					aadm.setUrl(oneData.optString("url"));
					// The "whether" field is stored as the advertisement value, still a string.
					aadm.setAdvertisement(oneData.optString("whether"));
					
					gaarm.getAdvertisementList().add(aadm);
				}
			}
		}
		
		return gaarm;
	}
	
	/**
	 * Get my information. 
	 * 
	 * Request:
	 * 	action: myInfo
	 * 	hash: authentication code. 
	 * 
	 * @param hashCode
	 * @param handler
	 */
	public static void getMyInfo(String hashCode, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "myInfo");
		// The hash is the only argument and is put as given.
		rp.put("hash", hashCode);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get my information result. 
	 * @param totalObj
	 * @return
	 */
	public static MyInfoModel parseGetMyInfo(JSONObject totalObj) {
		MyInfoModel mim = new MyInfoModel();
		
		mim.setResponse(totalObj.optString("response", ""));
		mim.setError(totalObj.optString("error", ""));
		
		// Profile fields are filled only when isResponseSucceeded() is true and "data" is an
		// object; otherwise the model holds just response and error. Every value, counts such as
		// login_times and credit included, is stored as a string, with "" when missing.
		if (mim.isResponseSucceeded()) {
			JSONObject dataObj = totalObj.optJSONObject("data");
			
			if (dataObj != null) {
				mim.setUsername(dataObj.optString("username"));
				mim.setRealname(dataObj.optString("realname"));
				mim.setMobile(dataObj.optString("mobile"));
				mim.setRegdate(dataObj.optString("regdate"));
				mim.setLastLoginTime(dataObj.optString("last_login_time"));
				mim.setLastLoginIp(dataObj.optString("last_login_ip"));
				mim.setLoginTimes(dataObj.optString("login_times"));
				mim.setCredit(dataObj.optString("credit"));
				mim.setRank(dataObj.optString("rank"));
				mim.setGrow(dataObj.optString("grow"));
			}
		}
		
		return mim;
	}
	
	/**
	 * Get message list. 
	 * 
	 * Request:
	 * 	action: messageList
	 * 	hash: authentication code
	 * 	page: page number
	 * 	pageSize:  number of item per page. 
	 * 
	 * @param hashCode
	 * @param page
	 * @param pageSize
	 * @param handler
	 */
	public static void getMessageList(String hashCode, int page, int pageSize, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "messageList");
		rp.put("hash", hashCode);
		rp.put("page", Integer.valueOf(page).toString());
		// Page and pageSize are sent as given; no default page size is substituted here, unlike
		// getArticleList.
		rp.put("pageSize", Integer.valueOf(pageSize).toString());
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get message list result. 
	 * @param totalObj
	 * @return
	 */
	public static MessageListModel parseGetMessageList(JSONObject totalObj) {
		MessageListModel mlm = new MessageListModel();
		
		mlm.setResponse(totalObj.optString("response", ""));
		mlm.setError(totalObj.optString("error", ""));
		
		// Walks data and then its inner "data" array. The null checks at each level mean a missing
		// object, a missing array or a non-object element is skipped instead of throwing.
		if (mlm.isResponseSucceeded()) {
			JSONObject dataObj = totalObj.optJSONObject("data");
			
			if (dataObj != null) {
				mlm.setPage(dataObj.optString("page"));
				mlm.setTotal(dataObj.optString("total"));
				
				JSONArray dataArray = dataObj.optJSONArray("data");
				if (dataArray != null) {
					for (int i = 0; i < dataArray.length(); i++) {
						JSONObject jo = dataArray.optJSONObject(i);
						if (jo != null) {
							MessageInfo mi = new MessageInfo();
							mi.setAddTime(jo.optString("add_time"));
							mi.setFromUser(jo.optString("from_user"));
							mi.setFromUid(jo.optString("from_uid"));
							mi.setTitle(jo.optString("title"));
							mi.setContent(jo.optString("content"));
							mi.setIsRead(jo.optString("is_read"));
							
							mlm.getMessageList().add(mi);
						}
					}
				}
			}
		}
		
		return mlm;
	}
	
	/**
	 * Add favourite. 
	 * 
	 * Request:
	 * 	action: addFavourite
	 * 	hash: authentication code
	 * 	aid: article id
	 * 
	 * @param hashCode
	 * @param aid
	 * @param handler
	 */
	public static void addFavourite(String hashCode, String aid, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "addFavourite");
		rp.put("hash", hashCode);
		// The article id goes out under the key "aid".
		rp.put("aid", aid);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse add favourite result. 
	 * @param totalObj
	 * @return
	 */
	public static AddFavouriteModel parseAddFavourite(JSONObject totalObj) {
		AddFavouriteModel afm = new AddFavouriteModel();
		
		afm.setResponse(totalObj.optString("response", ""));
		afm.setError(totalObj.optString("error", ""));
		
		return afm;
	}
	
	/**
	 * Get my favourite. 
	 * 
	 * Request:
	 * 	action: myFavourite
	 * 	hash: authentication code
	 * 	page: page number
	 * 	pageSize: number of item per page. 
	 * 
	 * @param hashCode
	 * @param pagesize
	 * @param page
	 * @param handler
	 */
	public static void getMyFavouriteList(String hashCode, int pagesize, int page, JsonHttpResponseHandler handler) {
		// The page size parameter comes before the page number, as in getArticleList, while
		// getMessageList takes the page first.
		RequestParams rp = new RequestParams();
		rp.put("action", "myFavourite");
		rp.put("hash", hashCode);
		rp.put("page", Integer.valueOf(page).toString());
		rp.put("pageSize", Integer.valueOf(pagesize).toString());
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse get my favourite list result. 
	 * @param totalObj
	 * @return
	 */
	public static MyFavouriteListModel parseGetMyFavouriteList(JSONObject totalObj) {
		MyFavouriteListModel mflm = new MyFavouriteListModel();
		
		mflm.setResponse(totalObj.optString("response", ""));
		mflm.setError(totalObj.optString("error", ""));
		
		if (mflm.isResponseSucceeded()) {
			JSONObject dataObj = totalObj.optJSONObject("data");
			// Unlike parseGetMessageList, page and total are read with optInt, which gives 0 when
			// absent. Neither "data" nor its inner array is null-checked, so a succeeded reply
			// without them throws a NullPointerException. Non-object array elements are skipped.
			mflm.setCurrentPage(dataObj.optInt("page"));
			mflm.setTotal(dataObj.optInt("total"));
			
			JSONArray innerArray = dataObj.optJSONArray("data");
			for (int i = 0; i < innerArray.length(); i++) {
				JSONObject jo = innerArray.optJSONObject(i);
				if (jo != null) {
					FavouriteInfo fi = new FavouriteInfo();
					fi.setAddTime(jo.optString("add_time"));
					fi.setAid(jo.optString("aid"));
					fi.setTitle(jo.optString("title"));
					fi.setDescription(jo.optString("description"));
					fi.setThumb(jo.optString("thumb"));
					
					mflm.getFavouriteInfoList().add(fi);
				}
			}
		}
		
		return mflm;
	}
	
	/**
	 * Check if an article is favourite. 
	 * 
	 * Request:
	 * 	action: isFavourite
	 * 	hash: authentication code
	 * 	id: article id
	 * 
	 * @param hashCode
	 * @param aid
	 * @param handler
	 */
	public static void isFavourite(String hashCode, String aid, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "isFavourite");
		rp.put("hash", hashCode);
		// The article id goes out under "id" here, whereas addFavourite sends it as "aid".
		rp.put("id", aid);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Parse is favourite result. 
	 * @param totalObj
	 * @return
	 */
	public static IsFavouriteResultModel parseIsFavourite(JSONObject totalObj) {
		IsFavouriteResultModel ifrm = new IsFavouriteResultModel();
		
		ifrm.setResponse(totalObj.optString("response", ""));
		ifrm.setError(totalObj.optString("error", ""));
		
		if (ifrm.getError().length() == 0) {
			// The status is read only when error is empty. "data" must then be an object, or the
			// chained optString throws a NullPointerException.
			ifrm.setFavouriteStatus(totalObj.optJSONObject("data").optString("status"));
		}
		
		return ifrm;
	}
	
	/**
	 * Get is signed. 
	 * 
	 * Request:
	 * action: isSign
	 * hash: authentication code
	 * 
	 * @param hashCode
	 * @param handler
	 */
	public static void getIsSigned(String hashCode, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "isSign");
		// This class has no parser for this action, so the handler receives the raw reply.
		rp.put("hash", hashCode);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Person day sign. 
	 * 
	 * Request:
	 * action: daySign
	 * hash: authentication code
	 * 
	 * @param hashCode
	 * @param handler
	 */
	public static void personDaySign(String hashCode, JsonHttpResponseHandler handler) {
		RequestParams rp = new RequestParams();
		rp.put("action", "daySign");
		// As with getIsSigned, only the hash is sent and the raw reply goes to the handler.
		rp.put("hash", hashCode);
		
		HttpUtil.get("http://www.newsportal.example/mobileApi.shtml", rp, handler);
	}
	
	/**
	 * Get application update information. 
	 * 
	 * @param handler
	 */
	public static void getAppUpdateDataInfomation(JsonHttpResponseHandler handler) {
		// Fetches a static version file instead of the API endpoint, with null in place of request
		// parameters. The handler receives that file's JSON.
		HttpUtil.get("http://www.newsportal.example/attachments/zip/version.json", null, handler);
	}
	
	
}
