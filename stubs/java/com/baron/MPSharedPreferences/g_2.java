// Stand-in for the preferences class of com.baron.MPSharedPreferences (the MPSharedPreferences
// library is not served here); written from the app's calls, under the shortened names the app uses.
package com.baron.MPSharedPreferences;

import android.content.SharedPreferences;

/** One preferences file: a(key, default) reads, a() edits. */
public class g_2 {
	private final SharedPreferences prefs;

	g_2(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public boolean a(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public String a(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public int a(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public long a(String key, long defValue) {
		return prefs.getLong(key, defValue);
	}

	public Editor a() {
		return new Editor(prefs.edit());
	}

	/** Each put is applied at once, so it reads back without b(); b() commits to disk. */
	public static class Editor {
		private final SharedPreferences.Editor editor;

		Editor(SharedPreferences.Editor editor) {
			this.editor = editor;
		}

		public Editor a(String key, boolean value) {
			editor.putBoolean(key, value).apply();
			return this;
		}

		/** A null value removes the key. */
		public Editor a(String key, String value) {
			editor.putString(key, value).apply();
			return this;
		}

		public Editor a(String key, int value) {
			editor.putInt(key, value).apply();
			return this;
		}

		public Editor a(String key, long value) {
			editor.putLong(key, value).apply();
			return this;
		}

		public boolean b() {
			return editor.commit();
		}
	}
}
