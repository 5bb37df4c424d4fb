// Stand-in for afinal's request callback: FinalHttp calls these on the main thread; not the vendor's code.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	/** Called before the request is sent. */
	public void onStart() {
	}

	/** Progress of the reply body: count = total bytes (-1 if unknown), current = bytes read. */
	public void onLoading(long count, long current) {
	}

	/** The reply body of a 2xx answer. */
	public void onSuccess(T t) {
	}

	/**
	 * The request failed.
	 *
	 * @param t       the cause (an IOException, or an HttpResponseException-like IOException for non-2xx)
	 * @param errorNo the HTTP status code, or 0 when no answer was had
	 * @param strMsg  the error body of the answer if there was one, else a short message
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
