/*
 * Unchecked exception whose getMessage logs the message under the tag WOAException every time it
 * is read.
 */
package unnamed;

public class WOAException extends RuntimeException {

	private String tag = "WOAException";

	private String detail;

	public WOAException(String detail) {

		super(detail);

		this.detail = detail;
	}

	@Override
	public String getMessage() {

		String message = super.getMessage();

		Logger.error(tag, message);

		return message;
	}
}
