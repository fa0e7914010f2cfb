/*
 * Sends text messages to any named queue over one static connection and session shared by every
 * caller in the JVM. The broker URI can be set with setActiveMQUri before first use; otherwise
 * getQueConnection reads it from SystemProperties when it first creates the connection. Each send
 * builds a fresh queue handle and sender and closes that sender afterwards. The session and
 * connection stay open until close().
 */
package jp.telroro.common.mq;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TextMessage;

import jp.telroro.common.SystemProperties;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ActiveMQStatic {
	
	public static void main ( String [] args )
	{
		ActiveMQStatic.setActiveMQUri("tcp://172.20.101.202:61616");
		ActiveMQStatic.send("text_cscwork" ,"テスト中です" );
		ActiveMQStatic.close();
	}
		
	private static String activeMQUri     = null;
	private static QueueConnection connection   = null;
	private static QueueSession session         = null;
	/**
	 * The URI only affects the next connection made; once a connection is cached, a new URI is not
	 * applied to it.
	 */
	public static void setActiveMQUri( String mqUri )
	{
		activeMQUri = mqUri;
	}
	private static QueueConnection getQueConnection()
	{
		if( connection != null )
		{
			return connection;
		}
		if( activeMQUri == null  )
		{
			activeMQUri = SystemProperties.getActiveMQUri();
		}

		try
		{
			QueueConnectionFactory factory = new ActiveMQConnectionFactory( activeMQUri );
			connection = factory.createQueueConnection();
		} catch (JMSException e1) {
			e1.printStackTrace();

			connection = null;
		}
		return connection;
	}	
	
	private static QueueSession getSession(){

		if( session != null )
		{//セッションが既にある場合はそれを返す
			return session;
		}
		try
		{
			 // The session is non-transacted and auto-acknowledge, created once and reused by
			 // every send.
			 session  =getQueConnection().createQueueSession(false , QueueSession.AUTO_ACKNOWLEDGE );//セッション作成
		} catch (JMSException e1) {
			e1.printStackTrace();

			connection = null;
		}
		return session;

	}
	

	private static Queue getQueue( String queueName )
	{
		Queue queue = null;
		try
		{
			queue = getSession().createQueue( queueName );
		} catch (JMSException e1) {
			e1.printStackTrace();
			queue = null;
		}
		return queue;
	}
	private static QueueSender getSender( String queueName )
	{
		QueueSender sender = null;
		try
		{
			Queue queue = getQueue( queueName );
			sender = getSession().createSender( queue ); //QueueSender を作成
		} catch (JMSException e) {
			e.printStackTrace();
			sender = null;
		}
		return sender;
	}	
	
	public static void close()
	{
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
		}catch(JMSException e)
		{
			e.printStackTrace();			
		}

	}
	public static boolean send( String queueName ,String message )
	{
		QueueSender sender = null;
		try
		{
			sender = getSender( queueName );
			TextMessage msg = session.createTextMessage( message );
			// No delivery mode is set here, so the JMS default (persistent) applies, unlike
			// ActiveMQ.send.
			sender.send( msg );
		}catch( JMSException e )
		{
			e.printStackTrace();
			return false;
		} finally
		{
			// The per-call sender is closed even when sending failed. A failure while closing is
			// printed and does not change the result.
			try {
				if( sender != null )
				{
					sender.close();
				}
			} catch (JMSException e) {
				e.printStackTrace();
			}

		}
		return true;
	}
}
