/* Stand-in for the weibo4android SDK's WeiboException: a failed OAuth step. */
package weibo4android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
