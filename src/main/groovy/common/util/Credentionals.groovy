/*
 * The login and password of the signed-in account, read by SharedService's tree builders and by
 * downloads.
 */
package common.util

class Credentionals {
	static String username
	static String password
}
