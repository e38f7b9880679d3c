/*
 * Drives the commissioning exchanges of a request-response device. provision reads a 16-byte
 * nonce, sends an RSA-encoded commission token together with a fresh user token, and keeps the uid
 * the device returns. safeConnect reads a nonce, sends a stored uid and then a connect request
 * with an HMAC. deprovision sends an encrypted user token with an HMAC over the nonce. Each step
 * is a request queued on the device and chained with Guava futures on the AsyncTask thread pool.
 * provision and safeConnect share the device's provisionFuture under the device lock, so a call
 * made while either exchange is running gets the running future, until onDisconnect clears it.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.os.AsyncTask;
import android.util.Log;

import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.quarirex.bledevicelib.Util;
import com.quarirex.blelib.Constants;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.ValueTransform;

/**
 * Device-agnostic code for safe connect and unsafe connect.
 */
public class ProvisionUtil
{
	public static final String TAG      = "ProvisionUtil";
	/**
	 * Retry count handed to the retrying request helpers for the nonce, commission-token, user-id
	 * and connect steps.
	 */
	public static final int    RETRIES  = 2;
	/**
	 * SecureRandom source for user tokens, so each call to generateUserToken gets unpredictable
	 * bytes.
	 */
	private static final SecureRandom TOKEN_RANDOM = new SecureRandom();
	// Placeholder commissioning token (16 bytes)
	public static       byte[] COMMISSION_TOKEN = new byte[] {
		(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0
	};

	/**
	 * Request codes; the device's channel handler matches the first two bytes against the first
	 * two bytes of each notification.
	 */
	public static final byte[] CMD_READ_NONCE              = new byte[] {0x17, 0, 0};
	public static final byte[] CMD_WRITE_COMMISSION_TOKEN  = new byte[] {0x15, 0, 0};
	public static final byte[] CMD_WRITE_USER_ID           = new byte[] {0x16, 0, 0};
	public static final byte[] CMD_CONNECT_COMMISSION      = new byte[] {0x18, 0, 0};
	public static final byte[] CMD_DECOMMISSION            = new byte[] {0x19, 0, 0};

	/**
	 * Builds a 32-byte plaintext of commissionToken followed by userToken, each exactly 16 bytes,
	 * and RSA-encodes it through EncryptHelper, which the RequestResponseDevice constructor
	 * initialises. A wrong input length or a result other than 128 bytes throws RuntimeException.
	 */
	public static byte[] cmdWriteCommissionToken(byte[] commissionToken, byte[] userToken) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] messageBytes = new byte[32];

		if (commissionToken.length != 16)
			throw new RuntimeException("The length of commissionToken is not 16.");
		System.arraycopy(commissionToken, 0, messageBytes, 0, commissionToken.length);

		if (userToken.length != 16)
			throw new RuntimeException("The length of userToken is not 16.");
		System.arraycopy(userToken, 0, messageBytes, 16, userToken.length);

		byte[] result = EncryptHelper.getInstance().RSAEncode(messageBytes);

		if (result.length != 128)
			throw new RuntimeException("The length of encrypted CommissionToken is not 128.");

		return result;
	}

	/**
	 * Returns 148 bytes: the 128-byte RSA encoding of userToken, then the 20-byte HMAC-SHA1 that
	 * EncryptHelper computes from nonce and userToken. On a device the nonce is the one stored by
	 * the last nonce read.
	 */
	public static byte[] cmdWriteDecommissionToken(byte[] userToken, byte[] nonce) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		byte[] commissionTokenBytes = EncryptHelper.getInstance().RSAEncode(userToken);
		byte[] hmacBytes = EncryptHelper.getInstance().hmacSHA1Encrypt(nonce, userToken);

		if (commissionTokenBytes.length != 128)
			throw new RuntimeException("The length of encrypted UserToken is not 128.");

		if (hmacBytes.length != 20)
			throw new RuntimeException("The length of hmacBytes is not 20.");

		// Layout: ciphertext at offsets 0-127 and HMAC at 128-147.
		byte[] result = new byte[commissionTokenBytes.length + hmacBytes.length];

		System.arraycopy(commissionTokenBytes, 0, result, 0, commissionTokenBytes.length);

		System.arraycopy(hmacBytes, 0, result, commissionTokenBytes.length, hmacBytes.length);

		return result;
	}

	/**
	 * This four-argument overload sends the 148-byte token with no retries and a 30000 ms timeout,
	 * and 148 fits the one-byte length header. The token is built before anything is queued, so a
	 * crypto failure throws here rather than failing the future.
	 */
	public static FluentFuture<byte[]> deprovision(RequestResponseDevice device) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
	{
		return device.requestResponseReadWithTimeout(
				CMD_DECOMMISSION,
				cmdWriteDecommissionToken(device.tokens.userToken, device.nonce),
				false,
				30000);
	}

	/**
	 * Gives 16 fresh random bytes per call; provision stores them as the device's user token.
	 */
	public static byte[] generateUserToken()
	{
		byte[] bytes = new byte[16];
		TOKEN_RANDOM.nextBytes(bytes);
		return bytes;
	}

	/**
	 * Runs first-time commissioning and returns a future of the tokens, holding the new user token
	 * and the uid from the device.
	 */
	public static FluentFuture<RequestResponseDevice.ProvisioningTokens> provision(final RequestResponseDevice device)
	{
		synchronized (device)
		{
			// Reset under the device lock before the exchange starts; the last step also sets it
			// false.
			device.provisioned = false;

			// An exchange already in flight from provision or safeConnect is reused, so a second
			// one does not start on the same channel; only onDisconnect clears the field.
			if (device.provisionFuture == null)
			{
				final RequestResponseDevice.ProvisioningTokens retTokens = new RequestResponseDevice.ProvisioningTokens();
				retTokens.userToken = generateUserToken();
				// Published before any request is built, because each queued operation takes the
				// device's current tokens at creation.
				device.tokens = retTokens;

				// One-element array, so the anonymous steps can bump a shared log step counter.
				final int[] i = {1};

				Log.i(TAG, (i[0]++) + " - Getting nonce for " + device.getAddress());
				device.provisionFuture = device

					.requestResponseRead(CMD_READ_NONCE, new byte[]{}, false, RETRIES)

					.transform(new ValueTransform<byte[], Void>()
					{
						@Override
						public Void apply(byte[] input)
						{
							Log.i(TAG, (i[0]++) + " - Got nonce from device " + device.getAddress());
							// The nonce is the last 16 bytes of the reply; a reply under 16 bytes
							// makes copyOfRange throw and fails the chain. Operations queued later
							// read device.nonce when they are created.
							device.nonce = Arrays.copyOfRange(input, input.length - 16, input.length);

							return null;
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)

					.transformAsync(new AsyncFunction<Void, byte[]>()
					{
						@Override
						public ListenableFuture<byte[]> apply(Void input) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
						{
							// Pairs the 16-byte COMMISSION_TOKEN with the new user token, then
							// sends the result with a 15000 ms timeout and RETRIES retries.
							byte[] commissionTokenData = cmdWriteCommissionToken(COMMISSION_TOKEN, retTokens.userToken);

							Log.i(TAG, (i[0]++) + " - Writing commission token " + device.getAddress());
							return device.requestResponseReadWithTimeout(CMD_WRITE_COMMISSION_TOKEN, commissionTokenData, false, RETRIES, 15000);
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)

					.transform(new ValueTransform<byte[], Void>()
					{
						@Override
						public Void apply(byte[] input)
						{
							// Replies start with a 4-byte header (two request-code bytes, status
							// 0x80, length), so the uid is everything after it; for example, a
							// 12-byte reply yields an 8-byte uid.
							retTokens.uid = Arrays.copyOfRange(input, 4, input.length);
							return null;
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)

					.transform(new ValueTransform<Void, RequestResponseDevice.ProvisioningTokens>()
					{
						@Override
						public RequestResponseDevice.ProvisioningTokens apply(Void input)
						{
							device.provisioned = false;
							return retTokens;
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR);

				// Only logs; the future this builds is not kept, so callers still get the original
				// exception from provisionFuture.
				device.provisionFuture.catching(Exception.class, new ValueTransform<Exception, RequestResponseDevice.ProvisioningTokens>()
				{
					@Override
					public RequestResponseDevice.ProvisioningTokens apply(Exception input)
					{
						Log.e(TAG, (i[0]++) + " - Provisioning failed! " + device.getAddress(), input);
						return null;
					}
				}, AsyncTask.THREAD_POOL_EXECUTOR);
			}

			return device.provisionFuture;
		}
	}

	/**
	 * Reconnects using tokens from an earlier provision: copies uid and userToken into a new
	 * tokens object, reads a nonce, writes the uid, sends connect-commission with an HMAC, and
	 * returns the copied tokens.
	 */
	public static FluentFuture<RequestResponseDevice.ProvisioningTokens> safeConnect(final RequestResponseDevice device, final RequestResponseDevice.ProvisioningTokens tokens)
	{
		synchronized (device)
		{
			device.provisioned = true;

			// Shares the single in-flight slot with provision; if either exchange is running, its
			// future is returned and tokens is ignored.
			if (device.provisionFuture == null)
			{
				final RequestResponseDevice.ProvisioningTokens retTokens = new RequestResponseDevice.ProvisioningTokens();
				retTokens.uid = tokens.uid;
				retTokens.userToken = tokens.userToken;
				// Must be set before the connect-commission operation is created, since that
				// operation takes device.tokens and device.nonce at construction.
				device.tokens = retTokens;

				final int[] i = {1};

				Log.i(TAG, (i[0]++) + " - Getting nonce for " + device.getAddress());

				device.provisionFuture = device
					.requestResponseRead(CMD_READ_NONCE, new byte[]{}, false, RETRIES)

					.transform(new ValueTransform<byte[], Void>()
					{
						@Override
						public Void apply(byte[] input)
						{
							Log.i(TAG, (i[0]++) + " - Got nonce from device " + device.getAddress());
							// Same nonce rule as in provision: the last 16 bytes are stored before
							// the next step queues anything.
							device.nonce = Arrays.copyOfRange(input, input.length - 16, input.length);
							return null;
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)

					.transformAsync(new AsyncFunction<Void, byte[]>()
					{
						@Override
						public ListenableFuture<byte[]> apply(Void input)
						{
							Log.i(TAG, (i[0]++) + " - sending user id " + device.getAddress());
							// The uid is the payload; the reply is not inspected beyond the
							// channel's status check.
							return device.requestResponseRead(CMD_WRITE_USER_ID, retTokens.uid, false, RETRIES);
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)


					.transformAsync(new AsyncFunction<byte[], byte[]>()
					{
						@Override
						public ListenableFuture<byte[]> apply(byte[] input)
						{
							Log.i(TAG, (i[0]++) + " - Sending connect commission " + device.getAddress());
							// hmac true adds 20 to the announced length and asks the operation to
							// append an HMAC. The operation is built only now, after the nonce
							// step, so it picks up the fresh nonce.
							return device.requestResponseRead(CMD_CONNECT_COMMISSION, new byte[]{}, true, RETRIES);
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR)

					.transform(new ValueTransform<byte[], Void>()
					{
						@Override
						public Void apply(byte[] input)
						{
							// Runs on the direct executor, on whichever thread completes the
							// connect reply.
							device.provisioned = true;
							Log.i(TAG, (i[0]++) + " - Commission done! " + device.getAddress());

							return null;
						}
					}, Constants.directExecutor)

					.transform(new ValueTransform<Void, RequestResponseDevice.ProvisioningTokens>()
					{
						@Override
						public RequestResponseDevice.ProvisioningTokens apply(Void input)
						{
							return retTokens;
						}
					}, AsyncTask.THREAD_POOL_EXECUTOR);


				// Only logs; callers of the returned provisionFuture still see the original
				// failure.
				device.provisionFuture.catching(Exception.class, new ValueTransform<Exception, RequestResponseDevice.ProvisioningTokens>()
				{
					@Override
					public RequestResponseDevice.ProvisioningTokens apply(Exception input)
					{
						Log.e(TAG,
							(i[0]++) + " - Safe connect failed! " + device.getAddress(),
							input);

						return null;
					}
				}, AsyncTask.THREAD_POOL_EXECUTOR);
			}

			return device.provisionFuture;
		}
	}
}
