/*
 * Issues identifiers of two kinds: random strings drawn with SecureRandom, and per-key running
 * numbers kept in table t_getnumber. getNumber and getNumberChar each open their own DbIsolate and
 * transaction, then select the key's row with an exclusive row lock. They insert a fresh row when
 * none exists, or advance the sequence when there is one, then commit, or roll back on any
 * failure, and always free the connection. The sequence restarts when the stored date falls behind
 * the current day, month, year or year count named by count_pattern. getUniqueNo interleaves
 * random characters with the "uuid" key's number, and numToChar turns a date into letters.
 */
package jp.telroro.common.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.security.SecureRandom;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.SystemProperties;
import jp.telroro.common.log.LogManager;
import jp.telroro.common.util.Validate;

/**
 * Number Getter
 * 
 */
public final class GetNumber {
	/**
	 * Written to only in modifiedNumberChar, to record a day rollover.
	 */
	private static LogManager	log	= LogManager.getInstance() ;

	/**
	 * Demonstration entry point that prints one 15-character unique number.
	 */
	public static void main( String		args[]
						   ) 
		throws AtareSysException
	{
		String	str	 ;
		
		
		str	=	getUniqueNo( 15 ) ;
		
		System.out.println( str ) ;
		// プールの接続とそのタイマーを閉じて終了できるようにする
		DbIsolate.closeAllConnections() ;
	}
	
	/**
	 * コンストラクタ
	 * 
	 */
	private GetNumber(){}
		
	/**
	 * ランダムな文字列を取り出す。
	 *  
	 * @param keta     桁数
	 * @return         ランダムな文字列
	 */
	public static String getRandomNo(int keta) {
		// Uses a fixed default alphabet, so every character of the result comes from that set.
		return GetNumber.getRandomNo(keta, "abcdefghijkmnprstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789_") ;
	}
	
	/**
	 * ランダムな文字列を取り出す。
	 *  
	 * @param keta     桁数
	 * @param pRandStr 作成に使う文字列
	 * @return         ランダムな文字列
	 */
	public static String getRandomNo(int keta, String pRandStr) {
		String	randStr ;
		
		// Returns "" for a null or empty alphabet because nextInt(0) would throw
		// IllegalArgumentException; a keta of zero also yields "".
		if ( pRandStr == null ||
			 pRandStr.equals("")
		   ){
			return "";			
		}
		
		randStr = pRandStr ;
		
		// A negative keta makes this capacity constructor throw NegativeArraySizeException before
		// any character is drawn.
		StringBuffer retBuf	= new StringBuffer(keta);
		SecureRandom	rand	= new SecureRandom();
		for (int i = 0; i < keta; i++) {
			// Each position is picked on its own and uniformly from the alphabet, so characters
			// may repeat.
			retBuf.append(randStr.charAt(rand.nextInt(randStr.length())));
		}
		return retBuf.toString();
	}
	
	/**
	 * ランダムな数字と一意となる單号からユニークな番号を取り出す。
	 *  
	 * @param pKeta    桁数
	 * @return 		   文字列
	 */
	public static String getUniqueNo(int pKeta) 
									throws AtareSysException{
		StringBuffer retStr	= new StringBuffer() ;
		
		int		keta		;
		String	number		;
		String	random		;
		int		numberLen	;
		int		randomLen	;

		// Any request under 15, including zero or negative, is raised to 15.
		if ( pKeta < 15 ){
			keta	= 15 ;
		} else {
			keta	= pKeta ;
		}
		
		// 單号を取り出す
		number	= GetNumber.getNumber( "uuid" ) ;
		// A row created by storeNumber yields 8 date digits plus 5 sequence digits, 13 characters,
		// so a keta of 15 leaves 2 random characters.
		numberLen	= number.length() ;

 		// ランダムな文字列取り出し
 		random	= GetNumber.getRandomNo(keta - numberLen);
 		// If the stored number is longer than keta, keta - numberLen is negative and getRandomNo
 		// throws.
 		randomLen	= random.length() ;
 
 		// Alternates one random character then one number character per index, and the longer
 		// string's tail follows alone. Random "ab" with number "1234567890123" gives
 		// "a1b234567890123", whose length equals keta.
 		for (int i = 0; i < numberLen || i < randomLen; i++) {
 			if ( i < randomLen ){
	 			retStr.append(random.charAt( i )) ;
 			}
 			if ( i < numberLen ){
 				retStr.append(number.charAt( i )) ;
 			}
		}
 		
		return retStr.toString();
	}
	
	/*************************************
	 * 番号取得更新
	 * 
	 * @param pTableName 対象テーブル
	 * @return 新しい番号
	 */
	public static String getNumberChar( String	pTableName
								 	  ) 
		throws AtareSysException
	{
		// Stays null only if an exception escapes, so a normal return always carries the issued
		// number.
		String							retStr		= null ;
		List<HashMap<String, String>>	list		= null ;
		DbIsolate						db			= null ;
				
		try {
			// The lock taken by the select lasts until commit or rollback, so concurrent callers
			// for the same key with an existing row wait on each other.
			db		= new DbIsolate() ;
			db.dbBeginTran() ;

			// Picks lock syntax by searching the configured JDBC driver name; only the SQL Server
			// branch differs, and the remaining three build the same FOR UPDATE query.
			String	driverName	= SystemProperties.getDbDriver() ;
			String	sqlStr		= "" ;
			if( driverName.indexOf( "postgresql" ) > 0 ){
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			} else if( driverName.indexOf( "sqlserver" ) > 0 ){
				// SQL Server takes the lock through table hints: ROWLOCK keeps it at row level,
				// XLOCK makes it exclusive and HOLDLOCK keeps it to the end of the transaction.
				sqlStr	= new StringBuilder(	"select * from t_getnumber with (ROWLOCK,XLOCK,HOLDLOCK) where table_name = " )
								.append( DbS.chara(pTableName) ).append( " ;" )
								.toString() ;
			} else if( driverName.indexOf( "mysql" ) > 0 ){
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			} else {
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			}
			
			// データ取得
			list	= db.dbSelect( sqlStr ) ;
			
			// Zero rows means the key is new and gets inserted, one row is advanced, and more than
			// one aborts, which rolls the transaction back.
			int	rowCount	= list.size() ;
			if( rowCount == 0 ){
				// データがない場合
				retStr	= storeNumberChar( db, pTableName  ) ;
			} else if( rowCount == 1 ){
				// データがある場合
				retStr	= modifiedNumberChar( db, list ) ;
			} else {
				// 複数行取得してしまった場合
				// 本来ありえない
				throw new AtareSysException() ;
			}
			
			// Commits only after the insert or update has succeeded, so the number returned
			// matches what is stored.
			db.dbCommitTran() ;
		} catch ( AtareSysException e ){
			// Every failure, the method's own exceptions included, is rolled back and rethrown
			// wrapped in a new AtareSysException.
			e.printStackTrace();
			db.dbRollbackTran() ;
			
			throw new AtareSysException( e ) ;
		} catch ( Exception e ) {
			e.printStackTrace() ;
			db.dbRollbackTran() ;
			
			throw new AtareSysException( e ) ;
		} finally {
			// Runs on success and on failure, so each call hands its connection back.
			db.freeConnection() ;
		}
		// Holds prefix, letter-encoded date and zero-padded sequence, as built by storeNumberChar
		// or modifiedNumberChar.
		return retStr ;
	}	

	/*************************************
	 * 番号取得更新
	 * 
	 * @param pTableName 対象テーブル
	 * @return 新しい番号
	 */
	public static String getNumber( String	pTableName
								  ) 
		throws AtareSysException
	{
		// Follows the same transaction and lock flow as getNumberChar, but the date part comes out
		// as eight digits, not letters.
		String							retStr		= "" ;
		List<HashMap<String, String>>	list		= null ;
		DbIsolate						db			= null ;
				
		try {
			// Each call uses its own connection and transaction, and the row lock taken below
			// lasts until commit or rollback.
			db		= new DbIsolate() ;
			db.dbBeginTran() ;

			String	driverName	= SystemProperties.getDbDriver() ;
			String	sqlStr		= "" ;
			// The driver-name test matches the one in getNumberChar; only SQL Server uses lock
			// hints.
			if( driverName.indexOf( "postgresql" ) > 0 ){
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			} else if( driverName.indexOf( "sqlserver" ) > 0 ){
				// The hints give an exclusive row lock held to the end of the transaction.
				sqlStr	= new StringBuilder(	"select * from t_getnumber with (ROWLOCK,XLOCK,HOLDLOCK) where table_name = " )
								.append( DbS.chara(pTableName) ).append( " ;" )
								.toString() ;
			} else if( driverName.indexOf( "mysql" ) > 0 ){
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			} else {
				sqlStr	= new StringBuilder(	"select * from t_getnumber where table_name = " )
								.append( DbS.chara(pTableName) ).append( " for update;" )
								.toString() ;
			}
			
			// データ取得
			list	= db.dbSelect( sqlStr ) ;
			
			// A missing row leads to an insert of sequence 1, a single row to an increment, and
			// more than one to an exception.
			int	rowCount	= list.size() ;
			if( rowCount == 0 ){
				// データがない場合
				retStr	= storeNumber( db, pTableName  ) ;
			} else if( rowCount == 1 ){
				// データがある場合
				retStr	= modifiedNumber( db, list ) ;
			} else {
				// 複数行取得してしまった場合
				// 本来ありえない
				throw new AtareSysException() ;
			}
			
			// Committing here releases the row lock taken by the select.
			db.dbCommitTran() ;
		} catch ( AtareSysException e ){
			e.printStackTrace();
			// Rollback undoes a half-done insert or update before the failure is rethrown wrapped.
			db.dbRollbackTran() ;
			
			throw new AtareSysException( e ) ;
		} catch ( Exception e ) {
			e.printStackTrace() ;
			db.dbRollbackTran() ;
			
			throw new AtareSysException( e ) ;
		} finally {
			// Frees the connection on both the success and the failure path.
			db.freeConnection() ;
		}
		return retStr ;
	}	

	/*************************************
	 * データ保管
	 * 
	 * @param dbIsolate Dbｺﾈｸｼｮﾝｵﾌﾞｼﾞｪｸﾄ
	 * @param pTableName 対象テーブルキー
	 * @return 新しく設定された番号
	 */
	private static String storeNumberChar( DbIsolate	dbIsolate,
									   String		pTableName
									 ) 
		throws AtareSysException
	{
		// Seeds a new key with an empty prefix, today's date, sequence 1, width 5 and pattern "D",
		// so later calls for it reset daily.
		String						sql ;
		
		String						tableName		= pTableName ;
		String						prefix			= "" ;
		Date 						latestDate		= new Date() ;
		int							seqNumber			= 1 ;
		int							seqNumberLen		= 5 ;
		String						countPattern	= "D" ;
		
		// Width 5 gives the format "%05d", which turns 1 into "00001".
		String	format				= new StringBuilder("%0").append(seqNumberLen).append("d").toString() ;		
		// The date part is numToChar of today, so the first number is the letter code followed by
		// "00001".
		String	latestNumber	= new StringBuilder(prefix)
								.append(numToChar(latestDate))
								.append(String.format( format, seqNumber ) )
								.toString() ;
		
		// Storing the full initial state makes the next call for this key find one row and take
		// the update path.
		sql	=	new StringBuilder("insert into t_getnumber ")
					.append("( table_name,prefix,latest_date,seq_number,seq_number_len,count_pattern,latest_number ) ")
					.append("values")
					.append(" ( ")
					.append(		DbO.chara(tableName)		).append(",")
					.append(		DbO.chara(prefix)		).append(",")
					.append(		DbO.ymd(latestDate)	).append(",")
					.append(		DbO.num(seqNumber)			).append(",")
					.append(		DbO.num(seqNumberLen)		).append(",")
					.append(		DbO.chara(countPattern)	).append(",")
					.append(		DbO.chara(latestNumber)	)
					.append(" );")
					.toString() ;
	
		// The returned row count is not checked here; a failing statement still surfaces through
		// the caller's catch.
		dbIsolate.dbExec( sql ) ;

		// Rebuilds the same text as latestNumber from the same inputs.
		return new StringBuilder(prefix)
				.append(numToChar(latestDate))
				.append(String.format( format, seqNumber ) )
				.toString() ;	
	}	

	/*************************************
	 * 番号計算
	 * 
	 * @param dbIsolate Dbｺﾈｸｼｮﾝｵﾌﾞｼﾞｪｸﾄ
	 * @param list 取得データ
	 * @return 新しく設定された番号
	 */
	private static String modifiedNumberChar( DbIsolate						dbIsolate,
										  List<HashMap<String, String>>	list
										) 
		throws AtareSysException
	{
		SimpleDateFormat		sdf		;
		String					sql		;
		int						ret ;
		boolean					latestDateModifyFlg	= false ;
		
		// Gives the current date as eight digits so it can be compared with the stored date as
		// whole integers.
		sdf	=	new SimpleDateFormat( "yyyyMMdd" ) ;

 		// The caller has already checked that the list holds exactly one row.
 		HashMap<String, String>	map				= list.get( 0 ) ;
 		String					tableName		= DbI.chara( map.get( "table_name" ) ) ; 
 		// フォーマット
 		String					prefix			= DbI.chara( map.get( "prefix" ) ) ;
 		// 末日
 		String					latestDate		= DbI.ymd( map.get( "latest_date" ) ) ;
 		// Reads characters 0-4, 5-7 and 8-10 of the stored date, so DbI.ymd must return year,
 		// month and day at those offsets with one separator between them.
 		String 					yyyymmdd		= new StringBuilder( latestDate.substring( 0, 4 ) )
													.append( latestDate.substring( 5, 7 ) )
													.append( latestDate.substring( 8, 10 ) )
													.toString() ;
 		// 最新番号
 		int						seqNumber		= Integer.valueOf( DbI.num0( map.get( "seq_number" ) ) ) ;
 		// 番号桁
 		int						seqNumberLen	= Integer.valueOf( DbI.num0(map.get( "seq_number_len" ) ) ) ;
 		// 処理時間単位
 		String					countPattern	= DbI.chara( map.get( "count_pattern" ) ) ;
 		// 最新番号
 		String					latestNumber	= DbI.chara( map.get( "latest_number" ) ) ;
		// Only the current date matters, because the comparisons below look at year, month or day
		// and never at the time.
		String					nowDate			= sdf.format( new Date() ) ;
		
		// Only the first character of count_pattern is switched on, and an empty pattern throws
		// StringIndexOutOfBoundsException here.
		switch ( countPattern.charAt( 0 )  ){
		// Daily pattern: any stored day earlier than today restarts the sequence, while a stored
		// day equal to or later than today keeps counting.
		case 'D':
			if( Integer.parseInt( yyyymmdd.substring( 0, 8 )	 ) <
				Integer.parseInt( nowDate.substring(0, 8 ) )
			  ){
				// 入力日付が異なる場合
				log.info( GetNumber.class, new StringBuilder("ナンバーの日付を変更しました。")
													.append(" before=")
													.append(yyyymmdd)
													.append(" now=")
													.append(nowDate)
													.toString()) ;
				
				// Rebuilds the date in slash form because numToChar(String) parses it with the
				// pattern yyyy/MM/dd.
				latestDate	= new StringBuilder(nowDate.substring( 0, 4 ))
								.append("/").append(nowDate.substring( 4, 6 ))
								.append("/").append(nowDate.substring( 6, 8 ))
								.toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// Tells the update below to write latest_date as well.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			// Setting seqNumber to 0 above makes the increment further down issue 1 for the new
			// day.
			break ;
		// Monthly pattern compares yyyyMM as an integer and, on rollover, stores the first day of
		// the current month.
		case 'M':
			if( Integer.parseInt( yyyymmdd.substring( 0, 6 )	 ) <
				Integer.parseInt( nowDate.substring(0, 6 ) )
		  	  ){
				latestDate	= new StringBuilder(nowDate.substring( 0, 4 ))
								.append("/").append(nowDate.substring( 4, 6 ))
								.append("/01").toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// Marks the date for saving so the next call compares against the new month.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			break ;
		// Yearly pattern compares only the four-digit year and moves the date to the first of
		// January.
		case 'Y':
			if( Integer.parseInt( yyyymmdd.substring( 0, 4 )	 ) <
				Integer.parseInt( nowDate.substring(0, 4 ) )
			  ){
				latestDate	= new StringBuilder(nowDate.substring( 0, 4 ))
								.append("/01/01" )
								.toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// The date is saved with the reset so it is not repeated on the next call.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			break ;
		// Digit patterns pass the switch to this branch unless the first digit is a letter case,
		// so a pattern such as "3" counts years.
		default  :
			// 期間が数値だった場合は年の指定
			if( Validate.isNumeric( countPattern ) ){
				// Reads the year from latestDate directly; yyyymmdd carries the same four digits.
				int		oYYYY	= Integer.parseInt( latestDate.substring( 0, 4 ) ) ;
				int		nYYYY	= Integer.parseInt( nowDate.substring(0, 4 ) ) ;
				
				// A period of N years restarts once stored year + N reaches the current year. With
				// N = 3 and a stored year Y, the reset first happens in year Y + 3.
				if( oYYYY + Integer.parseInt( countPattern ) <= nYYYY  ){
					latestDate	= new StringBuilder( nowDate.substring(0, 4) )
									.append("/01/01" )
									.toString() ;
					
					yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
									.append( latestDate.substring( 5, 7 ) )
									.append( latestDate.substring( 8, 10 ) )
									.toString() ; 
					// On reset the stored date jumps to the first of January of the current year,
					// so the next period is counted from there.
					latestDateModifyFlg	= true ;
					
					// 連番を戻す
					seqNumber	= 0 ;
				}
			}
			// とりえず日変更にしておく
			else { 
				// Any other pattern is handled as daily; the change lives only in this local
				// variable and is never written back.
				countPattern	= "D" ;
				if( Integer.parseInt( yyyymmdd.substring( 0, 8 )	 ) <
					Integer.parseInt( nowDate.substring(0, 8 ) )
				  ){
					latestDate	= new StringBuilder( nowDate.substring( 0, 4 ))
									.append("/").append(nowDate.substring( 4, 6 ))
									.append("/").append(nowDate.substring( 6, 8 ))
									.toString() ;
					// 表記変更
					yyyymmdd	= new StringBuilder(latestDate.substring( 0, 4 ))
									.append(latestDate.substring( 5, 7 ))
									.append(latestDate.substring( 8, 10 ))
									.toString() ; 
					// This fallback behaves exactly like case 'D'.
					latestDateModifyFlg	= true ;					
					// 連番を戻す
					seqNumber	= 0 ;
				}
			}
			// Without a reset, seqNumber keeps the stored value and latestDate keeps the stored
			// date.
			break ;
		}
		
		// 連番まで埋まってしまった場合
		if( Integer.parseInt(repeat('9',seqNumberLen)) == seqNumber ){
			// 異常終了
			throw new AtareSysException(
					new StringBuilder("self Exception in modify_number seq_number overfllow: table_name=")
							.append(tableName)
							.append(" latest_date=")
							.append(latestDate)
							.append("　latest_number=")
							.append(latestNumber)
							.toString()
				 ) ;			
		}
		// The check above stops at the all-nines value for the width, so width 5 issues at most
		// 99999. A width of 10 or more gives nines that parseInt cannot hold, and a
		// NumberFormatException is thrown.
		seqNumber++ ;
		
		// The width comes from the row, so a stored seq_number_len of 3 gives "%03d" and pads 7 to
		// "007".
		String	format	= new StringBuilder("%0").append(seqNumberLen).append("d").toString() ;
		// On the path without a reset, latestDate is the stored value, so it must parse as
		// yyyy/MM/dd inside numToChar.
		latestNumber	= new StringBuilder(prefix)
								.append(numToChar(latestDate))
								.append(String.format( format, seqNumber ) )
								.toString() ;
		
		// Only a reset rewrites latest_date; otherwise the sequence and the number alone change.
		if( latestDateModifyFlg ){
			sql	=	new StringBuilder( "update t_getnumber set " )
						.append(	" latest_date = " ).append(	DbO.ymd( latestDate ) ).append(",")
						.append(	" seq_number = " ).append( DbO.num( seqNumber ) ).append(",")
						.append(	" latest_number = " ).append( DbO.chara( latestNumber ) )
						.append( " where table_name = " ).append( DbS.chara(tableName) )
						.append( " ;" )
						.toString() ;
		} else {
			sql	=	new StringBuilder( "update t_getnumber set " )
						.append(	" seq_number = " ).append( DbO.num( seqNumber ) ).append(",")
						.append(	" latest_number = " ).append( DbO.chara( latestNumber ) )
						.append( " where table_name = " ).append( DbS.chara(tableName) )
						.append( " ;" )
						.toString() ;
		}
		
		// The count of affected rows is checked, and zero aborts so the caller rolls back.
		ret	= dbIsolate.dbExec( sql ) ;
		if( ret == 0 ){
			// 更新に失敗した場合は異常終了
			throw new AtareSysException(
					new StringBuilder("self Exception in modify_number seq_number overfllow: table_name=")
							.append(tableName)
							.append(" latest_date=")
							.append(latestDate)
							.append(" latest_number=")
							.append(latestNumber)
							.toString()
				 ) ;
		}
		
		// Recomputes the same value just stored in latest_number.
		return new StringBuilder(prefix)
					.append(numToChar(latestDate))
					.append(String.format( format, seqNumber ))
					.toString() ;		
	}	


	/*******************************
	 * データ保管
	 * 
	 * @param dbIsolate Dbｺﾈｸｼｮﾝｵﾌﾞｼﾞｪｸﾄ
	 * @param pTableName 対象テーブルキー
	 * @return 新しく設定された番号
	 */
	private static String storeNumber( DbIsolate	dbIsolate,
									   String		pTableName
									 ) 
		throws AtareSysException
	{
		// Uses the same defaults as storeNumberChar, but the date part is plain yyyyMMdd digits.
		String						sql ;
		
		String						tableName		= pTableName ;
		String						prefix			= "" ;
		Date 						latestDate		= new Date() ;
		int							seqNumber			= 1 ;
		int							seqNumberLen		= 5 ;
		String						countPattern	= "D" ;
		
		String	format				= new StringBuilder("%0").append(seqNumberLen).append("d").toString() ;		
		// The eight-digit format makes the first number for a new key 13 characters long with the
		// empty prefix.
		SimpleDateFormat	sdf				= new SimpleDateFormat( "yyyyMMdd" ) ;
		String	latestNumber	= new StringBuilder(prefix)
								.append(sdf.format( latestDate ))
								.append(String.format( format, seqNumber ) )
								.toString() ;
		
		sql	=	new StringBuilder("insert into t_getnumber ")
					.append("( table_name,prefix,latest_date,seq_number,seq_number_len,count_pattern,latest_number ) ")
					.append("values")
					.append(" ( ")
					.append(		DbO.chara(tableName)		).append(",")
					.append(		DbO.chara(prefix)		).append(",")
					.append(		DbO.ymd(latestDate)	).append(",")
					.append(		DbO.num(seqNumber)			).append(",")
					.append(		DbO.num(seqNumberLen)		).append(",")
					.append(		DbO.chara(countPattern)	).append(",")
					.append(		DbO.chara(latestNumber)	)
					.append(" );")
					.toString() ;
	
		// The returned row count is unused; errors reach the caller's catch.
		dbIsolate.dbExec( sql ) ;

		// The stored and returned values are the same string.
		return latestNumber ;	
	}	

	/*************************************
	 * 番号計算
	 * 
	 * @param dbIsolate Dbｺﾈｸｼｮﾝｵﾌﾞｼﾞｪｸﾄ
	 * @param list 取得データ
	 * @return 新しく設定された番号
	 */
	private static String modifiedNumber( DbIsolate						dbIsolate,
										  List<HashMap<String, String>>	list
										) 
		throws AtareSysException
	{
		// Applies the same reset rules as modifiedNumberChar without logging, and writes the date
		// as digits, not letters.
		SimpleDateFormat		sdf		;
		String					sql		;
		int						ret ;
		boolean					latestDateModifyFlg	= false ;
		
		sdf	=	new SimpleDateFormat( "yyyyMMdd" ) ;

 		// The caller guarantees exactly one row.
 		HashMap<String, String>	map				= list.get( 0 ) ;
 		String					tableName		= DbI.chara( map.get( "table_name" ) ) ; 
 		// フォーマット
 		String					prefix			= DbI.chara( map.get( "prefix" ) ) ;
 		// 末日
 		String					latestDate		= DbI.ymd( map.get( "latest_date" ) ) ;
 		// The substring offsets expect year, month and day separated by one character each, as in
 		// yyyy/MM/dd.
 		String 					yyyymmdd		= new StringBuilder( latestDate.substring( 0, 4 ) )
													.append( latestDate.substring( 5, 7 ) )
													.append( latestDate.substring( 8, 10 ) )
													.toString() ;
 		// 最新番号
 		int						seqNumber		= Integer.valueOf( DbI.num0( map.get( "seq_number" ) ) ) ;
 		// 番号桁
 		int						seqNumberLen	= Integer.valueOf( DbI.num0(map.get( "seq_number_len" ) ) ) ;
 		// 処理時間単位
 		String					countPattern	= DbI.chara( map.get( "count_pattern" ) ) ;
 		// 最新番号
 		String					latestNumber	= DbI.chara( map.get( "latest_number" ) ) ;
		// Eight digits of today, compared numerically with parts of yyyymmdd.
		String					nowDate			= sdf.format( new Date() ) ;
		
		// An empty count_pattern throws here because the pattern has no first character.
		switch ( countPattern.charAt( 0 )  ){
		// A stored day before today resets the sequence so the increment below gives 1.
		case 'D':
			if( Integer.parseInt( yyyymmdd.substring( 0, 8 )	 ) <
				Integer.parseInt( nowDate.substring(0, 8 ) )
			  ){
				// 入力日付が異なる場合
				latestDate	= new StringBuilder( nowDate.substring(0, 4) )
								.append("/").append(nowDate.substring( 4, 6 ))
								.append("/").append(nowDate.substring( 6, 8 ))
								.toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// The flag adds latest_date to the update statement.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			break ;
		// The month rollover compares yyyyMM integers and restarts on the first of the current
		// month.
		case 'M':
			if( Integer.parseInt( yyyymmdd.substring( 0, 6 )	 ) <
				Integer.parseInt( nowDate.substring(0, 6 ) )
		  	  ){
				latestDate	= new StringBuilder(nowDate.substring(0, 4))
								.append("/").append(nowDate.substring( 4, 6 ))
								.append("/01").toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// The new month start is saved for later comparisons.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			break ;
		// The year rollover compares only the year digits.
		case 'Y':
			if( Integer.parseInt( yyyymmdd.substring( 0, 4 )	 ) <
				Integer.parseInt( nowDate.substring(0, 4 ) )
			  ){
				latestDate	= new StringBuilder( nowDate.substring(0, 4) )
								.append( "/01/01" )
								.toString() ;
				// 表記変更
				yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
								.append( latestDate.substring( 5, 7 ) )
								.append( latestDate.substring( 8, 10 ) )
								.toString() ; 
				// Saves the first of January as the new period start.
				latestDateModifyFlg	= true ;
				
				// 連番を戻す
				seqNumber	= 0 ;
			}
			break ;
		// A numeric pattern N resets when stored year + N is at or below the current year;
		// anything else acts as daily.
		default  :
			// 期間が数値だった場合は年の指定
			if( Validate.isNumeric( countPattern ) ){
				int		oYYYY	= Integer.parseInt( latestDate.substring( 0, 4 ) ) ;
				int		nYYYY	= Integer.parseInt( nowDate.substring(0, 4 ) ) ;
				
				// N = 1 behaves like the yearly pattern, since stored year + 1 <= current year
				// means a later year.
				if( oYYYY + Integer.parseInt( countPattern ) <= nYYYY  ){
					latestDate	= new StringBuilder( nowDate.substring(0, 4) )
									.append("/01/01" )
									.toString() ;
					
					yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
									.append( latestDate.substring( 5, 7 ) )
									.append( latestDate.substring( 8, 10 ) )
									.toString() ; 
					latestDateModifyFlg	= true ;
					
					// 連番を戻す
					seqNumber	= 0 ;
				}
			}
			// とりえず日変更にしておく
			else { 
				// The daily fallback only changes the local copy; count_pattern in the table stays
				// as it was.
				countPattern	= "D" ;
				if( Integer.parseInt( yyyymmdd.substring( 0, 8 )	 ) <
					Integer.parseInt( nowDate.substring(0, 8 ) )
				  ){
					latestDate	= new StringBuilder( nowDate.substring( 0, 4 ) )
									.append("/").append(nowDate.substring( 4, 6 ))
									.append("/").append(nowDate.substring( 6, 8 ))
									.toString() ;
					// 表記変更
					yyyymmdd	= new StringBuilder( latestDate.substring( 0, 4 ) )
									.append( latestDate.substring( 5, 7 ) )
									.append( latestDate.substring( 8, 10 ) )
									.toString() ; 
					latestDateModifyFlg	= true ;					
					// 連番を戻す
					seqNumber	= 0 ;
				}
			}
			// With no reset, the stored date and sequence carry forward unchanged.
			break ;
		}
		
		// 連番まで埋まってしまった場合
		if( Integer.parseInt(repeat('9',seqNumberLen)) == seqNumber ){
			// 異常終了
			throw new AtareSysException(
					new StringBuilder("self Exception in modify_number seq_number overfllow: table_name=")
							.append(tableName)
							.append(" latest_date=")
							.append(latestDate)
							.append("　latest_number=")
							.append(latestNumber)
							.toString()
				 ) ;			
		}
		// Stored sequence 41 with no reset becomes 42 here.
		seqNumber++ ;
		
		// With width 5, the 42 from the example above is padded to "00042".
		String	format	= new StringBuilder("%0").append(seqNumberLen).append("d").toString() ;
		// Uses yyyymmdd, which already holds the new date after a reset, giving prefix + eight
		// digits + "00042".
		latestNumber	= new StringBuilder(prefix)
								.append(yyyymmdd)
								.append(String.format( format, seqNumber ) )
								.toString() ;
		
		// The date column is rewritten only when a reset happened.
		if( latestDateModifyFlg ){
			sql	=	new StringBuilder( "update t_getnumber set " )
						.append(	" latest_date = " ).append(	DbO.ymd( latestDate ) ).append(",")
						.append(	" seq_number = " ).append( DbO.num( seqNumber ) ).append(",")
						.append(	" latest_number = " ).append( DbO.chara( latestNumber ) )
						.append( " where table_name = " ).append( DbS.chara(tableName) )
						.append( " ;" )
						.toString() ;
		} else {
			sql	=	new StringBuilder( "update t_getnumber set " )
						.append(	" seq_number = " ).append( DbO.num( seqNumber ) ).append(",")
						.append(	" latest_number = " ).append( DbO.chara( latestNumber ) )
						.append( " where table_name = " ).append( DbS.chara(tableName) )
						.append( " ;" )
						.toString() ;
		}
		
		// Zero affected rows means the key's row was not updated, so an exception is thrown.
		ret	= dbIsolate.dbExec( sql ) ;
		if( ret == 0 ){
			// 更新に失敗した場合は異常終了
			throw new AtareSysException(
					new StringBuilder("self Exception in modify_number seq_number overfllow: table_name=")
							.append(tableName)
							.append(" latest_date=")
							.append(latestDate)
							.append(" latest_number=")
							.append(latestNumber)
							.toString()
				 ) ;
		}
		
		// Same text as the latest_number just written.
		return latestNumber ;		
	}	
	/*****************************************************************
	 * 型演算
	 * @param pDate 元型データ
	 * @return String
	 */
	public static String numToChar( Date	pDate
								  ) 
		throws AtareSysException
	{
		// Formatting to yyyy/MM/dd first drops the time of day, so every moment of one day encodes
		// alike.
		SimpleDateFormat	sdf = new SimpleDateFormat( "yyyy/MM/dd" ) ;
		String				mm	= sdf.format( pDate ) ;

		return numToChar( mm ) ;
	}// <== numToChar();
	
	/****************************************************************
	 * 文字型演算
	 * @param strDate 元文字ﾃﾞｰﾀ
	 * @return String
	 */
	public static String numToChar( String	strDate
								  ) 
		throws AtareSysException
	{
		// This 22-letter alphabet serves as the digit set, so the code is the day count written in
		// base 22.
		char[] 	moji	= { 'A','B','C','D','E','F','G','H',
							'J','K','L','M',
							'N','P','R','S','T','U','V',
							'W','X','Y' } ;

		SimpleDateFormat	sdf = new SimpleDateFormat( "yyyy/MM/dd" ) ;

		Date	dateTo	= null ; 
		Date	dateFrom	= null ;

		try {	
			// Days are counted from 1900/01/01; an earlier date gives a negative count, a negative
			// remainder and an ArrayIndexOutOfBoundsException.
			dateFrom = sdf.parse( "1900/01/01" ) ;
			// Text that does not match yyyy/MM/dd fails here and is rethrown as AtareSysException.
			dateTo	= sdf.parse( strDate ) ;
		} catch ( ParseException e ) {
			throw new AtareSysException("getNumber エラー " + e.getMessage() ) ;
		}
	
		long	dateTimeTo = dateTo.getTime() ;			// ミリ秒
		long	dateTimeFrom = dateFrom.getTime();		// ミリ秒
		// The millisecond difference divided by 86,400,000 gives whole days, with the remainder
		// dropped.
		long 	i	= (dateTimeTo-dateTimeFrom) / (1000 * 60 * 60 * 24) ;

		String	str	= "" ;
	
		// The do-while always emits at least one letter, so day 0 becomes "A".
		do{
			long		j		= i % moji.length ;

			i  	= i / moji.length ;

			// Each remainder is prepended, so the most significant digit ends up first. For
			// example, 23 gives remainder 1 ('B') and quotient 1, then 1 gives 'B' again,
			// producing "BB".
			str 	= moji[(int)j] + str ;
		} while( i != 0 ) ;

		return	str ;
	}// <== numToChar();
	
	/**
	 * 文字を指定回数繰り返した文字列を返す
	 */
	public static String repeat( char c, int i ) {
		// Joins c to itself i times by repeated concatenation, so i of zero or less returns "".
		String	tst	= "" ;
		for (int j=0; j<i; j++){
			tst	= tst + c ;
		}
		return tst ;
	}	
}// <== GetNumber
