/*
 * Carries an error text, also kept in the package-visible message field.
 */
package unnamed;

public class MessageException extends WOAException {
	String message;
	public MessageException(String pError){
		super(pError);
		this.message = pError;
	}
}
