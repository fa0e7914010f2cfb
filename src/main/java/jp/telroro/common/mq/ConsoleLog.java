/*
 * Publishes log lines as text messages to the queue named by
 * SystemProperties.getActivemqConsoleMessage(), and does nothing when the console-message flag is
 * off. Each write starts its own thread, which opens an ActiveMQ object for that queue, sends one
 * message and closes it. The caller therefore never waits on the broker, and separate lines may
 * arrive out of order.
 */
package jp.telroro.common.mq;

import java.util.Calendar;

import jp.telroro.common.SystemProperties;
import jp.telroro.common.util.StringUtil;

public class ConsoleLog {

    public static void main(String[] args) {

    } 
    /**
     * 日付込みのログをactivemqConsoleMessageを出力します。
     * (ログの出力は別スレッドなので画面レスポンスは妨げません)
     * @param message ログメッセージ
     */
    public static void writeWithDateTime( String message )
    {
        //コンソールメッセージが表示しない場合は終了
        if( !SystemProperties.getConsoleMessageFlg() )
        {
            return ;
        }

        // Builds the line as the current time in the given pattern (date, time to seconds,
        // milliseconds, then a space), followed by "--> " and the message.
        StringBuffer str = new StringBuffer( 2048 );
        str.append( StringUtil.toSimpleDateFormatString( Calendar.getInstance() ,"yyyy/MM/dd HH:mm:ss SSS " ) );
        str.append( "--> " );
        str.append( message );
        ConsoleLog.write( str.toString() );
    }
    
    /**
     * ログをactivemqConsoleMessageを出力します。
     * (ログの出力は別スレッドなので画面レスポンスは妨げません)
     * @param message ログメッセージ
     */
    public static void write( String message )
    {
        //コンソールメッセージが表示しない場合は終了
        if( !SystemProperties.getConsoleMessageFlg() )
        {
            return ;
        }

        Thread r = new Thread( new ConsoleLogAsync( SystemProperties.getActivemqConsoleMessage() ,message ) );
        r.start();
    }
    /**
     * コンソールログにログを表示する為のランナブルオブジェクト
     */
    public static class ConsoleLogAsync implements Runnable
    {
        String queueName = null;
        String message = null;
        public ConsoleLogAsync( String queueName ,String message )
        {
            this.queueName = queueName;
            this.message = message;
        }
        @Override
        public void run() {
            ActiveMQ mq =null;
            mq = new ActiveMQ( queueName );
            mq.send( message );
            mq.close();

        }
    }

}
