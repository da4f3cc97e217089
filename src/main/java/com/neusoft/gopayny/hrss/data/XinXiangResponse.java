package com.neusoft.gopayny.hrss.data;

import com.neusoft.gopayny.function.pagination.PaginationEntity;

/**
 * A page of account changes with the range's totals: ext1 the money in, ext2 the money out.
 */
public class XinXiangResponse {

	private String ext1;
	private String ext2;
	private PaginationEntity<SiExtEntity> paginationEntity;

	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public PaginationEntity<SiExtEntity> getPaginationEntity() {
		return paginationEntity;
	}

	public void setPaginationEntity(PaginationEntity<SiExtEntity> paginationEntity) {
		this.paginationEntity = paginationEntity;
	}
}
