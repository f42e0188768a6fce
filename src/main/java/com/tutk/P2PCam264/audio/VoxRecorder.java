package com.tutk.P2PCam264.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Records 8 kHz mono 16-bit PCM from the microphone into a WAV file, at most 30 s of sound. */
public final class VoxRecorder {
	private static final int RATE = 8000;
	private static final int HEADER = 44;
	private static final int MAX_BYTES = RATE * 2 * 30;

	private final AudioRecord audioRecord;
	private final byte[] buffer;
	private RecorderState state = RecorderState.INITIALIZING;
	private String path;
	private RandomAccessFile file;
	private Thread thread;
	private volatile boolean running;
	private volatile int dataSize;

	private VoxRecorder(AudioRecord audioRecord, int bufferSize) {
		this.audioRecord = audioRecord;
		buffer = new byte[bufferSize];
	}

	public static VoxRecorder getInstance() {
		int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		if (size <= 0)
			return null;
		try {
			AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
			if (record.getState() == AudioRecord.STATE_INITIALIZED)
				return new VoxRecorder(record, size);
			record.release();
		} catch (RuntimeException e) {
		}
		return null;
	}

	public RecorderState getState() {
		return state;
	}

	public void setOutputFile(String path) {
		if (state == RecorderState.INITIALIZING)
			this.path = path;
		else
			state = RecorderState.ERROR;
	}

	public void prepare() {
		if (state != RecorderState.INITIALIZING || path == null) {
			state = RecorderState.ERROR;
			return;
		}
		try {
			file = new RandomAccessFile(path, "rw");
			file.setLength(0);
			file.write(new byte[HEADER]);
			dataSize = 0;
			state = RecorderState.READY;
		} catch (IOException e) {
			fail();
		}
	}

	public void start() {
		if (state == RecorderState.READY)
			try {
				audioRecord.startRecording();
			} catch (IllegalStateException e) {
			}
		if (state != RecorderState.READY || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
			fail();
			return;
		}
		running = true;
		state = RecorderState.RECORDING;
		thread = new Thread(this::record, "VoxRecorder");
		thread.start();
	}

	private void record() {
		try {
			while (running && dataSize < MAX_BYTES) {
				int n = audioRecord.read(buffer, 0, Math.min(buffer.length, MAX_BYTES - dataSize));
				if (n < 0)
					throw new IOException("read " + n);
				file.write(buffer, 0, n);
				dataSize += n;
			}
		} catch (IOException e) {
			running = false;
		}
	}

	public void stop() {
		if (state != RecorderState.RECORDING) {
			fail();
			return;
		}
		boolean ok = endThread();
		try {
			file.seek(0);
			file.write(header(dataSize));
			file.close();
			file = null;
			state = ok ? RecorderState.STOPPED : RecorderState.ERROR;
		} catch (IOException e) {
			fail();
		}
	}

	private boolean endThread() {
		boolean ok = running;
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		thread = null;
		if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
			audioRecord.stop();
		return ok;
	}

	public void reset() {
		if (thread != null)
			endThread();
		closeFile();
		path = null;
		state = RecorderState.INITIALIZING;
	}

	public void release() {
		reset();
		audioRecord.release();
	}

	private void fail() {
		if (thread != null)
			endThread();
		closeFile();
		state = RecorderState.ERROR;
	}

	private void closeFile() {
		try {
			if (file != null)
				file.close();
		} catch (IOException e) {
		}
		file = null;
	}

	private static byte[] header(int dataSize) {
		byte[] h = new byte[HEADER];
		text(h, 0, "RIFF");
		int32(h, 4, 36 + dataSize);
		text(h, 8, "WAVEfmt ");
		int32(h, 16, 16);
		h[20] = 1;
		h[22] = 1;
		int32(h, 24, RATE);
		int32(h, 28, RATE * 2);
		h[32] = 2;
		h[34] = 16;
		text(h, 36, "data");
		int32(h, 40, dataSize);
		return h;
	}

	private static void text(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++)
			b[off + i] = (byte) s.charAt(i);
	}

	private static void int32(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> (8 * i));
	}
}
