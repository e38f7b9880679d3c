/*
 * Fetches, caches and posts firmware compatibility lists over HTTP, and streams a firmware image
 * to a request/response BLE device. The static firmwareGroups list is filled by initFirmwareGroups
 * or sendFirmwareGroups, and it must be set before getFirmwares matches a device's PTI code
 * against it. updateFirmware reads a 256-byte head and sends it with the start command. Once the
 * device answers, uploadChunks splits the rest into 2048-byte chunks and uploadPacket splits each
 * chunk into BLE writes, chained so that each write waits for the one before it; a finish command
 * closes the update. A shared Progress object reports the bytes sent after each step.
 */
package com.quarirex.bledevicelib.requestresponse;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.util.concurrent.FluentFuture;
import com.google.common.util.concurrent.Futures;
import com.quarirex.bledevicelib.UserDevice;
import com.quarirex.blelib.Constants;
import com.quarirex.toolbox.Firmware;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class OtaUtil {
    public static final String TAG = "OtaUtil";

    public interface ProgressCallback {
        void onProgress(double progress);
    }

    /**
     * Null until initFirmwareGroups or sendFirmwareGroups assigns it, so getFirmwares needs one of
     * them to have run first.
     */
    public static List<FirmwareGroup> firmwareGroups = null;
    /**
     * Maps a set of firmware versions to the PTI codes of the devices that accept them; Jackson
     * binds these public fields by name to the JSON that is read and posted.
     */
    public static class FirmwareGroup {
        public List<Firmware> versions;
        public List<String> PTI_CODES;
    }


    /**
     * The 256-byte head goes with the start command, and the rest is sent as 2048-byte chunks,
     * each split into writes of at most 20 bytes.
     */
    public static final int MAX_BYTES_PER_HEAD_PACKET = 256;
    public static final int MAX_BYTES_PER_PACKET = 20;
    public static final int MAX_BYTES_PER_CHUNK = 2048;
    public static final byte[] CMD_START_FIRMWARE_UPDATE = new byte[]{(byte) 0x11, (byte) 0x00, (byte) 0x00};
    public static final byte[] CMD_SEND_FIRMWARE_UPDATE = new byte[]{(byte) 0x12, (byte) 0x00, (byte) 0x00};
    public static final byte[] CMD_FINISH_FIRMWARE_UPDATE = new byte[]{(byte) 0x13, (byte) 0x00, (byte) 0x00};
    public static final byte[] CMD_RECOVER_FIRMWARE_UPDATE = new byte[]{(byte) 0x14, (byte) 0x00, (byte) 0x00};
    // START FW: 110000
    // SEND FW: 120000
    // STOP FW: 130000
    // RECOVER FW: 140000


    public static File getFirmwarePath(Context context) {
        // Points to a folder under the app's external cache directory; the folder is not created
        // here.
        return new File(context.getExternalCacheDir().getPath() + "/firmwares");
    }

    public static void cleanUpFirmwares(Context context) {
        File fwPath = getFirmwarePath(context);
        // listFiles returns null when the folder does not exist or cannot be read, and then there
        // is nothing to delete.
        File[] children = fwPath.listFiles();
        if(children == null) {
            return;
        }

        // Only plain files directly inside the folder are deleted; subdirectories are left in
        // place.
        for(File f : children) {
            if(f.isFile()) {
                f.delete();
            }
        }
    }

    public static FirmwareGroup getFirmwares(UserDevice device) {
        // Returns the first group in list order whose PTI_CODES contains the device's code, or
        // null when no group matches.
        for(FirmwareGroup fg : firmwareGroups) {
            if(fg.PTI_CODES.contains(device.getPtiCode())) {
                return fg;
            }
        }

        return null;
    }

    public static void initFirmwareGroups() {
        ObjectMapper objectMapper = new ObjectMapper();
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://api.example/dev/firmware-support-info");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("qa-key", "YOUR_QA_KEY");
            try (InputStream bytestream = new BufferedInputStream(urlConnection.getInputStream())) {
                // Replaces the whole cached list with the parsed JSON array; network and parse
                // failures both surface as RuntimeException.
                firmwareGroups = objectMapper.readValue(bytestream, new TypeReference<List<FirmwareGroup>>(){});
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    public static void sendFirmwareGroups(List<FirmwareGroup> groups) {
        if(groups == null) {
            throw new RuntimeException("Uh oh");
        }
        // The cache is replaced before the POST, so it keeps the new list even when the upload
        // fails.
        firmwareGroups = groups;
        ObjectMapper objectMapper = new ObjectMapper();
        HttpURLConnection urlConnection = null;
        try {
            byte[] msg = objectMapper.writeValueAsBytes(groups);
            URL url = new URL("https://api.example/dev/firmware-support-info");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // Taken from the serialized byte count, so it matches exactly what is written below.
            urlConnection.setRequestProperty("Content-Length", Integer.toString(msg.length));
            urlConnection.setRequestProperty("qa-key", "YOUR_QA_KEY");
            urlConnection.setUseCaches(false);
            try (OutputStream out = new BufferedOutputStream(urlConnection.getOutputStream());) {
                out.write(msg);
            }
            // Any status outside 200 to 299 counts as a failure.
            if(urlConnection.getResponseCode() < 200 || urlConnection.getResponseCode() >= 300) {
                throw new RuntimeException("Couldn't save");
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Posts the cached list again, so an earlier init or send must have set it.
     */
    public static void sendFirmwareGroups() {
        if(firmwareGroups == null) {
            throw new RuntimeException("Uh oh");
        }
        sendFirmwareGroups(firmwareGroups);
    }

    private static class Progress {
        public long bytesSent;
        public long fileSize;
        public ProgressCallback progressCallback;

        public void callCallback() {
            // Adding 0.0 forces floating-point division; for example, 2304 of 10000 bytes gives
            // 0.2304. Zero padding in the last chunk is counted too, so the value can go past 1.0.
            progressCallback.onProgress(bytesSent / (0.0 + fileSize));
        }
    }
    public static FluentFuture<Void> updateFirmware(final RequestResponseDevice device, final InputStream firmware, ProgressCallback progressCallback, final long fileSize) throws IOException {
        byte[] headPacket = new byte[MAX_BYTES_PER_HEAD_PACKET];
        final BufferedInputStream bufferedStream = new BufferedInputStream(firmware);
        int headRead = 0;
        int n;
        // Loops because read may return fewer bytes than asked for, and stops at the end of the
        // stream.
        while(headRead < headPacket.length && (n = bufferedStream.read(headPacket, headRead, headPacket.length - headRead)) > 0) {
            headRead += n;
        }
        // A file shorter than 256 bytes fails the returned future instead of throwing.
        if(headRead < headPacket.length) {
            return (FluentFuture<Void>) Futures.<Void>immediateFailedFuture(new RuntimeException("Couldn't read full head packet"));
        }
        final Progress progress = new Progress();
        progress.bytesSent = 0;
        progress.fileSize = fileSize;
        progress.progressCallback = progressCallback;
        // Reports 0.0 before anything is sent.
        progress.callCallback();
        // Chunk upload starts only after the device answers the start command that carries the
        // head; the finish command follows after the last chunk, and its response is mapped to
        // null.
        return device.requestResponseRead(CMD_START_FIRMWARE_UPDATE, true, headPacket, new byte[]{0x00, 0x01}, false)
                .transformAsync((byte[] response) -> { // send chunks
                    progress.bytesSent += headPacket.length;
                    progress.callCallback();
                    // Runs on the thread pool because uploadChunks reads the whole remaining
                    // stream while blocking, before it returns.
                    return uploadChunks(device, bufferedStream, progress);
                }, AsyncTask.THREAD_POOL_EXECUTOR)
                .transformAsync((Void v) -> device.requestResponseRead(CMD_FINISH_FIRMWARE_UPDATE, new byte[]{}, false), Constants.directExecutor)
                .transform((byte[] v) -> null, AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static FluentFuture<Void> uploadChunks(final RequestResponseDevice device, BufferedInputStream bufferedStream, final Progress progress) throws IOException {
        FluentFuture<Void> ret = (FluentFuture<Void>) Futures.<Void>immediateFuture(null);
        int i = 0;

        while(true) {

            final byte[] chunk = new byte[MAX_BYTES_PER_CHUNK];
            // Each chunk is filled from as many reads as needed; the last is zero-padded to the full
            // chunk size the header declares. The chain is built in full here, but each chunk's
            // upload starts only after the previous one completes.
            int read = 0;
            int n;
            while(read < chunk.length && (n = bufferedStream.read(chunk, read, chunk.length - read)) > 0) {
                read += n;
            }
            // Only an empty read at the end of the stream stops the loop; a partial read still
            // produces a chunk.
            if(read < 1) {
                break;
            }
            final int idx = i;
            // The index is masked to one byte, so chunk 256 is sent with index 0 again. Each step
            // captures its own chunk array and index.
            ret = ret.transformAsync((Void v) -> uploadPacket(device, chunk, (byte)(idx & 0xFF), progress), Constants.directExecutor);
            i++;
        }
        return ret;
    }

    /**
     * Splits one chunk into writes: the first write carries 14 data bytes behind a 6-byte header,
     * and later writes carry up to 20 bytes. A 2048-byte chunk gives 14 bytes, then 101 packets of
     * 20, then a final 14-byte packet starting at 2034.
     */
    public static FluentFuture<Void> uploadPacket(final RequestResponseDevice device, final byte[] secondChunk, final byte idx, final Progress progress) {
        FluentFuture<Void> ret = (FluentFuture<Void>) Futures.<Void>immediateFuture(null);
        int i = 0;
        int byte_i = 0;
        while(byte_i < secondChunk.length) {
            int copySize = MAX_BYTES_PER_PACKET;
            final byte[] packet;
            if(i == 0) {
                copySize -= 6;
                packet = new byte[Math.min(copySize, secondChunk.length - byte_i)]; // head packets need a different copy size
            } else {
                packet = new byte[Math.min(copySize, secondChunk.length - byte_i)]; // data packets put the entire packet size as data
            }
            System.arraycopy(secondChunk, byte_i, packet, 0, packet.length);

            final int startByte = byte_i;
            ret = ret.transformAsync((Void v) -> {
                // startByte is zero only for the first packet, where i was 0.
                if(startByte == 0) {
                    // first packet of a chunk carries a 6-byte command header ending with the chunk index
                    byte[] fullPacket = new byte[packet.length + 6];
                    System.arraycopy(CMD_SEND_FIRMWARE_UPDATE, 0, fullPacket, 0, CMD_SEND_FIRMWARE_UPDATE.length);
                    System.arraycopy(packet, 0, fullPacket, 6, packet.length);
                    fullPacket[2] |= (byte) 0x40;
                    fullPacket[3] = (byte) 0x01;
                    fullPacket[4] = (byte) 0x8;
                    fullPacket[5] = idx;

                    return device.writeCharacteristic("primary", "requestresponse", fullPacket);
                } else if(startByte + MAX_BYTES_PER_PACKET >= secondChunk.length) {
                    // last packet waits for the device's response
                    Log.i(TAG, "\tEND PACKET - " + idx);
                    // This branch is chosen when startByte + 20 reaches the chunk end, for example
                    // 2034 + 20 >= 2048, while the packet at 2014 ends at 2034 and is written
                    // plainly. The chain continues to the next chunk only after this response
                    // arrives.
                    return device.requestResponseRead(CMD_SEND_FIRMWARE_UPDATE, false, packet, new byte[]{}, false)
                            .transform((byte[] bts) -> null, Constants.directExecutor);
                } else {
                    return device.writeCharacteristic("primary", "requestresponse", packet);
                }
            }, Constants.directExecutor)
            .transform((Void v2) -> {
                // Counts only the data bytes, not the 6 header bytes.
                progress.bytesSent += packet.length;
                progress.callCallback();
                return null;
            }, Constants.directExecutor);

            // Advances by the actual packet size: 14 for the first packet and up to 20 after it.
            byte_i += packet.length;
            i++;
        }
        return ret;
    }
}
