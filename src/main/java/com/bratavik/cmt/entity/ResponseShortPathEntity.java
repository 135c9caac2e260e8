/*
 * Holds a response with an integer code and a list of TaskLocEntity items under the data key. Only
 * these two annotated fields are mapped.
 */
package com.bratavik.cmt.entity;

import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.annotate.JsonSerialize.Inclusion;

@JsonAutoDetect(getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonSerialize(include = Inclusion.NON_NULL)
public class ResponseShortPathEntity {
	@JsonProperty("code")
	private int mCode;
	/**
	 * Stays null when the payload has no data key, so callers reading getData need to handle null.
	 */
	@JsonProperty("data")
	private List<TaskLocEntity> mData;

	public int getCode() {
		return mCode;
	}

	public void setCode(int code) {
		this.mCode = code;
	}

	public List<TaskLocEntity> getData() {
		return mData;
	}

	public void setData(List<TaskLocEntity> data) {
		this.mData = data;
	}

}
