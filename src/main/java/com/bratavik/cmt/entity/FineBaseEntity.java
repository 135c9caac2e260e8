/*
 * Shared base for the two fine kinds: it holds the occurrence time read from the JSON key
 * occurrencetime and the two type codes that serve both as FineInfo fine types and as JSON list
 * keys.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public abstract class FineBaseEntity {
    /**
     * These codes double as the xw and sx keys in FineDataEntity, so changing one changes which
     * JSON list is parsed.
     */
    public static final String TYPE_TIME_FINE = "sx"; // 时效罚款
    public static final String TYPE_ACTION_FINE = "xw"; // 超限罚款

    /**
     * Protected so that subclasses can copy it directly in toFineInfo.
     */
    @JsonProperty("occurrencetime")
    protected String mOccurrenceTime;

    public String getOccurrenceTime() {
        return mOccurrenceTime;
    }

    public void setmOccurrenceTime(String occurrencetime) {
        this.mOccurrenceTime = occurrencetime;
    }
}
