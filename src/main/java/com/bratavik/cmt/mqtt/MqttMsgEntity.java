/*
 * Describes one outgoing MQTT message as JSON: the annotated private fields become the keys code,
 * cmd, mode, deviceno, order and body, and getter and setter detection is switched off so the
 * accessors add no keys of their own.
 */
package com.bratavik.cmt.mqtt;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Only null fields are dropped, so the int fields are always written (as 0 if never set) and only
 * cmd, deviceno and body can be absent from the output.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE) 
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class MqttMsgEntity {
    
    @JsonProperty("code")
    private int mFactoryCode;
    
    @JsonProperty("cmd")
    private String mCmd;
    
    @JsonProperty("mode")
    private int mMode;
    
    @JsonProperty("deviceno")
    private String mDeviceNo;
    
    @JsonProperty("order")
    private int mOrderCode;

    @JsonProperty("body")
    private MqttBodyEntity mBody;

    public int getFactoryCode() {
        return mFactoryCode;
    }

    public void setFactoryCode(int factoryCode) {
        this.mFactoryCode = factoryCode;
    }

    public String getCmd() {
        return mCmd;
    }

    public void setCmd(String cmd) {
        this.mCmd = cmd;
    }

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        this.mMode = mode;
    }

    public String getDeviceNo() {
        return mDeviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.mDeviceNo = deviceNo;
    }

    public int getOrderCode() {
        return mOrderCode;
    }

    public void setOrderCode(int orderCode) {
        this.mOrderCode = orderCode;
    }

    public MqttBodyEntity getBody() {
        return mBody;
    }

    public void setBody(MqttBodyEntity body) {
        this.mBody = body;
    }
    
}
