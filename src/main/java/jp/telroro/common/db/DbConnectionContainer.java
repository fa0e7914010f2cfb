/*
 * Wraps one JDBC connection that a single thread claims by its id, together with a prepared probe
 * statement used to test whether the connection is alive. The constructor opens the connection and
 * starts a timer that runs the probe every three minutes and reconnects on failure, but only while
 * no thread holds the container. setHold claims the container, probing first and reconnecting if
 * needed. getConnection probes and returns the connection, and setFree rolls back unfinished work
 * and releases it. Ownership checks and changes, and the timer's reconnect, all synchronize on the
 * container itself.
 */
package jp.telroro.common.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.mq.ConsoleLog;
import jp.telroro.common.util.StringUtil;

/**
 * DBコネクションコンテナクラス。
 */
public class DbConnectionContainer {
    /**
     * Id of the holding thread. Both Long.MAX_VALUE and 0 mean the container is free, as isEmpty
     * and isOwn read it.
     */
    private long uniqueId = Long.MAX_VALUE;
    /**
     * Set when a thread claims the container and cleared on release; print and show use it to
     * report elapsed time.
     */
    private Calendar startUsingTime   = null;
    private Connection connection     = null;
    /**
     * Set when the probe in getConnection fails. From then on getConnection throws without probing
     * until createConnection succeeds and clears the flag.
     */
    private boolean connectionErrorFlg  = false;
    /**
     * Refreshed by each successful createConnection.
     */
    private int hashCode  = 0;

    private String parentName;
    private String driver;
    private String url;
    private String user;
    private String password;

    /**
     * Prepared on the current connection and replaced together with it on every reconnect.
     */
    private PreparedStatement state = null;

    private DbConnectionContainerTimer timer = null;

    public int getHashCode() {
        return this.hashCode;
    }

    /**
     * 接続確認用ステートメントを取得する
     * @return 接続確認用ステートメント
     */
    public PreparedStatement getState() {
        return this.state;
    }

    /**
     * コンストラクタ
     * @param parentName  親の名前
     * @param driver      DBドライバ
     * @param url         接続URL
     * @param user        ユーザー
     * @param password    パスワード
     */
    public DbConnectionContainer(
            String parentName,
            String driver,
            String url,
            String user,
            String password) throws AtareSysException {
        this.parentName = parentName;
        this.driver = driver;
        this.url = url;
        this.user = user;
        this.password = password;
        createConnection();
        timer = new DbConnectionContainerTimer(this);
        timer.startTimer();
    }

    /**
     * 自分のコネクションであるかチェックする
     * @param uniqueId スレッドID
     * @return true / false  正しい / だめ
     */
    public boolean isOwn(long uniqueId) {
        // Returns true only when the container is held and the ids match. For example, a free
        // container (MAX_VALUE) asked about id 5 returns false.
        synchronized (this) {
            if (this.uniqueId == Long.MAX_VALUE) {
                return false;
            }
            if (this.uniqueId == 0) {
                return false;
            }
            if (this.uniqueId == uniqueId) {
                return true;
            }
            return false;
        }
    }

    /**
     * 未使用のコネクションであるかチェックする
     * @return true / false  未使用 / 使用中
     */
    public boolean isEmpty() {
        synchronized (this) {
            if (this.uniqueId == Long.MAX_VALUE) {
                return true;
            }
            if (this.uniqueId == 0) {
                return true;
            }
            return false;
        }
    }

    /**
     * フリーにする
     */
    public void setFree() {
        synchronized (this) {
            try {
                // Rolling back discards any transaction left open by the previous holder.
                // Restoring auto-commit means the next holder starts in auto-commit mode.
                if (connection.getAutoCommit() == false)
                    connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.uniqueId = Long.MAX_VALUE;
            this.startUsingTime = null;
        }
    }

    /**
     * 使用中にする
     * @param uniqueId スレッドID
     * @throws AtareSysException
     */
    public void setHold(long uniqueId) throws AtareSysException {
        synchronized (this) {
            // 0 and Long.MAX_VALUE are the free markers, so holding with either id would make the
            // container still look free.
            if (uniqueId == 0 || uniqueId == Long.MAX_VALUE) {
                throw new AtareSysException("バグ");
            }

            try {
                if (connection.getAutoCommit() == false)
                    connection.rollback();
                connection.setAutoCommit(true);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // コネクションが生きているか確認
            try {
                // A failed probe triggers a reconnect before ownership is set. If that reconnect
                // throws, the exception propagates and the container stays free.
                state.executeQuery();
            } catch (SQLException e) {
                print("コネクション確保中。接続が切れていたので再接続をした。　");
                createConnection();
            } catch (Exception e) {
                e.printStackTrace();
                throw new AtareSysException(e);
            }
            this.uniqueId = uniqueId;
            this.startUsingTime = Calendar.getInstance();
        }
    }

    /**
     * DBコネクションの取得
     * @return DBコネクションを返す
     * @throws AtareSysException
     */
    public Connection getConnection() throws AtareSysException {
        // Only a reconnect, through setHold or the timer, clears this flag.
        if (connectionErrorFlg) {
            throw new AtareSysException("コネクション異常発生。");
        }

        // コネクションが生きているか確認
        try {
            // Unlike setHold, a failed probe here does not reconnect. It flags the container and
            // throws.
            state.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
            connectionErrorFlg = true;
            throw new AtareSysException("connection is closed");
        } catch (Exception e) {
            e.printStackTrace();
            connectionErrorFlg = true;
            throw new AtareSysException("connection is closed");
        }
        return connection;
    }

    /**
     * DBコネクションクローズ
     */
    public void closeConnection() throws AtareSysException {
        // Cancels the keep-alive schedule before closing, so no further probes or reconnects are
        // scheduled.
        timer.stopTimer();
        try {
        if (connection != null && connection.isClosed() == false) {
            if (connection.getAutoCommit() == false) {
                connection.rollback();
            }
            connection.close();
        }
        } catch(SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DBコネクション作成
     */
    private void createConnection() throws AtareSysException {
        // The connection field is assigned last, after the probe statement has been prepared on
        // the new connection. Every failure is wrapped in AtareSysException.
        Connection connection = null;
        try {
            Class.forName(driver);
            connection = DriverManager.getConnection(url,user,password);
            state = connection.prepareStatement("select 1;");
            this.hashCode = connection.hashCode();
            this.connectionErrorFlg = false;
            this.connection = connection;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new AtareSysException(e);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new AtareSysException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new AtareSysException(e);
        }
    }

    /**
     * 状態をメッセージ付きでコンソールに出力する
     * @param message メッセージ
     */
    private void print(String message) {
        // Builds one console line from the container name, message, owner id ("空" when free) and
        // connection hash, with elapsed time when the container is held.
        StringBuffer str = new StringBuffer(2048);
        Calendar now = Calendar.getInstance();
        str.append(parentName);
        str.append(" ");
        str.append(message);
        str.append(" ");
        str.append(getClass().getSimpleName());
        str.append(" uniqueId=" + (uniqueId == Long.MAX_VALUE ? "空" : uniqueId));
        str.append(" connection=" + connection.hashCode());

        if (startUsingTime != null) {
            // Splits the elapsed milliseconds into hours, minutes, seconds and milliseconds
            // without zero padding. For example, 3,723,456 ms gives h=1, m=2, s=3, ms=456, printed
            // as "1:2:3_456".
            long b = now.getTimeInMillis() - startUsingTime.getTimeInMillis();
            long h = b / (60 * 60 * 1000);
            long m = b % (60 * 60 * 1000) / (60 * 1000);
            long s = b % (60 * 1000) / (1000);
            long ms = b % (1000);
            String elapse = h + ":" + m + ":" + s + "_" + ms;
            str.append(" elapsed time = " + elapse);
        }

        ConsoleLog.writeWithDateTime(str.toString());
    }

    /**
     * 内容を文字列で取得する
     * @return 内容の文字列
     */
    public String show() {
        // Same content as print, but prefixed with the current timestamp, using the connection's
        // class name, and returned as a string instead of logged.
        StringBuffer str = new StringBuffer(2048);
        Calendar now = Calendar.getInstance();
        str.append(StringUtil.toSimpleDateFormatString(now,"yyyy/MM/dd HH:mm:ss SSS "));
        str.append(parentName);
        str.append(" ");
        str.append(connection.getClass().getSimpleName());
        str.append(" uniqueId=" + (uniqueId == Long.MAX_VALUE ? "空" : uniqueId));
        str.append(" connection=" + connection.hashCode());

        if (startUsingTime != null) {
            long b = now.getTimeInMillis() - startUsingTime.getTimeInMillis();
            long h = b / (60 * 60 * 1000);
            long m = b % (60 * 60 * 1000) / (60 * 1000);
            long s = b % (60 * 1000) / (1000);
            long ms = b % (1000);
            String elapse = h + ":" + m + ":" + s + "_" + ms;
            str.append(" elapsed time = " + elapse);
        }
        return str.toString();
    }

    /**
     * 接続確認用SQLを定期実行するタイマークラス
     * コネクションの寿命維持用。
     */
    class DbConnectionContainerTimer extends TimerTask {
        /**
         * Each container owns its own java.util.Timer, and therefore its own background scheduling
         * thread.
         */
        private java.util.Timer timer = null;
        private DbConnectionContainer container = null;

        /**
         * コンストラクタ
         */
        DbConnectionContainerTimer(DbConnectionContainer container) {
            this.container = container;
            timer = new java.util.Timer();
        }

        /**
         * キープアライブ処理
         */
        @Override
        public void run() {
            try {
                // The probe runs on whatever connection is current. A successful probe is logged,
                // and only an SQLException leads to a reconnect attempt.
                container.getState().executeQuery();
                container.print("KEEP　ALIVE");
            } catch (SQLException e) {
                reConnect();
            }
        }

        /**
         * 未使用のコネクションであれば再接続する
         */
        private void reConnect() {
            // Locking the container serializes this with setHold and setFree. A held connection is
            // not replaced under its holder; the next setHold probes it and reconnects instead.
            synchronized (container) {
                if (container.isEmpty() == true) {
                    try {
                        container.createConnection();
                        container.print("KEEP　ALIVEで発見。接続が切れていたので再接続をした。　");
                    } catch (AtareSysException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * タイマー開始
         */
        public void startTimer(){
            // The first run is immediate (delay 0), and later runs follow every 180,000 ms.
            timer.schedule(this, 0, 3*60*1000);
        }

        /**
         * タイマー停止
         */
        public void stopTimer(){
            // Cancel ends the schedule, and purge then removes cancelled tasks from the timer's
            // queue.
            timer.cancel();
            timer.purge();
        }
    }

    public static void main(String[] args) {

    }
}
