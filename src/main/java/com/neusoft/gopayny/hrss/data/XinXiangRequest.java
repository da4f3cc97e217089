package com.neusoft.gopayny.hrss.data;

/**
 * A record query: the person, the date range (yyyyMMdd), the page (from 1) and a type (account
 * changes) or business type (payments).
 */
public class XinXiangRequest {

	private String personId;
	private String beginDate;
	private String endDate;
	private String page;
	private String type;
	private String busType;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBusType() {
		return busType;
	}

	public void setBusType(String busType) {
		this.busType = busType;
	}
}
