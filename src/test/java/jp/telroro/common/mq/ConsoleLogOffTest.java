/*
 * With console_message_flg off in the default settings, ConsoleLog writes must post nothing, so a
 * receive on the console queue of a freshly started broker finds it empty.
 */
package jp.telroro.common.mq;

import static org.junit.jupiter.api.Assertions.*;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.Test;

import jp.telroro.common.SystemProperties;

/** M2 with console_message_flg=0 (the default settings): nothing reaches the queue. */
class ConsoleLogOffTest {

	@Test
	void nothingIsSentWithTheFlagOff() throws Exception {
		assertFalse(SystemProperties.getConsoleMessageFlg());
		BrokerService broker = MessagingTest.startBroker();
		try {
			ConsoleLog.writeWithDateTime("not sent");
			ConsoleLog.write("not sent");
			ActiveMQ mq = new ActiveMQ(SystemProperties.getActivemqConsoleMessage());
			assertTrue(mq.receive().isEmpty());
			mq.close();
		} finally {
			// Stopped in finally so a failed assertion does not leave the connector bound for
			// later tests.
			broker.stop();
		}
	}
}
