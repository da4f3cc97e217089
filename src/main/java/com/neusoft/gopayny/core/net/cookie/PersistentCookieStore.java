/*
 * Mirrors a java.net in-memory cookie store into one SharedPreferences file. The constructor
 * rebuilds cookies from the saved entries, add and remove update both places, and every read goes
 * only to memory. Entries are keyed by uri, domain, path and name, so adding the same cookie again
 * overwrites its entry.
 */
package com.neusoft.gopayny.core.net.cookie;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A cookie store that survives restarts: cookies live in memory and are written to
 * SharedPreferences, one entry per cookie (uri, name, value, domain, path), and read back on
 * construction. Expired cookies are dropped by the in-memory store as usual.
 */
public class PersistentCookieStore implements CookieStore {

	private static final String PREFS = "CookiePrefsFile";
	private static final String SEPARATOR = "\n";

	private final SharedPreferences prefs;
	private final CookieStore store = new CookieManager().getCookieStore();

	public PersistentCookieStore(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		for (Object entry : prefs.getAll().values()) {
			// Limit -1 keeps trailing empty strings, so an entry with no path still splits into
			// five parts; an empty field is read back as null.
			String[] parts = String.valueOf(entry).split(SEPARATOR, -1);
			HttpCookie cookie = new HttpCookie(parts[1], parts[2]);
			cookie.setDomain(parts[3].isEmpty() ? null : parts[3]);
			cookie.setPath(parts[4].isEmpty() ? null : parts[4]);
			// The expiry is not saved, so a restored cookie carries no max age and is kept until
			// it is removed.
			cookie.setVersion(0);
			// An empty uri field stands for a cookie that was added with a null uri.
			store.add(parts[0].isEmpty() ? null : URI.create(parts[0]), cookie);
		}
	}

	private static String key(URI uri, HttpCookie cookie) {
		// Null parts print as "null" through concatenation, so add and remove called with equal
		// uri, domain, path and name address the same entry.
		return uri + "|" + cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
	}

	@Override
	public void add(URI uri, HttpCookie cookie) {
		store.add(uri, cookie);
		String value = (null == uri ? "" : uri.toString()) + SEPARATOR + cookie.getName() + SEPARATOR
				+ cookie.getValue() + SEPARATOR + (null == cookie.getDomain() ? "" : cookie.getDomain())
				+ SEPARATOR + (null == cookie.getPath() ? "" : cookie.getPath());
		// A cookie that has already expired on arrival, for example one sent with max-age 0 to
		// delete it, erases its saved entry instead of being written.
		if (cookie.hasExpired()) {
			prefs.edit().remove(key(uri, cookie)).apply();
		} else {
			prefs.edit().putString(key(uri, cookie), value).apply();
		}
	}

	@Override
	public List<HttpCookie> get(URI uri) {
		return store.get(uri);
	}

	@Override
	public List<HttpCookie> getCookies() {
		return store.getCookies();
	}

	@Override
	public List<URI> getURIs() {
		return store.getURIs();
	}

	@Override
	public boolean remove(URI uri, HttpCookie cookie) {
		// The saved entry is removed whether or not memory held the cookie; the return value
		// reflects memory only.
		prefs.edit().remove(key(uri, cookie)).apply();
		return store.remove(uri, cookie);
	}

	@Override
	public boolean removeAll() {
		// clear empties every key in the CookiePrefsFile preferences, not just the cookies that
		// memory holds.
		prefs.edit().clear().apply();
		return store.removeAll();
	}
}
