/*
 * Sends every backend call as an HTTP POST to the base address plus the call's name, and maps the
 * JSON reply onto the matching result class with Jackson. The public call methods only build a
 * parameter map, either from name-value pairs through params or from an annotated request object
 * through form, and hand it to post. post calls request, which picks form-urlencoded or multipart
 * encoding from the value types and returns the response text. Inside post, failures become a
 * result with code -1 instead of an exception. The single shared instance is created lazily.
 */
package com.norvato.http;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.norvato.annotation.FormProperty;
import com.norvato.annotation.Ignore;
import com.norvato.model.AddressInfo;
import com.norvato.model.LoginInfo;
import com.norvato.model.ModifyPersonInfo;
import com.norvato.model.PublishShareInfo;
import com.norvato.result.AddressResult;
import com.norvato.result.BaseResult;
import com.norvato.result.CartPayResult;
import com.norvato.result.ClassifyResult;
import com.norvato.result.LatestShowResult;
import com.norvato.result.LoginResult;
import com.norvato.result.MsgResult;
import com.norvato.result.PhotoUploadResult;
import com.norvato.result.RobRecordResult;
import com.norvato.result.RobResult;
import com.norvato.result.SharedResult;
import com.norvato.result.ShopCartResult;
import com.norvato.result.ShowOrderResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 访问后台的唯一入口：每个接口一个方法，POST到 基础地址+方法名，返回的JSON转成对应的Result。
 * 基础地址取系统属性 norvato.base.url。请求失败时返回code为-1的Result，从不返回null。
 */
public class HttpRequestUtil {

    /**
     * Used only when the base-address system property is unset. Method names are appended
     * directly, so the address must end with a slash.
     */
    private static final String BASE_URL = "http://127.0.0.1:8089/";
    private static final String ERROR_MSG = "网络异常";
    private static final String BOUNDARY = "----NorvatoFormBoundary7d4a6d158c9";
    private static final String UTF8 = "UTF-8";
    /**
     * In milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    private static HttpRequestUtil instance;

    /**
     * Unknown JSON fields are ignored, so replies carrying extra fields still map onto the result
     * classes.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private HttpRequestUtil() {
    }

    /**
     * Synchronized so that two threads calling it for the first time at once still share one
     * instance.
     */
    public static synchronized HttpRequestUtil getInstance() {
        if (instance == null) {
            instance = new HttpRequestUtil();
        }
        return instance;
    }

    /** 激活设备 */
    public BaseResult activeDevice(String imei, String mac, String ip) {
        return post("activeDevice", params("imei", imei, "mac", mac, "ip", ip), BaseResult.class);
    }

    /** 商品列表：分类、每次份数、排序、分页 */
    public RobResult getAllTravel(String cid, String quotient, String sort, String num, String page) {
        // params drops null arguments. For example, passing null for sort sends no sort field at
        // all.
        return post("getAllTravel", params("cid", cid, "quotient", quotient, "sort", sort, "num", num, "page", page),
                RobResult.class);
    }

    public ClassifyResult getClassifyInfo() {
        return post("getClassifyInfo", params(), ClassifyResult.class);
    }

    /** 最新揭晓 */
    public LatestShowResult getLatestShow(String size, String page) {
        return post("getLatestShow", params("size", size, "page", page), LatestShowResult.class);
    }

    public BaseResult addShopCart(String pid, String total, String token) {
        return post("addShopCart", params("pid", pid, "total", total, "token", token), BaseResult.class);
    }

    public ShopCartResult getCartListInfo(String token) {
        return post("getCartListInfo", params("token", token), ShopCartResult.class);
    }

    /** json: [{"pid":"..","total":".."}] */
    public CartPayResult getCartPayInfo(String token, String json) {
        return post("getCartPayInfo", params("token", token, "json", json), CartPayResult.class);
    }

    /** ids: 购物车记录id，逗号分隔 */
    public BaseResult deleteCart(String token, String ids) {
        return post("deleteCart", params("token", token, "ids", ids), BaseResult.class);
    }

    /** 支付，返回原始JSON文本 */
    public String payOrder(String mode, String money, String token) {
        // Unlike the other calls, this one returns the raw reply text. On an I/O failure it
        // returns a small JSON text with "Err" set to -1 and the network error message.
        try {
            return request("payOrder", params("mode", mode, "money", money, "token", token));
        } catch (IOException e) {
            return "{\"Err\":-1,\"Msg\":\"" + ERROR_MSG + "\"}";
        }
    }

    /** type: ""或"0"全部 "1"进行中 "3"已揭晓；flag: "true"只看中奖的 */
    public RobRecordResult getRobRecordInfo(String token, String uid, String num, String page, String type,
                                            String flag) {
        return post("getRobRecordInfo", params("token", token, "uid", uid, "num", num, "page", page, "type", type,
                "flag", flag), RobRecordResult.class);
    }

    public SharedResult getGoodsShareInfo(String tid, String num, String page) {
        return post("getGoodsShareInfo", params("tid", tid, "num", num, "page", page), SharedResult.class);
    }

    public SharedResult getShareInfo(String token, String uid, String num, String page) {
        return post("getShareInfo", params("token", token, "uid", uid, "num", num, "page", page),
                SharedResult.class);
    }

    public ShowOrderResult shareOrder(PublishShareInfo info) {
        return post("shareOrder", form(info), ShowOrderResult.class);
    }

    /** 上传图片，每个文件一个名为file的part */
    public PhotoUploadResult uploadPhoto(List<File> files) {
        Map<String, Object> params = params();
        // A List value makes request switch to multipart, and writeMultipart then writes one
        // "file" part per element.
        params.put("file", files);
        return post("uploadPhoto", params, PhotoUploadResult.class);
    }

    public LoginResult login(LoginInfo info) {
        return post("login", form(info), LoginResult.class);
    }

    /** 注册验证码 */
    public BaseResult acquireCode(String phone) {
        return post("acquireCode", params("phone", phone), BaseResult.class);
    }

    /** 找回密码验证码 */
    public BaseResult resetCode(String phone) {
        return post("resetCode", params("phone", phone), BaseResult.class);
    }

    /** 更换手机号验证码 */
    public BaseResult replaceCode(String phone) {
        return post("replaceCode", params("phone", phone), BaseResult.class);
    }

    public BaseResult validateCode(String phone, String code) {
        return post("validateCode", params("phone", phone, "code", code), BaseResult.class);
    }

    public BaseResult findPassword(String phone, String password, String code) {
        return post("findPassword", params("phone", phone, "password", password, "code", code), BaseResult.class);
    }

    public BaseResult updatePhone(String phone, String code, String token) {
        return post("updatePhone", params("phone", phone, "code", code, "token", token), BaseResult.class);
    }

    public BaseResult modifyPersonInfo(String token, ModifyPersonInfo info) {
        // The token is put in the map first and the annotated fields of info after it, so a field
        // whose FormProperty value is "token" would replace it.
        return post("modifyPersonInfo", form(info, "token", token), BaseResult.class);
    }

    public AddressResult getAddressInfo(String token) {
        return post("getAddressInfo", params("token", token), AddressResult.class);
    }

    /** 新增(id为空)、修改或删除(delete为"1")收货地址 */
    public BaseResult updateAddressInfo(String token, AddressInfo info) {
        return post("updateAddressInfo", form(info, "token", token), BaseResult.class);
    }

    public MsgResult getMsgs(String token, String flag, String num, String page) {
        return post("getMsgs", params("token", token, "flag", flag, "num", num, "page", page), MsgResult.class);
    }

    /** 标记消息已读 */
    public BaseResult readTopicMessage(String token, String nid) {
        return post("readTopicMessage", params("token", token, "nid", nid), BaseResult.class);
    }

    /**
     * 发请求并把返回的JSON转成type；任何失败都返回code为-1的type实例
     */
    private <T extends BaseResult> T post(String method, Map<String, Object> params, Class<T> type) {
        T result = null;
        try {
            // Any failure leaves result null, from connecting, through a non-200 status, to JSON
            // mapping.
            result = mapper.readValue(request(method, params), type);
        } catch (Exception e) {
            // fall through to the failure result
        }
        if (result == null) {
            try {
                // The result class needs a public no-argument constructor. If it has none, the
                // error surfaces as an IllegalStateException, the only way this method throws.
                result = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            result.setCode(-1);
            result.setMsg(ERROR_MSG);
        }
        return result;
    }

    /**
     * POST参数：全是字符串时用form-urlencoded，有文件时用multipart/form-data
     */
    private String request(String method, Map<String, Object> params) throws IOException {
        // The system property, when set, overrides the built-in base address. The method name is
        // appended as is.
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("norvato.base.url", BASE_URL)
                + method).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        boolean multipart = false;
        // A single non-String value, such as a File or a list of files, is enough to send the
        // whole request as multipart.
        for (Object value : params.values()) {
            multipart |= !(value instanceof String);
        }
        conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
                : "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = conn.getOutputStream()) {
            if (multipart) {
                writeMultipart(out, params);
            } else {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    // Keys and values are percent-encoded as UTF-8 and joined with &. For example,
                    // {"size":"10","page":"1"} becomes size=10&page=1. In this branch every value
                    // is a String, which the cast relies on.
                    sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), UTF8))
                            .append('=').append(URLEncoder.encode((String) entry.getValue(), UTF8));
                }
                out.write(sb.toString().getBytes(UTF8));
            }
        }
        // Any status other than 200 becomes an IOException, which post turns into the -1 result.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            copy(in, body);
        }
        // The whole body is buffered before it is decoded as UTF-8.
        return body.toString(UTF8);
    }

    private void writeMultipart(OutputStream out, Map<String, Object> params) throws IOException {
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            // A Collection value becomes one part per element, all under the same name. Any other
            // value becomes a single part.
            for (Object item : value instanceof Collection ? (Collection<?>) value : Collections.singleton(value)) {
                String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey() + "\"";
                if (item instanceof File) {
                    File file = (File) item;
                    // File parts carry the file's name and a generic binary content type, followed
                    // by the file's raw bytes.
                    out.write((head + "; filename=\"" + file.getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(UTF8));
                    try (InputStream in = new FileInputStream(file)) {
                        copy(in, out);
                    }
                } else {
                    // Non-file values are written as their toString text.
                    out.write((head + "\r\n\r\n" + item).getBytes(UTF8));
                }
                // Each part ends with CRLF before the next boundary. The final boundary, with two
                // trailing dashes, closes the body.
                out.write("\r\n".getBytes(UTF8));
            }
        }
        out.write(("--" + BOUNDARY + "--\r\n").getBytes(UTF8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /** 参数表，按 名,值,名,值... 传入；值为null的不发送 */
    private static Map<String, Object> params(String... pairs) {
        // LinkedHashMap keeps the pairs in call order, which is the order they are written into
        // the request.
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            // pairs must have an even length. An odd count makes pairs[i + 1] throw
            // ArrayIndexOutOfBoundsException.
            if (pairs[i + 1] != null) {
                map.put(pairs[i], pairs[i + 1]);
            }
        }
        return map;
    }

    /**
     * 请求对象转成参数：读取字段上的FormProperty，跳过null和@Ignore的字段
     * (byValue时只在等于intValue/stringValue时跳过)；file=true的字段作为文件发送
     */
    private static Map<String, Object> form(Object info, String... pairs) {
        Map<String, Object> map = params(pairs);
        // Only fields declared on the object's own class are read, not inherited ones. Fields
        // without FormProperty are skipped.
        for (Field field : info.getClass().getDeclaredFields()) {
            FormProperty property = field.getAnnotation(FormProperty.class);
            if (property == null) {
                continue;
            }
            Ignore ignore = field.getAnnotation(Ignore.class);
            // Lets private fields be read.
            field.setAccessible(true);
            Object value;
            try {
                value = field.get(info);
            } catch (IllegalAccessException e) {
                continue;
            }
            // Ignore without byValue always skips the field. With byValue it skips only when the
            // value equals stringValue or the boxed intValue: a String "0" matches stringValue
            // "0", and an Integer 0 matches intValue 0.
            if (value == null || ignore != null && (!ignore.byValue()
                    || value.equals(ignore.stringValue()) || value.equals(ignore.intValue()))) {
                continue;
            }
            // The map key is the annotation's value. File fields keep their object, so request
            // sends multipart; every other field is turned into text with String.valueOf.
            map.put(property.value(), property.file() ? value : String.valueOf(value));
        }
        return map;
    }
}
