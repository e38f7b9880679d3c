/*
 * Builds one request-response write, sends it over BLE and arms a timeout on the operation's
 * inherited future. doStuff joins the optional request ID, the size field and the data. When hmac
 * is set, it mixes the payload into the nonce with xorResult, computes an HMAC-SHA1 tag with the
 * user token and appends it. It then writes the bytes to the "requestresponse" characteristic of
 * the "primary" service. A failed write fails the inherited future at once. After a successful
 * write, a wait of getTimeout() milliseconds runs on the shared timeoutExecutor, and if it expires
 * the future fails with a BleTimeoutError that names the request in hex.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.BleError.BleTimeoutError;
import com.quarirex.blelib.Constants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.ValueTransform;

public final class RequestResponseReadOperation extends RequestResponseOperation
{
	public static final String TAG = "RequestResponseReadOp";
	public final byte[] data;
	public final byte[] size;
	public final boolean sendRequestID;
	public final boolean hmac;
	public final byte[] nonce;
	public final RequestResponseDevice.ProvisioningTokens tokens;
	public final int timeout;

	/**
	 * Static, so every operation shares it, and a single thread runs all their timeout checks.
	 */
	public static ScheduledExecutorService timeoutExecutor = Executors.newSingleThreadScheduledExecutor();

	public RequestResponseReadOperation(byte[] requestCode, boolean sendRequestID, byte[] data, byte[] size, boolean hmac, byte[] nonce, RequestResponseDevice
			.ProvisioningTokens tokens)
	{
		// Uses a default timeout of 3000 ms.
		this(requestCode, sendRequestID, data, size, hmac, nonce, tokens, 3000);
	}

	public RequestResponseReadOperation(byte[] requestCode, boolean sendRequestID, byte[] data, byte[] size, boolean hmac, byte[] nonce, RequestResponseDevice
			.ProvisioningTokens tokens, int timeout)
	{
		super(requestCode);

		this.sendRequestID = sendRequestID;
		this.data = data;
		this.size = size;
		this.hmac = hmac;
		this.nonce = nonce;
		this.tokens = tokens;
		this.timeout = timeout;
	}

	/*
	this function performs the xor operation that is needed to transform the nonce for HMAC performance.
	the payload is written in reverse byte order into the end of a zero-padded 16 byte block,
	which is then XORed with the nonce; the 16 byte result is returned
	 */
	public static byte[] xorResult(byte[] result, byte[] nonce)
	{
		// result must be at most 16 bytes, or the reversed index drops below zero, and nonce needs
		// at least 16 bytes; e.g. result {0xAA, 0xBB} becomes paddedResult[15] = 0xAA and [14] =
		// 0xBB, with zeros elsewhere before the XOR.
		byte[] new_result = new byte[16];
		byte[] paddedResult = new byte[16];

		for (int i = 0; i < 16; i++)
		{
			paddedResult[i] = 0x00;
		}

		int start = paddedResult.length;
		for (int i = 0; i < result.length; i++)
		{
			paddedResult[start - 1 - i] = result[i];
		}

		for (int i = 0; i < 16; i++)
			new_result[i] = (byte) (paddedResult[i] ^ nonce[i]);

		return new_result;

	}

	@Override
	public int getTimeout()
	{
		return timeout;
	}

	@Override
	public String getName()
	{
		return "BLE Request Response Read";
	}

	@Override
	public void doStuff(final RequestResponseDevice p)
	{
		super.doStuff(p);
        // The request code is sent only when sendRequestID is set; otherwise the request starts
        // with the size field.
        final byte[] requestIdToSend = sendRequestID ? requestCode : new byte[0];

		final RequestResponseReadOperation op = this;
		final SettableFuture<byte[]> settableFuture = SettableFuture.create();

		byte[] requestToSend = new byte[requestIdToSend.length + size.length + data.length];
		System.arraycopy(requestIdToSend, 0, requestToSend, 0, requestIdToSend.length);
		System.arraycopy(size, 0, requestToSend, requestIdToSend.length, size.length);
		System.arraycopy(data, 0, requestToSend, requestIdToSend.length + size.length, data.length);

		// Byte 2 is the third request-code byte, e.g. code 1F 00 00 with a two-byte size goes out
		// as 1F 00 40 followed by the size and data.
		if (sendRequestID && size.length > 1)
		{
			// we need to set the formatting bit in the request ID
			requestToSend[2] |= 0x40;
		}

		if (hmac)
		{
            // With no nonce no tag can be computed, so the operation fails and nothing is written.
            if (nonce == null)
            {
                Log.wtf(TAG, "TRYING TO DO HMAC OPERATION WITHOUT SAFE CONNECT");
                future.setException(new BleError("TRYING TO DO HMAC OPERATION WITHOUT SAFE CONNECT"));
                return;
            }

			Log.i(TAG, "-------------BEGIN HMAC-------------");

			byte[] nonce_copy = nonce;

			// Example: the request 1F 00 40 02 00 AA BB gives the payload 00 AA BB from index 4
			// on, and that payload is mixed into the nonce; a request of four bytes or fewer signs
			// the nonce unchanged.
			if(requestToSend.length > 4 )
			{
				byte[] nPayload = new byte[requestToSend.length - 4];
				System.arraycopy(requestToSend, 4, nPayload, 0, nPayload.length);

				byte[] xor = xorResult(nPayload, nonce_copy);
				nonce_copy = xor;
			}

			byte[] userToken = tokens.userToken;//user key
			byte[] macNonce = EncryptHelper.getInstance().hmacSHA1Encrypt(nonce_copy, userToken);
			// The tag follows the request bytes, so the device receives request then MAC.
			byte[] hmacRequest = new byte[requestToSend.length + macNonce.length];
			System.arraycopy(requestToSend,0,hmacRequest,0,requestToSend.length);
			System.arraycopy(macNonce,0,hmacRequest,requestToSend.length,macNonce.length);
			requestToSend = hmacRequest;
		}
		FluentFuture<Void> writeFuture = p.writeCharacteristic("primary", "requestresponse", requestToSend);
		// A write failure fails the operation's future directly, and the timeout below is never
		// armed.
		Util.propagateFutureFailure(writeFuture, future);

		// Built after signing, so the hex in the message includes any appended tag, together with
		// the inherited stack value.
		final BleTimeoutError timeoutError = new BleTimeoutError("RequestResponseRead timed out for operation " + BaseEncoding.base16().lowerCase().encode(requestToSend) + "!",
				stack);

		writeFuture.transform(new ValueTransform<Void, Void>()
		{
			@Override
			public Void apply(Void input)
			{
				// The timer starts only after the write completes, and the TimeoutException is
				// rethrown as timeoutError, so op.future fails with a BleTimeoutError instead of a
				// plain TimeoutException.
				Util.propagateFutureFailure(settableFuture.withTimeout(getTimeout(), TimeUnit.MILLISECONDS, timeoutExecutor).catchingAsync(TimeoutException.class, new AsyncFunction<TimeoutException, byte[]>()
				{
					@Override
					public ListenableFuture<byte[]> apply(TimeoutException exception) throws BleTimeoutError
					{
						throw timeoutError;
					}
				}, Constants.directExecutor), op.future);
				return null;
			}
		}, Constants.directExecutor);
	}
}
