/*
 * Turns an EventReportEntity into a flat JSON object for Jackson. The nine string properties are
 * written only when they are non-null, the five numeric properties are written every time, and
 * each entry in the entity's set list is appended as an extra string field named by its key. The
 * method writes both the opening and the closing brace, so the event forms one complete JSON value
 * wherever Jackson calls it.
 */
package com.bratavik.cmt.entity;

import java.io.IOException;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.JsonSerializer;
import org.codehaus.jackson.map.SerializerProvider;

/**
 * 事件序列换器, 重写了其序列化方法
 */

public class EventSerializer extends JsonSerializer<EventReportEntity> {
    @Override
    public void serialize(EventReportEntity value, JsonGenerator jgen,
                          SerializerProvider provider) throws IOException,
            JsonProcessingException {
        // Every field call below relies on this opening brace having been written first, and the
        // matching writeEndObject must follow them all.
        jgen.writeStartObject();

        // A null string property is skipped rather than written, so the receiving side sees the
        // key missing instead of a null value.
        if (value.getEventId() != null) {
            jgen.writeStringField("eventid", value.getEventId());
        }
        if (value.getEventCode() != null) {
            jgen.writeStringField("eventcode", value.getEventCode());
        }
        if (value.getEventInstruction() != null) {
            jgen.writeStringField("eventinstruction", value.getEventInstruction());
        }
        if (value.getEventAddress() != null) {
            jgen.writeStringField("eventaddress", value.getEventAddress());
        }
        if (value.getKeyType() != null) { // 车辆定位类型
            jgen.writeStringField("keytype", value.getKeyType());
        }
        if (value.getKeyValue() != null) { // 对应定位值
            jgen.writeStringField("keyvalue", value.getKeyValue());
        }
        if (value.getEventTime() != null) { // 事件发生时间
            jgen.writeStringField("eventtime", value.getEventTime());
        }
        if (value.getDriverName() != null) { // 司机姓名
            jgen.writeStringField("drivername", value.getDriverName());
        }
        if (value.getCarNum() != null) { // 车牌号
            jgen.writeStringField("carnum", value.getCarNum());
        }

        // These five numeric fields have no null check and are always present in the output,
        // whatever their value.
        jgen.writeNumberField("lat", value.getLat());
        jgen.writeNumberField("lng", value.getLng());
        jgen.writeNumberField("eventlng", value.getEventLng());
        jgen.writeNumberField("eventlat", value.getEventLat());
        jgen.writeNumberField("ignoreorg", value.getIgnoreOrg());


        /**
         * 动态设置集合节点
         */
        if (value.getSets() != null) {
            List<EventReportSetEntity> sets = value.getSets();

            // Each set entry becomes a sibling of the fixed fields, e.g. an entry with key speed
            // and value 80 adds "speed":"80"; list order decides output order.
            for (EventReportSetEntity entity : sets) {
                // 写入对应set节点
                jgen.writeStringField(entity.getKey(), entity.getValue());
            }
        }

        jgen.writeEndObject();
    }
}
