/*
 * Wraps a TCP connection to a license server, sending one length-prefixed UTF string per request
 * and reading one back as the reply. Callers set the host and port, and optionally a backup
 * address and a Product, before calling connect. connect tries the primary server first, falls
 * back to the backup, and gives backup failures their own codes. sendRequest writes a request,
 * keeps the reply for getResponse, and reconnects once if it fails. openSocket reports server
 * status to the Product, and every method shares the socket, stream and flag fields without
 * synchronization.
 */
package com.tormevo.sanctuary.el.net;

import com.tormevo.sanctuary.c8.Product;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * description: ライセンスサーバーと接続する為のinternet
 * socketラッパー
 */
public class SocketClient {
	/**
	 * ホスト名が取得できない場合の値
	 */
	public final static String UNKNOWN_HOST = "0";
	private Socket socket = null;
	private DataOutputStream output = null;
	private DataInputStream input = null;
	private String host = null;
	private int port;

	private String backupHost = null;
	private int backupPort = 0;

	/**
	 * A failed send leaves the earlier reply here, so check the return code of sendRequest before
	 * reading it.
	 */
	private String response = null;

	private Product product = null;

	/**
	 * Set to true only through setConnected; disconnect clears it, but connect and openSocket
	 * never set it.
	 */
	private boolean connected = false;

	/**
	 * True only when the latest connect reached the backup after the primary failed.
	 */
	private boolean failedOver = false;

	public String getAddress()
	{
		String address = null;
		// Null unless a host is set and the port is positive; the backup address is never reported
		// here.
		if (host != null && port > 0)
			address = host + ":" + port;
		return address;
	}

	/**
	 * 動作を停止します。再使用時には再度接続する必要があります。
	 */
	public void reset() {
		// Only drops the references and does not close them; disconnect is the method that closes
		// the socket and streams.
		socket = null;
		output = null;
		input = null;
		response = null;
	}

	public void setProduct(Product p) {
		product = p;
	}

	/**
	 * リクエストに対するレスポンスを返します。
	 *
	 * @return レスポンスの文字列。該当するリクエストがない場合はnull.
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * 現在の接続ステータスを設定します。
	 *
	 * @param b true for connected, false otherwise.
	 */
	public void setConnected(boolean b) {
		connected = b;
	}

	/**
	 * サーバーとの接続状況を調べます。
	 *
	 * @return true for connected, false otherwise.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * コンストラクタ
	 */
	public SocketClient() {
	}

	/**
	 * 接続先のホストアドレスを設定します。
	 *
	 * @param host サーバー名、またはIPアドレス
	 * @return なし
	 * @throws なし
	 */
	public void setHost(String host) {
		// A null host throws NullPointerException here, while setBackup accepts null.
		this.host = host.trim();
	}

	/**
	 * 接続先のポート番号を設定します。
	 *
	 * @param port
	 * @return なし。
	 */
	public void setPort(int port) {
		this.port = port;
	}
	
	public void setBackup(String host, int port) {
		backupHost = host != null ? host.trim() : null;
		backupPort = port;
	}

	/**
	 * サーバーとInternetソケットクライアントを接続します。
	 *
	 * @return 0 for success, 1 for no server address set, 4 for
	 *         connection error, 11 for unknown host.
	 */
	public int connect() {

		int rc;

		// Cleared first so a fall-over from an earlier call does not carry over.
		failedOver = false;
		
		if (host != null && port > 0) {
			rc = openSocket(host, port);
		} else {
			return 1;
		}

		// The backup is tried only when the primary failed and a non-empty backup host with a
		// positive port is set.
		if (rc != 0 && backupHost != null && backupHost.length() > 0
				&& backupPort > 0) {
			rc = openSocket(backupHost, backupPort);
			
			// バックアップサーバーへの接続エラーは別のコードで返す
			switch (rc) {
				case 0:
					failedOver = true;
					break;
				// For example, a refused backup gives 4 from openSocket and is returned as 18,
				// while an unknown backup host gives 11 and is returned as 17.
				case 4:
					rc = 18;
					break;
				case 11:
					rc = 17;
					break;
				default:
					break;
			}
		}
		return rc;
	}

	/**
	 * internet接続を行います。
	 *
	 * @return 0 for success, 4 for connection error, 11 for unknown host.
	 */
	public int openSocket(String host, int port) {

		if (product != null) {
			// Status is set to 0 before the attempt and to 1 only once both streams exist, so a
			// failed attempt leaves it at 0.
			product.setLserverStatus(0);
		}

		// Closes any earlier socket first, which also clears connected.
		disconnect();

		InetAddress ip = null;

		try {
			ip = InetAddress.getByName(host);
			socket = new Socket(ip, port);
			output = new DataOutputStream(new BufferedOutputStream((socket
					.getOutputStream())));
			input = new DataInputStream(new BufferedInputStream((socket
					.getInputStream())));
			// The timeout applies to each blocking read, so readUTF in sendRequest fails if no
			// data arrives within it.
			socket.setSoTimeout(10000); // milliseconds = 10 seconds
			if (product != null) {
				product.setLserverStatus(1);
			}
			return 0;

		} catch (UnknownHostException e) {
			return 11;
		} catch (Exception e) {
			// Any other failure, such as a refused connection, maps to 4.
			return 4;
		}
	}

	/**
	 * サーバーに対しリクエストを送信します。
	 *
	 * @param req リクエスト文字列．
	 * @return 0 for success, 10 for communication error.
	 */
	public int sendRequest(String req) {
		
		int rc = 0;
		// At most two passes are made. If the first send fails, the count drops to 1 and connect
		// runs once. If connect then returns nonzero, rc stays nonzero, the second pass skips
		// sending, and connect's code (for example 4 or 18) is returned. If connect succeeds, the
		// request is sent once more, and a second failure returns 10.
		int retryCount = 2;

		while (retryCount > 0)
		{		
			if (rc == 0)
			{
				if (socket == null)
				{
					rc = 10;
				}
				else
				{
					try {
						output.writeUTF(req);
						output.flush();
						response = input.readUTF();
						// Zeroing the count makes the decrement below go negative, so the loop
						// ends without reconnecting.
						retryCount = 0;
					} catch (Exception e) {
						rc = 10;
					}					
				}
			}	
			
			if (--retryCount > 0)
			{
				rc = connect();
			}		
		}
		return rc;
	}

	/**
	 * サーバーとの接続をクローズします。
	 *
	 * @return なし。
	 */
	public void disconnect() {
		connected = false;
		if (socket == null) {
			return;
		}

		// Each closing step has its own catch, so a failure in one still lets the later steps run;
		// the errors are dropped.
		try {
			socket.shutdownInput();
			socket.shutdownOutput();
		} catch (Exception e1) {
		}
		;
		try {

			if (input != null) {
				input.close();
				input = null;
			}
			if (output != null) {
				output.close();
				output = null;
			}
		} catch (Exception ce) {
		}
		;

		try {
			socket.close();
			// The field is cleared only if close succeeds.
			socket = null;
		} catch (Exception e) {
		}
		;

	}

	public static String getLocalHostName() {
		String hostname = null;
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			// Falls back to the literal localhost when the local name cannot be resolved.
			hostname = "localhost";
		}
		return hostname;
	}

	public String getShortHostName(InetAddress ip) {

		String hostname = null;
		int position;

		try {
			if (ip == null) {
				ip = InetAddress.getLocalHost();
			}
			hostname = ip.getHostName();
		} catch (Exception e) {
		}

		if (hostname == null || hostname.length() == 0) {
			hostname = UNKNOWN_HOST;
		} else if ((position = hostname.indexOf('.')) != -1) {
			hostname = hostname.substring(0, position);
		}

		return hostname;
	}

	public boolean isFailedOver() {
		return failedOver;
	}
}
