/*
 * Jackson fills the fields from the event config, and the getters expose the key, label, input
 * type, options and unit. There are no setters, so the values change only when JSON is read again.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One entry of an event config's "eventsetlist": a value the reporter chooses ("radio", "select",
 * from options) or types in ("editnum", with a unit). Its key names the field sent with the event.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class EventSetEntity {

    @JsonProperty("key")
    private String mKey;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("type")
    private String mType;

    @JsonProperty("options")
    private List<String> mOptions;

    @JsonProperty("unit")
    private String mUnit;

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    /**
     * Plain text as sent; nothing here limits it to the known types.
     */
    public String getType() {
        return mType;
    }

    /**
     * Null when the entry has no "options" key.
     */
    public List<String> getOptions() {
        return mOptions;
    }

    /**
     * Null when the entry has no "unit" key.
     */
    public String getUnit() {
        return mUnit;
    }
}
