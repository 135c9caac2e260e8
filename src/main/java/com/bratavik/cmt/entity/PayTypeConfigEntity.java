/*
 * Reads a payment collection setting from JSON and turns it into a PayTypeConfig row. The two
 * integers copy across directly, and the "dict" list of string maps is stored as the single value
 * that JsonUtils.toString produces.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.PayTypeConfig;
import com.bratavik.cmt.util.JsonUtils;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PayTypeConfigEntity {

    @JsonProperty("collectiontype")
    private int mCollectionType;

    @JsonProperty("amountcollected")
    private int mAmountCollected;

    /**
     * Jackson reads the "dict" array into a List in which each element is a map of string keys to
     * string values.
     */
    @JsonProperty("dict")
    private List<Map<String, String>> mDict;

    public int getCollectionType() {
        return mCollectionType;
    }

    public void setCollectionType(int collectionType) {
        this.mCollectionType = collectionType;
    }

    public int getAmountCollected() {
        return mAmountCollected;
    }

    public void setAmountCollected(int amountCollected) {
        this.mAmountCollected = amountCollected;
    }

    public List<Map<String, String>> getDict() {
        return mDict;
    }

    public void setDict(List<Map<String, String>> dict) {
        this.mDict = dict;
    }

    /**
     * Copies the two integers and then converts the dict list. If the conversion throws
     * IOException, the stack trace is printed and the row is still returned with its dict left
     * unset.
     */
    public PayTypeConfig toDao() {
        final PayTypeConfig payTypeConfig = new PayTypeConfig();

        payTypeConfig.setCollectionType(mCollectionType);
        payTypeConfig.setAmountCollected(mAmountCollected);
        try {
            payTypeConfig.setDict(JsonUtils.toString(mDict));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return payTypeConfig;
    }
}
