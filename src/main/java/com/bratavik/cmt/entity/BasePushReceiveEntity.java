/*
 * Base for push payloads: it binds the JSON "title" key and defines ten string constants whose
 * names mark them as title values. Subclasses such as AnePushMsgEntity add their own fields and
 * inherit the title.
 */
package com.bratavik.cmt.entity;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class BasePushReceiveEntity {

    /**
     * The constant names and their string values differ, for example TITLE_GET_TASK is
     * "releasePush", so compare against the constant, not its name.
     */
    public static final String TITLE_GET_TASK = "releasePush";

    public static final String TITLE_MSG = "messagePush";

    public static final String TITLE_ANE_CHECK_IN = "aneCheckin";

    public static final String TITLE_ANE_MSG = "aneMsg";

    public static final String TITLE_ANE_FEEDBACK = "aneFeedback";

    public static final String TITLE_ANE_FINE = "anePunish";

    public static final String TITLE_TASK_ROB_ORDER = "taskRobOrder";

    public static final String TITLE_CANCEL_TASK = "taskCancel";

    public static final String TITLE_CHANGE_TASK = "taskChange";

    public static final String TITLE_RESET_TASK = "taskReset";

    /**
     * Protected so subclasses can read it directly; a null title is omitted on output.
     */
    @JsonProperty("title")
    protected String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

}
