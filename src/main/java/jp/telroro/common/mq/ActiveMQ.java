/*
 * Sends text messages to one named queue on an ActiveMQ broker, and receives them from it, using a
 * broker URI read from SystemProperties. The connection, session, queue, sender and receiver are
 * created lazily, cached in fields and reused by every call until close() releases them. send and
 * sendAsync build a TextMessage from the shared session and push it non-persistently through the
 * cached sender. receive starts the connection, polls once and stops it again. JMS failures are
 * printed and become a false result or an empty list instead of exceptions.
 */
package jp.telroro.common.mq;

import java.util.ArrayList;
import java.util.List;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import jp.telroro.common.SystemProperties;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMQ {

	public static void main ( String [] args )
	{
		ActiveMQ mq =new ActiveMQ( "text_cscwork" );
		mq.send("テスト中です" );
		mq.close();

	}
	private String       queueName       = null;
	private String       activeMQUri     = null;
	/**
	 * The connection, session, sender and receiver getters below build their object only while the
	 * matching field is null, and otherwise return the cached one.
	 */
	private QueueConnection connection   = null;
	private QueueSession session         = null;
	private Queue        queue           = null;
	private QueueSender  sender          = null;
	private QueueReceiver receiver       = null;

	public ActiveMQ( String queueName )
	{
		// With an empty name every field stays null, so send and sendAsync return false and
		// receive returns an empty list. A missing URI below has the same effect.
		if( queueName == null || queueName.length() == 0 )
		{
			return ;
		}
		activeMQUri = SystemProperties.getActiveMQUri();
		if( activeMQUri == null || activeMQUri.length() == 0 )
		{
			return ;
		}
		if( this.connection == null )
		{//接続が未作成の場合作成
			connection = this.getQueConnection();
		}

		if( this.session == null )
		{//セッションが無い場合は作成
			session = this.getSession();
		}
		this.queueName = queueName;
		// getQueue goes through getSession and getQueConnection, which return null while queueName
		// is unset. So the connection and session are created here if they do not exist yet.
		this.queue = this.getQueue();
	}
	
	private QueueConnection getQueConnection()
	{
		if( this.queueName == null || this.queueName.length() == 0 )
		{
			return null;
		}
		if( connection != null )
		{
			return connection;
		}


		try
		{
			QueueConnectionFactory factory = new ActiveMQConnectionFactory( activeMQUri );
			this.connection = factory.createQueueConnection();
		} catch (JMSException e1) {
			e1.printStackTrace();

			connection = null;
		}
		return this.connection;
	}	
	
	private QueueSession getSession(){

		if( this.queueName == null || this.queueName.length() == 0 )
		{
			return null;
		}
		if( session != null )
		{//セッションが既にある場合はそれを返す
			return session;
		}
		try
		{
			// The session is non-transacted with AUTO_ACKNOWLEDGE, so a message taken by receive
			// is acknowledged as the call returns.
			this.session  =this.getQueConnection().createQueueSession(false , QueueSession.AUTO_ACKNOWLEDGE );//セッション作成
		} catch (JMSException e1) {
			e1.printStackTrace();

			connection = null;
		}
		return session;

	}
	private Queue getQueue()
	{
		if( this.queueName == null || this.queueName.length() == 0 )
		{
			return null;
		}
		try
		{
			queue = this.getSession().createQueue( this.queueName );
		} catch (JMSException e1) {
			e1.printStackTrace();
			queue = null;
		}
		return queue;
	}
	private QueueSender getSender( String queueName )
	{
		if( queueName == null || queueName.length() == 0 )
		{
			return null;
		}
		try
		{
			// queueName is only checked for emptiness. The sender is bound to the queue field and
			// built once, so later calls return the same sender. getReceiver follows the same
			// rule.
			if( this.sender == null )
			{
				sender = this.getSession().createSender( this.queue ); //QueueSender が無い場合は作成
			}
		} catch (JMSException e) {
			e.printStackTrace();
			sender = null;
		}
		return sender;
	}	
	
	private QueueReceiver getReceiver( String queueName )
	{
		if( queueName == null || queueName.length() == 0 )
		{
			return null;
		}
		try
		{
			if( this.receiver == null )
			{
				receiver = this.getSession().createReceiver( this.queue );
			}
		} catch (JMSException e) {
			e.printStackTrace();
			receiver = null;
		}
		return receiver;
	}

	/**
	 * 終了時に各クラスインスタンスのクローズ処理を行うメソッド
	 * 
	 * このクラスのインスタンスが不要となったら、このクローズメソッドを呼び
	 * コネクション等の後始末を必ず行って下さい。一度close()メソッドをコール
	 * したら、同じインスタンスは使いまわせません。
	 * なお、クローズメソッドの中で各インスタンスごとにtry-catchでクローズしている
	 * のは、そのいずれかのクローズで例外が発生しても、他のクローズ処理を行うためです。 
	 */
	public void close()
	{
		try{
			if( sender != null )
			{
				sender.close();
			}
		}catch(JMSException e)
		{
			e.printStackTrace();			
		}
		try{
			if( receiver != null )
			{
				receiver.close();
			}
		}catch(JMSException e)
		{
			e.printStackTrace();			
		}
		try{
			if( session != null )
			{
				session.close();
			}
		}catch(JMSException e)
		{
			e.printStackTrace();			
		}
		try{
			if( connection != null )
			{
				connection.close();
			}
			connection = null;
		}catch(JMSException e)
		{
			e.printStackTrace();			
		}

	}
	/**
	 * Releases the JMS objects through close() when the instance is finalized.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
		close();
		}
		finally {
			super.finalize();
		}
	}
	public boolean send( String message )
	{
		if( queueName == null || queueName == null || queueName.length() == 0 )
		{
			return false;
		}
		QueueSender sdr = this.getSender( queueName );
		try
		{
			TextMessage msg = session.createTextMessage( message );
			// With NON_PERSISTENT delivery the broker need not store the message durably, so it
			// can be lost if the broker fails.
			sdr.setDeliveryMode( DeliveryMode.NON_PERSISTENT);//送信モードを設定(QoSを設定する) (NON_PERSISTENT/PERSISTENT)
			sdr.send( msg );
		}catch( JMSException e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public boolean sendAsync( String message )
	{
		if( queueName == null || queueName.length() == 0 )
		{
			return false;
		}
		QueueSender sdr = this.getSender( queueName );
		try
		{
			TextMessage msg = session.createTextMessage(message);
			// The message is made on the caller's thread and sent on a new one, so true only means
			// the thread started. A send failure on that thread is printed and never reaches the
			// caller.
			Runnable runnable = new ActiveMQSendAsync( sdr ,msg );
			new Thread( runnable ).start();
		}catch( JMSException e )
		{
			e.printStackTrace();
			return false;
		}
		return true;
	}
	public class ActiveMQSendAsync implements Runnable {
		QueueSender sender = null;
		TextMessage msg = null;
		ActiveMQSendAsync( QueueSender sender ,TextMessage msg )
		{
			this.sender = sender;
			this.msg    = msg;
		}
		@Override
		public void run() {
			try {
				sender.setDeliveryMode( DeliveryMode.NON_PERSISTENT);//送信モードを設定(QoSを設定する) (NON_PERSISTENT/PERSISTENT)
				sender.send( msg );
				msg.acknowledge();//送られたメッセージを認証する
			} catch (JMSException e) {
				e.printStackTrace();
			}
		}
	}
	public List<String> receive()
	{
		List<String> array = new ArrayList<String>();
		if( queueName == null || queueName.length() == 0 )
		{
			return array;
		}

		QueueConnection qc = this.getQueConnection();
		//キューに接続・セッション,QueueReceiverの作成
		try
		{
			// A stopped connection delivers nothing to receivers, so it is started for this poll
			// and stopped again in finally.
			qc.start();
			QueueReceiver receiver = this.getReceiver( queueName );
			// Waits at most 1000 ms, and on timeout msg is null, so the list holds zero or one
			// text. A message that is not a TextMessage raises ClassCastException, which is not
			// caught here.
			TextMessage msg = (TextMessage)receiver.receive( 1000 );
			if( msg != null )
			{
				array.add( msg.getText() );
			}
		} catch (JMSException e1) {
			e1.printStackTrace();
		}
		finally
		{
			try {
				qc.stop();
			} catch (JMSException e1) {
				e1.printStackTrace();
			}
		}

		return array;
	}
}
