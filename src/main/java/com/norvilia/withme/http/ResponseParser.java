/*
 * Static helpers that turn server JSON strings into model objects with Gson. Most parsers walk a
 * fixed key path, usually "data" then a list key, through extractJsonPath, and give the text found
 * there, with a TypeToken, to parseJson. parseUserInfo instead takes the whole "data" field
 * through parseWrappedJson. A missing stage yields null instead of an exception. The isBlank
 * variants also return null at once for blank input. parseCountryCodes then hands the parsed list
 * to CountryCode.handleCountryCode for letter grouping.
 */
package com.norvilia.withme.http;

import android.content.Context;
import android.text.TextUtils;

import com.norvilia.withme.model.CountryCode;
import com.norvilia.withme.model.LetCountryCode;
import com.norvilia.withme.model.QNToken;
import com.norvilia.withme.model.UserInfo;
import com.norvilia.withme.model.WMHouseTemplate;
import com.norvilia.withme.model.WMHouses;
import com.norvilia.withme.model.WMNodeReceiver;
import com.norvilia.withme.model.WMThirdAccount;
import com.norvilia.withme.model.WMUser;
import com.norvilia.withme.model.gson.UEditNode;
import com.norvilia.withme.module.telchat.model.CashRecordDetail;
import com.norvilia.withme.module.telchat.model.ReportType;
import com.norvilia.withme.module.telchat.model.VoiceAngel;
import com.norvilia.withme.module.telchat.model.VoiceAngelLabel;
import com.norvilia.withme.module.telchat.model.VoiceCallRecord;
import com.norvilia.withme.module.telchat.model.VoiceCoupon;
import com.norvilia.withme.module.telchat.model.VoiceRecord;
import com.norvilia.withme.module.telchat.pay.model.Recharge;
import com.norvilia.withme.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * The anonymous TypeToken subclass keeps the generic List<QNToken> type at runtime, so Gson
     * builds QNToken elements instead of untyped maps.
     */
    public static List<QNToken> parseQNTokens(String json) {
        return parseJson(extractJsonPath(json, "data", "tokens"), new TypeToken<List<QNToken>>() {
        });
    }

    /**
     * The whole "data" object is the UserInfo, not a list nested under it.
     */
    public static UserInfo parseUserInfo(String json) {
        return parseWrappedJson(json, new TypeToken<UserInfo>() {
        });
    }

    public static List<UserInfo> parseFriends(String json) {
        return parseJson(extractJsonPath(json, "data", "friends"), new TypeToken<List<UserInfo>>() {
        });
    }

    public static List<UEditNode> parseNodes(String json) {
        return parseJson(extractJsonPath(json, "data", "nodes"), new TypeToken<List<UEditNode>>() {
        });
    }

    public static List<WMThirdAccount> parseThirdAccounts(String json) {
        // Input that StringUtil.isBlank rejects returns null before any JSON work.
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "list"), new TypeToken<List<WMThirdAccount>>() {
        });
    }

    public static List<VoiceAngel> parseVoiceAngels(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceAngels"), new TypeToken<List<VoiceAngel>>() {
        });
    }

    public static List<Recharge> parseRecharges(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "recharges"), new TypeToken<List<Recharge>>() {
        });
    }

    public static List<ReportType> parseReportTypes(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceReportDetails"), new TypeToken<List<ReportType>>() {
        });
    }

    public static List<VoiceAngelLabel> parseVoiceLabels(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceLabels"), new TypeToken<List<VoiceAngelLabel>>() {
        });
    }

    public static List<VoiceRecord> parseVoiceCheckRecords(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceCheckRecords"), new TypeToken<List<VoiceRecord>>() {
        });
    }

    public static List<LetCountryCode> parseCountryCodes(String json, Context context) {
        // If the "nations" path yields null, handleCountryCode returns an empty list, so non-blank
        // input always gives a non-null result.
        return StringUtil.isBlank(json) ? null : CountryCode.handleCountryCode(parseJson(extractJsonPath(json, "data", "nations"), new TypeToken<List<CountryCode>>() {
        }), context);
    }

    public static List<WMHouseTemplate> parseHouseTemplates(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "list"), new TypeToken<List<WMHouseTemplate>>() {
        });
    }

    /**
     * The caller picks the path: parseUser(json, "data", "user") reads data.user, and with no
     * paths the whole string is parsed as a WMUser.
     */
    public static WMUser parseUser(String json, String... paths) {
        return parseJson(extractJsonPath(json, paths), new TypeToken<WMUser>() {
        });
    }

    public static WMHouses parseHouses(String json) {
        return parseJson(extractJsonPath(json, "data", "houses"), new TypeToken<WMHouses>() {
        });
    }

    public static List<WMNodeReceiver> parseNodeReceivers(String json) {
        return parseJson(extractJsonPath(json, "data", "receivers"), new TypeToken<List<WMNodeReceiver>>() {
        });
    }

    /**
     * Returns null for empty or malformed input; a missing "data" key gives "", and an object
     * value comes back as its JSON text.
     */
    public static String extractData(String json) {
        String data = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                data = new JSONObject(json).optString("data");
            }
        } catch (JSONException e) {
        }
        return data;
    }

    // 按路径逐层取出JSON字段，遇到空内容时返回null，解析失败则保留当前内容继续
    public static String extractJsonPath(String json, String... paths) {
        String extract = json;
        // Example: {"data":{"tokens":[...]}} with keys "data", "tokens" gives "{\"tokens\":[...]}"
        // after the first step and "[...]" after the second. A missing key gives "" and not null,
        // so null only appears on the step after an empty one.
        for (String path : paths) {
            try {
                extract = TextUtils.isEmpty(extract) ? null : new JSONObject(extract).optString(path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return extract;
    }

    public static <T> T parseWrappedJson(String json, TypeToken<T> typeToken) {
        String data = extractData(json);
        // An absent or empty "data" returns null, so Gson never receives an empty string here.
        return TextUtils.isEmpty(data) ? null : new Gson().fromJson(data, typeToken.getType());
    }

    public static <T> T parseJson(String data, TypeToken<T> typeToken) {
        // Only null is screened out; an empty string from extractJsonPath still goes to Gson.
        return data == null ? null : new Gson().fromJson(data, typeToken.getType());
    }

    public static List<CashRecordDetail> parseCashRecordDetails(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "details"), new TypeToken<List<CashRecordDetail>>() {
        });
    }

    public static List<VoiceCallRecord> parseVoiceCallRecords(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceCallRecords"), new TypeToken<List<VoiceCallRecord>>() {
        });
    }

    public static List<VoiceCoupon> parseVoiceCoupons(String json) {
        return StringUtil.isBlank(json) ? null : parseJson(extractJsonPath(json, "data", "voiceCoupons"), new TypeToken<List<VoiceCoupon>>() {
        });
    }

}
