/*
 * Looks up the labels the UI shows in the messages bundle.
 */
package common.util

class I18N {
	static String get(String key) {
		ResourceBundle.getBundle('messages').getString(key)
	}
}
