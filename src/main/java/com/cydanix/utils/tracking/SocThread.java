package com.cydanix.utils.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Socket client of Trackingsevice. It connects to host ("name" or "name:port", port 80 by default),
 * writes the target message as its first line, then hands every line it reads to inHandler
 * (what 0, obj the line). Send writes a line and reports it to outHandler (what 1), which may be null.
 */
public class SocThread extends Thread {
	private static final String TAG = "SocThread";
	public boolean isRun = true;
	private Handler inHandler;
	private Handler outHandler;
	private Context ctx;
	private String host;
	private String target;
	private Socket socket;
	private PrintWriter out;

	public SocThread(Handler inHandler, Handler outHandler, Context ctx, String host, String target) {
		this.inHandler = inHandler;
		this.outHandler = outHandler;
		this.ctx = ctx;
		this.host = host;
		this.target = target;
	}

	@Override
	public void run() {
		try {
			int colon = host.lastIndexOf(':');
			String name = colon < 0 ? host : host.substring(0, colon);
			int port = colon < 0 ? 80 : Integer.parseInt(host.substring(colon + 1));
			socket = new Socket(name, port);
			out = new PrintWriter(socket.getOutputStream(), true);
			out.println(target);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			String line;
			while (isRun && (line = in.readLine()) != null) {
				Message msg = inHandler.obtainMessage(0, line);
				inHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			MyLog.i(TAG, "socket: " + e);
		} finally {
			close();
		}
	}

	public void Send(String s) {
		if (out != null) {
			out.println(s);
		}
		if (outHandler != null) {
			outHandler.sendMessage(outHandler.obtainMessage(1, s));
		}
	}

	public void close() {
		isRun = false;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			MyLog.i(TAG, "close: " + e);
		}
	}
}
