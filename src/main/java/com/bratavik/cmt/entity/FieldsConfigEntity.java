/*
 * Jackson-mapped pair of a field name and its alias, read from the JSON keys field and alias and
 * copied into a FieldsConfig database object by toDao.
 */
package com.bratavik.cmt.entity;

import com.bratavik.cmt.database.FieldsConfig;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Getter and setter detection is turned off, so only the annotated fields map to JSON, and null
 * fields are left out when serializing.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class FieldsConfigEntity {

    @JsonProperty("field")
    private String mField;
    @JsonProperty("alias")
    private String mAlias;


    public String getField() {
        return mField;
    }

    public void setField(String field) {
        this.mField = field;
    }

    public String getAlias() {
        return mAlias;
    }

    public void setAlias(String alias) {
        this.mAlias = alias;
    }

    /**
     * Creates a new FieldsConfig on each call and gives it this entity's alias and field.
     */
    public FieldsConfig toDao() {
        FieldsConfig config = new FieldsConfig();
        config.setAlias(mAlias);
        config.setField(mField);
        return config;
    }

}
