import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the purchase messages through the Wireless Messaging API and reports each result to the
 * SmsFlow: true when the message went out, false when it did not.
 */
public final class SmsSender
{
	private final SmsFlow flow;
	private String scheme;

	public SmsSender(SmsFlow flow)
	{
		this.flow = flow;
	}

	/** Keeps the address scheme; throws where the phone has no messaging API. */
	public final void open(String scheme) throws ClassNotFoundException
	{
		Class.forName("javax.wireless.messaging.MessageConnection");
		this.scheme = scheme;
	}

	public final void send(String number, String text, String port)
	{
		boolean sent = false;
		try {
			MessageConnection connection = (MessageConnection) Connector.open(scheme + number + (null == port ? "" : ":" + port));
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			sent = true;
		} catch(Exception e) {
			// No connection, no message or a refused send: the purchase is not paid.
		}
		flow.onSmsResult(sent);
	}
}
