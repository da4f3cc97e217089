package com.neusoft.gopayny.siquery.data;

/**
 * A person's common account information; here the personal account's balance.
 */
public class MgwCorePersonGetCommonInfo {

	private Balance balance;

	public Balance getBalance() {
		return balance;
	}

	public void setBalance(Balance balance) {
		this.balance = balance;
	}

	public static class Balance {

		private String balance;

		public String getBalance() {
			return balance;
		}

		public void setBalance(String balance) {
			this.balance = balance;
		}
	}
}
