/*
 * Base for one queued request. It holds the result future that the device's notification handler
 * completes, the request code used to match replies, and the reassembly state for multipart
 * replies. doStuff logs the start and, when the future completes, the outcome and elapsed
 * milliseconds; subclasses supply the name and timeout and may override doStuff.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.blelib.Constants;

import java.util.Date;

import unnamed.StringDefaults;

public abstract class RequestResponseOperation
{
	public static final String TAG = "ReqResponseOperation";

	public    final SettableFuture<byte[]> future                = SettableFuture.create();
	public final byte[] requestCode;
	/**
	 * Captured at construction, so errors the channel handler raises later carry the stack of the
	 * code that created the request.
	 */
	public Exception stack = new Exception();

	/**
	 * Reassembly state, written only by the device's notification handler.
	 */
	public boolean inMultipartResponse = false;
	public byte[]  multiPartResponse;
	public int     bytesReceived;

	public RequestResponseOperation(byte[] requestCode)
	{
		this.requestCode = requestCode;
	}

	abstract public int getTimeout();

	public void doStuff(final RequestResponseDevice device)
	{
		// Log operation timing
		final Date startDate = new Date();
		final long startTime = startDate.getTime();
		final String opDescription = StringDefaults.orDefault(getDescription(), "");

		Log.i(TAG, String.format(
			"%s started.\n\t" +
			"%s - address %s, name %s",
			getName(),
			opDescription, device.getAddress(), device.deviceDefinition.name));

		// Direct executor: the logging runs on the thread that completes the future.
		future.addCallback(
			new FutureCallback<byte[]>()
			{
				@Override
				public void onFailure(Throwable t)
				{
					long endTime = System.currentTimeMillis();
					String duration = (endTime - startTime) + "ms";

					Log.w(TAG, String.format(
						"%s finished unsuccessfully after %s.\n\t" +
						"%s\n\t" +
						"%s - address %s, name %s",
					getName(),
					duration,
					t,
					opDescription, device.getAddress(), device.deviceDefinition.name));
				}

				@Override
				public void onSuccess(byte[] result)
				{
					long endTime = System.currentTimeMillis();
					String duration = (endTime - startTime) + "ms";

					Log.i(TAG, String.format(
						"%s finished successfully after %s.\n\t" +
						"%s - address %s, name %s",
						getName(),
						duration,
						opDescription, device.getAddress(), device.deviceDefinition.name));
				}
			}, Constants.directExecutor);
	}

	public abstract String getName();

	@SuppressLint("DefaultLocale")
	public String getDescription()
	{
		// Hex of the request code; for example, {0x17, 0, 0} gives "Request 170000".
		return String.format("Request %s", BaseEncoding.base16().lowerCase().encode(requestCode));
	}
}
