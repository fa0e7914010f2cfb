/*
 * Lends DbConnectionContainer objects to callers identified by a long uniqueId, and keeps them in
 * a list that also serves as the lock. The constructor reads the initial and maximum pool sizes
 * from system parameters and fills the pool. getConnectionContainer first returns the container
 * this id already owns, then the first empty container, then a new one while the pool is below the
 * maximum; otherwise it sleeps and retries. freeConnection releases an id's containers, and
 * closeAllConnections shuts the pool down. When the console message flag is set, a timer prints
 * the pool every minute.
 */
package jp.telroro.common.db;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.ParameterManager;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.mq.ConsoleLog;
import jp.telroro.common.util.Validate;

/**
 *  処理名：  コネクションプール処理
 */
public class DbConnectionPoolBase {

	/** 親クラス */
	private String parentName;

	public String getParentName() {
		return parentName;
	}

	private String driver;
	private String url;
	private String user;
	private String password;

	/** コネクション数　初期値 */
	private int initialConnectionNo = 0;

	/** コネクション数　最大値 */
	private int maxConnectionNo = 0;

	/** リトライ毎の待機ミリ秒 */
	private int limitWaitTime = 100;

	/** 待機リトライ回数 */
	private int limitWaitRetryCount = 100000;

	/** コネクション */
	private ArrayList<DbConnectionContainer> connections = null;

	/**
	 * Created only when the console message flag is set; otherwise it stays null, which
	 * closeAllConnections checks.
	 */
	private DbConnectionPoolBaseTimer timer = null;

	@SuppressWarnings("all")
	protected DbConnectionPoolBase(String parentName, String driver, String url, String user, String password) {
		this.parentName = parentName;
		this.driver = driver;
		this.url = url;
		this.user = user;
		this.password = password;

		// コネクションリスト
		this.connections = new ArrayList();
		// Must run after the list exists, because poolInit locks on it and adds to it.
		poolInit();

		// デバッグ用
		if (SystemProperties.getConsoleMessageFlg()) {
			this.timer = new DbConnectionPoolBaseTimer();
		}

		if (SystemProperties.getConsoleMessageFlg()) {
			this.timer.startTimer();
		}
	}

	/**
	 * プール初期化
	 */
	public void poolInit() {
		synchronized (connections) {
			try {
				// Both values must be integer strings; otherwise the AtareSysException is wrapped
				// in a RuntimeException, so construction fails.
				String initialConnectionNo = ParameterManager.getSystemParameter("db_connection_pool_initial");
				String maxConnectionNo = ParameterManager.getSystemParameter("db_connection_pool_max");

				if (!Validate.isInteger(initialConnectionNo) || !Validate.isInteger(maxConnectionNo)) {
					throw new AtareSysException("99999", "プロパティ定義が不正です。");
				}

				this.initialConnectionNo = Integer.parseInt(initialConnectionNo);
				this.maxConnectionNo = Integer.parseInt(maxConnectionNo);

				// Opens initialConnectionNo containers eagerly; with 0, all containers are created
				// on demand up to maxConnectionNo. Calling poolInit again adds to the existing
				// containers without clearing them.
				for (int i = 0; i < this.initialConnectionNo; i++) {
					DbConnectionContainer container = new DbConnectionContainer(this.parentName, this.driver,
							this.url, this.user, this.password);
					connections.add(container);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * コネクションプールをクローズ
	 */
	public void closeAllConnections() {
		// Each container is closed on its own, and an AtareSysException from one is ignored so the
		// rest still close.
		if (this.connections != null) {
			for (int i = 0; i < this.connections.size(); i++) {
				try {
					DbConnectionContainer container = connections.get(i);
					container.closeConnection();
				} catch (AtareSysException s) {
				}
			}
		}

		// タイマーはデバッグ表示時のみ生成される
		if (this.timer != null) {
			this.timer.stopTimer();
			this.timer.cancel();
		}
		// From here on, getConnectionContainer returns null.
		this.connections = null;
	}

	/**
	 * Connectionを保持しているか
	 *
	 * @return boolean
	 */
	public boolean existConnection(long uniqueId) {

		synchronized (this.connections) {

			for (int i = 0; i < this.connections.size(); i++) {

				DbConnectionContainer container = connections.get(i);

				if (container.isOwn(uniqueId)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * コネクション取得
	 *
	 * @return java.sql.Connection
	 */
	public Connection getConnection(long uniqueId) throws AtareSysException {
		// The same uniqueId gets the same container until freeConnection releases it.
		DbConnectionContainer container = getConnectionContainer(uniqueId);
		return container.getConnection();
	}

	/**
	 * コネクションコンテナー取得
	 *
	 * @return connectorContainer
	 */
	public DbConnectionContainer getConnectionContainer(long uniqueId) throws AtareSysException {
		if (this.connections == null) {
			return null;
		}

		DbConnectionContainer container = null;

		// With the defaults of 100 retries of 100 ms each times 1000 (100000 × 100 ms), a caller
		// can wait about 10,000 seconds before the exception.
		for (int wait = 0; wait < this.limitWaitRetryCount; wait++) {

			synchronized (this.connections) {

				// 現在のuniqueIdが保持しているコネクションがあれば、返す
				for (int i = 0; i < this.connections.size(); i++) {
					container = connections.get(i);

					if (container.isOwn(uniqueId)) {
						return container;
					}
				}

				// 現在のuniqueIdに対して未使用のコネクションがあれば、返す
				for (int i = 0; i < this.connections.size(); i++) {
					container = connections.get(i);

					if (container.isEmpty()) {
						// Claimed under the lock before returning, so no other thread can take the
						// same empty container.
						container.setHold(uniqueId);
						this.printConnectionRequest("コネクションを確保した", uniqueId, container);

						return container;
					}
				}

				// プールに余裕があれば、コネクションを生成し、返す
				if (this.connections.size() < this.maxConnectionNo) {
					container = new DbConnectionContainer(this.parentName, this.driver,
							this.url, this.user, this.password);
					container.setHold(uniqueId);
					this.connections.add(container);

					if (SystemProperties.getConsoleMessageFlg()) {
						this.print("プールに追加したコネクション", uniqueId, container);
					}

					if (SystemProperties.getConsoleMessageFlg()) {
						this.printConnectionList("コネクション追加後");
					}

					return container;
				}
			}

			// Sleeps outside the synchronized block so freeConnection can take the lock and
			// release containers meanwhile; an interrupt is swallowed and the loop continues.
			try {
				Thread.sleep(this.limitWaitTime);
			} catch (InterruptedException e) {
			}

			if (SystemProperties.getConsoleMessageFlg()) {
				this.printConnectionList("コネクション不足　リトライ" + (wait + 1) + "回目");
			}
		}

		throw new AtareSysException("connection is very busy");
	}

	/**
	 * コネクション開放
	 */
	protected void freeConnection(long uniqueId) {

		DbConnectionContainer container = null;

		synchronized (this.connections) {

			// There is no break, so every container owned by the id is freed and logged.
			for (int i = 0; i < this.connections.size(); i++) {
				container = connections.get(i);
				if (container.isOwn(uniqueId)) {
					container.setFree();

					this.printConnectionRequest("コネクションを解放した", uniqueId, container);
				}
			}
		}

		return;
	}

	/**
	 * コネクション表示
	 *
	 * @param message
	 */
	public void printConnectionRequest(String message, long uniqueId, DbConnectionContainer container) {

		// Logs class, parent, message, id and container hash, then caller locations; unlike print,
		// this runs regardless of the console flag.
		StringBuffer str = new StringBuffer(2048);

		str.append(this.getClass().getSimpleName());
		str.append(" ");
		str.append(getParentName());
		str.append(" ");
		str.append(message);
		str.append(" uniqueId=" + uniqueId);
		str.append(" connection=" + container.getHashCode());
		str.append("\n");
		str.append(this.calcParentPrintStackNo());

		ConsoleLog.writeWithDateTime(str.toString());
	}

	/**
	 * 呼び出し元プリントアウト先
	 * @return
	 */
	private String calcParentPrintStackNo(){
		// Finds the first frame whose class name contains "DbManage" and lists up to six frames
		// after it; e.g. a match at index 4 prints frames 5 to 10.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();
		boolean flg = false;
		int no = 0;

		for (int i=0; i<sts.length; i++) {
			if (!flg) {
				if (sts[i].getClassName().indexOf("DbManage")==-1) {
					continue;
				} else {
					flg = true;
				}
			}
			no = i;
			break;
		}

		// If no frame matched, no stays 0 and becomes 1, so the listing starts from frame 1.
		no++;

		if (no==0) {
			return "";
		}

		StringBuffer sb = new StringBuffer(2048);
		int LOOP_COUNT = 6; // 表示行数

		// Bounded by the stack length, so a short stack prints fewer than six entries.
		for (int i=no; i<no+LOOP_COUNT && i<sts.length; i++) {
			sb.append(" ").append(sts[i].getFileName()).append("(").append(sts[i].getLineNumber()).append(")");
		}

		return sb.toString();
	}

	/**
	 * コネクション表示
	 *
	 * @param message
	 */
	private void print(String message, long uniqueId, DbConnectionContainer container) {

		// Unlike printConnectionRequest, this includes the pool size and the configured initial
		// and max counts.
		StringBuffer str = new StringBuffer(2048);

		str.append(this.parentName);
		str.append(" ");
		str.append(message);
		str.append(" ");
		str.append(this.getClass().getSimpleName());
		str.append(" uniqueId=" + uniqueId);
		str.append(" connectors_count=" + this.connections.size());
		str.append(" initialize_no=" + this.initialConnectionNo + " " + "max no = " + this.maxConnectionNo);

		ConsoleLog.writeWithDateTime(str.toString());
	}

	/**
	 * コネクション一覧表示
	 *
	 * @param message
	 */
	public void printConnectionList(String message) {

		synchronized (this.connections) {

			if (this.connections == null) {
				return;
			}

			DbConnectionContainer container = null;
			StringBuffer str = new StringBuffer(2048);

			str.append("\n");
			str.append(this.parentName);
			str.append(" ");
			str.append(message);
			str.append(" \n");

			// One row per container: its list index, then container.show().
			for (int i = 0; i < this.connections.size(); i++) {
				container = connections.get(i);
				str.append(i);
				str.append(" ");
				str.append(container.show());
				str.append("\n");
			}

			str.append("\n");

			ConsoleLog.writeWithDateTime(str.toString());
		}
	}

	/**
	 * ハッシュコードから配列の位置を取得する
	 * @param hashCode
	 * @return 配列の位置　見つからない場合は-1
	 */
	public int getNoByHashCode(int hashCode) {

		DbConnectionContainer container = null;

		// Scans without taking the lock and returns the first index whose container hash matches.
		for (int i = 0; i < this.connections.size(); i++) {
			container = connections.get(i);
			if (container.getHashCode() == hashCode) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Each task owns its own Timer, whose thread calls run to print the pool list.
	 */
	class DbConnectionPoolBaseTimer extends TimerTask {
		private Timer timer = null;

		DbConnectionPoolBaseTimer() {
			this.timer = new Timer();
		}

		public void run() {
			printConnectionList("タイマーで表示");
		}

		public void startTimer() {
			// 即時に1分間隔のタイマーで起動
			this.timer.schedule(this, 0, 60 * 1000);
		}

		/**
		 * Cancelling the Timer stops its thread, and purge drops the cancelled task;
		 * closeAllConnections also cancels the task itself.
		 */
		public void stopTimer() {
			this.timer.cancel();
			this.timer.purge();
		}
	}
}
