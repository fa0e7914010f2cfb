/*
 * Encrypts and decrypts strings and files with AES in PCBC mode with PKCS5 padding, using a key
 * made from the bytes of the string passed to the constructor. The one Cipher field is
 * re-initialised at the start of every operation with that key and the same IV spec, so calls on
 * one instance must not overlap. Strings travel as Base64 text. Files carry a 16-byte header
 * written by outputEncryptFile, which the readers skip before decrypting. Crypto and I/O failures
 * are printed and rethrown as AtareSysException.
 */
package jp.telroro.common.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.telroro.common.AtareSysException;
import jp.telroro.common.db.GetNumber;

import org.apache.commons.codec.binary.Base64;

public class CipherAES {

	public static void main ( String [] args ) throws AtareSysException
	{
		CipherAES ci = new CipherAES( GetNumber.getRandomNo( 16 ) );
		String str = "2018020400001";
		System.out.println( str );
		String enc = ci.encrypt( str );
		System.out.println( enc );
		String dec = ci.decrypt( enc );
		System.out.println( dec );
	}
    private Key      key               = null;
    IvParameterSpec  ivParameterSpec   = null;
    Cipher           cipher             = null;
    private String keyStr = "";
	public CipherAES( String keyStr ) throws AtareSysException
	{
		// The key bytes come from getBytes() in the platform default charset, and AES accepts only
		// 16, 24 or 32 of them. Any other length fails later in cipher.init and surfaces as
		// AtareSysException.
		this.keyStr = keyStr;
	    //---------------------------
		//復号化する為の情報を設定
	    //---------------------------
	    //共通鍵方式(AES方式)だからキーは同じもの
	    key = new SecretKeySpec( this.keyStr.getBytes() , "AES" );
	    //初期化ベクトル(何か数字め用意すればよい)
	    ivParameterSpec = new IvParameterSpec( new byte[] { 0 ,0 ,0 ,0 ,0 ,0 ,0 ,0 ,0, 0, 0 ,0 ,0 ,0 ,0 ,0 } );
	    //暗号化オブジェクトを取得
	    try {
			cipher = Cipher.getInstance( "AES/PCBC/PKCS5Padding" );
		} catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
			e.printStackTrace();
			throw new AtareSysException( e );
		}		
	}
	public String encrypt( String str ) throws AtareSysException
	{
		String enc = "";
		try {
			cipher.init( Cipher.ENCRYPT_MODE , key , ivParameterSpec );
			byte [] bs = str.getBytes();
			// Padding rounds the output up to whole 16-byte blocks. A 13-byte input such as the
			// sample in main becomes 16 bytes, which Base64 turns into 24 characters.
			byte [] b = cipher.doFinal( bs );
			enc = Base64.encodeBase64String( b );
		} catch (Exception e) {
			e.printStackTrace();
			throw new AtareSysException( e );
		}
		return enc;
	}
	public String decrypt( String encryptStr ) throws AtareSysException
	{
		String dec = "";
		try {
			cipher.init( Cipher.DECRYPT_MODE , key , ivParameterSpec );
			byte [] b = Base64.decodeBase64( encryptStr );
			byte [] bf = cipher.doFinal( b );
			// Bytes are turned back into text with the platform default charset, which matches
			// getBytes in encrypt only when both run with the same default.
			dec = new String( bf );
		} catch (Exception e) {
			e.printStackTrace();
			throw new AtareSysException( e );
		}
		return dec;		
	}
	/**
	 * データを暗号化してファイルに出力する(先頭にIVを書き込む)
	 */
	public boolean outputEncryptFile( String key ,String filePath ,byte [] bytes ) throws AtareSysException
	{
		CipherOutputStream cos = null;
		FileOutputStream fos = null;
		try {
			cipher.init( Cipher.ENCRYPT_MODE , this.key , ivParameterSpec );
			fos = new FileOutputStream( filePath );
			cos = new CipherOutputStream( fos , cipher);

			// The IV goes straight to the file stream before any data passes through cos, so it
			// sits unencrypted as the first 16 bytes.
			fos.write( cipher.getIV() );
			cos.write( bytes );
		} catch (Exception e) {
			e.printStackTrace();
			throw new AtareSysException( e );
		}finally
		{
			try {
				if( cos != null )
				{
					// Closing cos runs doFinal and writes the padded last block; without it the
					// file would lack its final block.
					cos.flush();
					cos.close();
				}
				if( fos != null )
				{
					fos.close();
				}
			} catch (IOException e) {
			}
		}


		return true;
	}
	/**
	 * ファイルを復号化して、出力ストリームに書き込む(先頭のIVは読み飛ばす)
	 */
	public void inputOutputEncryptFile( String key ,String filePath ,OutputStream out) throws AtareSysException
	{
		CipherInputStream cis = null;
		FileInputStream fis = null;
		try
		{
			cipher.init( Cipher.DECRYPT_MODE , this.key , ivParameterSpec );
			fis = new FileInputStream(filePath);
			byte[] iv = new byte[16];
			// This read consumes the 16-byte header. Decryption itself uses ivParameterSpec from
			// the constructor, not these bytes.
			fis.read( iv );
			cis = new CipherInputStream( fis , cipher);
			byte[] b = new byte[1];
			// Copies one decrypted byte at a time until read reports the end of the stream.
			while( cis.read(b) > 0 )
			{
				out.write( b );
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new AtareSysException( e );
		}finally
		{
			try
			{
				if( cis != null )
				{
					cis.close();
				}
				if( fis != null )
				{
					fis.close();
				}
			} catch (IOException e) {
			}
		}
	}
	/**
	 * ファイルを復号化して、メモリに読み込む
	 */
	public byte [] inputEncryptFile( String key ,String filePath )throws AtareSysException
	{
		CipherInputStream cis = null;
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try
		{
			cipher.init( Cipher.DECRYPT_MODE , this.key , ivParameterSpec );
			fis = new FileInputStream(filePath);
			byte[] iv = new byte[16];
			fis.read( iv );
			cis = new CipherInputStream( fis , cipher);

			baos = new ByteArrayOutputStream();

			byte[] b = new byte[1];
			while( cis.read(b) > 0 )
			{
				baos.write( b );
			}
			b = baos.toByteArray();
			return b;
		}catch( Exception e )
		{
			e.printStackTrace();
			throw new AtareSysException( e );
		}finally
		{
			try {
				if( baos != null )
				{
					baos.close();
				}
				if( cis != null )
				{
					cis.close();
				}
				if( fis != null )
				{
					fis.close();
				}
			} catch (IOException e) {
			}
		}

	}
	
	
}
