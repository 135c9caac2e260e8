/*
 * Describes one completion type a user can pick when picking up or signing for cargo: its name,
 * how the actual quantity is set, and whether an abnormal reason must be chosen from its options.
 */
package com.bratavik.cmt.entity;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

/**
 * <p>
 * 取货/签收配置中的完成类型字典项("pickconfig"/"signconfig"的"dict")
 * </p>
 */
@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class DictEntity {

    /**
     * 完成类型名称
     */
    @JsonProperty("name")
    private String mName;

    /**
     * 1 正常(实际数量 = 应收数量)；2 拒收/拒提(数量为0)；其他 按填写的数量
     */
    @JsonProperty("flag")
    private int mFlag;

    /**
     * 非0时需要选择异常原因
     */
    @JsonProperty("abnormal")
    private int mAbNormal;

    /**
     * 异常原因选项，可为空
     */
    @JsonProperty("opts")
    private ArrayList<String> mOpts;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    /**
     * Read from "flag"; a missing key gives 0, which falls under the "other" case, so the typed
     * quantity is used.
     */
    public int getFlag() {
        return mFlag;
    }

    public void setFlag(int flag) {
        this.mFlag = flag;
    }

    /**
     * Any non-zero value, not just 1, means a reason is needed; a missing key gives 0.
     */
    public int getAbNormal() {
        return mAbNormal;
    }

    public void setAbNormal(int abNormal) {
        this.mAbNormal = abNormal;
    }

    /**
     * Null when the JSON has no "opts" key, so a caller that iterates it must handle null.
     */
    public ArrayList<String> getOpts() {
        return mOpts;
    }

    public void setOpts(ArrayList<String> opts) {
        this.mOpts = opts;
    }

}
