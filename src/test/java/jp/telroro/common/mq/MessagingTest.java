/*
 * Sends and receives text through ActiveMQ and ActiveMQStatic against an in-memory broker started
 * once for the class. It also checks that ConsoleLog posts to the console queue when the flag is
 * on. The broker listens on the configured URI, so clients built from SystemProperties reach it
 * without other setup.
 */
package jp.telroro.common.mq;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

import jp.telroro.common.SystemProperties;

/** M1, M2 against an embedded ActiveMQ 5 broker at the alt-settings' activemq_uri. */
@Tag("alt-settings")
class MessagingTest {

	private static BrokerService broker;

	/**
	 * Non-persistent and without JMX, so no data store or management port is created;
	 * waitUntilStarted blocks until clients can connect. ConsoleLogOffTest calls this too.
	 */
	static BrokerService startBroker() throws Exception {
		BrokerService b = new BrokerService();
		b.setPersistent(false);
		b.setUseJmx(false);
		b.addConnector(SystemProperties.getActiveMQUri());
		b.start();
		b.waitUntilStarted();
		return b;
	}

	/** Receives until a message arrives or about ten seconds pass. */
	static List<String> receive(ActiveMQ mq) {
		List<String> got = mq.receive();
		// Makes at most eleven receive calls; an empty list means nothing arrived in that time.
		for (int i = 0; i < 10 && got.isEmpty(); i++) {
			got = mq.receive();
		}
		return got;
	}

	@BeforeAll
	static void start() throws Exception {
		broker = startBroker();
	}

	@AfterAll
	static void stop() throws Exception {
		// The static sender's connection is closed before the broker goes away.
		ActiveMQStatic.close();
		broker.stop();
	}

	@Test
	void sendAndReceiveOnAQueue() {
		ActiveMQ mq = new ActiveMQ("test_queue");
		try {
			assertTrue(mq.send("テスト中です"));
			// The synchronous send is read at once, while the async one is polled through receive
			// because it may not have arrived yet.
			assertEquals(List.of("テスト中です"), mq.receive());
			assertTrue(mq.sendAsync("async message"));
			assertEquals(List.of("async message"), receive(mq));
			// Each message is consumed once, so the queue is empty now.
			assertTrue(mq.receive().isEmpty());
		} finally {
			mq.close();
		}
		// An empty queue name makes send return false and receive an empty list instead of
		// throwing.
		ActiveMQ none = new ActiveMQ("");
		assertFalse(none.send("x"));
		assertTrue(none.receive().isEmpty());
	}

	@Test
	void staticSenderUsesTheUriItIsGiven() {
		ActiveMQStatic.setActiveMQUri(SystemProperties.getActiveMQUri());
		assertTrue(ActiveMQStatic.send("test_static", "static message"));
		ActiveMQ mq = new ActiveMQ("test_static");
		try {
			assertEquals(List.of("static message"), receive(mq));
		} finally {
			mq.close();
		}
	}

	@Test
	void consoleMessagesGoToTheConsoleQueue() {
		assertTrue(SystemProperties.getConsoleMessageFlg());
		ConsoleLog.writeWithDateTime("コンソール");
		ActiveMQ mq = new ActiveMQ(SystemProperties.getActivemqConsoleMessage());
		try {
			List<String> got = receive(mq);
			assertEquals(1, got.size());
			// The message must carry date, time and milliseconds, then " --> " before the text.
			assertTrue(got.get(0).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2} \\d{3} --> コンソール"), got.get(0));
		} finally {
			mq.close();
		}
	}
}
