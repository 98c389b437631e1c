package com.welvera.android.domovea.builtin.ui.common.support.iface;

/**
 * <pre>
 *         Dialog factory for two states :
 *         - loading dialog
 *         - loading error dialog, with a button to retry known action
 * </pre>
 */
public interface LoadAndRetryDialog {

	/**
	 * shows "in progress" msg. Prevent case msg is already displayed
	 * 
	 * @param resId
	 *            msg text resource id to print. If param is null, used default message
	 */
	void showLoading(Integer resId);

	/**
	 * shows "in progress" msg with default message. Prevent case msg is already displayed
	 */
	void showLoading();

	/**
	 * hides loading/retry dialog
	 */
	void hideLoading();

	/**
	 * shows retry dialog
	 * 
	 * @param errorMsgResId
	 *            string resource id of error message to display
	 */
	void showRetry(int errorMsgResId);

	/**
	 * shows retry dialog
	 * 
	 * @param errorMsgResId
	 *            string resource id of error message to display
	 * @param retryBtnResId
	 *            string resource id of retry button text
	 */
	void showRetry(int errorMsgResId, int retryBtnResId);

	/**
	 * shows retry dialog
	 * 
	 * @param errorMsg
	 *            error message to display
	 */
	void showRetry(String errorMsg);

	/**
	 * shows retry dialog
	 * 
	 * @param errorMsg
	 *            error message to display
	 * @param retryBtnLabel
	 *            retry button text
	 */
	void showRetry(String errorMsg, String retryBtnLabel);

	/**
	 * shows retry dialog
	 * 
	 * @param errorMsg
	 *            error message to display
	 * @param retryBtnResId
	 *            string resource id of retry button text
	 */
	void showRetry(String errorMsg, int retryBtnResId);

}
