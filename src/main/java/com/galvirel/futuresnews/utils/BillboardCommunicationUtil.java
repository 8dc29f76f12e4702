/*
 * Sends HTTP requests to several billboard services (trader, SiMu, CX and fund endpoints) and
 * turns their JSONP, JSON or XML replies into lists of string maps, type lists, chart data and
 * detail models. Request methods replace null arguments with defaults and pass a URL or
 * RequestParams to HttpUtil.get. Results come back through loopj handler callbacks, either the
 * caller's own handler or one of the nested callback interfaces, which receive null when the
 * request fails. JSONP replies are unwrapped by cutting everything up to the first '(' and the
 * final character before JSON parsing. Chart replies are XML read with XPath, and the chart type
 * chosen when the request is built is captured by the response handler so that it picks the bar,
 * pie or line parser; the class keeps no state between calls.
 */
package com.galvirel.futuresnews.utils;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galvirel.futuresnews.billboard.data.BillboardTopTypeData;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationChartData;
import com.galvirel.futuresnews.billboard.data.JSONCommunicationGeneralData;
import com.galvirel.futuresnews.billboard.data.SimuFundBillboardMarketTypeData;
import com.galvirel.futuresnews.billboard.data.SimuFundBillboardStrategyTypeData;
import com.galvirel.futuresnews.billboard.models.JiJinDetailInfoModel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Every member is static and no field is shared, so request methods may be called in any order and
 * from any caller without setup; each request carries everything it needs in its own arguments and
 * anonymous handler.
 */
public class BillboardCommunicationUtil {
    /*
    获取交易员列表
     */
    public static void getTradeBillboardTopList(String action, String orderBy, String moneyType, String pageNo, String topID, String keyword, AsyncHttpResponseHandler handler) {
        //参数检查
        if(action == null) {
            // A null action falls back to the list-fetch action, and each later null is replaced
            // by a neutral default, such as page "1" or top_id "0", so every query key below is
            // sent with a value.
            action = "fetch_list";
        }
        if(orderBy == null) {
            orderBy = "";
        }
        if(moneyType == null) {
            moneyType = "-1";
        }
        if(pageNo == null) {
            pageNo = "1";
        }
        if(topID == null) {
            topID = "0";
        }
        if(keyword == null) {
            keyword = "";
        }
        // The arguments travel under the server's short keys. The fixed callback key asks for a
        // JSONP reply wrapped in that function name, which is why parseGetTradeBillboardTopList
        // strips a wrapper before parsing.
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("ob", orderBy);
        params.put("money", moneyType);
        params.put("page", pageNo);
        params.put("top_id", topID);
        params.put("kw", keyword);
        params.put("callback","billboard");
        // The raw reply goes straight to the caller's handler and nothing here parses it; turning
        // it into rows is left to parseGetTradeBillboardTopList, called with the body the handler
        // receives.
        HttpUtil.get("http://trader.billboard.example/module/trader/ajax.shtml", params, handler);
    }

    /**
     * Turns a JSONP list reply into one string map per object in its data array. It returns null
     * for null input, for text that does not parse as a JSON object and for a missing data array,
     * and an empty list for an empty array; array elements that are not objects are skipped rather
     * than failing the whole list.
     */
    public static List<HashMap<String, String>> parseGetTradeBillboardTopList(String totalResponse) {
        List<HashMap<String, String>> totalRes = null;
        if(totalResponse != null) {
            // Unwrapping example: in billboard({"data":[]}) the '(' sits at index 9, so
            // substring(10) leaves {"data":[]}) and dropping the last character removes the
            // closing parenthesis. Text without any '(' is parsed exactly as received.
            int firstBraceIndex = totalResponse.indexOf('(');
            if(firstBraceIndex >= 0) {
                totalResponse = totalResponse.substring(firstBraceIndex + 1);
                totalResponse = totalResponse.substring(0, totalResponse.length()-1);
            }
            JSONObject object = null;
            try {
                object = new JSONObject(totalResponse);
            } catch (JSONException e) {
                // A parse error is only logged; object stays null and the check just below returns
                // null to the caller.
                e.printStackTrace();
            }
            if(object == null) {
                return totalRes;
            }
            JSONArray dataArray = object.optJSONArray("data");
            if(dataArray != null) {
                totalRes = new ArrayList<HashMap<String, String>>();
                for(int i=0; i<dataArray.length(); i++) {
                    JSONObject jo = dataArray.optJSONObject(i);
                    if(jo != null) {
                        HashMap<String, String> rowData = new HashMap<String, String>();
                        // Every value is stored through optString, so numbers and booleans arrive
                        // as their text, e.g. 12.5 becomes "12.5", and the row holds exactly the
                        // keys the server sent for that element.
                        Iterator iter = jo.keys();
                        while(iter.hasNext()) {
                            String k = (String)iter.next();
                            rowData.put(k, jo.optString(k));
                        }
                        totalRes.add(rowData);
                    }
                }
            }
        }
        return totalRes;
    }

    /*
    获取私募列表
     */
    public static void getSiMuBillboardTopList(String action, String orderBy, String moneyType, String pageNo, String topID, String keyword, String tag, AsyncHttpResponseHandler handler) {
        //参数检查
        if(action == null) {
            // Same defaults as the trader list; the only extra filter here is tag, handled below.
            action = "fetch_list";
        }
        if(orderBy == null) {
            orderBy = "";
        }
        if(moneyType == null) {
            moneyType = "-1";
        }
        if(pageNo == null) {
            pageNo = "1";
        }
        if(topID == null) {
            topID = "0";
        }
        if(keyword == null) {
            keyword = "";
        }
        if(tag == null) {
            tag = "";
        }
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("ob", orderBy);
        params.put("money", moneyType);
        params.put("page", pageNo);
        params.put("top_id", topID);
        params.put("kw", keyword);
        // tag is the one parameter the trader and CX list requests do not send; a null tag goes
        // out as an empty string.
        params.put("tag", tag);
        params.put("callback","billboard");
        // Same query layout as the trader list but sent to the SiMu host, so the body is parsed
        // with parseGetSiMuBillboardTopList.
        HttpUtil.get("http://simu.billboard.example/module/trader/ajax.shtml", params, handler);
    }

    /**
     * SiMu list replies share the trader format, so parsing is delegated unchanged, with the same
     * null and empty-list rules.
     */
    public static List<HashMap<String, String>> parseGetSiMuBillboardTopList(String totalResponse) {
        return parseGetTradeBillboardTopList(totalResponse);
    }

    /*
    获取CX列表
     */
    public static void getCXBillboardTopList(String action, String orderBy, String moneyType, String pageNo, String topID, String keyword, AsyncHttpResponseHandler handler) {
        //参数检查
        if(action == null) {
            // Same defaults as the trader list; the CX request carries exactly the same keys.
            action = "fetch_list";
        }
        if(orderBy == null) {
            orderBy = "";
        }
        if(moneyType == null) {
            moneyType = "-1";
        }
        if(pageNo == null) {
            pageNo = "1";
        }
        if(topID == null) {
            topID = "0";
        }
        if(keyword == null) {
            keyword = "";
        }
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("ob", orderBy);
        params.put("money", moneyType);
        params.put("page", pageNo);
        params.put("top_id", topID);
        params.put("kw", keyword);
        params.put("callback","billboard");
        // Sent to the CX host; its body is parsed with parseGetCXBillboardTopList.
        HttpUtil.get("http://cx.billboard.example/module/trader/ajax.shtml", params, handler);
    }

    /**
     * CX list replies share the trader format, so parsing is delegated unchanged.
     */
    public static List<HashMap<String, String>> parseGetCXBillboardTopList(String totalResponse) {
        return parseGetTradeBillboardTopList(totalResponse);
    }

    /*
    获取基金列表
     */
    public static void getJiJinBillboardTopList(String orderBy, String pageNo, String number, String market, String strategy, String keyword, String sorting, String hashcode, AsyncHttpResponseHandler handler) {
        // The fund list request puts the whole query in the URL instead of RequestParams, and the
        // strategy argument is sent under the type key.
        String requestHTTP;
        // Null filters become empty strings and a null page becomes "1". The keyword is URL-encoded;
        // number and hashcode are inserted as given.
        requestHTTP = String.format("http://www.billboard.example/index.shtml?app=fund&file=NetValue&action=category&callback=mobile&page=%s&number=%s&market=%s&type=%s&kw=%s&orderby=%s&sort=%s&hash=%s",
                (pageNo == null? "1" : pageNo),
                number,
                (market == null? "" : market),
                (strategy == null? "" : strategy),
                (keyword == null? "" : Uri.encode(keyword)),
                (orderBy == null? "" : orderBy),
                (sorting == null? "" : sorting),
                hashcode
                );
        // Wraps the caller's string handler: JsonHttpResponseHandler parses the body as a JSON
        // object, which is turned back into text and passed to onSuccess(String), the form
        // parseGetJiJinBillboardList expects.
        HttpUtil.get(requestHTTP, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // The caller's handler may be null, in which case the reply is simply dropped.
                if(handler != null) {
                    handler.onSuccess(response.toString());
                }
            }
            @Override
            public void onFailure(Throwable e, String content) {
                if(handler != null) {
                    // Failure details are not forwarded; the caller's handler sees onFailure with
                    // both arguments null.
                    handler.onFailure(null, null);
                }
            }
        });
    }

    /**
     * Parses the fund list reply, which is plain JSON with the rows nested at data.data, and
     * normalises the numeric columns of each row. Invalid JSON returns null, a missing data object
     * or inner array also returns null, and an empty inner array gives an empty list.
     */
    public static List<HashMap<String, String>> parseGetJiJinBillboardList(String totalResponse) {
        JSONObject object = null;
        try {
            object = new JSONObject(totalResponse);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        List<HashMap<String, String>> list = null;
        JSONObject dataObj = object.optJSONObject("data");
        if(dataObj != null) {
            JSONArray dataArray = dataObj.optJSONArray("data");
            if(dataArray != null) {
                list = new ArrayList<HashMap<String, String>>();
                for(int i=0; i<dataArray.length(); i++) {
                    JSONObject jo = dataArray.optJSONObject(i);
                    if(jo != null) {
                        HashMap<String, String> rowData = new HashMap<String, String>();
                        Iterator iter = jo.keys();
                        while(iter.hasNext()) {
                            String k = (String)iter.next();
                            rowData.put(k, jo.optString(k));
                        }
                        String credit = rowData.get("credit");
                        if(credit != null) {
                            // Numeric text is reformatted to two decimals, for example "3.1"
                            // becomes "3.10" and "-7" becomes "-7.00". Other text, such as "",
                            // "--", "1,200" or "5%", becomes "0".
                            if(credit.matches("-?[0-9]+\\.?[0-9]*")) {
                                // The pattern needs at least one leading digit, so ".5" counts as
                                // non-numeric; matching text passes through Float.parseFloat, so
                                // it is rounded to float precision before being formatted.
                                rowData.put("credit", String.format("%.2f", Float.parseFloat(credit)));
                            }
                            else {
                                rowData.put("credit", "0");
                            }
                        }
                        // y_credit follows the same two-decimals-or-"0" rule as credit; a key the
                        // server did not send stays absent rather than being added as "0".
                        String yCredit = rowData.get("y_credit");
                        if(yCredit != null) {
                            if(yCredit.matches("-?[0-9]+\\.?[0-9]*")) {
                                rowData.put("y_credit", String.format("%.2f", Float.parseFloat(yCredit)));
                            }
                            else {
                                rowData.put("y_credit", "0");
                            }
                        }
                        // m_credit uses the same rule as credit.
                        String mCredit = rowData.get("m_credit");
                        if(mCredit != null) {
                            if(mCredit.matches("-?[0-9]+\\.?[0-9]*")) {
                                rowData.put("m_credit", String.format("%.2f", Float.parseFloat(mCredit)));
                            }
                            else {
                                rowData.put("m_credit", "0");
                            }
                        }
                        // e_credit uses the same rule as credit.
                        String eCredit = rowData.get("e_credit");
                        if(eCredit != null) {
                            if(eCredit.matches("-?[0-9]+\\.?[0-9]*")) {
                                rowData.put("e_credit", String.format("%.2f", Float.parseFloat(eCredit)));
                            }
                            else {
                                rowData.put("e_credit", "0");
                            }
                        }
                        // half_year may carry a trailing percent sign: "12.5%" is trimmed to
                        // "12.5" before the test and stored as "12.50". Text that still fails the
                        // pattern, such as "--", is kept exactly as received, sign included,
                        // instead of becoming "0".
                        String halfYear = rowData.get("half_year");
                        if(halfYear != null) {
                            // The length check keeps charAt from running on an empty string, which
                            // then simply fails the pattern and is left as "".
                            if(halfYear.length() > 0 && halfYear.charAt(halfYear.length()-1) == '%') {
                                halfYear = halfYear.substring(0, halfYear.length()-1);
                            }
                            if(halfYear.matches("-?[0-9]+\\.?[0-9]*")) {
                                rowData.put("half_year", String.format("%.2f", Float.parseFloat(halfYear)));
                            }
                            else {
                                rowData.put("half_year", rowData.get("half_year"));
                            }
                        }
                        // year uses the same percent-stripping and formatting rule as half_year,
                        // e.g. "-3%" becomes "-3.00".
                        String year = rowData.get("year");
                        if(year != null) {
                            if(year.length() > 0 && year.charAt(year.length()-1) == '%') {
                                year = year.substring(0, year.length()-1);
                            }
                            if(year.matches("-?[0-9]+\\.?[0-9]*")) {
                                rowData.put("year", String.format("%.2f", Float.parseFloat(year)));
                            }
                            else {
                                rowData.put("year", rowData.get("year"));
                            }
                        }
                        // A row is added even when none of the normalised keys are present; it
                        // then holds only the raw text values.
                        list.add(rowData);
                    }
                }
            }
        }
        return list;
    }

    /*
    获取私募期货列表
     */
    public static void getSiMuBillboardFutureList(String action, String futureCode, AsyncHttpResponseHandler handler) {
        //参数检查
        if(action == null) {
            // futures_profit is the default action; the future code is passed on exactly as given,
            // null included.
            action = "futures_profit";
        }
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("f", futureCode);
        params.put("callback","billboard");
        // The reply goes to the caller's handler unparsed, with the same JSONP wrapper as the list
        // requests.
        HttpUtil.get("http://simu.billboard.example/module/trader/ajax.shtml", params, handler);
    }

    /*
    获取交易员期货列表
     */
    public static void getTradeBillboardFutureList(String action, String futureCode, AsyncHttpResponseHandler handler) {
        //参数检查
        if(action == null) {
            // Same request as the SiMu futures call, with the same default action.
            action = "futures_profit";
        }
        RequestParams params = new RequestParams();
        params.put("action", action);
        params.put("f", futureCode);
        params.put("callback","billboard");
        // Only the host differs from getSiMuBillboardFutureList.
        HttpUtil.get("http://trader.billboard.example/module/trader/ajax.shtml", params, handler);
    }

    /*
    获取登榜枚举列表
     */
    public interface BillboardTopTypeDataCallback {
        /**
         * Receives the parsed top-type entries, or null when the request fails or the reply body
         * is null.
         */
        public void onReturn(List<BillboardTopTypeData> data);
    }
    /**
     * Fetches the SiMu top-type list through a fixed query and hands the entries produced by
     * parseGetBillboardTopTypeData to the callback; the callback may be null and is then skipped.
     */
    public static void getSiMuBillboardTopTypeList(final BillboardTopTypeDataCallback callback) {
        HttpUtil.get("http://simu.billboard.example/module/trader/ajax.shtml?action=top&callback=callback", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if(content != null) {
                    // The body is JSONP and goes through the shared unwrapping parser before
                    // reaching the callback.
                    List<BillboardTopTypeData> res = parseGetBillboardTopTypeData(content);
                    if(res != null) {
                        if(callback != null) {
                            callback.onReturn(res);
                        }
                    }
                }
                else {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(callback != null) {
                    callback.onReturn(null);
                }
            }
        });
    }
    /**
     * Same flow as getSiMuBillboardTopTypeList, sent to the trader host.
     */
    public static void getTraderBillboardTopTypeList(final BillboardTopTypeDataCallback callback) {
        HttpUtil.get("http://trader.billboard.example/module/trader/ajax.shtml?action=top&callback=callback", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if(content != null) {
                    List<BillboardTopTypeData> res = parseGetBillboardTopTypeData(content);
                    if(res != null) {
                        if(callback != null) {
                            callback.onReturn(res);
                        }
                    }
                }
                else {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(callback != null) {
                    callback.onReturn(null);
                }
            }
        });
    }
    /**
     * Same flow as getSiMuBillboardTopTypeList, sent to the CX host.
     */
    public static void getCXBillboardTopTypeList(final BillboardTopTypeDataCallback callback) {
        HttpUtil.get("http://cx.billboard.example/module/trader/ajax.shtml?action=top&callback=callback", null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if(content != null) {
                    List<BillboardTopTypeData> res = parseGetBillboardTopTypeData(content);
                    if(res != null) {
                        if(callback != null) {
                            callback.onReturn(res);
                        }
                    }
                }
                else {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if(callback != null) {
                    callback.onReturn(null);
                }
            }
        });
    }
    /**
     * Unwraps JSONP the same way as parseGetTradeBillboardTopList and maps each object in the
     * history array to a BillboardTopTypeData. Null input, text that is not a JSON object or a
     * missing history array give null; an empty array gives an empty list and non-object entries
     * are skipped.
     */
    private static List<BillboardTopTypeData> parseGetBillboardTopTypeData(String totalResponse) {
        List<BillboardTopTypeData> totalRes = null;
        if(totalResponse != null) {
            int firstBraceIndex = totalResponse.indexOf('(');
            if(firstBraceIndex >= 0) {
                totalResponse = totalResponse.substring(firstBraceIndex + 1);
                totalResponse = totalResponse.substring(0, totalResponse.length()-1);
            }
            JSONObject object = null;
            try {
                object = new JSONObject(totalResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(object == null) {
                return totalRes;
            }
            JSONArray dataArray = object.optJSONArray("history");
            if(dataArray != null) {
                totalRes = new ArrayList<BillboardTopTypeData>();
                for(int i=0; i<dataArray.length(); i++) {
                    JSONObject jo = dataArray.optJSONObject(i);
                    if(jo != null) {
                        BillboardTopTypeData typeData = new BillboardTopTypeData();
                        // optString gives an empty string for a missing id or title, so each entry
                        // is still created and the setters always receive text.
                        typeData.setTopTypeID(jo.optString("id"));
                        typeData.setTopTypeTitle(jo.optString("title"));
                        totalRes.add(typeData);
                    }
                }
            }
        }
        return totalRes;
    }

    /*
    获取基金排行榜的排名策略和市场排名策略列表
     */
    public interface JiJinBillboardMarketAndStrategyDataCallback {
        /**
         * Receives the market and strategy lists together; both arguments are null when the
         * request fails, the response code is not the success code or the data object is missing.
         */
        public void onReturn(List<SimuFundBillboardMarketTypeData> marketList, List<SimuFundBillboardStrategyTypeData> strategyList);
    }
    /**
     * Requests one fixed first page of the fund list only to read its category tables from the
     * reply; hash is formatted into the URL without encoding.
     */
    public static void getJiJinBillboardMarketAndStrategyTypeList(String hash, final JiJinBillboardMarketAndStrategyDataCallback callback) {
        String requestString;
        requestString = String.format("http://www.billboard.example/index.shtml?app=fund&file=NetValue&action=category&callback=mobile&number=10&page=1&market=all&type=all&orderby=id&sort=asc&hash=%s", hash);
        HttpUtil.get(requestString, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null) {
                    // A missing response field becomes "", which Integer.parseInt rejects, so the
                    // catch below reports null exactly as for a code that differs from
                    // Consts.HTTP_RESPONSE_SUCCESS.
                    String res = response.optString("response", "");
                    try{
                        int resCode = Integer.parseInt(res);
                        if(resCode != Consts.HTTP_RESPONSE_SUCCESS) {
                            if(callback != null) {
                                callback.onReturn(null, null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        if(callback != null) {
                            callback.onReturn(null, null);
                            return;
                        }
                    }
                    // Each key of data.market is a market ID and its value the display name, e.g.
                    // {"1":"A"} gives one entry with ID "1" and name "A"; entries follow the
                    // iteration order of the JSON object's keys.
                    ArrayList<SimuFundBillboardMarketTypeData> marketList = new ArrayList<SimuFundBillboardMarketTypeData>();
                    JSONObject firstData = response.optJSONObject("data");
                    if(firstData != null) {
                        JSONObject marketData = firstData.optJSONObject("market");
                        if(marketData != null) {
                            Iterator iter = marketData.keys();
                            while(iter.hasNext()) {
                                String marketID = (String)iter.next();
                                String marketName = marketData.optString(marketID);
                                SimuFundBillboardMarketTypeData mt = new SimuFundBillboardMarketTypeData();
                                mt.setMarketTypeID(marketID);
                                mt.setMarketTypeName(marketName);
                                marketList.add(mt);
                            }
                        }
                        ArrayList<SimuFundBillboardStrategyTypeData> strategyList = new ArrayList<SimuFundBillboardStrategyTypeData>();
                        // data.type maps a strategy code to an object holding id and title, so
                        // each entry keeps the outer key as its code and the inner id as its ID,
                        // e.g. {"k":{"id":"5","title":"T"}} gives code "k", ID "5", name "T".
                        JSONObject strategyData = firstData.optJSONObject("type");
                        if(strategyData != null) {
                            Iterator iter = strategyData.keys();
                            while (iter.hasNext()) {
                                String strategyCode = (String)iter.next();
                                JSONObject innerStrategyObj = strategyData.optJSONObject(strategyCode);
                                String strategyID = innerStrategyObj.optString("id");
                                String strategyName = innerStrategyObj.optString("title");
                                SimuFundBillboardStrategyTypeData st = new SimuFundBillboardStrategyTypeData();
                                st.setStrategyID(strategyID);
                                st.setStrategyCode(strategyCode);
                                st.setStrategyName(strategyName);
                                strategyList.add(st);
                            }
                        }
                        // When data exists but market or type is absent, the matching list comes
                        // back empty rather than null.
                        if(callback != null) {
                            callback.onReturn(marketList, strategyList);
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null, null);
                        }
                    }
                }
            }
            @Override
            protected void handleFailureMessage(Throwable e, String responseBody) {
                if(callback != null) {
                    callback.onReturn(null, null);
                }
                super.handleFailureMessage(e, responseBody);
            }
            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                if(callback != null) {
                    callback.onReturn(null, null);
                }
                super.onFailure(e, errorResponse);
            }
        });
    }

    /*
    获取登榜枚举列表
     */
    public interface SimuBillboardTypeDataCallback {
        /**
         * Same shape as BillboardTopTypeDataCallback: one method receiving a list of
         * BillboardTopTypeData.
         */
        public void onReturn(List<BillboardTopTypeData> data);
    }

    /*
    获取回应
     */
    public interface BillboardGeneralDataCallback {
        /**
         * Receives the parsed account data, or null when roleID is empty, the request fails or the
         * body cannot be parsed.
         */
        public void onReturn(JSONCommunicationGeneralData data);
    }

    /**
     * Unwraps JSONP like the list parsers and reads a JSON array of name, value and ext triples
     * into a JSONCommunicationGeneralData. Null input or text that is not a JSON array gives null.
     */
    private static JSONCommunicationGeneralData parseGetBillboardGeneralData(String totalResponse) {
        JSONCommunicationGeneralData totalRes = null;
        if(totalResponse != null) {
            int firstBraceIndex = totalResponse.indexOf('(');
            if(firstBraceIndex >= 0) {
                totalResponse = totalResponse.substring(firstBraceIndex + 1);
                totalResponse = totalResponse.substring(0, totalResponse.length()-1);
            }
            JSONArray totalArray = null;
            try {
                // Unlike the list parsers, the unwrapped text must be a JSON array, e.g.
                // [{"name":"rank","value":"3","ext":""}], producing one GeneralData with those
                // three strings.
                totalArray = new JSONArray(totalResponse);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(totalArray == null) {
                return totalRes;
            }
            totalRes = new JSONCommunicationGeneralData();
            for(int i=0; i<totalArray.length(); ++i) {
                JSONCommunicationGeneralData.GeneralData gd = new JSONCommunicationGeneralData.GeneralData();
                try {
                    // getJSONObject throws for an element that is not an object; that element is
                    // logged and skipped while the others are still collected.
                    JSONObject obj = totalArray.getJSONObject(i);
                    gd.ext = obj.optString("ext");
                    gd.name = obj.optString("name");
                    gd.value = obj.optString("value");
                    totalRes.getGeneralData().add(gd);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Success is marked whenever the array parsed, even when it was empty or every element
            // was skipped.
            totalRes.setResultSucceeded(true);
            return totalRes;
        }
        else {
            return totalRes;
        }
    }

    /*
    获取chart数据
     */
    public interface BillboardGraphDataCallback {
        /**
         * Receives parsed chart data, or null when roleID is empty, the request fails, the body is
         * null or parsing fails.
         */
        public void onReturn(JSONCommunicationChartData data);
    }

    /**
     * Picks the XML parser from the chart type the request was made with: the curve type goes to
     * the line parser, all five pie types to the pie parser and the bar type to the bar parser.
     */
    private static JSONCommunicationChartData parseGetBillboardGraphData(JSONCommunicationChartData.ChartType chartType, String totalResponse) {
        JSONCommunicationChartData data = null;
        if(chartType == JSONCommunicationChartData.ChartType.CHART_CURVE) {
            data = parseBillboardLineData(totalResponse);
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE || chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LONG || chartType == JSONCommunicationChartData.ChartType.CHART_PIE_SHORT || chartType == JSONCommunicationChartData.ChartType.CHART_PIE_WIN || chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LOST) {
            data = parseBillboardPieData(totalResponse);
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_BAR) {
            data = parseBillboardBarData(totalResponse);
        }
        else {
            // assert only takes effect when assertions are enabled; otherwise an unknown or null
            // chart type falls through and null is returned, which the graph callbacks report as
            // null.
            assert(false);
        }
        return data;
    }
    
    /**
     * Parses bar XML: each graph element is one x-axis group, and each xid listed under series
     * becomes one part holding that xid's value from every graph. Parse or XPath errors return
     * null, as does a document without graphs.
     */
    private static JSONCommunicationChartData parseBillboardBarData(String totalResponse) {
        JSONCommunicationChartData jccd = new JSONCommunicationChartData();
        try {
            jccd.setChartType(JSONCommunicationChartData.ChartType.CHART_BAR);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // Keep external entities out of server-supplied XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            // getBytes uses the platform default charset, so the parser reads the bytes in that
            // encoding.
            Document doc = db.parse(new ByteArrayInputStream(totalResponse.getBytes()));
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();

            // Only the first label text is used, as the chart name; a chart without labels gets no
            // name from this step.
            NodeList labelList = (NodeList) xpath.evaluate("//labels/label/text", doc, XPathConstants.NODESET);
            if(labelList != null && labelList.getLength() > 0) {
                Element labelFirst = (Element)labelList.item(0);
                jccd.setName(labelFirst.getTextContent());
            }
            NodeList nodeXList = (NodeList) xpath.evaluate("//graphs/graph", doc, XPathConstants.NODESET);
            // Each graph's title becomes one x-axis label, in document order; with no graph
            // elements the whole result is null.
            if(nodeXList.getLength() > 0) {
                for(int i=0; i<nodeXList.getLength(); ++i) {
                    Element e = (Element)nodeXList.item(i);
                    jccd.getxAxisData().add(e.getAttribute("title"));
                }
                // Series values supply the xids; each xid turns into one part whose partData has
                // one entry per graph, in the same order as the x-axis labels.
                NodeList nodeList = (NodeList) xpath.evaluate("//series/value", doc, XPathConstants.NODESET);
                if(nodeList != null) {
                    List<String> xidArray = new ArrayList<String>();
                    for (int i = 0; i < nodeList.getLength(); ++i) {
                        Element nd = (Element) nodeList.item(i);
                        xidArray.add(nd.getAttribute("xid"));
                    }
                    if (xidArray.size() > 0) {
                        for (String xid : xidArray) {
                            // Example: graphs A and B and series xids 1 and 2 give part "1"
                            // holding A's and B's values with xid 1, then part "2" holding their
                            // values with xid 2.
                            JSONCommunicationChartData.ChartOnePartData copd = new JSONCommunicationChartData.ChartOnePartData();
                            copd.partName = xid;
                            NodeList nodeListGraphs = (NodeList) xpath.evaluate("//graphs/graph", doc, XPathConstants.NODESET);
                            for (int i = 0; i < nodeListGraphs.getLength(); ++i) {
                                Element nd = (Element) nodeListGraphs.item(i);
                                NodeList valueList = nd.getElementsByTagName("value");
                                String tempValue = null;
                                for (int j = 0; j < valueList.getLength(); ++j) {
                                    Element valueElem = (Element) valueList.item(j);
                                    // If a graph has several values with this xid the last one
                                    // wins; a graph with none leaves null at its position, so
                                    // partData stays aligned with the x-axis labels.
                                    if (valueElem.getAttribute("xid").equals(xid)) {
                                        tempValue = valueElem.getTextContent();
                                    }
                                }
                                // partsColorOption stays parallel to partData, with null for a
                                // graph that has no color attribute.
                                if(nd.hasAttribute("color")) {
                                    copd.partsColorOption.add(nd.getAttribute("color"));
                                }
                                else {
                                    copd.partsColorOption.add(null);
                                }
                                copd.partData.add(tempValue);
                            }
                            jccd.getPartsData().add(copd);
                        }
                        // Success is only marked when the series gave at least one xid; otherwise
                        // the object returns with labels but no parts and without this flag set.
                        jccd.setResultSucceeded(true);
                    }
                }
            }
            else {
                jccd = null;
            }
        } catch (XPathExpressionException e) {
            // Any XPath, parser, SAX or IO error discards the partial result and returns null.
            e.printStackTrace();
            jccd = null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            jccd = null;
        } catch (SAXException e) {
            e.printStackTrace();
            jccd = null;
        } catch (IOException e) {
            e.printStackTrace();
            jccd = null;
        }
        return jccd;
    }

    /**
     * Builds pie blocks from every slice element in document order. Colors come from the Consts
     * tables by position, not from the XML, and each block keeps the slice text as its value.
     * Parse errors return null.
     */
    private static JSONCommunicationChartData parseBillboardPieData(String totalResponse) {
        JSONCommunicationChartData jccd = new JSONCommunicationChartData();
        try {
            // Stored as CHART_PIE even when the request asked for the long, short, win or lost
            // pie.
            jccd.setChartType(JSONCommunicationChartData.ChartType.CHART_PIE);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // Keep external entities out of server-supplied XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(totalResponse.getBytes()));
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            
            NodeList labelList = (NodeList) xpath.evaluate("//labels/label/text", doc, XPathConstants.NODESET);
            if(labelList != null && labelList.getLength() > 0) {
                Element labelFirst = (Element)labelList.item(0);
                jccd.setName(labelFirst.getTextContent());
            }
            NodeList nodePieBlocks = (NodeList) xpath.evaluate("//slice", doc, XPathConstants.NODESET);
            if(nodePieBlocks != null) {
                // Colors are assigned by position: slices up to the length of HTTP_CHART_COLORS_24
                // take those colors in order, and later slices cycle through
                // HTTP_CHART_COLORS_BEYOND_24. With zero slices the while loop never runs.
                int[] pieColorArray = new int[nodePieBlocks.getLength()];
                int remainColors = nodePieBlocks.getLength();
                int i;
                while(remainColors > 0) {
                    int pivot = nodePieBlocks.getLength() - remainColors;
                    // Example with a first table of 3 colors and a second of 2: seven slices get
                    // first[0], first[1], first[2], second[0], second[1], second[0], second[1].
                    // Later passes skip this loop because i already exceeds the first table's
                    // length.
                    for(i=(nodePieBlocks.getLength() - remainColors); i<pieColorArray.length && i<Consts.HTTP_CHART_COLORS_24.length; ++i) {
                        pieColorArray[i] = Consts.HTTP_CHART_COLORS_24[i-pivot];
                        --remainColors;
                    }
                    if(remainColors > 0) {
                        pivot = nodePieBlocks.getLength() - remainColors;
                        // The second table is indexed from pivot, so each pass restarts it at its
                        // first color.
                        for(i=(nodePieBlocks.getLength() - remainColors); i < pieColorArray.length && i-pivot<Consts.HTTP_CHART_COLORS_BEYOND_24.length; ++i) {
                            pieColorArray[i] = Consts.HTTP_CHART_COLORS_BEYOND_24[i-pivot];
                            --remainColors;
                        }
                    }
                }
                // Block i takes slice i's title attribute, its computed color and its raw text as
                // the value; the text is not checked to be numeric.
                for(i=0; i<nodePieBlocks.getLength(); ++i) {
                    Element nd = (Element)nodePieBlocks.item(i);
                    JSONCommunicationChartData.ChartOneBlockData cobd = new JSONCommunicationChartData.ChartOneBlockData();
                    cobd.partName = nd.getAttribute("title");
                    cobd.partColor = pieColorArray[i];
                    cobd.partValue = nd.getTextContent();
                    jccd.getPieBlocksData().add(cobd);
                }
                // Success is marked even with zero slices, giving an empty pie.
                jccd.setResultSucceeded(true);
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            jccd = null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            jccd = null;
        } catch (SAXException e) {
            e.printStackTrace();
            jccd = null;
        } catch (IOException e) {
            e.printStackTrace();
            jccd = null;
        }
        return jccd;
    }

    /**
     * Parses line XML: series values give the x-axis labels and their xids, and each graph becomes
     * one part whose values are matched to those xids. Parse errors return null.
     */
    private static JSONCommunicationChartData parseBillboardLineData(String totalResponse) {
        JSONCommunicationChartData jccd = new JSONCommunicationChartData();
        try {
            jccd.setChartType(JSONCommunicationChartData.ChartType.CHART_CURVE);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setValidating(false);
            // Keep external entities out of server-supplied XML
            try {
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(totalResponse.getBytes()));
            XPathFactory factory = XPathFactory.newInstance();
            XPath xpath = factory.newXPath();
            
            NodeList labelList = (NodeList) xpath.evaluate("//labels/label/text", doc, XPathConstants.NODESET);
            if(labelList != null && labelList.getLength() > 0) {
                Element labelFirst = (Element)labelList.item(0);
                jccd.setName(labelFirst.getTextContent());
            }
            // Each series value contributes its xid to xidArray and its text to the x-axis data,
            // so both lists share indexes.
            NodeList nodeList = (NodeList) xpath.evaluate("//series/value", doc, XPathConstants.NODESET);
            if (nodeList != null) {
                List<String> xidArray = new ArrayList<String>();
                int i;
                for (i = 0; i < nodeList.getLength(); ++i) {
                    Element nd = (Element) nodeList.item(i);
                    xidArray.add(nd.getAttribute("xid"));
                    jccd.getxAxisData().add(nd.getTextContent());
                }
                // With no series values the object is returned without the success flag and with
                // no parts.
                if (jccd.getxAxisData().size() > 0) {
                    // Set x axis type
                    JSONCommunicationChartData.XAxisValueType type = JSONCommunicationChartData.XAxisValueType.XAxisValueType_Unknown;
                    // Only the first label decides the axis type: text Double.parseDouble accepts,
                    // such as "12" or "1e3", makes it a number axis; text it rejects, such as
                    // "abc", makes it a date axis.
                    String testString = jccd.getxAxisData().get(0);
                    try {
                        Double.valueOf(Double.parseDouble(testString));
                        type = JSONCommunicationChartData.XAxisValueType.XAxisValueType_Number;
                    } catch (NumberFormatException e) {
                        type = JSONCommunicationChartData.XAxisValueType.XAxisValueType_Date;
                    }
                    jccd.setxAxisType(type);

                    // Each graph is one line; its title names the part and its color attribute is
                    // converted by DisplayUtil.stringToColor.
                    NodeList nodeListGraphs = (NodeList) xpath.evaluate("//graphs/graph", doc, XPathConstants.NODESET);
                    if (nodeListGraphs != null) {
                        for (i = 0; i < nodeListGraphs.getLength(); ++i) {
                            Element nd = (Element) nodeListGraphs.item(i);
                            JSONCommunicationChartData.ChartOnePartData copd = new JSONCommunicationChartData.ChartOnePartData();
                            copd.partName = nd.getAttribute("title");
                            copd.partColor = DisplayUtil.stringToColor(nd.getAttribute("color"));
                            NodeList valueListPerGraph = nd.getElementsByTagName("value");
                            if (valueListPerGraph != null && valueListPerGraph.getLength() > 0) {
                                // Values are matched with a cursor that only moves forward, so a
                                // graph's values must follow the series xid order. Positions the
                                // graph lacks get null and the cursor stays put.
                                int currentTrailIndex = 0;
                                for (int j = 0; j < xidArray.size(); ++j) {
                                    String xid = xidArray.get(j);
                                    Element graphVal = (Element) valueListPerGraph.item(currentTrailIndex);
                                    // Example with series xids 1,2,3: a graph holding xids 1 and 3
                                    // gives [v1, null, v3], while one listing 3 then 1 gives
                                    // [null, null, v3]. The length test comes first, so once the
                                    // cursor passes the last value the remaining positions get
                                    // null.
                                    if (currentTrailIndex < valueListPerGraph.getLength() && graphVal.getAttribute("xid").equals(xid)) {
                                        copd.partData.add(graphVal.getTextContent());
                                        currentTrailIndex++;
                                    } else {
                                        copd.partData.add(null);
                                    }
                                }
                            }
                            // A graph without value elements is still added, with an empty
                            // partData rather than one padded with nulls.
                            jccd.getPartsData().add(copd);
                        }
                    }
                    // Success is marked once the x axis has labels, even if no graph elements were
                    // found.
                    jccd.setResultSucceeded(true);
                }
            }
        } catch (XPathExpressionException e) {
            e.printStackTrace();
            jccd = null;
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            jccd = null;
        } catch (SAXException e) {
            e.printStackTrace();
            jccd = null;
        } catch (IOException e) {
            e.printStackTrace();
            jccd = null;
        }
        // Null here means a parse or XPath error; a successful parse always returns an object.
        return jccd;
    }
    
    /*
    获取交易员chart数据
     */
    public static void getTraderBillboardGraphData(final JSONCommunicationChartData.ChartType chartType, String action, String dataType, String roleID, String topID, final BillboardGraphDataCallback callback) {
        // show is the default action and a null data type is sent as an empty string.
        if(action == null) {
            action = "show";
        }
        if(dataType == null) {
            dataType = "";
        }
        // Maps the chart type to the server's type parameter; a type outside these seven leaves
        // chartTypeString null, which String.format writes as the text null.
        String chartTypeString = null;
        if(chartType == JSONCommunicationChartData.ChartType.CHART_BAR) {
            chartTypeString = "column";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_CURVE) {
            chartTypeString = "line";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE) {
            chartTypeString = "pie";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LONG) {
            chartTypeString = "long";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_SHORT) {
            chartTypeString = "short";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_WIN) {
            chartTypeString = "win";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LOST) {
            chartTypeString = "lost";
        }
        // A null or empty role is rejected before any request, and the callback gets null at once,
        // on the calling thread.
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            // Values are formatted into the URL without encoding; a null topID becomes "0".
            String urlString = String.format("http://trader.billboard.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s", action, dataType, chartTypeString, roleID, (topID==null ? "0" : topID));
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        // chartType is the final parameter captured by this handler, so the type
                        // that built the query also picks the parser.
                        JSONCommunicationChartData res = parseGetBillboardGraphData(chartType, content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取私募chart数据
     */
    public static void getSiMuBillboardGraphData(final JSONCommunicationChartData.ChartType chartType, String action, String dataType, String roleID, String topID, final BillboardGraphDataCallback callback) {
        // Same flow as getTraderBillboardGraphData, with the same defaults, type mapping and
        // empty-role check, sent to the SiMu host.
        if(action == null) {
            action = "show";
        }
        if(dataType == null) {
            dataType = "";
        }
        String chartTypeString = null;
        if(chartType == JSONCommunicationChartData.ChartType.CHART_BAR) {
            chartTypeString = "column";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_CURVE) {
            chartTypeString = "line";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE) {
            chartTypeString = "pie";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LONG) {
            chartTypeString = "long";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_SHORT) {
            chartTypeString = "short";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_WIN) {
            chartTypeString = "win";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LOST) {
            chartTypeString = "lost";
        }
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            // Only the host differs from the trader chart URL.
            String urlString = String.format("http://simu.billboard.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s", action, dataType, chartTypeString, roleID, (topID==null ? "0" : topID));
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        JSONCommunicationChartData res = parseGetBillboardGraphData(chartType, content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取CX chart数据
     */
    public static void getCXBillboardGraphData(final JSONCommunicationChartData.ChartType chartType, String action, String dataType, String roleID, String topID, final BillboardGraphDataCallback callback) {
        // Same flow as getTraderBillboardGraphData, sent to the CX host.
        if(action == null) {
            action = "show";
        }
        if(dataType == null) {
            dataType = "";
        }
        String chartTypeString = null;
        if(chartType == JSONCommunicationChartData.ChartType.CHART_BAR) {
            chartTypeString = "column";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_CURVE) {
            chartTypeString = "line";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE) {
            chartTypeString = "pie";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LONG) {
            chartTypeString = "long";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_SHORT) {
            chartTypeString = "short";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_WIN) {
            chartTypeString = "win";
        }
        else if(chartType == JSONCommunicationChartData.ChartType.CHART_PIE_LOST) {
            chartTypeString = "lost";
        }
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            // Only the host differs from the trader chart URL.
            String urlString = String.format("http://cx.billboard.example/module/trader/xml.shtml?action=%s&s=%s&type=%s&role=%s&top_id=%s", action, dataType, chartTypeString, roleID, (topID==null ? "0" : topID));
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        JSONCommunicationChartData res = parseGetBillboardGraphData(chartType, content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取交易员帐户总数据，如总排名，日排名等
     */
    public static void getTraderBillboardAccountGeneralData(String action, String roleID, final BillboardGeneralDataCallback callback) {
        // overview is the default action for the account summary request.
        if(action == null) {
            action = "overview";
        }
        // A null or empty role reports null immediately and sends no request.
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            // The callback key asks for a JSONP wrapper, which parseGetBillboardGeneralData strips
            // before reading the array; action and roleID are not encoded.
            String urlString = String.format("http://trader.billboard.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback", action, roleID);
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        // A null parse result, from text that is not a JSON array, is reported to
                        // the callback as null.
                        JSONCommunicationGeneralData res = parseGetBillboardGeneralData(content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取私募帐户总数据，如总排名，日排名等
     */
    public static void getSiMuBillboardAccountGeneralData(String action, String roleID, final BillboardGeneralDataCallback callback) {
        // Same flow as getTraderBillboardAccountGeneralData, sent to the SiMu host.
        if(action == null) {
            action = "overview";
        }
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            String urlString = String.format("http://simu.billboard.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback", action, roleID);
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        JSONCommunicationGeneralData res = parseGetBillboardGeneralData(content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取CX帐户总数据，如总排名，日排名等
     */
    public static void getCXBillboardAccountGeneralData(String action, String roleID, final BillboardGeneralDataCallback callback) {
        // Same flow as getTraderBillboardAccountGeneralData, sent to the CX host.
        if(action == null) {
            action = "overview";
        }
        if(roleID == null || roleID.length() == 0) {
            if(callback != null) {
                callback.onReturn(null);
            }
        }
        else {
            String urlString = String.format("http://cx.billboard.example/module/trader/ajax.shtml?action=%s&role=%s&callback=callback", action, roleID);
            HttpUtil.get(urlString, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    if(content != null) {
                        JSONCommunicationGeneralData res = parseGetBillboardGeneralData(content);
                        if(res != null) {
                            if(callback != null) {
                                callback.onReturn(res);
                            }
                        }
                        else {
                            if(callback != null) {
                                callback.onReturn(null);
                            }
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    if(callback != null) {
                        callback.onReturn(null);
                    }
                }
            });
        }
    }

    /*
    获取基金详情
     */
    public interface JiJinBillboardDetailDataCallback {
        /**
         * Receives the filled model, or null on request failure, a non-success or unreadable
         * response code or a missing data object.
         */
        public void onReturn(JiJinDetailInfoModel model);
    }

    /**
     * Fetches one fund's detail by code and fills a JiJinDetailInfoModel from the base object and
     * the chart arrays of the reply; both arguments go into the URL unencoded.
     */
    public static void getJiJinBillboardDetailData(String hashcode, String jijinCode, final JiJinBillboardDetailDataCallback callback) {
        String requestString;
        requestString = String.format("http://www.billboard.example/index.shtml?app=fund&file=NetValue&action=netDetail&callback=mobile&id=%s&hash=%s", jijinCode, hashcode);
        HttpUtil.get(requestString, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                if(response != null) {
                    JiJinDetailInfoModel model = new JiJinDetailInfoModel();
                    String res = response.optString("response", "");
                    // The raw response code is stored on the model before it is checked, but the
                    // model only reaches the callback when the code matches the success code.
                    model.setResponse(res);
                    try {
                        int resCode = Integer.parseInt(res);
                        if(resCode != Consts.HTTP_RESPONSE_SUCCESS) {
                            if(callback != null) {
                                callback.onReturn(null);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        if(callback != null) {
                            callback.onReturn(null);
                            return;
                        }
                    }
                    JSONObject firstData = response.optJSONObject("data");
                    if(firstData != null) {
                        JSONObject baseData = firstData.optJSONObject("base");
                        // A missing base object leaves those model fields at whatever the model
                        // starts with; a missing key inside base arrives as an empty string
                        // through optString.
                        if(baseData != null) {
                            model.setScale(baseData.optString("scale"));
                            model.setHalfYear(baseData.optString("half_year"));
                            model.setOntime(baseData.optString("ontime"));
                            model.setTeamName(baseData.optString("name"));
                            model.setTotalNAV(baseData.optString("total_nav"));
                            model.setFundType(baseData.optString("ptype"));
                            model.setNetDate(baseData.optString("net_date"));
                            model.setManager(baseData.optString("manager"));
                            model.setWorkingYear(baseData.optString("working_years"));
                            model.setResume(baseData.optString("resume"));
                            model.setRun(baseData.optString("run"));
                            model.setMaxLost(baseData.optString("max_lost"));
                        }
                        // The chart arrays h, x and y are parallel, and x sets the length.
                        // optString past the end gives an empty string, so a shorter h or y yields
                        // empty entries rather than an error. A missing chart object or h, x or
                        // y array gives no chart entries.
                        JSONObject graphData = firstData.optJSONObject("data");
                        JSONArray dataH = graphData == null ? null : graphData.optJSONArray("h");
                        JSONArray dataX = graphData == null ? null : graphData.optJSONArray("x");
                        JSONArray dataY = graphData == null ? null : graphData.optJSONArray("y");
                        for(int i=0; dataH != null && dataX != null && dataY != null && i<dataX.length(); ++i) {
                            JiJinDetailInfoModel.JiJinDetailGraphDataItem item = new JiJinDetailInfoModel.JiJinDetailGraphDataItem();
                            item.setDataH(dataH.optString(i));
                            item.setDataX(dataX.optString(i));
                            item.setDataY(dataY.optString(i));
                            model.getGraphDataList().add(item);
                        }
                        // The model is returned whenever data exists, even when base and the chart
                        // arrays are both absent.
                        if(callback != null) {
                            callback.onReturn(model);
                        }
                    }
                    else {
                        if(callback != null) {
                            callback.onReturn(null);
                        }
                    }
                }
            }
            @Override
            protected void handleFailureMessage(Throwable e, String responseBody) {
                if(callback != null) {
                    callback.onReturn(null);
                }
                super.handleFailureMessage(e, responseBody);
            }
            @Override
            public void onFailure(Throwable e, JSONArray errorResponse) {
                if(callback != null) {
                    callback.onReturn(null);
                }
                super.onFailure(e, errorResponse);
            }
        });
    }
}
