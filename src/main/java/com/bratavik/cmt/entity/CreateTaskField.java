/*
 * Describes one field: its name, base and alias names, a value type string, an options string,
 * required and extension flags, and an integer module type. Jackson maps the annotated fields to
 * camelCase JSON keys and omits null strings, but the int members are always written. The
 * Parcelable members copy all eight values in one fixed order. Two instances count as equal when
 * their names match.
 */
package com.bratavik.cmt.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CreateTaskField implements Parcelable {
    
    /**
     * These strings equal several JSON keys of CreateTaskEntity ("startpoint", "endpoint",
     * "starttime", "endtime", "ordernumber"); CREATE_FIELD_PATH is the one value that has no
     * matching key in that class.
     */
    public static final String CREATE_FIELD_START_POINT = "startpoint";
    public static final String CREATE_FIELD_END_POINT = "endpoint";
    public static final String CREATE_FIELD_START_TIME = "starttime";
    public static final String CREATE_FIELD_END_TIME = "endtime";
    public static final String CREATE_FIELD_PATH = "passsitenames";
    public static final String CREATE_FIELD_ORDERNUM = "ordernumber";
    
    /**
     * Candidate values for mModuleType. Values 0 through 5 run in sequence, while
     * MODULE_TYPE_POINT stands apart at 100; nothing in this class checks that a stored value is
     * one of them.
     */
    public static final int MODULE_TYPE_NUM = 0;
    public static final int MODULE_TYPE_DATE = 1;
    public static final int MODULE_TYPE_SITE = 2;
    public static final int MODULE_TYPE_RECEIVER = 3;
    public static final int MODULE_TYPE_SENDER = 4;
    public static final int MODULE_TYPE_DRYLINE = 5;
    public static final int MODULE_TYPE_POINT = 100;
    
    /**
     * Candidate strings for mType; the four-argument constructor stores whatever string it
     * receives without comparing it to these.
     */
    public static final String FIELD_TYPE_DATE = "timestamp";
    public static final String FIELD_TYPE_INT = "int";
    public static final String FIELD_TYPE_CHAR = "char";
    
    public static final Parcelable.Creator<CreateTaskField> CREATOR =
            new Parcelable.Creator<CreateTaskField>() {
                @Override
                public CreateTaskField createFromParcel(Parcel in) {
                    return new CreateTaskField(in);
                }
                
                @Override
                public CreateTaskField[] newArray(int size) {
                    return new CreateTaskField[size];
                }
            };
    
    @JsonProperty("name")
    private String mName;
    
    public int getModuleType() {
        return this.mModuleType;
    }
    
    public void setModuleType(int moduleType) {
        this.mModuleType = moduleType;
    }
    
    @JsonProperty("moduleType")
    private int mModuleType;
    
    public String getName() {
        return mName;
    }
    
    public void setName(String name) {
        this.mName = name;
    }
    
    public String getBaseName() {
        return mBaseName;
    }
    
    public void setBaseName(String baseName) {
        this.mBaseName = baseName;
    }
    
    public String getAliasName() {
        return mAliasName;
    }
    
    public void setAliasName(String aliasName) {
        this.mAliasName = aliasName;
    }
    
    public String getType() {
        return mType;
    }
    
    public void setType(String type) {
        this.mType = type;
    }
    
    public String getOptions() {
        return mOptions;
    }
    
    public void setOptions(String options) {
        this.mOptions = options;
    }
    
    public int getIsRequired() {
        return mIsRequired;
    }
    
    public void setIsRequired(int isRequired) {
        this.mIsRequired = isRequired;
    }
    
    public int getIsExtendField() {
        return mIsExtendField;
    }
    
    public void setIsExtendField(int isExtendField) {
        this.mIsExtendField = isExtendField;
    }
    
    @JsonProperty("baseName")
    private String mBaseName;
    
    @JsonProperty("aliasName")
    private String mAliasName;
    
    @JsonProperty("type")
    private String mType;
    
    @JsonProperty("options")
    private String mOptions;
    
    @JsonProperty("isRequired")
    private int mIsRequired;
    
    @JsonProperty("isExtendField")
    private int mIsExtendField;
    
    public CreateTaskField() {
        
    }
    
    /**
     * Sets only the name, alias, type and module type. Base name and options stay null and so are
     * left out of JSON output, while both int flags stay 0 and are still written.
     */
    public CreateTaskField(String name, String aliasName, String type, int moduleType) {
        mName = name;
        mAliasName = aliasName;
        mType = type;
        mModuleType = moduleType;
    }
    
    /**
     * Reads values in the same order writeToParcel writes them, which differs from the field
     * declaration order: four strings, then the extend flag before the required flag, then
     * options, then module type. Swapping the two int reads would silently exchange the flags.
     */
    protected CreateTaskField(Parcel in) {
        mName = in.readString();
        mBaseName = in.readString();
        mAliasName = in.readString();
        mType = in.readString();
        mIsExtendField = in.readInt();
        mIsRequired = in.readInt();
        mOptions = in.readString();
        mModuleType = in.readInt();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mBaseName);
        dest.writeString(mAliasName);
        dest.writeString(mType);
        dest.writeInt(mIsExtendField);
        dest.writeInt(mIsRequired);
        dest.writeString(mOptions);
        dest.writeInt(mModuleType);
    }
    
    /**
     * Equality rests on the name alone, so two fields with the same name but different types or
     * aliases compare equal; ArrayList lookups such as contains or indexOf therefore match by
     * name.
     */
    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof CreateTaskField
                && mName.equals(((CreateTaskField) o).getName());
    }
}
