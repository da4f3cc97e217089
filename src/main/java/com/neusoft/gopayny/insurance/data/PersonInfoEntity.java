/*
 * Serializable holder for one insured person, passed between screens as an intent extra and sent
 * as a request body.
 */
package com.neusoft.gopayny.insurance.data;

import java.io.Serializable;

/**
 * An insured person of the account: auth tells whether their identity has been verified.
 */
public class PersonInfoEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String siCardNo;
	/**
	 * Defaults to false, so a person built by the add form goes out unauthenticated.
	 */
	private boolean auth;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSiCardNo() {
		return siCardNo;
	}

	public void setSiCardNo(String siCardNo) {
		this.siCardNo = siCardNo;
	}

	public boolean isAuth() {
		return auth;
	}

	public void setAuth(boolean auth) {
		this.auth = auth;
	}
}
