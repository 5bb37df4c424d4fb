// Stand-in backend for the app's servers (not the real server): an error reply, sent as
// {"status":"0","data":"","error_desc":message}.
package stubs.backend;

public class ApiError extends RuntimeException {
	private static final long serialVersionUID = 1L;
	public final String status;

	public ApiError(String message) {
		this("0", message);
	}

	public ApiError(String status, String message) {
		super(message);
		this.status = status;
	}
}
