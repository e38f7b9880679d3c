/*
 * Runs a serial request-response protocol over one BLE notify characteristic. The
 * requestResponseRead overloads compute a length header and wrap each request in an operation.
 * Operations wait in a queue and run one at a time, and each completion starts the next. The
 * channel subscription is made on first use and cached; its notification handler matches replies
 * to currentOperation by request code, checks the 0x80 status byte, and reassembles replies that
 * span several notifications before completing the operation's future. A disconnect drops the
 * cached channel, the current operation and any provisioning future.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.BaseEncoding;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.quarirex.bledevicelib.SBDBleDevice;
import com.quarirex.bledevicelib.Util;
import com.quarirex.bledevicelib.devicedefinition.DeviceDefinition;
import com.quarirex.blelib.BleError.BleError;
import com.quarirex.blelib.tasks.BleSubTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RequestResponseDevice
	extends SBDBleDevice
	implements SBDBleDevice.OnDisconnectCallback
{
	public static final String TAG = "RequestResponseDevice";

	/**
	 * Cached subscription future shared by all operations; null means the next operation
	 * subscribes again.
	 */
	public       volatile FluentFuture<?>             requestResponseChannel;
	/**
	 * The operation the notification handler feeds; set when an operation starts and read on the
	 * notification thread.
	 */
	public         RequestResponseOperation             currentOperation = null;
	public volatile boolean                          provisioned      = false;
	/**
	 * The single in-flight provision or safeConnect exchange; cleared on disconnect.
	 */
	public volatile FluentFuture<ProvisioningTokens> provisionFuture;
	/**
	 * Last 16-byte nonce read from the device; passed into each operation at creation.
	 */
	public         volatile byte[]                   nonce;
	public         ProvisioningTokens                tokens;
	/**
	 * Pending operations in FIFO order; runningOperation is true from the time one starts until
	 * its future completes.
	 */
	public ConcurrentLinkedQueue<RequestResponseOperation> operations        = new ConcurrentLinkedQueue<>();
	public volatile boolean                                runningOperation = false;

	public RequestResponseDevice(WeakReference<Context> context, DeviceDefinition deviceDefinition, BluetoothDevice device, String baseUUID)
	{
		super(context, deviceDefinition, device, baseUUID);
		// Prepares EncryptHelper before any ProvisionUtil crypto call; context.get() is read only
		// here.
		EncryptHelper.init(context.get());
		addOnDisconnectListener(this);
	}

	private synchronized void enqueueOperation(RequestResponseOperation op)
	{
		if (currentOperation == null)
		{
			// Serves as the current operation until a queued one takes over; its future is set in
			// the initializer, so it already counts as finished.
			currentOperation = new RequestResponseOperation(new byte[0])
			{
				{
					future.set(null);
				}

				@Override
				public void doStuff(RequestResponseDevice device)
				{
				}

				@Override
				public String getName()
				{
					return "Dummy operation";
				}

				@Override
				public int getTimeout()
				{
					return 1000;
				}
			};
		}

		// The completion hook is attached before the op is queued, so success, failure or timeout
		// of any op clears runningOperation and starts the next.
		op.future.addCallback(new FutureCallback<byte[]>()
		{
			private void onDone()
			{
				synchronized (RequestResponseDevice.this)
				{
					runningOperation = false;
				}
				runNextOperation();
			}

			@Override
			public void onFailure(Throwable t)
			{
				onDone();
			}

			@Override
			public void onSuccess(byte[] result)
			{
				onDone();
			}
		}, AsyncTask.THREAD_POOL_EXECUTOR);

		operations.add(op);
		runNextOperation();
	}

	/**
	 * Starts the head of the queue only when nothing is running. The op's doStuff runs once the
	 * channel subscription succeeds; a failed subscription fails the op, and its completion hook
	 * then moves on.
	 */
	private synchronized void runNextOperation()
	{
		if (operations.size() > 0 && !runningOperation)
		{
			final RequestResponseOperation op = operations.remove();

			runningOperation = true;
			currentOperation = op;

			FluentFuture<?> rqCh = getRequestResponseChannel();

			rqCh.addCallback(new FutureCallback<Object>()
			{
				@Override
				public void onFailure(Throwable t)
				{
					// a channel that failed (set up while disconnected) is not kept for the next connection
					synchronized (RequestResponseDevice.this)
					{
						if (requestResponseChannel == rqCh) requestResponseChannel = null;
					}
					op.future.setException(t);
				}

				@Override
				public void onSuccess(Object result)
				{
					op.doStuff(RequestResponseDevice.this);
				}
			}, AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Synchronized, so concurrent operations share one subscription instead of subscribing twice.
	 */
	private synchronized FluentFuture<?> getRequestResponseChannel()
	{
		if (requestResponseChannel == null)
		{
			requestResponseChannel = setUpRequestResponseChannel();
		}

		return requestResponseChannel;
	}

	private FluentFuture<?> setUpRequestResponseChannel()
	{
		// Reply layout: bytes 0-1 echo the request code, byte 2 is 0x80 on success, byte 3 is the
		// payload length, and the payload follows.
		return subNotify("primary", "requestresponse", new BleSubTask.CharacteristicCallback()
		{
			@Override
			public void characteristicRead(byte[] value)
			{
				byte[] requestCode = currentOperation.requestCode;

				// Continuation notifications carry only payload bytes and are appended until the
				// buffer is full; a chunk larger than the space left fails the operation.
				if (currentOperation.inMultipartResponse)
				{
					if (value.length > currentOperation.multiPartResponse.length - currentOperation.bytesReceived)
					{
						String hex = BaseEncoding.base16().lowerCase().encode(value);
						currentOperation.future.setException(new BleError("Response was too big! - " + getAddress() + " - " + hex, currentOperation.stack));
					}
					else
					{
						System.arraycopy(value, 0, currentOperation.multiPartResponse, currentOperation.bytesReceived, value.length);
						currentOperation.bytesReceived += value.length;

						if (currentOperation.bytesReceived == currentOperation.multiPartResponse.length)
						{
							currentOperation.inMultipartResponse = false;
							currentOperation.future.set(currentOperation.multiPartResponse);
						}
					}
				}
				else
				{
					if (requestCode[0] == value[0] && requestCode[1] == value[1])
					{
						// Any status other than 0x80 fails the operation, with the raw reply in
						// hex.
						if (value[2] != (byte)0x80)
						{
							String hex = BaseEncoding.base16().lowerCase().encode(value);
							currentOperation.future.setException(new BleError("Invalid response for op - " + getAddress() + " - " + hex, currentOperation.stack));
						}
						else
						{
							// A reply for an op that already timed out or finished is only logged.
							if (currentOperation.future.isDone() || currentOperation.future.isCancelled())
							{
								String hex = BaseEncoding.base16().lowerCase().encode(value);
								Log.e(TAG, "Got unexpected (possibly due to timeout) message from request response channel! - " + getAddress() + " - " + hex);
							}
							else
							{
								// Multipart when the announced length exceeds the bytes after the
								// header. For example, a 20-byte first notification with byte 3 =
								// 50 allocates 54 bytes, copies 20 and waits for 34 more; with
								// byte 3 = 16 the same notification is complete and sets the
								// future at once.
								if (value.length > 4 && (value[3] & 0xFF) > value.length - 4 && (value[3] & 0xFF) > 0) // Response continues in further notifications
								{
									currentOperation.inMultipartResponse = true;
									currentOperation.multiPartResponse = new byte[4 + (value[3] & 0xFF)];
									if (value.length > currentOperation.multiPartResponse.length)
									{
										String hex = BaseEncoding.base16().lowerCase().encode(value);
										currentOperation.future.setException(new BleError("Response was too big! - " + getAddress() + " - " + hex, currentOperation.stack));
										return;
									}
									System.arraycopy(value, 0, currentOperation.multiPartResponse, 0, value.length);
									currentOperation.bytesReceived = value.length;
								}
								else
								{
									currentOperation.future.set(value);
								}
							}
						}
					}
					else
					{
						// Notifications whose code does not match the current op are logged and
						// dropped, and the op keeps waiting.
						String hex = BaseEncoding.base16().lowerCase().encode(value);
						Log.e(TAG, "Got unexpected message from request response channel! - " + getAddress() + " - " + hex);
					}
				}
			}
		});
	}

	/**
	 * Provisioning result: the user token chosen by the app and the uid returned by the device.
	 */
	public static class ProvisioningTokens
	{
		public volatile byte[] uid;
		public volatile byte[] userToken;
	}

	public ProvisioningTokens getTokens()
	{
		return tokens;
	}

	public boolean isProvisioned()
	{
		return provisioned;
	}

	@Override
	public void onDisconnect()
	{
		// Clearing these makes the next operation resubscribe and the next provision or
		// safeConnect start a new exchange; the queue and runningOperation stay as they are.
		requestResponseChannel = null;
		provisionFuture = null;
		currentOperation = null;
	}
	
	/**
	 * Each attempt calls the three-argument overload, so every retry builds and queues a fresh
	 * operation with the nonce and tokens current at that moment; the retry loop is
	 * Util.retryingFutureTask with BleError.class.
	 */
	public FluentFuture<byte[]> requestResponseRead(final byte[] requestID, final byte[] data, final boolean hmac, int retries)
	{
		return Util.retryingFutureTask(new Util.RetryingFutureTaskTask<byte[]>()
		{
			@Override
			public FluentFuture<byte[]> doStuff()
			{
				return requestResponseRead(requestID, data, hmac);
			}
		}, retries, BleError.class);
	}

	public FluentFuture<byte[]> requestResponseReadWithTimeout(final byte[] requestID, final byte[] data, final boolean hmac, int retries, final int timeout)
	{
		return Util.retryingFutureTask(new Util.RetryingFutureTaskTask<byte[]>()
		{
			@Override
			public FluentFuture<byte[]> doStuff()
			{
				return requestResponseReadWithTimeout(requestID, data, hmac, timeout);
			}
		}, retries, BleError.class);
	}

	public FluentFuture<byte[]> requestResponseRead(byte[] requestCode, byte[] data, boolean hmac)
	{
		return requestResponseReadWithTimeout(requestCode, data, hmac, -1);
	}
	
	/**
	 * The announced length counts the payload, plus 20 when an HMAC is appended. Up to 255 it is
	 * one byte; above that it takes two bytes, low byte first, after adding one. For example, 300
	 * payload bytes without HMAC give 301 = 0x012D, sent as 2D 01, and 236 bytes with HMAC give
	 * 256, sent as 01 01.
	 */
	public FluentFuture<byte[]> requestResponseReadWithTimeout(byte[] requestCode, byte[] data, boolean hmac, int timeout)
	{
		int length = data.length;

		if (hmac)
		{
			length = length + 20;   // Add length of hmac
		}

		byte[] headBytes;
		if (length > 255)
		{
			// Two-byte length field, low byte first
			headBytes = new byte[2];

			length++;
			headBytes[0] = (byte)(length & 0xFF);
			headBytes[1] = (byte)((length & 0xFF00) >> 8);
		}
		else
		{
			headBytes = new byte[]{(byte)(length & 0xFF)};
		}

		// -1 selects the operation constructor that takes no timeout.
		if (timeout == -1)
			return requestResponseRead(requestCode, true, data, headBytes, hmac);
		else
			return requestResponseRead(requestCode, true, data, headBytes, hmac, timeout);
	}

	public FluentFuture<byte[]> requestResponseRead(byte[] requestCode, boolean hasResponse, byte[] data, byte[] payloadLength, boolean appendHmac, int timeout)
	{
		// The operation copies the current nonce and tokens at creation; the overloads above
		// always pass hasResponse as true.
		RequestResponseOperation op = new RequestResponseReadOperation(requestCode, hasResponse, data, payloadLength, appendHmac, nonce, tokens, timeout);

		enqueueOperation(op);

		return op.future;
	}

	public FluentFuture<byte[]> requestResponseRead(byte[] requestCode, boolean hasResponse, byte[] data, byte[] payloadLength, boolean appendHmac)
	{
		RequestResponseOperation op = new RequestResponseReadOperation(requestCode, hasResponse, data, payloadLength, appendHmac, nonce, tokens);

		enqueueOperation(op);

		return op.future;
	}
}
