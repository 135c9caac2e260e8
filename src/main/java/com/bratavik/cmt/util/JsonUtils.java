/*
 * Converts between JSON and Java objects with one shared Jackson ObjectMapper, and classifies
 * server replies by their numeric code. Each classifier parses the reply into CheckResponseEntity
 * and tests getCode() against a fixed set of values. Parse failures are logged and swallowed. They
 * fall back to false everywhere except checkResponse, which falls back to true.
 */
package com.bratavik.cmt.util;

import com.bratavik.cmt.entity.BaseResponse;
import com.bratavik.cmt.entity.CheckResponseEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    private static ObjectMapper sObjectMapper;

    /**
     * Creates the mapper once, checking again inside the class lock before building it.
     */
    private static ObjectMapper getMapper() {
        if (sObjectMapper == null) {
            synchronized (JsonUtils.class) {
                if (sObjectMapper == null) {
                    sObjectMapper = new ObjectMapper();
                    // Turning this off makes JSON fields with no matching Java property get
                    // ignored instead of failing the parse.
                    sObjectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                }
            }
        }
        return sObjectMapper;
    }

    public static <T> T parse(String json, Class<T> clazz) throws JsonParseException,
            JsonMappingException, IOException {
        return getMapper().readValue(json, clazz);
    }

    public static <T, V> Map parseToMap(String json, TypeReference<Map<T, V>> typeReference)
            throws IOException {
        ObjectMapper mapper = getMapper();
        // The result is cast to a raw Map, so the key and value types come only from the
        // TypeReference.
        return (Map) mapper.readValue(json, typeReference);
    }

    public static String toString(Object object) throws JsonGenerationException,
            JsonMappingException, IOException {
        return getMapper().writeValueAsString(object);
    }

    /** 将json数组格式转换成ArrayList<elementClazz>格式 */
    public static <T> T parseToArrayList(String json, Class<?> elementClazz)
            throws JsonGenerationException, JsonMappingException, IOException {
        ObjectMapper mapper = getMapper();
        // Builds the type ArrayList<elementClazz> so each array element is mapped into
        // elementClazz. For example, an array of two objects read with a Foo class gives an
        // ArrayList of two Foo. The return type T is not checked against it.
        return mapper.readValue(json,
                mapper.getTypeFactory().constructParametricType(ArrayList.class, elementClazz));
    }

    /**
     * Returns false only for code 25. Any other code, and a reply that fails to parse, gives true.
     */
    public static boolean checkResponse(String pushRes) {
        try {
            CheckResponseEntity response = JsonUtils.parse(pushRes, CheckResponseEntity.class);
            // 25: SERVER_CODE_EXPIRED
            if (response.getCode() == 25) {
                LogUtils.d("checkResponse", "code == SERVER_CODE_EXPIRED");
                return false;
            }
        } catch (IOException e) {
            LogUtils.e("checkResponse", "got IOException when parse push entity", e);
        }
        return true;
    }

    /**
     * True only when the reply parses and its code is 0.
     */
    public static boolean checkRequestQueueResponse(String response) {
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            if (entity.getCode() == 0) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }
        return false;
    }

    /**
     * 校验服务器返回结果，判断是否已经上报过
     * 
     * @param response
     * @return
     */
    public static boolean isResponseReported(String response) {
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            // Either of the two codes counts; any other code or a parse failure gives false.
            if (entity.getCode() == 1087 || entity.getCode() == 1088) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }
        return false;
    }

    /**
     * 判断pathinfo是否有错
     * @param response
     * @return
     */
    public static boolean isPathInfoError(String response){
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            if (entity.getCode() == 1084) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }
        return false;
    }
    
    /**
     * Codes 1089, 1111, 1016 and 1011 count as reset. All but 1011 also count as closed in
     * isResponseClosed, so a reply with code 1016 passes both tests.
     */
    public static boolean isResponseReset(String response) {
        boolean result = false;
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            final int code = entity.getCode();
            switch (code) {
                case 1089:
                case 1111:
                case 1016:
                case 1011:
                    result = true;
                    break;
                default:
                    break;
            }

        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }

        return result;
    }

    /**
     * Throws JSONException when jsonStr is not a JSON object or the key is absent. The value comes
     * back as its org.json type, such as Integer or JSONObject.
     */
    public static Object getJsonValueByKey(String jsonStr, String key) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);
        return jsonObject.get(key);
    }

    /**
     * True for any of the seven codes tested; other codes and parse failures give false.
     */
    public static boolean isResponseClosed(String response) {
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            if (entity.getCode() == 1002 || entity.getCode() == 1007 || entity.getCode() == 1083
                    || entity.getCode() == 1085 || entity.getCode() == 1016
                    || entity.getCode() == 1089 || entity.getCode() == 1111) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }
        return false;
    }

    /**
     * Seven codes count as failure, and none of them is in the closed or reset sets.
     */
    public static boolean isResponseFailure(String response) {
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            if (entity.getCode() == 1001 || entity.getCode() == 1012 || entity.getCode() == 1013
                    || entity.getCode() == 1080 || entity.getCode() == 1081
                    || entity.getCode() == 1082 || entity.getCode() == 1086) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponse", "got IOException when parse push entity", e);
        }
        return false;
    }

    /**
     * 服务器返回码为1006时返回true
     * 
     * @param response
     * @return
     */
    public static boolean isReportedStatus(String response) {
        try {
            CheckResponseEntity entity = parse(response, CheckResponseEntity.class);
            if (entity.getCode() == 1006) {
                return true;
            }
        } catch (IOException e) {
            LogUtils.e("checkRequestQueueResponseReportedStatus", "got IOException when parse push entity", e);
        }
        return false;
    }
    
    
    /**
     * 解析类似于 {code:0, data:{}, message: ，提取data中的内容
     * @param json
     * @param clazz
     * @return
     * @throws IOException
     */
    public static <T> T parseResponse(String json, Class<T> clazz) throws IOException {
        // clazz must be a BaseResponse type, because the parsed object is cast to BaseResponse
        // before its data is read. Any other class makes the cast throw ClassCastException.
        BaseResponse<T> response = (BaseResponse) parse(json, clazz);
        return response.getData();
    }
}
